/*
 * Handles a fired alarm broadcast by reading the AlarmData carried in its "alarm" extra. It then
 * shows that alarm either as a status-bar notification or as the full AlarmAlertActivity,
 * depending on the alarm's difficulty value.
 */
package com.lordador.myhelper.component.reciever;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lordador.myhelper.component.utils.NotificationHelper;
import com.lordador.myhelper.data.EnumData;
import com.lordador.myhelper.data.base.AlarmData;
import com.lordador.myhelper.modules.alarm.AlarmAlertActivity;
import com.lordador.myhelper.utils.StrUtil;

public class AlarmAlertBroadcastReciever extends BroadcastReceiver {
	
    @Override
    public void onReceive(Context context, Intent intent) {

        // An explicit broadcast to AlarmServiceBroadcastReciever goes out first, before this
        // alarm's own handling.
        context.sendBroadcast(new Intent(context, AlarmServiceBroadcastReciever.class), null);

        StaticWakeLock.lockOn(context);

        AlarmData alarm = (AlarmData)intent.getExtras().getSerializable("alarm");

        if (alarm != null) {
        	
            // Only the NOTIFICATION and DIALOG difficulty values produce any output; an alarm with
            // any other value is received and then dropped.
            if (alarm.getDifficulty() == EnumData.DifficultyEnum.NOTIFICATION.getValue()) {
            	notifyShow(context,alarm);
            	
            } else if (alarm.getDifficulty() == EnumData.DifficultyEnum.DIALOG.getValue()) {
            	
                Intent alertIntent = new Intent(context, AlarmAlertActivity.class);
                
                alertIntent.putExtra("alarm", alarm);
                // A receiver's context is not an Activity, and starting an activity from such a
                // context requires FLAG_ACTIVITY_NEW_TASK.
                alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(alertIntent);
            }
        }
    }
    
    private void notifyShow(Context ctx,AlarmData alarm){
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        
        // Used as the text whenever StrUtil.notEmptyOrNull rejects the alarm's own name.
        String name = "您有一条新提醒~";
    	if(StrUtil.notEmptyOrNull(alarm.getName()))
    		name = alarm.getName();
    	
    	// The alarm's id is the notification id, so a second firing of the same alarm replaces its
    	// earlier notification instead of adding one.
    	NotificationHelper.showMessageNotification(ctx, nm, "收纳盒子-提醒", name, alarm.getId());
    }
}
