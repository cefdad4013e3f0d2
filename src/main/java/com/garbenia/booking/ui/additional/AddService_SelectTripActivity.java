/*
 * Shows the trip orders passed as a JSON string in the "trips" extra and opens the add-service
 * screen for the tapped order. A tap on an order in USD only shows a dialog. Any other order
 * passes its order id, passenger name and trip type under the keys that
 * AddService_SelectServiceActivity reads. TripAdapter shows a round trip's two flight numbers,
 * which are split from a single field.
 */
package com.garbenia.booking.ui.additional;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garbenia.booking.R;
import com.garbenia.booking.model.Order;
import com.garbenia.booking.model.additional.UserTrip;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.DateUtils;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.ui.BaseActivity;

import java.util.List;

public class AddService_SelectTripActivity extends BaseActivity {
	private ListView listView;
	/**
	 * The same list backs the adapter, so a click position indexes it directly.
	 */
	private List<Order> orders;

	/**
	 * UserTrip.replace rewrites the raw string before Gson parses it. listView must already be
	 * bound because the adapter is set here.
	 */
	private void loadTrips() {
		Intent intent = getIntent();
		String result = intent.getStringExtra("trips");
		Gson gson = new Gson();
		UserTrip trips = gson.fromJson(UserTrip.replace(result), UserTrip.class);
		orders = trips.getOrders();
		// 绑定列表数据
		adapter = new TripAdapter(this, orders);
		listView.setAdapter(adapter);
	}

	private TripAdapter adapter;

	private void bindItemClick() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Order orderItem = orders.get(position);
				// 美元订单
				if ("USD".equals(orderItem.getCurrency())) {
					new AlertDialog.Builder(AddService_SelectTripActivity.this)
							.setCancelable(false)
							.setMessage("暂不支持美元订单追加！")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();
					return;
				}
				// 人民币正常，传递参数，并跳转
				Intent intent = new Intent(AddService_SelectTripActivity.this,
						AddService_SelectServiceActivity.class);
				// These extra keys must match the ones read in
				// AddService_SelectServiceActivity.loadOrder.
				intent.putExtra("orderid", orderItem.getOid());
				intent.putExtra("psgname", orderItem.getPsgname());
				intent.putExtra("tt", orderItem.getTt());
				startActivity(intent);
			}
		});
	}

	private void bindViews() {
		listView = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_user_trip_list);
		ActionBarUtils.setAll(this, "选择航班");
		slidingMenu = SlidingMenuTool.setSlidingMenu(this);
		bindViews();
		// Runs after bindViews because it sets the adapter on listView.
		loadTrips();
		bindItemClick();

	}

	/**
	 * Builds each row from an Order; a return flight row appears only for round trips.
	 */
	private class TripAdapter extends BaseAdapter {
		private List<Order> orders;
		private LayoutInflater inflater;

		public TripAdapter(Context c, List<Order> orders) {
			this.orders = orders;
			inflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return orders.size();
		}

		@Override
		public Object getItem(int position) {
			return orders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TripViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_user_trip,
						null);
				holder = new TripViewHolder();
				holder.routeView = (TextView) convertView
						.findViewById(R.id.trip_routing);
				holder.orderIdView = (TextView) convertView
						.findViewById(R.id.order_id);
				holder.amountView = (TextView) convertView
						.findViewById(R.id.amount);
				holder.passengerView = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.flightView = (TextView) convertView
						.findViewById(R.id.flight);
				holder.dateView = (TextView) convertView
						.findViewById(R.id.tv_date);
				holder.returnContainer = (LinearLayout) convertView
						.findViewById(R.id.back_flight_container);
				holder.returnFlightView = (TextView) convertView
						.findViewById(R.id.back_flight);
				holder.returnDateView = (TextView) convertView
						.findViewById(R.id.tv_back_date);
				convertView.setTag(holder);
			} else {
				holder = (TripViewHolder) convertView.getTag();
			}

			Order order = orders.get(position);
			holder.orderIdView.setText(order.getOid());
			// The currency symbol follows the order currency; anything other than "USD" is shown
			// with ￥.
			if ("USD".equals(order.getCurrency()))
				holder.amountView.setText("$" + order.getPaymoney());
			else
				holder.amountView.setText("￥" + order.getPaymoney());
			holder.passengerView.setText(order.getPsgname());
			holder.dateView.setText(DateUtils.formatString(order.getDatetravel()));
			// Only round value "S" is treated as one-way, which hides the return block; any other
			// value is shown as a round trip.
			if (order.getRound().equals("S")) {
				holder.flightView.setText(order.getFlightno());
				holder.returnContainer.setVisibility(View.GONE);
				holder.routeView.setText(order.getOricn() + '-'
						+ order.getDestcn() + "(单程)");
			} else {
				// 内容：两个航班号 ”\r\n“隔开
				String string = order.getFlightno();
				// The field holds both flight numbers separated by CRLF; for example "A\r\nB"
				// splits into [A, B], with B shown in the return row.
				String[] flightnos = string.split("\r\n");
				holder.flightView.setText(flightnos[0]);
				holder.returnContainer.setVisibility(View.VISIBLE);
				holder.returnFlightView.setText(flightnos[1]);
				holder.returnDateView.setText(DateUtils.formatString(order.getDatereturn()));
				holder.routeView.setText(order.getOricn() + '-'
						+ order.getDestcn() + "(往返)");
			}

			return convertView;
		}

		private class TripViewHolder {
			public TextView routeView;
			public TextView orderIdView;
			public TextView amountView;
			public TextView passengerView;
			public TextView flightView;
			public TextView dateView;
			public TextView returnFlightView;
			public LinearLayout returnContainer;
			public TextView returnDateView;

		}

	}
}
