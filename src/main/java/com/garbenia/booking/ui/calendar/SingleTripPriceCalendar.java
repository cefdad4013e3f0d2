/*
 * Shows a month calendar of one-way fares for a route and opens the flight list for the day the
 * user picks. onCreate reads the route and travel date from the intent and adds a Caldroid
 * fragment that opens on the travel date's month. Each month change posts a GetPrices request
 * starting from that month's first day to query. handlePostedJsonRs writes every returned price
 * into the fragment's extra data, keyed by godate, and then redraws the calendar. Picking a date
 * starts NewFlightListActivity as a one-way search.
 */
package com.garbenia.booking.ui.calendar;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.config.ApiConfig;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.BasicAsyncTask;
import com.garbenia.booking.tools.DateUtils;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.ViewTool;
import com.garbenia.booking.ui.BaseActivity;
import com.garbenia.booking.ui.home.NewFlightListActivity;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.roomorama.caldroid.WeekdayArrayAdapter;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** 单程特价日历 */
public class SingleTripPriceCalendar extends BaseActivity implements
		BasicAsyncTask.OnPostedJsonRsListener {
	/**
	 * Created in setupCalendar and used by both the listener and the response handler, so
	 * setupCalendar must run before any response arrives.
	 */
	private CaldroidFragment calendarFragment;
	private String originCode;
	private String destCode;
	private String originCityName;
	private String destCityName;
	/**
	 * yyyy-MM-dd; decides which month the calendar opens on and on which day the query for that
	 * month starts.
	 */
	private String travelDate;
	/**
	 * Holds the last fareinfos array received; each response replaces it.
	 */
	private JSONArray priceArray;

	/** 读取intent数据 */
	private void loadIntentExtras() {
		Intent intent = getIntent();
		originCode = intent.getStringExtra("ori");
		destCode = intent.getStringExtra("dest");
		originCityName = intent.getStringExtra("oriCnName");
		destCityName = intent.getStringExtra("destCnName");
		travelDate = intent.getStringExtra("traveldate");
	}

	/** 初始化日历控件 */
	private void setupCalendar() {
		calendarFragment = new CustomCaldroidFragment();
		Bundle extraArgs = new Bundle();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(DateUtils.parseStringToDate(travelDate,
				"yyyy-MM-dd"));
		// Calendar.MONTH counts from 0 while the fragment's month argument counts from 1, hence
		// the +1: MONTH 2 is passed as 3.
		extraArgs.putInt("month",
				(calendar.get(Calendar.MONTH) + 1));
		extraArgs.putInt("year", calendar.get(Calendar.YEAR));
		extraArgs.putBoolean("enableClickOnDisabledDates",
				false);
		extraArgs.putBoolean("sixWeeksInCalendar", true);
		calendarFragment.setArguments(extraArgs);
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		t.replace(R.id.calendar1, calendarFragment);
		t.commit();
		// commit only schedules the transaction, so the listener and the min date set further down
		// are already in place when the fragment builds its views.
		CaldroidListener listener = new CaldroidListener() {
			@Override
			public void onChangeMonth(int month, int year) {
				// This is the only caller of requestPrices, so each month the calendar shows
				// triggers one request.
				super.onChangeMonth(month, year);
				// 出发日期与所显示月份同年同月时从出发日开始查询，否则从所显示月份的第一天开始
				Date travelDateObject = DateUtils.parseStringToDate(
						travelDate, "yyyy-MM-dd");
				Calendar travelDateCalendarDate = Calendar.getInstance();
				travelDateCalendarDate.setTime(travelDateObject);
				int travelDateYearInt = travelDateCalendarDate
						.get(Calendar.YEAR);
				int travelDateMonthInt = travelDateCalendarDate
						.get(Calendar.MONTH) + 1;
				int travelDateDayInt = travelDateCalendarDate
						.get(Calendar.DATE);
				Calendar currentlyShowedDate = Calendar.getInstance();
				currentlyShowedDate.set(Calendar.YEAR, year);
				// month arrives counting from 1; subtracting 1 matches Calendar.MONTH.
				currentlyShowedDate.set(Calendar.MONTH, month - 1);
				if (travelDateYearInt == year
						&& travelDateMonthInt == month) {
					// If the travel date falls on the 20th of the shown month, the query starts
					// on day 20 of the shown month. Otherwise it starts on day 1.
					currentlyShowedDate.set(Calendar.DATE, travelDateDayInt);
				} else {
					// getMinimum(Calendar.DATE) is 1, so any month other than the travel month is
					// queried from its first day.
					currentlyShowedDate.set(Calendar.DATE,
							currentlyShowedDate.getMinimum(Calendar.DATE));
				}
				String format = "yyyy-MM-dd";
				// The formatted start day becomes the traveldate parameter of the request.
				CharSequence formatString = DateFormat.format(format, currentlyShowedDate);
				requestPrices((String) formatString);
			}

			@Override
			public void onSelectDate(Date date, View view) {
				Intent intent = new Intent(SingleTripPriceCalendar.this,
						NewFlightListActivity.class);
				intent.putExtra("oriCode", originCode);
				intent.putExtra("destCode", destCode);
				// tripState 0 marks a one-way search, so no backTime is sent.
				intent.putExtra("tripState", 0);
				// The picked Date is turned back into the yyyy-MM-dd form used for startTime.
				String formatString = DateUtils.parseDateToString(date,
								"yyyy-MM-dd");
				intent.putExtra("startTime", formatString);
				intent.putExtra("oriCnName", originCityName);
				intent.putExtra("destCnName", destCityName);
				intent.putExtra("state", "go");
				startActivity(intent);
			}

			@Override
			public void onCaldroidViewCreated() {
				TextView tv = calendarFragment.getMonthTitleTextView();
				// Colours the weekday header row, then gives the month title's parent a 60dp
				// height while keeping its existing width.
				calendarFragment.getWeekdayGridView().setBackgroundColor(getResources().getColor(R.color.title_color));
				View view = (View) tv.getParent();
				LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) view.getLayoutParams();
				view.setLayoutParams(new LinearLayout.LayoutParams(params.width, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics())));
			}
		};
		com.garbenia.booking.ui.CustomCalendarFragment.weekdayTextColor = Color.BLACK;
		// Days before the current moment are disabled; with enableClickOnDisabledDates false they
		// cannot be selected.
		calendarFragment.setMinDate(new Date());
		calendarFragment.setCaldroidListener(listener);
	}

	@Override
	public void handlePostedJsonRs(JSONObject jsonObject, String tag) {
		if (jsonObject.isNull("errorcode")) {
			if (tag.equals("GetPrices")) {
				priceArray = jsonObject.optJSONArray("fareinfos");
				// The map is owned by the fragment, so prices from earlier months stay in it and a
				// later price for the same godate overwrites the earlier one.
				Map map = calendarFragment.getExtraData();
				for(int i = 0; i < priceArray.length(); i++) {
					JSONObject price = priceArray.optJSONObject(i);
					String priceAmount = price.optString("price");
					map.put(price.optString("godate"), priceAmount);
				}
				// Redraws the cells so the newly stored prices appear.
				calendarFragment.refreshView();
			}
		} else {
			ViewTool.showToastMsg(SingleTripPriceCalendar.this, jsonObject.optString("errordesc"));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the title and setupCalendar because both use the city names and the travel
		// date.
		loadIntentExtras();
		ActionBarUtils.setAll(this, originCityName + "-" + destCityName + "(单程特价)");
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		getTitleView().setTextSize(
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 7,
						metrics));
		setContentView(R.layout.single_trip_price_calendar);
		this.slidingMenu = SlidingMenuTool.setSlidingMenu(this);
		setupCalendar();
	}
	
	/** 请求价格 */
	private void requestPrices(String travelDate) {
		Map<String, Object> params = ViewTool.getParamsCon();
		params.put("ori", originCode);
		params.put("dest", destCode);
		params.put("traveldate", travelDate);
		params.put("currency", "CNY");
		params.put("arounddays", "40");
		// Unlike the round-trip screen, this request shows no progress mask.
		new BasicAsyncTask(this, "GetPrices").execute(ApiConfig.SERVICE_URL, params);
	}
}
