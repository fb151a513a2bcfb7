/*
 * Robolectric tests that use shared widgets the way a user would. Each test builds a
 * FragmentActivity, sizes the widget with exact measure specs, sends taps or clicks, and checks
 * what the widget's listener reported. Anonymous listeners write into the got array. JUnit makes a
 * new test instance for each test, so values never carry over between tests. Views are located
 * with Kit.byText by their label, or with findSwatch by colour. The image-chooser test writes real
 * files and checks the thumbnail name against StrUtil.replaceMiniPicturePath.
 */
package com.lordador.androidutils.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.lordador.androidutils.component.colorpicker.ColorPickerDialog;
import com.lordador.androidutils.component.colorpicker.ColorPickerSwatch;
import com.lordador.androidutils.component.expression.ExpressionUtil;
import com.lordador.androidutils.component.imagechooser.api.ChooserType;
import com.lordador.androidutils.component.imagechooser.api.ChosenImage;
import com.lordador.androidutils.component.imagechooser.api.ImageChooserListener;
import com.lordador.androidutils.component.imagechooser.api.ImageChooserManager;
import com.lordador.androidutils.component.quickaction.ActionItem;
import com.lordador.androidutils.component.quickaction.QuickAction;
import com.lordador.androidutils.component.simplegrap.Bar;
import com.lordador.androidutils.component.simplegrap.BarGraph;
import com.lordador.androidutils.component.staggeredgridview.StaggeredGridView;
import com.lordador.androidutils.component.tag.TagGridView;
import com.lordador.androidutils.component.timessquare.CalendarPickerView;
import com.lordador.myhelper.R;
import com.lordador.myhelper.jobs.Kit;
import com.lordador.myhelper.utils.StrUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ComponentWidgetsTest {

	private FragmentActivity activity;
	/**
	 * Both slots start at -1, which none of the expected results equals, so a listener that never
	 * ran fails the assert.
	 */
	private final int[] got = { -1, -1 };

	@Before
	public void setUp() {
		// setup() takes the activity through create, start and resume, so it has a window that
		// popups and dialogs can attach to.
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
	}

	/**
	 * Exact specs force the given size and layout puts the view at the origin. Without both, a
	 * detached view has zero size and every tap misses.
	 */
	private static void layout(View v, int w, int h) {
		v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, w, h);
	}

	/**
	 * Down and up go to the same point 50 ms apart, which is well under the long-press timeout, so
	 * the pair counts as a tap.
	 */
	private static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Searches the tree depth first and returns the first swatch showing the colour, or null if
	 * none does.
	 */
	private static ColorPickerSwatch findSwatch(View v, int color) {
		if (v instanceof ColorPickerSwatch && ((ColorPickerSwatch) v).getColor() == color) {
			return (ColorPickerSwatch) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ColorPickerSwatch found = findSwatch(((ViewGroup) v).getChildAt(i), color);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void quickActionTapReportsItemIdAndCloses() {
		View anchor = new View(activity);
		activity.setContentView(anchor);
		// Items keep the order they were added in, so 删除 sits at position 1 and was also given
		// action id 1.
		QuickAction qa = new QuickAction(activity, QuickAction.VERTICAL);
		qa.addActionItem(new ActionItem(5, "备注"));
		qa.addActionItem(new ActionItem(1, "删除"));
		qa.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			public void onItemClick(QuickAction source, int pos, int actionId) {
				got[0] = pos;
				got[1] = actionId;
			}
		});
		qa.show(anchor);
		// show returns nothing, so the shadow application supplies the popup that was opened most
		// recently.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		Kit.byText(popup.getContentView(), "删除").performClick();
		assertEquals(1, got[0]);
		assertEquals(1, got[1]);
		// Choosing an item must also dismiss the popup.
		assertFalse(popup.isShowing());
	}

	@Test
	public void colorPickerTapReportsColourAndDismisses() {
		ColorPickerDialog dialog = new ColorPickerDialog();
		// Yellow is passed as the selected colour, and the test expects its swatch to start out
		// checked.
		dialog.initialize(R.string.app_name, new int[] { 0xFF00FFFF, 0xFF0000FF, 0xFFFFFF00 },
				0xFFFFFF00, 2, 2);
		dialog.setOnColorSelectedListener(new ColorPickerSwatch.OnColorSelectedListener() {
			public void onColorSelected(int color) {
				got[0] = color;
			}
		});
		dialog.show(activity.getSupportFragmentManager(), "colorpicker");
		// show only queues a fragment transaction. Running it now creates the dialog, so getDialog
		// is not null.
		activity.getSupportFragmentManager().executePendingTransactions();
		View decor = dialog.getDialog().getWindow().getDecorView();
		assertTrue(findSwatch(decor, 0xFFFFFF00).isChecked());
		findSwatch(decor, 0xFF0000FF).performClick();
		// Removing the fragment is a transaction that runs on the main looper. Idling the looper
		// runs it before findFragmentByTag is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0xFF0000FF, got[0]);
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("colorpicker"));
	}

	@Test
	public void barGraphTapReportsBarIndex() {
		BarGraph graph = new BarGraph(activity);
		ArrayList<Bar> bars = new ArrayList<Bar>();
		// Builds four red bars with values 10, 20, 30 and 40, named b0 to b3.
		for (int i = 0; i < 4; i++) {
			Bar bar = new Bar();
			bar.setColor(Color.RED);
			bar.setName("b" + i);
			bar.setValue(10 * (i + 1));
			bars.add(bar);
		}
		graph.setBars(bars);
		graph.setOnBarClickedListener(new BarGraph.OnBarClickedListener() {
			public void onClick(int index) {
				got[0] = index;
			}
		});
		layout(graph, 400, 200);
		// On a graph 400 px wide with four bars, a tap at x 250 is expected to report the third
		// bar, index 2.
		tap(graph, 250, 150);
		assertEquals(2, got[0]);
	}

	@Test
	public void calendarSelectsDayInRangeOnlyOnTap() {
		CalendarPickerView cal = new CalendarPickerView(activity);
		Calendar min = Calendar.getInstance();
		// clear() removes the time of day. That lets min and want compare equal to the dates
		// getSelectedDate returns.
		min.clear();
		min.set(2024, Calendar.MARCH, 15);
		Calendar max = (Calendar) min.clone();
		max.set(2024, Calendar.MAY, 10);
		cal.init(min.getTime(), max.getTime()).inMode(CalendarPickerView.SelectionMode.SINGLE)
				.withSelectedDate(min.getTime());
		assertEquals(min.getTime(), cal.getSelectedDate());
		// March through May, inclusive, is three months, and each month is one adapter row.
		assertEquals(3, cal.getAdapter().getCount());

		// getView builds March's month view directly, so its day cells can be clicked without
		// laying out the list.
		View march = cal.getAdapter().getView(0, null, cal);
		Kit.byText(march, "20").performClick();
		Calendar want = (Calendar) min.clone();
		want.set(Calendar.DAY_OF_MONTH, 20);
		assertEquals(want.getTime(), cal.getSelectedDate());

		Kit.byText(march, "10").performClick(); // before the range
		// The selection stays on the 20th because the tap on a day outside min..max was ignored.
		assertEquals(want.getTime(), cal.getSelectedDate());
	}

	@Test
	public void tagOnSecondPageMapsToItsIndex() {
		final String[] chosen = new String[1];
		// The subclass overrides setData to capture the chosen tag. The long-click hook is left
		// empty.
		TagGridView tgv = new TagGridView(activity) {
			public void setData(String tag) {
				chosen[0] = tag;
			}

			public void setItemLongClick(String tag) {
			}
		};
		activity.setContentView(tgv);
		ArrayList<String> tags = new ArrayList<String>();
		for (int i = 0; i < 12; i++) {
			tags.add("tag" + i);
		}
		tgv.initGV(tags);
		ViewPager pager = (ViewPager) tgv.findViewById(R.id.vpTag);
		// Twelve tags fill two pages. The second holds 4, so the first holds 8, and position 2 on
		// page 2 is overall index 8 + 2 = 10, which is tag10.
		assertEquals(2, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		// instantiateItem creates the page view, so its grid adapter can be read.
		GridView page2 = (GridView) pager.getAdapter().instantiateItem(pager, 1);
		assertEquals(4, page2.getAdapter().getCount());
		page2.performItemClick(null, 2, 2);
		assertEquals("tag10", chosen[0]);
	}

	@Test
	public void staggeredGridPlacesUnderShorterColumnAndReportsPosition() {
		final int[] heights = { 100, 300, 100, 100 };
		StaggeredGridView grid = new StaggeredGridView(activity);
		// With a 10 px margin, item 0 sits at 10..110 in column 0 and item 1 at 10..310 in column
		// 1. Item 2 goes under the shorter column 0 at 120..220, and item 3, with column 0 still
		// shorter, at 230..330.
		grid.setItemMargin(10);
		grid.setAdapter(new BaseAdapter() {
			public int getCount() {
				return heights.length;
			}

			public Object getItem(int position) {
				return position;
			}

			public long getItemId(int position) {
				// Ids are position + 100, so the 103 in got[1] shows the id came from getItemId
				// and not from the position.
				return position + 100;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				View v = new View(parent.getContext());
				// -1 is MATCH_PARENT for the width. The height decides how far the item's column
				// grows.
				v.setLayoutParams(new ViewGroup.LayoutParams(-1, heights[position]));
				return v;
			}
		});
		grid.setOnItemClickListener(new StaggeredGridView.OnItemClickListener() {
			public void onItemClick(StaggeredGridView parent, View view, int position, long id) {
				got[0] = position;
				got[1] = (int) id;
			}
		});
		layout(grid, 400, 800);
		// column 0 holds items 0, 2, 3 (item 3 at y 230..330); column 1 holds item 1
		tap(grid, 50, 250);
		// The point (50, 250) lies in column 0, inside item 3's span of 230..330.
		assertEquals(3, got[0]);
		assertEquals(103, got[1]);
	}

	@Test
	public void expressionCodesBecomeImageSpans() {
		// Only [f01] is expected to get a span. [f99] stays plain text, and the string itself is
		// left unchanged.
		CharSequence text = ExpressionUtil.getExpressionString("hi[f01]x[f99]");
		assertEquals("hi[f01]x[f99]", text.toString());
		ImageSpan[] spans = ((Spanned) text).getSpans(0, text.length(), ImageSpan.class);
		assertEquals(1, spans.length);
		// The span covers offsets 2..7, the five characters of [f01] that follow "hi".
		assertEquals(2, ((Spanned) text).getSpanStart(spans[0]));
		assertEquals(7, ((Spanned) text).getSpanEnd(spans[0]));
	}

	/**
	 * Native graphics mode makes Bitmap compress and decode work on real pixels, so the files
	 * written here have content.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void imageChooserCopiesImageAndWritesThumbnails() throws Exception {
		File src = new File(activity.getCacheDir(), "shared.png");
		// Writes a real 1200×800 blue PNG into the cache for the chooser to copy.
		Bitmap bitmap = Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(src);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		final ChosenImage[] result = new ChosenImage[1];
		ImageChooserManager manager = new ImageChooserManager(activity,
				ChooserType.REQUEST_PICK_PICTURE, "MyHelper", true);
		manager.processImageUri("file://" + src.getAbsolutePath());
		// The listener is attached after processing starts. The test depends on the result
		// arriving later, through the polling loop below.
		manager.setImageChooserListener(new ImageChooserListener() {
			public void onImageChosen(ChosenImage image) {
				result[0] = image;
			}

			public void onError(String reason) {
				throw new AssertionError(reason);
			}
		});
		// Polls for up to 500 × 20 ms = 10 s. Each round idles the main looper so posted callbacks
		// run, and the loop stops as soon as a result arrives.
		for (int i = 0; i < 500 && result[0] == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(result[0]);
		File original = new File(result[0].getFilePathOriginal());
		// The copy goes into the MyHelper folder at the root of external storage, the folder name
		// given to the manager.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "MyHelper"),
				original.getParentFile());
		// An equal length is what a byte-for-byte copy keeps, so the original is expected to be
		// copied rather than re-encoded.
		assertEquals(src.length(), original.length());
		// The thumbnail name follows replaceMiniPicturePath, for example x.png becomes
		// x_thumb.png.
		assertEquals(StrUtil.replaceMiniPicturePath(original.getPath()),
				result[0].getFileThumbnail());
		assertTrue(new File(result[0].getFileThumbnail()).length() > 0);
		assertTrue(new File(result[0].getFileThumbnailSmall()).length() > 0);
	}
}
