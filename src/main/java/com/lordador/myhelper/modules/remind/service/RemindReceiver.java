/*
 * Turns a reminder broadcast into a notification: it reads the record stored under "basedata" by
 * the scheduling receiver and shows its title. The record id is passed as the notification id, so
 * each record has its own notification.
 */
package com.lordador.myhelper.modules.remind.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lordador.myhelper.component.utils.NotificationHelper;
import com.lordador.myhelper.data.base.DayData;

/**
 * 接收提醒广播，将用户输入的信息以通知的形式显示出来
 */
public class RemindReceiver extends BroadcastReceiver {
	@Override
    public void onReceive(Context context, Intent intent) {
        DayData dayData = (DayData) intent.getSerializableExtra("basedata");
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //创建一个通知信息
        NotificationHelper.showMessageNotification(context, nm, "收纳盒子-提醒", dayData.getTitle(), dayData.getId(), 4 , false);
	}
}
