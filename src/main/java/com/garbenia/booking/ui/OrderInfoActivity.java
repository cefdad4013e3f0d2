/*
 * Payment screen for an order. onCreate parses the "data" extra for order id, price and pay
 * transaction id, records the start time and requests GetOrder with tag "getorder". The response's
 * paytime, reduced by the elapsed wait, starts a countdown: a Timer posts GTIME messages to the
 * handler each second. The Alipay button fetches a pay body with tag "zfb" and runs the SDK on a
 * background thread, whose result returns through the handler as SDK_PAY_FLAG. onDestroy cancels
 * the timer and drops pending timer messages.
 */
package com.garbenia.booking.ui;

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

import java.util.Calendar;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: OrderInfoActivity
 * @Description: 显示订单信息，可以选择支付方式
 * 
 */
public class OrderInfoActivity extends BaseActivity implements BasicAsyncTask.OnPostedJsonRsListener,View.OnClickListener{
	
	private TextView orderNoView;
	private TextView totalPriceView;
	private TextView countdownView; //剩余支付时间
	private TextView refundButton;
	
	private View aliPayButton;
	private View cardPayButton;
	
	private ProgressDialog progressDialog = null;
	private String getOrderUrl = HttpClientUtil.BASEURL + "/GetOrder"; //获取订单

	private String orderId = "";

	private String payTid = "";
	
	/**
	 * Only changed on the UI thread, by handlePostedJsonRs and by GTIME handling; the timer thread
	 * just posts messages.
	 */
	private long remainingSeconds = 0; //剩余秒数
	private View countdownLayout;
	/**
	 * Subtracted from the response time so the countdown excludes the time spent waiting for
	 * GetOrder.
	 */
	private long startTime=0;  //开始时间，这里毫秒数
	private Timer countdownTimer=null;  //计时器
	private TimerTask countdownTask;  //任务

