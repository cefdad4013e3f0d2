/*
 * Builds the low-fare calendar on Caldroid. It shares its weekday row with the date pickers
 * through CustomCalendarFragment.weekdayAdapter, and its grid adapter looks up each visible day's
 * fare in the fragment's extra data. The fares therefore have to be in extra data before the grid
 * is built or refreshed.
 */
package com.garbenia.booking.ui.calendar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidFragment;
import com.garbenia.booking.ui.CustomCalendarFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.WeekdayArrayAdapter;

import java.util.Map;

import hirondelle.date4j.DateTime;

/**
 * Month calendar of the low-fare calendar: under each day it shows the fare that the extra data
 * holds for that day, keyed by the date as "yyyy-MM-dd".
 */
public class CustomCaldroidFragment extends CaldroidFragment {

	@Override
	public WeekdayArrayAdapter getNewWeekdayAdapter(int themeResource) {
		// Reuses the pickers' weekday adapter, so weekdayTextColor set there also colours this
		// row.
		return CustomCalendarFragment.weekdayAdapter(getActivity(), getDaysOfWeek(), themeResource);
	}

	@Override
	public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
		// Hands the fragment's extra data to the grid, where each cell looks up its fare.
		return new PriceGridAdapter(getActivity(), month, year, getCaldroidData(), extraData);
	}

	static class PriceGridAdapter extends CaldroidGridAdapter {

		PriceGridAdapter(Context context, int month, int year, Map<String, Object> caldroidData,
				Map<String, Object> extraData) {
			super(context, month, year, caldroidData, extraData);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView cell = (TextView) super.getView(position, convertView, parent);
			DateTime date = datetimeList.get(position);
			// date4j writes "YYYY-MM-DD" as a four-digit year and two-digit month and day joined
			// by dashes, which must match how the keys were stored.
			Object price = extraData.get(date.format("YYYY-MM-DD"));
			// Days without a fare keep the cell as Caldroid drew it.
			if (price != null) {
				// Day number on one line, fare below: the fifth with fare 680 reads "5" then
				// "￥680".
				cell.setText(date.getDay() + "\n￥" + price);
			}
			return cell;
		}
	}
}
