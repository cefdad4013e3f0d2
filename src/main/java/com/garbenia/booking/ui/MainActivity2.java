/*
 * Runs the flight-search home screen, where the user picks origin, destination and travel dates,
 * then opens the flight list. On start with a network, it logs in again with a stored token,
 * checks for an app update on a background thread and fetches the route list. The route response
 * fills allLines with every route and cities with one entry per origin code. It then starts a
 * location client whose listener picks the origin city from the device's province or city. City
 * dialogs report back through onLineSelected, and calendar and login screens report back through
 * onActivityResult. These callbacks all share the oriCode, destCode, startTime, backTime and
 * tripState fields.
 */
package com.garbenia.booking.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.baidu.android.pushservice.PushManager;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.garbenia.booking.R;
import com.garbenia.booking.config.ApiConfig;
import com.garbenia.booking.model.LineInfo;
import com.garbenia.booking.model.UpdateInfo;
import com.garbenia.booking.tools.BasicAsyncTask;
import com.garbenia.booking.tools.DateUtils;
import com.garbenia.booking.tools.HttpClientUtil;
import com.garbenia.booking.tools.UpdateUtils;
import com.garbenia.booking.tools.Utils;
import com.garbenia.booking.tools.ViewTool;
import com.garbenia.booking.ui.additional.ExplainDiffServiceActivity;
import com.garbenia.booking.ui.home.MoreActivity;
import com.garbenia.booking.ui.login.LoginActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the results of BasicAsyncTask requests by their flag string, handles its own clicks,
 * and receives city picks from CitySelectorDialog2 dialogs.
 */
