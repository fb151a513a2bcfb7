/*
 * Each setting is a getter and setter pair over one key in the private "MyHelper" preferences
 * file. That file is looked up through SharedApplication's context on every call. A getter returns
 * its default while the key has never been written. A setter writes with commit, which finishes
 * the write before it returns, so a get that follows sees the new value.
 */
package com.lordador.myhelper.utils.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.lordador.myhelper.R;
import com.lordador.myhelper.global.SharedApplication;

/**
 * The app's settings, kept in SharedPreferences.
 */
public class StatedPerference {

	/**
	 * No field caches the preferences. Android keeps one SharedPreferences instance per file name
	 * within a process, so repeated calls are cheap.
	 */
	private static SharedPreferences sp() {
		return SharedApplication.getInstance().ctx.getSharedPreferences("MyHelper", Context.MODE_PRIVATE);
	}

	public static boolean getDeleteShowDialog() {
		// The default is true, so the delete confirmation shows until the key is stored. This
		// class has no setter for it.
		return sp().getBoolean("DeleteShowDialog", true);
	}

	public static String getNoteTag() {
		return sp().getString("NoteTag", "其他");
	}

	public static void setNoteTag(String value) {
		// commit's boolean result is dropped. The value is still visible in memory right away.
		sp().edit().putString("NoteTag", value).commit();
	}

	public static String getBackupNotePath() {
		// An empty string means no path has been chosen yet. The other backup paths below follow
		// the same rule.
		return sp().getString("BackupNotePath", "");
	}

	public static void setBackupNotePath(String value) {
		sp().edit().putString("BackupNotePath", value).commit();
	}

	public static String getBackupCheckListPath() {
		return sp().getString("BackupCheckListPath", "");
	}

	public static void setBackupCheckListPath(String value) {
		sp().edit().putString("BackupCheckListPath", value).commit();
	}

	public static String getBackupAccountPath() {
		return sp().getString("BackupAccountPath", "");
	}

	public static void setBackupAccountPath(String value) {
		sp().edit().putString("BackupAccountPath", value).commit();
	}

	public static String getBackupAllPath() {
		return sp().getString("BackupAllPath", "");
	}

	public static void setBackupAllPath(String value) {
		sp().edit().putString("BackupAllPath", value).commit();
	}

	public static boolean getAutoLocation() {
		return sp().getBoolean("AutoLocation", false);
	}

	public static void setAutoLocation(boolean value) {
		sp().edit().putBoolean("AutoLocation", value).commit();
	}

	public static int getColorTheme() {
		// The colour is stored as one packed ARGB int, the form that Android colour APIs take.
		return sp().getInt("ColorTheme", 0xFF2196F3);
	}

	public static void setColorTheme(int value) {
		sp().edit().putInt("ColorTheme", value).commit();
	}

	public static String getPwdInfo() {
		return sp().getString("PwdInfo", "");
	}

	public static void setPwdInfo(String value) {
		sp().edit().putString("PwdInfo", value).commit();
	}

	public static long getInstallTime() {
		// A value of 0 means the install time has never been recorded.
		return sp().getLong("InstallTime", 0L);
	}

	public static void setInstallTime(long value) {
		sp().edit().putLong("InstallTime", value).commit();
	}

	public static String getWeatherInfo() {
		return sp().getString("WeatherInfo", "");
	}

	public static void setWeatherInfo(String value) {
		sp().edit().putString("WeatherInfo", value).commit();
	}

	/** The first city of the city list until another is chosen. */
	public static String getCityTag() {
		// city_tags must hold at least one entry, or reading index 0 throws
		// ArrayIndexOutOfBoundsException. The array is read again on every call that finds no
		// stored value.
		return sp().getString("CityTag", SharedApplication.getInstance().ctx.getResources().getStringArray(R.array.city_tags)[0]);
	}

	public static void setCityTag(String value) {
		sp().edit().putString("CityTag", value).commit();
	}
}
