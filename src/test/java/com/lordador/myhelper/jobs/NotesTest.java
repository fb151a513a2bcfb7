/*
 * Drives the notes tab and the screens it opens. Notes are seeded or added through
 * NoteAddActivity, and each screen a page starts is built from its recorded intent with
 * Kit.follow. A result goes back to its caller through Kit.back, and every outcome is then checked
 * against the database tables for notes, attachments and voice recordings. The tests cover the tag
 * menu and its filtering, paging, search, and long-press actions (edit, delete, copy, shortcut),
 * as well as the note pager with sharing and attaching pictures, drawings, voice recordings and
 * locations. Media playback, location and geocoding are answered by Robolectric shadows so no
 * device service is needed.
 */
package com.lordador.myhelper.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.actionbarsherlock.ActionBarSherlock;
import com.baidu.location.LocationClient;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.lordador.myhelper.R;
import com.lordador.myhelper.data.base.NoteAttachmentData;
import com.lordador.myhelper.data.base.NoteData;
import com.lordador.myhelper.data.base.NoteVoiceData;
import com.lordador.myhelper.modules.drawing.DrawingActivity;
import com.lordador.myhelper.modules.newui.NoteF;
import com.lordador.myhelper.modules.note.NoteAddActivity;
import com.lordador.myhelper.modules.note.NotePagerActivity;
import com.lordador.myhelper.modules.note.NotePicturePagerActivity;
import com.lordador.myhelper.modules.note.NoteView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by open() and used by the test after it.
	 */
	private NoteF page;
	private ListView lv;

	@Before
	public void freshDatabase() {
		// Runs before each test, so every count below starts from zero.
		com.lordador.myhelper.TestDatabase.fresh();
	}

	private RuntimeExceptionDao<NoteData, Integer> notes() {
		return Kit.db().getNoteDataDao();
	}

	/** Opens the notes page and waits for its first rows. */
	private void open(final int rows) throws Exception {
		// rows is the number of data rows to wait for; a negative value skips the wait, for pages
		// whose count is not fixed.
		page = Kit.page(NoteF.class);
		lv = Kit.first(page.getView(), ListView.class);
		Kit.until(() -> rows < 0 || Kit.count(lv) == rows);
		Kit.settle();
	}

	private void openWith(String... contents) throws Exception {
		for (String content : contents) {
			// Every seeded note gets the tag "其他", so all of them show under the same tag and open
			// can wait for exactly that many rows.
			NoteData note = new NoteData(content, "其他");
			notes().create(note);
		}
		open(contents.length);
	}

	/** The note editor opened from the page's add button. */
	private NoteAddActivity adder() throws Exception {
		// The page opens empty, since the note is created through the editor.
		open(0);
		Kit.menu(page, "add");
		// follow builds the editor from the intent the page started and records that intent for
		// Kit.back.
		return Kit.follow(page.getActivity(), NoteAddActivity.class);
	}

	private void type(Activity a, String text) {
		((EditText) a.findViewById(R.id.diary_add_et_content)).setText(text);
	}

	private NoteData saved(NoteAddActivity add) throws Exception {
		// Saving through the menu, then handing the result back to the page activity, is the way a
		// saved note reaches the list.
		Kit.menu(add, "save");
		Kit.back(page.getActivity(), add);
		List<NoteData> all = notes().queryForAll();
		// Each caller starts from an empty table or edits its only note, so exactly one note must
		// exist.
		assertEquals(1, all.size());
		return all.get(0);
	}

	@Test
	public void addedNoteWithTagAndTimeIsListedUnderItsTag() throws Exception {
		NoteAddActivity add = adder();
		type(add, "买牛奶");
		// The time button appends the current time to the content. The assertion below expects the
		// text, two spaces, then something that starts with a non-space.
		add.findViewById(R.id.ibInsertcurrenttime).performClick();
		Kit.menu(add, "加标签");
		// The tag dialog's first EditText receives the tag, and OK confirms it.
		Kit.first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("生活");
		Kit.ok();
		NoteData note = saved(add);
		assertTrue(note.getContent(), note.getContent().matches("买牛奶  \\S.*"));
		assertEquals("生活", note.getTag());
		assertTrue(note.getTime() != null);
		// the page opens on the tag last used and lists the note under it
		open(1);
		// A row shows the note's tag after a hyphen.
		assertTrue(Kit.rows(lv), Kit.rows(lv).startsWith("买牛奶") && Kit.rows(lv).contains("-生活"));
	}

	@Test
	public void theTagsMenuListsTheTagsAndATagListsItsNotes() throws Exception {
		notes().create(new NoteData("买牛奶", "生活"));
		notes().create(new NoteData("写周报", "工作"));
		open(-1);
		// Selecting "标签" opens its submenu, which has one item per tag, and starts no activity.
		com.actionbarsherlock.view.SubMenu tags = Kit.menu(page, "标签").getSubMenu();
		assertEquals(null, shadowOf(page.getActivity()).getNextStartedActivity());
		assertEquals(2, tags.size());
		// The order of the two tags is not fixed, so each title is checked against both.
		assertTrue("生活工作".contains(tags.getItem(0).getTitle()) && "生活工作".contains(tags.getItem(1).getTitle()));
		// Picking a tag lists only that tag's notes.
		Kit.menu(page, "工作");
		Kit.until(() -> Kit.rows(lv).startsWith("写周报") && Kit.count(lv) == 1);
		Kit.menu(page, "生活");
		Kit.until(() -> Kit.rows(lv).startsWith("买牛奶") && Kit.count(lv) == 1);
	}

	/** A long press shows only the actions; deleting a tag's last note shows the next tag, which the menu built before still picks. */
	@Test
	public void deletingATagsLastNoteShowsTheNextTag() throws Exception {
		NoteData work = new NoteData("写周报", "工作");
		work.setTime(1000L);
		notes().create(work);
		notes().create(new NoteData("买牛奶", "生活"));
		open(-1);
		// The item is taken from the menu as it is before the delete.
		com.actionbarsherlock.view.MenuItem shown = Kit.menu(page, "标签").getSubMenu().getItem(1);
		Kit.menu(page, "生活");
		Kit.until(() -> Kit.rows(lv).startsWith("买牛奶") && Kit.count(lv) == 1);
		Kit.tap(lv, 0, true);
		// A long press starts no activity.
		assertNull(shadowOf(page.getActivity()).getNextStartedActivity());
		Kit.action("删除");
		Kit.ok();
		// After the only note of the shown tag is deleted, the page shows the remaining tag's
		// note.
		Kit.until(() -> Kit.rows(lv).startsWith("写周报"));
		((ActionBarSherlock.OnMenuItemSelectedListener) page.getActivity()).onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, shown);
		Kit.settle();
		assertTrue(Kit.rows(lv).startsWith("写周报") && Kit.count(lv) == 1);
	}

	@Test
	public void scrollingToTheEndLoadsThePageAfterTwenty() throws Exception {
		for (int i = 0; i < 25; i++) {
			notes().create(new NoteData("笔记" + i, "其他"));
		}
		open(-1);
		Kit.until(() -> Kit.count(lv) >= 20);
		// The newest note, "笔记24", comes first.
		assertTrue(Kit.rows(lv).startsWith("笔记24"));
		// Selecting the last row scrolls to the end, which loads the remaining five.
		lv.setSelection(lv.getAdapter().getCount() - 1);
		Kit.until(() -> Kit.count(lv) == 25);
		assertTrue(Kit.rows(lv).contains("笔记0 "));
		// back from a note the first page reloads; until it is handed over, the list draws its 25 rows
		Kit.tap(lv, 0, false);
		// Tapping a note starts an activity for a result; its intent is kept so the result can be
		// delivered below.
		final Intent viewed = shadowOf(page.getActivity()).getNextStartedActivityForResult().intent;
		// A cancelled result is delivered while the reload it starts is held back.
		Kit.behind(() -> shadowOf(page.getActivity()).receiveResult(viewed, Activity.RESULT_CANCELED, null));
		// Until the reload is handed over, the 25 rows stay in the list.
		assertTrue(Kit.rows(lv).contains("笔记0 "));
	}

	@Test
	public void searchFindsContentAndClearingShowsAll() throws Exception {
		openWith("买牛奶", "写周报", "买面包");
		// The search item here is titled in lower case, unlike the checklist page.
		SearchView search = (SearchView) Kit.menu(page, "search").getActionView();
		search.setQuery("买", false);
		// Two of the three notes contain "买", and the filter applies without a background load.
		assertEquals(2, Kit.count(lv));
		assertFalse(Kit.rows(lv).contains("周报"));
		search.setQuery("", false);
		// Clearing the query reloads every note, so it is waited for.
		Kit.until(() -> Kit.count(lv) == 3);
	}

	@Test
	public void editChangesTheNote() throws Exception {
		openWith("买牛奶");
		Kit.tap(lv, 0, true);
		Kit.action("修改");
		// The edit action starts the editor with the note's content filled in.
		NoteAddActivity edit = Kit.follow(page.getActivity(), NoteAddActivity.class);
		assertEquals("买牛奶", ((EditText) edit.findViewById(R.id.diary_add_et_content)).getText().toString());
		type(edit, "买酸奶");
		NoteData note = saved(edit);
		assertEquals("买酸奶", note.getContent());
		// Editing sets a modify time on the note.
		assertTrue(note.getModify_time() != null);
		Kit.until(() -> Kit.rows(lv).startsWith("买酸奶"));
	}

	@Test
	public void deleteAsksFirstThenRemovesNoteAndAttachments() throws Exception {
		openWith("买牛奶");
		// The note's id links an attachment row to an empty file, so deleting can be checked on
		// both.
		int id = notes().queryForAll().get(0).getId();
		File picture = new File(app.getFilesDir(), "p.png");
		picture.createNewFile();
		Kit.db().getNoteAttachmentDataDao().create(new NoteAttachmentData(id, picture.getPath()));
		Kit.tap(lv, 0, true);
		Kit.action("删除");
		// Before the dialog's OK, the note is still stored.
		assertEquals(1, notes().countOf());
		Kit.ok();
		assertEquals(0, notes().countOf());
		assertEquals(0, Kit.db().getNoteAttachmentDataDao().countOf());
		// Confirming removes the note, its attachment row and the file, and shows the "已删除" toast.
		assertFalse(picture.exists());
		assertEquals("已删除", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void copyPutsTheNoteOnTheClipboard() throws Exception {
		openWith("买牛奶");
		Kit.tap(lv, 0, true);
		Kit.action("复制");
		ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("买牛奶", cm.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void shortcutOpensTheNote() throws Exception {
		openWith("买牛奶");
		Kit.tap(lv, 0, true);
		Kit.action("快捷方式");
		// The last broadcast is the launcher's install-shortcut request, named after the note's
		// content.
		Intent shortcut = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("买牛奶", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent open = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		// The shortcut's intent opens the editor with the note's content.
		NoteAddActivity add = Robolectric.buildActivity(NoteAddActivity.class, open).setup().get();
		assertEquals("买牛奶", ((EditText) add.findViewById(R.id.diary_add_et_content)).getText().toString());
	}

	@Test
	public void pagerShowsTheNoteAndShares() throws Exception {
		openWith("写周报", "买牛奶");
		// Row 1 is "写周报", the note created first, since the newest note is listed first.
		Kit.tap(lv, 1, false);
		NotePagerActivity pager = Kit.follow(page.getActivity(), NotePagerActivity.class);
		// The pager tags each NoteView with its note's id; the label "2/2" shows this note as the
		// second of two.
		NoteView shown = (NoteView) pager.findViewById(R.id.vpNote).findViewWithTag(notes().queryForAll().get(0).getId());
		assertEquals("写周报", shown.getTvContent().getText().toString());
		assertEquals("2/2", shown.getTvPage().getText().toString());
		Kit.menu(pager, "share");
		Intent chooser = shadowOf(pager).getNextStartedActivity();
		// Sharing starts a chooser that wraps the send intent, whose text begins with the content.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("写周报"));
	}

	/** Saves the note with its attachment and opens it in the pager's picture view. */
	private void savedWithPicture(NoteAddActivity add) throws Exception {
		type(add, "带图");
		NoteData note = saved(add);
		List<NoteAttachmentData> atts = Kit.db().getNoteAttachmentDataDao().queryForEq("note_id", note.getId());
		assertEquals(1, atts.size());
		// The stored attachment must be a file with content.
		assertTrue(new File(atts.get(0).getPath()).length() > 0);
		// Reopening the page shows the saved note so it can be opened in the pager.
		open(1);
		Kit.tap(lv, 0, false);
		NotePagerActivity pager = Kit.follow(page.getActivity(), NotePagerActivity.class);
		NoteView shown = (NoteView) pager.findViewById(R.id.vpNote).findViewWithTag(note.getId());
		// A click on the grid's first thumbnail opens the picture pager.
		shown.getGvPicture().performItemClick(shown.getGvPicture().getAdapter().getView(0, null, shown.getGvPicture()), 0, 0);
		NotePicturePagerActivity pictures = Kit.follow(pager, NotePicturePagerActivity.class);
		// The title "1/1" shows the one picture of the note.
		assertEquals("1/1", pictures.getSupportActionBar().getTitle().toString());
	}

	@Test
	public void pictureChosenThroughTheChooserIsAttachedAndStored() throws Exception {
		NoteAddActivity add = adder();
		Kit.menu(add, "添加图片");
		// The second entry of the picture dialog starts a picker for a result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		// A 40 x 30 PNG is written to external storage to stand as the picked image.
		File png = new File(android.os.Environment.getExternalStorageDirectory(), "photo.png");
		FileOutputStream out = new FileOutputStream(png);
		android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The picker's result is OK, with the file's Uri as data.
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(png)));
		final android.widget.GridView grid = Kit.first(add.findViewById(R.id.mAttachmentView), android.widget.GridView.class);
		// The chosen picture shows in the attachment grid once its load finishes.
		Kit.until(() -> grid.getAdapter().getCount() == 1);
		savedWithPicture(add);
	}

	@Test
	public void drawingIsAttachedAndStored() throws Exception {
		NoteAddActivity add = adder();
		Kit.menu(add, "添加图片");
		// The third entry of the picture dialog starts DrawingActivity.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		DrawingActivity drawing = Kit.follow(add, DrawingActivity.class);
		android.view.View sheet = drawing.findViewById(android.R.id.content);
		// The first child of the content view is the sheet that takes touches.
		sheet = ((android.view.ViewGroup) sheet).getChildAt(0);
		// A stroke from (10, 10) to (60, 60), lasting 10 ms.
		sheet.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		sheet.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 60, 60, 0));
		Kit.menu(drawing, "保存");
		// Saving the drawing sets RESULT_OK before the result is handed back to the editor.
		assertEquals(Activity.RESULT_OK, shadowOf(drawing).getResultCode());
		Kit.back(add, drawing);
		savedWithPicture(add);
	}

	@Test
	public void voiceIsRecordedStoredAndPlayed() throws Exception {
		// Every media source reports 500 ms of duration and no preparation delay, so the prompt
		// sound ends within the 2 seconds idled below.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		NoteAddActivity add = adder();
		Kit.menu(add, "录音");
		// the prompt sound plays, then recording starts
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// tvSave stops the recording and keeps it, so the voice view is shown.
		add.findViewById(R.id.tvSave).performClick();
		assertTrue(add.findViewById(R.id.mVoiceView).isShown());
		add.findViewById(R.id.mVoiceView).performClick();
		// Clicking the voice view plays the recording through the editor's player.
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(add.player).getState());
		type(add, "录音笔记");
		NoteData note = saved(add);
		List<NoteVoiceData> voices = Kit.db().getNoteVoiceDataDao().queryForEq("note_id", note.getId());
		assertEquals(1, voices.size());
		// The recording is stored under the voice path.
		assertTrue(voices.get(0).getPath().startsWith(com.lordador.myhelper.utils.file.PathUtil.getVoicePath()));
	}

	/** Cancel while the prompt sound plays records nothing; leaving the screen ends a recording. */
	@Test
	public void recordingEndsWithCancelAndWithTheScreen() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		// The controller is kept so the screen can be paused, stopped and destroyed later.
		ActivityController<NoteAddActivity> screen = Robolectric.buildActivity(NoteAddActivity.class).setup();
		NoteAddActivity add = screen.get();
		Kit.menu(add, "录音");
		// Cancel is pressed before the prompt sound ends.
		add.findViewById(R.id.tvCancel).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Recording shows "停止录音" as the title; its absence after 2 s means the cancelled recording
		// never started.
		assertFalse("停止录音".equals(String.valueOf(add.getSupportActionBar().getTitle())));
		Kit.menu(add, "录音");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Without a cancel, recording starts once the prompt ends.
		assertEquals("停止录音", String.valueOf(add.getSupportActionBar().getTitle()));
		TextView seconds = (TextView) add.findViewById(R.id.tvTime);
		screen.pause().stop().destroy();
		String shown = seconds.getText().toString();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// After the screen is destroyed, the seconds shown stop changing.
		assertEquals(shown, seconds.getText().toString());
	}

	@Test
	public void locationFromTheLocationServiceIsWrittenIntoTheNote() throws Exception {
		// A GPS fix at 39.9, 116.4 that the location manager returns as its last known location
		// once the permission is granted.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		NoteAddActivity add = adder();
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, "北京市东城区");
		// The geocoder is a private field of LocationClient, read by reflection so its shadow can
		// return the chosen address.
		Field geocoder = LocationClient.class.getDeclaredField("geocoder");
		geocoder.setAccessible(true);
		shadowOf((Geocoder) geocoder.get(add.mLocationClient)).setFromLocation(Collections.singletonList(address));
		// The location button fills in the place from that address.
		add.findViewById(R.id.ibLocation).performClick();
		type(add, "散步");
		NoteData note = saved(add);
		assertEquals("北京市东城区", note.getPlace());
		// The coordinates are stored as px and py, compared within 1e-9.
		assertEquals(39.9, note.getPx(), 1e-9);
		assertEquals(116.4, note.getPy(), 1e-9);
	}
}
