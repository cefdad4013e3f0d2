/*
 * Runs a flight search screen that collects origin, destination, departure date and, for round
 * trips, a return date, then opens NewFlightListActivity with them. On creation it asks for the
 * local airport; handlePostedJsonRs stores that as oriCode and then fetches the route list,
 * building allLines (every route) and cities (one route per distinct origin). Origin choices come
 * from cities and destination choices from allLines filtered by oriCode, both shown in
 * CitySelectorDialog2, which calls back onLineSelected; the shared field tag tells that callback
 * which side is being set. Dates come back from CalendarSelectActivity through onActivityResult
 * under request codes 100 and 101.
 */
package com.garbenia.booking.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenia.booking.R;
import com.garbenia.booking.config.ApiConfig;
import com.garbenia.booking.model.LineInfo;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.BasicAsyncTask;
import com.garbenia.booking.tools.DateUtils;
import com.garbenia.booking.tools.HttpClientUtil;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.ViewTool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryFlightActivity extends BaseActivity implements View.OnClickListener,
		CitySelectorDialog2.GridLineSelectListener, BasicAsyncTask.OnPostedJsonRsListener {
	/**
	 * Route-list endpoint, used both by the flagged BasicAsyncTask in handlePostedJsonRs and by
	 * LineFetchAsyncTask.
	 */
	public final String LINEFETCHURL = ApiConfig.url("http://www.booking.example/app/GetFlightLine");

	private Button singleTripBtn;
	private Button roundTripBtn;
	/**
	 * Starts as round trip, so the return-date container begins visible and search demands a
	 * return date until the user switches to single trip.
	 */
	private int tripState = 1;// 0,单程；1.往返

	private View ori;
	private View dest;
	private View startDateContainer;
	private TextView startDate;
	private View backDateContainer;
	private TextView backDate;

	private View search;

	/**
	 * One LineInfo per distinct origin code (the first route seen for it), feeding the origin
	 * dialog; empty until the route list arrives.
	 */
	private List<LineInfo> cities = new ArrayList<LineInfo>();
	/**
	 * Every route received, used to find the destinations reachable from oriCode.
	 */
	private List<LineInfo> allLines = new ArrayList<LineInfo>();
	/**
	 * Scratch list rebuilt on each destination click with the routes leaving oriCode.
	 */
	private List<LineInfo> cs = new ArrayList<LineInfo>();
	private String l_province ;
	private String l_city = "";

	private String oriCode;
	private String destCode;
	private String oriCnName;
	private String destCnName;
	private String startTime;
	private String backTime;

	/**
	 * Either "start" or "arrive"; it must be set before a dialog is shown, because onLineSelected
	 * and LineFetchAsyncTask read it afterwards.
	 */
	private String tag;
	private ProgressDialog progressDialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBarUtils.setAll(this, "航班查询");
		setContentView(R.layout.activity_query_flight);
		slidingMenu = SlidingMenuTool.setSlidingMenu(this);

		singleTripBtn = (Button) findViewById(R.id.query_flight_single_trip_btn);
		roundTripBtn = (Button) findViewById(R.id.query_flight_round_trip_btn);
		singleTripBtn.setOnClickListener(this);
		roundTripBtn.setOnClickListener(this);

		ori = (View) findViewById(R.id.query_flight_ori);
		dest = (View) findViewById(R.id.query_flight_dest);
		startDateContainer = (View) findViewById(R.id.query_flight_start_date_container);
		startDate = (TextView) findViewById(R.id.query_flight_start_date);
		backDateContainer = (View) findViewById(R.id.query_flight_back_date_container);
		backDate = (TextView) findViewById(R.id.query_flight_back_date);

		search = (View) findViewById(R.id.query_flight_search);
		startDateContainer.setOnClickListener(this);
		backDateContainer.setOnClickListener(this);
		search.setOnClickListener(this);

		ori.setOnClickListener(this);
		dest.setOnClickListener(this);

		// 默认第二天
		Calendar c = Calendar.getInstance();
		// Default departure is tomorrow, in the "yyyy-MM-dd E" pattern that onActivityResult later
		// parses back; backTime stays null until a return date is picked.
		c.add(Calendar.DATE, 1);
		startTime = DateUtils.parseDateToString(c.getTime(),
				"yyyy-MM-dd E");
		startDate.setText(startTime);
		
		slidingMenu = SlidingMenuTool.setSlidingMenu(this);
		
		oriCode = null;
		// The reply goes to handlePostedJsonRs, which treats a response without the "line" flag as
		// this local-name reply.
		String l_url = ApiConfig.url("http://www.booking.example/app/GetLocalName");
		new  BasicAsyncTask(this).execute(l_url);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled calendar keeps the dates already shown.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 100:
				// In round-trip mode the calendar was launched with "multible" and returns "date1"
				// and "date2" instead of "date".
				if(tripState == 0){//单程处理
					startTime = data.getStringExtra("date");
					startDate.setText(startTime);
				} else {//往返处理
					startTime = data.getStringExtra("date1");
					startDate.setText(startTime);
					String l_backTime = data.getStringExtra("date2");
					// An empty "date2" keeps the earlier backTime, which is then checked again
					// against the new departure date.
					if(!TextUtils.isEmpty(l_backTime)){
						backDate.setText(l_backTime);
						backTime = l_backTime;
					}
					if (!TextUtils.isEmpty(backTime)) {
						Date bk = DateUtils.parseStringToDate(backTime,
								"yyyy-MM-dd E");
						Date st = DateUtils.parseStringToDate(startTime,
								"yyyy-MM-dd E");

						// If the return date falls one day before the departure, compare is below
						// zero, so the return is cleared to "" and search will ask for it again.
						if (DateUtils.compare(bk, st) < 0) {
							Toast.makeText(this, "回程日期应当不小于出发日期",
									Toast.LENGTH_SHORT).show();
							backDate.setText("请选择回程日期");
							backTime = "";
						}
					}
				}
				
				break;
			// Sent by the return-date container, which launches a single-date calendar.
			case 101:
				backTime = data.getStringExtra("date");
				Date bk = DateUtils.parseStringToDate(backTime,
						"yyyy-MM-dd E");
				Date st = DateUtils.parseStringToDate(startTime,
						"yyyy-MM-dd E");

				if (DateUtils.compare(bk, st) < 0) {
					Toast.makeText(this, "回程日期应当不小于出发日期",
							Toast.LENGTH_SHORT).show();
					backDate.setText("请选择回程日期");
					backTime = "";
				} else {
					backDate.setText(backTime);
				}
				break;
			}
		}
		
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.query_flight_single_trip_btn:
			// Skips the restyling and animation when single trip is already selected.
			if (tripState != 0) {
				tripState = 0;
				singleTripBtn.setTextColor(getResources().getColor(
						R.color.white));
				singleTripBtn
						.setBackgroundResource(R.drawable.query_flight_leftbtn_selected);
				roundTripBtn.setTextColor(getResources().getColor(
						R.color.query_flight_border01));
				roundTripBtn
						.setBackgroundResource(R.drawable.query_flight_rightbtn_normal);

				// 动画渐变到不可见
				AlphaAnimation alpha = new AlphaAnimation(1, 0);
				alpha.setDuration(500);
				// Fades out over 500 ms; INVISIBLE keeps the layout space, and backTime keeps its
				// value and is still passed to the list screen.
				backDateContainer.setAnimation(alpha);
				backDateContainer
						.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.query_flight_round_trip_btn:
			if (tripState != 1) {
				tripState = 1;
				roundTripBtn.setTextColor(getResources().getColor(
						R.color.white));
				roundTripBtn
						.setBackgroundResource(R.drawable.query_flight_rightbtn_selected);
				singleTripBtn.setTextColor(getResources().getColor(
						R.color.query_flight_border01));
				singleTripBtn
						.setBackgroundResource(R.drawable.query_flight_leftbtn_normal);

				// 动画缩放到可见
				ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				scale.setDuration(500);
				backDateContainer.setAnimation(scale);
				backDateContainer.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.query_flight_ori:
			// The origin list is filled only after the route list arrives, so an early click is
			// refused with a toast.
			if(cities.size() <= 0){
				ViewTool.showToastMsg(this, "地理位置获取中....请稍后");
				break;
			}
			tag = "start";
			
			// 出发地已改变，重新设定目的地
			((TextView) dest).setText(R.string.query_flight_dest);
			destCode = null;
			destCode = null;

			((TextView) dest).setText("到达城市");
			if (cities.size() > 0) {
				CitySelectorDialog2 l_citySelector = new CitySelectorDialog2(cities, tag);
				l_citySelector.show(getFragmentManager(), null);
			} else {
				new LineFetchAsyncTask().execute(LINEFETCHURL, null);
			}

			break;
		case R.id.query_flight_dest:
			if (oriCode == null) {
				Toast.makeText(this, "请先选择出发城市", Toast.LENGTH_SHORT).show();
				break;
			}
			tag = "arrive";
			cs.clear();
			// With routes A→B, A→C and D→B and oriCode A, cs ends up holding A→B and A→C; if
			// nothing matches, no dialog opens.
			for (int i = 0; i < allLines.size(); i++) {
				LineInfo line = allLines.get(i);
				if (line.getOri().equals(oriCode)) {
					cs.add(line);
				}
			}

			if (cs.size() > 0) {
				CitySelectorDialog2 citySelector = new CitySelectorDialog2(cs, tag);
				citySelector.show(getFragmentManager(), null);
			}

			break;
		case R.id.query_flight_start_date_container:
			// 日历选择时间
			Intent intent = new Intent(this, CalendarSelectActivity.class);
			// A round trip asks the calendar for both dates at once, handled under code 100.
			if (tripState == 1) {
				intent.putExtra("multible", true);
				intent.putExtra("title1", "去程日期");
				intent.putExtra("title2", "回程日期");
			}
			this.startActivityForResult(intent, 100);

			break;
		case R.id.query_flight_back_date_container:
			Intent intnt = new Intent(this, CalendarSelectActivity.class);
			this.startActivityForResult(intnt, 101);

			break;
		case R.id.query_flight_search:
			// Checks run in order and only the first missing field is reported; the return date
			// counts as missing when null or "", and only for round trips.
			if (oriCode == null) {
				Toast.makeText(this, "请选择出发城市", Toast.LENGTH_SHORT).show();
				break;
			}

			if (destCode == null) {
				Toast.makeText(this, "请选择到达城市", Toast.LENGTH_SHORT).show();
				break;
			}

			if (startTime == null) {
				Toast.makeText(this, "请选择出发日期", Toast.LENGTH_SHORT).show();
				break;
			}

			if (TextUtils.isEmpty(backTime) && tripState == 1) {
				Toast.makeText(this, "请选择回程日期", Toast.LENGTH_SHORT).show();
				break;
			}

			Intent itent = new Intent(this, NewFlightListActivity.class);
			itent.putExtra("oriCode", oriCode);
			itent.putExtra("destCode", destCode);
			itent.putExtra("tripState", tripState);
			itent.putExtra("startTime", startTime);
			itent.putExtra("backTime", backTime);
			itent.putExtra("oriCnName", oriCnName);
			itent.putExtra("destCnName", destCnName);
			itent.putExtra("state", "go");
			this.startActivity(itent);

			break;
		}
	}

	/**
	 * Copies six string fields; getString throws JSONException when a key is absent, which ends
	 * the caller's parse.
	 */
	private LineInfo parseJSONObject(final JSONObject obj) throws JSONException{
		LineInfo info = new LineInfo();
		info.setOri(obj.getString("ori"));
		info.setOricname(obj.getString("oricname"));
		info.setOriename(obj.getString("oriename"));
		info.setDest(obj.getString("dest"));
		info.setDestcname(obj.getString("destcname"));
		info.setDestename(obj.getString("destename"));
		
		return info;
	}
	
	/**
	 * Takes the URL in args[0] and an optional parameter map in args[1]; the request runs off the
	 * UI thread and onPostExecute runs on it.
	 */
	class LineFetchAsyncTask extends AsyncTask<Object, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(Object... args) {
			String url = (String) args[0];
			Map<String, String> params = (Map<String, String>) args[1];
			return HttpClientUtil.queryJsonRs(url, params, QueryFlightActivity.this);
		}

		@Override
		protected void onPostExecute(final JSONObject result) {
			try {
				// A non-null "timeout" key marks a network failure, which shows an alert and
				// returns without opening the dialog.
				if(!result.isNull("timeout")){
					ViewTool.buildAlertDialog(QueryFlightActivity.this, "网络异常");
					return;
				}else{
					JSONArray array = result.getJSONArray("line");
					// An empty array leaves the previous lists untouched.
					if (array.length() > 0) {
						cities.clear();
						allLines.clear();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							LineInfo info = parseJSONObject(obj);
							allLines.add(info);
							boolean existed = false;
							// Linear scan over cities to keep only the first route per origin
							// code, making the loop quadratic in the number of routes.
							for (int j = 0; j < cities.size(); j++) {
								LineInfo line = cities.get(j);
								if (line.getOri().equals(info.getOri())) {
									existed = true;
									break;
								}
							}

							if (existed == false) {
								cities.add(info);
							}
						}
					}
				}

			} catch (Exception e) {
			}

			// Also reached after a parse exception, so the dialog shows whatever cities holds at
			// that point.
			CitySelectorDialog2 citySelector = new CitySelectorDialog2(cities, tag);
			citySelector.show(getFragmentManager(), null);
		}

	}

	@Override
	public void onLineSelected(LineInfo info) {
		// The origin side takes the route's origin code and name; the destination side takes its
		// destination code and name.
		if (tag.equals("start")) {
			((TextView) ori).setText(info.getOricname());
			oriCode = info.getOri();
			oriCnName = info.getOricname();
		} else if (tag.equals("arrive")) {
			((TextView) dest).setText(info.getDestcname());
			destCode = info.getDest();
			destCnName = info.getDestcname();
		}
	}

	@Override
	public void handlePostedJsonRs(final JSONObject result,final String sflag) {
		try {
			if (!result.isNull("timeout")) {
				ViewTool.buildAlertDialog(QueryFlightActivity.this, "网络异常");
			} else {
				
				if(sflag.equals("line")){
					JSONArray array = result.getJSONArray("line");
					if (array.length() > 0) {
						cities.clear();
						allLines.clear();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							LineInfo info = parseJSONObject(obj);
							allLines.add(info);
							boolean existed = false;
							for (int j = 0; j < cities.size(); j++) {
								LineInfo line = cities.get(j);
								if (line.getOri().equals(info.getOri())) {
									existed = true;
									break;
								}
							}
	
							if (existed == false) {
								cities.add(info);
							}
						}
					}
					// Once the origins are known, the label of a preset origin (the local airport)
					// is set to its name; if that code is not among the origins, the label stays
					// as it was while oriCode keeps the code.
					if(oriCode != null){
						for (int i = 0; i < cities.size(); i++) {
							LineInfo info = cities.get(i);
							if(info.getOri().equals(oriCode)){
								((TextView) ori).setText(info.getOricname());
								oriCnName = info.getOricname();
							}
						}
					}
					
				} else {
					// A missing or null "airport" leaves no origin preselected.
					oriCode = result.isNull("airport") ? null : result.getString("airport");
					new  BasicAsyncTask(this, "line").execute(LINEFETCHURL);
				}

			}

		} catch (JSONException e) {
			// A parse error can leave the lists partly rebuilt, since they were cleared before the
			// failing item.
			ViewTool.showToastMsg(this, "数据解析异常");
		}
		
	}
}
