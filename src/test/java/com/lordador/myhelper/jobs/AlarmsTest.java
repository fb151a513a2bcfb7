/*
 * Checks the alarm path under Robolectric by handing an AlarmData straight to
 * AlarmAlertBroadcastReciever rather than waiting for AlarmManager. A notification-difficulty
 * alarm posts a notification. A dialog-difficulty alarm starts AlarmAlertActivity and holds the
 * static wake lock until the alert's button is pressed. ringThenNext replays the receiver →
 * AlarmServiceBroadcastReciever → AlarmService chain by hand so the shadow AlarmManager shows what
 * is scheduled next. The @After hook releases the static wake lock after every test.
 */
package com.lordador.myhelper.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.Button;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.lordador.myhelper.TestDatabase;
import com.lordador.myhelper.component.reciever.AlarmAlertBroadcastReciever;
import com.lordador.myhelper.component.reciever.AlarmService;
import com.lordador.myhelper.component.reciever.AlarmServiceBroadcastReciever;
import com.lordador.myhelper.component.reciever.StaticWakeLock;
import com.lordador.myhelper.data.EnumData;
import com.lordador.myhelper.data.base.AlarmData;
import com.lordador.myhelper.modules.alarm.AlarmAlertActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

	/**
	 * One application instance serves every system service and shadow that these tests read.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void release() {
		// StaticWakeLock keeps its lock in a static field, so it is released here after each test,
		// whether or not that test rang a dialog alarm.
		StaticWakeLock.lockOff(app);
	}

	/**
	 * Rings an alarm due now and switched on, passed under the "alarm" extra just as the receiver
	 * reads it.
	 */
	private void ring(int difficulty) {
		AlarmData alarm = new AlarmData(System.currentTimeMillis(), "吃药", true, difficulty);
		new AlarmAlertBroadcastReciever().onReceive(app, new Intent().putExtra("alarm", alarm));
	}

	@Test
	public void notificationDifficultyPostsANotification() {
		ring(EnumData.DifficultyEnum.NOTIFICATION.getValue());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("吃药", shadowOf(n).getContentText());
		// A notification-only alarm must not start any activity.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void dialogDifficultyShowsTheAlertUntilItsButtonIsPressed() throws Exception {
		ring(EnumData.DifficultyEnum.DIALOG.getValue());
		Intent shown = shadowOf(app).getNextStartedActivity();
		assertEquals(AlarmAlertActivity.class.getName(), shown.getComponent().getClassName());
		// The lock is a private static field, read by reflection so the test can check isHeld
		// before and after the button.
		java.lang.reflect.Field held = StaticWakeLock.class.getDeclaredField("wakeLock");
		held.setAccessible(true);
		PowerManager.WakeLock lock = (PowerManager.WakeLock) held.get(null);
		assertTrue(lock.isHeld());
		// The activity is built from the very intent the receiver started, so it receives the same
		// "alarm" extra.
		AlarmAlertActivity alert = Robolectric.buildActivity(AlarmAlertActivity.class, shown).setup().get();
		assertTrue(Kit.text(alert.getWindow().getDecorView()).contains("吃药"));
		Kit.first(alert.getWindow().getDecorView(), Button.class).performClick();
		// Pressing the first button must release the lock, finish the alert and leave no
		// notification behind.
		assertFalse(lock.isHeld());
		assertTrue(alert.isFinishing());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());
	}

	/** The alarm that the system would deliver next, after the ringing one restarts AlarmService. */
	private ShadowAlarmManager.ScheduledAlarm ringThenNext(AlarmData rung) {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		new AlarmAlertBroadcastReciever().onReceive(app, new Intent().putExtra("alarm", rung));
		// The last broadcast sent is the one the alert receiver hands on; the next line checks
		// that it targets AlarmServiceBroadcastReciever.
		Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(AlarmServiceBroadcastReciever.class.getName(), sent.getComponent().getClassName());
		// The broadcast and the service start are delivered by hand, so each step of the chain
		// runs in this order.
		new AlarmServiceBroadcastReciever().onReceive(app, sent);
		Intent start = shadowOf(app).getNextStartedService();
		// startCommand(0, 1) passes no flags and start id 1, which makes the service run its
		// scheduling once.
		Robolectric.buildService(AlarmService.class, start).create().startCommand(0, 1);
		// Returns null when nothing is scheduled, which the last case of the test below relies on.
		return alarms.peekNextScheduledAlarm();
	}

	@Test
	public void aRungAlarmMovesOnToTheNextRingAndSwitchedOffAlarmsAreCancelled() {
		// A fresh database, so only the two alarms created below exist.
		RuntimeExceptionDao<AlarmData, Integer> dao = TestDatabase.fresh().getAlarmDataDao();
		long now = System.currentTimeMillis();
		int dialog = EnumData.DifficultyEnum.DIALOG.getValue();
		// One alarm already passed a second ago and one due in an hour, both switched on.
		AlarmData pill = new AlarmData(now - 1000, "吃药", true, dialog);
		AlarmData run = new AlarmData(now + 3600000, "晨跑", true, dialog);
		dao.create(pill);
		dao.create(run);

		// With both on, the next alarm is the one an hour ahead (now + 3600000), carried in the
		// pending intent's extra.
		ShadowAlarmManager.ScheduledAlarm next = ringThenNext(pill);
		assertEquals(now + 3600000, next.getTriggerAtMs());
		assertEquals("晨跑", ((AlarmData) shadowOf(next.operation).getSavedIntent().getSerializableExtra("alarm")).getName());

		dao.delete(run);
		// The hourly alarm is replaced by a switched-off copy, leaving only the past alarm on.
		dao.create(new AlarmData(now + 3600000, "晨跑", false, dialog));
		next = ringThenNext(pill);
		// The expected time is the past alarm moved one calendar day. For example, now - 1000 ms
		// plus one DAY_OF_MONTH keeps the same clock time, which is not always exactly 86400000 ms
		// across a daylight-saving change.
		java.util.Calendar tomorrow = java.util.Calendar.getInstance();
		tomorrow.setTimeInMillis(now - 1000);
		tomorrow.add(java.util.Calendar.DAY_OF_MONTH, 1);
		assertEquals(tomorrow.getTimeInMillis(), next.getTriggerAtMs());
		assertEquals("吃药", ((AlarmData) shadowOf(next.operation).getSavedIntent().getSerializableExtra("alarm")).getName());

		dao.delete(pill);
		// With both alarms off, no alarm is left to schedule.
		dao.create(new AlarmData(now - 1000, "吃药", false, dialog));
		assertNull(ringThenNext(pill));
	}
}
