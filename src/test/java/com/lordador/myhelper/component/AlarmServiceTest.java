/*
 * Checks that AlarmService, started with an empty intent, reads the alarm table and schedules an
 * RTC_WAKEUP alarm for the earliest enabled entry. Its PendingIntent must target the alert
 * receiver and carry that AlarmData as the "alarm" extra. The database helper is reset first, so
 * the rows go into this test's application.
 */
package com.lordador.myhelper.component;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.lordador.androidutils.component.ormlite.DatabaseHelper;
import com.lordador.myhelper.TestDatabase;
import com.lordador.myhelper.component.reciever.AlarmAlertBroadcastReciever;
import com.lordador.myhelper.component.reciever.AlarmService;
import com.lordador.myhelper.data.base.AlarmData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {

	/**
	 * The shadow records scheduled alarms instead of firing them.
	 */
	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void schedulesTheEarliestActiveAlarm() {
		DatabaseHelper helper = TestDatabase.fresh();
		long now = System.currentTimeMillis();
		helper.getAlarmDataDao().create(new AlarmData(now + 3600000, "later", true, 0));
		// The one-minute alarm comes first but is disabled, so it must be skipped. Of the enabled
		// alarms at 10 minutes and 1 hour, the 10-minute one wins.
		helper.getAlarmDataDao().create(new AlarmData(now + 60000, "off", false, 0));
		helper.getAlarmDataDao().create(new AlarmData(now + 600000, "next", true, 1));

		// create() runs onCreate. onStartCommand is then called directly with start id 1.
		Robolectric.buildService(AlarmService.class).create().get().onStartCommand(new Intent(), 0, 1);

		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// An exact match shows the stored time is used as the trigger without any rounding.
		assertEquals(now + 600000, alarm.getTriggerAtMs());
		Intent delivered = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmAlertBroadcastReciever.class.getName(), delivered.getComponent().getClassName());
		// The extra must deserialise back to the alarm named "next".
		assertEquals("next", ((AlarmData) delivered.getSerializableExtra("alarm")).getName());
	}
}
