/*
 * Robolectric tests of the reminders page (RemindF), its add and edit screen, and the path from a
 * saved reminder to its alarm and notification. Every test starts from an empty database and seeds
 * DayData rows through the ORMLite DAO. It then opens the page and waits on Kit helpers until the
 * list holds the expected rows. Alarms are read back from the shadow AlarmManager, and the
 * notification comes from calling RemindReceiver with the alarm's own intent. Reminders are placed
 * at noon relative to TimeUtils.getDayStart, so each one lands clearly inside the day range it is
 * meant for.
 */
package com.lordador.myhelper.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.lordador.myhelper.R;
import com.lordador.myhelper.data.base.DayData;
import com.lordador.myhelper.modules.newui.MainTabsPager;
import com.lordador.myhelper.modules.remind.RemindAddActivity;
import com.lordador.myhelper.modules.remind.RemindF;
import com.lordador.myhelper.modules.remind.service.RemindReceiver;
import com.lordador.myhelper.utils.TimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	private static final long DAY = 86400000L;
	private final Application app = RuntimeEnvironment.getApplication();
	private RemindF page;
	private ListView lv;

	@Before
	public void freshDatabase() {
		// Every test starts empty, so row counts and get(0) only ever see the rows that test
		// seeded.
		com.lordador.myhelper.TestDatabase.fresh();
	}

	private RuntimeExceptionDao<DayData, Integer> days() {
		return Kit.db().getDayDataDao();
	}

	/** Stores a reminder at noon, this many days from today. */
	private void remind(String title, int warnType, int days) {
		// The time is dayStart + days × DAY + DAY / 2, so days = -1 gives noon yesterday and days
		// = 30 gives noon a month out. The int days is widened to long by the multiplication with
		// DAY.
		days().create(new DayData(0, warnType, title, "", TimeUtils.getDayStart() + days * DAY + DAY / 2));
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private void boot() {
		// The boot broadcast makes the app set alarms for the reminders already stored.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Runs the main looper's queued work so that alarms set by receivers exist before the test
		// asserts on them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void open(final int rows) throws Exception {
		page = Kit.page(RemindF.class);
		lv = Kit.first(page.getView(), ListView.class);
		// The list loads asynchronously, so this polls until exactly the given number of rows
		// shows, then lets pending UI work settle.
		Kit.until(() -> Kit.count(lv) == rows);
		Kit.settle();
	}

	@Test
	public void savingSetsTheAlarmWhoseNotificationOpensTheReminderTab() throws Exception {
		// With an empty database the default list has no rows.
		open(0);
		Kit.menu(page, "add");
		RemindAddActivity add = Kit.follow(page.getActivity(), RemindAddActivity.class);
		((EditText) add.findViewById(R.id.etTitle)).setText("开会");
		Kit.menu(add, "save");
		assertTrue(add.isFinishing());
		DayData saved = days().queryForAll().get(0);
		assertEquals("开会", saved.getTitle());
		// A reminder saved without picking a type is stored with warn type 1.
		assertEquals(1, saved.getWarnType());
		// the save had RemindInitReceiver set the alarm for the future reminder
		Kit.until(() -> alarms().peekNextScheduledAlarm() != null);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		// For warn type 1, the alarm fires at the reminder's own time.
		assertEquals(saved.getTime().longValue(), alarm.getTriggerAtMs());
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(RemindReceiver.class.getName(), fired.getComponent().getClassName());
		// Calls the receiver directly with the alarm's intent, as the system would when the alarm
		// fires.
		new RemindReceiver().onReceive(app, fired);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted under the reminder's row id.
		Notification n = shadowOf(nm).getNotification(saved.getId());
		assertEquals("开会", shadowOf(n).getContentText());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainTabsPager.class.getName(), open.getComponent().getClassName());
		// The value 4 for intent_from is the one that makes the main tabs open the reminders page.
		assertEquals(4, open.getIntExtra("intent_from", 0));
		Kit.back(page.getActivity(), add);
		// The add screen chose the time. If it falls before tomorrow's start, today's list shows 1
		// row; otherwise it shows 0.
		final int today = saved.getTime() < TimeUtils.getDayStart() + DAY ? 1 : 0;
		Kit.until(() -> Kit.count(lv) == today);
	}

	@Test
	public void tapEditsTheReminder() throws Exception {
		// Seeded for today so that it shows in the default list.
		remind("开会", 1, 0);
		open(1);
		Kit.tap(lv, 0, false);
		RemindAddActivity edit = Kit.follow(page.getActivity(), RemindAddActivity.class);
		EditText title = (EditText) edit.findViewById(R.id.etTitle);
		assertEquals("开会", title.getText().toString());
		title.setText("开周会");
		// Save-and-continue keeps the screen open with the text in place. The later save then
		// updates the same row, so the count stays at 1.
		Kit.menu(edit, "save_continue");
		assertEquals("开周会", title.getText().toString());
		Kit.menu(edit, "save");
		assertEquals(1, days().countOf());
		assertEquals("开周会", days().queryForAll().get(0).getTitle());
		Kit.back(page.getActivity(), edit);
		Kit.until(() -> Kit.rows(lv).startsWith("开周会"));
	}

	@Test
	public void longPressOffersDeleteOnlyAndDeletingCancelsTheAlarm() throws Exception {
		// Tomorrow's reminder is missing from the default list, hence open(0). The 明天 menu item
		// brings it up.
		remind("开会", 1, 1);
		boot();
		assertNotNull(alarms().peekNextScheduledAlarm());
		open(0);
		Kit.menu(page, "明天");
		Kit.until(() -> Kit.count(lv) == 1);
		Kit.tap(lv, 0, true);
		// A long press opens no edit screen; it only offers the delete action.
		assertNull(shadowOf(page.getActivity()).getNextStartedActivityForResult());
		Kit.action("删除");
		// The row stays until the dialog is confirmed with Kit.ok.
		assertEquals(1, days().countOf());
		Kit.ok();
		assertEquals(0, days().countOf());
		assertEquals(0, Kit.count(lv));
		// Runs the alarm cancelling that the delete queued.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(alarms().peekNextScheduledAlarm());
	}

	@Test
	public void dateRangeCycleAndHistoryMenus() throws Exception {
		// One reminder per range, so each menu shows a different first row. Only today's row is in
		// the default list, hence open(1).
		remind("今天的", 1, 0);
		remind("明天的", 1, 1);
		remind("四天后的", 1, 4);
		remind("一月后的", 1, 30);
		remind("昨天的", 1, -1);
		remind("每周的", 6, -30);
		open(1);
		// Each pair holds a menu title and the title its list should start with.
		String[][] expected = {{"明天", "明天的"}, {"今天", "今天的"}, {"即将", "四天后的"}, {"往后", "一月后的"},
				{"历史", "昨天的"}, {"周期", "每周的"}};
		for (final String[] e : expected) {
			Kit.menu(page, e[0]);
			Kit.until(() -> Kit.rows(lv).startsWith(e[1]));
			Kit.settle();
		}
		// the end of the cycle list pages on through recurring reminders, not the history before it
		assertEquals(1, Kit.count(lv));
		Kit.menu(page, "历史");
		// History shows 2 rows; the seeded rows with past times are yesterday's and the weekly one
		// dated 30 days back.
		Kit.until(() -> Kit.count(lv) == 2);
	}

	@Test
	public void searchMatchesTitleOrContent() throws Exception {
		remind("开会", 1, 0);
		// A birthday 5 days out is not in the default list, so only the two rows for today load.
		// Its content, not its title, holds the search word.
		days().create(new DayData(0, 1, "生日", "买蛋糕", TimeUtils.getDayStart() + 5 * DAY));
		remind("跑步", 1, 0);
		open(2);
		SearchView search = (SearchView) Kit.menu(page, "Search").getActionView();
		search.setQuery("蛋糕", false);
		// The filter applies at once: only the row whose content matches is left.
		assertEquals(1, Kit.count(lv));
		assertTrue(Kit.rows(lv).startsWith("生日"));
		// the reload's rows reach the list only when it hands them over
		Kit.behind(() -> search.setQuery("", false));
		// Right after the query is cleared, the filtered row is still the one shown.
		assertTrue(Kit.rows(lv).startsWith("生日"));
		Kit.until(() -> Kit.count(lv) == 2);
	}

	@Test
	public void bootSetsEachReminderForItsTimeBeforeTheEventAndAnEditRenamesIt() throws Exception {
		// The expected alarms follow the event minus its lead time. Type 2 at 5 days alarms at 5 −
		// 1 = 4 days, type 3 at 5 days alarms at 5 − 3 = 2 days, and type 4 at 10 days alarms at
		// 10 − 7 = 3 days.
		remind("前一天", 2, 5);
		remind("前三天", 3, 5);
		remind("前一周", 4, 10);
		Calendar late = Calendar.getInstance();
		late.set(Calendar.HOUR_OF_DAY, 23);
		late.set(Calendar.MINUTE, 59);
		late.set(Calendar.SECOND, 0);
		late.set(Calendar.MILLISECOND, 0);
		long tonight = late.getTimeInMillis();
		late.add(Calendar.DAY_OF_MONTH, -30);
		// A daily (type 5) reminder first set 30 days ago at 23:59 is expected to fire tonight at
		// 23:59.
		days().create(new DayData(0, 5, "每天", "", late.getTimeInMillis()));
		boot();
		Map<String, Long> alarmAt = alarmTimes();
		long noon = TimeUtils.getDayStart() + DAY / 2;
		assertEquals(noon + 4 * DAY, (long) alarmAt.get("前一天"));
		assertEquals(noon + 2 * DAY, (long) alarmAt.get("前三天"));
		assertEquals(noon + 3 * DAY, (long) alarmAt.get("前一周"));
		assertEquals(tonight, (long) alarmAt.get("每天"));

		// Passing the stored row as basedata opens the add screen on that row for editing.
		Intent editing = new Intent(app, RemindAddActivity.class).putExtra("basedata", days().queryForEq("title", "前一周").get(0));
		RemindAddActivity edit = Robolectric.buildActivity(RemindAddActivity.class, editing).setup().get();
		((EditText) edit.findViewById(R.id.etTitle)).setText("前一周改");
		Kit.menu(edit, "save");
		shadowOf(Looper.getMainLooper()).idle();
		// After the edit, the alarm keeps its time of noon + 3 days and now carries the new title.
		assertEquals(noon + 3 * DAY, (long) alarmTimes().get("前一周改"));
	}

	/** The time of each reminder's alarm, by the title that its notification will show. */
	private Map<String, Long> alarmTimes() {
		Map<String, Long> alarmAt = new HashMap<>();
		for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
			// Each alarm's title comes from the DayData serialized under basedata. If two alarms
			// share a title, only the last one read is kept.
			alarmAt.put(((DayData) shadowOf(a.operation).getSavedIntent().getSerializableExtra("basedata")).getTitle(), a.getTriggerAtMs());
		}
		return alarmAt;
	}
}
