/*
 * Covers the picture screens against a fresh database, using real PNG files copied onto the
 * emulated SD card. Pictures arrive three ways on the add screen: from the gallery picker result,
 * from a camera result written into the output uri, and from a send intent. Each one is saved
 * through the action bar and checked as a row with a non-empty file. The album test then drives
 * the staggered grid with raw touch events. Long presses open a popup of actions, and their
 * effects are checked in the DAO and on disk. It also checks the window in which a tap still sees
 * the old list while the grid reloads.
 */
package com.lordador.myhelper.screens;

import static com.lordador.myhelper.screens.ScreenKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;

import com.lordador.androidutils.component.ormlite.DatabaseHelper;
import com.lordador.androidutils.component.staggeredgridview.StaggeredGridView;
import com.lordador.myhelper.R;
import com.lordador.myhelper.data.base.PictureData;
import com.lordador.myhelper.jobs.Kit;
import com.lordador.myhelper.modules.newui.fragment.PictureGridAcitvity;
import com.lordador.myhelper.modules.picture.PictureAddActivity;
import com.lordador.myhelper.modules.picture.PicturePagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PicturesTest {

	/** A real PNG on the SD card. */
	private static File png(String name) throws Exception {
		// The copy replaces any earlier file with the same name, so each test starts from a real,
		// decodable image. The delete test can then check that the file is gone.
		File f = new File(Environment.getExternalStorageDirectory(), name);
		Files.copy(Paths.get("src/main/res/drawable/w1.png"), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return f;
	}

	/** Saves what the screen holds once the chosen picture has arrived. */
	private static void save(final PictureAddActivity add, String describe) throws Exception {
		// The chosen picture reaches the screen asynchronously; tvPath turning non-empty is the
		// sign that it has arrived, and saving earlier would store no path.
		until(() -> text(add, R.id.tvPath).length() > 0);
		((EditText) add.findViewById(R.id.etDescribe)).setText(describe);
		menu(add, "save");
		// A saved picture ends the add screen with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
	}

	/** From the gallery picker, from the camera, and shared in by another app. */
	@Test
	public void picturesAreAddedByPickerCameraAndShare() throws Exception {
		DatabaseHelper db = db();
		PictureAddActivity add = Robolectric.buildActivity(PictureAddActivity.class).setup().get();
		add.findViewById(R.id.cbChoose).performClick();
		// The choose box starts the system picker for a result, and its intent is what
		// receiveResult must answer.
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("a.png"))));
		save(add, "花");

		add = Robolectric.buildActivity(PictureAddActivity.class).setup().get();
		add.findViewById(R.id.ivTakePhoto).performClick();
		Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
		// The camera is told where to write through EXTRA_OUTPUT. The test writes w2.png to that
		// path itself and returns no data, as a camera app does.
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(Paths.get("src/main/res/drawable/w2.png"), Paths.get(out.getPath()), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
		save(add, "云");

		// a bare path: Robolectric's ImageView fails to decode a file:// preview
		Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.parse(png("b.png").getPath()));
		// A screen started by a send intent takes the shared file at once, with no picker, and
		// titles itself accordingly.
		add = Robolectric.buildActivity(PictureAddActivity.class, send).setup().get();
		assertEquals("图片分享", add.getSupportActionBar().getTitle());
		save(add, "雨");

		List<PictureData> rows = db.getPictureDataDao().queryForAll();
		// Rows come back in insertion order. Index i takes one character of the string as its
		// description, so row 0 is from the picker, row 1 from the camera and row 2 from the
		// share.
		assertEquals(3, rows.size());
		for (int i = 0; i < 3; i++) {
			assertEquals("花云雨".substring(i, i + 1), rows.get(i).getDescribe());
			assertTrue(new File(rows.get(i).getPath()).length() > 0);
		}
	}

	private static void press(StaggeredGridView grid, int i, boolean longPress) {
		View child = grid.getChildAt(i);
		// The touch point is the centre of child i in the grid's coordinates. The grid's scroll
		// offset is subtracted because child tops are laid out in scrolled content.
		float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f - grid.getScrollY();
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		if (longPress) {
			// The main looper is paused, so the long-press callback only runs if the test moves
			// the clock past the timeout before sending ACTION_UP. The extra 50 ms keeps it clear
			// of the boundary.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
		}
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		// Runs the click or long-click work the touch posted.
		idle();
	}

	private static void quickAction(Activity a, StaggeredGridView grid, int i, String action) {
		press(grid, i, true);
		// The long press opens a popup window, and the action is the TextView in it that shows
		// this label.
		find(shadowOf(a.getApplication()).getLatestPopupWindow().getContentView(), TextView.class, action).performClick();
		idle();
	}

	/** The album grid (newest first), the pager from the tapped picture, remark, share and delete. */
	@Test
	public void albumPagesRemarksSharesAndDeletes() throws Exception {
		DatabaseHelper db = db();
		File first = png("1.png"), second = png("2.png");
		db.getPictureDataDao().create(new PictureData(first.getPath(), "第一张"));
		// These rows get ids 1 and 2 in that order, which queryForId(2) below relies on.
		db.getPictureDataDao().create(new PictureData(second.getPath(), "第二张"));

		final Activity album = Robolectric.buildActivity(PictureGridAcitvity.class).setup().get();
		final StaggeredGridView grid = find(album.getWindow().getDecorView(), StaggeredGridView.class, null);
		until(() -> grid.getChildCount() == 2 && grid.getChildAt(1).getHeight() > 0);
		// The grid shows the newest first, so child 0 is the second picture and child 1 the first.
		assertTrue(texts(grid.getChildAt(0)).contains("第二张"));

		press(grid, 1, false);
		Activity pager = follow(album, PicturePagerActivity.class);
		ViewPager vp = (ViewPager) pager.findViewById(R.id.vpPicture);
		// Tapping grid position 1 opens the pager at that same position.
		assertEquals(1, vp.getCurrentItem());
		assertTrue(texts(vp).contains("第一张"));

		quickAction(album, grid, 0, "备注");
		// Remarking opens a dialog on the album rather than starting an activity.
		assertEquals(null, shadowOf(album).getNextStartedActivity());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		find(dialog.getWindow().getDecorView(), EditText.class, null).setText("改过");
		ok();
		// Child 0 is the picture with id 2, so its description is the one changed.
		assertEquals("改过", db.getPictureDataDao().queryForId(2).getDescribe());

		quickAction(album, grid, 0, "分享");
		assertTrue(shared(album).getStringExtra(Intent.EXTRA_TEXT).startsWith("改过"));

		// Delete asks first; after OK, one row remains, the deleted picture's file is gone, and
		// the other file stays.
		quickAction(album, grid, 0, "删除");
		ok();
		assertEquals(1, db.getPictureDataDao().countOf());
		assertFalse(second.exists());
		assertTrue(first.exists());

		// back from adding a picture the album reloads; until it is handed over, a tap opens the one shown
		db.getPictureDataDao().create(new PictureData(png("3.png").getPath(), "第三张"));
		menu(album, "add");
		final Intent add = started(album, PictureAddActivity.class);
		Kit.behind(() -> shadowOf(album).receiveResult(add, Activity.RESULT_OK, null));
		press(grid, 0, false);
		// The database holds two pictures by now, yet the pager opened from the tap has only one
		// page.
		assertEquals(1, ((ViewPager) follow(album, PicturePagerActivity.class).findViewById(R.id.vpPicture)).getAdapter().getCount());
		// The reload then reaches the grid, which shows both pictures.
		until(() -> grid.getChildCount() == 2);
	}
}
