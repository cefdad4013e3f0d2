/*
 * Shows the user's booked flight segments, read from JSON in the "trips" extra, and lets them pick
 * one to add a service to. Tapping a row stops at a notice for USD bookings; otherwise it fetches
 * the order detail from /adoptDetail, finds the tapped passenger and scans the order's pay
 * records. With no pending unpaid record it opens AddPackageSelectActivity_AddService with the
 * segment's details. With one, a dialog asks whether to clear it first or go pay it. The detail
 * reply is kept in fields (tripOrder, pays, psgId, payId, price, payTime) that the later dialog
 * and intents read, so those steps rely on fetchOrderDetail having run first.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.google.gson.Gson;
import com.garbenia.booking.R;
import com.garbenia.booking.model.Order;
import com.garbenia.booking.model.ReplaceOrderInfo;
import com.garbenia.booking.model.additional.TripOrder;
import com.garbenia.booking.model.additional.TripOrder_Passenger;
import com.garbenia.booking.model.additional.TripOrder_Pay;
import com.garbenia.booking.model.additional.UserTrip;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.AsyncHttpUtils;
import com.garbenia.booking.tools.ConversionOrderObjectUtils;
import com.garbenia.booking.tools.DateUtils;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.Utils;
import com.garbenia.booking.tools.ViewTool;
import com.garbenia.booking.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class AddPackageSelectTripActivity_AddService extends BaseActivity {

	/**
	 * Raw orders parsed from the trips extra; the list itself shows and indexes orderInfos, not
	 * this list.
	 */
	private List<Order> orders;

	private ListView listView;
	private OrderListAdapter2 adapter;

	/**
	 * Passenger id of the tapped name in the latest detail reply; null when no passenger in that
	 * reply matched.
	 */
	private String psgId;
	private String orderJson;

	private TripOrder tripOrder;
	private TripOrder_Passenger passenger = new TripOrder_Passenger();

	/**
	 * Pay records from the latest detail reply; hasNoUnpaidPay scans this list.
	 */
	private List<TripOrder_Pay> pays= new ArrayList<TripOrder_Pay>();
	/**
	 * payId, price and payTime hold the last pending unpaid record that hasNoUnpaidPay found, and
	 * are forwarded to PayActivity.
	 */
	private String payId;
	private String price;
	private String payTime;
	/**
	 * Index chosen in the pay-choice dialog; reset to 0 each time the dialog opens so it matches
	 * the preselected item.
	 */
	int selectedPayIndex;
	/**
	 * One entry per displayed row, in list order, so a click position maps straight to an entry
	 * here.
	 */
	private List<ReplaceOrderInfo> orderInfos = new ArrayList<ReplaceOrderInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_package_select_trip_service);
		ActionBarUtils.setAll(this, "选择航班");

		slidingMenu = SlidingMenuTool.setSlidingMenu(this);

		// bindViews must run before loadTrips, because loadTrips sets the adapter on listView.
		bindViews();
		loadTrips();
		bindListeners();

	}

	private void bindListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes orderInfos, the same list the adapter was built on.
				ReplaceOrderInfo orderInfo= orderInfos.get(position);
				// Only the exact currency "USD" shows the non-cancelable notice; any other value,
				// including null, goes on to fetch the detail.
				if("USD".equals(orderInfo.getCurrency())) {
					new AlertDialog.Builder(AddPackageSelectTripActivity_AddService.this).setCancelable(false)
					.setMessage("暂不支持美元订单追加！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();							
						}
					})
					.show();
				}else {
					fetchOrderDetail(orderInfo.getOid(), orderInfo.getPsgname(),orderInfo);
				}
			}

		});
	}

	private void bindViews() {
		listView = (ListView) findViewById(R.id.dp_list);
	}

	private void loadTrips() {
		// The extra is passed through UserTrip.replace before Gson maps it to a UserTrip.
		String orderData = getIntent().getStringExtra("trips");
		orderData  = UserTrip.replace(orderData);
		Gson gson = new Gson();
		UserTrip userTrip = gson.fromJson(orderData, UserTrip.class);
		orders = userTrip.getOrders();

		// An order whose round is "S" gets one conversionObject call; any other round value,
		// including null, also gets conversionObjectReverse, so both directions are added to
		// orderInfos.
		for (int i = 0; i < orders.size(); i++) {
			if("S".equals(orders.get(i).getRound())){
				ConversionOrderObjectUtils.conversionObject(i, orders, orderInfos);
			}else{
				ConversionOrderObjectUtils.conversionObject(i, orders, orderInfos);
				ConversionOrderObjectUtils.conversionObjectReverse(i, orders, orderInfos);
			}

		} 
		// The adapter holds the same orderInfos list, so rows and click positions stay aligned.
		adapter = new OrderListAdapter2(this, orderInfos);
		listView.setAdapter(adapter);
	}

	private void fetchOrderDetail(final String orderid,final String psgname,final ReplaceOrderInfo orderInfo) {

		try {
			// Without a network connection the standard error dialog is shown and no request is
			// sent.
			if (!Utils.isNetWorkAvailable(this)) {
				ViewTool.buildAlertDialog(this, Utils.NETWORKERROR);
				return;
			}

			RequestParams params = new RequestParams();
			params.put("orderid", orderid);
			params.put("psgname", psgname);
			AsyncHttpUtils.get("/adoptDetail", params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, JSONObject resp) {

					Gson gson = new Gson();
					// The reply text goes through TripOrder.replace before mapping; tripOrder and
					// pays are replaced on each reply, so later steps see only the latest order.
					tripOrder  = gson.fromJson(TripOrder.replace(resp.toString()), TripOrder.class);
					pays=tripOrder.getPays();
					orderJson = resp.toString();

					// A reply that maps to no orderid counts as an error: its raw JSON is shown in
					// a toast and the flow stops there.
					if(tripOrder.getOrderid()==null) {
						Toast.makeText(AddPackageSelectTripActivity_AddService.this, resp.toString(), Toast.LENGTH_LONG).show();
						return;
					}
					List<TripOrder_Passenger> psgMangers=tripOrder.getPsgs();
					
					// Takes the first passenger whose name equals psgname exactly. If none
					// matches, psgId stays null.
					psgId = null;
					for (int i = 0; i < psgMangers.size(); i++) {
						if(psgMangers.get(i).getName().equals(psgname)){
							passenger=psgMangers.get(i);
							psgId = passenger.getPsgid();
							break;
						}
					}
					//如果用户订单没有待支付的订单则进入增加页面
					if(hasNoUnpaidPay(orderid,psgname,orderInfo)){
						// 传递订单编号,name,出发地与目的地,旅行日期,航班号到下一页面
						Intent intent = new Intent(AddPackageSelectTripActivity_AddService.this, AddPackageSelectActivity_AddService.class);
						intent.putExtra("orderid", orderInfo.getOid());
						intent.putExtra("psgname", orderInfo.getPsgname());
						intent.putExtra("tt", orderInfo.getTt());
						intent.putExtra("flightDate", orderInfo.getDatetravel());
						intent.putExtra("oricn", orderInfo.getOricn());
						intent.putExtra("destcn", orderInfo.getDestcn());
						intent.putExtra("flightno", orderInfo.getFlightno());
						// psgid is null when no passenger name in the reply matched psgname
						// exactly.
						intent.putExtra("psgid", psgId);
						startActivity(intent);
					}else{
						// A pending unpaid record exists, so the user must either clear it or pay
						// it before adding a service.
						showPayChoiceDialog(orderid,psgname,orderInfo);
					}

				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONArray responseBody) {
				}

			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void showPayChoiceDialog(final String orderid,final String psgname,final ReplaceOrderInfo orderInfo) {

		// The chosen action is found by comparing the item text below, so a label changed here
		// must be changed in that comparison too.
		final String[] items = new String[] { "清除未支付订单","现在去支付"};  
		selectedPayIndex = 0;  
		AlertDialog.Builder builder = new AlertDialog.Builder(AddPackageSelectTripActivity_AddService.this);  
		builder.setTitle("九元航空");  
		// Item 0 is preselected, which matches the reset above; tapping an item only records its
		// index, and the positive button acts on it.
		builder.setSingleChoiceItems(items,0,new DialogInterface.OnClickListener() {  

			public void onClick(DialogInterface dialog,int which) {  

				selectedPayIndex = which;  
			}  
		});  
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog,int which) {  

				if(selectedPayIndex != -1){  

					Toast.makeText(AddPackageSelectTripActivity_AddService.this,"你选择了"+ items[selectedPayIndex], Toast.LENGTH_SHORT)  
					.show();
					if("清除未支付订单".equals(items[selectedPayIndex])){
						// Builds the same intent as the no-unpaid path but does not start it;
						// clearInvalidOrder starts it only after the server confirms the clear.
						Intent intent = new Intent(AddPackageSelectTripActivity_AddService.this, AddPackageSelectActivity_AddService.class);
						intent.putExtra("orderid", orderInfo.getOid());
						intent.putExtra("psgname", orderInfo.getPsgname());
						intent.putExtra("tt", orderInfo.getTt());
						intent.putExtra("flightDate", orderInfo.getDatetravel());
						intent.putExtra("oricn", orderInfo.getOricn());
						intent.putExtra("destcn", orderInfo.getDestcn());
						intent.putExtra("flightno", orderInfo.getFlightno());
						intent.putExtra("psgid", psgId);
						// 清除该订单的所有待支付信息,清除成功后才进入增加页面
						clearInvalidOrder(orderid, intent);
					}else{
						// 进入支付页面
						Intent intent = new Intent(AddPackageSelectTripActivity_AddService.this,PayActivity.class);
						// price, payid and time come from the last pending record that
						// hasNoUnpaidPay saved.
						intent.putExtra("orderid", orderid);
						intent.putExtra("psgname", psgname);
						intent.putExtra("price", price);
						intent.putExtra("payid", payId);
						intent.putExtra("time", payTime);
						startActivity(intent);
					}

				}  
			}  
		});
		builder.show();  
	}
	/**
	 * 判断该用户订单是否有待支付 
	 * @param orderid
	 * @return true没有待支付订单false有待支付订单
	 */
	private boolean hasNoUnpaidPay(String orderid,final String psgname,final ReplaceOrderInfo orderInfo) {

		// Checks each pay record. Status "N" with paytime "0" counts as expired and sends one
		// clear request for the whole order, without waiting for the reply. Status "N" with any
		// other paytime counts as pending: its seqno, price and paytime are saved, and later
		// matches overwrite earlier ones. Example: records [N/"0", N/"15"] send one clear and
		// return false, leaving the second record's values saved.
		boolean flag = true;
		for (int i = 0 ; i  < pays.size(); i++) {
			String paystatus =pays.get(i).getPaystatus();
			String paytime =pays.get(i).getPaytime();
			if("N".equals(paystatus)){
				if("0".equals(paytime)){
					//支付时间已过清除过期订单
					clearInvalidOrder(tripOrder.getOrderid(), null);
				}else{
					payId=pays.get(i).getSeqno();
					price = pays.get(i).getPrice();
					payTime = pays.get(i).getPaytime();
					flag = false;
				}
			}
		}
		if(flag){
			return true ;
		}else{
			return flag ;
		}
	}

	/**
	 * Posts with flag=Y. With next null the reply is ignored. Otherwise next is started only when
	 * the reply confirms the clear (it carries the orderid); a refusal or failure is shown instead.
	 */
	private void clearInvalidOrder(final String orderid, final Intent next) {

		// orderid is concatenated straight into the query string with flag=Y, and the post carries
		// no body params.
		final String url = "/ClearInvalidService?orderid=" + orderid+"&flag=Y";
		AsyncHttpUtils.post(url, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, JSONArray arg2) {

			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {
				if (next == null) {
					return;
				}
				if (arg2.has("orderid")) {
					startActivity(next);
				} else {
					Toast.makeText(AddPackageSelectTripActivity_AddService.this, arg2.toString(), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				if (next != null) {
					ViewTool.buildAlertDialog(AddPackageSelectTripActivity_AddService.this, Utils.NETWORKERROR);
				}
			}
		});

	}

	/**
	 * Adapter over the activity's orderInfos list. Each row shows the order id, the formatted
	 * travel date, a status label, and getOricn and getDestcn joined by a hyphen.
	 */
	private class OrderListAdapter2 extends BaseAdapter {

		private List<ReplaceOrderInfo> orders;
		private LayoutInflater inflater;

		private OrderListAdapter2(Context context, List<ReplaceOrderInfo> orders) {

			this.orders = orders;
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {

			return orders.size();
		}

		public Object getItem(int position) {

			return orders.get(position);
		}

		public long getItemId(int position) {

			// The position doubles as the item id, since entries carry no stable key.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			OrderViewHolder holder = null;

			// Rows are recycled: a view is inflated and its holder stored in the tag only when
			// convertView is null; otherwise the tagged holder is reused.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.activity_package_select_order_list_item_service,
						null);

				holder = new OrderViewHolder();
				holder.routeText = (TextView) convertView
						.findViewById(R.id.dp_route_text);
				holder.orderIdText = (TextView) convertView
						.findViewById(R.id.dp_id_text);
				holder.dateText = (TextView) convertView
						.findViewById(R.id.dp_time_text);
				holder.statusText = (TextView) convertView
						.findViewById(R.id.dp_status_text);

				convertView.setTag(holder);
			} else {
				holder = (OrderViewHolder) convertView.getTag();
			}

			ReplaceOrderInfo orderInfo= orders.get(position);
			holder.orderIdText.setText(orderInfo.getOid());
			holder.dateText.setText(DateUtils.formatString(orderInfo.getDatetravel()));
			holder.statusText.setText(getStatusText(orderInfo));
			holder.routeText.setText(orderInfo.getOricn() + "-"
					+ orderInfo.getDestcn());

			return convertView;
		}
		private class OrderViewHolder {

			private TextView routeText;
			private TextView orderIdText;
			private TextView dateText;
			private TextView statusText;
		}
		/**
		 * Maps a status code to its display label. The empty string gives the all-orders label,
		 * and any code not listed, or null, returns null, which leaves the status text empty.
		 */
		private String getStatusText(ReplaceOrderInfo orderInfo) {

			String status = null;

			if("".equals(orderInfo.getStatus())){status = "所有";}
			else if("1".equals(orderInfo.getStatus())){status = "未支付";}
			else if("2".equals(orderInfo.getStatus())){status = "已支付";}
			else if("3".equals(orderInfo.getStatus())){status = "已出票";}
			else if("5".equals(orderInfo.getStatus())){status = "财务审核";}
			else if("6".equals(orderInfo.getStatus())){status = "已退票";}
			else if("A".equals(orderInfo.getStatus())){status = "无效";}
			else if("U".equals(orderInfo.getStatus())){status = "已锁定";}

			return status;
		}

	}


}
