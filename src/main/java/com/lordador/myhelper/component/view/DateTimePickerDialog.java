/*
 * Builds a modal chooser for one moment. The constructor splits the starting millisecond time into
 * year, month, day, hour and minute for a date picker stacked above a 24-hour time picker, and
 * wraps both in an alert dialog. Callers set a listener and then call show. The positive button
 * reads both pickers back into a millisecond value and passes it, with the dialog, to the
 * listener. The negative button only dismisses, and nothing is reported.
 */
package com.lordador.myhelper.component.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * A dialog with a date picker above a time picker, both starting at the given time; OK hands
 * the chosen moment (seconds dropped) to the listener.
 */
public class DateTimePickerDialog {

	public interface OnDateTimeSetListener {
		void OnDateTimeSet(AlertDialog dialog, long date);
	}

	private final AlertDialog dialog;
	private final DatePicker datePicker;
	private final TimePicker timePicker;
	/**
	 * May stay null, in which case the positive button just closes the dialog; it is read at click
	 * time, so it can be set any time before the press.
	 */
	private OnDateTimeSetListener listener;

	public DateTimePickerDialog(Activity activity, long initialMillis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(initialMillis);

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		datePicker = new DatePicker(activity);
		datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH), null);
		timePicker = new TimePicker(activity);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
		layout.addView(datePicker);
		layout.addView(timePicker);

		dialog = new AlertDialog.Builder(activity).setTitle("选择时间").setView(layout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (listener != null) {
							listener.OnDateTimeSet(dialog, getChosenMillis());
						}
					}
				}).setNegativeButton("取消", null).create();
	}

	/**
	 * Clearing focus first lets a picker take in a value still being typed into its field before
	 * it is read. cal.clear() zeroes every field, so seconds and milliseconds come out 0: picking
	 * 5 March at 14:30 yields exactly 14:30:00.000 local time. The month is 0-based in both
	 * DatePicker and Calendar, so it passes through unchanged.
	 */
	private long getChosenMillis() {
		datePicker.clearFocus();
		timePicker.clearFocus();
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
				timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
		return cal.getTimeInMillis();
	}

	public void setOnDateTimeSetListener(OnDateTimeSetListener listener) {
		this.listener = listener;
	}

	public void show() {
		dialog.show();
	}
}
