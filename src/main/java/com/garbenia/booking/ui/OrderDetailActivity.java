/*
 * Shows one order's details. onCreate reads the order id from the "oid" extra, shows a progress
 * mask and posts the id to GetOrder. handlePostedJsonRs then fills the header fields and switches
 * between paid and unpaid action views based on the first pay entry. It also stacks flight and
 * passenger fragments into the flightlist container. onClick routes the action buttons to other
 * activities, passing either the order id or the whole stored order JSON. The cancel button posts
 * to ClearInvalidService with tag "canceling". The order and payStatus fields stay null until a
 * successful response arrives, so the buttons that check them do nothing before then.
 */
package com.garbenia.booking.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenia.booking.R;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.BasicAsyncTask;
import com.garbenia.booking.tools.HttpClientUtil;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.ViewTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements BasicAsyncTask.OnPostedJsonRsListener,View.OnClickListener {

	private FragmentManager fragmentManager;
	private String getOrderUrl = HttpClientUtil.BASEURL+"/GetOrder";
	private String clearInvalidServiceUrl = HttpClientUtil.BASEURL+"/ClearInvalidService";
	private String orderId;
	private TextView orderIdView;
	private TextView dateView;
	private TextView priceView;
	private TextView payStatusView;
	
	/**
	 * Shared by both requests: each click or load assigns a fresh mask, and handlePostedJsonRs
	 * dismisses whichever one is current.
	 */
	private ProgressDialog progressDialog;

	private View refundView;
	private View addServicesView;
	private View changeTimeView;
	private View changeNameView;
	private View paidHintThreeView;
	private View cancelView;
	private View paidHintOneView;
	private View paidHintTwoView;
	private View unpaidNameView;
	private View unpaidTimeView;
	private View unpaidServiceView;
	/**
	 * The paystatus of the first pay entry; onClick refuses the change-time action while it equals
	 * "N".
	 */
	private String payStatus;
	
	/**
	 * The last successful GetOrder response, serialized into the "jorder" extra for the
	 * add-services, change-name and change-time screens.
	 */
	private JSONObject order;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdetail);
		
		ActionBarUtils.setAll(this, "订单详情");
		slidingMenu = SlidingMenuTool.setSlidingMenu(this);
		
		orderIdView = (TextView) findViewById(R.id.orderidView);
		dateView = (TextView) findViewById(R.id.dateView);
		priceView = (TextView) findViewById(R.id.priceView);
		payStatusView= (TextView) findViewById(R.id.paystatusView);
		
		refundView = findViewById(R.id.refundButton);
		addServicesView = findViewById(R.id.addServicesButton);
		changeTimeView = findViewById(R.id.changeTimeButton);
		changeNameView = findViewById(R.id.changeNameButton);
		paidHintThreeView = findViewById(R.id.paidhintthree);
		cancelView = findViewById(R.id.cancelbutton);
		paidHintOneView = findViewById(R.id.paidhintone);
		paidHintTwoView = findViewById(R.id.paidhinttwo);
		unpaidNameView = findViewById(R.id.unpaidname);
		unpaidTimeView = findViewById(R.id.unpaidtime);
		unpaidServiceView =  findViewById(R.id.unpaidservice);
		
		refundView.setOnClickListener(this);
		addServicesView.setOnClickListener(this);
		changeTimeView.setOnClickListener(this);
		changeNameView.setOnClickListener(this);
		paidHintThreeView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		
		this.getLayoutInflater();
		fragmentManager = getSupportFragmentManager();

		Intent intent = super.getIntent();
		orderId = intent.getStringExtra("oid");
		intent.getStringExtra("paysuccess");
		
		progressDialog = ViewTool.showLayerMask(this);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("orderid", orderId);
		new BasicAsyncTask(this).execute(getOrderUrl,params);
	}

	@Override
	public void handlePostedJsonRs(JSONObject json, String tag) {
		progressDialog.dismiss();
		try {
			// A non-null "timeout" key marks a network failure; only the alert is shown and no
			// fields are filled.
			if (!json.isNull("timeout")) {
				ViewTool.buildAlertDialog(this, "网络异常");
				return;
			}
			// The cancel response finishes the activity before errorcode is checked, so it closes
			// whether or not the server reported an error.
			if(tag.equals("canceling")){
				this.finish();
			}
			// A missing or null errorcode means success; otherwise errordesc is shown as a toast.
			if (json.isNull("errorcode")) {
				order = json;
				orderIdView.setText(json.getString("orderid"));
				// date_created is split after the fourth and sixth characters, e.g. 12345678
				// becomes 1234-56-78; everything from the seventh character on becomes the last
				// part.
				dateView.setText(json.getString("date_created").substring(0, 4)+"-"+json.getString("date_created").substring(4, 6)+"-"+json.getString("date_created").substring(6));
				JSONObject pamt = json.getJSONArray("pays").getJSONObject(0);
				priceView.setText(pamt.getString("price"));
				payStatus = pamt.getString("paystatus");
				// "N" shows the unpaid label in red and hides the name, time, service and refund
				// views. Any other value hides cancel and the three hint views and shows the paid
				// label in green.
				if(pamt.getString("paystatus").equals("N")){
					payStatusView.setText("未支付");
					payStatusView.setTextColor(Color.RED);
					changeNameView.setVisibility(View.GONE);
					unpaidNameView.setVisibility(View.GONE);
					changeTimeView.setVisibility(View.GONE);
					unpaidTimeView.setVisibility(View.GONE);
					unpaidServiceView.setVisibility(View.GONE);
					refundView.setVisibility(View.GONE);
				}else{
					cancelView.setVisibility(View.GONE);
					paidHintTwoView.setVisibility(View.GONE);
					paidHintOneView.setVisibility(View.GONE);
					paidHintThreeView.setVisibility(View.GONE);
					payStatusView.setText("已支付");
					payStatusView.setTextColor(this.getResources().getColor(R.color.green));
				}
				// All fragments go into one transaction, so they appear in order: outbound leg,
				// return leg when present, then one per passenger.
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				JSONArray flights = json.getJSONArray("flights");
				OrderFltDetailFragment fragment1 = new OrderFltDetailFragment();
				fragment1.setFlight(flights.getJSONObject(0));
				transaction.add(R.id.flightlist,fragment1);
				String round = json.getString("round");
				// Round trip "R" needs a second flights entry, shown with leg type 1 so its label
				// reads as the return.
				if(round.equals("R")){
					OrderFltDetailFragment fragment2 = new OrderFltDetailFragment();
					fragment2.setFlight(flights.getJSONObject(1));
					fragment2.setLegType(1);
					transaction.add(R.id.flightlist,fragment2);
				}
				JSONArray psgs = json.getJSONArray("psgs");
				JSONArray services = json.getJSONArray("services");
				// Each passenger fragment gets the full flights and services arrays plus its own
				// passenger object and the trip type.
				for(int i = 0; i < psgs.length(); i++){
					JSONObject psg = psgs.getJSONObject(i);
					OrderPsgDetailFragment fragment = new OrderPsgDetailFragment();
					fragment.setFlights(flights);
					fragment.setPassengers(services);
					fragment.setPassenger(psg);
					fragment.setTripType(round);
					transaction.add(R.id.flightlist,fragment);
				}
				transaction.commit();
			} else {
				Toast.makeText(this, json.getString("errordesc"), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		// Refund and cancel need only orderId. Add services and change name need the loaded order,
		// and change time also needs a paid status.
		switch (v.getId()) {
		case R.id.refundButton:
			Intent intentRefund = new Intent(this, RefundTicketActivity.class);
			intentRefund.putExtra("oid", orderId);
			this.startActivity(intentRefund);
			break;
		case R.id.addServicesButton:
			if (order == null) break;
			Intent intentAddServices = new Intent(this, AddServicesBakActivity.class);
			intentAddServices.putExtra("jorder", order.toString());
			this.startActivity(intentAddServices);
			break;
		case R.id.changeNameButton:
			if (order == null) break;
			Intent changeNameIntent = new Intent(this, ChangeNameActivity.class);
			changeNameIntent.putExtra("jorder", order.toString());
			this.startActivity(changeNameIntent);
			break;
		case R.id.changeTimeButton:
			if (payStatus == null || order == null) break;
			if(payStatus.equals("N")){
				Toast.makeText(this, "当前订单还未支付，不能进行此操作", Toast.LENGTH_SHORT).show();
			}else{
				Intent changeTimeIntent = new Intent(this, ChangeTimeActivity.class);
				changeTimeIntent.putExtra("jorder", order.toString());
				this.startActivity(changeTimeIntent);
			}
			break;
		case R.id.cancelbutton:
			// Posted with tag "canceling", which handlePostedJsonRs uses to close the screen.
			progressDialog = ViewTool.showLayerMask(this);
			Map<String, Object> cancelparams = new HashMap<String, Object>();
			cancelparams.put("orderid", orderId);
			new BasicAsyncTask(this,"canceling").execute(clearInvalidServiceUrl,cancelparams);
			break;
		}
	}

}
