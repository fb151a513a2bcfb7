/*
 * Lets any code show a toast without holding a Context of its own. Info logs all go under one
 * fixed tag.
 */
package com.lordador.myhelper.utils;

import android.util.Log;
import android.widget.Toast;

import com.lordador.myhelper.global.SharedApplication;

/**
 * Toasts with the application context, and the log.
 */
public class L {

	private static final String TAG = "MyHelper";

	public static void toastShort(String msg) {
		Toast.makeText(SharedApplication.getInstance().ctx, msg, Toast.LENGTH_SHORT).show();
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
