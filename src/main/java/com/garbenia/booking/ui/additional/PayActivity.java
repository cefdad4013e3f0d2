/*
 * Lets the user pay an order through Alipay or the card screen while counting down the time left.
 * onCreate reads the order id, price, payment id and remaining seconds from separate intent extras
 * and starts a CountDownTimerUtilsForText on the countdown text. It then runs a BasicAsyncTask
 * tagged getorder. Results of that task and of the Alipay request, tagged zfb, both arrive in
 * handlePostedJsonRs, which branches on the tag. messageHandler drives the one-second tick timer
 * and turns the Alipay result string into a success or failure outcome.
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
import com.garbenia.booking.tools.CountDownTimerUtilsForText;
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

public class PayActivity extends BaseActivity implements BasicAsyncTask.OnPostedJsonRsListener, View.OnClickListener{
	
	private ProgressDialog progressDialog = null;
	/**
	 * Absolute detail URL; the order id and passenger name travel as request params rather than in
	 * the query string.
	 */
	private String detailUrl=HttpClientUtil.BASEURL+"/adoptDetail";
	private String orderId = "";
	private String payId = ""; 
	private TextView orderNoText;
	private TextView totalPriceText;
	private TextView countdownText;
	
	/**
	 * Seconds left, parsed from the time extra in onCreate; stays 0 if that extra is missing or
	 * not a number.
	 */
	private long remainingSeconds = 0;
	private long startTimeMillis = 0;
	private View countdownLayout;
	private Timer countdownTimer = null;
	private TimerTask countdownTask;
	
	private View alipayButton;
	private View cardPayButton;
	
	/**
	 * Started in onCreate with the countdown text and the starting seconds; it is separate from
	 * countdownTimer.
	 */
	private CountDownTimerUtilsForText orderCountDown;
	
	
	@Override
	public void handlePostedJsonRs(JSONObject response, String url) {
		if(null!=progressDialog){
			progressDialog.dismiss();
			progressDialog=null;
		}
		try{
			if(!response.isNull("timeout")){
				ViewTool.buildAlertDialog(this, "网络异常");
				return ;
			}	
			if(response.isNull("errorcode")){
				if(url.equals("getorder")){
					JSONArray pays = response.getJSONArray("pays");
					JSONObject payObject = new JSONObject();
					for(int i=0;i<pays.length();i++){
						payObject = pays.getJSONObject(i);
						String payId_temp = payObject.getString("seqno");
						if(payId_temp.equals(payId)){
							break;
						}
					}
					// remainingSeconds here is the value parsed from the time extra; zero or less
					// hides the countdown block and starts no timer.
					if(remainingSeconds<=0){
						countdownLayout.setVisibility(View.GONE);
						countdownText.setText("已超时");
						return ;
					}
					Calendar currentCalendar = Calendar.getInstance();
					// Subtracts whole seconds elapsed since onCreate: 600 seconds with a 2400 ms
					// response leaves 598.
					remainingSeconds = remainingSeconds -(currentCalendar.getTimeInMillis() - startTimeMillis)/1000;
					countdownText.setText(remainingSeconds%3600/60+"分"+remainingSeconds%3600%60+"秒");
					Message msg = new Message();
					msg.what=100;
					messageHandler.sendMessage(msg);
				}
				
				// The zfb branch runs PayTask.pay on a new thread because the call blocks, and
				// sends the raw result to the handler as message 333.
				if(url.equals("zfb")){
					final String body = response.getString("body");
					new Thread(){
						public void run(){
							PayTask alipay = new PayTask(PayActivity.this);
							String payRs = alipay.pay(body,true);
							Message msg = new Message();
							msg.what=333;
							msg.obj=payRs;
							messageHandler.sendMessage(msg);
						}
					}.start();
				}
			}else{
				try{
					ViewTool.showToastMsg(this, response.getString("errordesc"));
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			// Any exception, such as a missing pays or body field, is logged and ends in a generic
			// data-error toast.
			ViewTool.showToastMsg(this, "数据异常");
		}

        
	}
	
	
	/**
	 * Handles the same three messages: 100 starts a daemon Timer at a fixed 1000 ms rate, 101
	 * decrements and redraws or stops at zero, and 333 parses the Alipay resultStatus segment.
	 */
	private Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 101:
				if(remainingSeconds<=0 && null != countdownTimer){
					countdownTimer.cancel();
					countdownText.setText("已超时");
					countdownLayout.setVisibility(View.GONE);
				}else{
					remainingSeconds = remainingSeconds -1;
					countdownText.setText(remainingSeconds%3600/60+"分"+remainingSeconds%3600%60+"秒");
				}
				break;
			case 100:
				countdownTask = new TimerTask(){
					public void run(){
						Message msgnew = new Message();
						msgnew.what=101;
						messageHandler.sendMessage(msgnew);
					}
				};
				countdownTimer = new Timer(true);
				countdownTimer.scheduleAtFixedRate(countdownTask, 0, 1000);
				break;
			case 333:
				String payRs = (String)msg.obj;
				String []tempArrays = payRs.split(";");
				for(String temp : tempArrays){
					if(temp.indexOf("resultStatus")!=-1){
						payRs = temp;
						break;
					}
				}
				int begin = payRs.indexOf("{");
				int end = payRs.length()-1;
				// For a segment resultStatus={9000}, the text between the brace and the last
				// character is 9000, the only value treated as success; success opens the result
				// screen with payid and oid.
				payRs = payRs.substring(begin+1,end);
				if(Integer.parseInt(payRs)==9000){
					ViewTool.showToastMsg(PayActivity.this, "支付成功");
					Intent intentNew = new Intent(PayActivity.this,RefundTicketActivity.class);
					intentNew.putExtra("flag", "paysuccess");
					intentNew.putExtra("payid", payId);
					intentNew.putExtra("oid", orderId);
					startActivity(intentNew);
				}else{
					ViewTool.showToastMsg(PayActivity.this, "支付失败！");
				}
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.orderpay_alipay_layout:
				// The order id is in the query string, so the task gets null params; the mask
				// stays until handlePostedJsonRs runs.
				progressDialog = ViewTool.showLayerMask(PayActivity.this);
				String url = HttpClientUtil.BASEURL+"/appendPay?orderid="+orderId;
				new BasicAsyncTask(PayActivity.this,"zfb").execute(url,null);

				break;
				
			case R.id.orderpay_cardpay_layout:
				// Card payment passes the ids to the card screen under orderid and paytid.
				Intent intent = new Intent(PayActivity.this,XYKPayActivity.class);
				intent.putExtra("orderid", orderId);
				intent.putExtra("paytid", payId);
				startActivity(intent);
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The second setContentView replaces this layout, so the views found below come from
		// ly_orderpay.
		setContentView(R.layout.layout_ly_pay);
		ActionBarUtils.setAll(PayActivity.this,"订单支付");
		setContentView(R.layout.ly_orderpay);
		slidingMenu = SlidingMenuTool.setSlidingMenu(this);
		
		orderNoText = (TextView) findViewById(R.id.orderpay_orderNo);
		totalPriceText = (TextView) findViewById(R.id.orderpay_totalPrice);
		countdownText = (TextView) findViewById(R.id.orderpay_countdown);
		countdownLayout = findViewById(R.id.orderpay_countdown_block);
		alipayButton = findViewById(R.id.orderpay_alipay_layout);
		cardPayButton = findViewById(R.id.orderpay_cardpay_layout);
		alipayButton.setOnClickListener(PayActivity.this);
		cardPayButton.setOnClickListener(PayActivity.this);
		
		Intent intent = getIntent();
		Calendar currentCalendar = Calendar.getInstance();
		startTimeMillis = currentCalendar.getTimeInMillis();
		
		orderId = intent.getStringExtra("orderid");
		String price = intent.getStringExtra("price");
		payId = intent.getStringExtra("payid");
		
		String time=intent.getStringExtra("time");
		
		totalPriceText.setText("订单总价：￥" + price);
		orderNoText.setText("订单编号：" + orderId);
		
		try{
			// A missing or non-numeric time extra leaves remainingSeconds at 0, so the getorder
			// branch later hides the countdown.
			remainingSeconds=Long.parseLong(time);
		}catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		orderCountDown=new CountDownTimerUtilsForText(countdownText,remainingSeconds,1000);
		orderCountDown.start();
		
		progressDialog = ViewTool.showLayerMask(this);
		
		// The params map starts from ViewTool.getParamsCon() and gets orderid and psgname before
		// the getorder post to detailUrl.
		Map<String,Object> params = ViewTool.getParamsCon();
		params.put("orderid", orderId);
		params.put("psgname", intent.getStringExtra("psgname"));
		new BasicAsyncTask(PayActivity.this,"getorder").execute(detailUrl,params);
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling the timer and removing queued 100 and 101 messages stops ticks from reaching
		// views after destruction.
		if(null != countdownTimer){
			countdownTimer.cancel();
		}
		messageHandler.removeMessages(100);
		messageHandler.removeMessages(101);
		super.onDestroy();
	}
}
