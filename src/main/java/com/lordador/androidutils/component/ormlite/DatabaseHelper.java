/*
 * Opens the SQLite database through OrmLite, creates the tables for eight entity classes and hands
 * out one cached runtime-exception DAO per entity. onCreate creates each table only when it is
 * missing, and onUpgrade just reruns onCreate. A version bump therefore adds tables for new
 * entities but leaves existing tables and their columns as they are. Each getter builds its DAO on
 * the first call and returns that same instance afterwards. close shuts the connection and clears
 * every cached DAO, so the next getter call builds a fresh one.
 */
package com.lordador.androidutils.component.ormlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.lordador.myhelper.data.base.AccountData;
import com.lordador.myhelper.data.base.AlarmData;
import com.lordador.myhelper.data.base.CheckListData;
import com.lordador.myhelper.data.base.DayData;
import com.lordador.myhelper.data.base.NoteAttachmentData;
import com.lordador.myhelper.data.base.NoteData;
import com.lordador.myhelper.data.base.NoteVoiceData;
import com.lordador.myhelper.data.base.PictureData;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	// name of the database file
	private static final String DATABASE_NAME = "MyHelper.db";
	// any time you make changes to your database objects, you may have to
	// increase the database version
	private static final int DATABASE_VERSION = 13;

	/**
	 * These are lazy DAO caches, one per entity, that stay null until the matching getter first
	 * runs and become null again after close.
	 */
	private RuntimeExceptionDao<PictureData, Integer> pictureRuntimeDao = null;
	private RuntimeExceptionDao<NoteData, Integer> noteRuntimeDao = null;
	private RuntimeExceptionDao<CheckListData, Integer> checkListRuntimeDao = null;
	private RuntimeExceptionDao<AccountData, Integer> accountDataRuntimeDao = null;
	private RuntimeExceptionDao<AlarmData, Integer> alarmDataRuntimeDao = null;
	private RuntimeExceptionDao<DayData, Integer> dayDataRuntimeDao = null;
	private RuntimeExceptionDao<NoteAttachmentData, Integer> noteAttachmentDataRuntimeDao = null;
	private RuntimeExceptionDao<NoteVoiceData, Integer> noteVoiceDataRuntimeDao = null;

	public DatabaseHelper(Context context) {
		// A null cursor factory makes SQLite use its default. When DATABASE_VERSION is higher than
		// the stored version on open, onUpgrade runs instead of onCreate.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * This is called when the database is first created. Usually you should
	 * call createTable statements here to create the tables that will store
	 * your data.
	 */
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			Log.i(DatabaseHelper.class.getName(), "onCreate");
			// createTableIfNotExists lets onUpgrade rerun this whole method without failing on
			// tables that are already present.
			TableUtils.createTableIfNotExists(connectionSource,
					PictureData.class);
			TableUtils.createTableIfNotExists(connectionSource, NoteData.class);
			TableUtils.createTableIfNotExists(connectionSource,
					CheckListData.class);
			TableUtils.createTableIfNotExists(connectionSource,
					AccountData.class);
			TableUtils
					.createTableIfNotExists(connectionSource, AlarmData.class);
			TableUtils.createTableIfNotExists(connectionSource, DayData.class);
			TableUtils.createTableIfNotExists(connectionSource,
					NoteAttachmentData.class);
			TableUtils.createTableIfNotExists(connectionSource,
					NoteVoiceData.class);
		} catch (Exception e) {
			Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
			// Any failure is rethrown unchecked, so opening the database fails instead of
			// returning with some tables missing.
			throw new RuntimeException(e);
		}
	}

	/**
	 * This is called when your application is upgraded and it has a higher
	 * version number. Tables that do not exist yet are created.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			Log.i(DatabaseHelper.class.getName(), "onUpgrade");
			// Reusing onCreate only adds missing tables, so column changes in an existing entity
			// class are not applied by this path.
			onCreate(db, connectionSource);
		} catch (Exception e) {
			Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
			throw new RuntimeException(e);
		}
	}

	public RuntimeExceptionDao<PictureData, Integer> getPictureDataDao() {
		// The first call asks OrmLite for the DAO, and later calls return the cached one until
		// close clears it.
		if (pictureRuntimeDao == null) {
			pictureRuntimeDao = getRuntimeExceptionDao(PictureData.class);
		}
		return pictureRuntimeDao;
	}

	public RuntimeExceptionDao<NoteData, Integer> getNoteDataDao() {
		if (noteRuntimeDao == null) {
			noteRuntimeDao = getRuntimeExceptionDao(NoteData.class);
		}
		return noteRuntimeDao;
	}

	public RuntimeExceptionDao<CheckListData, Integer> getCheckListDataDao() {
		if (checkListRuntimeDao == null) {
			checkListRuntimeDao = getRuntimeExceptionDao(CheckListData.class);
		}
		return checkListRuntimeDao;
	}

	public RuntimeExceptionDao<AccountData, Integer> getAccountDataDao() {
		if (accountDataRuntimeDao == null) {
			accountDataRuntimeDao = getRuntimeExceptionDao(AccountData.class);
		}
		return accountDataRuntimeDao;
	}

	public RuntimeExceptionDao<AlarmData, Integer> getAlarmDataDao() {
		if (alarmDataRuntimeDao == null) {
			alarmDataRuntimeDao = getRuntimeExceptionDao(AlarmData.class);
		}
		return alarmDataRuntimeDao;
	}

	public RuntimeExceptionDao<DayData, Integer> getDayDataDao() {
		if (dayDataRuntimeDao == null) {
			dayDataRuntimeDao = getRuntimeExceptionDao(DayData.class);
		}
		return dayDataRuntimeDao;
	}

	public RuntimeExceptionDao<NoteAttachmentData, Integer> getNoteAttachmentDataDao() {
		if (noteAttachmentDataRuntimeDao == null) {
			noteAttachmentDataRuntimeDao = getRuntimeExceptionDao(NoteAttachmentData.class);
		}
		return noteAttachmentDataRuntimeDao;
	}

	public RuntimeExceptionDao<NoteVoiceData, Integer> getNoteVoiceDataDao() {
		if (noteVoiceDataRuntimeDao == null) {
			noteVoiceDataRuntimeDao = getRuntimeExceptionDao(NoteVoiceData.class);
		}
		return noteVoiceDataRuntimeDao;
	}

	/**
	 * Close the database connections and clear any cached DAOs.
	 */
	@Override
	public void close() {
		// The connection is closed first. Nulling the caches afterwards makes later getter calls
		// fetch new DAOs instead of returning these.
		super.close();
		pictureRuntimeDao = null;
		noteRuntimeDao = null;
		checkListRuntimeDao = null;
		accountDataRuntimeDao = null;
		alarmDataRuntimeDao = null;
		dayDataRuntimeDao = null;
		noteAttachmentDataRuntimeDao = null;
		noteVoiceDataRuntimeDao = null;
	}

}
