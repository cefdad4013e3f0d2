/*
 * Shows the seat and service checkout for a passenger being added to an existing trip order.
 * onCreate binds the views, then loadOrderData reads the order id and passenger name from the
 * "result" extra and queries "/adoptBuySercicesQuery". If the response carries an order id,
 * bindOrderData builds one passenger list per flight, the already-bought service list, the
 * chosen-seat list and the price totals. Tapping a passenger row opens the seat picker for a
 * result, and onActivityResult merges the returned seat into ls2, that flight's passenger list and
 * the totals. Confirming with the agreement box checked posts any chosen seats, commits the order
 * and opens the order info screen.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.google.gson.Gson;
import com.garbenia.booking.model.Passenger;
import com.garbenia.booking.model.additional.AlreadyBuyService;
import com.garbenia.booking.model.additional.CheckChildSelectServiceModel;
import com.garbenia.booking.model.additional.TripOrder_Flight;
import com.garbenia.booking.model.additional.TripOrder_Passenger;
import com.garbenia.booking.model.choose.CommitSeatPostParams;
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

public class AddChild_FlightSelectSeatActivity extends BaseActivity {

	private CheckBox ckAgree;
	private List<TripOrder_Passenger> lpassenger_order;
	private List<TripOrder_Flight> lflight_trip;
	private LinearLayout layout_container;
	private TextView tv_ticket_price_total;
	private TextView tv_fuel_tax_total;
	private TextView tv_tax_price_total;
	private TextView tv_seat_price_total;
	private TextView tv_cn_total;
	private TextView tv_order_price_total;
	private TextView tv_chooseseat;
	private TextView tv_service;
	/**
	 * Passenger the order was opened for, read from the "psgname" field of the "result" extra; it
	 * is used in both request URLs and removed from the per-flight seat lists.
	 */
	private String passengername;
	/**
	 * Keyed by flight number; each flight gets its own list built from clone() calls, so every
	 * flight adapter holds a separate list object for setSn to write into.
	 */
	private Map<String, List<TripOrder_Passenger>> passengerlist = new HashMap<String, List<TripOrder_Passenger>>();
	private String orderid;
	/**
	 * Price fields are whole-number amounts; total is always fare + yq + cn + tax + stotal +
	 * stotal2.
	 */
	private int fare = 0;// 票价
	private int yq = 0;// 燃油税
	private int cn = 0;// 机建费
	private int tax = 0;// 其他税费
	private int stotal = 0;// 服务费合计
	/**
	 * Recomputed from ls2 on every seat result; the compound += on a double casts back to int, so
	 * each fractional part is dropped (prices "30.5" and "20.5" give 50).
	 */
	private int stotal2 = 0;// 选座费合计
	private int total = 0;// 订单总价
	private TextView tv_rules;
	private ProgressDialog loadDlg;
	/**
	 * Trip type from the "tt" extra; "I" marks an international trip, and it is also passed to
	 * AlreadyBuyServiceAdapter.
	 */
	private String type;

	/**
	 * Set only in the query callback; bindOrderData and updatePriceTotals read it, so they can run
	 * only after a successful response.
	 */
	private CheckChildSelectServiceModel cssm;

	private LinearLayout ll_service;

	private LinearLayout ll_seat;

	/**
	 * Services already bought on the order; may be null when the response has none, which is why
	 * both readers check it.
	 */
	private List<AlreadyBuyService> ls;

	private SelectedSeatAdapter seatAdapter;

	/**
	 * Lets onActivityResult refresh only the list of the flight the returned seat belongs to.
	 */
	private Map<String, FlightPassengerAdapter> adaptersByFlight = new HashMap<String, FlightPassengerAdapter>();

	/**
	 * One entry per passenger-and-flight pair with a chosen seat; shared with seatAdapter, so
	 * edits appear after notifyDataSetChanged.
	 */
	private List<SelectSeatModel> ls2 = new ArrayList<SelectSeatModel>();

	/**
	 * Parcelable "child" extra; its passenger type decides which fare set updatePriceTotals adds.
	 */
	private Passenger child;

	/**
	 * Adds one list showing the chosen seats, backed directly by ls2.
	 */
	private void initSeatList() {
		CustomListView listView = new CustomListView(this);
		listView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		seatAdapter = new SelectedSeatAdapter(this, ls2);
		listView.setAdapter(seatAdapter);
		ll_seat.addView(listView);
	}

	/**
	 * The service list is added only when the response carried services.
	 */
	private void initServiceList() {
		if (ls != null) {
			CustomListView listView = new CustomListView(this);
			listView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			listView.setAdapter(new AlreadyBuyServiceAdapter(this, ls, type));
			ll_service.addView(listView);
		}
	}

	/*
	 * 选择好后提交座位
	 */
	private void submitSeats() {

		// Stops with an alert when offline, before the mask is shown.
		try {
			if (!Utils.isNetWorkAvailable(this)) {
				ViewTool.buildAlertDialog(AddChild_FlightSelectSeatActivity.this,
						Utils.NETWORKERROR);
				return;
			}
			loadDlg = ViewTool.showLayerMask(this);
			// With chosen seats, they are posted first and the order is committed with the order
			// id the server returns; with none, the original order id is committed directly.
			if (ls2.size() > 0) {
				// Uri.encode percent-encodes the name so characters such as spaces or '&' don't
				// split the query.
				String url = "/adoptBuyService" + "?orderid="
						+ orderid + "&psgname=" + Uri.encode(passengername);

				// Request body is the Gson JSON of the order id plus one SeatParams per ls2 entry.
				CommitSeatPostParams js = new CommitSeatPostParams();
				js.setOrderid(orderid);
				List<SeatParams> seatpost = new ArrayList<SeatParams>();
				for (int i = 0; i < ls2.size(); i++) {
					seatpost.add(new SeatParams(ls2.get(i)));
				}

				js.setSeat(seatpost);
				Gson gson = new Gson();
				String params = gson.toJson(js);
				AsyncHttpUtils.post(
						AddChild_FlightSelectSeatActivity.this,
						url,
						new StringEntity(params, "UTF-8"),
						new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								try {
									// The committed order is the id from this response, not the
									// orderid field.
									String newOrderid = (String) response.get("orderid");

									// The mask stays up here; commitOrder's onFinish closes it
									// once the commit request ends.
									commitOrder(newOrderid);

								} catch (JSONException e) {
									// A body without "orderid" ends the flow, closes the mask and
									// shows the raw response.
									e.printStackTrace();
									loadDlg.dismiss();
									Toast.makeText(
											AddChild_FlightSelectSeatActivity.this,
											response.toString(),
											Toast.LENGTH_LONG).show();
								}
							}

							// An array body is not an expected reply, so it is shown as a message
							// and the flow stops.
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONArray response) {
								loadDlg.dismiss();
								Toast.makeText(
										AddChild_FlightSelectSeatActivity.this,
										response.toString(), Toast.LENGTH_LONG)
										.show();
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								super.onFailure(statusCode, headers,
										responseString, throwable);
								loadDlg.dismiss();
								Toast.makeText(
										AddChild_FlightSelectSeatActivity.this,
										responseString, Toast.LENGTH_LONG)
										.show();
							}

							// Object or array error bodies close the mask without a message.
							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								loadDlg.dismiss();
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONArray errorResponse) {
								loadDlg.dismiss();
							}
						});
			} else
				commitOrder(orderid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs only from the query callback after the order id check.
	 */
	private void bindOrderData() {
		lflight_trip = cssm.getFlights();
		lpassenger_order = cssm.getPsgs();
		
		// Drops entries whose name equals passengername so that passenger gets no seat row.
		for (int k = 0; k < lpassenger_order.size(); k++) {
			if (lpassenger_order.get(k).getName().equals(passengername)) {
				lpassenger_order.remove(k);
			}
		}

		// For two flights and three remaining passengers this makes two lists of three clones
		// each.
		for (int k = 0; k < lflight_trip.size(); k++) {
			List<TripOrder_Passenger> l = new ArrayList<TripOrder_Passenger>();
			for (int i = 0; i < lpassenger_order.size(); i++) {
				l.add(lpassenger_order.get(i).clone());
			}
			passengerlist.put(lflight_trip.get(k).getFltno(), l);
		}

		ls = cssm.getServices();

		// Order matters: buildFlightViews reads passengerlist, and updatePriceTotals reads ls set
		// just above.
		buildFlightViews();

		initServiceList();

		initSeatList();

		updatePriceTotals();

	}

	/*
	 * 请求选座数据
	 */
	private void loadOrderData() {
		// The mask is shown before the "result" extra is parsed; any parse or request setup
		// exception lands in the catch and is only logged.
		try {

			if (!Utils.isNetWorkAvailable(this)) {
				ViewTool.buildAlertDialog(AddChild_FlightSelectSeatActivity.this,
						Utils.NETWORKERROR);
				return;
			}
			loadDlg = ViewTool.showLayerMask(this);
			String jsonStr = getIntent().getStringExtra("result");

			child = getIntent().getParcelableExtra("child");

			// The "result" extra must be JSON holding both "orderid" and "psgname"; getString
			// throws if either is absent.
			JSONObject obj = new JSONObject(jsonStr);
			orderid = obj.getString("orderid");

			passengername = obj.getString("psgname");

			RequestParams params = new RequestParams();
			params.put("orderid", orderid);
			params.put("psgname", passengername);
			// GET with the order id and passenger name as query parameters.
			AsyncHttpUtils.get("/adoptBuySercicesQuery", params,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							Gson gson = new Gson();
							// The response text goes through CheckChildSelectServiceModel.replace
							// before Gson maps it onto the model.
							cssm = gson.fromJson(
									CheckChildSelectServiceModel.replace(response.toString()),
									CheckChildSelectServiceModel.class);

							// A null order id means the body is not a usable order, so the raw
							// response is shown and nothing is bound.
							if(cssm.getOrderid()==null){
								
								Toast.makeText(
										AddChild_FlightSelectSeatActivity.this,
										response.toString(), Toast.LENGTH_LONG)
										.show();
								
								return;
							}
							bindOrderData();
						}

						// An array response is ignored and leaves the screen empty.
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONArray response) {

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							ViewTool.buildAlertDialog(AddChild_FlightSelectSeatActivity.this, Utils.NETWORKERROR);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							ViewTool.buildAlertDialog(AddChild_FlightSelectSeatActivity.this, Utils.NETWORKERROR);
						}

						// onFinish closes the mask after success and failure alike.
						@Override
						public void onFinish() {
							loadDlg.dismiss();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Booking proceeds only when the agreement box is checked; otherwise a toast asks the user to
	 * confirm the rules.
	 */
	private void setClickListeners() {
		tv_chooseseat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ckAgree.isChecked()) {
					submitSeats();
				} else {
					Toast.makeText(AddChild_FlightSelectSeatActivity.this,
							"请在购票前确认已阅读相关规定！", Toast.LENGTH_LONG).show();
				}
			}
		});
		tv_rules.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						AddChild_FlightSelectSeatActivity.this, Rules.class);
				// The rules screen gets the trip type as "isGJ".
				intent.putExtra("isGJ", isInternational);
				startActivity(intent);
			}

		});
	}

	/**
	 * Looks up the screen's views by numeric resource id and reads the trip type from the intent.
	 */
	private void bindViews() {
		layout_container = (LinearLayout) findViewById(2131296841);
		ll_seat = (LinearLayout) findViewById(2131296845);
		ll_service = (LinearLayout) findViewById(2131296846);
		tv_ticket_price_total = (TextView) findViewById(2131297495);
		tv_fuel_tax_total = (TextView) findViewById(2131297486);
		tv_cn_total = (TextView) findViewById(2131297459);
		tv_tax_price_total = (TextView) findViewById(2131297474);
		tv_service = (TextView) findViewById(2131297452);
		tv_seat_price_total = (TextView) findViewById(2131297513);
		ckAgree = (CheckBox) findViewById(2131296379);
		tv_order_price_total = (TextView) findViewById(2131297505);
		tv_chooseseat = (TextView) findViewById(2131297488);
		tv_rules = (TextView) findViewById(2131297480);
		type = getIntent().getStringExtra("tt");
		// Only the exact value "I" sets isInternational; null or any other value leaves it false.
		if ("I".equals(type)) {
			isInternational = true;
		}
		
		if(isInternational)
			tv_rules.setText("我已确认乘客信息，已认真阅读并同意遵守《旅客须知(国际)》、《示例公司旅客、行李运输总条件(国际)》及退改签规则");
		
		// The tip is HTML so its heading can be coloured and bold.
		TextView tips = (TextView) findViewById(2131297502);
		String src = "<font color='#ee7c1b'><strong>温馨提示：</strong></font>办理选座后，您仍须到机场值机柜台办理乘机手续。如遇航班取消、合并、机型或座位图变更等特殊情况，您的座位号可能会有变动，请以现场安排为准。";
		tips.setText(Html.fromHtml(src), TextView.BufferType.SPANNABLE);
	}

	/**
	 * Adds one fare set chosen by the child's type: "INF", "CHD" or "ADT"; any other type adds
	 * nothing. Integer.parseInt means a decimal string such as "100.5" throws
	 * NumberFormatException. Example: CHD price "800", tax "50", other parts "0" and one service
	 * at "30" gives a total of 880.
	 */
	private void updatePriceTotals() {

		if (child.getPsgtype().equals("INF")) {
			fare += Integer.parseInt(cssm.getInfprice());
			yq += Integer.parseInt(cssm.getInfyq());
			cn += Integer.parseInt(cssm.getInfcn());
			tax += Integer.parseInt(cssm.getInftax());
		} else if (child.getPsgtype().equals("CHD")) {
			fare += Integer.parseInt(cssm.getChdprice());
			yq += Integer.parseInt(cssm.getChdyq());
			cn += Integer.parseInt(cssm.getChdcn());
			tax += Integer.parseInt(cssm.getChdtax());
		} else if (child.getPsgtype().equals("ADT")) {
			fare += Integer.parseInt(cssm.getAdtprice());
			yq += Integer.parseInt(cssm.getAdtyq());
			cn += Integer.parseInt(cssm.getAdtcn());
			tax += Integer.parseInt(cssm.getAdttax());
		}

		tv_ticket_price_total.setText("￥" + fare);
		tv_fuel_tax_total.setText("￥" + yq);
		tv_cn_total.setText("￥" + cn);
		tv_tax_price_total.setText("￥" + tax);

		if (ls != null) {
			for (int i = 0; i < ls.size(); i++) {
				stotal += Integer.parseInt(ls.get(i).getPrice());
			}
		}
		tv_service.setText("￥" + stotal);
		// No seat is chosen yet when the totals are first shown.
		tv_seat_price_total.setText("￥0");
		total = fare + yq + cn + tax + stotal + stotal2;
		tv_order_price_total.setText("订单总价￥" + total);

	}

	/**
	 * Set in bindViews from the trip type and read by the rules click listener.
	 */
	private boolean isInternational;

	/**
	 * The request code is not checked, so any RESULT_OK result carrying data is treated as a seat
	 * choice from AddChild_SelectSeatActivity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (data != null) {
				String sn = data.getStringExtra("sn");
				String price = data.getStringExtra("price");
				String psgname = data.getStringExtra("psgname");
				String psgid = data.getStringExtra("psgid");
				String flightno = data.getStringExtra("flightno");

				SelectSeatModel ssm = new SelectSeatModel(sn, price, psgname,
						psgid, flightno);

				// An existing entry for the same passenger and flight is updated in place; if none
				// matches, k ends equal to ls2.size() and a new entry is added, so picking twice
				// for one pair keeps one entry.
				int k;
				for (k = 0; k < ls2.size(); k++) {
					SelectSeatModel ssm2 = ls2.get(k);
					if (psgname.equals(ssm2.getPsgname())
							&& flightno.equals(ssm2.getFlightno())) {
						ssm2.setPrice(price);
						ssm2.setSeatno(sn);
						break;
					}
				}

				if (k == ls2.size()) {
					ls2.add(ssm);
				}
				seatAdapter.notifyDataSetChanged();

				// flightno must be a key of passengerlist; the seat number is set only on that
				// flight's copy of the passenger.
				List<TripOrder_Passenger> l = passengerlist.get(flightno);
				int i;
				for (i = 0; i < l.size(); i++) {
					if (l.get(i).getName().equals(psgname)) {
						l.get(i).setSn(sn);
						adaptersByFlight.get(flightno).notifyDataSetChanged();
						break;
					}
				}

				// Summed from zero each time, so replacing a seat doesn't count the old price;
				// seats at "50" and "30" give 80.
				stotal2 = 0;
				for (i = 0; i < ls2.size(); i++) {
					double p = Double.parseDouble(ls2.get(i).getPrice());
					stotal2 += p;
				}

				tv_seat_price_total.setText("￥" + stotal2);

				total = fare + yq + cn + tax + stotal + stotal2;
				tv_order_price_total.setText("订单总价￥" + total);

			}
		}
	}

	/**
	 * bindViews must run before loadOrderData, whose callbacks write to the bound views, and
	 * before setClickListeners, which attaches to them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131492902);
		slidingMenu = SlidingMenuTool.setSlidingMenu(this);
		ActionBarUtils.setAll(this, "航班选座");

		bindViews();

		loadOrderData();

		setClickListeners();
	}

	/**
	 * Posts the order id as JSON to "/AdoptCommitBuyServices"; a reply holding "oid" opens
	 * AddChild_OrderInfoActivity with the whole reply as "data" plus the passenger name.
	 */
	private void commitOrder(String orderid) {

		try {
			Gson gson = new Gson();
			OrderPostParams op = new OrderPostParams();
			op.setOrderid(orderid);
			String params = gson.toJson(op);
			AsyncHttpUtils.post(this, "/AdoptCommitBuyServices",
					new StringEntity(params, "UTF-8"), new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							try {

								// throws when the response carries no "oid"
								String oid = (String) response.get("oid");
								Intent intent = new Intent(AddChild_FlightSelectSeatActivity.this,
										AddChild_OrderInfoActivity.class);
								intent.putExtra("data", response.toString());
								intent.putExtra("psgname", passengername);
								startActivity(intent);

							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(AddChild_FlightSelectSeatActivity.this,
										response.toString(), Toast.LENGTH_LONG).show();
							}
						}

						// An array reply is shown as a message and no screen opens.
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONArray response) {
							Toast.makeText(AddChild_FlightSelectSeatActivity.this,
									response.toString(), Toast.LENGTH_LONG).show();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString,
									throwable);
							Toast.makeText(AddChild_FlightSelectSeatActivity.this,
									responseString, Toast.LENGTH_LONG).show();
						}

						// Closes the mask opened in submitSeats, whichever way the commit ends.
						@Override
						public void onFinish() {
							loadDlg.dismiss();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Adds one passenger list per flight; the first is titled as outbound ("去程") and every later
	 * one as return ("返程"), each showing date, flight number and origin-destination.
	 */
	private void buildFlightViews() {
		for (int i = 0; i < lflight_trip.size(); i++) {
			ListView lv_order = new CustomListView(this);
			lv_order.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			TextView tv_title = (TextView) LayoutInflater.from(
					AddChild_FlightSelectSeatActivity.this).inflate(2131493137,
					null);
			TripOrder_Flight fs = lflight_trip.get(i);
			tv_title.setText(i == 0 ? "去程：" + fs.getFltdate() + " " + fs.getFltno()
					+ " " + fs.getOricn() + "-" + fs.getDestcn() : "返程："
					+ fs.getFltdate() + " " + fs.getFltno() + " " + fs.getOricn()
					+ "-" + fs.getDestcn());
			lv_order.addHeaderView(tv_title);

			// Each adapter gets that flight's own passenger list, and is registered by flight
			// number so seat results can refresh it.
			FlightPassengerAdapter adapter = new FlightPassengerAdapter(this,
					passengerlist.get(fs.getFltno()), fs, orderid);
			adaptersByFlight.put(fs.getFltno(), adapter);
			lv_order.setAdapter(adapter);
			layout_container.addView(lv_order);
		}
	}

	/**
	 * Lists one flight's passengers with their chosen seat or a "去选座" prompt. Tapping a row opens
	 * AddChild_SelectSeatActivity for that passenger and flight.
	 */
	private class FlightPassengerAdapter extends BaseAdapter {
		private List<TripOrder_Passenger> passengerlist;
		private LayoutInflater mInflater;
		private Context mContext;
		private TripOrder_Flight flight;
		private String orderid;

		/**
		 * Holds the passenger list by reference, so setSn from onActivityResult shows after
		 * notifyDataSetChanged.
		 */
		public FlightPassengerAdapter(Context context,
				List<TripOrder_Passenger> passengerlist, TripOrder_Flight flight,
				String orderid) {
			this.passengerlist = passengerlist;
			mInflater = LayoutInflater.from(context);
			mContext = context;
			this.flight = flight;
			this.orderid = orderid;
		}

		@Override
		public int getCount() {
			return passengerlist.size();
		}

		@Override
		public Object getItem(int position) {
			return passengerlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled through a holder stored in the view's tag to avoid repeated
			// lookups.
			PassengerViewHolder viewHolder = null;

			if (convertView == null) {
				convertView = mInflater.inflate(2131493115, null);
				viewHolder = new PassengerViewHolder();
				viewHolder.tv_name = (TextView) convertView
						.findViewById(2131297386);
				viewHolder.tv_idno = (TextView) convertView
						.findViewById(2131297387);
				viewHolder.tv_chosseseat = (TextView) convertView
						.findViewById(2131297388);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (PassengerViewHolder) convertView.getTag();
			}

			final TripOrder_Passenger ps = passengerlist.get(position);
			viewHolder.tv_name.setText(ps.getName());
			viewHolder.tv_idno.setText(ps.getIdno());

			// A null seat number shows the "去选座" prompt instead of a seat.
			if (ps.getSn() != null) {
				viewHolder.tv_chosseseat.setText(ps.getSn());
			} else {
				viewHolder.tv_chosseseat.setText("去选座");
			}

			// The listener is set on every bind so it captures the passenger now shown in a
			// recycled row.
			viewHolder.tv_chosseseat.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// mContext must be an Activity; request code 0 sends the picked seat back to
					// onActivityResult with this flight and passenger.
					Intent intent = new Intent(mContext,
							AddChild_SelectSeatActivity.class);
					intent.putExtra("orderid", orderid);
					intent.putExtra("flightno", flight.getFltno());
					intent.putExtra("flightdate", flight.getFltdate());
					intent.putExtra("sn", ps.getSn());
					intent.putExtra("psgname", ps.getName());
					intent.putExtra("psgid", ps.getPsgid());
					intent.putExtra("oldseatprice", ps.getOldseatprice());
					((Activity) mContext).startActivityForResult(intent, 0);
				}

			});

			// Infants, and passengers the server marks as unable to select, get a disabled seat
			// button with a different background.
			if (ps.getPsgtype().equals("INF") || !ps.isCanSelectSeat()) {// 判断是否是婴儿或者是否可以用选座
				viewHolder.tv_chosseseat.setEnabled(false);
				viewHolder.tv_chosseseat.setBackgroundResource(2131099741);
			} 

			return convertView;
		}

		/**
		 * Caches the three text views of a passenger row.
		 */
		private class PassengerViewHolder {
			public TextView tv_name;
			public TextView tv_idno;
			public TextView tv_chosseseat;
		}
	}
}
