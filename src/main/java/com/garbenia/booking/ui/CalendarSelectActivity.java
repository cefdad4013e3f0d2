/*
 * Shows a month calendar in a fragment and returns the picked date or dates to the calling
 * activity as formatted strings. In single mode one click highlights the cell, puts it in the
 * result as "date" and finishes. In multiple mode the clicks build a two-date range, kept earliest
 * first in the parallel lists selectedDates and selectedViews, and the action-bar title shows both
 * ends. The range is returned through the right action button. Clicking the month title opens a
 * year-and-month picker that moves the calendar to the chosen month. When the "selectable" extra
 * is false, clicks on dates before today are ignored.
 */
package com.garbenia.booking.ui;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.DateUtils;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.ViewTool;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.roomorama.caldroid.WeekdayArrayAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarSelectActivity extends BaseActivity {

	private CaldroidFragment calendarFragment;
	/**
	 * Holds the text colour the highlighted cell had before it was highlighted, so single mode can
	 * restore it when another cell is picked. It starts as white.
	 */
	private int selectedTextColor = Color.WHITE;
	private View selectedView;
	private boolean selectable = false;
	private boolean multiple = false;
	/**
	 * These lists are used only in multiple mode and always change together. They hold at most two
	 * entries in date order: index 0 is the date for firstTitle and index 1 the date for
	 * secondTitle, each with its cell at the same index.
	 */
	private List<Date> selectedDates;
	private List<View> selectedViews = null;
	private String firstTitle;
	private String secondTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changedate_activity);
		ActionBarUtils.setAll(this, "选择日期");
		slidingMenu = SlidingMenuTool.setSlidingMenu(this);

		calendarFragment = new CustomCalendarFragment();
		Bundle args = new Bundle();
		// Clicks on disabled cells still reach the listener, so onSelectDate does its own
		// filtering of past dates.
		args.putBoolean("enableClickOnDisabledDates", true);
		calendarFragment.setArguments(args);
		// Static field, set before the fragment builds its views so the weekday header uses this
		// colour.
		CustomCalendarFragment.weekdayTextColor = getResources().getColor(R.color.light_grey_color);

		FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
		t.add(R.id.frame_calendar, calendarFragment);
		t.commit();
		calendarFragment.setCaldroidListener(caldroidListener);

		Intent selectIntent = getIntent();
		selectable = selectIntent.getBooleanExtra("selectable", false);
		// The extra key is matched exactly as it is spelled here, so callers must send the same
		// spelling.
		multiple = selectIntent.getBooleanExtra("multible", false);
		
		  if (multiple) {
			  firstTitle = selectIntent.getStringExtra("title1");
			  secondTitle = selectIntent.getStringExtra("title2");
			  ActionBarUtils.setTitle(this, "请选择"+firstTitle);
			  getTitleView().setTextSize(12.0F);
			  selectedDates = new ArrayList<Date>();
			  selectedViews = new ArrayList<View>();
			  getRightButton().setImageResource(R.drawable.ic_btn_ok);
			  getRightButton().setOnClickListener(new View.OnClickListener(){
				
				@Override
				public void onClick(View v) {
					// Returns the dates as date1, date2 in "yyyy-MM-dd E" format, so a single pick
					// gives only date1. With nothing picked, a toast is shown and the screen stays
					// open.
					if (selectedDates.size()>0) {
						Intent resultIntent = new Intent();
						int dateSize = selectedDates.size();
						for (int i = 0; i < dateSize; i++) {
							resultIntent.putExtra("date"+(i+1), DateUtils.parseDateToString(selectedDates.get(i),"yyyy-MM-dd E"));
						}
						setResult(RESULT_OK, resultIntent);
						finish();
					}else {
						ViewTool.showToastMsg(CalendarSelectActivity.this, "请选择"+firstTitle);
					}
				}
			});
			}

		// Passes the selectable flag to the fragment through its extra-data map, then redraws the
		// grid.
		calendarFragment.getExtraData().put("selectable", selectable);
		calendarFragment.refreshView();

	}

	private final CaldroidListener caldroidListener = new CaldroidListener() {

		// Positive builds a date from the picker's year, month and day and moves the calendar
		// there; negative only closes the dialog. The day starts at 1 and its column is hidden, so
		// the day normally stays 1.
		private DialogInterface.OnClickListener dialogButtonListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					DatePickerDialog is = (DatePickerDialog) dialog;
					int day = is.getDatePicker().getDayOfMonth();
					int month = is.getDatePicker().getMonth();
					int year = is.getDatePicker().getYear();
					Calendar temp = Calendar.getInstance();
					temp.set(year, month, day);
					calendarFragment.moveToDate(temp.getTime());
					dialog.dismiss();
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
					break;
				}
			}
		};

		@Override
		public void onSelectDate(final Date date, View view) {
			// Today is compared as yyyyMMdd strings first. That way today's cell, whose time is
			// earlier than now, is still accepted, and only strictly earlier days return early.
			if (!selectable) {
				Calendar clickDateCal = Calendar.getInstance();
				Calendar selectedDateCal = Calendar.getInstance();
				selectedDateCal.setTime(date);
				if (!DateUtils.parseDateToString(clickDateCal.getTime(), "yyyyMMdd").equals(DateUtils.parseDateToString(date, "yyyyMMdd"))) {
					if (selectedDateCal.before(clickDateCal)) {
						return;
					}
				}
			}

			if (selectedView != null && !multiple) {
				selectedView.setBackgroundColor(getResources().getColor(R.color.bg_color));
				((TextView) selectedView).setTextColor(selectedTextColor);
			}
			if (!multiple) {
				selectedView = view;

				TextView tv = (TextView) view;
				selectedTextColor = tv.getTextColors().getDefaultColor();
				view.setBackgroundColor(getResources().getColor(R.color.white));
				tv.setTextColor(getResources().getColor(R.color.bg_color));

				Intent resultIntent = new Intent();
				resultIntent.putExtra("date", DateUtils.parseDateToString(date, "yyyy-MM-dd E"));
				setResult(RESULT_OK, resultIntent);
				finish();
			} else {

				// dateSize is read before the lists change, so exactly one of the branches below
				// runs per click even though each branch adds entries.
				int dateSize = selectedDates.size();
				if (dateSize==0) {
					selectedDates.add(date);
					selectedViews.add(view);
					markSelected(view);
					String dateStr = DateUtils.parseDateToString(date, "yyyyMMdd");
					String dateTxt = DateUtils.formatString2(dateStr);
					ActionBarUtils.setTitle(CalendarSelectActivity.this, firstTitle+": "+dateTxt);
					getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewTool.dip2px(CalendarSelectActivity.this, 7));
				}
				// The second pick is stored earliest first. Clicking the same date again stores it
				// twice.
				if (dateSize==1) {
					Date d1 = selectedDates.get(0);
					View v1 = selectedViews.get(0);
										
					Calendar c = Calendar.getInstance();
					Calendar cfrom = Calendar.getInstance();
					c.setTime(date);
					cfrom.setTime(d1);
					
					if (cfrom.after(c)) {
						selectedDates = null;
						selectedDates = new ArrayList<Date>();
						selectedDates.add(date);
						selectedDates.add(d1);
						
						selectedViews = null;
						selectedViews = new ArrayList<View>();
						selectedViews.add(view);
						selectedViews.add(v1);
					}else {
						selectedDates.add(date);
						selectedViews.add(view);
					}
					
					markSelected(view);
					Date firstDate = selectedDates.get(0);
					Date secondDate = selectedDates.get(1);
					String date1Str = DateUtils.formatString2(DateUtils.parseDateToString(firstDate, "yyyyMMdd"));
					String date2Str = DateUtils.formatString2(DateUtils.parseDateToString(secondDate, "yyyyMMdd"));
					String title =  firstTitle+":"+date1Str+"\n"+secondTitle+":"+date2Str;
					ActionBarUtils.setTitle(CalendarSelectActivity.this, title);
					getTitleView().setTextSize(12.0F);
				}
				// From the third pick on, the range keeps two ends and the click replaces one of
				// them. The dropped cell is restyled through styleDay.
				if (dateSize==2) {
					Date d1 = selectedDates.get(0);
					Date d2 = selectedDates.get(1);
					View v1 = selectedViews.get(0);
					View v2 = selectedViews.get(1);
					
					Calendar c = Calendar.getInstance();
					c.setTime(date);
					
					Calendar c1 = Calendar.getInstance();
					c1.setTime(d1);
					
					Calendar c2 = Calendar.getInstance();
					c2.setTime(d2);
					
					// A click after the end, or on the start, replaces the end. Example: with
					// range 5th–10th, clicking the 12th gives 5th–12th and resets the 10th.
					if (c.after(c2) || c.equals(c1)) {
						styleDay(v2, d2);
						selectedDates = null;
						selectedDates = new ArrayList<Date>();
						selectedDates.add(d1);
						selectedDates.add(date);
						
						selectedViews = null;
						selectedViews = new ArrayList<View>();
						selectedViews.add(v1);
						selectedViews.add(view);
					}
					// A click before the start, or on the end, replaces the start. Example: with
					// range 5th–10th, clicking the 3rd gives 3rd–10th.
					if (c.before(c1) || c.equals(c2)) {
						styleDay(v1, d1);
						selectedDates = null;
						selectedDates = new ArrayList<Date>();
						selectedDates.add(date);
						selectedDates.add(d2);
						
						selectedViews = null;
						selectedViews = new ArrayList<View>();
						selectedViews.add(view);
						selectedViews.add(v2);
					}
					
					if (c.after(c1) && c.before(c2)) {
						
						// replace whichever end of the range lies closer to the clicked date
						long half = (c2.getTimeInMillis()-c1.getTimeInMillis())/2 + c1.getTimeInMillis();
						Calendar livedayc = Calendar.getInstance();
						livedayc.setTimeInMillis(half);
						
						// Example: with range 1st–11th at midnight, the midpoint is the 6th.
						// Clicking the 4th leaves the midpoint after the click, so the start is
						// replaced, giving 4th–11th. Clicking the 8th, or the 6th itself, replaces
						// the end, giving 1st–8th.
						if (!livedayc.before(c) && !livedayc.equals(c)) {
							styleDay(v1, d1);
							selectedDates = null;
							selectedDates = new ArrayList<Date>();
							selectedDates.add(date);
							selectedDates.add(d2);
							selectedViews = null;
							selectedViews = new ArrayList<View>();
							selectedViews.add(view);
							selectedViews.add(v2);
						}else {
							styleDay(v2, d2);
							selectedDates = null;
							selectedDates = new ArrayList<Date>();
							selectedDates.add(d1);
							selectedDates.add(date);
							selectedViews = null;
							selectedViews = new ArrayList<View>();
							selectedViews.add(v1);
							selectedViews.add(view);
						}
						
					}
					
					// Read again because the branches above replaced the lists.
					d1 = selectedDates.get(0);
					d2 = selectedDates.get(1);
					v1 = selectedViews.get(0);
					v2 = selectedViews.get(1);
					
					markSelected(v1);
					markSelected(v2);
					
					String date1Str = DateUtils.formatString2(DateUtils.parseDateToString(d1, "yyyyMMdd"));
					String date2Str = DateUtils.formatString2(DateUtils.parseDateToString(d2, "yyyyMMdd"));
					String title =  firstTitle+":"+date1Str+"\n"+secondTitle+":"+date2Str;
					ActionBarUtils.setTitle(CalendarSelectActivity.this, title);
					getTitleView().setTextSize(12.0F);
				}
			}
		}

		@Override
		public void onCaldroidViewCreated() {
			// Makes the month title clickable. The click opens a date dialog seeded with the
			// current year and month and day 1; dialogButtonListener then reads the result from
			// it.
			TextView tv = calendarFragment.getMonthTitleTextView();
			tv.setTextColor(getResources().getColor(R.color.light_grey_color));
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Calendar c = Calendar.getInstance();
						int y = c.get(Calendar.YEAR);
						int m = c.get(Calendar.MONTH);
						int d = 1;

						// With a null callback, the chosen date is read only in
						// dialogButtonListener's button handlers.
						DatePickerDialog dialog = new DatePickerDialog(CalendarSelectActivity.this, 5, null, y, m, d);
						dialog.setTitle("选择年月");
						// hide the day column so only year and month can be picked
						DatePicker dp = dialog.getDatePicker();
						// This child-index walk depends on the picker's internal layout. If a cast
						// or lookup fails, the catch below swallows it and the dialog is not
						// shown.
						ViewGroup root1 = (ViewGroup) dp.getChildAt(0);
						ViewGroup root = (ViewGroup) root1.getChildAt(0);
						root.getChildAt(2).setVisibility(View.GONE);
						dialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "确定", dialogButtonListener);
						dialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, "取消", dialogButtonListener);
						dialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

	};

	/**
	 * Highlights a cell by swapping its colours: white background with bg_color text.
	 */
	private void markSelected(View v){
		v.setBackgroundColor(getResources().getColor(R.color.white));
		((TextView) v).setTextColor(getResources().getColor(R.color.bg_color));
	}
	
	/**
	 * Returns a cell dropped from the range to its plain look. Days outside the shown month get
	 * dark grey text and days inside it light grey; today's cell also gets title_color as its
	 * background.
	 */
	private void styleDay(View view, Date d) {
		TextView tv = (TextView) view;
		view.setBackgroundColor(getResources().getColor(R.color.bg_color));
		Calendar now = Calendar.getInstance();
		Calendar selectedCal = Calendar.getInstance();
		selectedCal.setTime(d);

		// month title holds the year before 年 and the month before 月
		String title = calendarFragment.getMonthTitleTextView().getText().toString();
		int yearIndex = title.indexOf("年");
		int monthIndex = title.indexOf("月");
		// Stays -1 if the title can't be parsed. In that case no month matches and the text falls
		// to dark grey.
		int showedMonth = -1;
		try {
			showedMonth = Integer.parseInt(title.substring(yearIndex + 1, monthIndex).trim());
		} catch (Exception e) {
		}
		// Calendar.MONTH counts from zero, so 1 is added before comparing with the shown month
		// number.
		if (showedMonth != (selectedCal.get(Calendar.MONTH) + 1)) {
			tv.setTextColor(getResources().getColor(R.color.dark_grey_color));
		} else {
			tv.setTextColor(getResources().getColor(R.color.light_grey_color));
		}

		Date today = new Date();
		String todayStr = DateUtils.parseDateToString(d, "yyyyMMdd");
		String today1Str = DateUtils.parseDateToString(today, "yyyyMMdd");
		if (todayStr.equals(today1Str)) {
			tv.setBackgroundColor(getResources().getColor(R.color.title_color));
		}
	}
}
