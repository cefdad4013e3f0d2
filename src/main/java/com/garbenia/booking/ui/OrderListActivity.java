/*
 * Shows the user's order list with a collapsible filter panel for order dates, flight dates,
 * origin, destination and status. onCreate fills the status spinner, wires the three spinner
 * listeners, shows a mask and requests flight lines tagged "line"; handlePostedJsonRs stores them
 * in lineInfos and fills the origin spinner, whose selection rebuilds the destination spinner from
 * lineInfos. onResume loads the list with no filter, and a second press of the search button posts
 * the chosen filters tagged "filtering". The date fields open a calendar activity, and
 * onActivityResult writes the picked date into the field remembered in dateTextView. Rows are
 * drawn by defineItemView through BasicAdapter, and tapping one opens the refund screen for that
 * order.
 */
package com.garbenia.booking.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garbenia.booking.R;
import com.garbenia.booking.model.KeyValue;
import com.garbenia.booking.model.LineInfo;
import com.garbenia.booking.model.Order;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.BasicAdapter;
import com.garbenia.booking.tools.BasicAsyncTask;
import com.garbenia.booking.tools.DateUtils;
import com.garbenia.booking.tools.HttpClientUtil;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.ViewTool;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListActivity extends BaseActivity implements
		BasicAsyncTask.OnPostedJsonRsListener, BasicAdapter.ListItemViewProvider,
		AdapterView.OnItemClickListener {

	/**
	 * Filter codes sent with the "filtering" request; they stay empty until chosen, and each
	 * spinner's "所有" option also sets an empty code.
	 */
	private String oriCode = "";
	private String destCode = "";
	private String startDate = "";
	private String endDate = "";
	private String flightStartDate = "";
	private String flightEndDate = "";
	private String statusCode = "";
	private String selectedOriName;
	private String selectedDestName;
	private String orderUrl = HttpClientUtil.BASEURL + "/GetOrderList";
	private String lineUrl = HttpClientUtil.BASEURL + "/GetFlightLine";

	/**
	 * Replaced by every order-list response; onItemClick reads rows back through orderAdapter, not
	 * this list.
	 */
	private List<Order> orders;
	private ListView orderListView;
	/**
	 * Holds a BasicAdapter and is cast to ListAdapter when attached; onItemClick reads the tapped
	 * Order from it.
	 */
	private Adapter orderAdapter;
	/**
	 * The date field tapped last; onActivityResult switches on its id to decide which date filter
	 * to set, so it must be assigned before startActivityForResult.
	 */
	private TextView dateTextView;

	/**
	 * Mask shown while the flight lines load; it is set to null after an unfiltered list with
	 * orders has been handled.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Appended to by every "line" response and read by the origin listener to build destination
	 * options.
	 */
	private List<LineInfo> lineInfos = new ArrayList<LineInfo>();
	private View emptyView;
	private Spinner oriSpinner;
	private Spinner destSpinner;
	private Spinner statusSpinner;
	private BaseAdapter oriAdapter;
	private BaseAdapter destAdapter;
	private BaseAdapter statusAdapter;
	private ImageView arrowImage;

	/**
	 * 1 while the filter panel is visible, 0 while hidden; both the search and expand buttons flip
	 * it.
	 */
	private int filterShown = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_list_activity);
		ActionBarUtils.setAll(this, "我的订单");
		slidingMenu = SlidingMenuTool.setSlidingMenu(this);
		emptyView = this.findViewById(R.id.emptyView);
		orderListView = (ListView) this.findViewById(R.id.orderList);
		
		//  获取控件实例
		View expandButton = this.findViewById(R.id.expand);
		statusSpinner = (Spinner) this.findViewById(R.id.statusSpinner);
		TextView startDateTextView = (TextView) this
				.findViewById(R.id.startDate);
		TextView endDateTextView = (TextView) this.findViewById(R.id.endDate);
		TextView flightStartDateTextView = (TextView) this
				.findViewById(R.id.flightStartDate);
		TextView flightEndDateTextView = (TextView) this
				.findViewById(R.id.flightEndDate);
		oriSpinner = (Spinner) this.findViewById(R.id.oriSpinner);
		destSpinner = (Spinner) this.findViewById(R.id.destSpinner);
		View filterBox = this.findViewById(R.id.filterLayout);
		arrowImage = (ImageView) this.findViewById(R.id.filterArrow);

		// 列表添加点击事件
		orderListView.setOnItemClickListener(this);
		// 状态下拉框初始数据
		List<KeyValue> statusOptions = new ArrayList<KeyValue>();
		// The first option's empty value is what a status of "all" sends.
		statusOptions.add(new KeyValue("所有", ""));
		statusOptions.add(new KeyValue("未支付", "1"));
		statusOptions.add(new KeyValue("已支付", "2"));
		statusOptions.add(new KeyValue("已出票", "3"));
		statusOptions.add(new KeyValue("财务审核", "5"));
		statusOptions.add(new KeyValue("已退票", "6"));
		statusOptions.add(new KeyValue("无效", "A"));
		statusOptions.add(new KeyValue("已锁定", "U"));

		statusAdapter = new KeyValueAdapter(statusOptions);
		statusSpinner.setAdapter(statusAdapter);

		AdapterView.OnItemSelectedListener onOriSelectedListener = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter is read from the field, which is only assigned after the "line"
				// response.
				Object item = oriAdapter.getItem(position);
				KeyValue kv = (KeyValue) item;
				String value = kv.getValue().toString();
				selectedOriName = kv.getKey();
				oriCode = value;

				//  根据出发地过滤到达地
				List<KeyValue> destOptions = new ArrayList<KeyValue>();
				destOptions.add(new KeyValue("所有", ""));
				boolean isDisplay = false;
				// With no origin chosen, every distinct destination is listed once, found by a
				// linear scan of the options built so far; lines A→B, C→B, A→D give 所有, B, D.
				if (TextUtils.isEmpty(value)) {
					for (int i = 0; i < lineInfos.size(); i++) {
						LineInfo li = lineInfos.get(i);
						isDisplay = false;
						for (int j = 0; j < destOptions.size(); j++) {
							KeyValue exist = destOptions.get(j);
							if (exist.getValue().equals(li.getDest())) {
								isDisplay = true;
								break;
							}
						}
						if (!isDisplay) {
							destOptions.add(new KeyValue(li.getDestcname(), li
									.getDest()));
						}
					}
				} else {
					// With an origin chosen, each line starting there adds its destination, with
					// no check for repeats.
					for (int i = 0; i < lineInfos.size(); i++) {
						LineInfo li = lineInfos.get(i);
						if (li.getOri().equals(value)) {
							destOptions.add(new KeyValue(li.getDestcname(), li
									.getDest()));
						}
					}
				}
				// A new adapter is built on every origin change, so the destination list always
				// matches the current origin.
				destAdapter = new KeyValueAdapter(destOptions);
				destSpinner.setAdapter(destAdapter);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};

		AdapterView.OnItemSelectedListener onDestSelectedListener = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Object item = destAdapter.getItem(position);
				KeyValue kv = (KeyValue) item;
				selectedDestName = kv.getKey();
				destCode = kv.getValue().toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};
		// Stores only the code; the status has no display name field.
		AdapterView.OnItemSelectedListener onStatusSelectedListener = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Object item = statusAdapter.getItem(position);
				KeyValue kv = (KeyValue) item;
				statusCode = kv.getValue().toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};
		
		oriSpinner.setOnItemSelectedListener(onOriSelectedListener);
		destSpinner.setOnItemSelectedListener(onDestSelectedListener);
		statusSpinner.setOnItemSelectedListener(onStatusSelectedListener);

		// The mask stays up until handlePostedJsonRs dismisses it.
		progressDialog = ViewTool.showLayerMask(this);
		
		// The "line" tag is what routes the response to the flight-line branch of
		// handlePostedJsonRs.
		new BasicAsyncTask(this, "line").execute(lineUrl);
	}

	//  筛选以及伸缩处理
	public void inputCondition(View view) {
		// Click handler for every filter control, dispatched on the clicked view's id.
		int id = view.getId();
		View filterBox = this.findViewById(R.id.filterLayout);
		switch (id) {
		case R.id.searchButton:
			// The search button works in two steps: the first press opens the panel, the next one
			// closes it and runs the query.
			if (filterShown == 0) {
				filterShown = 1;
				arrowImage.setImageResource(R.drawable.arrow_down);
				filterBox.setVisibility(View.VISIBLE);
				filterBox.setAnimation(AnimationUtils.loadAnimation(this,
						R.anim.slide_down_in));
			} else {
				filterBox.setVisibility(View.GONE);
				// Hides a previous empty message while the new query is running.
				this.emptyView.setVisibility(View.GONE);
				filterShown = 0;
				// Date filters that were never picked are sent as empty strings.
				Map<String, Object> params = ViewTool.getParamsCon();
				params.put("startdate", this.startDate);
				params.put("enddate", this.endDate);
				params.put("fltstartdate", this.flightStartDate);
				params.put("fltenddate", this.flightEndDate);
				params.put("ori", oriCode);
				params.put("dest", destCode);
				params.put("status", statusCode);
				// The "filtering" tag sends the response to the branch that clears the list when
				// no order is returned.
				new BasicAsyncTask(this, "filtering").execute(orderUrl, params);
			}
			break;
		case R.id.expand:
			// Expand only toggles the panel and arrow; unlike the search button it never sends a
			// request.
			if (filterShown == 1) {
				filterShown = 0;
				arrowImage.setImageResource(R.drawable.arrow_left);
				filterBox.setVisibility(View.GONE);
				filterBox.setAnimation(AnimationUtils.loadAnimation(this,
						R.anim.slide_up_out));
			} else {
				filterShown = 1;
				arrowImage.setImageResource(R.drawable.arrow_down);
				filterBox.setVisibility(View.VISIBLE);
				filterBox.setAnimation(AnimationUtils.loadAnimation(this,
						R.anim.slide_down_in));
			}
			break;
		case R.id.startDate:
			// All four date fields launch the same picker with request code 100; only dateTextView
			// tells them apart on return.
			Intent intent = new Intent(this, CalendarSelectActivity.class);
			intent.putExtra("selectable", true);
			dateTextView = (TextView) view;
			startActivityForResult(intent, 100);
			break;
		case R.id.endDate:
			intent = new Intent(this, CalendarSelectActivity.class);
			intent.putExtra("selectable", true);
			dateTextView = (TextView) view;
			startActivityForResult(intent, 100);
			break;
		case R.id.flightStartDate:
			intent = new Intent(this, CalendarSelectActivity.class);
			intent.putExtra("selectable", true);
			dateTextView = (TextView) view;
			startActivityForResult(intent, 100);
			break;
		case R.id.flightEndDate:
			intent = new Intent(this, CalendarSelectActivity.class);
			intent.putExtra("selectable", true);
			dateTextView = (TextView) view;
			startActivityForResult(intent, 100);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, so every OK result is read as a date pick carrying a
		// "date" extra.
		if (resultCode == Activity.RESULT_OK) {
			// The field shows the returned string from its sixth character on, while the stored
			// filter is its first ten characters reformatted by DateUtils.formatString3.
			String returnDate = data.getStringExtra("date").substring(5);
			dateTextView.setText(returnDate);
			switch (dateTextView.getId()) {
			case R.id.startDate:
				this.startDate = DateUtils.formatString3(data.getStringExtra(
						"date").substring(0, 10));
				break;
			case R.id.endDate:
				this.endDate = DateUtils.formatString3(data.getStringExtra(
						"date").substring(0, 10));
				break;
			case R.id.flightStartDate:
				this.flightStartDate = DateUtils.formatString3(data
						.getStringExtra("date").substring(0, 10));
				break;
			case R.id.flightEndDate:
				this.flightEndDate = DateUtils.formatString3(data
						.getStringExtra("date").substring(0, 10));
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the full list each time the screen comes to the front, for example after the
		// refund screen closes; the untagged task sends no filter parameters.
		this.emptyView.setVisibility(View.GONE);
		new BasicAsyncTask(this).execute(orderUrl);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes the adapter currently attached, which is the last list loaded.
		Order order = (Order) this.orderAdapter.getItem(position);
		String oid = order.getOid();
		Intent intent = new Intent(this, RefundTicketActivity.class);
		intent.putExtra("oid", oid);

		intent.putExtra("payid", order.getPayid());
		this.startActivity(intent);
	}

	@Override
	public void handlePostedJsonRs(JSONObject jsonObject, String method) {
		try {
			// A non-null "timeout" key marks a failed request: alert, drop the mask and skip
			// parsing.
			if (!jsonObject.isNull("timeout")) {
				ViewTool.buildAlertDialog(this, "网络异常");
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				return;
			}
			
			// 处理机场列表数据
			if (method.equals("line")) {
				// A missing "line" array throws and lands in the outer catch, which shows the
				// empty view.
				JSONArray array = jsonObject.getJSONArray("line");
				List<KeyValue> oriOptions = new ArrayList<KeyValue>();
				oriOptions.add(new KeyValue("所有", ""));
				// The origin adapter is only attached when at least one line arrives; otherwise
				// the origin listener never runs and the destination spinner stays empty.
				if (array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = array.getJSONObject(i);
						LineInfo li = this.parseLineInfo(item);
						lineInfos.add(li);
						// 绑定出发地点下拉框
						boolean isDisplay = false;
						for (int j = 0; j < oriOptions.size(); j++) {
							KeyValue exist = oriOptions.get(j);
							if (exist.getValue().equals(li.getOri())) {
								isDisplay = true;
								break;
							}
						}
						if (!isDisplay) {
							oriOptions.add(new KeyValue(li.getOricname(), li
									.getOri()));
						}
					}
					oriAdapter = new KeyValueAdapter(oriOptions);
					oriSpinner.setAdapter(oriAdapter);
				}
			} else {
				// Filtered results clear the list when none match; a parse failure also sets the
				// empty view's message.
				if (method.equals("filtering")) {
					try {
						Type listType = new TypeToken<List<Order>>() {
						}.getType();
						Gson gson = new Gson();
						orders = gson.fromJson(jsonObject.getJSONArray("orders")
								.toString(), listType);
						if (orders.size() == 0) {
							this.emptyView.setVisibility(View.VISIBLE);
							orderListView.setAdapter(null);
							return;
						}
						orderAdapter = new BasicAdapter(this, orders);
						orderListView.setAdapter((ListAdapter) orderAdapter);
					} catch (Exception e) {
						// The inner catch covers the case where emptyView cannot be cast to a
						// TextView; the view is still shown.
						try {
							this.emptyView.setVisibility(View.VISIBLE);
							orderListView.setAdapter(null);
							((TextView) this.emptyView).setText("对不起，没有满足条件的订单");
						} catch (Exception e2) {
							this.emptyView.setVisibility(View.VISIBLE);
						}
					}
				} else {
					// Untagged responses come from onResume and hold the unfiltered list.
					Type listType = new TypeToken<List<Order>>() {
					}.getType();
					Gson gson = new Gson();
					Log.d("-----", jsonObject.toString());
					orders = gson.fromJson(jsonObject.getJSONArray("orders")
							.toString(), listType);
					// On an empty result the earlier adapter is left attached, unlike the
					// filtering branch.
					if (orders.size() == 0) {
						this.emptyView.setVisibility(View.VISIBLE);
						return;
					}
					orderAdapter = new BasicAdapter(this, orders);
					orderListView.setAdapter((ListAdapter) orderAdapter);
					if (progressDialog != null) {
						progressDialog.dismiss(); 
					}
					// Nulling the mask makes the dismiss at the end of this method a no-op for
					// later responses.
					progressDialog = null;
				}
			}
		} catch (Exception e) {
			this.emptyView.setVisibility(View.VISIBLE);
		}
		// Dismisses the mask for the line and filtering paths that did not return early.
		if (progressDialog != null) {
			progressDialog.dismiss(); 
		}
	}

	/**
	 * Each of the six keys is required: getString throws JSONException on a missing key, which
	 * stops the loop in handlePostedJsonRs, leaves earlier lines in lineInfos and skips attaching
	 * the origin adapter.
	 */
	private LineInfo parseLineInfo(JSONObject json) throws JSONException {
		LineInfo li = new LineInfo();
		li.setOri(json.getString("ori"));
		li.setOricname(json.getString("oricname"));
		li.setOriename(json.getString("oriename"));
		li.setDest(json.getString("dest"));
		li.setDestcname(json.getString("destcname"));
		li.setDestename(json.getString("destename"));

		return li;
	}

	/**
	 * Spinner adapter that shows each KeyValue's key; the listeners read the value as the filter
	 * code.
	 */
	class KeyValueAdapter extends BaseAdapter {
		private List<KeyValue> items;

		public KeyValueAdapter(List<KeyValue> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			KeyValue item = items.get(position);
			// A new 35dp row is inflated on every call; convertView is not reused.
			TextView tv = (TextView) inflater.inflate(R.layout.spinner_item,
					null);
			tv.setText(item.getKey());
			tv.setLayoutParams(new ListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewTool.dip2px(
							OrderListActivity.this, 35)));
			return tv;
		}
	}

	/**
	 * Builds one order row from scratch on every call, without reusing convertView.
	 */
	@Override
	public View defineItemView(Object data, View convertView, ViewGroup parent,
			String tag) {
		Order order = (Order) data;
		View view = inflater.inflate(R.layout.order_item, null);
		TextView orderItemTextView = (TextView) view
				.findViewById(R.id.orderItemText);
		TextView orderItemTextView2 = (TextView) view
				.findViewById(R.id.orderItemText2);
		ViewGroup flightInfo = (ViewGroup) view.findViewById(R.id.orderFlightInfo);
		String oid = order.getOid();
		int paymoney = order.getPaymoney();
		int notpaymoney = order.getNotpaymoney();
		String cur = order.getCur();
		String flightNo = order.getFlightno();
		// The shown total adds paid and unpaid amounts: paymoney 800 and notpaymoney 200 in USD
		// give "$1000", any other currency gives "￥1000".
		String curName = "USD".equals(cur) ? "$" + (paymoney + notpaymoney)
				: "￥" + (paymoney + notpaymoney);
		// The status label comes from ViewTool.constants; status "2" with an unpaid amount is
		// replaced by a partly-unpaid label with that amount.
		String state = (String) ViewTool.constants.get(order.getStatus());
		if(order.getStatus().equals("2")&&order.getNotpaymoney()>0){
			state = "部分未支付(￥"+ order.getNotpaymoney() + ")";
		}
		orderItemTextView.setText("订单号    " + oid + "  " + curName + "  "
				+ (order.getStatus().equals("3")&&order.getNotpaymoney()>0 ? "已出票(未支付￥"+order.getNotpaymoney()+")" : state));
		// Line breaks in passenger names become spaces so all names fit on one line.
		orderItemTextView2.setText("乘机人    " + order.getPsgname().replaceAll("\n", "    "));
		String reflightNo = "";

		// 往返航班号以换行分隔，回程航班号在最后一个换行之后
		if (flightNo.lastIndexOf("\r\n") >= 0) {
			// The +2 skips the CRLF pair: "AB1\r\nAB2" gives an outbound "AB1" and a return "AB2".
			reflightNo = flightNo.substring(flightNo.lastIndexOf("\r\n") + 2);
			flightNo = flightNo.substring(0, flightNo.lastIndexOf("\r\n"));
		}

		String infoText = "去程        " + flightNo + "    "
				+ this.formatDate(order.getDatetravel()) + "    "
				+ order.getOricn() + "—" + order.getDestcn();
		TextView flightInfo1 = (TextView) inflater.inflate(
				R.layout.order_flight_text, null);
		flightInfo1.setText(infoText);
		flightInfo.addView(flightInfo1);
		// One-way rows are 80dp tall; round trips replace this with 100dp below to fit the second
		// line.
		view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewTool.dip2px(this, 80)));

		// Only round "R" adds a return line, with the route reversed.
		if (order.getRound().equals("R")) {
			String infoText2 = "回程        " + reflightNo + "    "
					+ this.formatDate(order.getDatereturn()) + "    "
					+ order.getDestcn() + "—" + order.getOricn();
			TextView flightInfo2 = (TextView) inflater.inflate(
					R.layout.order_flight_text, null);
			flightInfo2.setText(infoText2);
			flightInfo.addView(flightInfo2);
			view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewTool.dip2px(this, 100)));
		}
		return view;
	}

	/**
	 * Inserts hyphens after the fourth and sixth characters, so "12345678" becomes "1234-56-78";
	 * strings shorter than six characters throw.
	 */
	private String formatDate(String date) {
		return date.substring(0, 4) + "-" + date.substring(4, 6) + "-"
				+ date.substring(6);
	}
}
