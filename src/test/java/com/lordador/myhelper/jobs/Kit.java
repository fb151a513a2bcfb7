package com.lordador.myhelper.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManagerGlobal;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.lordador.androidutils.component.ormlite.DatabaseHelper;
import com.lordador.myhelper.R;
import com.lordador.myhelper.modules.newui.MainTabsPager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Shared steps of the job tests (the screen tests take page and menu from here too). */
public final class Kit {

	/** The intent that the last follow() started, so back() can hand its result to the caller. */
	private static Intent followed;

	/**
	 * This is the helper OpenHelperManager hands out for the application, so the rows created here
	 * are the rows the screens read.
	 */
	static DatabaseHelper db() {
		return OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
	}

	/** Runs the main looper for a frame's time. */
	static void step() {
		// idleFor moves the paused looper clock 20 ms forward and runs whatever falls due in that
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** Runs the main looper, letting background tasks finish, until the condition holds. */
	static void until(Callable<Boolean> condition) throws Exception {
		// 250 rounds of about 20 ms of real sleep come to roughly 5 s, as the failure message
		// says. Changing either number changes that limit.
		for (int i = 0; i < 250; i++) {
			step();
			if (condition.call()) {
				return;
			}
			// Real time passes here so background threads can progress; moving the looper clock
			// forward does not run them.
			Thread.sleep(20);
		}
		// The condition's value at the moment of failure is added to the message.
		fail("not reached in 5 s " + condition.call());
	}

	/**
	 * Lets the pages' background loads (AsyncTasks run one after another) finish, the looper
	 * standing still meanwhile, as a page's task fills its list on its own thread; then hands
	 * their results to the screen, until drawing the screen starts no further load.
	 */
	public static void settle() throws Exception {
		// getTaskCount counts every task ever handed to the pool, so an unchanged count across a
		// round means no new load started.
		java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		// After 20 rounds this gives up, so a screen that keeps starting loads fails the test
		// instead of looping forever.
		for (int round = 0; round < 20; round++) {
			drain();
			long started = pool.getTaskCount();
			// the tasks' results first (due now), the next frame after them
			shadowOf(Looper.getMainLooper()).idle();
			step();
			if (pool.getTaskCount() == started) {
				return;
			}
		}
		fail("the screen keeps starting loads");
	}

	/**
	 * Runs the step with the background tasks it starts held back, then lets them finish on their
	 * threads while the looper stands still: their results are not yet handed to the screen.
	 */
	public static void behind(Runnable step) throws Exception {
		java.util.concurrent.CountDownLatch gate = new java.util.concurrent.CountDownLatch(1);
		// The serial executor runs one task at a time, in order. The blocking task queued first
		// therefore holds back every task the step queues after it.
		android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				gate.await();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		});
		step.run();
		// Once the gate opens, drain() waits for the held tasks. Their results stay queued on the
		// looper, which is not run here.
		gate.countDown();
		drain();
	}

	/** Waits for the background tasks queued so far, the looper standing still. */
	private static void drain() throws InterruptedException {
		java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
		// This task completes only after everything queued on the serial executor before it.
		android.os.AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		if (!done.await(5, java.util.concurrent.TimeUnit.SECONDS)) {
			fail("background tasks still running after 5 s");
		}
	}

	/** Opens the main tabs and taps the tab of this class's page. */
	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T page(Class<T> cls) throws Exception {
		SherlockFragmentActivity tabs = Robolectric.buildActivity(MainTabsPager.class).setup().get();
		// Six tabs are checked. Pages that were never created come back null, and isInstance(null)
		// is false.
		for (int i = 0; i < 6; i++) {
			// This is the tag FragmentPagerAdapter gives each page: pager id, then page index.
			Fragment f = tabs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpMain + ":" + i);
			if (cls.isInstance(f)) {
				tabs.getSupportActionBar().setSelectedNavigationItem(i);
				// step() lets the tab switch take effect before the fragment is returned.
				step();
				return (T) f;
			}
		}
		throw new AssertionError("no page " + cls.getSimpleName());
	}

	/**
	 * Picks the menu item (or submenu item) with this title as the action bar does: the menu of
	 * the activity and its shown fragments, and the tap handed to the activity first.
	 */
	public static MenuItem menu(Object owner, String title) throws Exception {
		Activity a = owner instanceof Fragment ? ((Fragment) owner).getActivity() : (Activity) owner;
		// Each call builds a new menu, so the item returned belongs to this call's menu only.
		MenuBuilder menu = new MenuBuilder(a);
		((ActionBarSherlock.OnCreatePanelMenuListener) a).onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		MenuItem item = find(menu, title);
		assertNotNull("no menu item " + title, item);
		((ActionBarSherlock.OnMenuItemSelectedListener) a).onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		// This waits for any loads started by the tap, so callers see their results.
		settle();
		return item;
	}

	private static MenuItem find(Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			// Titles are CharSequences, and String.valueOf turns a null title into "null" instead
			// of throwing.
			if (title.equals(String.valueOf(item.getTitle()))) {
				return item;
			}
			// The search goes depth-first, so an earlier item wins over a later submenu item with
			// the same title.
			if (item.getSubMenu() != null) {
				MenuItem sub = find(item.getSubMenu(), title);
				if (sub != null) {
					return sub;
				}
			}
		}
		return null;
	}

	/** Starts the activity that `from` asked for last, as the system would. */
	static <T extends Activity> T follow(Activity from, Class<T> cls) {
		ShadowActivity.IntentForResult forResult = shadowOf(from).getNextStartedActivityForResult();
		followed = forResult != null ? forResult.intent : shadowOf(from).getNextStartedActivity();
		// The test fails when no activity was started or when a different class was started.
		if (followed == null || !cls.getName().equals(followed.getComponent().getClassName())) {
			fail("did not start " + cls.getSimpleName());
		}
		return Robolectric.buildActivity(cls, followed).setup().get();
	}

	/** Hands the finished activity's result back to the one that started it. */
	static void back(Activity caller, Activity done) {
		// followed holds the intent from the most recent follow(), so back() must pair with that
		// call.
		shadowOf(caller).receiveResult(followed, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		step();
	}

	/** Presses the positive button of the dialog on screen. */
	static AlertDialog ok() {
		// The first step lets the dialog show. The step after the click lets its handlers run.
		step();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		step();
		return dialog;
	}

	/** Picks the action with this title from the quick-action popup on screen. */
	static void action(String title) {
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		String[] names = windows.getViewRootNames();
		View item = null;
		// Roots are searched newest first, so the popup on top wins over the same text on the
		// screen below it. Some root must show the title.
		for (int i = names.length - 1; i >= 0 && item == null; i--) {
			item = byText(windows.getRootView(names[i]), title);
		}
		// The matching text view may have no listener of its own, so the search climbs to the
		// nearest ancestor that has one.
		while (!item.hasOnClickListeners()) {
			item = (View) item.getParent();
		}
		item.performClick();
		step();
	}

	/** The texts each list row shows, headers left out. */
	static String rows(ListView lv) {
		StringBuilder sb = new StringBuilder();
		ListAdapter adapter = lv.getAdapter();
		// Header and footer rows are skipped. Each row is built fresh from the adapter, with no
		// recycled view.
		for (int i = lv.getHeaderViewsCount(); i < adapter.getCount() - lv.getFooterViewsCount(); i++) {
			sb.append(text(adapter.getView(i, null, lv))).append('\n');
		}
		return sb.toString();
	}

	static int count(ListView lv) {
		// A list with no adapter yet counts as having zero rows.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Taps data row i, or long-presses it as a finger does: down, held, up. */
	public static void tap(ListView lv, int i, boolean longPress) {
		int position = i + lv.getHeaderViewsCount();
		// Child views are indexed from the first visible position. A row that is off screen has no
		// child, so a detached row built by the adapter is used.
		View row = lv.getChildAt(position - lv.getFirstVisiblePosition());
		if (row == null) {
			row = lv.getAdapter().getView(position, null, lv);
		}
		if (longPress) {
			float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
			long down = SystemClock.uptimeMillis();
			lv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
			// Holding for the tap timeout plus the long-press timeout lets the long press fire
			// before the finger lifts.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout()));
			lv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		} else {
			// The row position is also passed as the item id.
			lv.performItemClick(row, position, position);
		}
		step();
	}

	/** The visible texts under a view, in order. */
	static String text(View v) {
		// Views that are invisible or gone contribute nothing, so the result matches what is
		// shown.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			// The trailing space separates texts, and tests use it to mark the end of a text.
			// Buttons and EditTexts are TextViews and are included.
			return ((TextView) v).getText() + " ";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(text(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** The first view of this class under root. */
	@SuppressWarnings("unchecked")
	public static <T extends View> T first(View root, Class<T> cls) {
		// The root is checked before its children, depth-first. The result is null when no view
		// matches.
		if (cls.isInstance(root)) {
			return (T) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = first(((ViewGroup) root).getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The view under root showing exactly this text. */
	public static View byText(View root, String text) {
		// The match is on the whole text, not on a part of it.
		if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = byText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
