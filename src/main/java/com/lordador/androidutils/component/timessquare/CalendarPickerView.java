/*
 * Shows every month from the minimum to the maximum date as one list row, each built afresh as a
 * title followed by a week-by-week grid of day cells. init sets the range and the month list, and
 * it must come before any selection, because selectDate rejects every date while minCal is null.
 * All days are compared as Calendars set to the start of the day. Each day cell carries its Date
 * as a tag, so a tap goes through selectDate, and the data-set change redraws the rows with the
 * new selection.
 */
package com.lordador.androidutils.component.timessquare;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lordador.myhelper.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A scrolling list of months, each a grid of its days (weeks from Sunday). Days from the min
 * to the max day of init (both included) can be selected; in SINGLE mode one day at a time.
 */
public class CalendarPickerView extends ListView {

	public enum SelectionMode {
		SINGLE
	}

	private static final int SELECTED_COLOR = 0xFF3399CC;

	private final MonthAdapter adapter = new MonthAdapter();
	private final List<Calendar> months = new ArrayList<Calendar>();
	private Calendar minCal;
	private Calendar maxCal;
	private Calendar selectedCal;
	private SelectionMode selectionMode = SelectionMode.SINGLE;
	private final SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy年M月", Locale.CHINA);

	public CalendarPickerView(Context context) {
		this(context, null);
	}

	public CalendarPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDividerHeight(0);
		setAdapter(adapter);
	}

	/** Builder returned by init. */
	public class FluentInitializer {

		public FluentInitializer inMode(SelectionMode mode) {
			selectionMode = mode;
			return this;
		}

		/** Selects the date and scrolls to its month; a date outside the range is ignored. */
		public FluentInitializer withSelectedDate(Date date) {
			if (date != null && selectDate(date)) {
				// Both sides are day 1 of a month at the day's start, so indexOf finds the row
				// whenever the selection is in range.
				int index = months.indexOf(monthOf(selectedCal));
				if (index >= 0) {
					setSelection(index);
				}
			}
			return this;
		}
	}

	/** Shows the months from min's to max's; any earlier selection is cleared. */
	public FluentInitializer init(Date minDate, Date maxDate) {
		// Equal dates are accepted and give a one-month list.
		if (minDate == null || maxDate == null || minDate.after(maxDate)) {
			throw new IllegalArgumentException("min date must be before max date: " + minDate
					+ ", " + maxDate);
		}
		minCal = dayOf(minDate);
		maxCal = dayOf(maxDate);
		selectedCal = null;
		months.clear();
		// Walks from the first day of min's month to the first day of max's month, adding one row
		// per month. For example, 15 Jan to 3 Mar gives three rows.
		Calendar month = monthOf(minCal);
		Calendar last = monthOf(maxCal);
		while (!month.after(last)) {
			months.add((Calendar) month.clone());
			month.add(Calendar.MONTH, 1);
		}
		Logr.d("init %d months", months.size());
		adapter.notifyDataSetChanged();
		return new FluentInitializer();
	}

	/** The selected day (at midnight) or null. */
	public Date getSelectedDate() {
		return selectedCal == null ? null : selectedCal.getTime();
	}

	/** Selects the day of the date if it is inside the range; says whether it did. */
	public boolean selectDate(Date date) {
		Calendar day = dayOf(date);
		// The comparison is by day start, so any time within the min day or the max day is
		// accepted.
		if (minCal == null || day.before(minCal) || day.after(maxCal)) {
			return false;
		}
		if (selectionMode == SelectionMode.SINGLE) {
			selectedCal = day;
		}
		adapter.notifyDataSetChanged();
		return true;
	}

	private static Calendar dayOf(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(TimeUtils.dayStart(date.getTime()));
		return cal;
	}

	private static Calendar monthOf(Calendar day) {
		Calendar cal = (Calendar) day.clone();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		return cal;
	}

	private final View.OnClickListener dayClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			if (tag instanceof Date) {
				selectDate((Date) tag);
			}
		}
	};

	private class MonthAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return months.size();
		}

		@Override
		public Object getItem(int position) {
			return months.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Context ctx = getContext();
			float density = ctx.getResources().getDisplayMetrics().density;
			int cellHeight = (int) (40 * density);
			Calendar month = months.get(position);

			LinearLayout monthView = new LinearLayout(ctx);
			monthView.setOrientation(LinearLayout.VERTICAL);
			TextView title = new TextView(ctx);
			title.setText(monthFormat.format(month.getTime()));
			title.setGravity(Gravity.CENTER);
			title.setTextSize(18);
			title.setPadding(0, cellHeight / 4, 0, cellHeight / 4);
			monthView.addView(title);

			Calendar day = (Calendar) month.clone();
			// Counts the blank cells before day 1, since the grid starts on Sunday. A month that
			// begins on a Wednesday gives 4 - 1 = 3.
			int offset = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			int daysInMonth = day.getActualMaximum(Calendar.DAY_OF_MONTH);
			// Rounds the rows up. For example, 3 blanks plus 31 days make 34 cells, and (34+6)/7
			// gives 5 weeks.
			int weeks = (offset + daysInMonth + 6) / 7;
			for (int w = 0; w < weeks; w++) {
				LinearLayout week = new LinearLayout(ctx);
				week.setOrientation(LinearLayout.HORIZONTAL);
				for (int d = 0; d < 7; d++) {
					// Gives the day number for the cell. It falls below 1 or above the month
					// length for the blank cells before and after the month.
					int dayNum = w * 7 + d - offset + 1;
					TextView cell = new TextView(ctx);
					cell.setGravity(Gravity.CENTER);
					if (dayNum >= 1 && dayNum <= daysInMonth) {
						day.set(Calendar.DAY_OF_MONTH, dayNum);
						// day is cloned from a month entry, so it keeps the day-start time of day
						// and compares directly with minCal, maxCal and selectedCal.
						boolean selectable = !day.before(minCal) && !day.after(maxCal);
						boolean selected = selectedCal != null
								&& day.getTimeInMillis() == selectedCal.getTimeInMillis();
						cell.setText(String.valueOf(dayNum));
						// getTime returns a new Date on each call, so every cell's tag keeps its
						// own day even though day changes inside the loop.
						cell.setTag(day.getTime());
						cell.setTextColor(selected ? Color.WHITE : selectable ? Color.BLACK
								: Color.LTGRAY);
						if (selected) {
							cell.setBackgroundColor(SELECTED_COLOR);
						}
						// Cells outside the range still get the listener, and selectDate rejects
						// their dates.
						cell.setOnClickListener(dayClick);
					}
					week.addView(cell, new LinearLayout.LayoutParams(0, cellHeight, 1));
				}
				monthView.addView(week);
			}
			return monthView;
		}
	}
}
