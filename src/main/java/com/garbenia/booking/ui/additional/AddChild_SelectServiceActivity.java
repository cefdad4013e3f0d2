/*
 * Walks a traveller through adding a child or infant to an existing booking order and choosing
 * extra services for a child. onCreate reads the order id, passenger name and child from the
 * intent. loadTripOrder and loadChildPrice then run as two chained POST requests that fill
 * tripOrder and addChildModel; for a child, loadFlightServices turns each flight's service
 * categories into serviceMap and buildServiceViews renders one list per category. The list
 * adapters write the chosen amounts straight into the CanBuyServiceDetail objects held in
 * serviceMap, and the submit methods read the selections back from that map. Submitting posts the
 * child plus the matching order passenger and, when the reply carries an orderid, opens
 * AddChild_FlightSelectSeatActivity.
 */
package com.garbenia.booking.ui.additional;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import com.google.gson.Gson;
import com.garbenia.booking.model.Passenger;
import com.garbenia.booking.model.additional.AddChildModel;
import com.garbenia.booking.model.additional.CanBuyServiceDetail;
import com.garbenia.booking.model.additional.CanBuyServiceModel;
import com.garbenia.booking.model.additional.TripOrder;
import com.garbenia.booking.model.additional.TripOrder_Flight;
import com.garbenia.booking.model.additional.TripOrder_Passenger;
import com.garbenia.booking.model.choose.ApendPsg;
import com.garbenia.booking.model.choose.ApendService;
import com.garbenia.booking.model.choose.PostParams;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.AsyncHttpUtils;
import com.garbenia.booking.tools.OnDataSelected;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.Utils;
import com.garbenia.booking.tools.ViewTool;
import com.garbenia.booking.ui.BankInfoDialog;
import com.garbenia.booking.ui.BaseActivity;
import com.garbenia.booking.ui.widget.CustomListView;
import com.garbenia.booking.ui.widget.PriceDetailDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnDataSelected so that bank details delivered through handleData can be attached to
 * the child before a services order that includes insurance is sent.
 */
public class AddChild_SelectServiceActivity extends BaseActivity implements OnDataSelected {
	private LinearLayout goLayout;
	private LinearLayout returnLayout;
	private TextView goTitle;
	private TextView returnTitle;
	private Button submitButton;
	private TextView nameView;
	private TextView idNoView;
	private TextView ticketTypeView;
	private TextView priceView;
	private TextView addInfoTitle;
	
	/**
	 * Child or infant being added, read from the "child" extra. Its getPsgtype value ("INF" or
	 * "CHD") decides the price shown, the visible sections and the submit path.
	 */
	private Passenger child;
	/**
	 * Trip type from the "tt" extra; it is only passed on to the seat selection screen.
	 */
	private String tripType;
	
	/**
	 * Order details from the adoptDetail reply. Its passenger list supplies the existing passenger
	 * that is sent along with the child.
	 */
	private TripOrder tripOrder;
	/**
	 * Price and flight data from the adoptShopping reply; getFlights fills both flights and
	 * serviceMap.
	 */
	private AddChildModel addChildModel;
	/**
	 * Maps flight number to service category name to purchasable items. The item objects are
	 * shared with the list adapters, whose checkbox and spinner listeners set each item's selected
	 * amount in place.
	 */
	private HashMap<String, HashMap<String, List<CanBuyServiceDetail>>> serviceMap = new HashMap<>();
	/**
	 * Flights of the order in server order; index 0 is treated as the outbound flight and index 1
	 * as the return flight.
	 */
	private List<TripOrder_Flight> flights;
	
