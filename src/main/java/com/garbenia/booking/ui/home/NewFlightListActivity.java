/*
 * Lists flights for one leg of a one-way or round trip, reading the route, dates and leg (state
 * "go" or "back") from the launching intent. onCreate fixes the selected date, works out the
 * neighbouring days and fires two async requests, one for prices and one for flights. Both replies
 * land in handlePostedJsonRs, told apart by the tag given to BasicAsyncTask. Prices fill the
 * previous, selected and next day labels. Flights become the list adapter; on the back leg they
 * are first cut down to those matching the pcode and procode passed in. The day buttons shift the
 * date and repeat both requests, while row taps open the detail screen and the calendar button
 * opens a price calendar with the current dates.
 */
package com.garbenia.booking.ui.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenia.booking.R;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.BasicAdapterWithPosition;
import com.garbenia.booking.tools.BasicAsyncTask;
import com.garbenia.booking.tools.DateUtils;
import com.garbenia.booking.tools.HttpClientUtil;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.ViewTool;
import com.garbenia.booking.ui.BaseActivity;
import com.garbenia.booking.ui.NewFlightItemDetailActivity;
import com.garbenia.booking.ui.PassengerInfoActivity;
import com.garbenia.booking.ui.calendar.RoundTripPriceCalendar;
import com.garbenia.booking.ui.calendar.SingleTripPriceCalendar;
import com.garbenia.booking.ui.widget.FlightProductListView;
import com.garbenia.booking.view.LoadingDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 航班列表页面
 */
