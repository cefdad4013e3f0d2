/*
 * Lets the user add extra paid services to an existing order, driving a chain of server calls
 * through one callback. onCreate reads the order JSON from the intent, lists its flights and asks
 * the server for purchasable services; the reply builds one AddServicesPsgFragment per non-infant
 * passenger. Checkboxes in those fragments report through onServiceChecked into selectedServices,
 * and the submit button posts them as "buying". Each reply tag then triggers the next request:
 * buying, then commiting, then comitingorder, which opens OrderInfoActivity. A progress dialog is
 * shown after each request and dismissed at the start of every reply.
 */
package com.garbenia.booking.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garbenia.booking.R;
import com.garbenia.booking.model.choose.MyService;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.BasicAsyncTask;
import com.garbenia.booking.tools.BasicAsyncTask.OnPostedJsonRsListener;
import com.garbenia.booking.tools.DateUtils;
import com.garbenia.booking.tools.HttpClientUtil;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.ViewTool;
import com.garbenia.booking.ui.AddServicesPsgFragment.ServiceSelectListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddServicesBakActivity extends BaseActivity implements OnPostedJsonRsListener,OnClickListener,ServiceSelectListener{
	private String queryServicesUrl = HttpClientUtil.BASEURL+"/QueryServices";
	private String buyServicesUrl = HttpClientUtil.BASEURL+"/BuyServices";
	private String commitBuyServicesUrl = HttpClientUtil.BASEURL+"/CommitBuyServices";
	private String commitOrderUrl = HttpClientUtil.BASEURL+"/CommitOrder";
	
	private View submitButton;
	private JSONObject orderJson;	
	
	private ViewGroup flightContainer;
	
	private ProgressDialog progressDialog;
	
	/**
	 * Services the user has ticked: one entry is added per check event, and one matching entry is
	 * removed per uncheck.
	 */
	private List<MyService> selectedServices = new ArrayList<MyService>();
	
	@Override
	public void onServiceChecked(MyService service, boolean isChecked) {
		// An uncheck arrives as a new MyService object, so the entry is found by matching code,
		// flight number and passenger id rather than by identity. Only the first match is removed.
		if(!isChecked){
			for(int i=0;i<selectedServices.size();i++){
				MyService temp = selectedServices.get(i);
				if(temp.getCode().equals(service.getCode())
						&&temp.getFlightno().equals(service.getFlightno())
						&&temp.getPsgid().equals(service.getPsgid())){
					selectedServices.remove(temp);
					break;
				}
			}
		}else{
			selectedServices.add(service);
		}
	}
	
	@Override
	public void handlePostedJsonRs(JSONObject json, String tag) {
		if(progressDialog!=null)
			progressDialog.dismiss();
		
		try {
			// A timeout key in the reply takes precedence over any error or data.
			if(!json.isNull("timeout")){
				ViewTool.buildAlertDialog(this, "网络异常");
				return ;
			}
			// No errorcode means success; otherwise the server's errordesc is shown as a toast.
			if(json.isNull("errorcode")){
				if(tag.equals("buying")){
					// The orderid for the commit comes from the buying reply, not from orderJson.
					Map<String, Object> con = ViewTool.getParamsCon();
					con.put("orderid", json.getString("orderid"));
					Gson gson = ViewTool.getGsonInstance();
					// The buying and commiting requests send a Gson-serialized JSON string, while
					// the other requests pass the parameter map itself.
					BasicAsyncTask task = new BasicAsyncTask(this, 1,"commiting");
					task.execute(commitBuyServicesUrl, gson.toJson(con));
					progressDialog = ViewTool.showLayerMask(this);
				}else if(tag.equals("commiting")){
					Map<String, Object> con = ViewTool.getParamsCon();
					// Here the orderid comes from the order passed in the intent.
					con.put("orderid", orderJson.getString("orderid"));
					BasicAsyncTask task = new BasicAsyncTask(this, "comitingorder");
					task.execute(commitOrderUrl,con);
					progressDialog = ViewTool.showLayerMask(this);
				}else if(tag.equals("comitingorder")){
					String oid = json.getString("oid");
					String price = json.getString("p");
					String paytid = json.getString("paytid");
					// The whole reply goes along as data, with price and paytid also passed
					// separately.
					Intent intent = new Intent(this, OrderInfoActivity.class);
					intent.putExtra("data",json.toString());
					intent.putExtra("price", price);
					intent.putExtra("paytid",paytid);
					startActivity(intent);
				}else{
					// Any other tag is treated as the services-query reply. Flights come from that
					// reply, while passengers and already-bought services come from the intent's
					// order.
					JSONArray psgs = orderJson.getJSONArray("psgs");
					JSONArray services = orderJson.getJSONArray("services");
					JSONArray flights = json.getJSONArray("flights");
					
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					for(int i=0;i<psgs.length();i++){
						JSONObject temp = psgs.getJSONObject(i);
						String psgType = temp.getString("psgtype");
						// Infants get no service fragment.
						if(psgType.equals("INF"))
							continue;
						
						AddServicesPsgFragment fragment = new AddServicesPsgFragment();
						fragment.setFlights(flights);
						fragment.setPassenger(temp);
						fragment.setServices(services);
						// All fragments go into the same container in passenger order and are
						// committed in one transaction.
						ft.add(R.id.all_passengers, fragment);
					}
					ft.commit();
				}
			}else{
				ViewTool.showToastMsg(this, json.getString("errordesc"));
			}
			
		} catch (Exception e) {
			// Any failure, including a missing key in the reply or in orderJson, ends in a generic
			// data-error dialog.
			e.printStackTrace();
			ViewTool.buildAlertDialog(this, "数据异常");
		}
		
	}
	
	@Override
	public void onClick(View v) {
		// Submitting needs at least one ticked service.
		if(selectedServices.size()<=0){
			ViewTool.showToastMsg(this, "您还没有勾选服务");
			return ;
		}

		Map<String, Object> con = ViewTool.getParamsCon();
		try {
			con.put("orderid", orderJson.getString("orderid"));
			Gson gson = ViewTool.getGsonInstance();
			// The selected MyService objects are serialized by Gson together with the orderid.
			con.put("service", selectedServices);
			BasicAsyncTask task = new BasicAsyncTask(this, 1,"buying");
			task.execute(buyServicesUrl, gson.toJson(con));
			progressDialog = ViewTool.showLayerMask(this);
		} catch (JSONException e) {
			// If orderid is missing, nothing is sent and no dialog is shown.
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addservices);
		ActionBarUtils.setAll(this, "差异化服务");
		slidingMenu = SlidingMenuTool.setSlidingMenu(this);
		submitButton = findViewById(R.id.submitbuyservicesid);
		submitButton.setOnClickListener(this);
		flightContainer = (ViewGroup) findViewById(R.id.all_flights);
		
		Intent intent = getIntent();
		try {
			// orderJson is kept for the later steps, which read its orderid, psgs and services. A
			// parse failure leaves the screen with no flights and sends no query.
			orderJson = new JSONObject(intent.getStringExtra("jorder"));
			JSONArray flights = orderJson.getJSONArray("flights");
			LayoutInflater inflater = getLayoutInflater();
			for(int i=0;i<flights.length();i++){
				JSONObject flightJson = flights.getJSONObject(i);
				View item = inflater.inflate(R.layout.item_flight, null);
				TextView lable = (TextView) item.findViewById(R.id.lable);
				TextView oc = (TextView) item.findViewById(R.id.text);
				TextView date = (TextView) item.findViewById(R.id.date);
				TextView time = (TextView) item.findViewById(R.id.time);
				TextView flightno = (TextView) item.findViewById(R.id.flightno);
				
				// The first flight is labelled outbound and the second return; any further flights
				// keep the layout's own label.
				if(i==0){
					lable.setText("去程");
				}if(i==1){
					lable.setText("回程");
				}
				
				oc.setText(flightJson.getString("oricn")+"--"+flightJson.getString("destcn"));
				date.setText(DateUtils.formatString(flightJson.getString("fltdate")));
				time.setText(flightJson.getString("oritime")+"\n"+flightJson.getString("desttime"));
				flightno.setText(flightJson.getString("fltno"));
				flightContainer.addView(item);
			}
			
			String orderid = orderJson.getString("orderid");
			
			Map<String, Object> con = ViewTool.getParamsCon();
			con.put("orderid", orderid);
			
			// Its reply is expected in the branch of handlePostedJsonRs that builds the passenger
			// fragments from the returned flights.
			new BasicAsyncTask(this).execute(queryServicesUrl,con);
			progressDialog = ViewTool.showLayerMask(this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
}
