/*
 * Supplies the date-picker calendars with their weekday row and day cells. The weekday adapter
 * colours its labels from the static weekdayTextColor, and CustomCaldroidFragment reuses the same
 * adapter. The grid adapter reads the fragment's extra data for each cell, so the "selectable"
 * flag has to be put into extra data before the grid is built.
 */
package com.garbenia.booking.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.WeekdayArrayAdapter;

import java.util.ArrayList;
import java.util.Map;
import java.util.TimeZone;

import hirondelle.date4j.DateTime;

/**
 * Month calendar of the date pickers. Unless the extra data "selectable" is true, days before today
 * are shown greyed, as the pickers ignore taps on them.
 */
public class CustomCalendarFragment extends CaldroidFragment {

	/** Text colour of the weekday row of the calendars the pickers open next. */
	public static int weekdayTextColor = android.graphics.Color.BLACK;

	@Override
	public WeekdayArrayAdapter getNewWeekdayAdapter(int themeResource) {
		// Delegates to the static factory so both calendar fragments draw their weekday row the
		// same way.
		return weekdayAdapter(getActivity(), getDaysOfWeek(), themeResource);
	}

	public static WeekdayArrayAdapter weekdayAdapter(Context context, ArrayList<String> days, int themeResource) {
		return new WeekdayArrayAdapter(context, android.R.layout.simple_list_item_1, days, themeResource) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				// The colour is read each time a label is drawn, so a new weekdayTextColor applies
				// to labels drawn afterwards.
				view.setTextColor(weekdayTextColor);
				return view;
			}
		};
	}

	@Override
	public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
		// The fragment's extra data is passed in, and each cell reads its "selectable" flag from
		// it.
		return new CustomCalendarAdapter(getActivity(), month, year, getCaldroidData(), extraData);
	}

	static class CustomCalendarAdapter extends CaldroidGridAdapter {

		CustomCalendarAdapter(Context context, int month, int year, Map<String, Object> caldroidData,
				Map<String, Object> extraData) {
			super(context, month, year, caldroidData, extraData);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView cell = (TextView) super.getView(position, convertView, parent);
			DateTime date = datetimeList.get(position);
			// A missing or null flag counts as false, so without the flag past days are greyed.
			boolean selectable = Boolean.TRUE.equals(extraData.get("selectable"));
			// lt is strictly earlier, so today itself keeps its normal colour.
			if (!selectable && date.lt(DateTime.today(TimeZone.getDefault()))) {
				cell.setTextColor(context.getResources().getColor(R.color.light_grey_color));
			}
			return cell;
		}
	}
}