public class NewFlightListActivity extends BaseActivity implements
		BasicAsyncTask.OnPostedJsonRsListener, BasicAdapterWithPosition.ListItemViewProvider,
		AdapterView.OnItemClickListener {
	//单程行程状态
	private final static int ONEWAY_TRIP = 0;
	//往返行程状态
	private final static int ROUNDTRIP = 1;
	//航班查询接口URL
	private String flightUrl = HttpClientUtil.BASEURL + "/GetFlight";
	//航班价格查询接口URL
	private String pricesUrl = HttpClientUtil.BASEURL + "/GetPrices";
	//始发地名称
	private String oriCnName = null;
	//目的地名称
	private String destCnName = null;
	//出发地3字码
	private String oriCode = null;
	//到达地3字码
	private String destCode = null;
	//去程日期
	private String goDate = "";
	//回程日期
	private String backDate = "";
	//开始时间
	private String startTime = null;
	//返回时间
	private String backTime = "";
	//航班数据填充结构
	private BasicAdapterWithPosition adapter = null;
	//执行状态
	private String state = null;
	//选中日期
	private String selectedDate = null;
	//前一天日期
	private String previousDate = null;
	//后一天日期
	private String nextDate = null;

	//返程航班筛选参数
	private String pcode = null;
	/**
	 * Paired with pcode: on the back leg only back flights whose pcode and procode both equal
	 * these values are listed.
	 */
	private String procode = null;

	// 行程状态（0:单程；1:往返行程）
	private int tripState;

	// 订单id
	private String orderId;
	// 去程航班json串
	private String goFlightsJson;
	// 返程航班json串
	private String backFlightsJson = "";

	// 标题栏日期
	private TextView headerDateView;
	// 录表视图
	private ListView flightListView;
	// 前一天的价格
	private TextView previousPriceView;
	// 后一天的价格
	private TextView nextPriceView;
	// 当前选中日期的价格显示
	private TextView selectedPriceView;
	// 加载控件
	private View loadingView;

	/**
	 * Shown only when the flight request returns an errorcode; emptyView is only ever hidden, in
	 * that same branch.
	 */
	private View errorView;
	private View emptyView;

	//Ring提示阿对话框
	Dialog noticeDialog;

	//加载风车对话框
	Dialog waiteDialog;

	//控件邦定
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title is left blank here and filled below once the leg is known.
		ActionBarUtils.setAll(NewFlightListActivity.this, "");
		setContentView(R.layout.activity_flightlist);
		slidingMenu = SlidingMenuTool.setSlidingMenu(NewFlightListActivity.this);
		headerDateView = (TextView) findViewById(R.id.dateTextView);
		flightListView = (ListView) findViewById(R.id.flightlistview);
		previousPriceView = (TextView) findViewById(R.id.previousPriceView);
		nextPriceView = (TextView) findViewById(R.id.nextPriceView);
		selectedPriceView = (TextView) findViewById(R.id.selectedPriceView);
		loadingView = (View) findViewById(R.id.loadingView);
		errorView = (View) findViewById(R.id.errorView);
		emptyView = (View) findViewById(R.id.emptyView);
		flightListView.setOnItemClickListener(this);
		
		// 获取查询航班的条件
		Intent intent = this.getIntent();
		oriCode = intent.getStringExtra("oriCode");
		destCode = intent.getStringExtra("destCode");
		// Falls back to 1, the round trip value, when the extra is absent.
		tripState = intent.getIntExtra("tripState", 1);
		startTime = intent.getStringExtra("startTime");
		backTime = intent.getStringExtra("backTime");
		oriCnName = intent.getStringExtra("oriCnName");
		destCnName = intent.getStringExtra("destCnName");
		state = intent.getStringExtra("state");

		pcode = intent.getStringExtra("pcode");
		procode = intent.getStringExtra("procode");
		// goProcode repeats the procode extra; together with goFlightNo it is handed to the
		// product lists and, on the back leg, to the detail screen.
		goProcode = intent.getStringExtra("procode");
		goFlightNo = intent.getStringExtra("goflightno");
		
		//ring弹窗提示
		if (destCode.equals("KIX")||destCode.equals("OKA")) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.activity_ringnotice, null);
			android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
					this);
			builder.setView(view);
			noticeDialog = builder.create();
			noticeDialog.show();
			view.findViewById(R.id.confirm).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							noticeDialog.dismiss();
						}
					});
		}
		
		// startTime, and backTime for round trips, are expected to begin with a yyyy-MM-dd date,
		// so the first ten characters are the date part.
		goDate = startTime.substring(0, 10);
		
		if (tripState == ROUNDTRIP) {
			// For one-way trips backDate stays empty, and no return date is sent in the requests.
			backDate = backTime.substring(0, 10);
		}
		
		/**
		 * 两种选择（一种从去程页面来的，一种从返程页面来的）
		 **/
		if (state.equals("go") ) {
			getTitleView().setText(oriCnName + "-" + destCnName);
			// substring(5) drops the year and its dash, so the header starts at the month.
			headerDateView.setText(startTime.substring(5));
			selectedDate = startTime.substring(0, 10);
		} else {

			getTitleView().setText(destCnName + "-" + oriCnName);
			headerDateView.setText(backTime.substring(5));
			selectedDate = backTime.substring(0, 10);
		}

		// Both calls read selectedDate, so it has to be set above first; previousDate and nextDate
		// must exist before the price reply is matched against them.
		updatePriceVisibility(selectedDate);

		updateAdjacentDates(selectedDate);

		// 请求价格
		loadPrices();

		// 请求数据
		loadFlights();
		
		//显示风车
		waiteDialog = new LoadingDialog(this);
		// The loading dialog is stretched to full width with no decor padding; it is dismissed by
		// the flight reply, by a timeout or error, or in onDestroy.
		Window dialogWindow = waiteDialog.getWindow();
		WindowManager.LayoutParams lp;
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
		waiteDialog.show();
	}

	/**
	 * 前一天最低价格是否可见（如果选择日期与当前日期相同）
	 * 
	 * **/
	private void updatePriceVisibility(String selectedDate) {
		// 获取系统当前日期
		Date currentDate = Calendar.getInstance().getTime();
		// 格式化日期
		String sysDate = DateUtils.parseDateToString(currentDate, "yyyy-MM-dd");
		// Compares against today's date in the same format, so the previous-day price is hidden
		// only when the selected day is exactly today.
		if (selectedDate.equals(sysDate)) {
			previousPriceView.setVisibility(View.GONE);
		} else {
			previousPriceView.setVisibility(View.VISIBLE);
		}
	}

	// 网络异常提示是否已显示
	private boolean errorShown = false;

	/**
	 * Sends the goDate and backDate fields, so after a day shift the changed leg's date is the one
	 * requested; the reply arrives in handlePostedJsonRs tagged getFlights.
	 */
	private void loadFlights() {
		// 正在加载
		loadingView.setVisibility(View.VISIBLE);
		// 隐藏航班列表
		flightListView.setVisibility(View.GONE);

		Map<String, Object> params = ViewTool.getParamsCon();
		params.put("ori", oriCode);
		params.put("dest", destCode);
		params.put("traveldate", goDate);
		params.put("currency", "CNY");
		if (tripState == ROUNDTRIP) {
			params.put("returndate", backDate);
		}

		BasicAsyncTask task = new BasicAsyncTask(this, "getFlights");

		task.execute(flightUrl, params);
	}

	/**
	 * The query asks for fares three days around the travel date; execute gets a null parameter
	 * map, so the URL is the only input, and the reply is tagged getPrices.
	 */
	private void loadPrices() {
		String url = pricesUrl + "?ori=" + oriCode + "&dest=" + destCode
				+ "&traveldate=" + goDate + "&currency=CNY&arounddays=3";
		if (tripState == ROUNDTRIP) {
			url += "&returndate=" + backDate;
		}
		BasicAsyncTask priceTask = new BasicAsyncTask(this, "getPrices");
		priceTask.execute(url, null);
	}

	private String goProduct = "";

	private String backProduct = "";

	private String goProcode;

	private String goFlightNo;

	/**
	 * Stored for onActivityResult, which forwards both products to the passenger screen.
	 */
	public void setGoProduct(String goProduct) {
		this.goProduct = goProduct;
	}

	public void setBackProduct(String backProduct) {
		this.backProduct = backProduct;
	}

	/**
	 * Maps row position to its expanded flag. Rows are rebuilt on every call, so this map alone
	 * remembers which product lists are open; it is cleared whenever a new flight list is bound.
	 */
	private SparseArray<Boolean> expandedStates = new SparseArray<Boolean>();
	
	//列表行的构建
	@Override
	public View defineItemView(final int position, Object object,
			View convertView, ViewGroup parent, String clazzName) {
		final JSONObject flight = (JSONObject) object;

		int itemLayout = R.layout.activity_flightlistitem;
		// A fresh row is inflated each time and convertView is not used, so expansion has to be
		// restored from expandedStates rather than from the view.
		View row = getLayoutInflater().inflate(itemLayout, null);
		TextView oriTime = (TextView) row.findViewById(R.id.oriTime);
		TextView destTime = (TextView) row.findViewById(R.id.destTime);
		TextView fltNoAir = (TextView) row.findViewById(R.id.fltNoAir);
		TextView oriAirport = (TextView) row.findViewById(R.id.oriAirport);
		TextView destAirport = (TextView) row.findViewById(R.id.destAirport);
		TextView pricetxt = (TextView) row.findViewById(R.id.price);
		TextView kbtxt = (TextView) row.findViewById(R.id.kbtxt);

		final FlightProductListView productList = (FlightProductListView) row
				.findViewById(R.id.productList);
		productList.showFlightList(flight);
		populateProductList(productList);
		// 航班选择视图
		LinearLayout infoBg = (LinearLayout) row.findViewById(R.id.infoBg);
		final ImageView selectArrow = (ImageView) row
				.findViewById(R.id.selectArrow);

		// 展开默认第一条航班记录
		if (position == 0 && expandedStates.indexOfKey(position) < 0) {
			expandedStates.put(position, true);
		}
		if (expandedStates.get(position, false)) {
			selectArrow.setImageResource(R.drawable.up_blackarrow);
			productList.setVisibility(View.VISIBLE);
		}

		/** 航班选择框监听 **/
		infoBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A non-empty via marks a connecting flight; such rows cannot expand, are greyed
				// below and are also blocked in onItemClick.
				if (!TextUtils.isEmpty(flight.optString("via"))) {
					Toast.makeText(NewFlightListActivity.this, "该航班为中转航班，还未开放销售！",
							Toast.LENGTH_LONG).show();
					return;
				}

				boolean b = expandedStates.get(position, false);
				if (b) {
					selectArrow.setImageResource(R.drawable.gray_arrow_right);
					// 动画隐藏
					Animation hiddenAction = AnimationUtils.loadAnimation(
							NewFlightListActivity.this, R.anim.view_hidden);
					productList.startAnimation(hiddenAction);
					productList.setVisibility(View.GONE);
				} else {
					selectArrow.setImageResource(R.drawable.up_blackarrow);
					// 动画显示
					Animation showAction = AnimationUtils.loadAnimation(
							NewFlightListActivity.this, R.anim.view_show);
					productList.startAnimation(showAction);
					productList.setVisibility(View.VISIBLE);
				}
				// The flag is stored by position, so a row scrolled away and rebuilt comes back in
				// the same state.
				expandedStates.put(position, !b);

			}
		});

		// 填充数据
		try {
			// Only the first segment of the flight's segment array is shown.
			JSONObject segment = flight.getJSONArray("flight").getJSONObject(0);
			// 始发机场
			oriAirport.setText(segment.getString("oriapcn")
					+ segment.getString("oritem"));
			// 始发地时间
			oriTime.setText(segment.getString("oritime"));
			// 航班2字码
			fltNoAir.setText(segment.getString("fltno") + " 经济舱"
					+ " | " + segment.getString("aircrafttype"));
			// 到达机场
			destAirport.setText(segment.getString("destapcn")
					+ segment.getString("desttem"));
			// 到达地时间
			destTime.setText(segment.getString("desttime"));

			// 票价
			int fare01 = flight.getInt("fare01");
			int fare02 = flight.getInt("fare02");
			int fare03 = flight.getInt("fare03");

			// 填充售罄还是票价
			if (fare01 <= 0 && fare02 <= 0 && fare03 <= 0) {
				pricetxt.setText("售罄");
				kbtxt.setText("无行李特惠");
			} else {
				if (fare01 > 0) {
					pricetxt.setText("￥" + fare01);
					kbtxt.setText("无行李特惠");
				} else if (fare02 > 0) {
					pricetxt.setText("￥" + fare02);
					kbtxt.setText("标准经济舱");
				} else if (fare03 > 0) {
					pricetxt.setText("￥" + fare03);
					kbtxt.setText("高端经济舱");
				}
			}
		} catch (JSONException e) {
			// A missing key stops filling at that point, leaves the remaining labels as laid out
			// and shows a toast; the row is still returned.
			ViewTool.showToastMsg(this);
		}
		if (!TextUtils.isEmpty(flight.optString("via"))) {
			row.setBackgroundColor(Color.LTGRAY);
		}
		return row;
	}
	
	//获取价格数据
	public void getPrice(View v) {

		// Resetting the flag lets a timeout from the new requests raise its alert again.
		errorShown = false;
		switch (v.getId()) {
		// 选择前一天的日期
		case R.id.previousDayView:

			String current = DateUtils.parseDateToString(new Date(),
					"yyyy-MM-dd");

			// Stepping back is refused when the selected day is already today.
			if (selectedDate.equals(current)) {
				return;
			}
			// 前一天
			shiftSelectedDate(this.selectedDate, -1);
			// 更新价格视图是否显示
			updatePriceVisibility(this.selectedDate);

			// 更新临近日期
			updateAdjacentDates(this.selectedDate);

			// 请求价格
			loadPrices();
			// 请求加载
			loadFlights();
			
			//动态转换
			Animation previousDayAnim = AnimationUtils.loadAnimation(this,
					R.anim.move_right_in);
			// 更新日期动态
			headerDateView.setAnimation(previousDayAnim);
			//更新价格动态
			selectedPriceView.setAnimation(previousDayAnim);
			// Forward steps have no upper limit.
			break;
		// 选择后一天的日期
		case R.id.nextDayView:
			// 后一天
			shiftSelectedDate(this.selectedDate, 1);
			// 更新价格视图是否显示
			updatePriceVisibility(this.selectedDate);
			// 更新临近日期
			updateAdjacentDates(this.selectedDate);
			// 请求价格
			loadPrices();
			// 请求加载
			loadFlights();
			// The same slide-in animation as for the previous day is applied to the header and the
			// selected price.
			Animation nextDayAnim = AnimationUtils.loadAnimation(this,
					R.anim.move_right_in);
			// 更新日期动态
			headerDateView.setAnimation(nextDayAnim);
			//更新日表动态
			selectedPriceView.setAnimation(nextDayAnim);
			break;
		}

	}

	/**
	 * 更新selectedDate日期
	 * **/
	private void shiftSelectedDate(String selectedDate, int offset) {
		// 将过来字符串日期转换为时间
		Date date = DateUtils.parseStringToDate(selectedDate, "yyyy-MM-dd");
		// 日期Calendar对象
		Calendar calendar = Calendar.getInstance();
		// 设置Calendar时间
		calendar.setTime(date);
		// 时间推进
		calendar.add(Calendar.DATE, offset);
		// Calendar.add rolls over month and year ends, e.g. the last day of a month plus one
		// becomes the first of the next.
		date = calendar.getTime();
		// 时间转换
		this.selectedDate = DateUtils.parseDateToString(date, "yyyy-MM-dd");

		//设置日期
		headerDateView.setText(DateUtils.parseDateToString(date, "MM-dd E"));

		// Only the date of the leg being viewed moves; the other leg's date stays as it was.
		if (state.equals("go") ) { 
			goDate = this.selectedDate;
		} else {
			backDate = this.selectedDate;
		}

	}

	/**
	 * 显示点击更多视图
	 * **/
	public void populateProductList(FlightProductListView productList) {
		// orderId is null until the first flight reply, so lists built before it get no order id.
		productList.setFlightInfo(orderId, oriCode, destCode, oriCnName,
				destCnName, goDate, backDate, tripState, state, goProcode,
				goFlightNo);
	}

	/**
	 * 更新临近日期
	 * **/
	private void updateAdjacentDates(String adjacentDate) {

		// Starts from the selectedDate field, steps back one day for previousDate, then forward
		// two from there for nextDate, e.g. the 10th gives the 9th and the 11th.
		Date date = DateUtils.parseStringToDate(selectedDate, "yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DATE, -1);
		this.previousDate = DateUtils.parseDateToString(calendar.getTime(),
				"yyyy-MM-dd");
		calendar.add(Calendar.DATE, 2);
		this.nextDate = DateUtils.parseDateToString(calendar.getTime(),
				"yyyy-MM-dd");
	}

	/**
	 * 航班信息获取与日表数据获取
	 * **/
	@Override
	public void handlePostedJsonRs(JSONObject json, String clazzName) {
		try {
			// A timeout from either request raises one alert per date change; errorShown keeps the
			// other request's timeout from raising a second one.
			if (!json.isNull("timeout")) {
				if(!errorShown) {
					ViewTool.buildAlertDialog(NewFlightListActivity.this,
							"网络异常");
					loadingView.setVisibility(View.GONE);
					waiteDialog.dismiss();
					errorShown = true;
				}
				return;
			}

			// 请求筛选成功
			if (json.isNull("errorcode")) {
				//填充价格
				if (clazzName.equals("getPrices")) {
					JSONArray fareInfos = json.getJSONArray("fareinfos");
					// Labels are cleared first so a day with no matching fare shows blank instead
					// of an older price.
					selectedPriceView.setText("");
					previousPriceView.setText("");
					nextPriceView.setText("");
					for (int a = 0; a < fareInfos.length(); a++) {
						JSONObject jprice = fareInfos.getJSONObject(a);
						// These locals shadow the goDate and backDate fields, so the fields are
						// reached through this in the matches below.
						String goDate = jprice.getString("godate");
						String backDate = jprice.getString("backdate");
						// Matching depends on the leg: one-way go compares godate with the three
						// days; round-trip go also needs backdate equal to the fixed return date;
						// any other case keeps godate fixed at the go date and compares backdate
						// with the three days.
						if (tripState == ONEWAY_TRIP && state.equals("go") ) { 
							if (goDate.equals(this.selectedDate)) {
								selectedPriceView.setText("￥"
										+ jprice.getString("price"));
							} else if (goDate.equals(previousDate)) {
								previousPriceView.setText("￥"
										+ jprice.getString("price"));
							} else if (goDate.equals(nextDate)) {
								nextPriceView.setText("￥"
										+ jprice.getString("price"));
							}
						} else if (tripState == ROUNDTRIP && state.equals("go") ) { 

							if (goDate.equals(this.selectedDate)
									&& backDate.equals(this.backDate)) {
								selectedPriceView.setText("￥"
										+ jprice.getString("price"));
							} else if (goDate.equals(previousDate)
									&& backDate.equals(this.backDate)) {
								previousPriceView.setText("￥"
										+ jprice.getString("price"));
							} else if (goDate.equals(nextDate)
									&& backDate.equals(this.backDate)) {
								nextPriceView.setText("￥"
										+ jprice.getString("price"));
							}
						} else {
							if (goDate.equals(this.goDate)
									&& backDate.equals(this.selectedDate)) {
								selectedPriceView.setText("￥"
										+ jprice.getString("price"));
							}
							if (goDate.equals(this.goDate)
									&& backDate.equals(previousDate)) {
								previousPriceView.setText("￥"
										+ jprice.getString("price"));
							}
							if (goDate.equals(this.goDate)
									&& backDate.equals(nextDate)) {
								nextPriceView.setText("￥"
										+ jprice.getString("price"));
							}
						}
					}

					//请求航班信息
				} else if (clazzName.equals("getFlights")) {
					// 记录orderId
					loadingView.setVisibility(View.GONE);
					waiteDialog.dismiss();
					errorView.setVisibility(View.GONE);
					flightListView.setVisibility(View.VISIBLE);
					orderId = json.getString("orderid");
					// goFlightsJson always keeps the full outbound list for the detail screen.
					goFlightsJson = json.getJSONArray("goflight").toString();
					if (tripState == ROUNDTRIP) {

						// 更新回程的json
						backFlightsJson = json.getJSONArray("backflight")
								.toString();

						// On the back leg backFlightsJson is replaced by the filtered subset, so
						// the detail screen gets the same list the rows show and currpage
						// positions line up with it.
						if (  state.equals("back")) { 
							JSONArray allBackFlights = json
									.getJSONArray("backflight");
							JSONArray splitFlights = new JSONArray();
							for (int a = 0; a < allBackFlights.length(); a++) {

								JSONObject backFlight = allBackFlights
										.getJSONObject(a);
								String pcodeOfBack = backFlight
										.getString("pcode");
								String procodeBack = backFlight
										.getString("procode");

								if (pcodeOfBack.equals(pcode)
										&& procodeBack.equals(procode)) {
									splitFlights.put(backFlight);
								}
							}

							backFlightsJson = splitFlights.toString();
						}
					}

					// The go leg binds the raw goflight array and the back leg the filtered copy;
					// clearing expandedStates keeps old flags from applying to the new rows.
					JSONArray array = state.equals("go") ? (JSONArray) json
							.get("goflight") : new JSONArray(backFlightsJson);
					adapter = null;
					expandedStates.clear();
					adapter = new BasicAdapterWithPosition(this, array);
					flightListView.setAdapter(adapter);
				}
			} else if (clazzName.equals("getFlights")) { // 返回错误码
				// A flight request's errorcode shows the error view and hides the list, loading and
				// empty views.
				errorView.setVisibility(View.VISIBLE);
				waiteDialog.dismiss();
				emptyView.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
				flightListView.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			// Parse failures land here too; only the flight request hides the loading view and
			// dialog, so a failed price reply leaves them as they are.
			if ("getFlights".equals(clazzName)) {
				loadingView.setVisibility(View.GONE);
				waiteDialog.dismiss();
			}
			ViewTool.showToastMsg(this);
		}

	}

	@Override
	protected void onDestroy() {
		// The dialog can still be showing when the screen closes before any flight reply.
		if (waiteDialog != null) {
			waiteDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Any request code with RESULT_OK moves on to the passenger screen with the products
		// stored by the setters; one-way trips send only goproduct.
		if (resultCode == RESULT_OK) {
			// 进入下一步
			Intent intent = new Intent(this, PassengerInfoActivity.class);
			if (tripState == 0) {
				intent.putExtra("goproduct", goProduct);
			} else {
				intent.putExtra("goproduct", goProduct);
				intent.putExtra("backproduct", backProduct);
			}
			intent.putExtra("tripState", tripState);
			intent.putExtra("orderid", orderId);

			startActivity(intent);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter holds the same array as goFlightsJson on the go leg or backFlightsJson on
		// the back leg, so the position sent as currpage indexes the list sent along.
		JSONObject flightJson = (JSONObject) adapter.getItem(position);

		if (!TextUtils.isEmpty(flightJson.optString("via"))) {
			Toast.makeText(this, "该航班为中转航班，还未开放销售！", Toast.LENGTH_LONG).show();
			return;
		}

		Intent intent = new Intent(this, NewFlightItemDetailActivity.class);
		// On the back leg the detail screen also gets the chosen outbound procode and flight
		// number.
		if (!state.equals("go") ) {
			intent.putExtra("jbackflights", backFlightsJson);
			intent.putExtra("gocode", goProcode);
			intent.putExtra("goflightno", goFlightNo);
		} else {
			intent.putExtra("jgoflights", goFlightsJson);
		}

		intent.putExtra("orderid", orderId);
		intent.putExtra("oriCode", oriCode);
		intent.putExtra("destCode", destCode);
		intent.putExtra("currpage", position);
		intent.putExtra("oricn", oriCnName);
		intent.putExtra("destcn", destCnName);
		// traveldate and returndate carry the leg dates after any day shifts.
		intent.putExtra("traveldate", goDate);
		intent.putExtra("returndate", backDate);
		intent.putExtra("tripstate", tripState);
		intent.putExtra("state", state);
		startActivity(intent);

	}

    public void showCalendarPrice(View v){

        Intent showSingOrRound = null;

        // One-way opens the single-trip calendar at the selected date; a round trip opens the
        // round-trip calendar with the selected date in the slot of the current leg and the other
        // leg's stored date in the other slot.
        switch (tripState){
        case ONEWAY_TRIP:
            showSingOrRound = new Intent(this,SingleTripPriceCalendar.class);
            showSingOrRound.putExtra("ori", oriCode);
            showSingOrRound.putExtra("dest", destCode);
            showSingOrRound.putExtra("oriCnName", oriCnName);
            showSingOrRound.putExtra("destCnName", destCnName);
            showSingOrRound.putExtra("traveldate", selectedDate);
            break;
        case ROUNDTRIP:
            showSingOrRound = new Intent(this,RoundTripPriceCalendar.class);
            showSingOrRound.putExtra("ori", oriCode);
            showSingOrRound.putExtra("dest", destCode);
            showSingOrRound.putExtra("oriCnName", oriCnName);
            showSingOrRound.putExtra("destCnName", destCnName);
            if(state.equals("go")) {
                showSingOrRound.putExtra("traveldate", selectedDate);
                showSingOrRound.putExtra("returndate", backDate);
            }else{
                showSingOrRound.putExtra("traveldate", goDate);
                showSingOrRound.putExtra("returndate", selectedDate);
            }
            showSingOrRound.putExtra("stage", state);
            break;
        default:
            break;
        }
        startActivity(showSingOrRound);
    }
}
