/*
 * Holds one process-wide partial wake lock, created on the first lockOn and then reused. lockOn
 * acquires it only when it is not held and lockOff releases it only when it is held, so repeated
 * calls of either do not stack.
 */
package com.lordador.myhelper.component.reciever;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the processor awake while an alarm is shown.
 */
public class StaticWakeLock {

	private static PowerManager.WakeLock wakeLock;

	public static void lockOn(Context context) {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyHelper:alarm");
		}
		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}
	}

	public static void lockOff(Context context) {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}
}
