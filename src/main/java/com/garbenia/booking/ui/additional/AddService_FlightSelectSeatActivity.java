/*
 * Lets one passenger of an existing order choose seats on each flight of the trip, see the
 * services already bought, and submit both. onCreate reads the order id and passenger name from
 * the intent, then chains queryServices, loadOrderDetail and initOrderData, which build the
 * per-flight passenger lists, the service and selected-seat lists, and the price totals. Each seat
 * tap opens AddService_SelectSeatActivity for a result, and onActivityResult updates
 * selectedSeats, the passenger copies for that flight and the running totals. Submitting calls
 * commitSeats, which posts the chosen seats and services when there are any, and then
 * commitServices, which confirms the order and opens the order info screen. The one progressDialog
 * field is shared by every request in the chain.
 */
package com.garbenia.booking.ui.additional;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.google.gson.Gson;
import com.garbenia.booking.R;
import com.garbenia.booking.model.additional.AlreadyBuyService;
import com.garbenia.booking.model.additional.CheckAdultSelectServiceModel;
import com.garbenia.booking.model.additional.TripOrder;
import com.garbenia.booking.model.additional.TripOrder_Flight;
import com.garbenia.booking.model.additional.TripOrder_Passenger;
import com.garbenia.booking.model.additional.TripOrder_Seat;
import com.garbenia.booking.model.choose.CommitSeatPostParams2;
import com.garbenia.booking.model.choose.CommitService;
import com.garbenia.booking.model.choose.OrderPostParams;
import com.garbenia.booking.model.choose.SeatParams;
import com.garbenia.booking.model.choose.SelectSeatModel;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.AsyncHttpUtils;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.Utils;
import com.garbenia.booking.tools.ViewTool;
import com.garbenia.booking.ui.BaseActivity;
import com.garbenia.booking.ui.Rules;
import com.garbenia.booking.ui.widget.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every amount field is a whole-yuan int; fractional prices are truncated when they are added in.
 */
public class AddService_FlightSelectSeatActivity extends BaseActivity {
	private LinearLayout flightsLayout;
	private LinearLayout selectedSeatsLayout;
	private LinearLayout servicesLayout;
	private List<TripOrder_Passenger> passengers;
	private List<TripOrder_Flight> flights;
	private List<AlreadyBuyService> services;
	private CheckAdultSelectServiceModel serviceModel;
	private TripOrder tripOrder;
	private String orderId;
	private String psgName;
	private String tripType;
	private ProgressDialog progressDialog;
	private SelectedSeatAdapter selectedSeatAdapter;
	/**
	 * Seats picked in this session, kept to at most one entry per passenger and flight number by
	 * onActivityResult, and sent by commitSeats.
	 */
	private List<SelectSeatModel> selectedSeats = new ArrayList<SelectSeatModel>();
	/**
	 * Keyed by flight number; each value holds its own clones of the remaining passengers, so a
	 * seat set for one flight does not show up on another.
	 */
	private Map<String, List<TripOrder_Passenger>> passengersByFlight = new HashMap<String, List<TripOrder_Passenger>>();
	/**
	 * Keyed the same way as passengersByFlight so onActivityResult can refresh just the list of
	 * the flight whose seat changed.
	 */
	private Map<String, FlightPassengerAdapter> flightAdapters = new HashMap<String, FlightPassengerAdapter>();
	private TextView adultFareText;
	private TextView fuelSurchargeText;
	private TextView constructionFeeText;
	private TextView taxText;
	private TextView serviceText;
	private TextView seatText;
	private CheckBox agreeBox;
	private TextView totalPriceText;
	private int adultFare;
	private int fuelSurcharge;
	private int constructionFee;
	private int taxTotal;
	private int serviceTotal;
	private int seatTotal;
	/**
	 * Only unpaid amounts (paystatus "N") of seats and services are added here; fares and taxes
	 * are never added.
	 */
	private int orderTotal;
	/**
	 * Read from the "psg" intent extra and paired with every service in commitSeats.
	 */
	private TripOrder_Passenger passenger;
	private TextView submitButton;
	private TextView rulesButton;
	private boolean isInternational;

