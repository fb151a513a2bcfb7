package com.lordador.myhelper.screens;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordador.androidutils.component.ormlite.DatabaseHelper;
import com.lordador.myhelper.TestDatabase;
import com.lordador.myhelper.jobs.Kit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Steps the screen tests share. */
final class ScreenKit {

	/** The helper the app uses, on this test's database (the static one of an earlier test is dropped). */
	static DatabaseHelper db() {
		return TestDatabase.fresh();
	}

	static void idle() {
		// Runs the tasks posted to the main looper that are due now.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (background work included), 5 s at most. */
	static void until(Callable<Boolean> condition) throws Exception {
		// 250 rounds of 20 ms sleep come to 5 s; the time spent idling is not counted, so a real
		// wait can run somewhat longer.
		for (int i = 0; i < 250; i++) {
			idle();
			if (condition.call()) {
				return;
			}
			// The sleep gives background threads real time to finish and post their results.
			Thread.sleep(20);
		}
		fail("not reached in 5 s");
	}

	/** Waits for a toast with this text. */
	static void toast(final String text) throws Exception {
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		// Cleared so that a later wait for the same text cannot be met by this toast.
		ShadowToast.reset();
	}

	/** The main tabs' page of this class, its tab tapped. */
	static <T extends Fragment> T page(Class<T> cls) throws Exception {
		return Kit.page(cls);
	}

	/** Picks the action-bar item with this title as the action bar does (activity first, then its fragments). */
	static void menu(Object owner, String title) throws Exception {
		Kit.menu(owner, title);
	}

	/** The next intent the activity started (for result or not), checked to open cls. */
	static Intent started(Activity from, Class<?> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		// The intent is the failure message, so a failure shows what was started instead.
		assertTrue(intent.toString(), cls.getName().equals(intent.getComponent().getClassName()));
		return intent;
	}

	/** Starts, as the system would, the activity that from asked for. */
	static <T extends Activity> T follow(Activity from, Class<T> cls) {
		// Built with the started intent, so its extras and data reach the new activity.
		return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
	}

	/** The started intent wrapped by the share chooser. */
	static Intent shared(Activity from) {
		Intent chooser = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing shared", chooser);
		// The chooser carries the share intent in EXTRA_INTENT.
		return (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/** Presses OK on the dialog shown last. */
	static void ok() {
		// Idles first so a dialog posted by the last step is showing, and again afterwards so the
		// click's work has run.
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The first view under root that is a cls and, if text is given, the one showing that text. */
	@SuppressWarnings("unchecked")
	static <T extends View> T find(View root, Class<T> cls, String text) {
		return text == null ? Kit.first(root, cls) : (T) Kit.byText(root, text);
	}

	/** Lays the view out at 480 x 400 px when it has no size yet. */
	private static void size(View v) {
		// Only a view with no width yet is laid out, so one that already has its size keeps it.
		if (v.getWidth() == 0) {
			v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
			v.layout(0, 0, 480, 400);
		}
	}

	/** The texts the view draws, in order, each followed by "|". */
	static String drawn(View v) {
		size(v);
		final StringBuilder sb = new StringBuilder();
		// The canvas records drawText(String, float, float, Paint) calls instead of drawing
		// pixels; text drawn through other drawText overloads is not recorded.
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				sb.append(text).append('|');
			}
		});
		return sb.toString();
	}

	/** Taps the middle of bar i of n. */
	static void tapBar(View graph, int i, int n) {
		size(graph);
		// Bars split the width inside the padding evenly: at 480 px with no padding and n = 4, bar
		// 1 is tapped at x = 1.5 × 120 = 180.
		float x = graph.getPaddingLeft() + (i + 0.5f) * (graph.getWidth() - graph.getPaddingLeft() - graph.getPaddingRight()) / n;
		// y = 20 is within the top of the view, which is enough to land on the bar at x.
		graph.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 20, 0));
		graph.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 20, 0));
		idle();
	}

	/** The texts under a view, each followed by " " (rows of a list: "|" after each). */
	static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + " ";
		}
		StringBuilder sb = new StringBuilder();
		// The instanceof check in the loop condition makes a view that is neither a TextView nor a
		// group add nothing.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	static String rows(android.widget.ListView lv) {
		StringBuilder sb = new StringBuilder();
		// Header rows are skipped; each row's view is built fresh from the adapter, so rows off
		// screen are included too.
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) {
			sb.append(texts(lv.getAdapter().getView(i, null, lv))).append('|');
		}
		return sb.toString();
	}
}
