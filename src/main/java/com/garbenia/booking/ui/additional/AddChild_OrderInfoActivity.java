/*
 * Shows the payment page for an added child order. onCreate reads the order and payment ids from a
 * JSON extra, records the opening time and requests the order details. handlePostedJsonRs routes
 * results by tag: "getorder" shows the price and starts the countdown, and "zfb" runs the Alipay
 * SDK payment on a background thread. The Handler is where these meet on the main thread: message
 * 100 starts a one-second Timer, 101 ticks the countdown and 333 carries the payment result. Card
 * payment opens a separate screen with the same ids.
 */
package com.garbenia.booking.ui.additional;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.garbenia.booking.R;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.BasicAsyncTask;
import com.garbenia.booking.tools.HttpClientUtil;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.ViewTool;
import com.garbenia.booking.ui.BaseActivity;
import com.garbenia.booking.ui.RefundTicketActivity;
import com.garbenia.booking.ui.XYKPayActivity;

import java.util.Calendar;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddChild_OrderInfoActivity extends BaseActivity implements
		BasicAsyncTask.OnPostedJsonRsListener, View.OnClickListener {

	private ProgressDialog progressDialog = null;
	private String orderUrl = HttpClientUtil.BASEURL + "/adoptDetail";
	private String orderId = "";
	private String payId = "";
	/**
	 * Seconds left to pay. It comes from the server, is reduced by the time spent since opening,
	 * then drops by one on each tick.
	 */
	private long remainingSeconds = 0;// 剩余秒数
	private long startTimeMillis = 0;// 开始计时时间

	private TextView orderTitleView;
	private TextView totalPriceView;
	private TextView countdownView;
	private View countdownLayout;
	private View cardPayButton;
	private View alipayButton;

	private Timer countdownTimer = null;
	private TimerTask countdownTask;

	// Handle声明
	private Handler messageHandler = new Handler() {
		// The timer and the payment thread only post messages here, so all view updates run on the
		// main thread.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 101) {
				// At zero the timer is cancelled and the countdown row hidden. Otherwise each tick
				// decrements first, so 754 becomes 753 and shows 12分33秒.
				if (remainingSeconds <= 0 && countdownTimer != null) {
					countdownTimer.cancel();
					countdownView.setText("已超时");
					countdownLayout.setVisibility(View.GONE);
				} else {
					remainingSeconds--;
					// Whole hours are dropped by % 3600, so 3700 seconds shows as 1分40秒.
					long minutes = remainingSeconds % 3600 / 60;
					long seconds = remainingSeconds % 3600 % 60;
					countdownView.setText(minutes + "分" + seconds + "秒");
				}
			} else if (msg.what == 100) {
				countdownTask = new TimerTask() {
					@Override
					public void run() {
						Message message = new Message();
						message.what = 101;
						messageHandler.sendMessage(message);
					}
				};
				// 设置定时执行
				countdownTimer = new Timer(true);
				// A daemon Timer fires the first tick at once and then every 1000 ms.
				countdownTimer.scheduleAtFixedRate(countdownTask, 0, 1000);
			} else if (msg.what == 333) {
				// Picks the ";"-separated part holding resultStatus, then takes the text between
				// "{" and its last character, so resultStatus={9000} yields 9000. A part without
				// that form makes substring or parseInt throw.
				String result = (String) msg.obj;
				String[] arr = result.split(";");
				for (String s : arr) {
					if (s.indexOf("resultStatus") != -1) {
						result = s;
						break;
					}
				}
				int start = result.indexOf("{");
				int end = result.length() - 1;
				String resultTemp = result.substring(start + 1, end);
				int resultStatus = Integer.parseInt(resultTemp);

				// Only 9000 counts as success; it opens RefundTicketActivity with the paysuccess
				// flag and both ids.
				if (resultStatus == 9000) {
					// 成功
					ViewTool.showToastMsg(AddChild_OrderInfoActivity.this, "支付成功");
					Intent intent = new Intent(
							AddChild_OrderInfoActivity.this,
							RefundTicketActivity.class);
					intent.putExtra("flag", "paysuccess");
					intent.putExtra("payid", payId);
					intent.putExtra("oid", orderId);
					startActivity(intent);
				} else {
					ViewTool.showToastMsg(AddChild_OrderInfoActivity.this, "支付失败！");
				}
			}
		}
	};

	@Override
	public void handlePostedJsonRs(JSONObject obj, String tag) {

		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		try {
			// A non-null "timeout" key marks a failed request. An absent "errorcode" marks
			// success; otherwise errordesc is shown.
			if (!obj.isNull("timeout")) {
				ViewTool.buildAlertDialog(AddChild_OrderInfoActivity.this,
						"网络异常");
				return;
			}

			if (obj.isNull("errorcode")) {
				if (tag.equals("getorder")) {
					JSONArray pays = obj.getJSONArray("pays");
					JSONObject pay = new JSONObject();
					// Finds the pay entry whose seqno equals payId. If none matches, pay stays
					// empty, getLong throws and the outer catch shows the load-failure toast.
					for (int i = 0; i < pays.length(); i++) {
						JSONObject item = pays.getJSONObject(i);
						if (item.getString("seqno").equals(payId)) {
							pay = item;
							break;
						}
					}

					remainingSeconds = pay.getLong("paytime");
					String ticketPrice = pay.getString("price");

					// 显示总价
					totalPriceView.setText("订单总价：￥" + ticketPrice);

					if (remainingSeconds <= 0) {
						countdownLayout.setVisibility(View.GONE);
						countdownView.setText("已超时");
					} else {
						Calendar ca = Calendar.getInstance();
						long temp = ca.getTimeInMillis();
						// 扣除页面打开以来已经过的秒数
						long passSeconds = (temp - startTimeMillis) / 1000;
						// Removes the seconds spent since onCreate, so 900 from the server after a
						// 3-second request leaves 897.
						remainingSeconds = remainingSeconds - passSeconds;
						long minute = remainingSeconds % 3600 / 60;
						long second = remainingSeconds % 3600 % 60;
						countdownView.setText(minute + "分" + second + "秒");

						// 开始计时倒计时
						Message message = new Message();
						message.what = 100;
						messageHandler.sendMessage(message);
					}
				}// functionId-getorder()结束

				if (tag.equals("zfb")) {
					// 支付宝支付
					final String body = obj.getString("body");
					// PayTask.pay blocks, so it runs off the main thread, and its result string
					// comes back through message 333.
					Thread t = new Thread() {
						public void run() {
							PayTask task = new PayTask(
									AddChild_OrderInfoActivity.this);
							// 调用支付接口
							String result = task.pay(body, true);
							Message message = new Message();
							message.what = 333;
							message.obj = result;
							messageHandler.sendMessage(message);
						}
					};
					// 开启支付线程
					t.start();
				}

			} else {
				try {
					ViewTool.showToastMsg(AddChild_OrderInfoActivity.this,
							obj.getString("errordesc"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ViewTool.showToastMsg(AddChild_OrderInfoActivity.this, "订单信息获取失败");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zfb_pay:
			// Asks for this order's payment body; the "zfb" response starts the payment thread.
			progressDialog = ViewTool.showLayerMask(this);
			String url = HttpClientUtil.BASEURL + "/appendPay?orderid=" + orderId;
			new BasicAsyncTask(AddChild_OrderInfoActivity.this, "zfb").execute(url, null);
			break;
		case R.id.card_pay:
			Intent intent = new Intent(AddChild_OrderInfoActivity.this,
					XYKPayActivity.class);
			intent.putExtra("orderid", orderId);
			intent.putExtra("paytid", payId);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBarUtils.setAll(this, "订单支付");
		setContentView(R.layout.new_orderinfoactivity);
		slidingMenu = SlidingMenuTool.setSlidingMenu(this);
		// 订单编号
		orderTitleView = (TextView) findViewById(R.id.orderno_text);
		// 订单总价
		totalPriceView = (TextView) findViewById(R.id.ticketprice_text);
		// 倒计时
		countdownView = (TextView) findViewById(R.id.countdown_text);
		// 倒计时布局
		countdownLayout = findViewById(R.id.countdown_layout);
		// 支付宝支付按钮
		alipayButton = findViewById(R.id.zfb_pay);
		// 银行卡支付按钮
		cardPayButton = findViewById(R.id.card_pay);
		// 添加监听
		alipayButton.setOnClickListener(this);
		cardPayButton.setOnClickListener(this);

		Intent intent = getIntent();

		// 记录当前时间
		Calendar ca = Calendar.getInstance();
		// Taken before the order request, so the request time is subtracted from the countdown.
		startTimeMillis = ca.getTimeInMillis();

		// If the extra cannot be parsed, orderId and payId keep their empty defaults and the
		// request below still goes out.
		try {
			JSONObject order = new JSONObject(intent.getStringExtra("data"));

			orderId = order.getString("oid");
			orderTitleView.setText("订单编号：" + orderId);

			payId = order.getString("payid");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		progressDialog = ViewTool
				.showLayerMask(AddChild_OrderInfoActivity.this);
		String passengerName = intent.getStringExtra("psgname");
		Map<String, Object> params = ViewTool.getParamsCon();
		params.put("orderid", orderId);
		params.put("psgname", passengerName);
		new BasicAsyncTask(AddChild_OrderInfoActivity.this, "getorder")
				.execute(orderUrl, params);
	}

	@Override
	protected void onDestroy() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		// Cancelling the timer and dropping queued messages stops ticks from updating views after
		// the activity is gone.
		messageHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
