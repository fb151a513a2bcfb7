/*
 * Robolectric tests of the expense screens: adding entries, sums by tag with per-tag details, and
 * the week and half-year graphs. spend seeds rows straight into the database from ScreenKit.db().
 * Screens are built with Robolectric and driven through ScreenKit helpers and Kit.tap. The
 * assertions read rendered text, so the expected strings also pin down the formatting of amounts,
 * percentages and two-decimal averages.
 */
package com.lordador.myhelper.screens;

import static com.lordador.myhelper.screens.ScreenKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordador.androidutils.component.ormlite.DatabaseHelper;
import com.lordador.myhelper.R;
import com.lordador.myhelper.data.base.AccountData;
import com.lordador.myhelper.jobs.Kit;
import com.lordador.myhelper.modules.account.AccountAddActivity;
import com.lordador.myhelper.modules.account.graph.AccountGraphActivity;
import com.lordador.myhelper.modules.account.sum.AccountDetailsActivity;
import com.lordador.myhelper.modules.account.sum.AccountTagSumActivity;
import com.lordador.myhelper.utils.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	private static final long DAY = 86400000L;

	private static AccountData spend(DatabaseHelper db, double money, String tag, long time) {
		// Creates an expense of type 1 with an empty remark.
		AccountData data = new AccountData(money, tag, "", 1, time);
		db.getAccountDataDao().create(data);
		return data;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Two entries, the second's tag tapped from the used tags (newest first); an empty amount is refused. */
	@Test
	public void addTwoEntriesWithTags() throws Exception {
		DatabaseHelper db = db();
		// An older tag seeded two days back means the used-tag grid has two entries once 书 is
		// saved.
		spend(db, 8, "车", System.currentTimeMillis() - 2 * DAY);

		Activity add = Robolectric.buildActivity(AccountAddActivity.class).setup().get();
		type(add, R.id.etTag, "书");
		menu(add, "save");
		// With no amount, save shows this toast and the screen stays open.
		assertEquals("请输入金额~", ShadowToast.getTextOfLatestToast());
		assertTrue(!add.isFinishing());
		type(add, R.id.etMoney, "30");
		type(add, R.id.etRemark, "小说");
		menu(add, "save");
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		assertTrue(add.isFinishing());

		add = Robolectric.buildActivity(AccountAddActivity.class).setup().get();
		GridView tags = find(add.getWindow().getDecorView(), GridView.class, null);
		// The tag just saved comes before the older 车.
		assertEquals("书 ", texts(tags.getAdapter().getView(0, null, tags)));
		assertEquals("车 ", texts(tags.getAdapter().getView(1, null, tags)));
		// Tapping a tag copies it into the tag field.
		tags.performItemClick(tags.getAdapter().getView(0, null, tags), 0, 0);
		assertEquals("书", text(add, R.id.etTag));
		type(add, R.id.etMoney, "12.5");
		menu(add, "save");

		List<AccountData> rows = db.getAccountDataDao().queryForEq("tag", "书");
		assertEquals(2, rows.size());
		assertEquals(30, rows.get(0).getMoney(), 0);
		assertEquals("小说", rows.get(0).getRemark());
		assertEquals(12.5, rows.get(1).getMoney(), 0);
		assertEquals(1, rows.get(1).getType());
		// An entry with no time picked is stored at the current time, within a minute.
		assertTrue(System.currentTimeMillis() - rows.get(1).getTime() < 60000);
	}

	/** Tag sums for today and then a wider range; a tag's details with the day average; delete and edit there. */
	@Test
	public void tagSumsDetailsDeleteAndEdit() throws Exception {
		DatabaseHelper db = db();
		// One minute past midnight, so today and today + 1000 ms both stay inside today.
		long today = TimeUtils.getDayStart() + 60000;
		spend(db, 100, "车", today - 3 * DAY);
		spend(db, 30, "饭", today);
		spend(db, 10, "饭", today + 1000);
		spend(db, 60, "书", today);

		Activity sum = Robolectric.buildActivity(AccountTagSumActivity.class).setup().get();
		ListView lv = (ListView) sum.findViewById(R.id.lvDay);
		// Today's totals are 书 60 and 饭 30 + 10 = 40, which gives 60% and 40% of 100. 车, from 3
		// days back, shows 0.
		assertEquals("书 60.0 60% |饭 40.0 40% |车 0.0 0% |", rows(lv));
		sum.findViewById(R.id.tvDay1).performClick();
		Calendar from = Calendar.getInstance();
		from.add(Calendar.DAY_OF_MONTH, -5);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Moving the start 5 days back gives a 6-day range, today included. The total is 200,
		// split 车 100 = 50%, 书 60 = 30%, 饭 40 = 20%, and the day average is 200 / 6 = 33.33.
		picker.updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
		ok();
		assertEquals("车 100.0 50% |书 60.0 30% |饭 40.0 20% |", rows(lv));
		assertTrue(text(sum, R.id.tv1), text(sum, R.id.tv1).startsWith("6天,支出: ¥200日均: ¥33.33"));

		// Position 2 is 饭, the third row.
		lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 2);
		Activity details = follow(sum, AccountDetailsActivity.class);
		// 饭 spent 40 over the 6 days, and 40 / 6 = 6.67.
		assertEquals("日均: ¥6.67", text(details, R.id.tv4));
		ListView dl = find(details.getWindow().getDecorView(), ListView.class, null);
		assertEquals(2, dl.getAdapter().getCount() - dl.getHeaderViewsCount());

		// delete the first row through its long-press menu; the press opens no edit screen
		int first = dl.getHeaderViewsCount();
		Kit.tap(dl, 0, true);
		assertNull(shadowOf(details).getNextStartedActivity());
		View popup = shadowOf(details.getApplication()).getLatestPopupWindow().getContentView();
		find(popup, TextView.class, "删除").performClick();
		// Four rows were seeded, so 3 are left after the delete.
		assertEquals(3, db.getAccountDataDao().countOf());
		assertEquals(1, dl.getAdapter().getCount() - dl.getHeaderViewsCount());

		// edit the remaining row: the amount changes, its id and time stay
		AccountData left = db.getAccountDataDao().queryForEq("tag", "饭").get(0);
		dl.performItemClick(dl.getAdapter().getView(first, null, dl), first, first);
		Activity edit = follow(details, AccountAddActivity.class);
		assertEquals(String.valueOf((int) left.getMoney()), text(edit, R.id.etMoney));
		type(edit, R.id.etMoney, "15");
		menu(edit, "save");
		AccountData edited = db.getAccountDataDao().queryForId(left.getId());
		assertEquals(15, edited.getMoney(), 0);
		// Editing keeps the row's id and time and changes only the amount.
		assertEquals(left.getTime(), edited.getTime());
		assertEquals(3, db.getAccountDataDao().countOf());
		// back on the details, the edit shows, and so does an entry added there
		shadowOf(details).receiveResult(edit.getIntent(), Activity.RESULT_OK, new Intent());
		// After the result, the details total is the edited 15. Adding 5 brings it to 20 across 2
		// rows.
		assertEquals("支出: ¥15", text(details, R.id.tv3));
		menu(details, "add");
		Activity add = follow(details, AccountAddActivity.class);
		type(add, R.id.etMoney, "5");
		type(add, R.id.etTag, "饭");
		menu(add, "save");
		shadowOf(details).receiveResult(add.getIntent(), Activity.RESULT_OK, new Intent());
		assertEquals("支出: ¥20", text(details, R.id.tv3));
		assertEquals(2, dl.getAdapter().getCount() - dl.getHeaderViewsCount());
	}

	/** The week and half-year graphs, each bar tap opening that bar's details. */
	@Test
	public void weekAndHalfYearGraphs() throws Exception {
		DatabaseHelper db = db();
		// One minute past midnight yesterday keeps the entry inside yesterday's bar.
		long yesterday = TimeUtils.getDayStart() - DAY + 60000;
		spend(db, 20, "饭", yesterday);
		spend(db, 5, "饭", TimeUtils.getDayStart() + 60000);
		// An entry 40 days back is outside the week graph and shows only in the half-year graph,
		// which is why the totals are 25 and 75.
		spend(db, 50, "车", TimeUtils.getDayStart() - 40 * DAY);

		FragmentActivity graph = Robolectric.buildActivity(AccountGraphActivity.class).setup().get();
		ViewPager pager = (ViewPager) graph.findViewById(R.id.vpGraph);
		String titles = texts(graph.findViewById(R.id.ptsGraph));
		assertTrue(titles, titles.contains("本周") && titles.contains("每月"));

		View week = graph.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpGraph + ":0").getView();
		// the last bar is today
		assertEquals("近七日总计花费:¥25.0 日均:¥12.5", text(week, R.id.tvTitle));
		// Bar 5 of 7 is yesterday, the one before today's last bar.
		tapBar(week.findViewById(R.id.bargraph), 5, 7);
		Intent intent = started(graph, AccountDetailsActivity.class);
		// The details intent's tag extra is yesterday's month and day followed by 支出情况.
		assertEquals(TimeUtils.getMD(new java.util.Date(yesterday)) + "支出情况", intent.getStringExtra("tag"));
		tapBar(week.findViewById(R.id.bargraph), 6, 7);
		assertEquals("支出: ¥5", text(follow(graph, AccountDetailsActivity.class), R.id.tv3));

		pager.setCurrentItem(1);
		idle();
		View year = graph.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpGraph + ":1").getView();
		assertEquals("近半年消费合计:¥75.0 月均:¥37.5", text(year, R.id.tvTitle));
		// Bar 4 of 6 holds the 40-day-old 车 entry.
		tapBar(year.findViewById(R.id.bargraph), 4, 6);
		Activity details = follow(graph, AccountDetailsActivity.class);
		assertEquals("支出: ¥50", text(details, R.id.tv3));
		// a bar is a 30-day block
		assertEquals("日均: ¥1.67", text(details, R.id.tv4));
	}
}
