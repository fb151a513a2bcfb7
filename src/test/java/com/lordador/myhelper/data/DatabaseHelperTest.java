/*
 * Checks that DatabaseHelper creates every table the app uses. It also checks that rows round-trip
 * under the column names the queries use: tag for notes, bFinish for checklist items, warnType for
 * day entries and note_id for voice notes. A fresh helper is taken first, so the data goes into
 * this test's database.
 */
package com.lordador.myhelper.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.lordador.androidutils.component.ormlite.DatabaseHelper;
import com.lordador.myhelper.TestDatabase;
import com.lordador.myhelper.data.base.CheckListData;
import com.lordador.myhelper.data.base.DayData;
import com.lordador.myhelper.data.base.NoteData;
import com.lordador.myhelper.data.base.NoteVoiceData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	@Test
	public void createsAllTablesAndStoresRowsUnderTheQueriedColumns() throws Exception {
		DatabaseHelper helper = TestDatabase.fresh();
		SQLiteDatabase db = helper.getWritableDatabase();
		Set<String> tables = new HashSet<String>();
		// sqlite_master lists the tables by name. Collecting them into a set allows a membership
		// check for each expected table.
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
		while (c.moveToNext()) {
			tables.add(c.getString(0));
		}
		c.close();
		for (String t : new String[] { "AccountData", "AlarmData", "CheckListData", "DayData", "NoteAttachmentData",
				"NoteData", "NoteVoiceData", "PictureData" }) {
			// The table name is passed as the failure message, so a missing table is named in the
			// failure.
			assertTrue(t, tables.contains(t));
		}

		RuntimeExceptionDao<NoteData, Integer> notes = helper.getNoteDataDao();
		// before marks the earliest possible creation time, since NoteData is expected to stamp
		// the current time itself.
		long before = System.currentTimeMillis();
		notes.create(new NoteData("买牛奶", "生活"));
		notes.create(new NoteData("开会", "工作"));
		List<NoteData> work = notes.queryBuilder().where().eq("tag", "工作").query();
		assertEquals(1, work.size());
		assertEquals("开会", work.get(0).getContent());
		assertTrue(work.get(0).getTime() >= before);
		// Two notes with different tags give 2 distinct tag values.
		assertEquals(2, notes.queryBuilder().selectColumns("tag").distinct().query().size());

		helper.getCheckListDataDao().create(new CheckListData("洗车"));
		// A new CheckListData is expected to start unfinished, so it matches bFinish = false.
		assertEquals(1, helper.getCheckListDataDao().queryBuilder().where().eq("bFinish", false).countOf());
		helper.getDayDataDao().create(new DayData(0, 6, "周会", "", before));
		// The entry is expected to store 6 as its warnType, inside the inclusive range 5..8.
		assertEquals(1, helper.getDayDataDao().queryBuilder().where().between("warnType", 5, 8).countOf());
		helper.getNoteVoiceDataDao().create(new NoteVoiceData(work.get(0).getId(), "a.amr", 3));
		// The voice row is found through its note's id in note_id, and vs reads back the 3 it was
		// created with.
		assertEquals(3, helper.getNoteVoiceDataDao().queryForEq("note_id", work.get(0).getId()).get(0).getVs());
	}
}
