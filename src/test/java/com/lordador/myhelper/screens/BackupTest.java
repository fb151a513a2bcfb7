/*
 * One Robolectric test of the backup page. With storage mounted, a note export from the empty
 * database fails with a toast. A note, a finished checklist item and an expense are then seeded.
 * Backing up everything writes JSON under <data path>/backup/data/, and each export writes text
 * whose exact lines are checked. Every open button sends ACTION_VIEW with text/plain for the path
 * its last export wrote. Once storage is removed, backing up everything fails with the same toast.
 */
package com.lordador.myhelper.screens;

import static com.lordador.myhelper.screens.ScreenKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.lordador.androidutils.component.ormlite.DatabaseHelper;
import com.lordador.myhelper.R;
import com.lordador.myhelper.data.base.AccountData;
import com.lordador.myhelper.data.base.CheckListData;
import com.lordador.myhelper.data.base.NoteData;
import com.lordador.myhelper.modules.newui.fragment.BackUpFragment;
import com.lordador.myhelper.utils.TimeUtils;
import com.lordador.myhelper.utils.file.PathUtil;
import com.lordador.myhelper.utils.sp.StatedPerference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

	private static String read(String path) throws Exception {
		// Read with the platform default charset; the content checks below compare Chinese text.
		return new String(Files.readAllBytes(new File(path).toPath()), Charset.defaultCharset());
	}

	private static void click(BackUpFragment f, int id) {
		f.getView().findViewById(id).performClick();
	}

	/** The open button asks a viewer for the file the last export named. */
	private static String opened(BackUpFragment f, int id) {
		click(f, id);
		// The open button starts a viewer; the file path is taken from the intent's data.
		Intent intent = shadowOf(f.getActivity()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("text/plain", intent.getType());
		return intent.getData().getPath();
	}

	/** Nothing to export fails; then back up all on a fresh install, the three exports, and the open buttons. */
	@Test
	public void exportsAndBackUpWriteTheirFilesOnAFreshInstall() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DatabaseHelper db = db();
		BackUpFragment f = page(BackUpFragment.class);
		// With no notes yet, the note export fails with the same toast that missing storage gives.
		click(f, R.id.btnExportNote);
		toast("导出失败,请检查sdcard~");

		NoteData note = new NoteData("买牛奶", "生活");
		db.getNoteDataDao().create(note);
		CheckListData plan = new CheckListData("跑步");
		plan.setbFinish(true);
		db.getCheckListDataDao().create(plan);
		AccountData account = new AccountData(12.5, "饭", "午饭", 1, System.currentTimeMillis());
		db.getAccountDataDao().create(account);
		// Times are formatted from the saved rows the same way the exports format them.
		String noteTime = TimeUtils.getTimeYMDHM(new Date(note.getTime()));
		String accountTime = TimeUtils.getTimeYMDHM(new Date(account.getTime()));

		String data = PathUtil.getDataPath();
		// The backup folder does not exist yet, so the backup itself has to create it.
		assertTrue(!new File(data, "backup").exists());
		click(f, R.id.btnBackUpData);
		toast("导出完毕~");
		// The file name is only known from preferences after the backup has run.
		String all = read(data + "/backup/data/" + StatedPerference.getBackupAllPath());
		assertTrue(all, all.startsWith("{") && all.contains("\"content\":\"买牛奶\"") && all.contains("\"content\":\"跑步\"")
				&& all.contains("\"remark\":\"午饭\""));
		assertEquals(data + "/backup/data/" + StatedPerference.getBackupAllPath(), opened(f, R.id.btnAllOpen));

		click(f, R.id.btnExportNote);
		toast("导出完毕~");
		assertEquals("1.买牛奶\n-生活(" + noteTime + ")\n", read(opened(f, R.id.btnNoteOpen)));

		click(f, R.id.btnExportCheckList);
		toast("导出完毕~");
		assertTrue(read(opened(f, R.id.btnCheckListOpen)).startsWith("1.跑步\n-已完成("));

		click(f, R.id.btnExportAccount);
		toast("导出完毕~");
		String csv = opened(f, R.id.btnAccountOpen);
		assertTrue(csv, csv.endsWith(".csv"));
		// The CSV line is type, tag, amount, remark and time. A numbered .txt file with the same
		// entry is written beside it.
		assertEquals("1,饭,12.5,午饭," + accountTime + "\n", read(csv));
		assertEquals("1.饭 12.5 午饭(" + accountTime + ")\n", read(csv.replace(".csv", ".txt")));

		// with the storage gone, backing up all says it failed
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(f, R.id.btnBackUpData);
		toast("导出失败,请检查sdcard~");
	}
}
