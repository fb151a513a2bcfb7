/*
 * Shows a single-date calendar that by default spans from today to one year ahead, with today
 * selected. An action-bar item opens a dialog for choosing a year and month. The dialog's positive
 * callback re-initialises the calendar so that it covers only the chosen month's start.
 */
package com.lordador.myhelper.modules.newui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.lordador.androidutils.component.timessquare.CalendarPickerView;
import com.lordador.myhelper.R;
import com.lordador.myhelper.component.utils.XUtil;
import com.lordador.myhelper.utils.exception.CheckedExceptionHandler;

import java.util.Calendar;
import java.util.Date;

public class CalFragment extends SherlockFragment{

	private View view;
    /** The end of the range that the month dialog picks. */
    private Calendar rangeEnd = Calendar.getInstance();
    private CalendarPickerView calendar;

    private Activity mActivity;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	mActivity = getActivity();
    	
        view = inflater.inflate(R.layout.ac_calendar, null);

        // Calendar.getInstance keeps the current time of day, so the default range ends at the
        // same moment next year.
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);

        calendar =(CalendarPickerView) view.findViewById(R.id.calendar_view);
        Date today = new Date();
        // The calendar starts in single-selection mode with today already selected.
        calendar.init(today, nextYear.getTime()) //
                .inMode(CalendarPickerView.SelectionMode.SINGLE) //
                .withSelectedDate(today);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without this call the fragment's onCreateOptionsMenu is never invoked, and the select
		// item would not appear.
		setHasOptionsMenu(true);
	}

	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        {
			// onOptionsItemSelected matches on this title string, so the two literals must stay
			// the same.
			MenuItem item = menu.add("select");
			item.setIcon(R.drawable.calendar).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getTitle().equals("select")){
			chooseDateDialog();
		}
		// Returns false even after handling the item, so the selection still counts as unconsumed.
		return false;
	}
	
	private void chooseDateDialog(){
		DialogFragment newFragment = new XUtil.TwoDateChooseAlertDialogFragment("选月份"){

			@Override
			public void doPositiveClick(int year, int month) {
				try{
					// month goes straight to Calendar.set, which counts months from 0. The end of
					// the range is day 1 of that month, at the time of day rangeEnd was created.
					rangeEnd.set(year, month, 1);
					Calendar beforeMonth = Calendar.getInstance();
					// Day 0 rolls back to the last day of the month before. For month 5 this gives
					// the last day of month 4, so the range runs from that day to day 1 of month
					// 5.
					beforeMonth.set(year, month, 0);
		            calendar.init(beforeMonth.getTime(), rangeEnd.getTime());
				}catch(Exception e){
					// An exception from init, such as one caused by an unusable date range, goes
					// to the shared handler and leaves the calendar as it was.
					CheckedExceptionHandler.handleException(e);
				}
			}

			@Override
			public void doNegativeClick() {
				
			}
        };
        newFragment.show(getSherlockActivity().getSupportFragmentManager(), "dialog");
	}
}
