/*
 * Logs a caught exception and its stack trace at error level under "MyHelper".
 */
package com.lordador.myhelper.utils.exception;

import android.util.Log;

public class CheckedExceptionHandler {

	public static void handleException(Exception e) {
		Log.e("MyHelper", "handled exception", e);
	}
}
