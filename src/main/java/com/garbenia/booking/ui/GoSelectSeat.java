/*
 * Shows one booking order fetched from the server, lets the user pick a seat for each passenger on
 * each flight, and then submits the order. onCreate sends a "getorder" request. handlePostedJsonRs
 * receives every server reply and branches on the method name: the order reply fills the price
 * breakdown and builds one passenger panel per flight, "changeseat" leads to "commitorder", and
 * "commitorder" opens the order page. selectSeat and onActivityResult hand the chosen passenger,
 * flight and button back and forth through fields, and the picked seats are kept in selectedSeats
 * until confirm sends them. Seat availability per flight and service icons are loaded by two small
 * AsyncTasks; icons are cached on external storage.
 */
package com.garbenia.booking.ui;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garbenia.booking.R;
import com.garbenia.booking.model.KeyValue;
import com.garbenia.booking.model.choose.Mservice;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.BasicAdapter;
import com.garbenia.booking.tools.BasicAsyncTask;
import com.garbenia.booking.tools.DateUtils;
import com.garbenia.booking.tools.HttpClientUtil;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.ViewTool;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoSelectSeat extends BaseActivity implements BasicAsyncTask.OnPostedJsonRsListener, BasicAdapter.ListItemViewProvider{
	
	private String getOrderUrl = HttpClientUtil.BASEURL + "/GetOrder";
	private String getImageUrl = HttpClientUtil.BASEURL + "/GetImage";
	private JSONArray flightsArray,psgnersArray;
	/**
	 * Picked seats, keyed "fltno&psgname" with value "seatno&price". defineItemView,
	 * onActivityResult and the confirm click all split these strings on "&", so neither part may
	 * contain "&". A second pick for the same passenger and flight replaces the first.
	 */
	private Map<String, String> selectedSeats = new HashMap<String, String>();
	
	private BaseAdapter seatAdapter;
	private ListView seatListView;
	
	private String selectedFlightNo,selectedPsgName;
	private String selectedFlightDate;
	private String orderId;
	/**
	 * Money totals in whole units. The first five are summed from the order reply. totalSeatFee
	 * and totalAmount are recomputed in onActivityResult from the BigDecimal seat sum, truncated
	 * to int.
	 */
	int totalPrice = 0,totalYq=0,totalCn=0,totalTax=0,totalService=0,totalAmount=0,totalSeatFee=0;
	private TextView priceView,yqView,cnView,taxView,serviceView,seatFeeView,totalView,confirmView;
	private LinearLayout flightContainer;
	private String commitOrderUrl = HttpClientUtil.BASEURL + "/CommitOrder"; 
	/**
	 * Button of the passenger row whose seat picker is open. It is set in selectSeat and
	 * relabelled in onActivityResult with the returned seat number.
	 */
	private Button selectedButton;
	
	private String changeSeatUrl = HttpClientUtil.BASEURL + "/ChangeSeat";
	private ProgressDialog progressDialog = null;
	private View resultPanel;
	 /**
	  * Whole order reply. selectSeat reads "orderid" from it, and PassengerServiceAdapter reads
	  * "services" from it.
	  */
	 private JSONObject orderJson;
	 private int seatNum = 0;
	 private boolean agreed = false;
	 private boolean isGJ;
	/**
	 * Seat availability cache per flight number: "true", "false", or absent while not yet known.
	 * SeatAvailabilityTask fills it and PassengerFlightAdapter reads it, so later rows of the same
	 * flight skip the network call.
	 */
	Map<String, String> seatStatMap = new HashMap<String, String>();
	@Override
	public View defineItemView(Object item, View convertView, ViewGroup parent, String listViewType) {
		KeyValue keyValue = (KeyValue)item;
		View mItemView = inflater.inflate(R.layout.seat_selectedcell, null);
		TextView flightNoView = (TextView)mItemView.findViewById(R.id.flightno);
		TextView psgNameView = (TextView)mItemView.findViewById(R.id.psgname);
		TextView seatNoView = (TextView)mItemView.findViewById(R.id.seatno);
		TextView seatpriceView = (TextView)mItemView.findViewById(R.id.seatprice);
		
		String[] key = keyValue.getKey().split("&");
		String[] value = keyValue.getValue().toString().split("&");
		flightNoView.setText(key[0]);
		psgNameView.setText(key[1]);
		seatNoView.setText(value[0]);
		seatpriceView.setText("￥"+value[1]);
		mItemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,ViewTool.dip2px(this, 50)));
		
		return mItemView;
	}

	@Override
	public void handlePostedJsonRs(JSONObject jsonObj, String methodName) {
		if (progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		try {
		
			// A reply carrying a "timeout" key means the request did not complete. The user gets a
			// network alert and nothing else changes.
			if(!jsonObj.isNull("timeout")){
				ViewTool.buildAlertDialog(GoSelectSeat.this, "网络异常");
				return;
			}
			
			// A server error shows its "errordesc" text and stops the chain, so a failed
			// changeseat never reaches commitorder.
			if(!jsonObj.isNull("errorcode")){
				if(progressDialog != null) progressDialog.dismiss();
				ViewTool.showToastMsg(GoSelectSeat.this, jsonObj.getString("errordesc"));
			}else{
				// Seats were accepted, so the order is committed next. It is sent with the same
				// orderId as a plain parameter map rather than a JSON body.
				if(methodName.equals("changeseat")){
					Map<String, Object> paramsMap = ViewTool.getParamsCon();
					paramsMap.put("orderid", orderId);
					progressDialog =  ViewTool.showLayerMask(this);
					BasicAsyncTask task = new BasicAsyncTask(this,"commitorder");
					task.execute(commitOrderUrl,paramsMap);
				}else if(methodName.equals("commitorder")){
					// The commit reply is forwarded whole to the order page, together with the
					// current time in milliseconds.
					Intent intent = new Intent(this,OrderInfoActivity.class);
					intent.putExtra("data", jsonObj.toString());
					Calendar calendar = Calendar.getInstance();
					long now = calendar.getTimeInMillis();
					intent.putExtra("starttime",now);
					startActivity(intent);
				}else {
					// Any other method name is treated as the getorder reply from onCreate. It
					// supplies the flights, passengers and order id that every adapter and
					// selectSeat read later.
					orderJson = jsonObj;
					flightsArray = jsonObj.getJSONArray("flights");
					psgnersArray = jsonObj.getJSONArray("psgs");
					orderId = jsonObj.getString("orderid");
					
					//全部乘客
				    JSONObject psgObj;
					// Fare parts are added onto fields that start at zero, so this branch expects
					// to run once per activity. Two passengers at price 800, yq 50, cn 0 and tax
					// 20 give 1600, 100, 0 and 40.
					for (int i = 0; i < psgnersArray.length(); i++) {
						psgObj = psgnersArray.getJSONObject(i);
						totalPrice = totalPrice + psgObj.getInt("price");
						totalYq = totalYq + psgObj.getInt("yq");
						totalCn = totalCn + psgObj.getInt("cn");
						totalTax = totalTax + psgObj.getInt("tax");
					}
					
					//增值服务
					if(!jsonObj.isNull("services")){
						JSONArray servicesArray = jsonObj.getJSONArray("services");
						JSONObject serviceObj;
						for (int i = 0; i < servicesArray.length(); i++) {
							serviceObj = servicesArray.getJSONObject(i);
							totalService = totalService + serviceObj.getInt("price");
						}
					}
					// The seat fee is not part of this first total; it is added in
					// onActivityResult once seats are picked.
					totalAmount = totalPrice + totalYq + totalCn + totalTax + totalService;
					priceView.setText("￥"+totalPrice);
					yqView.setText("￥"+totalYq);
					cnView.setText("￥"+totalCn);
					taxView.setText("￥"+totalTax);
					serviceView.setText("￥"+totalService);
					totalView.setText("订单总价￥"+totalAmount);
					
					JSONObject flightObj = null;
					// Builds one panel per flight with its own passenger list. Each adapter
					// remembers its flight index, so seat buttons know which flight they belong
					// to.
					for (int i = 0; i < flightsArray.length(); i++) {
						flightObj = flightsArray.getJSONObject(i);
						View panelView = inflater.inflate(R.layout.confirm_selectseatpanel, null);
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
						int value = ViewTool.dip2px(GoSelectSeat.this, 15);
						layoutParams.setMargins(value, value, value, value);
						panelView.setLayoutParams(layoutParams);
						
						TextView flightTextView =  (TextView)panelView.findViewById(R.id.filghtinfo);
						ListView psgListView = (ListView)panelView.findViewById(R.id.seatlist);
						
						 String fightinfo = "";
						 // Index 0 is labelled as the outbound leg and index 1 as the return leg.
						 // Any further flight gets no prefix.
						 if(i == 0){
							 fightinfo += "去程: ";
						}
						if (i == 1) {
							fightinfo += "回程: ";
						} 
						      try {
								fightinfo += DateUtils.formatString(flightObj.getString("fltdate"))+"  "+flightObj.getString("fltno") +"  "+flightObj.getString("oricn")+"-"+flightObj.getString("destcn");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						 flightTextView.setText(fightinfo);
						 PassengerFlightAdapter adapter = new PassengerFlightAdapter();
						 adapter.setFlightIndex(i);
						 psgListView.setAdapter(adapter);
						 
						 // The list gets a fixed height of 60 dp per passenger instead of wrapping
						 // its content. With 3 passengers it is 180 dp.
						 int total = psgnersArray.length()*60;
						 LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,ViewTool.dip2px(GoSelectSeat.this, total));
						 psgListView.setLayoutParams(listParams);
						 
						 flightContainer.addView(panelView);
					}
					
				  //增值服务
				    if(totalService > 0){
				    	findViewById(R.id.serviceinfo).setVisibility(View.VISIBLE);
				    	ListView servicesView = (ListView)findViewById(R.id.servicelist);
				    	servicesView.setAdapter(new PassengerServiceAdapter());
				    	ViewTool.setListViewHeight(servicesView);
				    }
				}
			}
		} catch (JSONException e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			String sn = data.getStringExtra("sn");
			String price = data.getStringExtra("price");
			//乘客姓名标识
			selectedSeats.put(selectedFlightNo+"&"+selectedPsgName, sn+"&"+price);
			selectedButton.setText(sn);
			
			List<KeyValue> keyValues = new ArrayList<KeyValue>();
			BigDecimal totalPrice = BigDecimal.ZERO;
			// Rebuilds the summary list and the seat fee from every entry in selectedSeats, not
			// only the new one, so a changed seat replaces its old price rather than adding to it.
			for (Map.Entry<String, String> entry : selectedSeats.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				// Summed as decimals so fractions are kept: 25.5 + 30.8 gives 56.3, and 30.00 shows as 30.
				totalPrice = totalPrice.add(new BigDecimal(value.split("&")[1].trim()));
				KeyValue keyValue = new KeyValue(key, value);
				keyValues.add(keyValue);
			}
			
			// intValue drops the fraction: a seat sum of 56.3 stores 56 in totalSeatFee. The
			// displayed strings use the exact decimal instead.
			totalSeatFee =  totalPrice.intValue();
			// The base fare total is added as a whole number. With fares of 1740 and seats of
			// 56.3, the total shows as ￥1796.3 while totalAmount holds 1796.
			BigDecimal amount = totalPrice.add(BigDecimal.valueOf(this.totalPrice + totalYq + totalCn + totalTax + totalService));
			totalAmount = amount.intValue();
			totalView.setText("订单总价￥"+amount.stripTrailingZeros().toPlainString());
			seatFeeView.setText("￥"+(totalPrice.stripTrailingZeros().toPlainString()));
			
			seatAdapter = new BasicAdapter(this, keyValues);
			seatListView.setAdapter(seatAdapter);
			resultPanel.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_out_from_top);
			resultPanel.setAnimation(animation);
			
			if(seatListView.getAdapter() == null){
				return;
			}
			 // Height is 50 dp for each summary row plus 51 dp, then converted to pixels. Two
			 // picked seats give 151 dp.
			 LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, ViewTool.dip2px(this, keyValues.size()*50+51));
			 int value = ViewTool.dip2px(GoSelectSeat.this, 15);
			 layoutParams.setMargins(value, value, value, value);
			 resultPanel.setLayoutParams(layoutParams);
			
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_selectseat);
		slidingMenu = SlidingMenuTool.setSlidingMenu(this);
		
		priceView = (TextView)findViewById(R.id.price);
		yqView = (TextView)findViewById(R.id.yq);
		cnView = (TextView)findViewById(R.id.cn);
		taxView = (TextView)findViewById(R.id.tax);
		serviceView = (TextView)findViewById(R.id.service);
		seatFeeView = (TextView)findViewById(R.id.seatfee);
		totalView = (TextView)findViewById(R.id.ordertotal);
		confirmView = (TextView)findViewById(R.id.confirm);
		flightContainer = (LinearLayout)findViewById(R.id.flightcontainer);
		TextView tipTextView = (TextView)findViewById(R.id.addedtip);
		tipTextView.setText(Html.fromHtml("<font color='#ee7c1b'><strong>温馨提示：</strong></font>"+"办理选座后，您仍须到机场值机柜台办理乘机手续。如遇航班取消、合并、机型或座位图变更等特殊情况，您的座位号可能会有变动，请以现场安排为准。"), TextView.BufferType.SPANNABLE);
		
		// Marks the order as international. It switches the agreement text and is passed on to the
		// rules page.
		isGJ = getIntent().getBooleanExtra("isGJ", false);
		TextView agreeView = (TextView)findViewById(R.id.agree); 
		if(isGJ){
			agreeView.setText("我已确认乘客信息，已认真阅读并同意遵守《旅客须知(国际)》、《示例公司旅客、行李运输总条件(国际)》及退改签规则");
		}
		CheckBox checkBox = (CheckBox)findViewById(R.id.agrreCheckBox);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					agreed = true;
				}else{
					agreed = false;
				}
			}
		});
		
		ActionBarUtils.setAll(this, "航班选座");
		
		resultPanel = findViewById(R.id.selectedseatresult);
		seatListView = (ListView)findViewById(R.id.selectedseatlist);
		confirmView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Submitting requires the agreement box to be ticked; otherwise only a toast
				// appears.
				if (!agreed) {
					Toast.makeText(GoSelectSeat.this, "请在购票前确认已阅读相关规定!", Toast.LENGTH_SHORT).show();
					return;
				}
				
				Set<String> keys = selectedSeats.keySet();
				seatNum = keys.size();
				// With no seats picked, the order is committed straight away and the changeseat
				// step is skipped.
				if(seatNum <= 0){
					//没有选座位,提交订单
					Map<String, Object> paramsMap = ViewTool.getParamsCon();
					paramsMap.put("orderid", orderId);
					progressDialog =  ViewTool.showLayerMask(GoSelectSeat.this);
					BasicAsyncTask task = new BasicAsyncTask(GoSelectSeat.this,"commitorder");
					task.execute(commitOrderUrl,paramsMap);
				}else{
					// Converts each "fltno&psgname" → "seatno&price" entry into a map of fltno,
					// psgname and seatno. The price is not sent.
					Iterator<String> iterator = keys.iterator();
					List<Map<String, String>> list = new ArrayList<Map<String,String>>();
					while (iterator.hasNext()) {
						String seatPsgKey = iterator.next();
						String[] key = seatPsgKey.split("&");
						String[] value = selectedSeats.get(seatPsgKey).toString().split("&");
						
						String fltno = key[0];
						String psgname = key[1];
						String seatno = value[0];
						
						Map<String, String> map = new HashMap<String, String>();
						map.put("fltno", fltno);
						map.put("psgname", psgname);
						map.put("seatno", seatno);
						list.add(map);
					}
					
					Map<String, Object> paramsMap = ViewTool.getParamsCon();
					paramsMap.put("orderid", orderId);
					paramsMap.put("seat", list);
					
					Gson gson = ViewTool.getGsonInstance();
					progressDialog =  ViewTool.showLayerMask(GoSelectSeat.this);
					// Unlike the other requests, this one is sent as a Gson JSON string through
					// the three-argument BasicAsyncTask constructor. Its success reply triggers
					// commitorder in handlePostedJsonRs.
					BasicAsyncTask task = new BasicAsyncTask(GoSelectSeat.this,1,"changeseat");
					task.execute(changeSeatUrl,gson.toJson(paramsMap).toString());
				}
			}
		});
		
		// The seat fee starts at ￥0 until onActivityResult replaces it.
		seatFeeView.setText("￥0");
		
		Intent intent = getIntent();
		String orderid = intent.getStringExtra("orderid");
		Map<String, Object> paramsMap = ViewTool.getParamsCon();
		paramsMap.put("orderid", orderid);
		progressDialog =  ViewTool.showLayerMask(GoSelectSeat.this);
		BasicAsyncTask task = new BasicAsyncTask(this,"getorder");
		task.execute(getOrderUrl,paramsMap);
	}
	
	/**
	 * Click target declared by name, presumably referenced from the layout since nothing in this
	 * class calls it.
	 */
	public void showRules(View v){
		//退改签规则
		Intent intent = new Intent(this,Rules.class);
		intent.putExtra("isGJ", isGJ);
		startActivity(intent);
	}
	
	/**
	 * Lists every passenger for one flight, given by flightIndex. Each row carries a button that
	 * opens the seat picker for that passenger and flight.
	 */
	private class PassengerFlightAdapter extends BaseAdapter{
		/**
		 * Index into flightsArray. It must be set with setFlightIndex before the list asks for
		 * views, because getView and the click handler read it.
		 */
		private int flightIndex;
		 @Override  
		  public int getCount() {  
		    return psgnersArray.length();  
		  }  
		  
		  public void setFlightIndex(int index){
			  this.flightIndex = index;
		  }
		  
		  @Override  
		  public JSONObject getItem(int position) {  
			  JSONObject jsonObject =null;
			  try {
				jsonObject = psgnersArray.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		    return jsonObject;  
		  }  
		  
		  @Override  
		  public long getItemId(int position) {  
		    return position;  
		  }  
		  
		  @Override  
		  public View getView(final int position, View convertView, ViewGroup parent) {
			  JSONObject psgnerInfo = getItem(position);
			  View mView = inflater.inflate(R.layout.flight_psgcell, null);
			  TextView helloTextView = (TextView)mView.findViewById(R.id.hello);
			  Button mButton = (Button)mView.findViewById(R.id.chooseseat);
			  
			  JSONObject flightJsonObject = flightsArray.optJSONObject(flightIndex);
			  String flightNo = flightJsonObject.optString("fltno");
			  String flightDate = flightJsonObject.optString("fltdate");
			  
			  String presence = seatStatMap.get(flightNo);
			  if(presence != null){
				  if(!Boolean.parseBoolean(presence)){
					  mButton.setEnabled(false);
					  mButton.setClickable(false);
					  mButton.setBackgroundColor(Color.GRAY);
				}
			}else{
				// Until the first availability reply for this flight arrives, every row drawn
				// starts its own request. Each request holds only a weak reference to its own
				// button.
				Map<String, Object> paramsof = ViewTool.getParamsCon();
				paramsof.put("flightno", flightNo);
				paramsof.put("flightdate", flightDate);
				paramsof.put("orderid", orderId);
				String seatsUrl = HttpClientUtil.BASEURL + "/GetSeats";
				WeakReference<Button> weakReference = new WeakReference<Button>(mButton);
				new SeatAvailabilityTask(weakReference).execute(seatsUrl,paramsof);
			}
			  
			  mButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Button button = (Button)v;
					// position is the passenger index in psgnersArray, and flightIndex picks the
					// flight, so selectSeat gets both indexes.
					selectSeat(flightIndex,position ,button); 
				}
			});
			  String psgname = "";
			  try {
				psgname += psgnerInfo.getString("name");
				psgname += " " + psgnerInfo.getString("idno");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			  helloTextView.setText(psgname);
		    return mView;  
		  }  
	}
	
	/**
	 * Stores the target button, passenger name, flight number and date in fields for
	 * onActivityResult. It then opens SelectSeatActivity with request code 100. A seat picked
	 * earlier for the same flight and passenger key is passed as "sn", presumably so the picker
	 * can start from it.
	 */
	public void selectSeat(int flightIndex,int psgIndex,Button button){
		selectedButton = button;
		try {
			JSONObject jsonObject = flightsArray.getJSONObject(flightIndex);
			JSONObject info = psgnersArray.getJSONObject(psgIndex);
			selectedPsgName = info.getString("name");
			selectedFlightNo = jsonObject.getString("fltno");
			selectedFlightDate = jsonObject.getString("fltdate");
			
			Intent intent = new Intent(this,SelectSeatActivity.class);
			intent.putExtra("fltno", selectedFlightNo);
			intent.putExtra("fltdate", selectedFlightDate);
			try {
				intent.putExtra("orderid", orderJson.getString("orderid"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			//之前选过座位
			String presets = selectedSeats.get(selectedFlightNo+"&"+selectedPsgName);
			if(presets != null){
				intent.putExtra("sn", presets.split("&")[0]);
			}
			startActivityForResult(intent, 100);
			
		} catch (JSONException e) {
		}
	}
	
	/**
	 * Downloads one service icon. Params must be, in order: URL, target ImageView, cache key. The
	 * bitmap is set on the view even when it is null, and only a non-null bitmap is written to the
	 * cache file read by ServiceItemAdapter.
	 */
	private class ServiceImageLoadTask extends AsyncTask<Object, Void, Bitmap>{
		 ImageView imageView;
		 String key;
		@Override
		protected Bitmap doInBackground(Object... params) {
			imageView = (ImageView)params[1];
			String imageUrl = params[0].toString();
			key = params[2].toString();
			
			 Bitmap mBitmap = null;  
		    try {
				// Any failure (bad URL, network, undecodable data) yields a null bitmap instead of
				// an exception.
				mBitmap = BitmapFactory.decodeStream(new URL(imageUrl).openStream());
			} catch (Exception e) {
			}  
			return mBitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			imageView.setImageBitmap(result);
			if(result == null){
				return;
			}
			// The cache file is named by the image key inside this external storage folder, which
			// is created when missing.
			String sdcard =  Environment.getExternalStorageDirectory()+"/exampleApp/pic/";
			File dir = new File(sdcard);
	        if(!dir.exists()){
	        	dir.mkdirs();
	        }
	        
	        File file = new File(sdcard + key);
	        BufferedOutputStream outputStream = null;
	        try {
	        	outputStream = new BufferedOutputStream(new FileOutputStream(file));
	        	// PNG is lossless, so the quality value 85 has no effect on the saved file.
	        	result.compress(Bitmap.CompressFormat.PNG, 85, outputStream);
	        	outputStream.flush();
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(outputStream != null){
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	//增值服务
		private class ServiceItemAdapter extends BaseAdapter{
			/**
			 * Services for one passenger on one flight. setServices must be called before the
			 * adapter is attached, because getCount reads the list directly.
			 */
			private List<Mservice> services;
			
			  public void setServices(List<Mservice> services){
				  this.services = services;
			  }
			 @Override  
			  public int getCount() {  
			    return services.size();  
			  }  
			  
			  @Override  
			  public Mservice getItem(int position) {  
			    return services.get(position);  
			  }  
			  
			  @Override  
			  public long getItemId(int position) {  
			    return position;  
			  }  
			  
			  @Override  
			  public View getView(int position, View convertView, ViewGroup parent) {
				  final Mservice mService = getItem(position);
				  View mView = inflater.inflate(R.layout.confirm_servicecell, null);
				  ImageView imageView = (ImageView)mView.findViewById(R.id.serviceicon);
				  TextView nameView = (TextView)mView.findViewById(R.id.servicename);
				  TextView moneyView = (TextView)mView.findViewById(R.id.servicemoney);
				  nameView.setText(mService.getName());
				  moneyView.setText("￥"+mService.getPrice());
				  // The icon is looked up first in the on-disk cache under its image key. If the
				  // file is missing or fails to decode, a ServiceImageLoadTask fetches it with
				  // GetImage and fills the same ImageView later.
				  Bitmap bitmap = null;
				  String sdcard =  Environment.getExternalStorageDirectory()+"/exampleApp/pic/";
				  String path = sdcard + mService.getImgkey();
				  File file = new File(path);
				  if(file.exists()){
					  FileInputStream fileInputStream = null;
					try {
						fileInputStream = new FileInputStream(file);
						bitmap = BitmapFactory.decodeStream(fileInputStream);
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						if(fileInputStream != null){
							try {
								fileInputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				if(bitmap != null){
					imageView.setImageBitmap(bitmap);
				}else {
					ServiceImageLoadTask task = new ServiceImageLoadTask();
					task.execute(getImageUrl+"?imagekey="+mService.getImgkey(),imageView,mService.getImgkey());
				}
				  return mView;
			  }
		}
	
	//增值服务
		private class PassengerServiceAdapter extends BaseAdapter{
			 @Override  
			  public int getCount() {  
			    return psgnersArray.length();  
			  }  
			  
			  @Override  
			  public JSONObject getItem(int position) {  
				  JSONObject jsonObject =null;
				  try {
					jsonObject = psgnersArray.getJSONObject(position);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			    return jsonObject;  
			  }  
			  
			  @Override  
			  public long getItemId(int position) {  
			    return position;  
			  }  
			  @TargetApi(Build.VERSION_CODES.KITKAT)
			@Override  
			  public View getView(int position, View convertView, ViewGroup parent) {
				   JSONObject jsonObject = getItem(position);
				   View view = inflater.inflate(R.layout.service_psgcell, null);
				   TextView nameTextView = (TextView)view.findViewById(R.id.servicepsgname);
				   LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.servicecontainer);
				   try {
					nameTextView.setText(jsonObject.getString("name"));
					// The leg labels follow handlePostedJsonRs: index 0 outbound, index 1 return,
					// any later flight shows only its number.
					for (int i = 0; i < flightsArray.length(); i++) {
						View sView = inflater.inflate(R.layout.confirm_servicelistview, null);
						TextView flightTextView = (TextView)sView.findViewById(R.id.serviceflight);
						ListView serviceList = (ListView)sView.findViewById(R.id.servicelistview);
						JSONObject flightObject = flightsArray.getJSONObject(i);
						String  flightno = flightObject.getString("fltno");
						String flightinfo = "";
						if(i == 0){
							 flightinfo = "去程\n";
						}
						if (i == 1) {
							 flightinfo = "回程\n";
						} 
						flightinfo += flightno;
						flightTextView.setText(flightinfo);
						
						JSONArray services = orderJson.getJSONArray("services");
						List<Mservice> mservices = new ArrayList<Mservice>();
						JSONObject serviceObject = null;
						Mservice mService = null;
						for (int j = 0; j < services.length(); j++) {
							serviceObject = services.getJSONObject(j);
							// A service belongs here only if both its flight number and its
							// passenger name match. Matching is by name, not by index.
							if(serviceObject.getString("fltno").equals(flightno) && serviceObject.getString("psgname").equals(jsonObject.getString("name"))){
								mService = new Mservice();
								mService.setCode(serviceObject.getString("code"));
								mService.setDesc(serviceObject.getString("desc"));
								mService.setFltno(flightno);
								mService.setName(serviceObject.getString("name"));
								mService.setPname(serviceObject.getString("psgname"));
								int serviceFree = Integer.parseInt(serviceObject.getString("price"));
								// Services priced 0 are left out of the list entirely.
								if(serviceFree > 0){
									mService.setPrice(serviceObject.getString("price"));
									// The icon key is found by matching the service code against
									// the "detail" entries of each group in the flight's "service"
									// array. The labelled break stops at the first match. If none
									// matches, the image key stays unset.
									JSONArray sAry = flightsArray.getJSONObject(i).getJSONArray("service");
									JSONArray detailAry = null;
									// stop at the first matching detail across all service groups
									serviceLoop:
									for (int j2 = 0; j2 < sAry.length(); j2++) {
										detailAry = sAry.getJSONObject(j2).getJSONArray("detail");
										JSONObject detailObject = null;
										for (int j3 = 0; j3 < detailAry.length(); j3++) {
											detailObject = detailAry.getJSONObject(j3);
											if(detailObject.getString("code").equals(serviceObject.getString("code"))){
												mService.setImgkey(detailObject.getString("imagekey"));
												break serviceLoop;
												}
											}
									}
									mservices.add(mService);
								}
							}
						}
						
						// Orders services by price, cheapest first, parsing the price strings as
						// ints. Prices 30 and 10 end up as 10, 30.
						Collections.sort(mservices,new Comparator<Mservice>(){
			                public int compare(Mservice lhs, Mservice rhs) {
			                	int service_ = Integer.parseInt(lhs.getPrice());
				                int serv = Integer.parseInt(rhs.getPrice());
				                if(service_ > serv){
				                    return 1;
				                }else if(service_ < serv){
				                    return -1;
				                }else{
				                    return 0;
				                }
			                }
			            });
						
						ServiceItemAdapter adapter = new ServiceItemAdapter();
						adapter.setServices(mservices);
						serviceList.setAdapter(adapter);
						// ViewTool.setListViewHeight is called after the adapter is set, so the
						// list can be sized to its rows inside the outer list.
						ViewTool.setListViewHeight(serviceList);
						
						linearLayout.addView(sView);
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				   return view;
			  }  
		}
	/**
	 * Asks GetSeats whether a flight has seats to offer. It records the answer in seatStatMap and
	 * greys out the row button that started it when none are offered.
	 */
	class SeatAvailabilityTask extends AsyncTask<Object, Void, JSONObject>{
		
		private WeakReference<Button> button;
		private String flightNo; 
		public SeatAvailabilityTask(WeakReference<Button> button){
			this.button = button;
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			// Timeouts and errors leave seatStatMap untouched, so the next getView for that flight
			// asks again.
			if(result == null || !result.isNull("timeout") || !result.isNull("errorcode")){
				return;
			}
			JSONArray array =  result.optJSONArray("stq");
			// A missing or empty "stq" array is read as no seats available for the whole flight.
			if(array == null||array.length() <= 0){
				seatStatMap.put(flightNo, "false");
				button.get().setEnabled(false);
				button.get().setClickable(false);
				button.get().setBackgroundColor(Color.GRAY);  
			}else{
				seatStatMap.put(flightNo, "true");
			}
		}

		@Override
		protected JSONObject doInBackground(Object... params) {
			String reqUrl = params[0].toString();
			Map<String, Object> map = (Map<String, Object>)params[1];
			// flightNo is captured here from the request map and read in onPostExecute. AsyncTask
			// runs doInBackground before onPostExecute, so it is already set there.
			flightNo = ((String)map.get("flightno")).toString();
			return HttpClientUtil.queryJsonRs(reqUrl, map, GoSelectSeat.this);
		}
	}
}