	/**
	 * 查询可增服务
	 */
	private void queryServices() {
		// Runs first in the load chain; on a usable reply it calls loadOrderDetail and leaves the
		// mask for that request to dismiss.
		RequestParams localRequestParams = new RequestParams();
		localRequestParams.put("orderid", orderId);
		localRequestParams.put("psgname", psgName);
		AsyncHttpUtils.get("/appendBuyServicesQuery", localRequestParams,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int paramInt,
							Header[] paramArrayOfHeader,
							JSONObject paramJSONObject) {
						Gson gson = new Gson();
						serviceModel = (CheckAdultSelectServiceModel) gson.fromJson(
								CheckAdultSelectServiceModel
										.replace(paramJSONObject.toString()),
								CheckAdultSelectServiceModel.class);
						// A parsed model without an orderid is treated as an error reply, so the
						// mask is closed and the raw JSON is shown instead of loading the order.
						if (serviceModel.getOrderid() == null) {
							progressDialog.dismiss();
							Toast.makeText(AddService_FlightSelectSeatActivity.this,
									paramJSONObject.toString(),
									Toast.LENGTH_LONG).show();
						} else {
							loadOrderDetail();
						}
					}

					@Override
					public void onSuccess(int paramInt,
							Header[] paramArrayOfHeader,
							JSONArray paramJSONArray) {

					}
				});

	}

	/**
	 * 提交位置和服务
	 */
	private void commitSeats() {
		try {
			// The network check comes before the mask, so nothing is shown or sent when offline.
			if (!Utils.isNetWorkAvailable(this)) {
				ViewTool.buildAlertDialog(this, Utils.NETWORKERROR);
				return;
			}
			progressDialog = ViewTool.showLayerMask(this);
			// With seats chosen, submitting takes two requests: appendBuyService first, then
			// commitServices with the orderid from its reply; with none, the second request goes
			// straight out.
			if (selectedSeats.size() > 0) {
				// Only the passenger name is URL-encoded, because it can hold characters that are
				// not valid in a query string.
				String url = "/appendBuyService?orderid=" + orderId + "&psgname="
						+ Uri.encode(psgName);
				CommitSeatPostParams2 params = new CommitSeatPostParams2();
				params.setOrderid(orderId);
				List<SeatParams> seatParams = new ArrayList<SeatParams>();
				for (int i = 0; i < selectedSeats.size(); i++) {
					seatParams.add(new SeatParams(selectedSeats.get(i)));
				}

				params.setSeat(seatParams);
				List<CommitService> commitServices = new ArrayList<CommitService>();
				// services can be null when the query returned none, and then an empty service
				// list is sent.
				for (int i = 0; services != null && i < services.size(); i++) {
					commitServices
							.add(new CommitService(services.get(i), passenger));
				}
				params.setService(commitServices);
				Gson gson = new Gson();
				String jsonText = gson.toJson(params);
				StringEntity entity = new StringEntity(jsonText, "UTF-8");

				AsyncHttpUtils.post(AddService_FlightSelectSeatActivity.this, url, entity,
						new JsonHttpResponseHandler() {

							@Override
							public void onSuccess(int paramInt,
									Header[] paramArrayOfHeader,
									JSONObject paramJSONObject) {
								try {
									// A reply without an orderid throws JSONException, which
									// closes the mask and shows the raw reply rather than
									// committing.
									String orderId = (String) paramJSONObject.get("orderid");
									commitServices(orderId);
								} catch (JSONException e) {
									e.printStackTrace();
									progressDialog.dismiss();
									Toast.makeText(AddService_FlightSelectSeatActivity.this,
											paramJSONObject.toString(),
											Toast.LENGTH_LONG).show();
								}

							}

							@Override
							public void onSuccess(int paramInt,
									Header[] paramArrayOfHeader,
									JSONArray paramJSONArray) {
								// An array reply is not an order, so it is shown as an error and
								// the chain stops.
								progressDialog.dismiss();
								Toast.makeText(AddService_FlightSelectSeatActivity.this,
										paramJSONArray.toString(),
										Toast.LENGTH_LONG).show();
							}

							@Override
							public void onFailure(int paramInt,
									Header[] paramArrayOfHeader,
									String paramString,
									Throwable paramThrowable) {
								super.onFailure(paramInt, paramArrayOfHeader,
										paramString, paramThrowable);
								// The mask is closed here because commitServices, which would
								// close it, is never reached on failure.
								progressDialog.dismiss();
								Toast.makeText(AddService_FlightSelectSeatActivity.this,
										paramString, Toast.LENGTH_LONG).show();
							}

							@Override
							public void onFailure(int paramInt,
									Header[] paramArrayOfHeader,
									Throwable paramThrowable,
									JSONObject paramJSONObject) {
								progressDialog.dismiss();
							}
						});

			} else {
				// 如果没有选座，则跳过选座请求
				commitServices(orderId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化订单相关数据
	 */
	private void initOrderData() {
		// Runs only after both the service query and the order detail have produced an orderid;
		// flights keeps server order, and buildFlightViews labels the first one as the outbound
		// leg.
		flights = tripOrder.getFlights();
		// 只保留当前乘机人的信息
		passengers = tripOrder.getPsgs();
		// Removing shifts the next passenger into index i, so i is stepped back to check it. For
		// example, with names A, B, C and psgName B: A is removed, i returns to 0, B is kept, C is
		// removed, leaving only B.
		for (int i = 0; i < passengers.size(); i++) {
			if (!passengers.get(i).getName().equals(psgName)) {
				passengers.remove(i);
				i--;
			}
		}
		// 为每一程航班创建一个乘机人，方便后面绑定乘机人座位信息
		for (int i = 0; i < flights.size(); i++) {
			// Clones are needed because a seat number is held on the passenger object itself, and
			// the flights must not share one.
			List<TripOrder_Passenger> psgList = new ArrayList<TripOrder_Passenger>();
			for (int j = 0; j < passengers.size(); j++) {
				psgList.add(passengers.get(j).clone());
			}
			passengersByFlight.put(flights.get(i).getFltno(), psgList);
		}

		// 获取已经购买的座位信息，并绑定到乘机人上
		// 并如果此座位已经支付，则对应的乘机人不能再选座位
		// 同时计算座位耗费并累加
		List<TripOrder_Seat> seats = tripOrder.getSeats();
		// Existing seats are matched to a passenger copy by flight number and passenger name.
		if (seats != null) {
			for (int i = 0; i < seats.size(); i++) {
				TripOrder_Seat seat = seats.get(i);
				List<TripOrder_Passenger> passengers = passengersByFlight
						.get(seat.getFltno());
				for (int j = 0; j < passengers.size(); j++) {
					TripOrder_Passenger passenger = passengers.get(j);
					if (seat.getPsgname().equals(passenger.getName())) {
						passenger.setSn(seat.getSeatno());
						// A price of "0" leaves oldseatprice unset; any other price is truncated,
						// so "35.5" is stored as 35.
						if (!seat.getPrice().equals("0")) {
							passenger.setOldseatprice((int) Double.parseDouble(seat
									.getPrice()));
						}

						// A paid seat locks that passenger's seat button for this flight in
						// FlightPassengerAdapter.
						if (seat.getPaystatus().equals("Y")) {
							passenger.setCanSelectSeat(false);
						}
						// The compound assignment casts back to int, so 0 += 35.5 gives 35; paid
						// and unpaid seats both count here, while orderTotal takes only unpaid
						// ones.
						seatTotal += Double.parseDouble(seat.getPrice());
						if (seat.getPaystatus().equals("N")) {
							orderTotal += Double.parseDouble(seat.getPrice());
						}
					}
				}
			}
		}

		// buildSelectedSeatList must run before any seat result arrives, since onActivityResult
		// uses selectedSeatAdapter; refreshPrices runs last and adds onto the seat amounts summed
		// above.
		services = serviceModel.getServices();
		buildFlightViews();
		buildServiceList();
		buildSelectedSeatList();
		refreshPrices();
	}

	/**
	 * 订单详情
	 */
	private void loadOrderDetail() {
		// The order id and name travel in the query string and the POST has no body.
		String url = "/adoptDetail?orderid=" + orderId + "&psgname=" + Uri.encode(psgName);
		AsyncHttpUtils.post(url, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int paramInt,
					Header[] paramArrayOfHeader, JSONObject paramJSONObject) {
				// The mask started in readIntentArgs ends here, whatever the reply holds.
				progressDialog.dismiss();
				Gson gson = new Gson();
				tripOrder = (TripOrder) gson.fromJson(
						TripOrder.replace(paramJSONObject.toString()),
						TripOrder.class);
				if (tripOrder.getOrderid() == null) {
					Toast.makeText(AddService_FlightSelectSeatActivity.this,
							paramJSONObject.toString(), Toast.LENGTH_LONG)
							.show();
				} else {
					initOrderData();
				}
			}

			@Override
			public void onSuccess(int paramInt,
					Header[] paramArrayOfHeader, JSONArray paramJSONArray) {

			}

		});
	}

	/**
	 * 获取输入参数
	 */
	private void readIntentArgs() {
		try {
			if (!Utils.isNetWorkAvailable(this)) {
				ViewTool.buildAlertDialog(this, Utils.NETWORKERROR);
				return;
			}
			// The mask shown here stays up through queryServices and is dismissed when the
			// order detail response arrives or the service query returns an error.
			progressDialog = ViewTool.showLayerMask(this);
			// "result" must be a JSON string with orderid and psgname; bad JSON or a missing key
			// throws, the exception is logged, and no request is sent.
			String result = getIntent().getStringExtra("result");
			// The trip type is passed on to AlreadyBuyServiceAdapter when the service list is
			// built.
			tripType = getIntent().getStringExtra("tt");
			passenger = (TripOrder_Passenger) getIntent().getSerializableExtra(
					"psg");
			JSONObject json = new JSONObject(result);
			orderId = json.getString("orderid");
			psgName = json.getString("psgname");
			queryServices();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 绑定监听
	 */
	private void bindListeners() {
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Submitting is blocked until the agreement box is ticked.
				if (agreeBox.isChecked()) {
					commitSeats();
				} else {
					Toast.makeText(AddService_FlightSelectSeatActivity.this,
							"请在购票前确认已阅读相关规定！", Toast.LENGTH_LONG).show();
				}
			}
		});

		rulesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddService_FlightSelectSeatActivity.this,
						Rules.class);
				// isGJ tells the Rules screen to show the international rules when the trip type
				// is "I".
				intent.putExtra("isGJ", isInternational);
				startActivity(intent);
			}
		});

	}

	/**
	 * 绑定控件
	 */
	private void bindViews() {
		flightsLayout = (LinearLayout) findViewById(R.id.flightSeatlayout);
		selectedSeatsLayout = (LinearLayout) findViewById(R.id.selectedLayout);
		servicesLayout = (LinearLayout) findViewById(R.id.serviceLayout);
		adultFareText = (TextView) findViewById(R.id.adultFareText);
		fuelSurchargeText = (TextView) findViewById(R.id.fuelSurchargeText);
		constructionFeeText = (TextView) findViewById(R.id.constructionFeeText);
		taxText = (TextView) findViewById(R.id.taxText);
		serviceText = (TextView) findViewById(R.id.serviceText);
		seatText = (TextView) findViewById(R.id.seatText);
		agreeBox = (CheckBox) findViewById(R.id.agree_checkbox);
		totalPriceText = (TextView) findViewById(R.id.totalPriceText);
		submitButton = (TextView) findViewById(R.id.submitButton);
		rulesButton = (TextView) findViewById(R.id.rulesButton);

		String type = getIntent().getStringExtra("tt");
		// Trip type "I" marks an international trip; any other value, or none, leaves the domestic
		// wording.
		if ("I".equals(type)) {
			isInternational = true;
		}

		if (isInternational) {
			rulesButton.setText("我已确认乘客信息，已认真阅读并同意遵守《旅客须知(国际)》、《示例公司旅客、行李运输总条件(国际)》及退改签规则");
		}

		TextView noticeText = (TextView) findViewById(R.id.noticeText);
		noticeText
				.setText(Html
						.fromHtml("<font color='#ee7c1b'><strong>温馨提示：</strong></font>办理选座后，您仍须到机场值机柜台办理乘机手续。如遇航班取消、合并、机型或座位图变更等特殊情况，您的座位号可能会有变动，请以现场安排为准。"),
						TextView.BufferType.SPANNABLE);
	}

	/**
	 * 更新金额
	 */
	private void refreshPrices() {
		// Once initOrderData has filtered it, passengers holds only the current passenger, so
		// these are that passenger's fare parts. Integer.parseInt requires whole-number strings,
		// and any other text throws NumberFormatException.
		for (int i = 0; i < passengers.size(); i++) {
			adultFare += Integer.parseInt(passengers.get(i).getPrice());
			fuelSurcharge += Integer.parseInt(passengers.get(i).getYq());
			constructionFee += Integer.parseInt(passengers.get(i).getCn());
			taxTotal += Integer.parseInt(passengers.get(i).getTax());
		}

		adultFareText.setText("￥" + adultFare);
		fuelSurchargeText.setText("￥" + fuelSurcharge);
		constructionFeeText.setText("￥" + constructionFee);
		taxText.setText("￥" + taxTotal);

		// Only services bought for this passenger count; all of them go into serviceTotal, but
		// only unpaid ones go into orderTotal.
		if (services != null) {
			for (int i = 0; i < services.size(); i++) {
				if (services.get(i).getPsgname().equals(psgName)) {
					serviceTotal += Integer.parseInt(services.get(i)
							.getPrice());
					if (services.get(i).getPaystatus().equals("N")) {
						orderTotal += Integer.parseInt(services.get(i)
								.getPrice());
					}
				}
			}
		}
		serviceText.setText("￥" + serviceTotal);
		seatText.setText("￥" + seatTotal);
		// Because fares are never added to orderTotal, the total shown covers only the unpaid
		// seats and services.
		totalPriceText.setText("订单总价￥" + orderTotal);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles the result of AddService_SelectSeatActivity, which FlightPassengerAdapter starts
		// with request code 0; the request code is not checked here.
		if (resultCode == RESULT_OK) {
			if (data == null) {
				return;
			}
			String sn = data.getStringExtra("sn");
			String price = data.getStringExtra("price");
			String psgName = data.getStringExtra("psgname");
			String psgId = data.getStringExtra("psgid");
			String flightNo = data.getStringExtra("flightno");
			// The old price is the value that was sent in the intent, echoed back with a default
			// of 0; it lets the totals replace the old seat price rather than add to it.
			int oldSeatPrice = data.getIntExtra("oldseatprice", 0);
			SelectSeatModel model = new SelectSeatModel(sn, price, psgName,
					psgId, flightNo);
			int i;
			// 如果为同一个乘机人的同一班航班座位已经选过，则只替换原来的座位号
			for (i = 0; i < selectedSeats.size(); i++) {
				SelectSeatModel m = selectedSeats.get(i);
				if (psgName.equals(m.getPsgname())
						&& flightNo.equals(m.getFlightno())) {
					m.setPrice(price);
					m.setSeatno(sn);
					break;
				}
			}
			if (i == selectedSeats.size()) {
				selectedSeats.add(model);
			}

			selectedSeatAdapter.notifyDataSetChanged();

			// 更新该航班乘机人的座位号和座位价格，并重新计算金额
			List<TripOrder_Passenger> passengers = passengersByFlight
					.get(flightNo);
			// Updating the clone's seat number and price makes the next tap on this row send the
			// new price as oldseatprice.
			for (int i1 = 0; i1 < passengers.size(); i1++) {
				if (passengers.get(i1).getName().equals(psgName)) {
					passengers.get(i1).setSn(sn);
					double p = Double.parseDouble(price);
					passengers.get(i1).setOldseatprice((int) p);
					flightAdapters.get(flightNo).notifyDataSetChanged();
					break;
				}
			}

			// Worked case: with an old price of 30 and a new price of 50, seatTotal goes 30 → 0 →
			// 50, and orderTotal moves by the same amount; fractional new prices are truncated by
			// the int cast.
			seatTotal -= oldSeatPrice;
			seatTotal += Double.parseDouble(price);
			seatText.setText("￥" + seatTotal);

			orderTotal -= oldSeatPrice;
			orderTotal += Double.parseDouble(price);
			totalPriceText.setText("订单总价￥" + orderTotal);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addservice_flightselectseat);
		slidingMenu = SlidingMenuTool.setSlidingMenu(this);
		ActionBarUtils.setAll(this, "航班选座");

		// The views must be bound first because readIntentArgs may show an alert, and the async
		// chain it starts fills these layouts later.
		bindViews();
		readIntentArgs();
		bindListeners();
	}

	/**
	 * 生成可选航班列表
	 */
	private void buildFlightViews() {
		// Each flight gets its own list and header; index 0 is labelled outbound and every later
		// flight is labelled return.
		for (int i = 0; i < flights.size(); i++) {
			CustomListView listView = new CustomListView(
					AddService_FlightSelectSeatActivity.this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			listView.setLayoutParams(params);
			TextView textView = (TextView) LayoutInflater.from(
					AddService_FlightSelectSeatActivity.this).inflate(
					R.layout.addservice_flight_select_headertext, null);
			TripOrder_Flight flight = flights.get(i);
			String flightOption = "";
			if (i == 0) {
				flightOption = "去程：" + flight.getFltdate() + " "
						+ flight.getFltno() + " " + flight.getOricn() + "-"
						+ flight.getDestcn();
			} else {
				flightOption = "返程：" + flight.getFltdate() + " "
						+ flight.getFltno() + " " + flight.getOricn() + "-"
						+ flight.getDestcn();
			}
			textView.setText(flightOption);
			listView.addHeaderView(textView);
			// The adapter gets the same clone list that onActivityResult edits, so
			// notifyDataSetChanged is enough to show a new seat.
			FlightPassengerAdapter flightPassengerAdapter = new FlightPassengerAdapter(
					AddService_FlightSelectSeatActivity.this,
					passengersByFlight.get(flight.getFltno()), flight, orderId);
			// 保存每一个adapter方便后面更改
			flightAdapters.put(flight.getFltno(), flightPassengerAdapter);
			listView.setAdapter(flightPassengerAdapter);
			flightsLayout.addView(listView);
		}

	}

	/**
	 * 生成已选座位列表
	 */
	private void buildSelectedSeatList() {
		CustomListView listView = new CustomListView(
				AddService_FlightSelectSeatActivity.this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		listView.setLayoutParams(params);

		// selectedSeats starts empty here and is filled only by onActivityResult, which then calls
		// notifyDataSetChanged.
		selectedSeatAdapter = new SelectedSeatAdapter(
				AddService_FlightSelectSeatActivity.this, selectedSeats);
		listView.setAdapter(selectedSeatAdapter);
		selectedSeatsLayout.addView(listView);
	}

	/**
	 * 生成已选服务列表
	 */
	private void buildServiceList() {
		// With no services, no list is added and the service area stays empty.
		if (services != null) {
			CustomListView listView = new CustomListView(
					AddService_FlightSelectSeatActivity.this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			listView.setLayoutParams(params);

			AlreadyBuyServiceAdapter adapter = new AlreadyBuyServiceAdapter(
					AddService_FlightSelectSeatActivity.this, services, tripType);
			listView.setAdapter(adapter);
			servicesLayout.addView(listView);
		}
	}

	/**
	 * 提交所有服务
	 */
	private void commitServices(String orderid) {
		try {
			Gson gson = new Gson();
			OrderPostParams params = new OrderPostParams();
			// Only the order id is sent; for the seat path it is the id returned by
			// appendBuyService.
			params.setOrderid(orderid);
			String jsonText = gson.toJson(params);
			StringEntity entity = new StringEntity(jsonText, "UTF-8");
			AsyncHttpUtils.post(AddService_FlightSelectSeatActivity.this,
					"/appendCommitBuyServices", entity,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int paramInt,
								Header[] paramArrayOfHeader,
								JSONObject paramJSONObject) {
							try {
								// The read is only a presence check: a missing orderid throws and
								// shows the reply as an error instead of opening the order info
								// screen.
								paramJSONObject.getString("orderid");
								Intent intent = new Intent(
										AddService_FlightSelectSeatActivity.this,
										AddService_OrderInfoActivity.class);
								intent.putExtra("data",
										paramJSONObject.toString());
								intent.putExtra("psgname", psgName);
								startActivity(intent);
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(
										AddService_FlightSelectSeatActivity.this,
										paramJSONObject.toString(),
										Toast.LENGTH_LONG).show();
							}

						}

						@Override
						public void onSuccess(int paramInt,
								Header[] paramArrayOfHeader,
								JSONArray paramJSONArray) {
							Toast.makeText(AddService_FlightSelectSeatActivity.this,
									paramJSONArray.toString(),
									Toast.LENGTH_LONG).show();
						}

						@Override
						public void onFailure(int paramInt,
								Header[] paramArrayOfHeader,
								String paramString,
								Throwable paramThrowable) {
							super.onFailure(paramInt, paramArrayOfHeader,
									paramString, paramThrowable);
							Toast.makeText(AddService_FlightSelectSeatActivity.this,
									paramString, Toast.LENGTH_LONG).show();
						}

						@Override
						public void onFinish() {
							// onFinish runs after both success and failure, so this single place
							// closes the mask for the final request.
							progressDialog.dismiss();
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 每一程航班的乘机人列表内容
	 */
	private class FlightPassengerAdapter extends BaseAdapter {
		private List<TripOrder_Passenger> passengers;
		private Context context;
		private LayoutInflater inflater;

		private TripOrder_Flight flight;
		private String orderId;

		public FlightPassengerAdapter(Context context,
				List<TripOrder_Passenger> passengers, TripOrder_Flight flight,
				String orderId) {
			this.passengers = passengers;
			inflater = LayoutInflater.from(context);
			this.context = context;
			this.flight = flight;
			this.orderId = orderId;
		}

		@Override
		public int getCount() {
			return passengers.size();
		}

		@Override
		public Object getItem(int position) {
			return passengers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PassengerViewHolder holder;
			// Rows are inflated once and their views cached in a holder, then reused when the list
			// recycles a row.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.additional_select_seat_item, null);
				holder = new PassengerViewHolder();
				holder.nameText = (TextView) convertView
						.findViewById(R.id.nameText);
				holder.idnoText = (TextView) convertView
						.findViewById(R.id.idnoText);
				holder.seatText = (TextView) convertView
						.findViewById(R.id.seatText);
				convertView.setTag(holder);
			} else {
				holder = (PassengerViewHolder) convertView.getTag();
			}

			final TripOrder_Passenger passenger = passengers.get(position);
			holder.nameText.setText(passenger.getName());
			holder.idnoText.setText(passenger.getIdno());
			// A passenger without a seat shows a prompt to choose one instead of a seat number.
			if (passenger.getSn() != null) {
				holder.seatText.setText(passenger.getSn());
			} else {
				holder.seatText.setText("去选座");
			}
			holder.seatText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							AddService_SelectSeatActivity.class);
					intent.putExtra("orderid", orderId);
					intent.putExtra("flightno", flight.getFltno());
					intent.putExtra("flightdate", flight.getFltdate());
					intent.putExtra("sn", passenger.getSn());
					intent.putExtra("psgname", passenger.getName());
					intent.putExtra("psgid", passenger.getPsgid());
					intent.putExtra("oldseatprice",
							passenger.getOldseatprice());
					((Activity) context).startActivityForResult(intent, 0);
				}
			});

			// Infants ("INF") and passengers whose seat is already paid cannot choose a seat, so
			// the button is disabled and greyed.
			if (passenger.getPsgtype().equals("INF")
					|| !passenger.isCanSelectSeat()) {
				holder.seatText.setEnabled(false);
				holder.seatText
						.setBackgroundResource(R.drawable.button_gray_small);
			}

			return convertView;
		}

		private class PassengerViewHolder {
			public TextView nameText;
			public TextView idnoText;
			public TextView seatText;
		}

	}
}
