/*
 * Shows a payment screen for an order handed over as JSON, counts down the time left to pay, and
 * passes payment to Alipay or to a card-payment screen. onCreate reads the order id and sequence
 * number from the "data" extra, records a start time and asks the server for the remaining
 * seconds. That reply starts a once-a-second countdown driven through the shared handler. The
 * Alipay button fetches an order body through BasicAsyncTask, whose reply reaches
 * handlePostedJsonRs, which runs PayTask on a worker thread and posts the result back to the
 * handler. remainingSeconds, timer and the two ids are shared by these paths, and onDestroy clears
 * pending countdown messages and cancels the timer.
 */
package com.garbenia.booking.ui.express;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;

import com.alipay.sdk.app.PayTask;
import com.garbenia.booking.R;
import com.garbenia.booking.config.ApiConfig;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.AsyncHttpUtils;
import com.garbenia.booking.tools.BasicAsyncTask;
import com.garbenia.booking.tools.HttpClientUtil;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.ViewTool;
import com.garbenia.booking.ui.BaseActivity;
import com.garbenia.booking.ui.RefundTicketActivity;
import com.garbenia.booking.ui.XYKPayActivity;
import com.garbenia.booking.ui.home.MainActivity2;

import java.util.Calendar;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpressPayActivity extends BaseActivity implements BasicAsyncTask.OnPostedJsonRsListener, View.OnClickListener {

	private ProgressDialog progressDialog = null;
	private TextView priceText;
	private TextView orderNoText;
	private TextView countdownText;
	private View payButton;
	private View xykPayButton;
	private View countdownLayout;
	/**
	 * Order id from the "oid" field of the incoming JSON; it stays empty if parsing fails and is
	 * still used in the pay-time query, the Alipay request and the card-payment intent.
	 */
	private String orderId = "";
	/**
	 * Payment sequence number from "seq"; it selects the matching entry in a "getorder" reply and
	 * is sent as payid or paytid.
	 */
	private String seqNo = "";
	private TimerTask countdownTask;
	/**
	 * Seconds left to pay: set from the server, reduced by the time elapsed since startTime, then
	 * lowered by one on each message 101.
	 */
	private long remainingSeconds = 0;
	/**
	 * Wall-clock millis taken in onCreate, so the delay of the pay-time request can be subtracted
	 * from the server's figure.
	 */
	private long startTime = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aliPay_button:
			// The mask stays up until handlePostedJsonRs dismisses it when the reply arrives.
			progressDialog = ViewTool.showLayerMask(ExpressPayActivity.this);
			String url = HttpClientUtil.BASEURL + "/GetPayAliAppMi?orderid=" + orderId + "&payid=" + seqNo;
			// The "zfb" tag comes back as contextObject, which tells handlePostedJsonRs to start
			// the Alipay flow.
			BasicAsyncTask task = new BasicAsyncTask(ExpressPayActivity.this, "zfb");
			task.execute(url, null);
			break;
		case R.id.xyk_pay_button:
			Intent intent = new Intent(ExpressPayActivity.this, XYKPayActivity.class);
			intent.putExtra("orderid", orderId);
			intent.putExtra("paytid", seqNo);
			intent.putExtra("flag", true);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_express_pay);

		ActionBarUtils.setAll(this, "订单支付");
		setContentView(R.layout.activity_pay);
		slidingMenu = SlidingMenuTool.setSlidingMenu(this);
		// 初始化
		orderNoText = (TextView) findViewById(R.id.tvOrderNo);
		priceText = (TextView) findViewById(R.id.tvPrice);
		countdownText = (TextView) findViewById(R.id.tvCountdown1);
		// linearLayout显示时间
		countdownLayout = findViewById(R.id.llCountdown);
		payButton = findViewById(R.id.aliPay_button);
		xykPayButton = findViewById(R.id.xyk_pay_button);
		payButton.setOnClickListener(this);
		xykPayButton.setOnClickListener(this);

		Intent intent = getIntent();
		Calendar calendar = Calendar.getInstance();
		// Taken before the request is sent; e.g. the server says 900 s and the reply lands 3 s
		// later, so the countdown starts at 897.
		startTime = calendar.getTimeInMillis();
		try {
			// 拿到json并解析获取订单号
			JSONObject orderJson = new JSONObject(intent.getStringExtra("data"));

			orderId = orderJson.getString("oid");
			priceText.setText("订单总价：￥" + "25 元");
			orderNoText.setText("订单编号：" + orderId);
			seqNo = orderJson.getString("seq");

		} catch (JSONException e) {
			// A malformed payload only logs the error; the ids keep whatever was parsed so far and
			// the pay-time request still goes out.
			e.printStackTrace();
		}

		Map<String, Object> params = ViewTool.getParamsCon();
		params.put("orderid", orderId);
		params.put("psgname", intent.getStringExtra("psgname"));
		loadPayTime(orderId);// 加载并显示支付时间

	}

	@Override
	public void handlePostedJsonRs(JSONObject jsonObject, String contextObject) {

		// Dismissed first so the mask closes whatever the outcome, including the timeout and error
		// branches.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		try {
			// 网络连接超时错误
				if (!jsonObject.isNull("timeout")) {
					ViewTool.buildAlertDialog(ExpressPayActivity.this, "网络异常");
					return;
				}
			

			// 返回错误码判断，处理业务错误，取得错误描述。
				if (jsonObject.isNull("errorcode")) {
					if (contextObject.equals("getorder")) {
						JSONArray pays = jsonObject.getJSONArray("pays");
						JSONObject currPay = null;

						remainingSeconds = pays.getJSONObject(0).getLong("paytime");
						pays = jsonObject.getJSONArray("pays");
						currPay = new JSONObject();

						// Picks the pay entry whose "seqno" equals seqNo; if none matches, currPay
						// stays an empty object, getLong throws, the outer catch swallows it, and
						// no countdown starts.
						for (int i = 0; i < pays.length(); i++) {
							JSONObject pay = pays.getJSONObject(i);
							if (pay.getString("seqno").equals(seqNo)) {
								currPay = pay;
								break;
							}
						}
						remainingSeconds = currPay.getLong("paytime");

						if (remainingSeconds <= 0) {
							countdownLayout.setVisibility(View.GONE);
							countdownText.setText("已超时");// 倒计时消失显示已经超时
							return;
						}

						Calendar calendar = Calendar.getInstance();
						long currentTime = calendar.getTimeInMillis();
						// Integer division drops the sub-second part of the elapsed time.
						remainingSeconds -= (currentTime - startTime) / 1000;
						// Shows minutes within the hour and the leftover seconds; e.g. 897 gives
						// 14分57秒, and whole hours are dropped, so 3725 gives 2分5秒.
						countdownText.setText((remainingSeconds % 3600) / 60 + "分" + (remainingSeconds % 3600) % 60 + "秒");
						Message t = new Message();
						t.what = 100;
						handler.sendMessage(t);
					}
					if (contextObject.equals("zfb")) {
						final String body = jsonObject.getString("body");
						// pay blocks until the Alipay flow ends, so it runs off the UI thread and
						// hands its result to the handler, which runs on the main thread.
						new Thread() {
							public void run() {
								// 构造PayTask 对象
								PayTask alipay = new PayTask(ExpressPayActivity.this);
								String result = alipay.pay(body, true);

								Message msg = new Message();
								msg.what = 333;
								msg.obj = result;
								handler.sendMessage(msg);
								
							}
						}.start();

					}
				} else {
					// 发生业务错误
					try {
						ViewTool.showToastMsg(ExpressPayActivity.this, jsonObject.getString("errordesc"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			
		} catch (Exception e) {
		}

	}

	// 获取剩余支付时间
	private void loadPayTime(String orderId) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		try {
			AsyncHttpUtils.sent(ApiConfig.url("http://192.168.34.104/app/GetPayTime?oid=") + orderId, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject responseBody) {
					try {
						// The value arrives as a string; if it is not numeric, parseLong throws,
						// the catch below logs it, and no countdown starts.
						String payTime = responseBody.getString("timeremaining");
						remainingSeconds = Long.parseLong(payTime);

						if (remainingSeconds <= 0) {
							countdownLayout.setVisibility(View.GONE);
							countdownText.setText("已超时");// 倒计时消失显示已经超时
							return;
						}

						Calendar calendar = Calendar.getInstance();
						long currentTime = calendar.getTimeInMillis();
						remainingSeconds -= (currentTime - startTime) / 1000;

						// The text is set on the UI thread so the view is touched only from the
						// main thread.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								countdownText.setText((remainingSeconds % 3600) / 60 + "分" + (remainingSeconds % 3600) % 60 + "秒");
							}
						});

						// Message 100 makes the handler create and start the one-second timer.
						Message t = new Message();
						t.what = 100;
						handler.sendMessage(t);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONArray errorResponse) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 处理支付结果与倒计时：333 支付完成，100 开始倒计时，101 倒计时走一秒
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 333: {
				String resultInfo = (String) msg.obj;
				String status = resultInfo;
				// 状态码为9000才是支付成功
				for (String value : resultInfo.split(";")) {
					if (value.indexOf("resultStatus") != -1) {
						status = value;
						break;
					}
				}
				// Takes the text between "{" and the last character, so "resultStatus={9000}"
				// becomes "9000".
				status = status.substring(status.indexOf("{") + 1, status.length() - 1);
				if (Integer.parseInt(status) == 9000) {
					ViewTool.showToastMsg(ExpressPayActivity.this, "支付成功");
					Intent intent = new Intent(ExpressPayActivity.this, RefundTicketActivity.class);
					// 支付成功标志，支付页面的订单号，后台接口的订单号
					intent.putExtra("flag", "paysuccess");
					intent.putExtra("payid", seqNo);
					intent.putExtra("oid", orderId);
					startActivity(intent);
				} else {
					ViewTool.showToastMsg(ExpressPayActivity.this, "支付失败！");
					Intent intent = new Intent(ExpressPayActivity.this, MainActivity2.class);
					startActivity(intent);
				}
				break;
			}
			//倒计时
			case 100: {
				// The task runs on the timer's thread and only posts message 101, so the view
				// updates happen on the main thread.
				countdownTask = new TimerTask() {
					public void run() {
						Message t = new Message();
						t.what = 101;
						handler.sendMessage(t);
					}
				};
				// A daemon timer with no initial delay, so the first tick fires immediately and
				// then once every 1000 ms.
				timer = new Timer(true);
				timer.scheduleAtFixedRate(countdownTask, 0, 1000);
				break;
			}

			case 101: {
				// Stops the timer once the time reaches zero and shows the expired state instead
				// of counting below zero.
				if (remainingSeconds <= 0 && timer != null) {
					timer.cancel();
					countdownText.setText("已超时");// 倒计时消失显示已经超时
					countdownLayout.setVisibility(View.GONE);
					return;
				}
				remainingSeconds--;
				countdownText.setText((remainingSeconds % 3600) / 60 + "分" + (remainingSeconds % 3600) % 60 + "秒");
				break;
			}

			default:
				break;
			}
		}
	};

	private Timer timer = null;

	@Override
	protected void onDestroy() {
		// Pending messages are removed so no tick or timer start reaches the views after the
		// activity is gone.
		handler.removeMessages(100);
		handler.removeMessages(101);
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

}