	/**
	 * The mask shown by loadTripOrder stays up across both chained requests and is dismissed by
	 * whichever step ends the chain. The submit methods replace it with their own.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * Flattens serviceMap into one ApendService per item with a positive selected amount, tagged
	 * with its flight number and item code; category names are dropped. For example, two units of
	 * an item with code M1 on flight X produce flightno X, code M1, value "2". Items left at 0 are
	 * skipped, so the list is empty when nothing is chosen.
	 */
	private List<ApendService> buildSelectedServices(){
		List<ApendService> apendServices = new ArrayList<>();
		Iterator iterator = serviceMap.entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry entry = (Map.Entry)iterator.next();
			String flightno = (String)entry.getKey();
			HashMap<String, List<CanBuyServiceDetail>> map = (HashMap<String, List<CanBuyServiceDetail>>)entry.getValue();
			
			Iterator iterator2 = map.entrySet().iterator();
			while(iterator2.hasNext()){
				Map.Entry entry2 = (Map.Entry)iterator2.next();
				List<CanBuyServiceDetail> details = (List<CanBuyServiceDetail>)entry2.getValue();
				for(int i = 0; i < details.size(); i++){
					if(details.get(i).getSelectedAmount() > 0){
						ApendService apendService = new ApendService();
						apendService.setFlightno(flightno);
						apendService.setCode(details.get(i).getCode());
						apendService.setValue(details.get(i).getSelectedAmount() + "");
						apendServices.add(apendService);
					}
				}
			}
		}
		return apendServices;
	}
	
	/**
	 * Order id and passenger name from the intent, used as query parameters on every request; only
	 * the name is URL-encoded.
	 */
	private String orderId;
	private String passengerName;
	
	/**
	 * First of two chained requests: posts to adoptDetail, stores the parsed TripOrder, then hands
	 * over to loadChildPrice, which finishes the chain and dismisses the mask.
	 */
	private void loadTripOrder(){
    	try{
    		// Without a network only an alert is shown and no mask is created, so nothing else on
    		// the screen gets loaded.
    		if(!Utils.isNetWorkAvailable(this)){
    			ViewTool.buildAlertDialog(this,Utils.NETWORKERROR);
    			return;
    		}
    		
    		progressDialog = ViewTool.showLayerMask(this);
    		AsyncHttpUtils.post("/adoptDetail?orderid=" + orderId + "&psgname=" + Uri.encode(passengerName), new JsonHttpResponseHandler() {
    			@Override
    			public void onSuccess(int statusCode, Header[] headers,
    					JSONObject response) {
    				Gson gson = new Gson();
    				// The raw JSON passes through TripOrder.replace before Gson parses it.
    				tripOrder = gson.fromJson(TripOrder.replace(response.toString()), TripOrder.class);
    				// A reply without an orderid is treated as an error. The mask is closed here
    				// because loadChildPrice, which would close it otherwise, is never called, and
    				// the raw reply is shown as a toast.
    				if(tripOrder.getOrderid() == null){
    					progressDialog.dismiss();
    					Toast.makeText(AddChild_SelectServiceActivity.this, response.toString(), Toast.LENGTH_LONG).show();
    					return;
    				}
    				
    				// The mask is left open here; loadChildPrice's onFinish dismisses it.
    				loadChildPrice();
    			}
    			
    			@Override
    			public void onSuccess(int statusCode, Header[] headers,
    					JSONArray arg2) {
    				// An array reply only ends the chain by closing the mask.
    				progressDialog.dismiss();
    			}
    			
    			@Override
    			public void onFailure(int statusCode, Header[] headers,
    					Throwable throwable, JSONObject errorResponse) {
    				progressDialog.dismiss();
    				ViewTool.buildAlertDialog(AddChild_SelectServiceActivity.this, Utils.NETWORKERROR);
    			}
    			
    			@Override
    			public void onFailure(int statusCode, Header[] headers,
    					String responseString, Throwable throwable) {
    				progressDialog.dismiss();
    				ViewTool.buildAlertDialog(AddChild_SelectServiceActivity.this, Utils.NETWORKERROR);
    			}
    		});
    	}catch(Exception e){
    		e.printStackTrace();
    	}
	}
	
	
	/**
	 * Order matters: findViews must run before readIntentExtras, which writes into the views, and
	 * the child must be read before any request callback or click handler uses it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131492905);
		ActionBarUtils.setAll(this, "添加服务");
		
		slidingMenu = SlidingMenuTool.setSlidingMenu(this);
		
		findViews();
		readIntentExtras();
		loadTripOrder();		
		bindListeners();
		
	}
	
	/**
	 * Requires the "child" extra, since its name, id number and type are read at once. An infant
	 * ("INF") hides both service sections because infants are submitted without services, while a
	 * child ("CHD") keeps them. Any other type leaves the ticket type labels unset.
	 */
	private void readIntentExtras(){
		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderid");
		passengerName = intent.getStringExtra("psgname");
		child = (Passenger)intent.getParcelableExtra("child");
		tripType = getIntent().getStringExtra("tt");
		
		nameView.setText(child.getName());
		idNoView.setText(child.getIdno());
		
		if(child.getPsgtype().equals("INF")){
			ticketTypeView.setText("婴儿票");
			addInfoTitle.setText("追加婴儿信息");
			goLayout.setVisibility(View.GONE);
			returnLayout.setVisibility(View.GONE);
		}else if(child.getPsgtype().equals("CHD")){
			ticketTypeView.setText("儿童票");
			addInfoTitle.setText("追加儿童信息");
		}
	}
	
	/**
	 * The submit button picks one of three paths by passenger type and insurance choice; the price
	 * label opens a price breakdown dialog.
	 */
	private void bindListeners(){
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(child.getPsgtype().equals("INF")){  //婴儿票
					submitOrderWithoutServices();
				}else{  //儿童票
					// Choosing any insurance item needs bank details first, so the dialog is shown
					// and submission resumes only when handleData is called. Without insurance the
					// order is sent at once.
					if(hasInsuranceSelected()){
						BankInfoDialog bankInfoDialog = new BankInfoDialog();
						bankInfoDialog.show(getFragmentManager(), null);
					}else{
						submitServicesOrder();
					}
				}
			}
		});
		
		priceView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PriceDetailDialog dialog = new PriceDetailDialog(AddChild_SelectServiceActivity.this);
				dialog.show();
			}
		});
	}

	/**
	 * Binds the layout's views by raw resource id; these ids must belong to the layout set in
	 * onCreate.
	 */
	private void findViews(){
		goLayout = (LinearLayout)findViewById(2131296843);
		returnLayout = (LinearLayout)findViewById(2131296834);
		goTitle = (TextView)findViewById(2131297479);
		returnTitle = (TextView)findViewById(2131297454);
		submitButton = (Button)findViewById(2131296341);
		nameView = (TextView)findViewById(2131297418);
		idNoView = (TextView)findViewById(2131297455);
		ticketTypeView = (TextView)findViewById(2131297499);
		priceView = (TextView)findViewById(2131297498);
		addInfoTitle = (TextView)findViewById(2131297417);
	}
		
	/**
	 * Row adapter for ordinary categories: one checkbox per item, where checked stores a selected
	 * amount of 1 and unchecked stores 0.
	 */
	private class ServiceAdapter extends BaseAdapter{
		private List<CanBuyServiceDetail> details;
		private LayoutInflater inflater;
		
		public ServiceAdapter(Context context, List<CanBuyServiceDetail> details){
			this.details = details;
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return details.size();
		}

		@Override
		public Object getItem(int arg0) {
			return details.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			// Rows are inflated once and then recycled through the ViewHolder kept in the view's
			// tag.
			if(convertView == null){
				convertView = inflater.inflate(2131493020, null);
				holder = new ViewHolder();
				holder.nameView = (TextView)convertView.findViewById(2131297461);
				holder.priceView = (TextView)convertView.findViewById(2131297477);
				holder.checkBox = (CheckBox)convertView.findViewById(R.id.checkbox);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			final CanBuyServiceDetail detail = details.get(index);
			holder.nameView.setText(detail.getName());
			holder.priceView.setText("￥" + detail.getPrice());
			
			final ViewHolder finalHolder = holder;
			// The listener is replaced on every bind, so a recycled checkbox writes to the item
			// now shown in its row rather than the item it was first bound to.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
					if(isChecked){
						finalHolder.checkBox.setBackgroundResource(2131230859);
						detail.setSelectedAmount(1);
					}else{
						finalHolder.checkBox.setBackgroundResource(2131230860);
						detail.setSelectedAmount(0);
					}
				}
			});
			
			return convertView;
		}
		
		private class ViewHolder{
			public TextView nameView;
			public TextView priceView;
			public CheckBox checkBox;
		}
		
	}
	
	/**
	 * Row adapter for the in-flight meal category: each row offers a spinner of amounts from 0 up
	 * to the item's maxamount, and the chosen amount is written to the item.
	 */
	private class ServiceCategoryAdapter extends BaseAdapter{
		private List<CanBuyServiceDetail> details;
		private LayoutInflater inflater;
		private Context context;
		
		public ServiceCategoryAdapter(Context context, List<CanBuyServiceDetail> details){
			this.details = details;
			inflater = LayoutInflater.from(context);
			this.context = context;
		}
		@Override
		public int getCount() {
			return details.size();
		}

		@Override
		public Object getItem(int arg0) {
			return details.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			if(convertView == null){
				convertView = inflater.inflate(2131493019, null);
				holder = new ViewHolder();
				holder.nameView = (TextView)convertView.findViewById(2131297461);
				holder.priceView = (TextView)convertView.findViewById(2131297477);
				holder.amountSpinner = (Spinner)convertView.findViewById(R.id.amount_spinner);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			final CanBuyServiceDetail detail = details.get(index);
			holder.nameView.setText(detail.getName());
			holder.priceView.setText("￥" + detail.getPrice());
			// maxamount arrives as a string, and a non-numeric value makes parseInt throw
			// NumberFormatException. For "3" the spinner offers 0, 1, 2 and 3; for "0" it offers
			// only 0.
			int maxSelectAmount = Integer.parseInt(detail.getMaxamount());
			Integer[] integers = new Integer[maxSelectAmount + 1];
			for(int i = 0; i <= maxSelectAmount; i++){
				integers[i] = i;
			}
			ArrayAdapter<Integer> arrayAdapter = new ArrayAdapter<Integer>(context, android.R.layout.simple_spinner_item, integers);
			holder.amountSpinner.setAdapter(arrayAdapter);
			// A row bound again keeps the amount already chosen, since the new adapter starts at 0.
			holder.amountSpinner.setSelection(detail.getSelectedAmount());
			holder.amountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// position indexes the integers array, so the stored amount equals the spinner
					// value shown.
					detail.setSelectedAmount(integers[position]);
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			
			return convertView;
		}
		
		private class ViewHolder{
			public TextView nameView;
			public TextView priceView;
			public Spinner amountSpinner;
		}
		
	}

	/**
	 * Builds one ListView per service category of every flight, headed by the category title. A
	 * list goes under the outbound section when its flight number equals the first flight's, and
	 * under the return section otherwise. Because serviceMap is a HashMap, flights and categories
	 * are visited in no fixed order.
	 */
	private void buildServiceViews(){
		Iterator iterator = serviceMap.entrySet().iterator();
		int index = 0;
		while(iterator.hasNext()){			
			Map.Entry entry = (Map.Entry)iterator.next();
			HashMap<String, List<CanBuyServiceDetail>> map = (HashMap<String, List<CanBuyServiceDetail>>)entry.getValue();
			String flightno = (String)entry.getKey();
			Iterator iterator2 = map.entrySet().iterator();
			while(iterator2.hasNext()){
				Map.Entry entry2 = (Map.Entry)iterator2.next();
				List<CanBuyServiceDetail> details = (List<CanBuyServiceDetail>)entry2.getValue();
				String title = (String)entry2.getKey();
				
				ListView listView = new CustomListView(this);
				listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				TextView titleView = (TextView)LayoutInflater.from(this).inflate(2131493021, null);
				// An empty category name is shown with a fallback label. The key in serviceMap
				// stays empty, which buildSelectedServices ignores since it drops category names.
				if(title.equals("")){
					title = "其他";
				}
				titleView.setText(title);
				listView.addHeaderView(titleView);
				
				// Only the meal category gets spinner rows with amounts; every other category gets
				// checkbox rows limited to 0 or 1.
				if(title.equals("空中美食")){
					listView.setAdapter(new ServiceCategoryAdapter(this, details));
				}else{
					listView.setAdapter(new ServiceAdapter(this, details));
				}
				
				// The section titles are rewritten for every list added and show the origin and
				// destination city names of flight 0 or flight 1.
				if(flightno.equals(flights.get(0).getFltno())){
					goLayout.addView(listView);
					goTitle.setText("去程(" + flights.get(0).getOricn() + "-" + flights.get(0).getDestcn() + ")");
					
				}else{
					returnLayout.addView(listView);
					returnTitle.setText("回程(" + flights.get(1).getOricn() + "-" + flights.get(1).getDestcn() + ")");
				}
				
			}
			// index counts flights, not lists. With exactly one flight, for example a one-way
			// order, the return section is hidden.
			index++;
			
		}
		
		if(index == 1){
			returnLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Second request of the chain: posts to adoptShopping, stores AddChildModel and shows the
	 * infant or child price. Only for a child does it go on to build the service lists. onFinish
	 * closes the mask opened by loadTripOrder whatever the outcome.
	 */
	private void loadChildPrice(){
		try{
			AsyncHttpUtils.post("/adoptShopping?orderid=" + orderId + "&psgname=" + Uri.encode(passengerName), new JsonHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					Gson gson = new Gson();
				
					addChildModel = gson.fromJson(AddChildModel.replace(response.toString()), AddChildModel.class);
					// A reply without an orderid is treated as an error: the raw reply is toasted
					// and no price or service lists appear.
					if(addChildModel.getOrderid() == null){
						Toast.makeText(AddChild_SelectServiceActivity.this, response.toString(), Toast.LENGTH_LONG).show();
						return;
					}
					
					if(child.getPsgtype().equals("INF")){
						priceView.setText("￥" + addChildModel.getInfprice());
					}else if(child.getPsgtype().equals("CHD")){
						priceView.setText("￥" + addChildModel.getChdprice());
						// Infants get no service lists, so flights and serviceMap stay empty for
						// them.
						loadFlightServices();
					}
					
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONArray response) {
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					ViewTool.buildAlertDialog(AddChild_SelectServiceActivity.this, Utils.NETWORKERROR);
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					ViewTool.buildAlertDialog(AddChild_SelectServiceActivity.this, Utils.NETWORKERROR);
				}
				
				@Override
				public void onFinish() {
					progressDialog.dismiss();
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true as soon as an item with a positive selected amount is found in the category
	 * named as the insurance plan, on any flight. It returns false otherwise, including when
	 * serviceMap is empty.
	 */
	private boolean hasInsuranceSelected(){
		boolean isFoundInsurance = false;
		Iterator iterator = serviceMap.entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry entry = (Map.Entry)iterator.next();
			String flightno = (String)entry.getKey();
			HashMap<String, List<CanBuyServiceDetail>> map = (HashMap<String, List<CanBuyServiceDetail>>)entry.getValue();
			
			Iterator iterator2 = map.entrySet().iterator();
			while(iterator2.hasNext()){
				Map.Entry entry2 = (Map.Entry)iterator2.next();
				List<CanBuyServiceDetail> details = (List<CanBuyServiceDetail>)entry2.getValue();
				for(int i = 0; i < details.size(); i++){
					if(details.get(i).getSelectedAmount() > 0 &&
							entry2.getKey().equals("保险计划")){
						isFoundInsurance = true;
						return isFoundInsurance;
					}
				}
			}
		}
		return isFoundInsurance;
	}
	
	/**
	 * Posts the child, with the services chosen in serviceMap, and the order's existing passenger
	 * to adoptBuyService as a PostParams JSON body. Needs tripOrder to be loaded; if it is still
	 * null, the resulting NullPointerException is caught below, which closes the mask and toasts
	 * the exception text.
	 */
	private void submitServicesOrder(){
		try{
			if(!Utils.isNetWorkAvailable(this)){
    			ViewTool.buildAlertDialog(this,Utils.NETWORKERROR);
    			return;
    		}
			
			progressDialog = ViewTool.showLayerMask(this);
			String url = "/adoptBuyService?orderid=" + orderId + "&psgname=" + Uri.encode(passengerName);
			// The child is listed first and the existing order passenger second.
			ApendPsg apendChild = new ApendPsg(child);
			List<ApendService> selectedServices = buildSelectedServices();
			apendChild.setService(selectedServices);
			
			List<ApendPsg> apendPassengers = new ArrayList<>();
			apendPassengers.add(apendChild);
			
			ApendPsg apendUser = null;
			// The order passenger whose name equals passengerName is sent along. With several
			// matches the last one wins; with none, apendUser stays null and null is added.
			List<TripOrder_Passenger> tripOrder_Passengers = tripOrder.getPsgs();
			for(int i = 0; i < tripOrder_Passengers.size(); i++){
				if(tripOrder_Passengers.get(i).getName().equals(passengerName)){
					apendUser = new ApendPsg(tripOrder_Passengers.get(i));
				}
			}
			apendPassengers.add(apendUser);
			PostParams params = new PostParams();
			params.setOrderid(orderId);
			params.setPsg(apendPassengers);
			Gson gson = new Gson();
			// The body is sent as UTF-8 so non-ASCII names keep their characters.
			String json = gson.toJson(params);
			AsyncHttpUtils.post(this,url, new StringEntity(json, "UTF-8"), new JsonHttpResponseHandler(){
			
				@Override
				public void onSuccess(int statusCode, Header[] arg1,
						JSONObject response) {
						try {
							// getString throws JSONException when the reply lacks orderid; that
							// case toasts the raw reply instead of moving on to seat selection.
							// Otherwise the full reply is passed on as the "result" extra.
							String orderid = response.getString("orderid");
							Intent intent = new Intent(AddChild_SelectServiceActivity.this, AddChild_FlightSelectSeatActivity.class);
							intent.putExtra("result", response.toString());
							intent.putExtra("child", child);
							intent.putExtra("tt", tripType);
							startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(AddChild_SelectServiceActivity.this, response.toString(), Toast.LENGTH_LONG).show();
						}
						
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONArray response) {
					Toast.makeText(AddChild_SelectServiceActivity.this, response.toString(), Toast.LENGTH_LONG).show();
				}

				// Only failures with a text body are reported here, by toasting that body.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					
					Toast.makeText(AddChild_SelectServiceActivity.this, responseString, Toast.LENGTH_LONG).show();
				}

				// The mask is closed after every outcome, success or failure.
				@Override
				public void onFinish() {
					progressDialog.dismiss();
				}
			});
			
		}catch(Exception e){
			e.printStackTrace();
			if(progressDialog != null){
				progressDialog.dismiss();
			}
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Sends the same request as submitServicesOrder but is used for infants: the child goes with
	 * no service list, followed by the matching order passenger.
	 */
	private void submitOrderWithoutServices(){
		try{
			if(!Utils.isNetWorkAvailable(this)){
    			ViewTool.buildAlertDialog(this,Utils.NETWORKERROR);
    			return;
    		}
			
			progressDialog = ViewTool.showLayerMask(this);
			String url = "/adoptBuyService?orderid=" + orderId + "&psgname=" + Uri.encode(passengerName);
			ApendPsg apendChild = new ApendPsg(child);
			
			List<ApendPsg> apendPassengers = new ArrayList<>();
			apendPassengers.add(apendChild);
			
			ApendPsg apendUser = null;
			List<TripOrder_Passenger> tripOrder_Passengers = tripOrder.getPsgs();
			for(int i = 0; i < tripOrder_Passengers.size(); i++){
				if(tripOrder_Passengers.get(i).getName().equals(passengerName)){
					apendUser = new ApendPsg(tripOrder_Passengers.get(i));
				}
			}
			apendPassengers.add(apendUser);
			PostParams params = new PostParams();
			params.setOrderid(orderId);
			params.setPsg(apendPassengers);
			Gson gson = new Gson();
			String json = gson.toJson(params);
			
			
			
			AsyncHttpUtils.post(this,url, new StringEntity(json, "UTF-8"), new JsonHttpResponseHandler(){
			
				@Override
				public void onSuccess(int statusCode, Header[] arg1,
						JSONObject response) {
					try {
						String orderid = response.getString("orderid");
						Intent intent = new Intent(AddChild_SelectServiceActivity.this, AddChild_FlightSelectSeatActivity.class);
						intent.putExtra("result", response.toString());
						intent.putExtra("child", child);
						intent.putExtra("tt", tripType);
						startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(AddChild_SelectServiceActivity.this, response.toString(), Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONArray response) {
					Toast.makeText(AddChild_SelectServiceActivity.this, response.toString(), Toast.LENGTH_LONG).show();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					
					Toast.makeText(AddChild_SelectServiceActivity.this, responseString, Toast.LENGTH_LONG).show();
				}

				@Override
				public void onFinish() {
					progressDialog.dismiss();
				}
			});
			
		}catch(Exception e){
			e.printStackTrace();
			if(progressDialog != null){
				progressDialog.dismiss();
			}
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Receives the bank name, account number and phone under the keys "bank", "bankno" and
	 * "bankp", stores them on the child and then sends the services order. A missing key makes
	 * toString throw on the null value.
	 */
	@Override
	public void handleData(Map<String, Object> data) {
		String bankName = data.get("bank").toString();
		String bankNumber = data.get("bankno").toString();
		String phone = data.get("bankp").toString();
		
		child.setBank(bankName);
		child.setBankno(bankNumber);
		child.setBankp(phone);
		submitServicesOrder();
	}
	
	/**
	 * Turns the flights in addChildModel into serviceMap, keyed by flight number, with each
	 * flight's categories keyed by name, then renders them. Runs only after a successful
	 * adoptShopping reply for a child.
	 */
	private void loadFlightServices(){
		flights = addChildModel.getFlights();
		for(int i = 0; i < flights.size(); i++){
			TripOrder_Flight flight = flights.get(i);
			List<CanBuyServiceModel> serviceModels = flight.getService();
			
			
			
			HashMap<String, List<CanBuyServiceDetail>> map = new HashMap<String, List<CanBuyServiceDetail>>();
			for(int j = 0; j < serviceModels.size(); j++){
				CanBuyServiceModel model = serviceModels.get(j);
				String categoryName = model.getName();
				List<CanBuyServiceDetail> details = model.getDetail();
			
				// A category name repeated within one flight keeps only its last item list;
				// likewise, a repeated flight number replaces the earlier flight's categories.
				map.put(categoryName, details);
			}
			
			serviceMap.put(flight.getFltno(), map);
		}
		
		buildServiceViews();
		
	}

}
