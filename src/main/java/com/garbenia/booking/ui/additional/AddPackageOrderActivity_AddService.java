/*
 * Shows the order confirmation for services added to an existing booking, and submits it. initData
 * parses the "result" extra into a service model, lists its services, sums their prices and reads
 * the flight and passenger extras. It then starts two requests: one refreshes the service model,
 * and the other loads the order detail. The order detail is reduced to the named passenger, and a
 * copy of that passenger is grouped under each flight number, with seat number, old seat price and
 * paid status filled in. Confirm posts the order id kept by initData and opens the payment screen
 * with the reply.
 */
package com.garbenia.booking.ui.additional;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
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
import com.garbenia.booking.model.choose.OrderPostParams;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.AsyncHttpUtils;
import com.garbenia.booking.tools.DateUtils;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.Utils;
import com.garbenia.booking.tools.ViewTool;
import com.garbenia.booking.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddPackageOrderActivity_AddService extends BaseActivity {

	/**
	 * confirmButton is a TextView used as a button.
	 */
	private TextView flightInfoText, passengerText, totalPriceText, confirmButton;
	private List<TripOrder_Passenger> passengers = new ArrayList<TripOrder_Passenger>(); // 乘机人
	private List<TripOrder_Flight> flights = new ArrayList<TripOrder_Flight>(); // 航班
	private List<AlreadyBuyService> boughtServices = new ArrayList<AlreadyBuyService>(); // 已购服务
	/**
	 * Each flight number maps to its own cloned list of passengers, so setting seat data for one
	 * flight does not change the passengers of another.
	 */
	private Map<String, List<TripOrder_Passenger>> passengersByFlight = new HashMap<String, List<TripOrder_Passenger>>(); // 按照航班分类的乘机人
	private TripOrder tripOrder; // 订单
	private CheckAdultSelectServiceModel adultServiceModel;
	private ServiceAdapter serviceAdapter;
	private ListView serviceListView;
	private String passengerName;
	private String orderId;
	/**
	 * Sum of the integer prices of the listed services; entries whose price is not a number add
	 * nothing.
	 */
	private int totalPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_package_booking_889_2);
		ActionBarUtils.setAll(this, "订单确认");
		slidingMenu = SlidingMenuTool.setSlidingMenu(this);
		initViews();
		// initViews must run before initData, which sets the adapter and the text of those views.
		initData();
		bindListeners();
	}

	/**
	 * 将乘机人按照航班号归类存入map
	 */
	private void distributePassengers() {
		// These fields point at the lists inside tripOrder, so the removals below change the
		// order's own passenger list.
		flights = tripOrder.getFlights();
		passengers = tripOrder.getPsgs();
		for (int i = 0; i < passengers.size(); i++) {
			TripOrder_Passenger pass = passengers.get(i);
			// Only passengers whose name equals passengerName are kept. After a removal, i is
			// stepped back so the element that moved into slot i is checked too. With names [A, B,
			// A] and passengerName A, B at index 1 is removed, i goes back to 1, and the second A
			// is then checked there.
			if (!pass.getName().equals(passengerName)) {
				passengers.remove(i);
				i--;
			}
		}
		for (int i = 0; i < flights.size(); i++) {
			TripOrder_Flight flight = flights.get(i);

			List<TripOrder_Passenger> list = new ArrayList<TripOrder_Passenger>();
			for (int j = 0; j < passengers.size(); j++) {
				// Each flight gets clones, so every flight has separate passenger objects.
				list.add(passengers.get(j).clone());
			}
			// If two flights share a flight number, the later list replaces the earlier one.
			passengersByFlight.put(flight.getFltno(), list);
		}

		List<TripOrder_Seat> seats = tripOrder.getSeats();
		if (seats != null) {
			for (int i = 0; i < seats.size(); i++) {
				TripOrder_Seat seat = seats.get(i);

				// A seat whose flight number has no entry gives null here. The exception that
				// follows ends the method, and it is caught in loadOrderDetail's handler.
				List<TripOrder_Passenger> list = passengersByFlight.get(seat.getFltno());

				for (int j = 0; j < list.size(); j++) {
					TripOrder_Passenger pass = list.get(j);

					if (seat.getPsgname().equals(pass.getName())) {
						pass.setSn(seat.getSeatno());
						// A price of "0" leaves the old seat price unset. Any other value must
						// parse as an int, or the exception ends the method.
						if (!seat.getPrice().equals("0")) {
							pass.setOldseatprice(Integer.parseInt(seat.getPrice()));
						}
						// Paid status "Y" marks that passenger, on that flight, as unable to
						// choose a seat.
						if (seat.getPaystatus().equals("Y")) {
							// 该条seat记录对应的乘机人已经存在付费项目
							pass.setCanSelectSeat(false);
						}
					}

				}
			}
		}
	}

	private void loadOrderDetail() {
		if (!Utils.isNetWorkAvailable(this)) {
			ViewTool.buildAlertDialog(this, Utils.NETWORKERROR);
			return;
		}

		RequestParams params = new RequestParams();
		params.put("orderid", orderId);
		params.put("psgname", passengerName);
		AsyncHttpUtils.get("/adoptDetail", params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {
				try {
					Gson gson = new Gson();
					// TripOrder.replace rewrites the raw JSON before Gson maps it. A null orderid
					// means the reply is not an order, so it is shown raw and the passengers are
					// not grouped.
					tripOrder = gson.fromJson(TripOrder.replace(arg2.toString()), TripOrder.class);
					if (tripOrder.getOrderid() == null) {
						Toast.makeText(AddPackageOrderActivity_AddService.this, arg2.toString(), Toast.LENGTH_LONG).show();
					} else {
						distributePassengers();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, JSONArray response) {
			}
		});

	}

	private void initData() {
		String result = getIntent().getStringExtra("result");
		Gson gson = new Gson();

		// The "result" extra must hold the JSON of the selected services; a missing extra or one
		// without services throws here and stops onCreate.
		adultServiceModel = gson.fromJson(CheckAdultSelectServiceModel.replace(result), CheckAdultSelectServiceModel.class);
		AlreadyBuyService service = new AlreadyBuyService();
		for (int i = 0; i < adultServiceModel.getServices().size(); i++) {
			service = (AlreadyBuyService) adultServiceModel.getServices().get(i);
			boughtServices.add(service);
			try {
				// boughtServices starts empty, so index i here is the service just added. With
				// prices "100" and "50" the total is 150. A non-numeric price is still listed but
				// adds nothing.
				totalPrice = totalPrice + Integer.valueOf(boughtServices.get(i).getPrice());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		serviceAdapter = new ServiceAdapter(this, boughtServices);
		serviceListView.setAdapter(serviceAdapter);

		String flightDate = getIntent().getStringExtra("flightDate");
		String oriCn = getIntent().getStringExtra("oricn");
		String destCn = getIntent().getStringExtra("destcn");
		String flightNo = getIntent().getStringExtra("flightno");
		String psgid = getIntent().getStringExtra("psgid");
		orderId = getIntent().getStringExtra("orderid");
		passengerName = getIntent().getStringExtra("psgname");
		// The request is asynchronous. Its reply arrives after the labels below are set and
		// replaces adultServiceModel, but it changes neither the shown list nor the total.
		loadAppendServices(orderId, passengerName);

		// The label is the formatted date, then the flight number, then origin and destination
		// joined by "-".
		flightInfoText.setText(DateUtils.formatString(flightDate) + flightNo + oriCn + "-" + destCn);
		passengerText.setText(passengerName + ":" + psgid);
		totalPriceText.setText("订单总价￥" + totalPrice);

		// Loads the order detail last, once orderId and passengerName have been read from the
		// intent.
		loadOrderDetail();
	}

	private class ServiceAdapter extends BaseAdapter {

		private List<AlreadyBuyService> services = new ArrayList<AlreadyBuyService>();
		private LayoutInflater inflater;

		@Override
		public int getCount() {
			return services.size();
		}

		@Override
		public Object getItem(int position) {
			return services.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View converView, ViewGroup viewGroup) {
			ViewHolder holder;
			// A new row is inflated only when there is no recycled view. A recycled row reuses the
			// holder stored in its tag.
			if (converView == null) {
				converView = inflater.inflate(R.layout.add_package_booking_889_listitem, null);
				holder = new ViewHolder();
				holder.nameText = (TextView) converView.findViewById(R.id.service_name);
				holder.priceText = (TextView) converView.findViewById(R.id.service_price);
				converView.setTag(holder);
			} else {
				holder = (ViewHolder) converView.getTag();
			}

			AlreadyBuyService service = services.get(position);
			holder.nameText.setText(service.getName());
			// The row shows the sale price, while the total in initData is built from getPrice.
			holder.priceText.setText("¥" + service.getSaleprice());
			return converView;
		}

		/**
		 * The adapter keeps the list it is given, so later changes to boughtServices change the
		 * rows the next time they are drawn.
		 */
		private ServiceAdapter(Context context, List<AlreadyBuyService> list) {
			super();
			this.services = list;
			this.inflater = LayoutInflater.from(context);
		}

		private class ViewHolder {
			private TextView nameText;
			private TextView priceText;
		}
	}

	private void bindListeners() {
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitAppendServices(orderId);
			}
		});
	}

	private void initViews() {
		flightInfoText = (TextView) findViewById(R.id.flight_info_text);
		passengerText = (TextView) findViewById(R.id.passenger_info);
		totalPriceText = (TextView) findViewById(R.id.total_price);
		confirmButton = (TextView) findViewById(R.id.confirm_order);
		serviceListView = (ListView) findViewById(R.id.service_listview);
	}

	private void loadAppendServices(String orderid, String psgname) {
		if (!Utils.isNetWorkAvailable(this)) {
			ViewTool.buildAlertDialog(this, Utils.NETWORKERROR);
			return;
		}

		RequestParams params = new RequestParams();
		params.put("orderid", orderid);
		params.put("psgname", psgname);
		AsyncHttpUtils.get("appendBuyServicesQuery", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {
				try {
					Gson gson = new Gson();
					adultServiceModel = gson.fromJson(CheckAdultSelectServiceModel.replace(arg2.toString()), CheckAdultSelectServiceModel.class);
					// A reply without an orderid is shown raw; a reply that fails to parse is
					// shown in a dialog instead.
					if (adultServiceModel.getOrderid() == null) {
						Toast.makeText(AddPackageOrderActivity_AddService.this, arg2.toString(), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewTool.buildAlertDialog(AddPackageOrderActivity_AddService.this, arg2.toString());
				}
				

			}
			@Override
			public void onSuccess(int arg0, Header[] arg1, JSONArray response) {
			}
		});

		
	}

	private void submitAppendServices(String orderid) {
		try {
			Gson gson = new Gson();

			OrderPostParams orderParams = new OrderPostParams();
			orderParams.setOrderid(orderid);
			// The body is the JSON of an OrderPostParams holding only the order id.
			String param = gson.toJson(orderParams);
			StringEntity stringEntity = new StringEntity(param, "UTF-8");
			AsyncHttpUtils.post(AddPackageOrderActivity_AddService.this, "/appendCommitBuyServices", stringEntity, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {
					try {
						// The value is not used. The call only checks that "orderid" is present:
						// without it, the catch shows the raw reply instead of opening payment.
						arg2.getString("orderid");
						Intent intent = new Intent(AddPackageOrderActivity_AddService.this, OrderPayActivity.class);
						intent.putExtra("data", arg2.toString());
						intent.putExtra("psgname", passengerName);
						startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(AddPackageOrderActivity_AddService.this, arg2.toString(), Toast.LENGTH_LONG).show();
					}

				}

				@Override
				public void onSuccess(int arg0, Header[] arg1, JSONArray arg2) {
					// An array reply does not open payment; it is only shown as a toast.
					Toast.makeText(AddPackageOrderActivity_AddService.this, arg2.toString(), Toast.LENGTH_LONG).show();
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
					super.onFailure(arg0, arg1, arg2, arg3);
					// On a failure with a text body, that text is shown as the message.
					Toast.makeText(AddPackageOrderActivity_AddService.this, arg2, Toast.LENGTH_LONG).show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