	private static final int SDK_PAY_FLAG = 333;
	private static final int START_TIMER = 100;
	private static final int GTIME = 101;
	/**
	 * Created with no looper during activity construction on the main thread, so all three message
	 * kinds run on the UI thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) { 
			super.handleMessage(msg); 
			if(GTIME == msg.what){   //更新剩余时间
				// Once the count reaches zero the timer stops and the countdown row is hidden.
				if(remainingSeconds<=0&&countdownTimer!=null){
					countdownTimer.cancel(); 
					countdownView.setText("已超时"); 
					countdownLayout.setVisibility(View.GONE);
				}else{
					remainingSeconds--; 
					// Minutes and seconds come from the remainder within the hour, e.g. 125 shows
					// 2分5秒, and 3725 also shows 2分5秒.
					countdownView.setText(remainingSeconds%3600/60 + "分" + remainingSeconds%3600%60 + "秒"); 
				}
			}
			else if(START_TIMER == msg.what){ //开始计时器
				countdownTask=new TimerTask() {
					@Override
					public void run() { 
						android.os.Message message = new android.os.Message();    
						message.what = GTIME;
						handler.sendMessage(message); 
					} 
				};
				// A daemon timer with zero delay, so the first tick comes at once and the timer
				// thread does not keep the process alive.
				countdownTimer=new Timer(true); 
				countdownTimer.scheduleAtFixedRate(countdownTask, 0, 1000);
			}else if(SDK_PAY_FLAG == msg.what){ //支付返回
				String resultInfo = (String)msg.obj; 
				// The result is split on ";" and the piece containing "resultStatus" is kept. The
				// status is the text from after the first "{" to before the last character, e.g.
				// resultStatus={9000} gives 9000.
				String[]rs = resultInfo.split(";"); 
				String index=resultInfo;
				for(int i=0;i<rs.length;i++){
					if(rs[i].indexOf("resultStatus")!=-1){
						index=rs[i]; 
						break;
					}
				}
				String resultStatus = index.substring(index.indexOf("{")+1, index.length()-1); 
				// 9000 takes the success path, opening RefundTicketActivity with flag
				// "paysuccess", the pay id and the order id.
				if(Integer.parseInt(resultStatus)== 9000){
					ViewTool.showToastMsg(OrderInfoActivity.this, "支付成功"); 
					Intent intent = new Intent(OrderInfoActivity.this, RefundTicketActivity.class);
					intent.putExtra("flag", "paysuccess"); 
					intent.putExtra("payid", payTid); 
					intent.putExtra("oid", orderId); 
					OrderInfoActivity.this.startActivity(intent);
				}else{
					ViewTool.showToastMsg(OrderInfoActivity.this, "支付失败！");
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBarUtils.setAll(this, "订单支付");
		setContentView(R.layout.activity_orderinfo);
		slidingMenu = SlidingMenuTool.setSlidingMenu(this); 
		
		orderNoView = (TextView) findViewById(R.id.ordernocontext);
		totalPriceView = (TextView) findViewById(R.id.totalpricecontext);
		refundButton = (TextView) findViewById(R.id.orderinforefund);
		countdownView = (TextView) findViewById(R.id.countdowncontext);
		countdownLayout = findViewById(R.id.countdownlayout);
		aliPayButton = findViewById(R.id.alibutton);
		cardPayButton = findViewById(R.id.cardpaybutton);
		
		aliPayButton.setOnClickListener(this);
		cardPayButton.setOnClickListener(this);
		refundButton.setOnClickListener(this);
		
		Intent intent = super.getIntent();
		startTime = Calendar.getInstance().getTimeInMillis();
		try {
			// The extra must be JSON with oid, p and paytid; if parsing fails, the fields keep
			// their empty defaults and the request is still sent.
			JSONObject jo = new JSONObject(intent.getStringExtra("data"));
			orderId = jo.getString("oid");
			String price = jo.getString("p");
			totalPriceView.setText("订单总价："+"￥"+price);
			orderNoView.setText("订单编号："+orderId);
			payTid = jo.getString("paytid");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		progressDialog = ViewTool.showLayerMask(this);
		Map<String, Object> params = ViewTool.getParamsCon();
		params.put("orderid", orderId);
		
		new BasicAsyncTask(this,"getorder").execute(getOrderUrl, params);  
	}

	@Override
	public void handlePostedJsonRs(JSONObject json, String tag) {
		// Nulled after dismissing so a later response without a new mask skips the dismiss.
		if(progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
		try {
			if (!json.isNull("timeout")) {
				ViewTool.buildAlertDialog(this, "网络异常");
				return;
			}
			if (json.isNull("errorcode")) {
				if(tag.equals("getorder")){
					JSONArray pays = json.getJSONArray("pays"); 
					JSONObject pay = pays.getJSONObject(0); 
					// paytime is seconds left to pay; e.g. 900 with a 3000 ms wait becomes 897
					// before the timer starts.
					remainingSeconds = pay.getLong("paytime");
					if(remainingSeconds<=0){ 
						countdownLayout.setVisibility(View.GONE);
						countdownView.setText("已超时");
					}else{
						Calendar calendar = Calendar.getInstance(); 
						long currentTimeInMillis = calendar.getTimeInMillis();
						remainingSeconds -= (currentTimeInMillis-startTime)/1000;
						countdownView.setText(remainingSeconds%3600/60 + "分" + remainingSeconds%3600%60 + "秒");
						android.os.Message message = new android.os.Message();    
						message.what = START_TIMER;
						handler.sendMessage(message);
					}	
				}
				if(tag.equals("zfb")){
					final String body = json.getString("body");
					// PayTask.pay blocks until the SDK returns, so it runs off the UI thread and
					// hands its result back through the handler.
					Thread payThread = new Thread() {  
		                @Override  
		                public void run() {  
		                    PayTask alipay = new PayTask(OrderInfoActivity.this);  
		                    String result = alipay.pay(body, true);  
		                     
		                    android.os.Message msg = new android.os.Message();  
		                    msg.what = SDK_PAY_FLAG;  
		                    msg.obj = result;  
		                    handler.sendMessage(msg);  
		                }  
		            };  
	                payThread.start(); 
				}
			} else {
				try {
					ViewTool.showToastMsg(this, json.getString("errordesc"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.orderinforefund:
			Intent intentRefund = new Intent(this, RefundTicketActivity.class);
			intentRefund.putExtra("oid", orderId);
			this.startActivity(intentRefund);
			break;
		case R.id.alibutton:
			progressDialog = ViewTool.showLayerMask(this);
			// The order id travels in the query string, so no parameter map is passed.
			String payAliUrl = HttpClientUtil.BASEURL+"/GetPayAliApp?orderid="+orderId;
			new BasicAsyncTask(this,"zfb").execute(payAliUrl,null);
			break;
		case R.id.cardpaybutton:
			Intent intent = new Intent(this, XYKPayActivity.class);
			intent.putExtra("orderid", orderId);
			intent.putExtra("paytid", payTid);
			this.startActivity(intent);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Stopping the timer first keeps it from posting further GTIME messages after the queued
		// ones are removed.
		if(countdownTimer!=null){
			countdownTimer.cancel();
			countdownTimer=null;
		}
		handler.removeMessages(START_TIMER);
		handler.removeMessages(GTIME);
		super.onDestroy();
	}
}
