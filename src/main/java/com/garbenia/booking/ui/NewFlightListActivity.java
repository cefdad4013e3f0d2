/*
 * Lists the flights of one leg of a one-way or round trip and shows the lowest fares for the day
 * before, the chosen day and the day after. onCreate reads the search from the launching Intent,
 * works out the neighbouring dates and starts two background requests tagged "getPrices" and
 * "getFlights". Both answers come back through handlePostedJsonRs, which branches on that tag. The
 * day arrows move currDate by one day and send both requests again. A row tap opens the detail
 * screen with the leg's flight JSON, and the calendar button opens a price calendar; all these
 * paths share currDate, traveldate, returndate, state and tripState.
 */
package com.garbenia.booking.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenia.booking.R;
import com.garbenia.booking.config.ApiConfig;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.BasicAdapter;
import com.garbenia.booking.tools.BasicAsyncTask;
import com.garbenia.booking.tools.DateUtils;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.ViewTool;
import com.garbenia.booking.ui.calendar.RoundTripPriceCalendar;
import com.garbenia.booking.ui.calendar.SingleTripPriceCalendar;
import com.garbenia.booking.ui.widget.ExplainDiffServiceDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for its own async requests, as the row-view provider for BasicAdapter and
 * as the list's click handler.
 */
public class NewFlightListActivity extends BaseActivity implements
		BasicAsyncTask.OnPostedJsonRsListener, BasicAdapter.ListItemViewProvider, AdapterView.OnItemClickListener {

	/**
	 * Each successful flight response replaces this adapter; onItemClick reads the tapped row's
	 * JSONObject from it.
	 */
	private BasicAdapter adapter;
	/** 航班列表__数据请求URL（真实的网络请求地址） */
	private String url = ApiConfig.url("https://www.airline.example/app/GetFlight");

	/**
	 * A value of 1 means round trip, so returndate is parsed and sent to both services; 0 means
	 * one way. It defaults to 1 when the extra is absent.
	 */
	private int tripState;

	/** 航班价格-url（真实） */
	private String url3 = ApiConfig.url("https://www.airline.example/app/GetPrices");

	private TextView currDay; // 当前日期
	private TextView prevdayPrice,nextdayPrice,currdayPrice; // 前一天，后一天,当前日期的价格

	private ListView listview;
	/** 遮罩 */
	private ProgressDialog layerMask;


	private String oriCode; // 出发机场代码
	private String destCode; // 到达机场代码
	/**
	 * The yyyy-MM-dd day shown for the current leg. After getCurrDate it equals traveldate on the
	 * outbound leg and returndate on the return leg.
	 */
	private String currDate; // 点击的日期
	private String prevDate; // 前一天
	private String nextDate; // 后一天

	private String startTime; // 出发时间
	private String backTime = "";// 返程时间

	/**
	 * These two dates are sent with both requests; a day shift changes only the one that belongs
	 * to the current leg.
	 */
	private String traveldate = "";// 当前出发日期
	private String returndate = "";// 当前返回日期

	private String oriCnName;
	private String destCnName;

	/**
	 * "go" selects the outbound leg; any other value is handled as the return leg.
	 */
	private String state;// 标识是去程还是返程

	private View progressbar;// 进度条
	private View nodata;
	private View dates;
	/**
	 * Both requests can time out in the same round, so this flag lets only the first one show the
	 * alert; getPrice clears it before each new round.
	 */
	private boolean timeout=false;
	
	private String orderid;
	
	/**
	 * On the return leg, only backflight entries whose pcode and procode both equal these two
	 * values are kept.
	 */
	private String pcode;//返程航班筛选条件
	
	private String procode;//返程航班筛选条件
	
	/**
	 * Raw JSON text of the flight arrays, passed on whole to the detail screen together with the
	 * tapped position.
	 */
	private String jgoflights;
	
	private String jbackflights="";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBarUtils.setAll(this, "");
		setContentView(R.layout.activity_flt_list_new);
		// 初始化抽屉
		slidingMenu = SlidingMenuTool.setSlidingMenu(this);
		// Must run before getFltsIfo, which writes currDay and, through checkCurrDate, changes the
		// visibility of prevdayPrice.
		initWidgets();
		getFltsIfo();
		// Shown on every creation; the decor padding is removed and the width set to MATCH_PARENT
		// so the dialog spans the screen.
		ExplainDiffServiceDialog dialog = new ExplainDiffServiceDialog(this);
		Window win = dialog.getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		win.setAttributes(lp);
		dialog.show();

	}

	/**
	 * 
	 * 修改描述:初始化控件
	 */
	private void initWidgets() {
		currDay = (TextView) findViewById(R.id.new_list_day);
		listview = (ListView) findViewById(R.id.new_flt_list_listview);
		prevdayPrice = (TextView) findViewById(R.id.new_list_lday);
		nextdayPrice = (TextView) findViewById(R.id.new_list_rday);
		currdayPrice=(TextView)findViewById(R.id.new_list_day_price);
		progressbar = findViewById(R.id.new_flt_list_progressbar);
		nodata = findViewById(R.id.new_list_nodata);
		dates = findViewById(R.id.new_list_dates);
		listview.setOnItemClickListener(this);

	}

	/**
	 * 
	 * 修改描述:获取或初始化机票信息
	 */
	private void getFltsIfo() {
		// startTime and backTime must start with a yyyy-MM-dd date: substring(0, 10) takes that
		// date and substring(5) shows the text after the year. state must be present, since equals
		// is called on it.
		Intent it = getIntent();
		oriCode = it.getStringExtra("oriCode");
		destCode = it.getStringExtra("destCode");
		tripState = it.getIntExtra("tripState", 1);
		startTime = it.getStringExtra("startTime");
		backTime = it.getStringExtra("backTime");
		oriCnName = it.getStringExtra("oriCnName");
		destCnName = it.getStringExtra("destCnName");
		state = it.getStringExtra("state");
		pcode = it.getStringExtra("pcode");
		procode = it.getStringExtra("procode");
		traveldate = startTime.substring(0, 10);
		// backTime is read only for round trips, so a one-way launch may leave it out.
		if (tripState == 1) {
			returndate = backTime.substring(0, 10);
		}
		if (state.equals("go")) {
			getTitleView().setText(oriCnName + "-" + destCnName);
			currDay.setText(startTime.substring(5));
			currDate = startTime.substring(0, 10);
		} else {
			getTitleView().setText(destCnName + "-" + oriCnName);
			currDay.setText(backTime.substring(5));
			currDate = backTime.substring(0, 10);

		}
		// genDate has to set prevDate and nextDate before any price response arrives, because
		// handlePostedJsonRs matches fare dates against them.
		checkCurrDate(currDate);
		genDate(currDate);
		refreshPrices();
		refreshFlights();
	}


	@Override
	public void handlePostedJsonRs(JSONObject result, String sflag) {
		try {
			if (!result.isNull("timeout")) {
				if (!timeout) {
					ViewTool.buildAlertDialog(this, "网络异常");
					progressbar.setVisibility(View.GONE);
					 timeout = true;
				}
			} else {
				if (result.isNull("errorcode")) {
					if (sflag.equals("getPrices")) {
						JSONArray jarray = result.getJSONArray("fareinfos");
						currdayPrice.setText("");
						prevdayPrice.setText("");
						nextdayPrice.setText("");
						for (int i = 0; i < jarray.length(); i++) {
							JSONObject jobj = jarray.getJSONObject(i);
							String godate = jobj.getString("godate");
							String backdate = jobj.getString("backdate");
							// One-way: godate alone decides which label gets the price.
							if (tripState == 0 && state.equals("go")) {
								if (godate.equals(currDate)) {
									currdayPrice.setText("￥"+jobj.getString("price"));
								} else if (godate.equals(prevDate)) {
									prevdayPrice.setText("￥"+jobj.getString("price"));
								} else if (godate.equals(nextDate)) {
									nextdayPrice.setText("￥"+jobj.getString("price"));
								}
							} else if (tripState == 1 && state.equals("go")) {
								if (godate.equals(currDate)
										&& backdate.equals(returndate))
									currdayPrice.setText("￥"+jobj.getString("price"));
								else if (godate.equals(prevDate)
										&& backdate.equals(returndate))
									prevdayPrice.setText("￥"+jobj.getString("price"));
								else if (godate.equals(nextDate)
										&& backdate.equals(returndate))
									nextdayPrice.setText("￥"+jobj.getString("price"));
							} else {
								if (godate.equals(traveldate)
										&& backdate.equals(currDate))
									currdayPrice.setText("￥"+jobj.getString("price"));
								if (godate.equals(traveldate)
										&& backdate.equals(prevDate))
									prevdayPrice.setText("￥"+jobj.getString("price"));
								if (godate.equals(traveldate)
										&& backdate.equals(nextDate))
									nextdayPrice.setText("￥"+jobj.getString("price"));
							}
						}
					} else if (sflag.equals("getFlights")) {
						progressbar.setVisibility(View.GONE);
						listview.setVisibility(View.VISIBLE);
						// orderid and the outbound array are kept on either leg, because
						// onItemClick forwards them.
						orderid=result.getString("orderid");
						jgoflights=result.getJSONArray("goflight").toString();
						if (tripState == 1) {
							jbackflights = result.getJSONArray("backflight")
									.toString();
							// The filtered subset replaces the full backflight text, so the detail
							// screen receives only the matching return flights.
							if (state.equals("back")) {
								JSONArray jresult = result
										.getJSONArray("backflight");
								JSONArray jtmp = new JSONArray();
								for (int j = 0; j < jresult.length(); j++) {
									JSONObject jback = jresult.getJSONObject(j);
									String jpcode = jback.getString("pcode");
									String jprocode = jback
											.getString("procode");
									if (jpcode.equals(pcode)
											&& jprocode.equals(procode)) {
										jtmp.put(jback);
									}
								}
								jbackflights = jtmp.toString();
							}

						}
						JSONArray jtmpdatas=null;
						if (state.equals("go")) {
							jtmpdatas = (JSONArray) result.get("goflight");
						} else {
							jtmpdatas=new JSONArray(jbackflights);
						}
						adapter = null;
						adapter = new BasicAdapter(this,  jtmpdatas);
						listview.setAdapter(adapter);
					}
				} else if (sflag.equals("getFlights")) {
					nodata.setVisibility(View.VISIBLE);
					dates.setVisibility(View.GONE);
					progressbar.setVisibility(View.GONE);
					listview.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			// Any parse failure, such as a missing key, ends up here. The spinner is hidden only
			// for the flight request, since refreshPrices never shows it.
			if ("getFlights".equals(sflag)) {
				progressbar.setVisibility(View.GONE);
			}
			ViewTool.showToastMsg(this);
		}
	}

	@Override
	public View defineItemView(Object data, View convertView, ViewGroup parent,
			String sflag) {
		// A new row is inflated on every call and convertView is not reused. The row height is
		// 100dp, converted to pixels.
		JSONObject jdata = (JSONObject) data;
		convertView = getLayoutInflater().inflate(R.layout.new_flt_list_item,
				null);
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				ViewTool.dip2px(this, 100));
		convertView.setLayoutParams(param);
		TextView oritem = (TextView) convertView
				.findViewById(R.id.new_flt_list_item_ori);
		TextView oritime = (TextView) convertView
				.findViewById(R.id.new_flt_list_item_oritime);
		TextView notype = (TextView) convertView
				.findViewById(R.id.new_flt_list_item_notype);
		TextView desttem = (TextView) convertView
				.findViewById(R.id.new_flt_list_item_dest);
		TextView desttime = (TextView) convertView
				.findViewById(R.id.new_flt_list_item_desttime);
		TextView lowestprice = (TextView) convertView
				.findViewById(R.id.new_flt_list_item_price);
		TextView ptype= (TextView) convertView
				.findViewById(R.id.new_flt_list_item_product);
		try {
			// Only the first segment of a row's "flight" array fills the time and airport fields.
			JSONObject jflt = jdata.getJSONArray("flight").getJSONObject(0);
			oritem.setText(jflt.getString("oriapcn") + jflt.getString("oritem"));
			oritime.setText(jflt.getString("oritime"));
			notype.setText(jflt.getString("fltno") + " | "
					+ jflt.getString("aircrafttype"));
			desttem.setText(jflt.getString("destapcn") + jflt.getString("desttem"));
			desttime.setText(jflt.getString("desttime"));
			int fare01=jdata.getInt("fare01");
			int fare02=jdata.getInt("fare02");
			int fare03=jdata.getInt("fare03");
			// The first positive fare in the order fare01, fare02, fare03 is shown with its
			// product name. For example, fare01=0, fare02=580 and fare03=900 shows ￥580 with the
			// second product. If no fare is positive, the row is marked sold out.
			if(fare01<=0&&fare02<=0&&fare03<=0){
				lowestprice.setText("售罄");
				ptype.setText("精打细算");
			}else if(fare01>0){
				lowestprice.setText("￥" + fare01);
				ptype.setText("精打细算");
			}else if(fare02>0){
				lowestprice.setText("￥" + fare02);
				ptype.setText("灵动实惠");
			}else if(fare03>0){
				lowestprice.setText("￥" + fare03);
				ptype.setText("尊贵甄选");
			}
		} catch (JSONException e) {
			ViewTool.showToastMsg(this);
		}
		// Rows with a non-empty "via" are greyed out, and onItemClick refuses to open them.
		if(!TextUtils.isEmpty(jdata.optString("via"))){
			convertView.setBackgroundColor(Color.LTGRAY);
		}
		return convertView;
	}

	/**
	 * 点击获取价格
	 * 
	 * @param view
	 */
	public void getPrice(View view) {
		int id = view.getId();
		timeout=false;//恢复时间为未超时
		switch (id) {
		case R.id.new_list_lday_tcon: {
			// The previous-day arrow does nothing when the shown day is today by the device clock,
			// so this button never steps before today. The next-day arrow has no upper limit.
			String now = DateUtils.parseDateToString(new Date(), "yyyy-MM-dd");
			if(!currDate.equals(now)){
				getCurrDate(currDate, -1);
				checkCurrDate(currDate);
				genDate(currDate);
				refreshPrices();
				refreshFlights();
				final Animation translatein = AnimationUtils.loadAnimation(this,
						R.anim.translatein);
				currDay.setAnimation(translatein);// 设置提示动画
				currdayPrice.setAnimation(translatein);
			}
			break;
		}
		case R.id.new_list_rday_tcon: {
			getCurrDate(currDate, 1);
			checkCurrDate(currDate);
			genDate(currDate);
			refreshPrices();
			refreshFlights();
			final Animation translatein = AnimationUtils.loadAnimation(this,
					R.anim.translatein);
			currDay.setAnimation(translatein);// 设置提示动画
			currdayPrice.setAnimation(translatein);
			break;
		}

		default:
			break;
		}
	}

	/**
	 * 刷新价格
	 */
	private void refreshPrices() {
		String tempurl;
		// Asks for fares three days around the dates; for round trips returndate is appended.
		// traveldate and returndate already follow currDate through getCurrDate.
		tempurl = url3 + "?ori=" + oriCode + "&dest=" + destCode
				+ "&traveldate=" + traveldate + "&currency=CNY&arounddays=3";
		if (tripState == 1) {
			tempurl += ("&returndate=" + returndate);
		}
		new BasicAsyncTask(this, "getPrices").execute(tempurl, null);
	}

	/**
	 * 刷新航班信息
	 */
	private void refreshFlights() {
		// The list stays hidden behind the spinner until the getFlights response arrives.
		progressbar.setVisibility(View.VISIBLE);
		listview.setVisibility(View.GONE);
		Map<String, Object> params = ViewTool.getParamsCon();
		params.put("ori", oriCode);
		params.put("dest", destCode);
		params.put("traveldate", traveldate);
		params.put("currency", "CNY");
		if (tripState == 1) {
			params.put("returndate", returndate);
		}
		new BasicAsyncTask(this, "getFlights").execute(url, params);
	}

	/**
	 * 
	 * 修改描述:获取当前日期和条件
	 * 
	 * @param date
	 * @param days
	 */
	private void getCurrDate(String date, int days) {
		// Calendar.add carries across month and year ends, so adding 1 to the last day of a month
		// gives the 1st of the next month. The label adds the weekday through the "E" pattern.
		Date curr = DateUtils.parseStringToDate(date, "yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		c.setTime(curr);
		c.add(Calendar.DATE, days);
		currDate = DateUtils.parseDateToString(c.getTime(), "yyyy-MM-dd");
		currDay.setText(DateUtils.parseDateToString(c.getTime(), "MM-dd E"));
		if (state.equals("go")) {
			traveldate = currDate;
		} else {
			returndate = currDate;
		}
	}

	/**
	 * 
	 * 修改描述:判断是不是当天
	 * 
	 * @param date
	 */
	private void checkCurrDate(String date) {
		Calendar c = Calendar.getInstance();
		String now = DateUtils.parseDateToString(c.getTime(), "yyyy-MM-dd");
		// Hides the previous-day price when the given date is today's date on the device.
		if (date.equals(now)) {
			prevdayPrice.setVisibility(View.GONE);
		} else {
			prevdayPrice.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 
	 * 修改描述:获取前一天和后一天
	 * 
	 * @param date
	 */
	private void genDate(String date) {
		// Reads the currDate field rather than its argument; every caller passes currDate, so the
		// two agree. Going back 1 day gives prevDate, and then forward 2 days gives nextDate, so D
		// yields D-1 and D+1.
		Date curr = DateUtils.parseStringToDate(currDate, "yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		c.setTime(curr);
		c.add(Calendar.DATE, -1);
		prevDate = DateUtils.parseDateToString(c.getTime(), "yyyy-MM-dd");
		c.add(Calendar.DATE, 2);
		nextDate = DateUtils.parseDateToString(c.getTime(), "yyyy-MM-dd");
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		JSONObject jobj=(JSONObject) adapter.getItem(position);
		if (!TextUtils.isEmpty(jobj.optString("via"))) {
			Toast.makeText(this, "该航班为中转航班，还未开放销售！", Toast.LENGTH_LONG).show();
		}else{
			Intent it = new Intent(this, NewFlightItemDetailActivity.class);
			// The detail screen receives the whole JSON list of the current leg plus the tapped
			// position, not a single flight.
			if (!state.equals("go")) {
				it.putExtra("jbackflights", jbackflights);
			}else{
				it.putExtra("jgoflights", jgoflights);
			}
			it.putExtra("orderid", orderid);
			it.putExtra("oriCode", oriCode);
			it.putExtra("destCode", destCode);
			it.putExtra("currpage", position);
			it.putExtra("oricn", oriCnName);
			it.putExtra("destcn", destCnName);
			it.putExtra("traveldate", traveldate);
			it.putExtra("returndate", returndate);
			it.putExtra("tripstate", tripState);
			it.putExtra("state", state);
			startActivity(it);
		}
	}
	
	/**
	 * Passes currDate as the date of the leg being viewed. For round trips it also passes the
	 * other leg's fixed date and sends state under the key "stage".
	 */
	public void showCalendarPrice(View view) {
		Intent it = null;
		switch (tripState) {
		case 0:
			it = new Intent(this, SingleTripPriceCalendar.class);
			it.putExtra("ori", oriCode);
			it.putExtra("dest", destCode);
			it.putExtra("oriCnName", oriCnName);
			it.putExtra("destCnName", destCnName);
			it.putExtra("traveldate", currDate);
			break;
		case 1:
			it = new Intent(this, RoundTripPriceCalendar.class);
			it.putExtra("ori", oriCode);
			it.putExtra("dest", destCode);
			it.putExtra("oriCnName", oriCnName);
			it.putExtra("destCnName", destCnName);
			if (state.equals("go")) {
				it.putExtra("traveldate", currDate);
				it.putExtra("returndate", returndate);
			} else {
				it.putExtra("traveldate", traveldate);
				it.putExtra("returndate", currDate);
			}

			it.putExtra("stage", state);
			break;
		default:
			break;
		}
		startActivity(it);
	}

}
