/*
 * Starts AlarmService for every broadcast it receives, whatever the intent carries.
 */
package com.lordador.myhelper.component.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts AlarmService, which sets the next alarm.
 */
public class AlarmServiceBroadcastReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, AlarmService.class));
	}
}
