/*
 * Shows one booking order fetched from the server: its status, price breakdown, flights and one
 * fragment per passenger. It also lets the user buy, change, rename, repay, cancel or view
 * details. onCreate posts a GetOrder request, and every network reply comes back through
 * handlePostedJsonRs, which branches on the request tag. A reply whose tag matches no known action
 * is treated as order data: it is stored in orderJson and drawn on screen. Buy, change, rename and
 * repay first post to GetOrderStatus, and a "cando" of "N" stops the action. Handling data for
 * only some passengers goes through handleData, which can split the order first; goToChangeTime
 * then loads the new order before opening the change screen.
 */
package com.garbenia.booking.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.BasicAsyncTask;
import com.garbenia.booking.tools.DateUtils;
import com.garbenia.booking.tools.HttpClientUtil;
import com.garbenia.booking.tools.OnDataSelected;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.ViewTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefundTicketActivity extends BaseActivity implements View.OnClickListener,
		BasicAsyncTask.OnPostedJsonRsListener, OnDataSelected {

	private TextView orderIdText;
	private TextView statusText;
	private TextView dateText;
	private TextView totalPriceText;
	private TextView ticketPriceText;
	private TextView taxText;
	private TextView servicesText;
	private TextView seatsText;
	private View refundPanel;
	private View totalPanel;
	private ViewGroup flightContainer;
	private View passengerPanel;
	private View repayButton;
	private View buyButton;
	private View changeButton;
	private View changeNameButton;
	private View orderInfoButton;
	private View cancelButton;
	/**
	 * Endpoints for deleting an order, loading full order data, and asking whether a service is
	 * allowed on the order's current state.
	 */
	private String deleteOrderUrl=HttpClientUtil.BASEURL+"/DeleteOrder";
	private String getOrderUrl=HttpClientUtil.BASEURL+"/GetOrder";
	private String orderStatusUrl=HttpClientUtil.BASEURL+"/GetOrderStatus";
	/**
	 * Stays null until the first order-data reply is stored; handleData, the order-detail button
	 * and goToChangeTime all read it, so they depend on that load having finished.
	 */
	private JSONObject orderJson=null;
	/**
	 * Each request shows a mask and keeps it here, and handlePostedJsonRs dismisses it at the
	 * start of every reply; only the most recent mask is referenced.
	 */
	private ProgressDialog progressDialog=null;
	private String orderId="";
	/**
	 * Taken from the "payid" extra and forwarded to the order-info screen as "paytid".
	 */
	private String payId = "";
	/**
	 * Taken from the "flag" extra; the value "paysuccess" triggers one delayed reload of the
	 * order, and it is cleared before that reload so the second reply renders normally.
	 */
	private String paySuccessFlag ="";
	/**
	 * Recomputed on each order-data reply, and it picks which action buttons stay visible.
	 */
	private boolean refundable = false;
	/**
	 * Switched to "$" when the order's "cur" is "USD"; USD orders also get some buttons disabled
	 * and greyed.
	 */
	private String currencySymbol = "￥";

	/**
	 * Receives the selected passenger id under "data" and the selection count under "count". If
	 * the count equals the order's passenger count, the whole order goes to the change screen
	 * unchanged. Otherwise the user is asked to confirm splitting the order.
	 */
	@Override
	public void handleData(Map<String, Object> params) {
		final String passengerId=params.get("data").toString();
		int sc=(Integer) params.get("count");
		JSONArray ja=null;
		try {
			ja = orderJson.getJSONArray("psgs");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		// Example: with 3 passengers in "psgs", a count of 3 goes straight to goToChangeTime,
		// while a count of 1 shows the split confirmation.
		if(sc==ja.length()){
			goToChangeTime(orderId);
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		       builder.setTitle("提示");  
		       builder.setMessage("部分乘客改期时将需要拆分订单，您确定这么做吗?");  
		       builder.setPositiveButton("确定",  
		         new DialogInterface.OnClickListener() {  
		          @Override  
		          public void onClick(DialogInterface dialog, int which) {  
		        	   dialog.dismiss();
		        	   // Posts the order id and the selected passenger id to OrderSplitApp under
		        	   // the tag "ordersplit". The reply's "noid" is the new order, and
		        	   // handlePostedJsonRs hands it to goToChangeTime.
		        	   String url=HttpClientUtil.BASEURL+"/OrderSplitApp";
		           	Map<String, Object> paramsc = ViewTool.getParamsCon();
		        		paramsc.put("oid", orderId);
		        		paramsc.put("opid", passengerId);
		        		progressDialog=ViewTool.showLayerMask(RefundTicketActivity.this);
		        		new BasicAsyncTask(RefundTicketActivity.this,"ordersplit").execute(url,paramsc);
		        		  
		          }  
		      });  
		       builder.setNegativeButton("取消",  
		        new DialogInterface.OnClickListener() {  
		         @Override  
		         public void onClick(DialogInterface dialog, int which) {  
		          dialog.dismiss();  
		         }  
		      });  
		       builder.create().show();
		}
		
	}

	/**
	 * Single callback for every request this screen makes. Checks run in order: timeout, then
	 * server error, then dispatch on the tag. Any exception thrown while reading the reply ends in
	 * the generic "order data" error toast.
	 */
	@Override
	public void handlePostedJsonRs(JSONObject jr, String tag) {
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
		
	    try {
            // The presence of a "timeout" key marks a network failure, and nothing else is
            // processed.
            if(!jr.isNull("timeout")) {
                ViewTool.buildAlertDialog(RefundTicketActivity.this,"网络异常");
                return;
            }
	    	// A non-null "errorcode" means the server refused the request, so its "errordesc" text
	    	// is shown instead of acting on the tag.
	    	if(!jr.isNull("errorcode")){
	    	ViewTool.showToastMsg(RefundTicketActivity.this, jr.getString("errordesc"));
	    	}else{
		    // Reply to goToChangeTime's fetch of a different order; that order's full JSON, not
		    // orderJson, is handed to the change screen.
		    if(tag.endsWith("gotochange")){
		    	Intent intent=new Intent(this, ChangeTimeActivity.class);
		    	intent.putExtra("jorder", jr.toString());
		    	startActivity(intent);
		    }else if(tag.equals("canceling")){
		    	ViewTool.showToastMsg(RefundTicketActivity.this, "删除成功");
		    	finish();
		    }else if(tag.equals("ordersplit")){
		    	// The split produces a new order id that differs from orderId, so goToChangeTime
		    	// loads it from the server rather than reusing orderJson.
		    	String oid=jr.getString("noid");
		    	goToChangeTime(oid);
		    }else if(tag.equals("CHG")){
		    	 // Only an explicit "N" blocks the action; a missing "cando" lets it proceed. The
		    	 // same check guards BUY, CHN and REPAY.
		    	 if(!jr.isNull("cando")) {
	    	    	 if(jr.getString("cando").equals("N")) {
	    	    		 ViewTool.showToastMsg(RefundTicketActivity.this, "当前订单状态无法执行此操作");
		    	         	return;
	    	    	 }
	    	     }
		    	try {
					JSONArray ja = orderJson.getJSONArray("psgs");
					// With more than one passenger, a dialog is shown with the passenger list; a
					// single passenger changes the whole order directly.
					if(ja.length()>1){
						RefundMoneyDialog dialog=new RefundMoneyDialog();
						dialog.setPassengers(ja);
						dialog.show(getFragmentManager(), "");
					}else{
						goToChangeTime(orderId);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    }else if(tag.equals("BUY")){
		    	if(!jr.isNull("cando")) {
	    	    	 if(jr.getString("cando").equals("N")) {
	    	    		 ViewTool.showToastMsg(RefundTicketActivity.this, "当前订单状态无法执行此操作");
		    	         	return;
	    	    	 }
	    	     }
		    	// BUY and CHN pass the already loaded orderJson to the next screen, while REPAY
		    	// passes only the order id.
		    	Intent intent=new Intent(this, AddServicesBakActivity.class);
		    	intent.putExtra("jorder", orderJson.toString());
		    	startActivity(intent);
		    }else if(tag.equals("CHN")){
		    	if(!jr.isNull("cando")) {
	    	    	 if(jr.getString("cando").equals("N")) {
	    	    		 ViewTool.showToastMsg(RefundTicketActivity.this, "当前订单状态无法执行此操作");
		    	         	return;
	    	    	 }
	    	     }
		    	Intent intent=new Intent(this, ChangeNameActivity.class);
		    	intent.putExtra("jorder", orderJson.toString());
		    	startActivity(intent);
		    }else if(tag.equals("REPAY")){
		    	if(!jr.isNull("cando")) {
	    	    	 if(jr.getString("cando").equals("N")) {
	    	    		 ViewTool.showToastMsg(RefundTicketActivity.this, "当前订单状态无法执行此操作");
		    	         	return;
	    	    	 }
	    	     }
		    	Intent intent=new Intent(this, RefundMoneyActivity.class);
		    	intent.putExtra("orderid", orderId);
		    	startActivity(intent);
		    }else{
		    Log.d("-----", jr.toString());   
		    // Order-data branch: stores the reply, then fills the header, status, action buttons,
		    // totals, flights and passenger fragments.
		    orderJson=jr;
		    if(orderJson==null)return;
		    if("USD".equals(orderJson.getString("cur")))
		    	currencySymbol = "$";
		    orderIdText.setText(orderJson.getString("orderid"));
		    // Sum of every payment item's price, paid or not, shown as the order total.
		    int pays=0;
		    JSONArray pa=orderJson.getJSONArray("pays");
		    for (int i = 0; i < pa.length(); i++) {
		    	JSONObject p=pa.getJSONObject(i);
		    	pays+=p.getInt("price");
			}
		    // The status label is looked up in ViewTool.constants by the raw status code, and may
		    // be overwritten below when part of the amount is unpaid.
		    statusText.setText(ViewTool.constants.get(orderJson.getString("status")).toString());
		    refundable = false;
		    if ( orderJson.getString("status").equals("1")){
		    	refundable = true;
		    }
		    // Sum of the payment items still marked "N". Example: pays [{price 500, Y}, {price 80,
		    // N}] gives pays 580 and np 80. With status "2" the label becomes "部分未支付(￥80)" and
		    // refundable becomes true.
		    int np=0;
		    JSONArray jap = orderJson.getJSONArray("pays");
		    for (int i = 0; i < jap.length(); i++) {
		    	JSONObject jo = jap.getJSONObject(i);
		    	if(jo.getString("paystatus").equals("N")){
		    		np +=jo.getInt("price");
		    	}  	
		   
			}
		    if(orderJson.getString("status").equals("2")&&np>0){
		    	statusText.setText("部分未支付("+currencySymbol+np+")");
		    	refundable = true;
		    }
		    if(orderJson.getString("status").equals("3")&&np>0){
		    	statusText.setText("已出票(未支付"+currencySymbol+np+")");
		    	refundable = true;
		    }
		    String state = orderJson.getString("status");
		    // On this path, the reply renders nothing, because of the return below. The delayed
		    // request goes out without a tag, so its reply comes back through this same branch,
		    // and because the flag is now empty it renders.
		    if(!TextUtils.isEmpty(this.paySuccessFlag) && this.paySuccessFlag.equals("paysuccess")){
		    	// Reload the order once after a delay so the payment status is up to date
		    	this.paySuccessFlag = "";
		    	Handler myhand=new Handler();
		    	progressDialog=ViewTool.showLayerMask(this);
		    	myhand.postDelayed(new Runnable() {
					@Override
					public void run() {
						Map<String, Object> params = new HashMap<String, Object>();
				    	params.put("orderid", orderId);
				    	new BasicAsyncTask(RefundTicketActivity.this).execute(getOrderUrl,params);
						
					}
				}, 5000L);
		    	return;
		    }else{
		    // Refundable orders hide every action except order info, which is disabled for USD
		    // orders. Paid "2"/"3" orders keep change, rename, buy and refund, with USD disabling
		    // all but refund. Status "A" keeps only cancel.
		    if(refundable){
		    	refundPanel.setVisibility(View.VISIBLE);
		    	totalPanel.setVisibility(View.VISIBLE);
		    	cancelButton.setVisibility(View.GONE);
		    	changeNameButton.setVisibility(View.GONE);
		    	changeButton.setVisibility(View.GONE);
		    	repayButton.setVisibility(View.GONE);
		    	buyButton.setVisibility(View.GONE);
		    	if("$".equals(currencySymbol)){
		    		orderInfoButton.setEnabled(false);
		    		orderInfoButton.setBackgroundColor(Color.LTGRAY);
		    	}
		    }else if(state.equals("2")||state.equals("3")){
		    	refundPanel.setVisibility(View.VISIBLE);
		    	orderInfoButton.setVisibility(View.GONE);
		    	cancelButton.setVisibility(View.GONE);
		    	if("$".equals(currencySymbol)){
		    		changeNameButton.setEnabled(false);
		    		changeNameButton.setBackgroundColor(Color.LTGRAY);
		    		changeButton.setEnabled(false);
		    		changeButton.setBackgroundColor(Color.LTGRAY);
		    		buyButton.setEnabled(false);
		    		buyButton.setBackgroundColor(Color.LTGRAY);
		    	}
		    }else if(state.equals("A")){
		    	refundPanel.setVisibility(View.VISIBLE);
		    	totalPanel.setVisibility(View.VISIBLE);
		    	orderInfoButton.setVisibility(View.GONE);
		    	changeNameButton.setVisibility(View.GONE);
		    	changeButton.setVisibility(View.GONE);
		    	repayButton.setVisibility(View.GONE);
		    	buyButton.setVisibility(View.GONE);
		    }
		    }
		    
		    dateText.setText(DateUtils.formatString(orderJson.getString("date_created")));
		    totalPriceText.setText(currencySymbol+pays);
		    // Assumes the first child of totalPanel is a TextView label.
		    TextView pltText=(TextView)((ViewGroup)totalPanel).getChildAt(0);
		    pltText.setText("订单总价"+currencySymbol+pays);
		    
		    JSONArray psgs=orderJson.getJSONArray("psgs");
		    // Ticket total adds each passenger's "price", and tax total adds "tax", "yq" and "cn"
		    // per passenger. Example: two passengers with tax 50, yq 20 and cn 0 give a tax total
		    // of 140.
		    int tparices=0;
		    int ttaxes=0;
		    for (int i = 0; i < psgs.length(); i++) {
		    	JSONObject p=psgs.getJSONObject(i);
		    	tparices+=p.getInt("price");
		    	ttaxes+=p.getInt("tax")+p.getInt("yq")+p.getInt("cn");
			}
		    int sp=0;
		    // "services" and "seats" may be absent, null or not an array; in those cases their
		    // total stays 0.
		    if(!orderJson.isNull("services")){
		    	Object ss=orderJson.get("services");
		    	if(ss instanceof JSONArray){
		    		JSONArray ja=(JSONArray)ss;
		    		for (int i = 0; i < ja.length(); i++) {
		    			JSONObject jo=ja.getJSONObject(i);
		    			sp+=jo.getInt("price");
		    		}
		    	}
		    }
		    int seatsp = 0;
		    if(!orderJson.isNull("seats")) {
		    	Object as = orderJson.get("seats");
		    	if(as instanceof JSONArray) {
		    		JSONArray ja=(JSONArray)as;
		    		for (int i = 0; i < ja.length(); i++) {
		    			JSONObject jo=ja.getJSONObject(i);
		    			seatsp+=jo.getInt("price");
		    		}
		    	}
		    }
		    ticketPriceText.setText(currencySymbol+tparices);
		    taxText.setText(currencySymbol+ttaxes);
		    seatsText.setText(currencySymbol+seatsp);
		    servicesText.setText(currencySymbol+sp);
		    
		    JSONArray flights=orderJson.getJSONArray("flights");
		    LayoutInflater li=getLayoutInflater();
		    // One inflated row per flight is appended to the container. Only the first two rows
		    // get a trip-type label: outbound, then return.
		    for (int i = 0; i < flights.length(); i++) {
				JSONObject jo=flights.getJSONObject(i);
				View fv = li.inflate(R.layout.order_refund_flight, null);
				TextView tripTypeText=(TextView) fv.findViewById(R.id.textViewRefundFiTripType);
				TextView cityText=(TextView) fv.findViewById(R.id.textViewRefundFiCities);
				// This local dateText shadows the field of the same name inside the loop.
				TextView dateText=(TextView) fv.findViewById(R.id.textViewRefundFiDate);
				TextView timeText=(TextView) fv.findViewById(R.id.textViewRefundFiTime);
				TextView codeText=(TextView) fv.findViewById(R.id.textViewRefundFiCode);
				
				if(i==0)tripTypeText.setText("去程");
				if(i==1)tripTypeText.setText("回程");
				cityText.setText(jo.getString("oricn")+"--"+jo.getString("destcn"));
				dateText.setText(DateUtils.formatString(jo.getString("fltdate")));
				timeText.setText(jo.getString("oritime")+"\n"+jo.getString("desttime"));
				codeText.setText(jo.getString("fltno"));
				flightContainer.addView(fv);
			}
		    // One RefundTicketFragment per passenger, all added in a single transaction committed
		    // after the loop. Each fragment gets the full flights, payments, seats and services
		    // arrays.
		    FragmentManager fgm=getSupportFragmentManager();
		    FragmentTransaction ft=fgm.beginTransaction();
		    JSONArray psgarr=orderJson.getJSONArray("psgs");
		    for (int i = 0; i < psgarr.length(); i++) {
		    	JSONObject jo=psgarr.getJSONObject(i);
				RefundTicketFragment ftf=new RefundTicketFragment();
				ftf.setCurrencySymbol(currencySymbol);
				ftf.setPassenger(jo);
				ftf.setFlights(flights);
				ftf.setItems(jap);
				if (!orderJson.isNull("seats")) {
					ftf.setSeats(orderJson.getJSONArray("seats"));
				}
				if(!orderJson.isNull("services"))
				    ftf.setRefundRecords(orderJson.getJSONArray("services"));
				ft.add(R.id.panelRefundForTickets, ftf);
			}
		    ft.commit();
		    passengerPanel.setVisibility(View.VISIBLE);
		    }
	    	}
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	ViewTool.showToastMsg(RefundTicketActivity.this, "订单数据异常");
		}
		
	}

	/**
	 * Buy, change, rename and refund (REPAY) first ask the server whether the action is allowed. The tag
	 * equals the service code, so the reply lands in the matching branch of handlePostedJsonRs.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.buttonCancelRefundOrder){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		       builder.setTitle("提示");  
		       builder.setMessage("您确定要删除该订单信息？");  
		       builder.setPositiveButton("确定",  
		         new DialogInterface.OnClickListener() {  
		          @Override  
		          public void onClick(DialogInterface dialog, int which) {  
		           dialog.dismiss();
		           progressDialog=ViewTool.showLayerMask(RefundTicketActivity.this);
	               Map<String, Object> params = new HashMap<String, Object>();
	               params.put("orderid", orderId);
	               new BasicAsyncTask(RefundTicketActivity.this,"canceling").execute(deleteOrderUrl,params);		
		          }  
		      });  
		       builder.setNegativeButton("取消",  
		        new DialogInterface.OnClickListener() {  
		         @Override  
		         public void onClick(DialogInterface dialog, int which) {  
		          dialog.dismiss();  
		         }  
		      });  
		       builder.create().show();
			
		}else if(v.getId()==R.id.buttonBuyRefundTools){
			Map<String, Object> params = ViewTool.getParamsCon();
    		params.put("orderid", orderId);
    		params.put("service", "BUY");
    		progressDialog=ViewTool.showLayerMask(this);
    		new BasicAsyncTask(this,"BUY").execute(orderStatusUrl,params);
		}else if(v.getId()==R.id.buttonChangeRefundOrder){
			Map<String, Object> params = ViewTool.getParamsCon();
    		params.put("orderid", orderId);
    		params.put("service", "CHG");
    		progressDialog=ViewTool.showLayerMask(this);
    		new BasicAsyncTask(this,"CHG").execute(orderStatusUrl,params);
		}else if(v.getId()==R.id.buttonCga){
			Map<String, Object> params = ViewTool.getParamsCon();
    		params.put("orderid", orderId);
    		params.put("service", "CHN");
    		progressDialog=ViewTool.showLayerMask(this);
    		new BasicAsyncTask(this,"CHN").execute(orderStatusUrl,params);
		}else if(v.getId()==R.id.buttonGoToOrderDetail){
			Intent intent=new Intent(this, OrderInfoActivity.class);
			Map<String, Object> params = ViewTool.getParamsCon();
			params.put("oid", orderId);
			try {
				params.put("paytid", this.payId);
				JSONArray pa=orderJson.getJSONArray("pays");
				int pays=0;
			    int np=0;
			    for (int i = 0; i < pa.length(); i++) {
			    	JSONObject p=pa.getJSONObject(i);
			    	if(p.getString("paystatus").equals("N")){
			    		np +=p.getInt("price");
			    	}  	
			    	pays+=p.getInt("price");
				}
			    // The total carries no currency symbol, but the unpaid part does. Example: pays
			    // 580 and np 80 give "580(未支付￥80)".
			    String payinfo = pays+"";
			    if(np > 0) payinfo += "(未支付"+currencySymbol+np+")";
				params.put("p", payinfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String od=ViewTool.getGsonInstance().toJson(params);
			intent.putExtra("data", od.toString());
			startActivity(intent);
		}else if(v.getId()==R.id.buttonRepayRefundTools){
			Map<String, Object> params = ViewTool.getParamsCon();
    		params.put("orderid", orderId);
    		params.put("service", "REPAY");
    		progressDialog=ViewTool.showLayerMask(this);
    		new BasicAsyncTask(this,"REPAY").execute(orderStatusUrl,params);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Binds every view and sets this activity as the listener for all six action buttons. It
		// then reads "oid", "payid" and "flag" from the intent and starts the untagged order load.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund_ticket);
		ActionBarUtils.setAll(this, "订单详情");
		slidingMenu=SlidingMenuTool.setSlidingMenu(this);
		orderIdText=(TextView)findViewById(R.id.textViewRefundOrderId);
		statusText=(TextView)findViewById(R.id.textViewRefundStatus);
		dateText=(TextView)findViewById(R.id.textViewRefundOrderDateCreated);
		totalPriceText=(TextView)findViewById(R.id.textViewRefundOrderPrice);
		ticketPriceText=(TextView)findViewById(R.id.textViewRefundPt);
		taxText=(TextView)findViewById(R.id.textViewRefundTax);
		servicesText=(TextView)findViewById(R.id.textViewRefundSerPrice);
		seatsText=(TextView) findViewById(R.id.textViewRefundSeatsPrice);
		flightContainer=(ViewGroup)findViewById(R.id.panelRefundTicketFlights);
		passengerPanel=findViewById(R.id.panelRefundTicketPassengers);
		refundPanel=findViewById(R.id.layoutRefundTools);
		repayButton=findViewById(R.id.buttonRepayRefundTools);
		buyButton=findViewById(R.id.buttonBuyRefundTools);
		changeButton=findViewById(R.id.buttonChangeRefundOrder);
		changeNameButton=findViewById(R.id.buttonCga);
		orderInfoButton=findViewById(R.id.buttonGoToOrderDetail);
		cancelButton=findViewById(R.id.buttonCancelRefundOrder);
		totalPanel = findViewById(R.id.layoutRefundTotal);
		repayButton.setOnClickListener(this);
		buyButton.setOnClickListener(this);
		changeButton.setOnClickListener(this);
		changeNameButton.setOnClickListener(this);
		orderInfoButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		Intent intent=getIntent();
		orderId=intent.getStringExtra("oid");
		this.payId = intent.getStringExtra("payid");
		this.paySuccessFlag = intent.getStringExtra("flag");
		progressDialog=ViewTool.showLayerMask(this);
    	Map<String, Object> params = new HashMap<String, Object>();
    	params.put("orderid", orderId);
    	// Untagged request, so its reply takes the order-data branch of handlePostedJsonRs.
    	new BasicAsyncTask(RefundTicketActivity.this).execute(getOrderUrl,params);
	}
	
	/**
	 * For the current order, the loaded orderJson goes straight to ChangeTimeActivity. For any
	 * other id, such as a split-off order, that order is fetched first under "gotochange", and its
	 * reply opens the change screen.
	 */
	private void goToChangeTime(String oid){
	    if(orderId.equals(oid)){
	    	Intent intent=new Intent(this, ChangeTimeActivity.class);
			intent.putExtra("jorder", orderJson.toString());
			startActivity(intent);
	    }else{
	       progressDialog=ViewTool.showLayerMask(this);
	       Map<String, Object> params = new HashMap<String, Object>();
	       params.put("orderid", oid);
	       new BasicAsyncTask(RefundTicketActivity.this,"gotochange").execute(getOrderUrl,params);
	    }
	}

}
