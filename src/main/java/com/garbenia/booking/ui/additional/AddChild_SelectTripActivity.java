/*
 * Lists the user's existing orders, parsed from the JSON passed in the "trips" extra, so one can
 * be picked for adding a child. loadOrders fills the list through TripAdapter. Tapping a row
 * either refuses a US dollar order with a dialog or opens AddChild_InputChildInfoActivity with the
 * order id, passenger name, travel date and trip type.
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
import com.garbenia.booking.model.Order;
import com.garbenia.booking.model.additional.UserTrip;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.DateUtils;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.ui.BaseActivity;

import java.util.List;

public class AddChild_SelectTripActivity extends BaseActivity {
	private ListView listView;
	private List<Order> orders;
	private TripAdapter adapter;
	
	/**
	 * The JSON passes through UserTrip.replace before Gson parses it. The same orders list backs
	 * both the adapter and the click handler, so a row position maps directly to an order.
	 */
	private void loadOrders(){
		String tripsJson = getIntent().getStringExtra("trips");
		Gson gson = new Gson();
		UserTrip userTrip = gson.fromJson(UserTrip.replace(tripsJson), UserTrip.class);
		orders = userTrip.getOrders();
		adapter = new TripAdapter(this, orders);
		listView.setAdapter(adapter);
	}
	
	private void bindListeners(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Order order = orders.get(position);
				// Orders in USD are refused; the non-cancelable dialog offers only a button that
				// closes it.
				if("USD".equals(order.getCurrency())){
					new AlertDialog.Builder(AddChild_SelectTripActivity.this)
						.setCancelable(false)
						.setMessage("暂不支持美元订单追加！")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
							}
						})
						.show();
				}else{
					// Carries the chosen order forward under the keys "orderid", "psgname",
					// "godate" and "tt".
					Intent intent = new Intent(AddChild_SelectTripActivity.this, AddChild_InputChildInfoActivity.class);
					intent.putExtra("orderid", order.getOid());
					intent.putExtra("psgname", order.getPsgname());
					intent.putExtra("godate", order.getDatetravel());
					intent.putExtra("tt", order.getTt());
					startActivity(intent);
				}
				
			}
		});
	}
	
	private void findViews(){
		listView = (ListView)findViewById(2131296869);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131492906);
		ActionBarUtils.setAll(this, "选择航班");
		
		slidingMenu = SlidingMenuTool.setSlidingMenu(this);
		
		// findViews must run before loadOrders, which sets the adapter on the list view.
		findViews();
		loadOrders();
		bindListeners();
	}
	
	/**
	 * Row adapter showing order id, amount, passenger, route and outbound flight, with an extra
	 * line for the return flight of a round trip.
	 */
	private class TripAdapter extends BaseAdapter{
		private List<Order> orders;
		private LayoutInflater inflater;
		
		public TripAdapter(Context context, List<Order> orders){
			this.orders = orders;
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return orders.size();
		}

		@Override
		public Object getItem(int arg0) {
			return orders.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			if(convertView == null){
				convertView = inflater.inflate(2131493087, null);
				holder = new ViewHolder();
				holder.routeView = (TextView)convertView.findViewById(2131297451);
				holder.oidView = (TextView)convertView.findViewById(2131297466);
				holder.moneyView = (TextView)convertView.findViewById(2131297475);
				holder.nameView = (TextView)convertView.findViewById(2131297461);
				holder.flightNoView = (TextView)convertView.findViewById(2131297444);
				holder.dateView = (TextView)convertView.findViewById(2131297423);
				holder.returnLayout = (LinearLayout)convertView.findViewById(2131296844);
				holder.returnFlightNoView = (TextView)convertView.findViewById(2131297483);
				holder.returnDateView = (TextView)convertView.findViewById(2131297422);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			Order order = orders.get(index);
			holder.oidView.setText(order.getOid());
			// The currency symbol follows the order's currency: a dollar sign for USD and the yuan
			// sign for anything else, including a null currency.
			if("USD".equals(order.getCurrency())){
				holder.moneyView.setText("$" + order.getPaymoney());
			}else{
				holder.moneyView.setText("￥" + order.getPaymoney());
			}
			
			holder.nameView.setText(order.getPsgname());
			holder.dateView.setText(DateUtils.formatString(order.getDatetravel()));
			
			// Round "S" marks a one-way order; any other value is shown as a round trip.
			if(order.getRound().equals("S")){  //单程
				holder.flightNoView.setText(order.getFlightno());
				holder.returnLayout.setVisibility(View.GONE);
				holder.routeView.setText(order.getOricn() + "-" + order.getDestcn() + "(单程)");
				
			}else{   //往返
				String flightno = order.getFlightno();
				// A round trip's flightno holds both flight numbers separated by CRLF, so
				// "A1\r\nB2" gives A1 as outbound and B2 as return. A value with no CRLF leaves a
				// one-element array and flightNos[1] throws ArrayIndexOutOfBoundsException.
				String[] flightNos = flightno.split("\r\n");
				holder.flightNoView.setText(flightNos[0]);    //去程航班号
				// The return line is made visible again because a recycled row may come from a
				// one-way order that hid it.
				holder.returnLayout.setVisibility(View.VISIBLE);
				holder.returnFlightNoView.setText(flightNos[1]);
				holder.returnDateView.setText(DateUtils.formatString(order.getDatereturn()));
				holder.routeView.setText(order.getOricn() + "-" + order.getDestcn() + "(往返)");
			}
			return convertView;
		}
		
		private class ViewHolder{
			public TextView routeView;
			public TextView oidView;
			public TextView moneyView;
			public TextView nameView;
			public TextView flightNoView;
			public TextView dateView;
			public TextView returnDateView;
			public TextView returnFlightNoView;
			public LinearLayout returnLayout;
		}
		
	}
}
