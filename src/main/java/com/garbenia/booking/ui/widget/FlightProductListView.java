/*
 * Shows the three fare classes of one flight as list rows and drives choosing one. Tapping a fare
 * that is not sold out loads its change and refund rule: the code calls ChangeFlt for that fare,
 * then GetOrder, and caches the result in fareComments. It then opens NewFlightDetailDialog.
 * Confirming in the dialog calls onFareSelected, which sends ChangeFlt with the chosen fare code.
 * onFlightChanged then opens login, passenger entry, or a new flight list for the return leg.
 * setFlightInfo and showFlightList must run before any click, because they set orderId,
 * flightState and orderInfo.
 */
package com.garbenia.booking.ui.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenia.booking.R;
import com.garbenia.booking.tools.AsyncHttpUtils;
import com.garbenia.booking.tools.ViewTool;
import com.garbenia.booking.ui.NewFlightDetailDialog;
import com.garbenia.booking.ui.PassengerInfoActivity;
import com.garbenia.booking.ui.home.NewFlightListActivity;
import com.garbenia.booking.ui.login.LoginActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlightProductListView extends LinearLayout implements AdapterView.OnItemClickListener,
		NewFlightDetailDialog.FareSelectListener {
	
	private Context context;
	private String orderId;
	private String oriCode;		// 去程机场三字码
	private String destCode;	// 到程机场三字码
	private String oriCnName;	// 去程机场中文名
	private String destCnName;	// 到程机场中文名
	private String startTime;
	private String backTime;
	/**
	 * Only 0 and 1 are checked; any value other than 0 follows the round-trip branches.
	 */
	private int tripState = 0;	// 行程状态: 0单程  1往返
	/**
	 * Compared against "go" and "back". It must be set before any click or selection, or equals
	 * throws NullPointerException.
	 */
	private String flightState;
	/**
	 * Static, so the outbound flight number chosen in one instance is still there when another
	 * instance shows the return leg.
	 */
	private static String goFlightNo = "";
	private String backCode;	// 返程SKU码
	private JSONObject orderInfo;
	private LinearLayout container;
	/**
	 * Holds the outbound fare code "01", "02" or "03". It is static for the same reason as
	 * goFlightNo.
	 */
	private static String goCode = "";  // 航班SKU编码
	private static String goProduct = "";
	private String backProduct;
	/**
	 * One cached rule text per fare row 0 to 2. An empty string means it has not been fetched yet.
	 */
	private String[] fareComments = new String[]{"","",""};// 退改签规则

	private ProgressDialog progressDialog;

	public FlightProductListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(this.context);
	}
	
	/**
	 * 说明: 列表项点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Row positions map to keys fare01 to fare03; position 1, for example, reads "fare02".
			// A sold-out fare stored as "0" ignores the tap. A missing key only prints the
			// exception and lets the tap continue.
			if (orderInfo.getString("fare0" + (position + 1)).equals("0")) {
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The row index is used directly into fareComments, which matches because the adapter
		// always reports three rows.
		if (TextUtils.isEmpty(fareComments[position])) {
			Log.e("WJ","获取退改规则"+position);
			fetchFareRule(position,context);
		}else {
			Log.e("WJ","获取退改规则已存在"+position);
			showFareRuleDialog(position, context); //弹出对话框
		}
	}

	/**
	 * 说明: 展示退改签规则的对话框
	 * @param index 列表项的索引 0: 无行李特惠   1: 标准经济舱  2: 高端经济舱
	 */
	private void showFareRuleDialog(int index,Context context) {
		NewFlightDetailDialog fareDesDialog = new NewFlightDetailDialog(this);
		fareDesDialog.setFlightDetail(orderInfo);
		fareDesDialog.setFareType(index);
		fareDesDialog.setTitle(fareComments[index]);
		// The view's context is cast to FragmentActivity, so the widget must live in one.
		fareDesDialog.show(((FragmentActivity) this.context).getFragmentManager(),null);
	}
	
	/**
	 * 说明: 初始化控件
	 * @param context context 上下文对象
	 */
	public void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// With a null parent, the root layout params from the XML are dropped and addView gives
		// default LinearLayout params.
		View v = inflater.inflate(R.layout.view001, null);
		addView(v);
		container = (LinearLayout) v.findViewById(R.id.listViewContainer);
	}
	
	/**
	 * 说明: 展示航班机票价格
	 * @param flightInfo 航班信息
	 */
	public void showFlightList(JSONObject flightInfo) {
		orderInfo = flightInfo;
		// Each call appends another ListView to container and replaces orderInfo with the newest
		// flight.
		ListView listView = new ListView(this.context);
		listView.setAdapter(new FareAdapter(flightInfo, this.context));
		listView.setOnItemClickListener(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		container.addView(listView, layoutParams);
		ViewTool.setListViewHeight(listView);
	}
	
	/**
	 * 说明: 审核更改航班之后的结果
	 */
	public void onFlightChanged(JSONObject res) {
		Log.e("WJ","changeFlt->"+res.toString());
		try {
			// A missing or null errorcode means success. Any other value only shows a toast.
			if (res.isNull("errorcode")) { // 没有错误
				// One-way trips, and round trips choosing the return leg, go on to booking.
				// Choosing the outbound leg of a round trip opens the return flight list instead.
				if (tripState == 0 || (tripState == 1 && flightState.equals("back"))) {	// 1. 单程 2. 往返且是选择返程航班
					// 单程直接提交，不用审核返程航班信息
					boolean isLogin = ViewTool.needLogined((Activity)context);
					// When login is needed, the products are stored on the activity so they are
					// still there after the login screen returns with request code 200. This cast
					// requires the context to be a NewFlightListActivity.
					if (isLogin) {
						Intent i = new Intent((Activity)context, LoginActivity.class);
						if (tripState == 0) {
							((NewFlightListActivity)context).setGoProduct(goProduct);
						} else {
							((NewFlightListActivity)context).setGoProduct(goProduct);
							((NewFlightListActivity)context).setBackProduct(backProduct);
						}
						((Activity)context).startActivityForResult(i, 200);
					} else {
						Intent i = new Intent((Activity)context, PassengerInfoActivity.class);
						if (tripState == 0) {
							i.putExtra("goproduct", goProduct);
						} else {
							i.putExtra("goproduct", goProduct);
							i.putExtra("backproduct", backProduct);
						}
						i.putExtra("tripState", tripState);
						i.putExtra("orderid", orderId);
						((Activity)context).startActivity(i);
					}
				} else {
					Intent i = new Intent((Activity)context, NewFlightListActivity.class);
					i.putExtra("oriCode", oriCode);
					i.putExtra("destCode", destCode);
					i.putExtra("tripState", tripState);
					i.putExtra("startTime", startTime);
					i.putExtra("backTime", backTime);
					i.putExtra("oriCnName", oriCnName);
					i.putExtra("destCnName", destCnName);
					// "back" makes the next list instance take the return branches in selectFlight
					// and fetchFareRule.
					i.putExtra("state", "back");
					// 保存航班数据
					i.putExtra("pcode", orderInfo.getString("code"));
					i.putExtra("procode",goCode);
					i.putExtra("goflightno", goFlightNo);
					((Activity)context).startActivity(i);
				}
			} else {
				ViewTool.showToastMsg((Activity)context);
			}
		} catch(Exception e) {
			
		}
	}
	
	/**
	 * 说明: 根据价格的索引来选定机票
	 * @param type 价格编码 01: 无行李特惠   02: 标准经济舱  03: 高端经济舱
	 */
	private void selectFlight(String type) {
		// flightState decides which leg the fare code applies to.
		if (flightState.equals("go")) {
			goCode = type;
			// ViewTool.constants is expected to map the fare code to a String product; any other
			// type throws ClassCastException.
			goProduct = (String) ViewTool.constants.get(type);
			Map<String, Object> map = ViewTool.getParamsCon();
			// The shared map is cleared first, so keys from an earlier request do not leak into
			// this one.
			map.clear();
			map.put("orderid", orderId);
			// An outbound choice sends empty return fields.
			map.put("backflightno", "");
			map.put("backcode", "");
			try {
				// The flight number is taken from the first entry of orderInfo's "flight" array.
				// If it is missing, goflightno is left out of the request.
				goFlightNo = orderInfo.getJSONArray("flight").getJSONObject(0).getString("fltno");
				map.put("goflightno", goFlightNo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			map.put("gocode", goCode);
			changeFlight(map);
		} else {
			backCode = type;
			backProduct = (String) ViewTool.constants.get(type);
			Map<String, Object> map = ViewTool.getParamsCon();
			map.clear();
			map.put("orderid", orderId);
			// The outbound values come from the static fields set while the outbound list was
			// shown.
			map.put("goflightno", goFlightNo);
			map.put("gocode", goCode);
			try {
				String backFlightNo = orderInfo.getJSONArray("flight").getJSONObject(0).getString("fltno");
				map.put("backflightno", backFlightNo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			map.put("backcode", backCode);
			changeFlight(map);
		}
	}

	/**
	 * 说明: 审核更改航班 
	 */
	public void changeFlight(Map<String, Object> params) {
		RequestParams map = new RequestParams();
		// Each value is cast to String. A key that is absent gives null.
		map.put("orderid", (String)params.get("orderid"));
		map.put("backcode", (String)params.get("backcode"));
		map.put("backflightno", (String)params.get("backflightno"));
		map.put("gocode", (String)params.get("gocode"));
		map.put("goflightno", (String)params.get("goflightno"));
		Log.e("WJ","changeFlt->gocode->"+(String)params.get("gocode")+"  orderid->"+(String)params.get("orderid")+"  goflightno->"+(String)params.get("goflightno")+"  ");
		AsyncHttpUtils.get("/ChangeFlt", map, new JsonHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String rawJsonData, Throwable throwable) {
				// Failures without a body are silent; otherwise the raw body is shown as a long
				// toast.
				if(rawJsonData == null){
					return;
				}
				Toast.makeText(context, rawJsonData, Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				onFlightChanged(response);
			}
		});
		
	}
	
	@Override
	public void onFareSelected(int index) {
		// The dialog's index 0 to 2 becomes fare code "01" to "03"; index 2, for example, gives
		// "03".
		selectFlight("0" + (index+1));
	}

	/**
	 * 保存数据
	 */
	public void setFlightInfo(String orderId,String oriCode,String destCode,
							  String oriCnName,String destCnName,String startTime
			,String backTime,int tripState, String flightState,String goCode,String goFlightNo) {
		this.orderId = orderId;
		this.oriCode = oriCode;
		this.destCode = destCode;
		this.oriCnName = oriCnName;
		this.destCnName = destCnName;
		this.startTime = startTime;
		this.backTime = backTime;
		this.tripState = tripState;
		this.flightState = flightState;
		// These assignments write the static fields, so they change the values seen by every
		// instance.
		this.goCode = goCode;
		this.goFlightNo = goFlightNo;
	}

	public void fetchFareRule(final int index, final Context context){
		// 1. 显示进度对话框
		if (progressDialog == null) {
			// The progress dialog is created once. Later calls only show it again if it is hidden.
			progressDialog = ViewTool.showLayerMask((Activity)context);
		}else if(!progressDialog.isShowing()){
			progressDialog.show();
		}

		RequestParams params = new RequestParams();
		params.put("orderid", orderId);
		try {
			if (flightState.equals("go")) {
				String goFlightNo = orderInfo.getJSONArray("flight").getJSONObject(0).getString("fltno");
				params.put("goflightno", goFlightNo);
				// The fare code is built as in onFareSelected: index 0 gives "01". The order is
				// switched to this fare so that GetOrder then returns its rule.
				params.put("gocode", "0" + (index+1));
			}else {
				String backFlightNo = orderInfo.getJSONArray("flight").getJSONObject(0).getString("fltno");
				params.put("backflightno", backFlightNo);
				params.put("backcode", "0" + (index+1));
				// The return-leg request also sends the stored outbound flight and fare.
				params.put("goflightno",goFlightNo);
				params.put("gocode", goCode);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.e("WJ",params.toString());

		// Two requests run in sequence: GetOrder is sent only after ChangeFlt succeeds without an
		// errorcode. Every failure path dismisses the progress dialog and shows a toast.
		AsyncHttpUtils.get("/ChangeFlt", params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String rawJsonData, Throwable throwable) {
				// 如果进度对话框仍然存在, 则需要关闭
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				Toast.makeText(FlightProductListView.this.context, "网络异常,获取失败！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray response) {
				super.onFailure(statusCode, headers, throwable, response);
				// 如果进度对话框仍然存在, 则需要关闭
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				Toast.makeText(FlightProductListView.this.context, "网络异常,获取失败！", Toast.LENGTH_SHORT).show();
            }

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
				super.onFailure(statusCode, headers, throwable, response);

				// 如果进度对话框仍然存在, 则需要关闭
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				Toast.makeText(FlightProductListView.this.context, "网络异常,获取失败！", Toast.LENGTH_SHORT).show();
            }

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
				Log.e("WJ","changFlt back->"+jsonObject.toString());
				// A present errorcode stops the chain here, so GetOrder is never called.
				if (!jsonObject.isNull("errorcode")) {
					// 如果进度对话框仍然存在, 则需要关闭
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Toast.makeText(FlightProductListView.this.context, "获取失败！", Toast.LENGTH_SHORT).show();
					return;
				}
				RequestParams params1 = new RequestParams();
				params1.put("orderid", orderId);
				AsyncHttpUtils.get("/GetOrder", params1, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
						Log.e("-------------getOrder>","JSONObject="+jsonObject.toString());
						try {
							// The rule is cached only on success, so the next tap on this fare
							// opens the dialog without any network call.
							fareComments[index] = jsonObject.getJSONArray("flights").getJSONObject(0).getString("farecomment");


							Log.e("WJ","获取退改规则成功 显示弹窗"+index);
							showFareRuleDialog(index, context);
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(FlightProductListView.this.context, "获取失败！", Toast.LENGTH_SHORT).show();
						} finally {
							// 如果进度对话框仍然存在, 则需要关闭
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String rawJsonData, Throwable throwable) {
						// 如果进度对话框仍然存在, 则需要关闭
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}

						Toast.makeText(FlightProductListView.this.context, "网络异常,获取失败！", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray response) {
						super.onFailure(statusCode, headers, throwable, response);
						// 如果进度对话框仍然存在, 则需要关闭
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}

						Toast.makeText(FlightProductListView.this.context, "网络异常,获取失败！", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
						super.onFailure(statusCode, headers, throwable, response);

						// 如果进度对话框仍然存在, 则需要关闭
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}

						Toast.makeText(FlightProductListView.this.context, "网络异常,获取失败！", Toast.LENGTH_SHORT).show();
					}
				});
            }

		});

    }

	class FareAdapter extends BaseAdapter {
		private JSONObject fareInfo;
		private Context context;
		
		public FareAdapter(JSONObject fareInfo, Context context) {
			super();
			this.fareInfo = fareInfo;
			this.context = context;
		}

		@Override
		public int getCount() {
			// Always three rows, indexes 0 to 2, matching keys fare01 to fare03 and the
			// fareComments slots.
			return 3;
		}

		@Override
		public Integer getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// The recycled view is ignored, so a new row is inflated on every call.
			View v = inflater.inflate(R.layout.view004, null);
			// Rows have a fixed height of 80dp, converted to pixels for the screen.
			v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ViewTool.dip2px(context, 80)));
			TextView fareTypeName = (TextView) v.findViewById(R.id.textView5);
			TextView fareTypePrice = (TextView) v.findViewById(R.id.textView6);
			try {
				if (position == 0) {
					fareTypeName.setText("无行李特惠");
					fareTypePrice.setText("￥" + fareInfo.getString("fare01"));
					// The price is written first. If it is 0, it is replaced by a sold-out label
					// on grey. If getInt cannot parse the value, the catch below leaves the price
					// text as it is.
					if (fareInfo.getInt("fare01") == 0) {
						fareTypePrice.setText("售罄");
						fareTypePrice.setBackgroundColor(getResources().getColor(R.color.grey));
					}
				} else if (position == 1) {
					fareTypeName.setText("标准经济舱");
					fareTypePrice.setText("￥" + fareInfo.getString("fare02"));
					if (fareInfo.getInt("fare02") == 0) {
						fareTypePrice.setText("售罄");
						fareTypePrice.setBackgroundColor(getResources().getColor(R.color.grey));
					}
				} else {
					fareTypeName.setText("高端经济舱");
					fareTypePrice.setText("￥" + fareInfo.getString("fare03"));
					if (fareInfo.getInt("fare03") == 0) {
						fareTypePrice.setText("售罄");
						fareTypePrice.setBackgroundColor(getResources().getColor(R.color.grey));
					}
				}
			} catch (Exception e) {
				
			}
			return v;
		}
	}
}
