/*
 * Lets the user pick one flight segment from the trips passed in the "trips" extra, then asks the
 * server about that order's payment state before opening the add-on selection screen. loadOrders
 * parses the extra into rows of ReplaceOrderInfo, and OrderAdapter draws those rows. A tap runs
 * fetchOrderDetail, which loads /adoptDetail and stores tripOrder, pays, passenger and psgid in
 * fields. isPaymentSettled then decides between going straight on and showing the pay options
 * dialog. payId, price and payTime are written by isPaymentSettled and read later by the dialog's
 * pay branch, so that dialog only makes sense after the check has run.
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

public class AddFoodSelectTripActivity_AddService extends BaseActivity {
	
	private ListView orderListView;
	private OrderAdapter adapter;
	private List<Order> orders;
	/**
	 * Rows shown in the list, built once in loadOrders; the adapter holds this same list, so list
	 * positions index it directly.
	 */
	private List<ReplaceOrderInfo> replaceOrders = new ArrayList<ReplaceOrderInfo>();
	
	private TripOrder tripOrder;
	/**
	 * Replaced on every detail reply and read by isPaymentSettled, so it always reflects the last
	 * order fetched.
	 */
	private List<TripOrder_Pay> pays = new ArrayList<TripOrder_Pay>();
	private TripOrder_Passenger passenger = new TripOrder_Passenger();
	private String orderJson;
	/**
	 * Set per detail reply and null when no passenger name matches; it is passed on to the next
	 * screen either way.
	 */
	private String psgid;
	/**
	 * These three are only overwritten by isPaymentSettled, never reset, and only the pay branch
	 * of the dialog reads them.
	 */
	private String payId;
	private String price;
	private String payTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addfoodselecttrip_addservice);
		ActionBarUtils.setAll(this, "选择航班");
		slidingMenu = SlidingMenuTool.setSlidingMenu(this);
		// Views must exist first, because loadOrders sets the adapter on orderListView.
		initViews();
		loadOrders();
		setupListeners();
	}
	
	private void initViews() {
		orderListView = (ListView)findViewById(R.id.lv_orders);
	}
	
	private void loadOrders() {
		Intent intent = getIntent();

		final String tripsText = intent.getStringExtra("trips");
		final Gson gson = new Gson();
		
		// The raw text goes through UserTrip.replace before Gson parses it into UserTrip.
		final UserTrip userTrip = gson.fromJson(UserTrip.replace(tripsText), UserTrip.class);
		
		orders = userTrip.getOrders();
		
		// An order whose round is "S" goes through conversionObject only; any other round value
		// also goes through conversionObjectReverse. Positions in replaceOrders therefore need not
		// match indexes in orders.
		for (int i = 0; i < orders.size(); i++) {
			if (("S").equals(orders.get(i).getRound())) {
				ConversionOrderObjectUtils.conversionObject(i, orders, replaceOrders);
			} else {
				ConversionOrderObjectUtils.conversionObject(i, orders, replaceOrders);
				ConversionOrderObjectUtils.conversionObjectReverse(i, orders, replaceOrders);
			}
		}
		
		adapter = new OrderAdapter(this, replaceOrders);
		orderListView.setAdapter(adapter);
	}

	private void setupListeners() {
		orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// position indexes replaceOrders, the same list the adapter draws.
				final ReplaceOrderInfo replaceOrder = replaceOrders.get(position);
				String oid = replaceOrder.getOid();
				String psgname = replaceOrder.getPsgname();
				
				// USD orders stop here with a refusal dialog; any other currency value, null
				// included, goes on to the server request.
				if ("USD".equals(replaceOrder.getCurrency())) {
					new AlertDialog.Builder(AddFoodSelectTripActivity_AddService.this).setCancelable(false).setMessage("暂不支持美元订单追加！")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
				} else {
					fetchOrderDetail(oid, psgname, replaceOrder);
				}
			}
		});
	}
	
	private void fetchOrderDetail(final String orderId, final String psgName, final ReplaceOrderInfo replaceOrder) {
		try {
			// Without a network the user gets the shared error alert and no request is sent.
			if (!Utils.isNetWorkAvailable(AddFoodSelectTripActivity_AddService.this)) {
				ViewTool.buildAlertDialog(AddFoodSelectTripActivity_AddService.this, Utils.NETWORKERROR);
				return;
			}
			
			RequestParams params = new RequestParams();
			params.put("orderid", orderId);
			params.put("psgname", psgName);
			AsyncHttpUtils.get("/adoptDetail", params, new JsonHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					final Gson gson = new Gson();
					// The reply is passed through TripOrder.replace before parsing, while
					// orderJson keeps the unmodified text.
					tripOrder = gson.fromJson(TripOrder.replace(response.toString()), TripOrder.class);
					pays = tripOrder.getPays();
					orderJson = response.toString();
					
					// A null orderid means the reply carries no order: the raw reply is shown and
					// navigation is skipped. pays has already been replaced by this point.
					if (tripOrder.getOrderid() == null) {
						Toast.makeText(AddFoodSelectTripActivity_AddService.this, response.toString(), Toast.LENGTH_LONG).show();
						return;
					}
					
					// The passenger is matched by exact name. If no name matches, psgid stays null.
					psgid = null;
					final List<TripOrder_Passenger> psgs = tripOrder.getPsgs();
					for (int i = 0; i < psgs.size(); i++) {
						if (psgs.get(i).getName().equals(psgName)) {
							passenger = psgs.get(i);
							psgid = passenger.getPsgid();
							break;
						}
					}
					
					// The check itself may send clear requests for entries whose paytime is "0";
					// those requests do not hold up this navigation.
					if (isPaymentSettled(orderId, psgName, replaceOrder)) {
						final Intent intent = new Intent(AddFoodSelectTripActivity_AddService.this, AddFoodSelectActivity_AddService.class);
						intent.putExtra("orderid", replaceOrder.getOid());
						intent.putExtra("psgname", replaceOrder.getPsgname());
						intent.putExtra("tt", replaceOrder.getTt());
						intent.putExtra("flightDate", replaceOrder.getDatetravel());
						intent.putExtra("oricn", replaceOrder.getOricn());
						intent.putExtra("destcn", replaceOrder.getDestcn());
						intent.putExtra("flightno", replaceOrder.getFlightno());
						intent.putExtra("psgid", psgid);
						startActivity(intent);
					} else {
						// The dialog's pay branch relies on the payId, price and payTime just set
						// by isPaymentSettled.
						showPayOptionsDialog(orderId, psgName, replaceOrder);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Index 0 clears and index 1 pays. The click handler compares by label text, so any label edit
	 * must match the string tested there.
	 */
	private String options[] = new String[] { "清除未支付订单", "现在去支付" };
	int selectedPayOption;
	
	private void showPayOptionsDialog(final String orderId, final String psgName, final ReplaceOrderInfo replaceOrder) {
		// Reset to 0 to match the item preselected in setSingleChoiceItems, so confirming without
		// a pick chooses the clear option.
		selectedPayOption = 0;
        //定义AlertDialog.Builder对象，弹出的单选框
		AlertDialog.Builder builder = new AlertDialog.Builder(AddFoodSelectTripActivity_AddService.this);
        builder.setTitle("Dialog");
        
        builder.setSingleChoiceItems(options, 0, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index of the tapped entry in options.
				selectedPayOption = which;
			}
		});
        
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {//点击事件
                        if (selectedPayOption != -1) {
                            Toast.makeText(AddFoodSelectTripActivity_AddService.this, "你选择了" + options[selectedPayOption], Toast.LENGTH_SHORT).show();
                            if (("清除未支付订单").equals(options[selectedPayOption])) {
                            	// The next screen starts only once the clear request's reply
                            	// confirms it.
                            	final Intent intent = new Intent(AddFoodSelectTripActivity_AddService.this, AddFoodSelectActivity_AddService.class);
    							intent.putExtra("orderid", replaceOrder.getOid());
    							intent.putExtra("psgname", replaceOrder.getPsgname());
    							intent.putExtra("tt", replaceOrder.getTt());
    							intent.putExtra("flightDate", replaceOrder.getDatetravel());
    							intent.putExtra("oricn", replaceOrder.getOricn());
    							intent.putExtra("destcn", replaceOrder.getDestcn());
    							intent.putExtra("flightno", replaceOrder.getFlightno());
    							intent.putExtra("psgid", psgid);
    							// The intent is handed over rather than started, so the next
    							// screen opens only if the clear reply confirms it.
    							clearUnpaidOrder(orderId, intent);
                            } else {
                            	// price, payId and payTime come from the last unpaid entry found
                            	// by isPaymentSettled.
                            	Intent intent = new Intent(AddFoodSelectTripActivity_AddService.this, PayActivity.class);
                                intent.putExtra("orderid", orderId);
                                intent.putExtra("psgname", psgName);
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
	 * Walks every pay entry. Status "N" with paytime "0" sends a clear whose reply is ignored.
	 * Status "N" with any other paytime records that entry's seqno, price and paytime and marks
	 * the order not done, and later matches overwrite earlier ones. For example, pays [(N,"0"),
	 * (N,"5"), (Y,"7")] sends one clear, takes payId from the second entry and returns false. An
	 * empty list returns true.
	 */
	private boolean isPaymentSettled (String orderId, String psgName, ReplaceOrderInfo replaceOrder) {
		boolean isDone = true;
		for (int j = 0; j < pays.size(); j++) {
			String paystatus = pays.get(j).getPaystatus();
			String paytime = pays.get(j).getPaytime();
			if (("N").equals(paystatus)) {
				if (("0").equals(paytime)) {
					clearUnpaidOrder(tripOrder.getOrderid(), null);
				} else {
					payId = pays.get(j).getSeqno();
					price = pays.get(j).getPrice();
					payTime = pays.get(j).getPaytime();
					isDone = false;
				}
			}
		}
		// Both branches return isDone's value.
		if (!isDone) {
			return isDone;
		} else {
			return true;
		}
	}
	
	/**
	 * With next null the reply is ignored. Otherwise next is started only when the reply confirms
	 * the clear (it carries the orderid); a refusal or failure is shown instead.
	 */
	private void clearUnpaidOrder(String orderId, final Intent next) {
		// The order id goes straight into the query string along with flag=Y; no request params
		// are built.
		AsyncHttpUtils.post("/ClearInvalidService?orderid=" + orderId + "&flag=Y", new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (next == null) {
					return;
				}
				// The presence of an orderid key is taken as confirmation; any other object is
				// shown raw as a long toast.
				if (response.has("orderid")) {
					startActivity(next);
				} else {
					Toast.makeText(AddFoodSelectTripActivity_AddService.this, response.toString(), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Failures are surfaced only when a screen was waiting on this reply.
				if (next != null) {
					ViewTool.buildAlertDialog(AddFoodSelectTripActivity_AddService.this, Utils.NETWORKERROR);
				}
			}
		});
	}
	
	/**
	 * Holds the activity's replaceOrders list by reference, so it shows whatever loadOrders put
	 * there.
	 */
	private class OrderAdapter extends BaseAdapter {
		
		private LayoutInflater inflater;
		private List<ReplaceOrderInfo> orders;
		private OrderAdapter(Context context, List<ReplaceOrderInfo> orders) {
			this.orders = orders;
			this.inflater = LayoutInflater.from(context);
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
			// Row ids are plain positions, not derived from order data.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// Recycled rows reuse the ViewHolder stored in the view's tag, which saves repeating
			// the findViewById lookups.
			if (convertView == null) {

				// Inflated with a null parent, so the root is not attached here; ListView adds it.
				convertView = inflater.inflate(R.layout.item_addfoodselecttrip, null);
				holder = new ViewHolder();
				holder.routeText = (TextView) convertView.findViewById(R.id.tv_route);
				holder.orderIdText = (TextView) convertView.findViewById(R.id.tv_orderid);
				holder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
				holder.statusText = (TextView) convertView.findViewById(R.id.tv_status);
				
				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			final ReplaceOrderInfo replaceOrderInfo = orders.get(position);
			holder.orderIdText.setText(replaceOrderInfo.getOid());
			// The travel date is shown after DateUtils.formatString, not as the raw value.
			holder.dateText.setText(DateUtils.formatString(replaceOrderInfo.getDatetravel()));
			holder.statusText.setText(getStatusText(replaceOrderInfo));
			holder.routeText.setText(replaceOrderInfo.getOricn() + "-" + replaceOrderInfo.getDestcn());
			
			return convertView;
		}

		/**
		 * Maps status codes to labels. The empty string has its own label. Any other code, or
		 * null, returns null, which TextView shows as empty text.
		 */
		private String getStatusText(ReplaceOrderInfo replaceOrderInfo) {
			if (("").equals(replaceOrderInfo.getStatus())) {
				return "所有";
			} else if (("1").equals(replaceOrderInfo.getStatus())) {
				return "未支付";
			} else if (("2").equals(replaceOrderInfo.getStatus())) {
				return "已支付";
			} else if (("3").equals(replaceOrderInfo.getStatus())) {
				return "已出票";
			} else if (("5").equals(replaceOrderInfo.getStatus())) {
				return "财务审核";
			} else if (("6").equals(replaceOrderInfo.getStatus())) {
				return "已退票";
			} else if (("A").equals(replaceOrderInfo.getStatus())) {
				return "无效";
			} else if (("U").equals(replaceOrderInfo.getStatus())) {
				return "已锁定";
			}
			return null;
		}
		
		/**
		 * Caches a row's four text views so getView can fill a recycled row without new lookups.
		 */
		private class ViewHolder {

			private TextView routeText;
			private TextView orderIdText;
			private TextView dateText;
			private TextView statusText;
		}
	}
}
