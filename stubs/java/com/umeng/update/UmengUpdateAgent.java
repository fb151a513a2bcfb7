/*
 * Stand-in for the Umeng update SDK (com.umeng.update), which can't be had here.
 * A check answers "already the latest version" (status 1) to the listener set when the answer
 * arrives, after the caller's current message, as the real check answers later.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	/** The status for "already the latest version". */
	private static final int STATUS_LATEST = 1;
	private static UmengUpdateListener listener;

	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onUpdateReturned(STATUS_LATEST, null);
				}
			}
		});
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	/** Never reached: the stand-in finds no update. */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
