/*
 * Lets the user pay an existing order through Alipay or the card-payment screen, and shows a
 * countdown of the time left to pay. onCreate reads the order id, amount and payment id from a
 * JSON "data" extra. loadOrderDetail then fetches the order and takes the matching payment's
 * remaining seconds, corrected for the time the request took. messageHandler starts a one-second
 * Timer whose ticks are posted back to the main thread to redraw the text. Choosing Alipay calls
 * requestPayment; the returned body is paid on a worker thread, and the result string comes back
 * to the same handler.
 */
package com.garbenia.booking.ui.additional;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;

import com.alipay.sdk.app.PayTask;
import com.garbenia.booking.R;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.AsyncHttpUtils;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.Utils;
import com.garbenia.booking.tools.ViewTool;
import com.garbenia.booking.ui.BaseActivity;
import com.garbenia.booking.ui.RefundTicketActivity;
import com.garbenia.booking.ui.XYKPayActivity;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderPayActivity extends BaseActivity implements View.OnClickListener{
	
    /**
     * Loading mask shown during network calls. The code sets it to null after dismissing it, so
     * the null checks skip a second dismiss.
     */
    private ProgressDialog progressDialog = null;
	/**
	 * Relative detail endpoint; onCreate appends the orderid and psgname query string to it once.
	 */
	private String detailUrl="/adoptDetail";
	private String orderId = "";
	/**
	 * Payment sequence number from the launch data. It picks which entry of the detail response's
	 * pays array drives the countdown, and it is forwarded to the result and card-payment screens.
	 */
	private String payId = ""; 
	private TextView orderNoText;
    private TextView totalPriceText;
	private TextView countdownText;
	
	/**
	 * Seconds left to pay: set from the server's paytime, reduced by the request delay, then
	 * decremented once per tick on the main thread.
	 */
	private long remainingSeconds = 0;
	/**
	 * Wall-clock time taken in onCreate, used to subtract how long the detail request took from
	 * paytime.
	 */
	private long startTimeMillis = 0;
	private View countdownLayout;
	private Timer countdownTimer = null;
	private TimerTask countdownTask;
	
	private View alipayButton;
	private View cardPayButton;
	
	/**
	 * Runs on the main thread and holds three message types: 100 starts the tick timer, 101 is one
	 * tick, and 333 carries the Alipay result string.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The zero check comes before the decrement. With 1 second left, one tick shows 0分0秒
			// and the next stops the timer and hides the block. Minutes are taken modulo one hour,
			// so 4000 seconds shows 6分40秒.
			case 101:
				if (remainingSeconds <= 0 && null != countdownTimer) {
					countdownTimer.cancel();
					countdownText.setText("已超时");
					countdownLayout.setVisibility(View.GONE);
				} else {
					remainingSeconds = remainingSeconds - 1;
					countdownText.setText(remainingSeconds % 3600 / 60 + "分"
							+ remainingSeconds % 3600 % 60 + "秒");
				}
				break;
			case 100:
				// The TimerTask runs on the Timer's own thread, so it only posts a 101 message
				// instead of touching views itself.
				countdownTask = new TimerTask() {
					@Override
					public void run() {
						Message msgnew = new Message();
						msgnew.what = 101;
						messageHandler.sendMessage(msgnew);
					}
				};
				// A daemon Timer does not keep the process alive; this one fires immediately and
				// then every 1000 ms at a fixed rate.
				countdownTimer = new Timer(true);
				countdownTimer.scheduleAtFixedRate(countdownTask, 0, 1000);
				break;
			// The Alipay result is a semicolon-separated string. The code keeps the segment
			// containing resultStatus and parses the text between its first '{' and its last
			// character. For resultStatus={9000}, begin is 13 and end is 18, so substring(14, 18)
			// gives 9000.
			case 333:
				String payRs = (String) msg.obj;
				String [] tempArrays = payRs.split(";");
				for(String temp : tempArrays){
					if(temp.indexOf("resultStatus") != -1){
						payRs = temp;
						break;
					}
				}
				int begin = payRs.indexOf("{");
				int end = payRs.length()-1;
				payRs = payRs.substring(begin+1, end);
				// Only 9000 counts as success and opens the result screen with the payment and
				// order ids; any other number shows a failure toast.
				if(Integer.parseInt(payRs) == 9000){
					ViewTool.showToastMsg(OrderPayActivity.this,"支付成功");
					Intent intentNew = new Intent(OrderPayActivity.this,RefundTicketActivity.class);
					intentNew.putExtra("flag", "paysuccess");
					intentNew.putExtra("payid", payId);
					intentNew.putExtra("oid", orderId);
					startActivity(intentNew);
				}else{
					ViewTool.showToastMsg(OrderPayActivity.this,"支付失败！");
				}
				
				break;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 选择支付方式-支付宝支付
		case R.id.orderpay_alipay_layout: {
			
			// The mask stays up until requestPayment's onFinish or its offline check removes it;
			// the order id travels in the query string.
			progressDialog = ViewTool.showLayerMask(OrderPayActivity.this);
			String url = "/appendPay?orderid="+orderId;
			requestPayment(url);
		}
			break;
		// 选择支付方式-银行卡支付
		case R.id.orderpay_cardpay_layout: {
			// Card payment hands the ids to the card screen under the keys orderid and paytid;
			// this screen stays on the back stack.
			Intent intent = new Intent(OrderPayActivity.this, XYKPayActivity.class);
			intent.putExtra("orderid",orderId);
			intent.putExtra("paytid",payId);
			startActivity(intent);
		}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The second setContentView call below replaces this layout, so ly_orderpay is the
		// hierarchy the findViewById calls search.
		setContentView(R.layout.layout_ly_paymentloading);
		ActionBarUtils.setAll(OrderPayActivity.this,"订单支付");
		setContentView(R.layout.ly_orderpay);
		slidingMenu=SlidingMenuTool.setSlidingMenu(this);
		orderNoText = (TextView) findViewById(R.id.orderpay_orderNo);
        totalPriceText = (TextView) findViewById(R.id.orderpay_totalPrice);
		countdownText = (TextView) findViewById(R.id.orderpay_countdown);
		countdownLayout = findViewById(R.id.orderpay_countdown_block);
		alipayButton = findViewById(R.id.orderpay_alipay_layout);
		cardPayButton = findViewById(R.id.orderpay_cardpay_layout);
		alipayButton.setOnClickListener(OrderPayActivity.this);
		cardPayButton.setOnClickListener(OrderPayActivity.this);
		
		Intent intent = getIntent();
		Calendar currentCalendar = Calendar.getInstance();
		// Recorded before the detail request so that the request time can later be subtracted from
		// the server's remaining seconds.
		startTimeMillis = currentCalendar.getTimeInMillis();
		try {
			// The data extra must be a JSON object with orderid, paymoney and payid. If parsing
			// fails, the exception is only logged and the fields not yet read stay empty strings,
			// so the detail request can still run with an empty orderid.
			JSONObject responseJSONObject = new JSONObject(intent.getStringExtra("data"));
			orderId = responseJSONObject.getString("orderid");
			String price = responseJSONObject.getString("paymoney");
			totalPriceText.setText("订单总价：￥" + price);
			orderNoText.setText("订单编号：" + orderId);
			payId = responseJSONObject.getString("payid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String psgname = intent.getStringExtra("psgname");
		progressDialog = ViewTool.showLayerMask(this);
		// The passenger name is URI-encoded because it goes straight into the query string and may
		// contain non-ASCII characters.
		detailUrl = detailUrl+"?orderid="+orderId+"&psgname="+Uri.encode(psgname);
		loadOrderDetail(detailUrl);
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling the timer and dropping queued 100 and 101 messages keeps ticks from updating
		// views after the activity is gone.
		if (null != countdownTimer) {
			countdownTimer.cancel();
		}
		messageHandler.removeMessages(100);
		messageHandler.removeMessages(101);
		super.onDestroy();
	}
	
	private void loadOrderDetail(String url) {
		// Without a network, the mask is removed, an alert is shown and no countdown is started.
		if (!Utils.isNetWorkAvailable(this)) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			ViewTool.buildAlertDialog(OrderPayActivity.this,Utils.NETWORKERROR);
			return;
		}
		AsyncHttpUtils.post(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				try {
					// A non-null timeout field is treated as a network failure and ends
					// processing.
					if (!response.isNull("timeout")) {
						ViewTool.buildAlertDialog(OrderPayActivity.this,"网络异常");
						return;
					}
					if (response.isNull("errorcode")) {
						// Picks the pays entry whose seqno equals payId. If none matches,
						// payObject stays empty and getLong below throws; the outer catch only
						// logs it, so no countdown starts.
						JSONArray pays = response.getJSONArray("pays");
						JSONObject payObject = new JSONObject();
						for (int i = 0; i < pays.length(); i++) {
							JSONObject payItem = pays.getJSONObject(i);
							String payId_temp = payItem.getString("seqno");
							if (payId_temp.equals(payId)) {
								payObject = payItem;
								break;
							}
						}
						// paytime is read as seconds; zero or less means the payment window has
						// closed, so the countdown block is hidden.
						remainingSeconds = payObject.getLong("paytime");
						if (remainingSeconds <= 0) {
							countdownLayout.setVisibility(View.GONE);
							countdownText.setText("已超时");
							return;
						}
						Calendar currentCalendar = Calendar.getInstance();
						// Example: a paytime of 900 with a response 3500 ms after onCreate gives
						// 900 - 3500/1000 = 897, since integer division drops the fraction.
						remainingSeconds = remainingSeconds
								- (currentCalendar.getTimeInMillis() - startTimeMillis)
								/ 1000;
						countdownText.setText(remainingSeconds % 3600 / 60
								+ "分" + remainingSeconds % 3600 % 60 + "秒");
						Message msg = new Message();
						msg.what = 100;
						// Message 100 makes the handler create and start the tick timer.
						messageHandler.sendMessage(msg);
					} else {
						try {
							ViewTool.showToastMsg(OrderPayActivity.this,response.getString("errordesc"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Array-shaped responses reach this empty override, so neither the mask nor the
			// countdown is touched for them.
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray responseBody) {
				
			}
		});
	}
	
	/**
	 * Asks the server for an Alipay payment body via the appendPay url. The loopj onFinish
	 * callback removes the mask whether the request succeeded or not.
	 */
	public void requestPayment(String url){
		
		if(!Utils.isNetWorkAvailable(this)){
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			ViewTool.buildAlertDialog(this, Utils.NETWORKERROR);
			return;
		}
		AsyncHttpUtils.post(url, new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try{
					if(!response.isNull("timeout")){
						ViewTool.buildAlertDialog(OrderPayActivity.this, "网络异常");
						return;
					}
					if(!response.isNull("timeout")){
						ViewTool.buildAlertDialog(OrderPayActivity.this, "网络异常");
						return;
					}
					
					if(response.isNull("errorcode")){
						// body is handed unchanged to PayTask.pay.
						final String body = response.getString("body");
						
						//支付宝支付
						new Thread(){
							// PayTask.pay blocks until the Alipay flow ends, so it runs on a new
							// thread and reports the raw result to the handler as message 333.
							public void run(){
								PayTask alipay = new PayTask(OrderPayActivity.this);
								String payRs = alipay.pay(body,true);
								Message msg = new Message();
								msg.what=333;
								msg.obj=payRs;
								messageHandler.sendMessage(msg);
							}
						}.start();
					}else{
						// Server-side errors show the server's errordesc text; a missing errordesc
						// is only logged.
						try{
							ViewTool.showToastMsg(OrderPayActivity.this, response.getString("errordesc"));
						}catch(JSONException e){
							e.printStackTrace();
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray responseBody) {
				
			}

			@Override
			public void onFinish() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
			
		});
	}
}
