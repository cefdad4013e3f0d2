/*
 * Shows a list of round-trip fares for one route and opens the flight list for the pair of dates
 * the user taps. onCreate reads the route, dates and stage from the launching intent, finds the
 * list, then posts a GetPrices request. handlePostedJsonRs keeps only the fares whose fixed date
 * matches the current stage, sorts them by the other date and hands them to PriceAdapter. A tap
 * reads that row's godate and backdate back from the adapter and starts NewFlightListActivity. The
 * progressDialog field is shared between the request, which sets it, and the response, which
 * clears it.
 */
package com.garbenia.booking.ui.calendar;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** 往返特价日历 */
public class RoundTripPriceCalendar extends BaseActivity implements
		BasicAsyncTask.OnPostedJsonRsListener, AdapterView.OnItemClickListener {
	/**
	 * Route codes and city names from the launching intent; the codes go into the price request,
	 * and codes and names are passed on to the flight list.
	 */
	private String originCode;
	private String destCode;
	private String originCityName;
	private String destCityName;
	/**
	 * Dates in yyyy-MM-dd form; in stage "go" travelDate is the fixed departure, otherwise
	 * returnDate is the fixed return.
	 */
	private String travelDate, returnDate;
	/**
	 * Compared with "go" in the response handler; any other value selects filtering by return
	 * date.
	 */
	private String stage;
	/**
	 * Set when a request starts; the response handler dismisses it and sets it back to null.
	 */
	private ProgressDialog progressDialog = null;
	private ListView listView;
	/**
	 * Stays null until a GetPrices response with a fareinfos array arrives.
	 */
	private PriceAdapter adapter;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes the sorted list held by the adapter, so the tapped row yields the same
		// fare that was drawn.
		JSONObject price = adapter.getItem(position);
		String goDate = price.optString("godate");
		String backDate = price.optString("backdate");
		// The keys sent here (oriCode, startTime, ...) differ from the keys this activity reads on
		// launch (ori, traveldate, ...); tripState 1 marks a round trip, while the one-way
		// calendar sends 0.
		Intent intent = new Intent(RoundTripPriceCalendar.this,
				NewFlightListActivity.class);
		intent.putExtra("oriCode", originCode);
		intent.putExtra("destCode", destCode);
		intent.putExtra("tripState", 1);
		intent.putExtra("startTime", goDate);
		intent.putExtra("backTime", backDate);
		intent.putExtra("oriCnName", originCityName);
		intent.putExtra("destCnName", destCityName);
		intent.putExtra("state", "go");
		startActivity(intent);
	}

	/** 载入intent额外信息 */
	private void loadIntentExtras() {
		Intent intent = getIntent();
		// A missing extra leaves its field null.
		originCode = intent.getStringExtra("ori");
		destCode = intent.getStringExtra("dest");
		originCityName = intent.getStringExtra("oriCnName");
		destCityName = intent.getStringExtra("destCnName");
		travelDate = intent.getStringExtra("traveldate");
		returnDate = intent.getStringExtra("returndate");
		stage = intent.getStringExtra("stage");
	}

	/** 请求价格 */
	private void requestPrices() {
		Map<String, Object> params = ViewTool.getParamsCon();
		params.put("ori", originCode);
		params.put("dest", destCode);
		params.put("traveldate", travelDate);
		params.put("returndate", returnDate);
		params.put("currency", "CNY");
		params.put("arounddays", "40");
		// Shown just before the task starts so that the response handler can dismiss it.
		progressDialog = ViewTool.showLayerMask(RoundTripPriceCalendar.this);
		new BasicAsyncTask(this, "GetPrices").execute(ApiConfig.SERVICE_URL, params);
	}

	@Override
	public void handlePostedJsonRs(JSONObject jsonObject, String tag) {
		// Dismissed before errorcode is checked, so the mask goes away on both the success path
		// and the error path.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (jsonObject.isNull("errorcode")) {
			if (tag.equals("GetPrices")) {
				JSONArray fareinfos = jsonObject.optJSONArray("fareinfos");
				List<JSONObject> prices = new ArrayList<JSONObject>();
				// Without fareinfos the method returns before any adapter is set, leaving the list
				// empty.
				if (null == fareinfos) {
					return;
				}
				for (int i = 0; i < fareinfos.length(); i++) {
					JSONObject fareinfo = (JSONObject) fareinfos.optJSONObject(i);
					String godate = fareinfo.optString("godate");
					String backdate = fareinfo.optString("backdate");
					// Example: in stage "go" with travelDate D, only fares whose godate is D are
					// kept, so the rows differ only by return date.
					if (stage.equals("go")) {
						if (godate.equals(travelDate)) {
							prices.add(fareinfo);
						}
					} else {
						if (backdate.equals(returnDate)) {
							prices.add(fareinfo);
						}
					}
				}
				// Sorts by whichever date varies between rows: in stage "go", fares whose
				// backdates arrive third, first, second are listed first, second, third.
				if (stage.equals("go")) {
					Collections.sort(prices, new Comparator<JSONObject>() {
						@Override
						public int compare(JSONObject o1, JSONObject o2) {
							String o1Date = o1.optString("backdate");
							String o2Date = o2.optString("backdate");
							return DateUtils.parseStringToDate(o1Date,
									"yyyy-MM-dd").compareTo(
									DateUtils.parseStringToDate(o2Date,
											"yyyy-MM-dd"));
						}
					});
				} else {
					Collections.sort(prices, new Comparator<JSONObject>() {
						@Override
						public int compare(JSONObject o1, JSONObject o2) {
							String o1Date = o1.optString("godate");
							String o2Date = o2.optString("godate");
							return DateUtils.parseStringToDate(o1Date,
									"yyyy-MM-dd").compareTo(
									DateUtils.parseStringToDate(o2Date,
											"yyyy-MM-dd"));
						}
					});
				}
				// Each successful response replaces any earlier adapter.
				adapter = new PriceAdapter(prices);
				listView.setAdapter(adapter);
			}
		} else {
			ViewTool.showToastMsg(RoundTripPriceCalendar.this,
					jsonObject.optString("errordesc"));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadIntentExtras();
		// The title is built from the city names, so loadIntentExtras must run first.
		ActionBarUtils.setAll(this, originCityName + "-" + destCityName
				+ "(往返特价)");
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		getTitleView().setTextSize(
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 7,
						metrics));
		setContentView(R.layout.round_trip_price_calendar);
		this.slidingMenu = SlidingMenuTool.setSlidingMenu(this);
		listView = (ListView) findViewById(R.id.listview);
		// listView is assigned before requestPrices so the response handler can set its adapter.
		listView.setOnItemClickListener(this);
		requestPrices();
	}

	/** 往返价格列表的适配器 */
	class PriceAdapter extends BaseAdapter {
		private List<JSONObject> prices;

		public PriceAdapter(List<JSONObject> prices) {
			this.prices = prices;
		}

		@Override
		public int getCount() {
			return prices.size();
		}

		/**
		 * Turns yyyy-MM-dd into month and day without zero padding, e.g. month 03 and day 05
		 * become 3月5日.
		 */
		private String formatDate(String date) {
			Date d = DateUtils.parseStringToDate(date,
					"yyyy-MM-dd");
			String newDateString = DateUtils.parseDateToString(d,
					"M月d日");
			return newDateString;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			// Rows are recycled: a view is inflated and sized only when ListView has none to
			// reuse, while the three text fields are refilled on every call.
			if (null == convertView) {
				// Inflated without a parent, so the XML root's layout params are dropped;
				// AbsListView.LayoutParams with an 80dp height are set below instead.
				convertView = inflater.inflate(
						R.layout.round_trip_price_calendar_list_item, null);
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				int height = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 80, metrics);
				convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
			}
			TextView tvDepartDate = (TextView) convertView
					.findViewById(R.id.depart_date);
			TextView tvReturnDate = (TextView) convertView
					.findViewById(R.id.return_date);
			TextView tvPrice = (TextView) convertView.findViewById(R.id.price);
			JSONObject price = getItem(position);
			String godate = price.optString("godate");
			String backdate = price.optString("backdate");
			String amount = price.optString("price");
			tvDepartDate.setText("去程日期: " + formatDate(godate));
			tvReturnDate.setText("回程日期: " + formatDate(backdate));
			tvPrice.setText("￥" + amount);
			return convertView;
		}

		@Override
		public JSONObject getItem(int position) {
			return prices.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id; onItemClick relies on position alone.
			return position;
		}

	}

}
