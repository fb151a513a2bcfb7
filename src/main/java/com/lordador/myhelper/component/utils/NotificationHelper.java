/*
 * Builds and posts status-bar notifications whose tap opens MainTabsPager. An optional extra lets
 * MainTabsPager know which tab to select. Both public overloads build the notification the same
 * way, then share one posting step that adds lights, sound and vibration unless silent mode is
 * requested. The manager passed to the latest call is remembered statically, so
 * clearNotificationById can cancel through it later.
 */
package com.lordador.myhelper.component.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.lordador.myhelper.R;
import com.lordador.myhelper.modules.newui.MainTabsPager;

public class NotificationHelper {
	
	/**
	 * Set on every showMessageNotification call; it stays null until the first one, so
	 * clearNotificationById does nothing before then.
	 */
	private static NotificationManager mNotificationManager;
	
	/**
	 * 消息推送、提醒
	 * @param context
	 * @param manager
	 * @param title
	 * @param msgContent
	 * @param id
	 */
	public static void showMessageNotification(
			Context context,
			NotificationManager manager,
			String title,
			String msgContent, 
			int id)
	{
		mNotificationManager = manager;
		Intent select = new Intent(); 
		select.setClass(context, MainTabsPager.class);
		// With SINGLE_TOP, an existing MainTabsPager at the top of its task is reused rather than
		// stacked again.
		select.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 
		// Every notification uses request code 0 with FLAG_UPDATE_CURRENT, so all of them share
		// one PendingIntent, and the newest call's extras replace those of earlier ones.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, select, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = build(context, title, msgContent, contentIntent);
		showMessageNotificationLocal(context, manager, notification, id, false);
	}
	
	
	public static void showMessageNotification(
			Context context,
			NotificationManager manager,
			String title,
			String msgContent, 
			int id, 
			int tabIndex,
			boolean bSilent)
	{
		mNotificationManager = manager;
		Intent select = new Intent(); 
		select.setClass(context, MainTabsPager.class);
		// Carries the tab index that MainTabsPager reads under "intent_from"; the other overload
		// sends no such extra.
		select.putExtra("intent_from", tabIndex);
		select.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, select, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = build(context, title, msgContent, contentIntent);
		showMessageNotificationLocal(context, manager, notification, id, bSilent);
	}
	
	/** The notification's icon, ticker, title, text and content intent, shown now. */
	private static Notification build(Context context, String title, String msgContent, PendingIntent contentIntent) {
		return new Notification.Builder(context).setSmallIcon(R.drawable.icon_n).setTicker(msgContent)
				.setWhen(System.currentTimeMillis()).setContentTitle(title).setContentText(msgContent)
				.setContentIntent(contentIntent).build();
	}

	private static void showMessageNotificationLocal(
			Context context, 
			NotificationManager manager, 
			Notification notification,
			int id,
			boolean bSilent)
	{
		// A non-silent notification flashes the green LED 300 ms on and 1000 ms off, and it plays
		// the default sound and vibration.
		if(!bSilent){
			notification.ledARGB = Color.GREEN;
			notification.ledOnMS = 300; //亮灯时长
			notification.ledOffMS = 1000; //灭灯时长
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		}
		// Auto-cancel removes the notification once the user taps it; posting a second
		// notification with the same id replaces the first.
		notification.flags |= Notification.FLAG_AUTO_CANCEL; 
		manager.notify(id, notification);
	}
	
	public static void clearNotificationById() {
		if (mNotificationManager != null) {
			// Only the notification posted with id 99999 is cancelled.
			mNotificationManager.cancel(99999);
		}
	}
}
