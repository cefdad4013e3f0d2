/*
 * Flight search form: the user picks one-way or round trip, an origin and a destination from the
 * server's route list, and the travel dates, and the search button then opens the flight list with
 * those choices. On creation the screen asks the server for the local airport code, and
 * handlePostedJsonRs chains that reply into a second request for every route, so the origin field
 * can be prefilled. The route lists, the chosen codes and names, the dates and tripState are
 * shared by the click handler, the calendar results, the city dialog callback and both response
 * handlers.
 */
package com.garbenia.booking.ui.home;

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
import com.garbenia.booking.model.LineInfo;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.BasicAsyncTask;
import com.garbenia.booking.tools.DateUtils;
import com.garbenia.booking.tools.HttpClientUtil;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.ViewTool;
import com.garbenia.booking.ui.BaseActivity;
import com.garbenia.booking.ui.CalendarSelectActivity;
import com.garbenia.booking.ui.CitySelectorDialog2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryFlightActivity extends BaseActivity implements
		View.OnClickListener, CitySelectorDialog2.GridLineSelectListener, BasicAsyncTask.OnPostedJsonRsListener {
	private Button onewayButton, roundTripButton;
	/**
	 * 1 means round trip and 0 means one way. The screen starts in round-trip mode, so a return
	 * date is required until the one-way button is pressed.
	 */
	private int tripState = 1;
	private TextView departDateText, returnDateText;
	private View startCityView, arriveCityView, dateView, calendarLayout,
			searchButton;
	/**
	 * Dates are kept as "yyyy-MM-dd E" text, the same pattern used to parse them when comparing.
	 * oriCode and destCode stay null until they are chosen, and the search button checks for that.
	 */
	private String departDate, returnDate, oriCode, destCode, selectType, oriCnName, destCnName;
	/**
	 * Built from HttpClientUtil.BASEURL once, when the activity object is created, so it uses
	 * whatever base address is set at that moment.
	 */
	public final String lineUrl = HttpClientUtil.BASEURL + "/GetFlightLine";

	/**
	 * Holds one route per distinct origin code, the first route seen for each, and fills the
	 * origin picker; for example, routes A→B, A→C and D→A give A→B and D→A.
	 */
	private List<LineInfo> originLines = new ArrayList<LineInfo>();
	/**
	 * Holds every route returned by the server; destLines is rebuilt from it, filtered by origin
	 * code, each time the destination picker opens.
	 */
	private List<LineInfo> allLines = new ArrayList<LineInfo>();

	private List<LineInfo> destLines = new ArrayList<LineInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBarUtils.setAll(this, "航班查询");
		setContentView(R.layout.activity_query_flight);
		slidingMenu = SlidingMenuTool.setSlidingMenu(this);

		onewayButton = (Button) findViewById(R.id.oneway_btn);
		roundTripButton = (Button) findViewById(R.id.round_trip_btn);
		onewayButton.setOnClickListener(this);
		roundTripButton.setOnClickListener(this);

		startCityView = findViewById(R.id.start_city);
		arriveCityView = findViewById(R.id.destination_city);
		dateView = findViewById(R.id.go_date_layout);
		departDateText = (TextView) findViewById(R.id.go_date);
		calendarLayout = findViewById(R.id.arrive_date_layout);
		returnDateText = (TextView) findViewById(R.id.arrive_date);

		searchButton = findViewById(R.id.search_flight_btn);

		dateView.setOnClickListener(this);
		calendarLayout.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		startCityView.setOnClickListener(this);
		arriveCityView.setOnClickListener(this);
		
		// The default departure date is tomorrow. No return date is set, so a round-trip search is
		// blocked until one is chosen.
		Calendar ca = Calendar.getInstance();
		ca.add(Calendar.DAY_OF_MONTH, 1);
		departDate = DateUtils.parseDateToString(ca.getTime(), "yyyy-MM-dd E");
		departDateText.setText(departDate);
		slidingMenu = SlidingMenuTool.setSlidingMenu(this);
		
		//获取起城市的地理编码
		oriCode = null;
		// The reply reaches handlePostedJsonRs with no "line" tag, which stores the airport code
		// and then requests the route list.
		String url = HttpClientUtil.BASEURL + "/GetLocalName";
		new BasicAsyncTask(this).execute(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.oneway_btn: // 单程
			// Acts only on a real change of mode, so repeated taps do not replay the animation.
			if (tripState != 0) {
				tripState = 0;
				onewayButton.setTextColor(getResources().getColor(
						R.color.bg_color));
				onewayButton.setBackgroundResource(R.drawable.panel_left_click);
				roundTripButton.setTextColor(getResources().getColor(
						R.color.white));
				roundTripButton.setBackgroundResource(R.drawable.panel_right);

				AlphaAnimation dis = new AlphaAnimation(1f, 0f);
				dis.setDuration(500);
				// Fades the return-date row out and hides it. In one-way mode returnDate is not
				// checked, but whatever it holds is still passed to the search.
				calendarLayout.setAnimation(dis);
				calendarLayout.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.round_trip_btn: // 往返
			if (tripState != 1) {
				tripState = 1;
				roundTripButton.setTextColor(getResources().getColor(
						R.color.bg_color));
				roundTripButton.setBackgroundResource(R.drawable.panel_right_click);
				onewayButton.setTextColor(getResources().getColor(
						R.color.white));
				onewayButton.setBackgroundResource(R.drawable.panel_left);

				// Scales the return-date row up from zero around its centre as it becomes visible
				// again.
				ScaleAnimation smaller = new ScaleAnimation(0f, 1f, 0f, 1f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				smaller.setDuration(500);
				calendarLayout.setAnimation(smaller);
				calendarLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.start_city: // 出发城市
			// originLines stays empty until the route list reply has been parsed, so the picker
			// cannot open before then.
			if(originLines.size()<=0){
				ViewTool.showToastMsg(this, "地理位置获取中....请稍后");
				return;
			}
			selectType = "start";
			final TextView placeholder1 = (TextView)arriveCityView;
			// Changing the origin clears the chosen destination and its label, because the
			// destination choices depend on the origin.
			placeholder1.setText(R.string.arrive_city_hint);

			destCode = null;
			destCode = null;
			final TextView onView = (TextView)arriveCityView;
			onView.setText("到达城市");
			if(originLines.size()>0){
				new CitySelectorDialog2(originLines, selectType).show(
						getFragmentManager(), null);
			}else{
				new LoadLinesTask().execute(lineUrl, null);
			}
			break;
		case R.id.destination_city: // 到达城市
			if(oriCode==null){
				Toast.makeText(this, "请先选择出发城市", Toast.LENGTH_SHORT).show();
				return;
			}
			selectType = "arrive";
			// Rebuilds the destination choices from allLines, keeping only routes whose origin
			// equals the current oriCode; if none match, no dialog opens.
			destLines.clear();
			final String oriCode2 = oriCode;
			for(LineInfo line : allLines){
				if(line.getOri().equals(oriCode2)){
					destLines.add(line);
				}
			}
			if(destLines.size()>0){
				new CitySelectorDialog2(destLines, selectType).show(
						getFragmentManager(), null);
			}
			break;
		case R.id.go_date_layout: // 时间选择 
			Intent intent = new Intent(this, CalendarSelectActivity.class);
			// In round-trip mode the calendar is asked for two dates, returned as "date1" and
			// "date2"; in one-way mode it returns a single "date". Request code 100 routes the
			// result to the matching case in onActivityResult.
			if (tripState == 1) {
				intent.putExtra("multible", true);
				intent.putExtra("title1", "去程日期");
				intent.putExtra("title2", "回程日期");
			}
			startActivityForResult(intent, 100);
			break;
		case R.id.arrive_date_layout: //回程时间
			Intent intent1 = new Intent(this, CalendarSelectActivity.class);
			// Request 101 picks only the return date, which is checked against departDate when it
			// comes back.
			startActivityForResult(intent1, 101);
			break;
		case R.id.search_flight_btn:
			if(oriCode==null){
				Toast.makeText(this, "请选择出发城市", Toast.LENGTH_SHORT).show();
				return;
			}
			if(destCode==null){
				Toast.makeText(this, "请选择到达城市", Toast.LENGTH_SHORT).show();
				return;
			}
			if(departDate==null){
				Toast.makeText(this, "请选择出发日期", Toast.LENGTH_SHORT).show();
				return;
			}
			// A return date is required only for round trips. An empty string, which is set after
			// a rejected return date, counts as missing.
			if(TextUtils.isEmpty(returnDate)&&tripState==1){
				Toast.makeText(this, "请选择回程日期", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// The trip type, both codes, both dates and both city names go to the flight list.
			// backTime may be null or empty for one-way searches, and "state" is always "go" from
			// this screen.
			Intent searchIntent = new Intent(this, NewFlightListActivity.class);
			searchIntent.putExtra("oriCode", oriCode);
			searchIntent.putExtra("destCode", destCode);
			searchIntent.putExtra("tripState", tripState);
			searchIntent.putExtra("startTime", departDate);
			searchIntent.putExtra("backTime", returnDate);
			
			searchIntent.putExtra("oriCnName", oriCnName);
			searchIntent.putExtra("destCnName", destCnName);
			searchIntent.putExtra("state", "go");
			startActivity(searchIntent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled calendar screen changes nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100:
				if (tripState == 0) {
					departDate = data.getStringExtra("date");
					departDateText.setText(departDate);
				} else {
					departDate = data.getStringExtra("date1");
					departDateText.setText(departDate);
					// If no second date comes back, the earlier return date is kept and is still
					// checked against the new departure date below.
					String mreturnDate = data.getStringExtra("date2");
					if(!TextUtils.isEmpty(mreturnDate)){
						returnDateText.setText(mreturnDate);
						returnDate = mreturnDate;
					}
					
					// A return date before departure is rejected: the field is reset to its prompt
					// and returnDate to empty, so the search button asks for it again. A same-day
					// return passes, because only a negative compare result is rejected.
					if(!TextUtils.isEmpty(returnDate)){
						Date d1 = DateUtils.parseStringToDate(returnDate, "yyyy-MM-dd E"); //返程日期
						Date d2 = DateUtils.parseStringToDate(departDate, "yyyy-MM-dd E"); //出发日期
						int result = DateUtils.compare(d1, d2);
						if (result < 0) {
							Toast.makeText(QueryFlightActivity.this, "回程日期应当不小于出发日期",
									0).show();
							returnDateText.setText("请选择回程日期");
							returnDate = "";
						}
					}
					
				}
				break;
			case 101: //返程时间
				returnDate = data.getStringExtra("date");
				Date d1 = DateUtils.parseStringToDate(returnDate, "yyyy-MM-dd E"); //返程日期
				Date d2 = DateUtils.parseStringToDate(departDate, "yyyy-MM-dd E"); //出发日期
				int result = DateUtils.compare(d1, d2);
				// Applies the same rule as request 100. Returning early leaves the prompt text in
				// place instead of showing the rejected date.
				if (result < 0) {
					Toast.makeText(QueryFlightActivity.this, "回程日期应当不小于出发日期",
							0).show();
					returnDateText.setText("请选择回程日期");
					returnDate = "";
					return;
				}
				
				returnDateText.setText(returnDate);
				break;
			}
		}
	}
	
	@Override
	public void onLineSelected(LineInfo line){
		// selectType was set by the click that opened the dialog, so this one callback fills
		// either the origin fields or the destination fields.
		if (selectType.equals("start")) {
			((TextView) startCityView).setText(line.getOricname());
			oriCode = line.getOri();
			oriCnName = line.getOricname();
		} else if (selectType.equals("arrive")){
			((TextView) arriveCityView).setText(line.getDestcname());
			destCode = line.getDest();
			destCnName = line.getDestcname();
		}
	}
	
	/**
	 * AsynTask类负责异步加载航线数据集，完成后弹出出发城市选择框
	 */
	class LoadLinesTask extends AsyncTask<Object, Void, JSONObject> {
		/**
		 * Runs off the main thread. params[0] is the URL and params[1] is the request parameter
		 * map, which the start-city click passes as null.
		 */
		@Override
		protected JSONObject doInBackground(Object... params) {
			JSONObject result = HttpClientUtil.queryJsonRs((String) params[0],
					(Map) params[1], QueryFlightActivity.this);
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject jsonObj) {
			try {
				// A non-null "timeout" key means the request failed: an alert is shown and no
				// dialog opens.
				if (!jsonObj.isNull("timeout")) {// 网络异常
					ViewTool.buildAlertDialog(QueryFlightActivity.this, "网络异常");
					return;
				}

				// Parses the reply the same way as the "line" branch of handlePostedJsonRs. An
				// empty array leaves both lists as they were; otherwise both lists are rebuilt and
				// origins are deduplicated.
				JSONArray lines = jsonObj.getJSONArray("line");
				if (lines.length() > 0) {
					originLines.clear();
					allLines.clear();
					for (int i = 0; i < lines.length(); i++) {
						JSONObject obj = lines.getJSONObject(i);
						LineInfo lineInfo = parseLineInfo(obj);
						allLines.add(lineInfo);
						boolean isHave = false;
						for (int j = 0; j < originLines.size(); j++) {
							LineInfo line = originLines.get(j);
							if (line.getOri().equals(lineInfo.getOri())) {
								isHave = true;
								break;
							}
						}

						if (!isHave) {
							originLines.add(lineInfo);
						}
					}
				}
			} catch (Exception e) {
			}
			// Runs after parsing even if parsing threw, so the dialog opens with whatever
			// originLines holds at that point.
			new CitySelectorDialog2(originLines, selectType).show(
					getFragmentManager(), null);
		}
	}

	/**
	 * Reads the six route fields. getString throws JSONException if any key is missing, and the
	 * callers catch it with both lists left partly filled.
	 */
	private LineInfo parseLineInfo(JSONObject lines) throws JSONException {
		LineInfo lineInfo = new LineInfo();
		lineInfo.setOri(lines.getString("ori"));
		lineInfo.setOricname(lines.getString("oricname"));
		lineInfo.setOriename(lines.getString("oriename"));
		lineInfo.setDest(lines.getString("dest"));
		lineInfo.setDestcname(lines.getString("destcname"));
		lineInfo.setDestename(lines.getString("destename"));
		return lineInfo;
	}

	@Override
	public void handlePostedJsonRs(JSONObject jsonObj, String datasource) {
		try {
			if (!jsonObj.isNull("timeout")) {// 网络异常
				ViewTool.buildAlertDialog(QueryFlightActivity.this, "网络异常");
				return;
			}
			
			if(datasource.equals("line")){
				JSONArray lines = jsonObj.getJSONArray("line");
				if (lines.length() > 0) {
					originLines.clear();
					allLines.clear();
					for (int i = 0; i < lines.length(); i++) {
						JSONObject obj = lines.getJSONObject(i);
						LineInfo lineInfo = parseLineInfo(obj);
						allLines.add(lineInfo);
						boolean isHave = false;
						// This linear scan keeps only the first route for each origin code.
						for (int j = 0; j < originLines.size(); j++) {
							LineInfo line = originLines.get(j);
							if (line.getOri().equals(lineInfo.getOri())) {
								isHave = true;
								break;
							}
						}

						if (!isHave) {
							originLines.add(lineInfo);
						}
					}
				}
				
				// Once the routes are known, the airport code from the first reply is matched
				// against them to show its city name in the origin field and set oriCnName. If no
				// route starts there, oriCode stays set and the field is left unchanged.
				if (oriCode != null) {
					for (int j = 0; j < originLines.size(); j++) {
						LineInfo line = originLines.get(j);
						if (line.getOri().equals(oriCode)) {
							((TextView) startCityView).setText(line.getOricname());
							oriCnName = line.getOricname();
						}
					}
				}
			}else{
				// A missing "airport" value leaves oriCode null, so the user must pick an origin.
				// The route request is tagged "line", so its reply takes the branch above.
				oriCode = jsonObj.isNull("airport") ? null : jsonObj.getString("airport");
				new BasicAsyncTask(this, "line").execute(lineUrl);
			}
		} catch (JSONException e) {
			ViewTool.showToastMsg(this, "数据解析异常");
		}
	}
}
