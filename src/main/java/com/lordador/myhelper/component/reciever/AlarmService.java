/*
 * Runs as a started service that finds the earliest active alarm stored through OrmLite and asks
 * it to schedule itself. When no active alarm is left, it cancels the pending alarm broadcast
 * instead. onCreate obtains the DAO from a lazily created DatabaseHelper. getNext loads every row
 * and orders the active ones by alarm time, and onStartCommand acts on that result once per start.
 * onDestroy releases the OrmLite helper that getHelper acquired.
 */
package com.lordador.myhelper.component.reciever;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.lordador.androidutils.component.ormlite.DatabaseHelper;
import com.lordador.myhelper.data.base.AlarmData;
import com.lordador.myhelper.global.SharedApplication;
import com.lordador.myhelper.utils.exception.CheckedExceptionHandler;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class AlarmService extends Service {
	
	private RuntimeExceptionDao<AlarmData,Integer> dao = null;
	private DatabaseHelper databaseHelper = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		dao = getHelper().getAlarmDataDao();
		super.onCreate();
	}

	/**
	 * Alarms whose times fall on the same millisecond compare as equal, so the TreeSet keeps only
	 * the first of them added; two alarms both set to 08:00:00.000 give one entry.
	 */
	private AlarmData getNext(){
		Set<AlarmData> alarmQueue = new TreeSet<AlarmData>(new Comparator<AlarmData>() {
			@Override
			public int compare(AlarmData lhs, AlarmData rhs) {
				int result=0;
				long diff = lhs.getAlarmTime().getTimeInMillis() - rhs.getAlarmTime().getTimeInMillis();
				if(diff > 0) result = 1;
				else if(diff < 0) result = -1;
				return result;
			}
		});

		try {
			// Loads the DAO here if onCreate has not already set it.
			if(dao == null)
				dao = getHelper().getAlarmDataDao(); 
			
			QueryBuilder<AlarmData,Integer> builder = dao.queryBuilder();
			
			List<AlarmData> list = dao.query(builder.prepare());
			// Add all active alarms to the Queue
			for(AlarmData data : list) {
				if (data.isActive()) {
					alarmQueue.add(data);
				}
			}
		} catch (Exception e) {
			// On a query failure the exception is handed on, and whatever was queued before the
			// failure, possibly nothing, still decides the result.
			CheckedExceptionHandler.handleException(e);
		}
		// In ascending time order the first element is the soonest alarm; the result is null when
		// no row is active.
		return alarmQueue.iterator().hasNext() ? alarmQueue.iterator().next() : null;
	}

	/**
	 * Creates the helper on first use and reuses it afterwards; onDestroy's releaseHelper balances
	 * this acquisition.
	 */
	public DatabaseHelper getHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(SharedApplication.getInstance().ctx, DatabaseHelper.class);
		}
		return databaseHelper;
	}
    
	@Override
	public void onDestroy() {
		super.onDestroy();
		OpenHelperManager.releaseHelper();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AlarmData data = getNext();
		if (data!=null) {
			data.schedule(getApplicationContext());
		}else{
			Intent myIntent = new Intent(getApplicationContext(), AlarmAlertBroadcastReciever.class);
        	myIntent.putExtra("alarm", new AlarmData());

	        // Matches the alarm that AlarmData.schedule sets (this receiver class, request code 0);
	        // extras play no part in the match.
	        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, myIntent, 0);
	        AlarmManager alarmManager = (AlarmManager)getApplicationContext().getSystemService(ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);
		}
		// If the system kills this service, it is not recreated unless there are start intents
		// still to deliver.
		return START_NOT_STICKY;
	}
}
