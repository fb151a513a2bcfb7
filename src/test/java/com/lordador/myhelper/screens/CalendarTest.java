/*
 * Checks the calendar tab and its month picker on a fresh database. The test opens the tab, reads
 * the selection and the month count from the calendar's adapter, then picks a year and month in
 * the dialog from the action bar. It then reads the adapter again. The adapter is the only view of
 * which months the calendar holds.
 */
package com.lordador.myhelper.screens;

import static com.lordador.myhelper.screens.ScreenKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.lordador.androidutils.component.timessquare.CalendarPickerView;
import com.lordador.myhelper.R;
import com.lordador.myhelper.modules.newui.fragment.CalFragment;
import com.lordador.myhelper.utils.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

	/** Today is selected; picking a month re-inits the calendar's range around that month. */
	@Test
	public void todayIsSelectedAndAMonthReinitsTheRange() throws Exception {
		// A fresh database, so the tab loads with no rows left by an earlier test.
		db();
		CalFragment f = page(CalFragment.class);
		CalendarPickerView calendar = (CalendarPickerView) f.getView().findViewById(R.id.calendar_view);
		// The selection must be today's midnight in milliseconds, not the current time, so it
		// compares equal to TimeUtils.getDayStart().
		assertEquals(TimeUtils.getDayStart(), calendar.getSelectedDate().getTime());
		assertEquals(13, calendar.getAdapter().getCount());

		menu(f, "select");
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The first NumberPicker in the dialog only locates the row that holds the pickers. Child
		// 0 of that row is then set as the year and child 1 as the month.
		LinearLayout pickers = (LinearLayout) find(dialog.getWindow().getDecorView(), NumberPicker.class, null).getParent();
		((NumberPicker) pickers.getChildAt(0)).setValue(2030);
		((NumberPicker) pickers.getChildAt(1)).setValue(3);
		ok();
		// After the pick nothing is selected, and the adapter holds only 2 months. Month picker
		// value 3 gives a first month of Calendar.FEBRUARY, the 0-based constant 1, in year 2030.
		assertNull(calendar.getSelectedDate());
		assertEquals(2, calendar.getAdapter().getCount());
		Calendar first = (Calendar) calendar.getAdapter().getItem(0);
		assertEquals(2030, first.get(Calendar.YEAR));
		assertEquals(Calendar.FEBRUARY, first.get(Calendar.MONTH));
	}
}
