/*
 * Answers four device questions: whether external storage is mounted, how wide the screen is in
 * pixels, whether a network is up, and the app's version name. The methods are static and share no
 * state. The width comes from SharedApplication's context, while the other two lookups use the
 * Context the caller passes in.
 */
package com.lordador.myhelper.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.lordador.myhelper.global.SharedApplication;

public class DeviceUtil {

	public static boolean isSDCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** The screen's width in pixels. */
	public static int getDeviceWidth() {
		return SharedApplication.getInstance().ctx.getResources().getDisplayMetrics().widthPixels;
	}

	public static boolean isNetWorkAvailable(Context ctx) {
		ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when there is no default network, so the null check
		// comes first and the method returns false instead of throwing.
		return info != null && info.isConnected();
	}

	public static String getVersionName(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package is not found, callers get an empty string instead of an exception.
			return "";
		}
	}
}
