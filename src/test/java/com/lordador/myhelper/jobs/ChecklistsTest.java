/*
 * Drives the checklist tab through its UI. Each test seeds CheckListData rows, opens CheckListF
 * through Kit.page and finds the list and the input field in the adapter's first view. Items are
 * added with the Enter key, and the popup actions and confirmation dialogs are used through Kit
 * helpers. Because the page loads rows on background tasks, every check either waits with
 * Kit.until or first lets loads finish with Kit.settle.
 */
package com.lordador.myhelper.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.lordador.myhelper.data.base.CheckListData;
import com.lordador.myhelper.modules.newui.CheckListF;
import com.lordador.myhelper.modules.newui.MainTabsPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChecklistsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by open() and used by each test afterwards.
	 */
	private CheckListF page;
	private ListView lv;
	private EditText input;

	@Before
	public void freshDatabase() {
		// Runs before each test, so every count below starts from zero.
		com.lordador.myhelper.TestDatabase.fresh();
	}

	private RuntimeExceptionDao<CheckListData, Integer> items() {
		return Kit.db().getCheckListDataDao();
	}

	/**
	 * rows is the number of data rows to wait for. A negative value skips that wait, as the paging
	 * test does, since only the first twenty load at once.
	 */
	private void open(final int rows, String... contents) throws Exception {
		for (String content : contents) {
			items().create(new CheckListData(content));
		}
		page = Kit.page(CheckListF.class);
		lv = Kit.first(page.getView(), ListView.class);
		// The adapter's first view is built even when there are no data rows, so the input field
		// is found there.
		input = Kit.first(lv.getAdapter().getView(0, null, lv), EditText.class);
		Kit.until(() -> rows < 0 || Kit.count(lv) == rows);
		Kit.settle();
	}

	private void enter(String text) {
		input.setText(text);
		// Both the down and the up event of Enter are sent, as a key press delivers them.
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void enterAddsAnItemAndEmptyInputIsIgnored() throws Exception {
		open(0);
		// Input made only of spaces must add nothing.
		enter("   ");
		assertEquals(0, items().countOf());
		enter("买菜");
		Kit.until(() -> Kit.count(lv) == 1);
		// After an item is added, the input field is cleared.
		assertEquals("", input.getText().toString());
		assertTrue(Kit.rows(lv).startsWith("买菜"));
		assertEquals(1, items().countOf());
	}

	@Test
	public void finishMovesTheItemDownAndRestartBack() throws Exception {
		// The item created last is row 0; finishing it moves it below the other item, and
		// restarting it (row 1) brings it back to the top.
		open(2, "洗衣服", "买菜");
		Kit.tap(lv, 0, false);
		Kit.action("完成");
		Kit.until(() -> Kit.rows(lv).startsWith("洗衣服"));
		CheckListData done = items().queryForEq("content", "买菜").get(0);
		assertTrue(done.isbFinish());
		Kit.tap(lv, 1, false);
		Kit.action("重启");
		Kit.until(() -> Kit.rows(lv).startsWith("买菜"));
		assertFalse(items().queryForEq("content", "买菜").get(0).isbFinish());
	}

	@Test
	public void notifyPostsANotificationThatOpensTheChecklistTab() throws Exception {
		open(1, "买菜");
		Kit.tap(lv, 0, false);
		Kit.action("通知");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The notification's title is "未完成" and its text is the item.
		assertEquals("未完成", shadowOf(n).getContentTitle());
		assertEquals("买菜", shadowOf(n).getContentText());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainTabsPager.class.getName(), open.getComponent().getClassName());
		// The default 0 tells a missing extra apart; opening from the notification passes 3, which
		// the tabs use to pick the checklist tab.
		assertEquals(3, open.getIntExtra("intent_from", 0));
	}

	@Test
	public void editChangesTheItem() throws Exception {
		open(1, "买菜");
		Kit.tap(lv, 0, true);
		Kit.action("修改");
		// The edit dialog shows the current text in its first EditText.
		EditText field = Kit.first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
		assertEquals("买菜", field.getText().toString());
		field.setText("买水果");
		Kit.ok();
		Kit.until(() -> Kit.rows(lv).startsWith("买水果"));
		assertEquals("买水果", items().queryForAll().get(0).getContent());
	}

	@Test
	public void deleteAsksFirst() throws Exception {
		open(1, "买菜");
		Kit.tap(lv, 0, true);
		Kit.action("删除");
		// Before the dialog's OK, the item is still stored.
		assertEquals(1, items().countOf());
		Kit.ok();
		assertEquals(0, items().countOf());
		assertEquals(0, Kit.count(lv));
	}

	@Test
	public void copyPutsTheItemOnTheClipboard() throws Exception {
		open(1, "买菜");
		Kit.tap(lv, 0, true);
		Kit.action("复制");
		ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("买菜", cm.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void searchFindsContentAndClearingShowsAll() throws Exception {
		open(3, "买菜", "洗衣服", "买花");
		// Kit.menu also selects the item; its action view is the SearchView. With submit false,
		// the query filters as it is typed.
		SearchView search = (SearchView) Kit.menu(page, "Search").getActionView();
		search.setQuery("买", false);
		// Two of the three items contain "买", and the filter applies without a background load.
		assertEquals(2, Kit.count(lv));
		assertFalse(Kit.rows(lv).contains("洗衣服"));
		search.setQuery("", false);
		// Clearing the query reloads every item, so it is waited for.
		Kit.until(() -> Kit.count(lv) == 3);
	}

	@Test
	public void scrollingToTheEndLoadsThePageAfterTwenty() throws Exception {
		String[] contents = new String[25];
		for (int i = 0; i < 25; i++) {
			contents[i] = "事项" + i;
		}
		// Twenty-five items, more than one page of twenty. A count of -1 skips open's wait, since
		// only twenty show at first.
		open(-1, contents);
		Kit.until(() -> Kit.count(lv) >= 20);
		// The newest item, "事项24", comes first.
		assertTrue(Kit.rows(lv).startsWith("事项24"));
		// Selecting the last row scrolls to the end, which loads the remaining five.
		lv.setSelection(lv.getAdapter().getCount() - 1);
		Kit.until(() -> Kit.count(lv) == 25);
		// an added item reloads the first page; until it is handed over, the list draws its 25 rows
		Kit.behind(() -> enter("新事项"));
		// The trailing space is the one Kit.text puts after each TextView, so the match takes in
		// the whole text "事项0".
		assertTrue(Kit.rows(lv).contains("事项0 "));
		Kit.settle();
		// After settle, the reloaded first page has replaced the list, with the new item first.
		assertTrue(Kit.rows(lv).startsWith("新事项"));
	}
}
