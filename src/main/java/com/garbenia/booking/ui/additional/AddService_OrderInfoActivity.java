/*
 * Shows an add-on order's number and total price from the JSON in the launching intent, then
 * fetches the order detail and starts a payment countdown for the pay entry whose seqno equals
 * payid. Replies arrive in handlePostedJsonRs, keyed by tag. A "getorder" reply sets remainSeconds
 * and posts message 100 to timeHandler, which starts a one-second Timer whose ticks come back to
 * it as message 101. The btn_pay_zfb button requests an order body with tag "zfb", runs Alipay's
 * PayTask on a worker thread and posts the result as message 333. The btn_pay_xyk button passes
 * orderId and payId to XYKPayActivity.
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

public class AddService_OrderInfoActivity extends BaseActivity implements
		View.OnClickListener, BasicAsyncTask.OnPostedJsonRsListener {
	private TextView orderNoText;
	private TextView priceText;
	private TextView countdownText;
	private View countdownLayout;
	private View payZfbView;
	private View payXykView;
	private ProgressDialog progressDialog = null;
	private String orderDetailUrl = HttpClientUtil.BASEURL + "/adoptDetail";
	private String orderId = "";
	private String payId = "";

	/**
	 * Dismisses the mask before anything else, so a timeout, error or parse failure never leaves
	 * it showing. A non-null "timeout" key means the request failed, and nothing else is read.
	 */
	@Override
	public void handlePostedJsonRs(JSONObject rs, String tag) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		try {
			if (!rs.isNull("timeout")) {
				ViewTool.buildAlertDialog(AddService_OrderInfoActivity.this,
						"网络异常");
				return;
			}
			if (rs.isNull("errorcode")) {
				if (tag.equals("getorder")) {
					JSONArray payArray = rs.getJSONArray("pays");
					// If no pay entry matches payId, curPay stays empty and getLong throws. The
					// outer catch reports that, so no countdown starts.
					JSONObject curPay = new JSONObject();
					for (int i = 0; i < payArray.length(); i++) {
						JSONObject pay = payArray.getJSONObject(i);
						if (pay.getString("seqno").equals(payId)) {
							curPay = pay;
							break;
						}
					}
					// paytime is the seconds left when the server answered. Zero or less hides the
					// countdown and shows the timed-out text without starting the timer.
					remainSeconds = curPay.getLong("paytime");
					if (remainSeconds <= 0) {
						countdownLayout.setVisibility(View.GONE);
						countdownText.setText("已超时");
						return;
					}
					Calendar endTime = Calendar.getInstance();
					// Subtracts the whole seconds since onCreate set startTimeMillis, so loading
					// time counts against the limit. Example: paytime 900 with 12500 ms elapsed
					// gives 900 - 12 = 888, shown as 14分48秒.
					remainSeconds = remainSeconds
							- (endTime.getTimeInMillis() - startTimeMillis)
							/ 1000;
					// Shows minutes and seconds within the hour; % 3600 drops whole hours, so 3700
					// seconds shows as 1分40秒.
					countdownText.setText(remainSeconds % 3600 / 60 + "分"
							+ remainSeconds % 3600 % 60 + "秒");
					// The timer is created by the handler on message 100, not here.
					Message msg = new Message();
					msg.what = 100;
					timeHandler.sendMessage(msg);
				}
				if (tag.equals("zfb")) {
					final String body = rs.getString("body");
					// PayTask.pay blocks until the Alipay flow ends, so it runs off the main
					// thread. Its result string goes back to the handler as message 333.
					new Thread() {
						public void run() {
							PayTask alipay = new PayTask(
									AddService_OrderInfoActivity.this);
							String result = alipay.pay(body, true);
							Message msg = new Message();
							msg.what = 333;
							msg.obj = result;
							timeHandler.sendMessage(msg);

						}
					}.start();
				}
			} else {
				// The server's errordesc is shown as a toast. If that key is missing, the
				// exception is only logged.
				try {
					ViewTool.showToastMsg(AddService_OrderInfoActivity.this,
							rs.getString("errordesc"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ViewTool.showToastMsg(AddService_OrderInfoActivity.this, "数据异常");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pay_xyk:
			Intent intent = new Intent(AddService_OrderInfoActivity.this,
					XYKPayActivity.class);
			intent.putExtra("orderid", orderId);
			intent.putExtra("paytid", payId);
			startActivity(intent);
			break;
		case R.id.btn_pay_zfb:
			// The mask stays up until handlePostedJsonRs dismisses it for the "zfb" reply.
			progressDialog = ViewTool
					.showLayerMask(AddService_OrderInfoActivity.this);
			String url = HttpClientUtil.BASEURL + "/appendPay?orderid="
					+ orderId;
			new BasicAsyncTask(AddService_OrderInfoActivity.this, "zfb")
					.execute(url, null);
			break;
		default:
			break;
		}
	}

	private TimerTask task;
	/**
	 * Seconds left to pay. It is set from the getorder reply and decremented once per tick on the
	 * handler's thread.
	 */
	private long remainSeconds = 0;
	private long startTimeMillis = 0;
	/**
	 * Created on message 100, then cancelled when the countdown reaches zero or in onDestroy.
	 */
	private Timer timer = null;
	/**
	 * Built while the activity is constructed, so it handles messages on the main thread. The
	 * Timer thread and the payment thread reach views only by sending it messages.
	 */
	private Handler timeHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				// Each tick only posts message 101, so remainSeconds and the views change on the
				// main thread, never on the Timer thread.
				task = new TimerTask() {
					@Override
					public void run() {
						Message message = new Message();
						message.what = 101;
						timeHandler.sendMessage(message);
					}
				};
				// A daemon timer whose first tick fires immediately (delay 0), then one every 1000
				// ms.
				timer = new Timer(true);
				timer.scheduleAtFixedRate(task, 0, 1000);
				break;
			case 101:
				// Once remainSeconds reaches 0, the next tick cancels the timer and hides the
				// countdown.
				if (remainSeconds <= 0 && timer != null) {
					timer.cancel();
					countdownText.setText("已超时");
					countdownLayout.setVisibility(View.GONE);
				} else {
					remainSeconds--;
					countdownText.setText(remainSeconds % 3600 / 60 + "分"
							+ remainSeconds % 3600 % 60 + "秒");
				}
				break;
			case 333:
				String resultInfo = (String) msg.obj;
				// The result has parts separated by semicolons. The first part containing
				// resultStatus is used, or the whole string if none does. The status is the text
				// from after the first { to before the last character, so resultStatus={9000}
				// gives 9000.
				String[] aliparts = resultInfo.split(";");
				String dealInfo = resultInfo;
				for (String s : aliparts) {
					if (s.indexOf("resultStatus") != -1) {
						dealInfo = s;
						break;
					}
				}
				int status = Integer.parseInt(dealInfo.substring(
						dealInfo.indexOf("{") + 1, dealInfo.length() - 1));
				// Only status 9000 opens RefundTicketActivity with the paysuccess flag and both
				// ids; any other status shows a failure toast.
				if (status == 9000) {
					ViewTool.showToastMsg(AddService_OrderInfoActivity.this,
							"支付成功");
					Intent intent = new Intent(
							AddService_OrderInfoActivity.this,
							RefundTicketActivity.class);
					intent.putExtra("flag", "paysuccess");
					intent.putExtra("payid", payId);
					intent.putExtra("oid", orderId);
					startActivity(intent);
				} else {
					ViewTool.showToastMsg(AddService_OrderInfoActivity.this,
							"支付失败！");
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBarUtils.setAll(this, "订单支付");
		setContentView(R.layout.activity_ao_orderinfo);
		slidingMenu = SlidingMenuTool.setSlidingMenu(this);
		orderNoText = (TextView) findViewById(R.id.tv_order_no);
		priceText = (TextView) findViewById(R.id.tv_total_price);
		countdownText = (TextView) findViewById(R.id.tv_countdown_text);
		countdownLayout = findViewById(R.id.v_countdown_layout);
		payZfbView = findViewById(R.id.btn_pay_zfb);
		payXykView = findViewById(R.id.btn_pay_xyk);
		payZfbView.setOnClickListener(this);
		payXykView.setOnClickListener(this);
		Intent intent = getIntent();
		// Recorded before the detail request so that the countdown can subtract the loading time.
		startTimeMillis = Calendar.getInstance().getTimeInMillis();
		try {
			// Extra "data" is a JSON object with orderid, paymoney and payid. If parsing fails,
			// the ids keep their empty defaults and the detail request below still goes out.
			String orderInfoData = intent.getStringExtra("data");
			JSONObject jobj = new JSONObject(orderInfoData);
			orderId = jobj.getString("orderid");
			String paymoney = jobj.getString("paymoney");
			priceText.setText("订单总价：￥" + paymoney);
			orderNoText.setText("订单编号：" + orderId);
			payId = jobj.getString("payid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This mask is dismissed when the "getorder" reply arrives.
		progressDialog = ViewTool.showLayerMask(this);
		Map<String, Object> params = ViewTool.getParamsCon();
		params.put("orderid", orderId);
		params.put("psgname", intent.getStringExtra("psgname"));
		new BasicAsyncTask(AddService_OrderInfoActivity.this, "getorder")
				.execute(orderDetailUrl, params);
	}

	@Override
	protected void onDestroy() {
		// Stops the tick source and removes queued 100/101 messages, so no tick touches views
		// after destroy.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timeHandler.removeMessages(100);
		timeHandler.removeMessages(101);
		super.onDestroy();
	}
}