public class MainActivity2 extends SherlockFragmentActivity implements
		BasicAsyncTask.OnPostedJsonRsListener, View.OnClickListener,
		CitySelectorDialog2.GridLineSelectListener {
	public static final String LINEFETCHURL = ApiConfig.url("http://www.booking-app.example/app/GetFlightLine");
    public LocationClient mLocationClient = null;  
    public BDLocationListener myListener = null; 
	/**
	 * count limits how many times tapping the origin field may refetch routes while the city list
	 * is still empty; currPage is wrapped back to 0 at 3 by the timer task.
	 */
	private int currPage = 0, count = 0;
	private Timer timer;
	private TimerTask task;

	private String LOGINURL = ApiConfig.url("http://www.booking-app.example/app/Login");
	private UpdateInfo info;
	/**
	 * 版本更新地址
	 */
	private String url = ApiConfig.url("http://www.booking-app.example/apk/update.xml");
	/**
	 * Runs on the main thread and reacts only to what == 111. The update thread sends that after
	 * info has been filled, so info is non-null here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			switch (what) {
			/**
			 * 版本更新
			 */
			case 111:
				String info_name = UpdateUtils.getVersionName(MainActivity2.this);
				String apk_name = MainActivity2.this.info.getVersion();
				// Any difference between the installed version name and the server's version shows
				// the dialog, including a server version that is older.
				if (!info_name.equals(apk_name)) {
					UpdateUtils.showUpdateDialog(MainActivity2.this, info);
				}
				break;
			}
		}
	};
	private Button btn;
	private TextView ori;
	private TextView dest;
	private TextView oritime;
	private TextView desttime;
	private View oricons;
	private View destcons;
	private View oritimecons;
	private View desttimecons;
	private View checkin;
	private View myorder;
	private View phone;
	private View dynamic;
	private View more;
	private View pcenter;
	private View checkticket;
	private View reverse;
	private ImageView bottomImage;
	/**
	 * Reset to 1 in onResume and after each departure-date result. The query button and the date
	 * results recompute it from whether a return date is set.
	 */
	private int tripState = 1;// 0 表示单程，1表示往返
	private String backTime = "";
	private String tag, oriCode, oriCnName, destCode, destCnName;
	private String startTime;
	private View main2_diffserviceexplain;
	/**
	 * cities holds one LineInfo per distinct origin code and feeds the origin dialog; allLines
	 * holds every route; cs is rebuilt from allLines on each destination tap.
	 */
	private List<LineInfo> cities = new ArrayList<LineInfo>();
	private List<LineInfo> allLines = new ArrayList<LineInfo>();
	private List<LineInfo> cs = new ArrayList<LineInfo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main02);
		if ("http://www.booking-app.example/app".equals("http://www.booking-app.example/app")) {
			url = ApiConfig.url("http://www.booking-app.example/apk/update.xml");
		} else {
			url = ApiConfig.url("http://192.168.34.104/apk/update.xml");
		}
		oricons = findViewById(R.id.main2_oricons);
		ori = (TextView) findViewById(R.id.main2_ori);
		oritimecons = findViewById(R.id.main2_oritimecons);
		oritime = (TextView) findViewById(R.id.main2_oritime);
		reverse = findViewById(R.id.main2_reverse);
		destcons = findViewById(R.id.main2_destcons);
		dest = (TextView) findViewById(R.id.main2_dest);
		desttimecons = findViewById(R.id.main2_desttimecons);
		desttime = (TextView) findViewById(R.id.main2_desttime);
		checkin = findViewById(R.id.main2_chekin);
		main2_diffserviceexplain = findViewById(R.id.main2_diffserviceexplain);
		dynamic = findViewById(R.id.main2_dynamic);
		myorder = findViewById(R.id.main2_myorder);
		more = findViewById(R.id.main2_more);
		checkticket = findViewById(R.id.main2_checkticket);
		phone = findViewById(R.id.main2_phone);
		pcenter = findViewById(R.id.main2_pcenter);
		btn = (Button) findViewById(R.id.main2_query);

		pcenter.setOnClickListener(this);
		phone.setOnClickListener(this);
		checkticket.setOnClickListener(this);
		more.setOnClickListener(this);
		myorder.setOnClickListener(this);
		dynamic.setOnClickListener(this);
		checkin.setOnClickListener(this);
		main2_diffserviceexplain.setOnClickListener(this);

		reverse.setOnClickListener(this);
		oricons.setOnClickListener(this);
		destcons.setOnClickListener(this);
		oritimecons.setOnClickListener(this);
		desttimecons.setOnClickListener(this);
		btn.setOnClickListener(this);

		// 设置初始化时间
		Calendar c = Calendar.getInstance();
		// The default departure is tomorrow. It is stored as "yyyy-MM-dd E", the format every
		// later parse expects, and shown reformatted as "M月d日".
		c.add(Calendar.DAY_OF_MONTH, 1);
		startTime = DateUtils.parseDateToString(c.getTime(), "yyyy-MM-dd E");
		String s = DateUtils.parseDateToString(
				DateUtils.parseStringToDate(startTime, "yyyy-MM-dd E"), "M月d日");
		oritime.setText(s);

		// 判断当前是否有网络
		if (!isNetWorkAvailable(this)) {
			new AlertDialog.Builder(this)
					.setTitle("网络不可用")
					.setMessage("网络连接失败，请检查网络设置")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
		} else {
			// 以 api key 方式登录推送服务
			PushManager.startWork(getApplicationContext(),
					0,
					Utils.getMetaValue(this, "api_key"));
			SharedPreferences preferences = getSharedPreferences("login",
					MODE_PRIVATE);
			String tck = preferences.getString("tck", null);
			// A re-login request is sent only when a token was saved earlier; its reply comes back
			// to handlePostedJsonRs with flag "TCK".
			Map<String, Object> map = ViewTool.getParamsCon();
			map.put("tck", tck);
			map.put("op", "lg");
			if (tck != null) {
				new BasicAsyncTask(this, "TCK").execute(LOGINURL, map);
			}
			// The update XML is fetched off the main thread and handed over through the handler;
			// any failure is swallowed, so no update dialog appears.
			new Thread() {
				@Override
				public void run() {
					try {
						info = UpdateUtils.getUpdateInfo(url);
						Message msg = new Message();
						msg.what = 111;
						handler.sendMessage(msg);
					} catch (Exception e) {
					}
				}
			}.start();
			// Clearing oriCode before the route fetch lets the location listener fill in the
			// origin, because that listener skips matching when oriCode is already set.
			oriCode = null;
			 new BasicAsyncTask(this, "line").execute(LINEFETCHURL);
		}
		
	}

	/**
	 * 判断当前是否有网络
	 */
	private boolean isNetWorkAvailable(Context ctx) {
		ConnectivityManager netWorkManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (netWorkManager != null) {
			NetworkInfo info = netWorkManager.getActiveNetworkInfo();
			if (info != null) {
				if (info.isConnected()) {
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;

	}

	@Override
	public void handlePostedJsonRs(JSONObject result, String flag) {
		if (result.isNull("timeout")) {
			if (result.isNull("errorcode")) {
				try {
					if (flag.equals("TCK")) {
						if (result.isNull("errorcode")) {
							SharedPreferences preferences = getSharedPreferences(
									"login", MODE_PRIVATE);
							SharedPreferences.Editor editor = preferences.edit();
							// Stores the refreshed token from the reply and clears needlogin,
							// which ViewTool.needLogined presumably reads before opening orders or
							// the personal center.
							editor.putString("tck", result.getString("tck"));
							editor.putBoolean("needlogin", false);
							editor.commit();
						} else {
							SharedPreferences preferences = getSharedPreferences(
									"login", MODE_PRIVATE);
							SharedPreferences.Editor editor = preferences.edit();
							editor.putBoolean("needlogin", true);
							editor.remove("tck");
							editor.commit();
						}
					} else if (flag.equals("GetLocalName")) {
						if (result.getString("status").equals("OK")) {
							String l_province = result
									.getJSONObject("result")
									.getJSONObject("addressComponent")
									.getString("province");
							String l_city = result
									.getJSONObject("result")
									.getJSONObject("addressComponent")
									.getString("city");

							// The loop does not stop at the first hit, so the last city whose
							// Chinese name is contained in the province or city string wins.
							for (int i = 0; i < cities.size(); i++) {
								LineInfo linfo_ = cities.get(i);
								String l_name = linfo_.getOricname();

								if (l_province.indexOf(l_name) != -1
										|| l_city.indexOf(l_name) != -1) {
									ori.setText(linfo_.getOricname());
									oriCode = linfo_.getOri();
									oriCnName = linfo_.getOricname();
								}

							}

							// If no city name matched, the origin falls back to code CAN shown as
							// 广州.
							if (oriCode == null) {
								oriCode = "CAN";
								ori.setText("广州");
								oriCnName = "广州";
							}
						}
					} else if (flag.equals("line")) {
						JSONArray array = result.getJSONArray("line");
						if (array.length() > 0) {
							// Both lists are cleared only when the reply has at least one route,
							// so an empty reply keeps the previous data.
							cities.clear();
							allLines.clear();

							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								// parseJSONObject throws if any of the six keys is missing. The
								// catch below then ends the loop, leaves the lists partly filled
								// and skips starting location.
								LineInfo info = parseJSONObject(obj);

								 allLines.add(info);
								// 判断当前city是否存在于list当中
								boolean flag_tmp = false;
								// Linear search keeps only the first route seen for each origin
								// code in cities. For example, routes CAN→PEK and CAN→SHA add one
								// CAN entry to cities and two routes to allLines.
								for (int idx = 0; idx < cities.size(); idx++) {
									if (cities.get(idx).getOri()
											.equals(info.getOri())) {
										flag_tmp = true;
										break;
									}
								}
								if (!flag_tmp) {
									cities.add(info);
								}
							}
						}

						
						// Stopping any earlier client first keeps repeated route fetches from
						// leaving several location clients running.
						stopLocationClient();
						mLocationClient = new LocationClient(getApplicationContext());     //定位服务实例化
						myListener=new MyLocationListener();                         //定位服务实例化监听器
						mLocationClient.registerLocationListener( myListener );             //注册监听函数
						LocationClientOption option = new LocationClientOption();
							option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);             //电量优先，只使用网络定位
					        // Fixes repeat every 5 seconds until MyLocationListener gets a
					        // non-null location and stops the client.
					        option.setScanSpan(5000);                                                //每5秒发起一次定位请求
					        option.setCoorType("gcj02");                                             //设置坐标系类型
					        option.setIsNeedAddress(true);                                          //需要地址位置信息
					        mLocationClient.setLocOption(option);
					        mLocationClient.start();    
					}

				} catch (Exception e) {
				}
			} else {
				String errordesc = result.optString("errordesc");
				// An expired token is matched by the text in errordesc. It is dropped and
				// needlogin is set, so the next protected action goes to LoginActivity; other
				// errors are only toasted.
				if (errordesc.contains("TCK过期")) {
					SharedPreferences preferences = getSharedPreferences(
							"login", MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("needlogin", true);
					editor.remove("tck");
					editor.commit();
				} else {
					ViewTool.showToastMsg(this, result.optString("errordesc"));
				}
			}
		} else {
			// 网络请求出错
			ViewTool.buildAlertDialog(this, "网络异常");
		}
	}

	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main2_oricons://选择出发城市
			if (!isNetWorkAvailable(MainActivity2.this)) {//先判断网络是否可用
				Toast.makeText(this, "请先检查网络设置", Toast.LENGTH_SHORT).show();
			} else {
				// While cities is empty, each tap refetches routes, at most 5 times in total, and
				// after that only the toast shows.
				if (cities.size() <= 0) {
					ViewTool.showToastMsg(this, "数据读取中， 请稍后...");
					if(count<5){
						oriCode = null;
					
						 new BasicAsyncTask(this, "line").execute(LINEFETCHURL);
						count++;
					}
					
				} else {
					// tag tells onLineSelected which side a pick belongs to. Choosing an origin
					// clears the destination because the old one may not be served from the new
					// origin.
					tag = "start";// 设置城市选择点击的是出发还是到达
					dest.setText(R.string.query_flight_dest);
					destCode = null;
					// 点击出发城市时，清空选择的到达城市的值。
					destCode = null;
					dest.setText("目的地");
					if (cities.size() > 0) {
						CitySelectorDialog2 l_citySelector = new CitySelectorDialog2(
								cities, tag);
						l_citySelector.show(getFragmentManager(), null);
					} else {
						new LineFetchAsyncTask().execute(LINEFETCHURL, null);
					}

				}
			}
			break;
		case R.id.main2_reverse://交换出发和到达地点

			// Swapping happens only when both sides are set, and the names are swapped along with
			// the codes so the labels stay paired with their codes.
			if (!TextUtils.isEmpty(oriCode) && !TextUtils.isEmpty(destCode)) {
				String tmp = oriCode;
				oriCode = destCode;
				destCode = tmp;

				String tmpp = oriCnName;
				oriCnName = destCnName;
				destCnName = tmpp;
				ori.setText(oriCnName);
				dest.setText(destCnName);
			}

			break;
		case R.id.main2_destcons://到达城市
			if (oriCode == null) {
				Toast.makeText(this, "请先选择出发城市", Toast.LENGTH_SHORT).show();
			} else {
				// 只列出从出发城市出发的航线
				tag = "arrive";
				cs.clear();
				// Destination choices are the routes in allLines whose origin equals oriCode. If
				// none match, no dialog opens and nothing is shown.
				for (int i = 0; i < allLines.size(); i++) {
					LineInfo line = allLines.get(i);
					if (line.getOri().equals(oriCode)) {
						cs.add(line);
					}

				}

				if (cs.size() > 0) {
					CitySelectorDialog2 citySelector = new CitySelectorDialog2(
							cs, tag);
					citySelector.show(getFragmentManager(), null);
				}
			}
			break;
		case R.id.main2_oritimecons://出发日期
			Intent intenst = new Intent(MainActivity2.this,
					CalendarSelectActivity.class);
			// For a round trip, the calendar is opened in multiple-date mode and returns "date1"
			// and "date2" under request 200; otherwise it returns a single "date".
			if (tripState == 1) {
				intenst.putExtra("multible", true);
				intenst.putExtra("title1", "去程日期");
				intenst.putExtra("title2", "回程日期");
			}
			MainActivity2.this.startActivityForResult(intenst, 200);
			break;
		case R.id.main2_desttimecons://回程日期
			Intent intnt = new Intent(MainActivity2.this,
					CalendarSelectActivity.class);
			MainActivity2.this.startActivityForResult(intnt, 201);
			break;
		case R.id.main2_query://查询航班

			// The trip counts as round only when a return date is both shown and stored; otherwise
			// it is treated as one-way and backTime is still passed along, possibly empty.
			if (!desttime.getText().equals("单程可不选")
					&& !TextUtils.isEmpty(backTime)) {
				tripState = 1;
			} else {
				tripState = 0;
			}
			if (oriCode == null) {
				Toast.makeText(this, "请选择出发城市", Toast.LENGTH_SHORT).show();
			} else if (destCode == null) {
				Toast.makeText(this, "请选择到达城市", Toast.LENGTH_SHORT).show();
			} else if (startTime == null) {
				Toast.makeText(this, "请选择出发日期", Toast.LENGTH_SHORT).show();
			} else if (backTime == null && tripState == 1) {
				Toast.makeText(this, "请选择回程日期", Toast.LENGTH_SHORT).show();
			} else {
				Intent itent = new Intent(this, NewFlightListActivity.class);
				itent.putExtra("oriCode", oriCode);
				itent.putExtra("destCode", destCode);
				itent.putExtra("tripState", tripState);
				itent.putExtra("startTime", startTime);
				itent.putExtra("backTime", backTime);
				itent.putExtra("oriCnName", oriCnName);
				itent.putExtra("destCnName", destCnName);
				itent.putExtra("state", "go");
				startActivity(itent);
			}
			break;
		case R.id.main2_chekin:
			Intent l_int2 = new Intent(MainActivity2.this, CheckInActivity.class);
			startActivity(l_int2);
			break;
		case R.id.main2_diffserviceexplain:
			Intent intent_explaindiff=new Intent(MainActivity2.this,ExplainDiffServiceActivity.class);
			startActivity(intent_explaindiff);
			break;
		case R.id.main2_dynamic://订单列表，需先登录
			 // Without a valid login, the login screen opens with request 100, and
			 // onActivityResult then opens the order list on success.
			 if(ViewTool.needLogined(MainActivity2.this)){
				 Intent it_=new Intent(MainActivity2.this,LoginActivity.class);
	             startActivityForResult(it_,100);
			 }else{
				 Intent intent_p = new Intent(MainActivity2.this,OrderListActivity.class);
					startActivity(intent_p);
			 }
			break;
		case R.id.main2_myorder://航班动态查询
			
			Intent intent=new Intent(MainActivity2.this,DynamicInfoQuery.class);
			startActivity(intent);
			break;
		case R.id.main2_more://更多
			Intent sitent=new Intent(MainActivity2.this,MoreActivity.class);
			startActivity(sitent);
			break;
		case R.id.main2_checkticket:
			Intent l_int = new Intent(MainActivity2.this,TicketCheckActivity.class);
			startActivity(l_int);
			break;
		case R.id.main2_phone://联系电话
			Intent intents = new Intent();
			intents.setAction(Intent.ACTION_DIAL);
			// Only fills the dialer with the number, using ACTION_DIAL; the user still places the
			// call.
			intents.setData(Uri.parse("tel:" + "400-555-0100"));
			startActivity(intents);
			break;
		case R.id.main2_pcenter://个人中心
			if(ViewTool.needLogined(MainActivity2.this)){
				 Intent it_=new Intent(MainActivity2.this,LoginActivity.class);
	             startActivityForResult(it_,101);
			 }else{
				 Intent vintent=new Intent(MainActivity2.this,PersonalCenterActivity.class);
		 	    startActivity(vintent);
			 }
		break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every request code is ignored unless the result is RESULT_OK.
		if (resultCode == RESULT_OK) {
			Intent intent;
			switch (requestCode) {
			case 100://订单列表
				intent = new Intent(MainActivity2.this, OrderListActivity.class);
				startActivity(intent);
				break;
			case 101:
				intent=new Intent(MainActivity2.this,PersonalCenterActivity.class);
				startActivity(intent);
				break;
			case 555:
				// Request 555 is handled here, but it is not started from this class; it installs
				// the APK file held in UpdateUtils.file.
				UpdateUtils.installApk(UpdateUtils.file, this);
				break;
			// 天数选择
			case 200:
				// tripState still holds the value used when the calendar was opened, so it picks
				// which extras to read.
				if (tripState == 0) { // 单程
					startTime = data.getStringExtra("date");
					String s = DateUtils.parseDateToString(
							DateUtils.parseStringToDate(startTime,
									"yyyy-MM-dd E"), "M月d日");
					oritime.setText(s);
				} else {
					startTime = data.getStringExtra("date1");

					String s = DateUtils.parseDateToString(
							DateUtils.parseStringToDate(startTime,
									"yyyy-MM-dd E"), "M月d日");
					oritime.setText(s);
					String l_backTime = data.getStringExtra("date2");
					if (!TextUtils.isEmpty(l_backTime)) {
						String ss = DateUtils.parseDateToString(
								DateUtils.parseStringToDate(l_backTime,
										"yyyy-MM-dd E"), "M月d日");
						desttime.setText(ss);

						backTime = l_backTime;
					} else {// 设置初始值

						desttime.setText("单程可不选");
						backTime = "";

					}// 如果到达时间是空的，则是单程
					// A return date earlier than the departure is rejected and cleared, which
					// turns the trip into one-way in the lines below.
					if (!TextUtils.isEmpty(backTime)) {
						Date bk = DateUtils.parseStringToDate(backTime,
								"yyyy-MM-dd E");

						Date st = DateUtils.parseStringToDate(startTime,
								"yyyy-MM-dd E");
						if (DateUtils.compare(bk, st) < 0) {
							Toast.makeText(this, "回程日期应当不小于出发日期",
									Toast.LENGTH_SHORT).show();
							desttime.setText("单程可不选");
							backTime = "";
						}
					}

					if (TextUtils.isEmpty(backTime)) {
						tripState = 0;
					} else {

						tripState = 1;
					}
				}

				// Once origin, destination and dates are complete, choosing dates starts the
				// flight search at once, with the same extras as the query button.
				if (!TextUtils.isEmpty(oriCode)
						&& !TextUtils.isEmpty(destCode)
						&& !TextUtils.isEmpty(startTime)
						&& (tripState == 0 || (tripState == 1 && !TextUtils
								.isEmpty(backTime)))) {
					Intent itent = new Intent(this, NewFlightListActivity.class);
					itent.putExtra("oriCode", oriCode);
					itent.putExtra("destCode", destCode);
					itent.putExtra("tripState", tripState);
					itent.putExtra("startTime", startTime);
					itent.putExtra("backTime", backTime);
					itent.putExtra("oriCnName", oriCnName);
					itent.putExtra("destCnName", destCnName);
					itent.putExtra("state", "go");
					startActivity(itent);

				}

				// Set back to round trip so the next departure-date tap opens the calendar in
				// two-date mode.
				tripState = 1;// 恢复成往返
				break;
			// 回程时间选择
			case 201:
				// This parse needs startTime to be set already; startTime starts as tomorrow in
				// onCreate, so that holds here.
				backTime = data.getStringExtra("date");

				Date bk = DateUtils.parseStringToDate(backTime, "yyyy-MM-dd E");

				Date st = DateUtils.parseStringToDate(startTime, "yyyy-MM-dd E");
				if (DateUtils.compare(bk, st) < 0) {
					Toast.makeText(this, "回程日期应当不小于出发日期",
							Toast.LENGTH_SHORT).show();
					desttime.setText("单程可不选");
					backTime = "";
					// An invalid return date leaves the case early, so the automatic search below
					// is skipped.
					break;
				} else {
					String ss = DateUtils.parseDateToString(
							DateUtils.parseStringToDate(backTime, "yyyy-MM-dd E"),
							"M月d日");
					desttime.setText(ss);

				}

				if (!TextUtils.isEmpty(oriCode)
						&& !TextUtils.isEmpty(destCode)
						&& !TextUtils.isEmpty(startTime)
						&& (tripState == 0 || (tripState == 1 && !TextUtils
								.isEmpty(backTime)))) {
					Intent itent = new Intent(this, NewFlightListActivity.class);
					itent.putExtra("oriCode", oriCode);
					itent.putExtra("destCode", destCode);
					itent.putExtra("tripState", tripState);
					itent.putExtra("startTime", startTime);
					itent.putExtra("backTime", backTime);
					itent.putExtra("oriCnName", oriCnName);
					itent.putExtra("destCnName", destCnName);
					itent.putExtra("state", "go");
					startActivity(itent);

				}
				break;
			}
		}
	}

	/**
	 * Copies six required string fields into a LineInfo; getString throws JSONException if any key
	 * is absent.
	 */
	private LineInfo parseJSONObject(JSONObject obj) throws JSONException {
		LineInfo info = new LineInfo();
		info.setOri(obj.getString("ori"));
		info.setOricname(obj.getString("oricname"));
		info.setOriename(obj.getString("oriename"));
		info.setDest(obj.getString("dest"));
		info.setDestcname(obj.getString("destcname"));
		info.setDestename(obj.getString("destename"));
		return info;
	}

	// 获取航线数据，解析失败时打开城市选择框
	class LineFetchAsyncTask extends AsyncTask<Object, Void, JSONObject> {
		@SuppressWarnings("unchecked")
		@Override
		protected JSONObject doInBackground(Object... params) {
			String url = (String) params[0];
			Map<String, String> map = (Map<String, String>) params[1];

			return HttpClientUtil.queryJsonRs(url, map, MainActivity2.this);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			try {
				// A null result throws NullPointerException here, which the catch below also
				// handles.
				if (result.isNull("timeout")) {
					JSONArray array = result.getJSONArray("line");
					if (array.length() > 0) {
						cities.clear();
						allLines.clear();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							LineInfo info = parseJSONObject(obj);
							allLines.add(info);
							// 判断当前city是否存在于list当中
							boolean flag_tmp = false;
							for (int idx = 0; idx < cities.size(); idx++) {
								LineInfo line = cities.get(idx);
								if (line.getOri().equals(info.getOri())) {
									flag_tmp = true;
									break;
								}
							}

							if (!flag_tmp) {
								cities.add(info);
							}
						}

					}

				} else {
					// 网络请求出错
					ViewTool.buildAlertDialog(MainActivity2.this, "网络异常");
				}

			} catch (Exception e) {
				// The dialog opens with whatever cities holds at the moment of the failure, which
				// may be empty or partly rebuilt.
				CitySelectorDialog2 citySelector = new CitySelectorDialog2(cities,
						tag);
				citySelector.show(MainActivity2.this.getFragmentManager(),
						null);

			}
		}

	}

	@Override
	public void onLineSelected(LineInfo info) {
		if (tag.equals("start")) {
			ori.setText(info.getOricname());
			oriCode = info.getOri();
			oriCnName = info.getOricname();
		} else if (tag.equals("arrive")) {
			dest.setText(info.getDestcname());
			destCode = info.getDest();
			destCnName = info.getDestcname();
		}

	}

	// 如果设置了exit标记则退出程序
	@Override
	protected void onResume() {
		super.onResume();
		// With the "exit" extra, the activity finishes and System.exit(0) ends the whole process.
		boolean exit = getIntent().getBooleanExtra("exit", false);
		if (exit) {
			finish();
			System.exit(0);
		} else {
			timer = new Timer();
			task = new TimerTask() {
				@Override
				public void run() {
					currPage = currPage == 3 ? 0 : currPage;
					Message msg = new Message();
					msg.what = 200;
					handler.sendMessage(msg);
				}
			};
			// The timer sends message 200 to the handler every 3000 ms after a 2000 ms delay;
			// onPause cancels both the task and the timer, so onResume makes new ones each time.
			timer.scheduleAtFixedRate(task, 2000, 3000);
			tripState = 1;// 初始化 应该为往返
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (task != null) {
			task.cancel();

		}

		if (timer != null) {
			timer.cancel();
			
		}

	}
	
	@Override
	protected void onDestroy() {
		// The location client is released before the activity is torn down, so no callbacks arrive
		// after that.
		stopLocationClient();
		super.onDestroy();
	}

	private void stopLocationClient() {
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(myListener);
			mLocationClient.stop();
		}
	}

	class MyLocationListener implements BDLocationListener {
		
	@Override
	public void onReceiveLocation(BDLocation location) {
			// Null fixes are ignored, so the client keeps retrying every 5 seconds.
			if (location != null) {
				 String l_province=location.getProvince();
				 String l_city=location.getCity();
				 
				 // An origin already set is kept, and only the fallback and the stop below run.
				 // The null checks guard each side separately, because && binds tighter than ||.
				 boolean l_chosen = oriCode != null;
				 for (int i = 0; !l_chosen && i < cities.size(); i++) {
						LineInfo linfo_ = cities.get(i);
						String l_name = linfo_.getOricname();

						if (l_province!=null&&l_province.indexOf(l_name) != -1
								|| l_city!=null&&l_city.indexOf(l_name) != -1) {
							ori.setText(linfo_.getOricname());
							oriCode = linfo_.getOri();
							oriCnName = linfo_.getOricname();
						}

					}
				 // 未匹配到城市时默认广州
				  if (oriCode == null) {
						oriCode = "CAN";
						ori.setText("广州");
						oriCnName = "广州";
					}
				 
				  // After the first usable fix, the listener unregisters and stops the client, so
				  // the origin is chosen at most once per client.
				  mLocationClient.unRegisterLocationListener(myListener);
				  mLocationClient.stop();  
			     }
		        }      
           }

	/**
	 * Shows a fixed list of views as pages. instantiateItem adds the view at that position and
	 * returns the view itself, which is why isViewFromObject compares by identity.
	 */
	class MyPagerAdapter extends PagerAdapter {
		List<View> pages;

		public MyPagerAdapter(List<View> pages) {
			this.pages = pages;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(pages.get(position));
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
