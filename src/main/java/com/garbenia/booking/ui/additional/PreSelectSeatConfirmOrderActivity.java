/*
 * Confirms one passenger's early seat choice, using flight, order and seat details taken from the
 * launching Intent, and then submits it to the server. When the click handler sees a price of "0"
 * it calls switchSeat and returns to the home screen. For any other price it starts
 * queryAdoptService and submitSeatSelection. submitSeatSelection posts the seat list and then
 * chains queryAppendServices and commitAppendOrder. commitAppendOrder sends the user home or to
 * OrderPayActivity, depending on the returned pay amount. Fields filled in initData are shared by
 * every request method, so bindView and initData must run before the click listener can fire.
 */
package com.garbenia.booking.ui.additional;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.google.gson.Gson;
import com.garbenia.booking.R;
import com.garbenia.booking.model.additional.CheckAdultSelectServiceModel;
import com.garbenia.booking.model.choose.CommitSeatPostParams2;
import com.garbenia.booking.model.choose.OrderPostParams;
import com.garbenia.booking.model.choose.SeatParams;
import com.garbenia.booking.model.choose.SelectSeatModel;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.AsyncHttpUtils;
import com.garbenia.booking.tools.DateUtils;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.Utils;
import com.garbenia.booking.tools.ViewTool;
import com.garbenia.booking.ui.BaseActivity;
import com.garbenia.booking.ui.home.MainActivity2;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreSelectSeatConfirmOrderActivity extends BaseActivity {

	/**
	 * Set only from the appendBuyServicesQuery response in queryAppendServices, and read only
	 * there to check for a null order id.
	 */
	private CheckAdultSelectServiceModel checkservicemode;
	/**
	 * Kept as the raw extra string and compared with "0", both in initData and in the click
	 * handler, to choose between the free and paid paths.
	 */
	private String price;
	private String orderId;
	private String psgName;
	private String seatNo;
	private String psgid;
	private String flightNo;
	/**
	 * Seat choices keyed by passenger name plus flight number; submitSeatSelection turns each
	 * entry into one SeatParams in the request body.
	 */
	private List<SelectSeatModel> selectseatlist = new ArrayList<SelectSeatModel>();
	private TextView dateLabel;
	private TextView nameLabel;
	private TextView id_number;
	private TextView change_seat;
	private TextView seat_money;
	private TextView order_money;
	private TextView submit;
	private Button btn_seat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: initData writes to the views that bindView looks up, and the click
		// handler reads fields that initData fills.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_change_seat_activity);
		ActionBarUtils.setAll(this, "提前选座");
        
		slidingMenu = SlidingMenuTool.setSlidingMenu(this);
		
		bindView();
		initData();
		bindChildrenClickListener();
		
	}

	private void initData() {
		String orderDate = getIntent().getStringExtra("flightDate");
		String oricn = getIntent().getStringExtra("oricn");
		String destcn = getIntent().getStringExtra("destcn");
		orderId = getIntent().getStringExtra("orderid");
		flightNo = getIntent().getStringExtra("flightno");
		seatNo = getIntent().getStringExtra("sn");
		price = getIntent().getStringExtra("price");
		psgName = getIntent().getStringExtra("psgname");
		psgid = getIntent().getStringExtra("psgid");

		getIntent().getStringExtra("oldseatprice");

		// Both branches show the same layout; for example, price "120" gives seat_money "120" and
		// an order total label ending in "120".
		if(price.equals("0")){
			seat_money.setText("0");
			order_money.setText("订单总价￥"+"0");
		}else{
			seat_money.setText(price);
			order_money.setText("订单总价￥"+price);
		}
	
		// The pieces are joined with no separator except the hyphen between origin and
		// destination.
		dateLabel.setText(DateUtils.formatToString(orderDate) + flightNo + oricn + "-" + destcn);
		nameLabel.setText(psgName + ":" + psgid);// 乘客姓名：身份证
		id_number.setText(flightNo);
		change_seat.setText(seatNo);
		btn_seat.setText(seatNo);

		// If an entry matches on passenger name and flight number, it is updated in place and the
		// break leaves i below the size. With no match the loop ends with i equal to the size and
		// e is appended. initData runs only from onCreate on an empty list, so that run appends
		// one entry.
		SelectSeatModel e = new SelectSeatModel(seatNo, price,
				psgName, psgid, flightNo);
		int i=0;
		for (i = 0; i < selectseatlist.size(); i++) {
			SelectSeatModel m = selectseatlist.get(i);
			if (psgName.equals(m.getPsgname())
					&& flightNo.equals(m.getFlightno())) {
				m.setPrice(price);
				m.setSeatno(seatNo);
				break;
			}
		}
		if(i==selectseatlist.size()){
			selectseatlist.add(e);
		}
	}

	private void bindChildrenClickListener() {
		// Every tap sends new requests; nothing here blocks repeated taps.
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (price.equals("0")) {//如果是免费座位直接更换座位
					switchSeat(psgid, flightNo, seatNo, psgName);
					
				} else {// 否则提交座位
					// Both calls are asynchronous and run back to back, so their responses may
					// arrive in either order.
					queryAdoptService();
					submitSeatSelection();
				}
			}
		});
	}
	private void bindView() {
		dateLabel = (TextView) findViewById(R.id.date);
		nameLabel = (TextView) findViewById(R.id.name);
		id_number = (TextView) findViewById(R.id.id_number);
		seat_money = (TextView) findViewById(R.id.seat_money);
		change_seat = (TextView) findViewById(R.id.change_seat);
		order_money = (TextView) findViewById(R.id.order_money);
		submit = (TextView) findViewById(R.id.submit);
		btn_seat = (Button) findViewById(R.id.btn_change_seat);
	}

	private void queryAdoptService() {
		// Uri.encode keeps non-ASCII passenger names valid inside the query string; the order id
		// is concatenated as is.
		String url = "/adoptQueryService?orderid=" + orderId + "&psgname="
				+ Uri.encode(psgName);
		AsyncHttpUtils.post(url, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
			}

		});
	}


	private void queryAppendServices() {
		// With no network the user sees a dialog and no request is sent.
		if (!Utils.isNetWorkAvailable(this)) {
			ViewTool.buildAlertDialog(this, Utils.NETWORKERROR);
			return;
		}
		RequestParams params = new RequestParams();
		params.put("orderid", orderId);
		params.put("psgname", psgName);

		AsyncHttpUtils.get("appendBuyServicesQuery", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							Gson g = new Gson();
							// The response text first passes through
							// CheckAdultSelectServiceModel.replace and is then mapped onto the
							// model by Gson. Any parsing exception falls into the catch, which
							// shows the raw response in a dialog.
							checkservicemode = g.fromJson(
									CheckAdultSelectServiceModel
											.replace(response.toString()),
									CheckAdultSelectServiceModel.class);
							Toast.makeText(
									PreSelectSeatConfirmOrderActivity.this,
									response.toString(), Toast.LENGTH_LONG)
									.show();
							if (checkservicemode.getOrderid() == null) {
								Toast.makeText(
										PreSelectSeatConfirmOrderActivity.this,
										response.toString(), Toast.LENGTH_LONG)
										.show();
							}

						} catch (Exception e) {
							e.printStackTrace();
							ViewTool.buildAlertDialog(
									PreSelectSeatConfirmOrderActivity.this,
									response.toString());
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONArray response) {
					}

				});
	}

	private void submitSeatSelection() {
		try {
			// The outer try also covers the StringEntity constructor, which can throw for an
			// unsupported encoding.
			if (!Utils.isNetWorkAvailable(this)) {
				ViewTool.buildAlertDialog(this, Utils.NETWORKERROR);
				return;
			}
			// If there are no seats to send, the JSON post is skipped and the order is committed
			// directly under the Intent's order id.
			if (selectseatlist.size() > 0) {
				String url = "/appendBuyService?orderid=" + orderId
						+ "&psgname=" + Uri.encode(psgName);
				CommitSeatPostParams2 commitseatpostparam = new CommitSeatPostParams2();
				commitseatpostparam.setOrderid(orderId);
				List<SeatParams> list = new ArrayList<SeatParams>();

				for (int i = 0; i < selectseatlist.size(); i++) {
					list.add(new SeatParams(selectseatlist.get(i)));
				}
				commitseatpostparam.setSeat(list);
				// The service list is sent empty, so this request carries only seat data.
				commitseatpostparam.setService(new ArrayList<>());

				Gson gson = new Gson();
				String postJsonString = gson.toJson(commitseatpostparam);

				// The body is encoded as UTF-8 so that passenger names in the JSON keep their
				// characters.
				AsyncHttpUtils.post(this, url, new StringEntity(
						postJsonString, "UTF-8"),
						new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									JSONObject response) {
								try {
									// The server's orderid, not the field, is what gets committed;
									// a missing key throws JSONException and the raw response is
									// shown instead.
									String orderid = (String) response
											.get("orderid");
									queryAppendServices();
									commitAppendOrder(orderid);
								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(
											PreSelectSeatConfirmOrderActivity.this,
											response.toString(), Toast.LENGTH_LONG)
											.show();
								}
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									JSONArray errorResponse) {
								// A JSON array reply is treated as an error and shown as a toast.
								Toast.makeText(
										PreSelectSeatConfirmOrderActivity.this,
										errorResponse.toString(),
										Toast.LENGTH_LONG).show();
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									String errorResponse, Throwable e) {
								// super.onFailure keeps the library's default failure handling
								// before the message is shown.
								super.onFailure(statusCode, headers, errorResponse, e);
								Toast.makeText(
										PreSelectSeatConfirmOrderActivity.this,
										errorResponse, Toast.LENGTH_LONG)
										.show();

							}
						});

			} else {// 没有待提交的座位则直接提交订单
				commitAppendOrder(orderId);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 请求更换座位，成功后返回首页
	 */
	private void switchSeat(String psgId, String fltNo, String seatNo,
			String psgName) {
	
		// The parameters shadow the fields of the same names; only the passenger name is
		// URL-encoded.
		String url = "/switchSeatFw?" + "psgId=" + psgId + "&fltNo=" + fltNo
				+ "&seatNo=" + seatNo + "&psgName=" + Uri.encode(psgName);

		AsyncHttpUtils.post(url, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {

					// finish() removes this screen, so pressing back from the home screen does not
					// return here.
					Intent i = new Intent(PreSelectSeatConfirmOrderActivity.this,
							MainActivity2.class);
					startActivity(i);
					finish();
					Toast.makeText(PreSelectSeatConfirmOrderActivity.this, "变更座位成功，请返回重新获取验证码更新查询", Toast.LENGTH_SHORT)
							.show();
				} catch (Exception e) {
					e.printStackTrace();
					// If navigation throws, the raw server response is shown instead.
					Toast.makeText(PreSelectSeatConfirmOrderActivity.this, response.toString(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray errorResponse) {
			}

		});
	}
	
	/**
	 * The parameter shadows the orderId field; callers pass either the server's returned id or the
	 * Intent's id.
	 */
	private void commitAppendOrder(String orderId) {
		try {
			Gson gson = new Gson();

			OrderPostParams postParam = new OrderPostParams();
			postParam.setOrderid(orderId);

			String postJson = gson.toJson(postParam);

			String url = "/appendCommitBuyServices";

			AsyncHttpUtils.post(this, url, new StringEntity(postJson, "UTF-8"),
					new JsonHttpResponseHandler() {
	
						@Override
						public void onSuccess(int stateCode, Header[] headers,
								JSONObject response) {
							try {
								
								// getString throws JSONException when paymoney is absent; the
								// catch then shows the raw response.
								String paymoney =response.getString("paymoney");
								
								if(paymoney.equals("0")){ //如果是提前选免费座位，直接到首页
									Intent i = new Intent(PreSelectSeatConfirmOrderActivity.this,
											MainActivity2.class);
									startActivity(i);
									finish();
									Toast.makeText(PreSelectSeatConfirmOrderActivity.this, "提交座位成功，请返回重新获取验证码更新查询", Toast.LENGTH_SHORT)
											.show();
								}else{
									// This screen is not finished on the paid path, so back from
									// the payment screen returns here. The whole response JSON and
									// the passenger name go along as extras.
									Intent i = new Intent(
											PreSelectSeatConfirmOrderActivity.this,
											OrderPayActivity.class);
									i.putExtra("data", response.toString());
									i.putExtra("psgname", psgName);
									startActivity(i);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(PreSelectSeatConfirmOrderActivity.this,
										response.toString(), Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void onSuccess(int stateCode, Header[] headers,
								JSONArray responseBody) {
							// An array body is not parsed and is only shown to the user.
							Toast.makeText(PreSelectSeatConfirmOrderActivity.this,
									responseBody.toString(), Toast.LENGTH_LONG)
									.show();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString, throwable);
							Toast.makeText(PreSelectSeatConfirmOrderActivity.this,
									responseString, Toast.LENGTH_LONG).show();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
