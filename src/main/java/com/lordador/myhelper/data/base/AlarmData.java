package com.lordador.myhelper.data.base;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.lordador.myhelper.component.reciever.AlarmAlertBroadcastReciever;

import java.io.Serializable;
import java.util.Calendar;

/**
 * An alarm: its time, name, whether it is on, and how it is shown (EnumData.DifficultyEnum).
 */
@DatabaseTable(tableName = "AlarmData")
public class AlarmData implements Serializable {

	private static final long serialVersionUID = 1L;

	@DatabaseField(generatedId = true)
	private Integer id;
	@DatabaseField
	private long alarmTime;
	@DatabaseField
	private String name;
	@DatabaseField
	private boolean active;
	@DatabaseField
	private int difficulty;

	public AlarmData() {
	}

	public AlarmData(long alarmTime, String name, boolean active, int difficulty) {
		this.alarmTime = alarmTime;
		this.name = name;
		this.active = active;
		this.difficulty = difficulty;
	}

	public int getId() {
		return id == null ? 0 : id;
	}

	public String getName() {
		return name;
	}

	public boolean isActive() {
		return active;
	}

	public int getDifficulty() {
		return difficulty;
	}

	/** The next time this alarm rings: its time of day today if that is still ahead, else tomorrow. */
	public Calendar getAlarmTime() {
		Calendar now = Calendar.getInstance();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(alarmTime);
		// Only the date is replaced with today's; hour, minute and second stay those of the stored
		// alarmTime.
		calendar.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		// A time equal to now counts as passed. With a stored 07:30, at 08:00 this gives tomorrow
		// 07:30, at 07:00 today 07:30.
		if (!calendar.after(now)) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		return calendar;
	}

	/**
	 * Sets a one-shot wake-up alarm at this alarm's next time that hands it to AlarmAlertBroadcastReciever.
	 */
	public void schedule(Context context) {
		Intent intent = new Intent(context, AlarmAlertBroadcastReciever.class);
		intent.putExtra("alarm", this);
		// Intent matching ignores extras, so with request code 0 each call cancels and replaces
		// the alarm set by the previous call; only one is pending.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Fires once and wakes the device.
		alarmManager.set(AlarmManager.RTC_WAKEUP, getAlarmTime().getTimeInMillis(), pendingIntent);
	}
}
