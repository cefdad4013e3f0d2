/*
 * Shows one flight leg's candidate flights as swipeable pages with a three-row fare list, and
 * moves the booking on when the user picks a fare. onCreate builds one page per flight from JSON
 * passed in the intent. onPageSelected makes the shown flight current and rebuilds the fare list.
 * Tapping a fare fetches its rules, and the rules dialog's selection calls changeFlight. The
 * server reply comes back through handlePostedJsonRs, which opens login, passenger entry or the
 * return-leg flight list. The static outbound code, product and flight number let a later instance
 * handling the return leg send the outbound choice along with its own.
 */
package com.garbenia.booking.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.garbenia.booking.R;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.AsyncHttpUtils;
import com.garbenia.booking.tools.BasicAsyncTask;
import com.garbenia.booking.tools.DateUtils;
import com.garbenia.booking.tools.HttpClientUtil;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.ViewTool;
import com.garbenia.booking.ui.home.NewFlightListActivity;
import com.garbenia.booking.ui.login.LoginActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewFlightItemDetailActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, BasicAsyncTask.OnPostedJsonRsListener, AdapterView.OnItemClickListener,
		NewFlightDetailDialog.FareSelectListener {
	private ViewPager viewPager; // 对应的viewPager
	private ListView listView;
	/**
	 * Outbound candidates, parsed from the "jgoflights" extra when the state is "go".
	 */
	private JSONArray gofs = null;
	private JSONArray backfs = null;
	/**
	 * Whichever of gofs or backfs matches the state; every page index, fare lookup and request
	 * uses this array.
	 */
	private JSONArray fs = null;
	private String oriCode, destCode, goDate, backDate, oriCnName, destCnName;
	private String orderid;
	/**
	 * Static, so the value is shared by every instance of this activity; onCreate overwrites it
	 * from the "gocode" extra and changeFlight sets it on the outbound leg.
	 */
	private static String gocode = "";
	/**
	 * Never reset in onCreate, so the product chosen on the outbound screen is still here when a
	 * later instance handles the return leg.
	 */
	private static String goProduct = "";
	private String backProduct;
	private static String goflightno = "";
	private String backcode;
	private String statetrip;
	/**
	 * Holds the start index from the intent, then the padded pager index last selected.
	 */
	private int currentPage = 0;
	/**
	 * Element of fs for the shown page; it holds the "flight" array, the fare01 to fare03 prices
	 * and "code".
	 */
	private JSONObject currentflight = null;
	private BaseAdapter fareAdapter;
	/**
	 * 0 passes only the outbound product onward; any other value passes both products.
	 */
	private int tripState = 0;
	private List<View> pageViews;//航班页面list。
	private String changeFltUrl = HttpClientUtil.BASEURL + "/ChangeFlt";
	private ProgressDialog loadingDialog; 
	/**
	 * Fare-rule text cached per fare row; an empty string means not fetched yet, and a page change
	 * clears all three.
	 */
	private String[] farerules = new String[]{"","",""};
	/**
	 * Handles the reply to the "changingflt" request from changeFlight; any exception, such as a
	 * missing field, is swallowed with no message.
	 */
	@ Override
	public void handlePostedJsonRs(JSONObject json, String type) {
		try {
			if (!json.isNull("timeout")) {
				ViewTool.buildAlertDialog(this, "网络异常");
			} else {
				if (json.isNull("errorcode")) {
					// A single-leg trip, or a two-leg trip whose return leg has just been chosen,
					// is ready for passengers; otherwise the outbound leg of a two-leg trip still
					// needs a return flight.
					if (tripState == 0 || (tripState == 1 && statetrip.equals("back"))) {

						Intent intent = null;
						if (ViewTool.needLogined(this))// needLogined判断是否须要登陆，须要登陆则跳转登陆页面，否则跳转乘机人页面
						{// 跳转到登陆页面
							intent = new Intent(this, LoginActivity.class);
							startActivityForResult(intent, 200);
						} else {// 跳转到乘机人页面

							intent = new Intent(this,
									PassengerInfoActivity.class);
							// Both branches send goproduct; only a two-leg trip adds backproduct.
							if (tripState == 0) {
								intent.putExtra("goproduct", goProduct);
							} else {
								intent.putExtra("goproduct", goProduct);
								intent.putExtra("backproduct", backProduct);
							}

							intent.putExtra("tripState", tripState);
							intent.putExtra("orderid", orderid);
							startActivity(intent);
						}

					} else {

						// 需要选择返程时，跳转返程列表
						currentflight.getJSONArray("flight").getJSONObject(0);
						// Reopens the flight list in "back" state, passing the selected fare
						// object's "code" and the outbound code so the return search is tied to
						// the outbound choice.
						Intent intent = new Intent(this, NewFlightListActivity.class);
						intent.putExtra("oriCode", oriCode);
						intent.putExtra("destCode", destCode);
						intent.putExtra("tripState", tripState);
						intent.putExtra("startTime", goDate);
						intent.putExtra("backTime", backDate);
						intent.putExtra("oriCnName", oriCnName);
						intent.putExtra("destCnName", destCnName);
						intent.putExtra("state", "back");
						intent.putExtra("pcode", currentflight.getString("code"));
						intent.putExtra("procode", gocode);
						startActivity(intent);

					}
				} else {
					ViewTool.showToastMsg(this);

				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Only the result code is checked; an OK result, as from the login screen started with request
	 * 200, continues to passenger entry with the same extras as handlePostedJsonRs.
	 */
	@ Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		Intent intent = null; 
		switch  (resultCode)
	     { 
			case Activity.RESULT_OK:
				intent = new Intent(this, PassengerInfoActivity.class);
				if (tripState == 0) {
					intent.putExtra("goproduct", goProduct);
				} else {
					intent.putExtra("goproduct", goProduct);
					intent.putExtra("backproduct", backProduct);
				}

				intent.putExtra("tripState", tripState);
				intent.putExtra("orderid", orderid);
				startActivity(intent);
				break;
			default:
				break;
	     }
	}

	/**
	 * Reads the search context from the intent, builds one page per flight in fs, and selects the
	 * starting page.
	 */
	@ SuppressWarnings("deprecation")
	@ Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_go_flight_items);
		Intent intent = getIntent();
		statetrip = intent.getStringExtra("state");

		try {

			// A JSON parse failure is only printed and leaves the array null; a missing or empty
			// "jbackflights" also leaves backfs null.
			if (statetrip.equals("go")) {
				gofs = new JSONArray(intent.getStringExtra("jgoflights"));

			} else {
				if (!TextUtils.isEmpty(intent.getStringExtra("jbackflights")))
					backfs = new JSONArray(
							intent.getStringExtra("jbackflights"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		slidingMenu = SlidingMenuTool.setSlidingMenu(this);
		oriCnName = intent.getStringExtra("oricn");
		destCnName = intent.getStringExtra("destcn");
		oriCode = intent.getStringExtra("oriCode");
		destCode = intent.getStringExtra("destCode");

		goDate = intent.getStringExtra("traveldate");
		backDate = intent.getStringExtra("returndate");
		orderid = intent.getStringExtra("orderid");
		// The extra key is "tripstate" in lower case here.
		tripState = intent.getIntExtra("tripstate", 0);
		currentPage = intent.getIntExtra("currpage", 0);

		gocode = intent.getStringExtra("gocode");
		goflightno = intent.getStringExtra("goflightno");
		// On the return leg the title reverses the cities, e.g. origin A and destination B show
		// "B-A".
		if (statetrip.equals("go"))
			ActionBarUtils.setAll(this, oriCnName + "-" + destCnName);
		else
			ActionBarUtils.setAll(this, destCnName + "-" + oriCnName);
		viewPager = (ViewPager) findViewById(R.id.vp_viewpager);
		listView = (ListView) findViewById(R.id.lv_farelist);
		listView.setOnItemClickListener(this);
		viewPager.setOnPageChangeListener(this);

		// 构造adapter
		List<View> views = new ArrayList<View>();
		pageViews = views;
		JSONObject fs3 = null;
		JSONObject fs4 = null;
		// Chooses the leg's array once; later code reads only fs.
		if (statetrip.equals("go"))
			fs = gofs;
		else
			fs = backfs;

		// 首尾各多加一页，用于循环滑动
		if (fs.length() > 1) {
			// With more than one flight, a copy of the last flight is placed first and a copy of
			// the first last, e.g. flights A,B,C give pages C,A,B,C,A so swiping past either end
			// can wrap.
			try {
				int lastone = fs.length();
				fs3 = fs.getJSONObject(lastone - 1)
						.getJSONArray("flight").getJSONObject(0);
				addFlightPage(views, fs3);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		// Real flights fill the middle; each page shows only the first entry of its "flight"
		// array.
		for (int j = 0; j < fs.length(); j++) {
			try {
				fs3 = fs.getJSONObject(j).getJSONArray("flight")
						.getJSONObject(0);
				addFlightPage(views, fs3);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		if (fs.length() > 1) {
			try {
				fs4 = fs.getJSONObject(0).getJSONArray("flight")
						.getJSONObject(0);

				addFlightPage(views, fs4);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

		}

		// The adapter shares the same views list, so page positions equal list indexes.
		FlightPageAdapter adapter = new FlightPageAdapter(views);
		viewPager.setAdapter(adapter);
		// In the looping case the real page i sits at padded index i+1; moving off page 0 fires
		// onPageSelected, which builds the fare list.
		if (fs.length() > 1)
			viewPager.setCurrentItem(currentPage + 1);
		else {
			viewPager.setCurrentItem(currentPage);
			try {
				// With one flight there is no padding and the page stays at the index it starts
				// on, so the fare list is built here directly; currentPage is expected to be 0
				// because it indexes fs.
				fareAdapter = null;
				currentflight = fs.getJSONObject(currentPage);
				fareAdapter = new FareAdapter(currentflight);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			listView.setAdapter(fareAdapter);
		}
	}

	/**
	 * Pages are prebuilt views, so adding and removing just attach and detach the view at a
	 * position.
	 */
	class FlightPageAdapter extends PagerAdapter {
		List<View> l = null;

		public FlightPageAdapter(List<View> list) {

			l = list;
		}

		@ Override
		public int getCount() {
			return l.size();
		}

		@ Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The object returned by instantiateItem is the view itself, so identity is the match
			// test.
			return arg0 == arg1;
		}

		// 销毁一个页面
		@ Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(l.get(position));
		};

		@ Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(l.get(position));
			return l.get(position);
		}
	}

	/**
	 * index 0 to 2 maps to keys fare01 to fare03; a sold-out fare ignores the tap, and a failed
	 * lookup still goes on to the rules step.
	 */
	@ Override
	public void onItemClick(AdapterView<?  > adapter, View arg1,
			int index, long arg3) {
		try {
			JSONObject fares = currentflight;
			if (fares.getString("fare0" + (index + 1)).equals("0")) {
				return;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
				
		// Rules are fetched once per row and page; later taps reuse the cached text.
		if (TextUtils.isEmpty(farerules[index])) {
			Log.e("WJ", "获取退改规则"+index);
			fetchFareRule(index, this);
		} else {
			Log.e("WJ", "获取退改规则已存在"+index);
			showFareRuleDialog(index, this);	
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * Turns a padded pager index into a 1-based flight number and jumps silently from a copy page
	 * to its real page. With 3 flights, index 0 becomes 3, index 4 becomes 1, and index 2 stays 2.
	 */
	@Override
	public void onPageSelected(int arg0) {
		int int1 = 0;
		currentPage = arg0;
		farerules = new String[]{"","",""};
		if (arg0 == 0)
			int1 = fs.length();
		else if (arg0 == fs.length() + 1)
			int1 = 1;
		else
			int1 = arg0;
		// The jump reselects the real page, which calls this method again with an index that maps
		// to itself.
		if (arg0 != int1)
			viewPager.setCurrentItem(int1, false);

		try {
			fareAdapter = null;
			// int1 is 1-based, so flight 1 is fs element 0.
			currentflight = fs.getJSONObject(int1 - 1);
			fareAdapter = new FareAdapter(currentflight);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		listView.setAdapter(fareAdapter);
	}
	
	/**
	 * Shows the current flight and fare row with the cached rule text as title; the dialog reports
	 * a choice back through onFareSelected.
	 */
	private void showFareRuleDialog(int index, final Context context){
		NewFlightDetailDialog fareDialog = new NewFlightDetailDialog(this);
		fareDialog.setFlightDetail(currentflight);
		fareDialog.setFareType(index);
		fareDialog.setTitle(farerules[index]);
		fareDialog.show(((FragmentActivity)context).getFragmentManager(), null);
	}
	
	@Override
	public void  onPageScrollStateChanged(int arg0){};
	

	/**
	 * Always three rows, one per fare class, read from the object given at construction.
	 */
	class FareAdapter extends BaseAdapter {

		private JSONObject fares;

		public FareAdapter(JSONObject fare) {

			fares = fare;
		}

		@ Override
		public int getCount() {
			return 3;
		}

		@ Override
		public Integer getItem(int position) {
			return position;
		}

		@ Override
		public long getItemId(int position) {
			return position;
		}

		@ Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {

			// Each row is freshly inflated, ignoring the recycled view, and fixed at 80dp high.
			View v = getLayoutInflater().inflate(R.layout.newfaer_row, null);
			v.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, ViewTool.dip2px(
							NewFlightItemDetailActivity.this, 80.0F)));

			TextView fareTitleTextView = (TextView) v
					.findViewById(R.id.tv_faretitle);
			TextView fareTextView = (TextView) v.findViewById(R.id.tv_farerule);
			try {
				if (arg0 == 0) {
					fareTitleTextView.setText("无行李特惠");
					fareTextView.setText("￥" + fares.getString("fare01"));
					// A price of 0 replaces the amount with the sold-out label and a blue2
					// background; a non-numeric price throws and the row keeps whatever was
					// already set.
					if (fares.getInt("fare01") == 0) {
						fareTextView.setText("售罄");
						fareTextView.setBackgroundColor(getResources().getColor(
								R.color.blue2));
					}

				} else if (arg0 == 1) {
					fareTitleTextView.setText("标准经济舱");
					fareTextView.setText("￥" + fares.getString("fare02"));
					if (fares.getInt("fare02") == 0) {
						fareTextView.setText("售罄");
						fareTextView.setBackgroundColor(getResources().getColor(
								R.color.blue2));
					}
				} else {
					fareTitleTextView.setText("高端经济舱");
					fareTextView.setText("￥" + fares.getString("fare03"));
					if (fares.getInt("fare03") == 0) {
						fareTextView.setText("售罄");
						fareTextView.setBackgroundColor(getResources().getColor(
								R.color.blue2));
					}
				}
			} catch (Exception e) {
			}
			return v;

		}

	}
	
	//通过航线信息创建一个view
		private void addFlightPage(List<View> list, JSONObject fs3)
		{
			// Builds one flight page from a flight object and appends it to list; if any field is
			// missing or malformed the exception is printed and no page is added for that flight.
			try {
				View view = inflater.inflate(R.layout.route_item_info_layout, null);
				
				TextView info = (TextView)view.findViewById(R.id.tv_go_flightinfo);
				TextView oritime = (TextView)view.findViewById(R.id.tv_oritime);
				TextView oriairport = (TextView)view.findViewById(R.id.tv_oriairport);
				TextView oridate = (TextView)view.findViewById(R.id.tv_oridate);
				TextView desttime = (TextView)view.findViewById(R.id.tv_desttime);
				TextView destairport = (TextView)view.findViewById(R.id.tv_destairport);
				TextView destdate = (TextView)view.findViewById(R.id.tv_destdate);
				TextView stop = (TextView)view.findViewById(R.id.tv_stops);
				TextView stoptime = (TextView)view.findViewById(R.id.tv_stoptime);
				
				// Stop details show only when both fields are present, the count is above 0 and
				// the airport name is non-empty; otherwise the stop views keep the layout's
				// visibility.
				if(fs3.isNull("stops") || fs3.isNull("stopaircn")); 
				else {
					int stops = fs3.getInt("stops");
					String stopaircn = fs3.getString("stopaircn");
					String stoparrtime = fs3.getString("stoparrtime");
					String stopdeptime = fs3.getString("stopdeptime");
					if(stops>0 && !TextUtils.isEmpty(stopaircn))
					{
						stop.setVisibility(View.VISIBLE);
						stoptime.setVisibility(View.VISIBLE);
						stop.setText("经停:"+stopaircn);
						stoptime.setText(stoparrtime+" - "+stopdeptime);
						
					}
				}
				info.setText(DateUtils.formatString(fs3.getString("fltdate"))+"  "+fs3.getString("fltno")+"   机型："+fs3.getString("aircrafttype"));
				oritime.setText(fs3.getString("oritime"));
				oriairport.setText(fs3.getString("oriapcn")+fs3.getString("oritem"));
				oridate.setText(DateUtils.formatString2(fs3.getString("fltdate")));
				
				destairport.setText(fs3.getString("destapcn")+fs3.getString("desttem"));
				desttime.setText(fs3.getString("desttime"));
				// The first two characters of each time are taken as the hour, e.g. "23:10" gives
				// 23.
				int oriTime = Integer.parseInt(fs3.getString("oritime").substring(0,2));
				int destTime = Integer.parseInt(fs3.getString("desttime").substring(0,2));
				if (destTime < oriTime)//假设到达时间小于起飞时间则跨天
				{
					// fltdate is parsed as yyyyMMdd and moved one day, e.g. departure "23:10" and
					// arrival "01:35" give 1 < 23, so a flight dated the 5th shows arrival on the
					// 6th.
					Date date = DateUtils.parseStringToDate(fs3.getString("fltdate"), "yyyyMMdd");
					Calendar c = Calendar.getInstance();  
					c.setTime(date);
					c.add(Calendar.DAY_OF_MONTH, 1);
					
					destdate.setText(DateUtils.formatString2(DateUtils.parseDateToString(c.getTime(), "yyyyMMdd")));
				}else{
					destdate.setText(DateUtils.formatString2(fs3.getString("fltdate")));
				}
				list.add(view);
			} catch (Exception e) {
				e.printStackTrace();
			}




		}
		
		/**
		 * Sends the chosen fare code for the current flight to ChangeFlt in the background; the
		 * reply arrives in handlePostedJsonRs.
		 */
		private void changeFlight(String code)
		{
			
			if(statetrip.equals("go"))
			{
				gocode = code;
				// The product is looked up in ViewTool.constants by fare code, e.g. "02".
				goProduct = (String) ViewTool.constants.get(code);
				Map<String, Object> params = ViewTool.getParamsCon();
				
				// The map is cleared before filling, so only the keys set here are sent.
				params.clear();
				params.put("orderid", orderid);
				params.put("backflightno", "");
				params.put("backcode", "");
				try {
					// Stored in the static field so a later return-leg instance can send the
					// outbound flight number.
					goflightno = currentflight.getJSONArray("flight").getJSONObject(0).getString("fltno");
					params.put("goflightno", goflightno);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				params.put("gocode", gocode);
			
				new BasicAsyncTask(this, "changingflt").execute(changeFltUrl, params);
			}else{
				backcode = code;
				backProduct = (String) ViewTool.constants.get(code);
				Map<String, Object> params = ViewTool.getParamsCon();
				params.clear();
				params.put("orderid", orderid);
				// The return leg resends the outbound number and code from the static fields next
				// to its own choice.
				params.put("goflightno", goflightno);
				params.put("gocode", gocode);
				
					try {
						params.put("backflightno", currentflight.getJSONArray("flight").getJSONObject(0).getString("fltno"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					params.put("backcode", backcode);
				
				new BasicAsyncTask(this, "changingflt").execute(changeFltUrl, params);
			}
		}

		/**
		 * type is the 0-based fare row, so row 2 becomes code "03".
		 */
		@Override
		public void onFareSelected(int type) {
			changeFlight("0"+(type+1));
		}
		/**
		 * Fetches the rule text for one fare row: ChangeFlt is first sent with that fare's code,
		 * then GetOrder is read for the order's first flight's "farecomment", which is cached and
		 * shown.
		 */
		public void fetchFareRule(final int position, final Context context)
		{
			
			// A single loading dialog is created on first use and reshown afterwards.
			if(loadingDialog==null)
				loadingDialog = ViewTool.showLayerMask((Activity)context);
			else{
				if(!loadingDialog.isShowing())
					loadingDialog.show();
			}
			// The fare code is "0" plus the 1-based row, e.g. position 0 gives "01".
			RequestParams params=new RequestParams();
			params.put("orderid",orderid);
			try {
				if(statetrip.equals("go"))
				{
					params.put("goflightno", currentflight.getJSONArray("flight").getJSONObject(0).getString("fltno"));
					params.put("gocode", "0"+(position+1));
				}else{
					params.put("backflightno", currentflight.getJSONArray("flight").getJSONObject(0).getString("fltno"));
					params.put("backcode", "0"+(position+1));
					// On the return leg the outbound number and code from the static fields go
					// along.
					params.put("goflightno", goflightno);
					params.put("gocode", gocode);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// The loading dialog stays up across both requests and is dismissed only on GetOrder's
			// success or on a failure callback.
			AsyncHttpUtils.get("/ChangeFlt", params, new JsonHttpResponseHandler(){
				@Override
				//success--changeflt
				public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {
					// Runs only after ChangeFlt succeeds, so the order read reflects the fare just
					// sent.
					RequestParams params=new RequestParams();
			    	params.put("orderid",orderid);		
			    	//getorder，取舱位退改签规则
			    	AsyncHttpUtils.get("/GetOrder", params,new JsonHttpResponseHandler(){
						@Override
						public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {
							Log.e("-------------getOrder>","JSONObject="+arg2.toString());
							try {
								// A missing "flights" array or field lands in the catch, which
								// shows a failure toast and caches nothing.
								farerules[position] = arg2.getJSONArray("flights").getJSONObject(0).getString("farecomment");
								Log.e("WJ", "获取退改规则成功 显示弹窗"+position);
								//更新舱位退改签规则
								
								showFareRuleDialog(position, context);
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(context,"获取失败！", Toast.LENGTH_SHORT).show();
							}finally{
								// The finally block dismisses the loading dialog whether parsing
								// succeeded or not.
								if(loadingDialog!=null&&loadingDialog.isShowing()) 
									loadingDialog.dismiss();
							}
							
						}

						@Override
						public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
							
							if(loadingDialog!=null&&loadingDialog.isShowing()) 
								loadingDialog.dismiss();
							Toast.makeText(context,"网络异常,获取失败！", Toast.LENGTH_SHORT).show();
						}
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray response) {
							super.onFailure(statusCode, headers, throwable, response);
							
							if(loadingDialog!=null&&loadingDialog.isShowing()) 
								loadingDialog.dismiss();
							Toast.makeText(context,"网络异常,获取失败！", Toast.LENGTH_SHORT).show();
						}
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable, errorResponse);
							
							if(loadingDialog!=null&&loadingDialog.isShowing()) 
								loadingDialog.dismiss();
							Toast.makeText(context,"网络异常,获取失败！", Toast.LENGTH_SHORT).show();
						}
						
			    	});
				}

				// Each failure overload of the ChangeFlt call dismisses the loading dialog and
				// shows the same network-error toast, and GetOrder is never requested.
				@Override
				public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
					
					if(loadingDialog!=null&&loadingDialog.isShowing()) 
						loadingDialog.dismiss();
					Toast.makeText(context,"网络异常,获取失败！", Toast.LENGTH_SHORT).show();
				}
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray response) {
					super.onFailure(statusCode, headers, throwable, response);
					
					if(loadingDialog!=null&&loadingDialog.isShowing()) 
						loadingDialog.dismiss();
					Toast.makeText(context,"网络异常,获取失败！", Toast.LENGTH_SHORT).show();
				}
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					
					if(loadingDialog!=null&&loadingDialog.isShowing()) 
						loadingDialog.dismiss();
					Toast.makeText(context,"网络异常,获取失败！", Toast.LENGTH_SHORT).show();
				}
				
			});
		}

}
