/*
 * Checks the statistics screen and the theme colour on a fresh database. The statistics test seeds
 * rows in four tables and moves the stored install time back. It then checks the same sentence in
 * the text view, the drawn bar labels and the shared text. The theme test picks a colour swatch in
 * the picker dialog, checks that StatedPerference stored it, and checks that a new note screen
 * uses it for its bottom bar.
 */
package com.lordador.myhelper.screens;

import static com.lordador.myhelper.screens.ScreenKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.lordador.androidutils.component.colorpicker.ColorPickerSwatch;
import com.lordador.androidutils.component.ormlite.DatabaseHelper;
import com.lordador.myhelper.R;
import com.lordador.myhelper.data.base.AccountData;
import com.lordador.myhelper.data.base.CheckListData;
import com.lordador.myhelper.data.base.DayData;
import com.lordador.myhelper.data.base.NoteData;
import com.lordador.myhelper.modules.note.NoteAddActivity;
import com.lordador.myhelper.modules.other.AppSumActivity;
import com.lordador.myhelper.modules.other.ColorPickerActivity;
import com.lordador.myhelper.utils.sp.StatedPerference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StatsThemeTest {

	/** The counts and the days since install, in the sentence, the bars and the share. */
	@Test
	public void statisticsCountEverythingAndShare() throws Exception {
		DatabaseHelper db = db();
		db.getNoteDataDao().create(new NoteData("a"));
		db.getNoteDataDao().create(new NoteData("b"));
		for (int i = 0; i < 3; i++) {
			// Three account rows, so the account count in the sentence and the bars is 3.
			db.getAccountDataDao().create(new AccountData(1, "饭", "", 1, System.currentTimeMillis()));
		}
		db.getCheckListDataDao().create(new CheckListData("跑步"));
		// Four day rows in all, including the one with the different first two values. All four
		// count as reminders, giving 4.
		db.getDayDataDao().create(new DayData(0, 1, "t", "c", System.currentTimeMillis()));
		db.getDayDataDao().create(new DayData(1, 8, "t", "c", System.currentTimeMillis()));
		db.getDayDataDao().create(new DayData(0, 1, "t", "c", System.currentTimeMillis()));
		db.getDayDataDao().create(new DayData(0, 1, "t", "c", System.currentTimeMillis()));
		// 5 × 86 400 000 ms is five days, so the screen reports 5 days since install.
		StatedPerference.setInstallTime(System.currentTimeMillis() - 5 * 86400000L);

		Activity a = Robolectric.buildActivity(AppSumActivity.class).setup().get();
		String info = "感谢有你,收纳盒子已陪伴你走过5个日夜[v6.0.6算起],为你记下2篇笔记,3条账目信息,1条计划,4个提醒";
		assertEquals(info, text(a, R.id.tvInfo));
		// drawn records each drawText call on the bar graph, each followed by "|". Every bar draws
		// its count, then its label, in the order notes, accounts, plans, reminders.
		assertEquals("2 |笔记|3 |账目|1 |计划|4 |提醒|", drawn(a.findViewById(R.id.bargraph)));
		menu(a, "share");
		// Sharing sends the sentence unchanged, with the app's suffix added.
		assertEquals(info + " -来自#收纳盒子#", shared(a).getStringExtra(Intent.EXTRA_TEXT));
	}

	/** A picked colour is stored, and the note screen's bottom bar takes it. */
	@Test
	public void pickedThemeColourColoursTheNoteBar() {
		Activity a = Robolectric.buildActivity(ColorPickerActivity.class).setup().get();
		// Opens the colour dialog; idle lets it show before the latest dialog is read.
		a.findViewById(R.id.button1).performClick();
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Swatches are found by the colour they hold, not by position.
		swatch(dialog.getWindow().getDecorView(), 0xFFFF0000).performClick();
		idle();
		assertEquals(0xFFFF0000, StatedPerference.getColorTheme());
		// Picking a swatch both stores the colour and dismisses the dialog.
		assertTrue(!dialog.isShowing());

		Activity note = Robolectric.buildActivity(NoteAddActivity.class).setup().get();
		View bar = note.findViewById(R.id.llBottomBar);
		// The note screen reads the stored theme when created and sets it as its bottom bar's
		// background colour.
		assertEquals(0xFFFF0000, ((ColorDrawable) bar.getBackground()).getColor());
	}

	/**
	 * Depth-first search for a ColorPickerSwatch with exactly this ARGB colour, alpha included.
	 * Children are visited in order and the first match wins. It returns null when none matches,
	 * so the caller's click would then throw.
	 */
	private static View swatch(View v, int color) {
		if (v instanceof ColorPickerSwatch && ((ColorPickerSwatch) v).getColor() == color) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = swatch(((ViewGroup) v).getChildAt(i), color);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
