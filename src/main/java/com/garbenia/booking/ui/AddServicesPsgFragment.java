/*
 * Shows one passenger's details and, for each flight, the services already bought and the services
 * that can be bought, reporting each checkbox change to the hosting activity. The activity must
 * call setFlights, setPassenger and setServices before the view is created; onCreateView stores
 * the inflater that the three adapters later use. Purchasable services form a two-level list:
 * ServiceGroupAdapter renders groups, each holding a ServiceItemAdapter. Each row of that inner
 * list carries a hidden text with an encoded service key and a checkbox wired to this fragment.
 * onCheckedChanged reads that key back, builds a MyService and passes it to the activity through
 * ServiceSelectListener.
 */
package com.garbenia.booking.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.model.choose.MyService;
import com.garbenia.booking.tools.ViewTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddServicesPsgFragment extends Fragment implements OnCheckedChangeListener {
	/**
	 * passenger and flights are used without a null check in onCreateView. services may stay null,
	 * in which case no bought services are listed.
	 */
	private JSONObject passenger;
	private JSONArray services = null;
	private JSONArray flights;

	/**
	 * Kept from onCreateView for the adapters, which inflate rows only after it has run.
	 */
	private LayoutInflater inflater;
	
	/**
	 * The hosting activity must implement this, since onCheckedChanged casts getActivity() to it.
	 */
	public static interface ServiceSelectListener {
		public void onServiceChecked(MyService service, boolean isChecked);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Climbs from the checkbox to its grandparent row, which must contain the tvservicecode
		// text set by ServiceItemAdapter.
		View parent = (View) buttonView.getParent();
		View pParent = (ViewGroup) parent.getParent();
		TextView textView = (TextView) pParent.findViewById(R.id.tvservicecode);
		String dif = textView.getText().toString();

		// 编码格式: 服务代码_乘客id_1_航班号
		String[] strs = dif.split("_");
		// The key must split into at least four parts, so neither the service code nor the
		// passenger id may contain "_". For example, "X1_7_1_F9" gives the parts X1, 7, 1 and F9,
		// passed in that order.
		MyService service = new MyService(strs[0], strs[1], strs[2], strs[3]);
		((ServiceSelectListener) getActivity()).onServiceChecked(service,
				isChecked);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.item_psg_service, null);
		LayoutParams wrapContent = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Margins are in pixels: 10 above and 30 below each passenger block.
		wrapContent.setMargins(0, 10, 0, 30);
		view.setLayoutParams(wrapContent);

		this.inflater = inflater;

		TextView name = (TextView) view.findViewById(R.id.name);
		TextView type = (TextView) view.findViewById(R.id.psgType);
		TextView idType = (TextView) view.findViewById(R.id.idType);
		TextView idNo = (TextView) view.findViewById(R.id.idNo);
		ViewGroup all_flights_info = (ViewGroup) view.findViewById(R.id.all_flights_info);

		try {
			name.setText(passenger.getString("name"));
			// Passenger type is translated through ViewTool.constants, for example ADT, CHD or
			// INF.
			type.setText(ViewTool.constants.get(passenger.getString("psgtype")).toString());
			Object tempIdType = ViewTool.constants.get(passenger.getString("idtype"));
			// An id type with no entry in the table is shown as its raw value.
			idType.setText((tempIdType==null?passenger.getString("idtype"):tempIdType).toString());
			idNo.setText(passenger.getString("idno"));

			
			for (int i = 0; i < flights.length(); i++) {
				JSONObject flightJson = flights.getJSONObject(i);
				View item = inflater.inflate(R.layout.item_each_flight, null);
				
				TextView lable = (TextView) item.findViewById(R.id.lable);
				ListView selectedSerivceListView = (ListView) item.findViewById(R.id.selectedServices);
				ListView canbuySerivceListView = (ListView) item.findViewById(R.id.canbuyServices);
				if(i==0){
					lable.setText("去程");
				}if(i==1){
					lable.setText("回程");
				}
				
				// Bought services are matched to this passenger by name and to this flight by
				// fltno. The list gets an adapter only when at least one matches.
				if(services!=null){
					JSONArray selectedSerivesJson = new JSONArray();
					for(int j=0;j<services.length();j++){
						JSONObject serviceJson = services.getJSONObject(j);
						if(serviceJson.getString("fltno").equals(flightJson.getString("fltno"))&&
								serviceJson.getString("psgname").equals(passenger.getString("name"))){
							selectedSerivesJson.put(serviceJson);
						}
					}
					if(selectedSerivesJson.length()>0){
						selectedSerivceListView.setAdapter(new ServiceDetailAdapter(selectedSerivesJson,flightJson.getString("fltno")));
						ViewTool.setListViewHeight(selectedSerivceListView);
					}
				}
				// Each flight's service array holds groups; an empty array leaves the purchasable
				// list without an adapter.
				JSONArray groupSerivceJson = flightJson.getJSONArray("service");
				String flightNo = flightJson.getString("fltno");
				if(groupSerivceJson.length()>0){
					ServiceGroupAdapter adapter = new ServiceGroupAdapter(groupSerivceJson,flightNo);
					canbuySerivceListView.setAdapter(adapter);
					ViewTool.setListViewHeight(canbuySerivceListView);
				}
				all_flights_info.addView(item);
			}
			
		} catch (JSONException e) {
			// A JSON error stops filling the remaining flights, but the partly built view is still
			// returned.
			ViewTool.showToastMsg(getActivity());
		}

		return view;
	}
	

	/**
	 * Lists one passenger's bought services for one flight, one row each with name and total
	 * price.
	 */
	class ServiceDetailAdapter extends BaseAdapter{

		private JSONArray modules;

		public ServiceDetailAdapter(JSONArray modules, String flightNo) {
			this.modules = modules;
		}

		@Override
		public int getCount() {
			return modules.length();
		}

		@Override
		public JSONObject getItem(int position) {
			try {
				return modules.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JSONObject each = getItem(position);
			View view = inflater.inflate(R.layout.item_service_each, null);
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView price = (TextView) view.findViewById(R.id.price);
			try {
				name.setText(each.getString("name"));
				// Shows quantity times unit price, so amount 2 at price 50 shows ￥100; both must
				// be integers in the JSON.
				price.setText("￥" + each.getInt("amount") * each.getInt("price"));
			} catch (JSONException e) {
				ViewTool.showToastMsg(getActivity());
			}
			return view;
		}
	}
	
	/**
	 * Each group entry has a name and a detail array of service items. The flight number is passed
	 * on so that item keys include it.
	 */
	class ServiceGroupAdapter extends BaseAdapter{
		private JSONArray services ;
		private String flightNo;
		public ServiceGroupAdapter(JSONArray services, String flightNo) {
			this.services = services;
			this.flightNo = flightNo;
		}

		@Override
		public int getCount() {
			return services.length();
		}

		@Override
		public Object getItem(int position) {
			try {
				return services.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.item_group, null);
			// Entries are cast to JSONObject, so each group entry must be an object.
			JSONObject jGroup = (JSONObject) getItem(position);
			ListView detailListView = (ListView) view.findViewById(R.id.services);
			TextView groupName = (TextView) view.findViewById(R.id.name);
			try {
				groupName.setText(jGroup.getString("name"));
				JSONArray modules = jGroup.getJSONArray("detail");
				// Each group's detail list gets its own adapter and is sized to show all its rows.
				ServiceItemAdapter adapter = new ServiceItemAdapter(modules,flightNo);
				detailListView.setAdapter(adapter);
				ViewTool.setListViewHeight(detailListView);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return view;
		}
		
	}
	
	class ServiceItemAdapter extends BaseAdapter{
		private JSONArray items;
		private String flightNo;

		public ServiceItemAdapter(JSONArray items,String flightNo) {
			this.items = items;
			this.flightNo = flightNo;
		}

		@Override
		public int getCount() {
			return items.length();
		}

		@Override
		public Object getItem(int position) {
			try {
				return items.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh view per row, with convertView not reused, so every row gets its own
			// checkbox and listener.
			View view = inflater.inflate(R.layout.item_module_detail, null);
			JSONObject item = (JSONObject) getItem(position);
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView price = (TextView) view.findViewById(R.id.price);
			TextView tvService = (TextView) view.findViewById(R.id.tvservicecode);
			CheckBox isSelected = (CheckBox) view.findViewById(R.id.isselected);
			try {
				name.setText(item.getString("name"));
				price.setText("￥" + item.getString("price"));
				// Encodes the key read back by onCheckedChanged; the third part is always 1.
				tvService.setText(item.getString("code")+ "_" + passenger.getString("psgid") + "_1_"+flightNo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Every checkbox reports to this fragment, which forwards the change to the activity.
			isSelected.setOnCheckedChangeListener(AddServicesPsgFragment.this);
			return view;
		}
	}
	
	public void setPassenger(JSONObject passenger) {
		this.passenger = passenger;
	}

	/**
	 * Bought services for the whole order; onCreateView filters them per passenger and flight.
	 */
	public void setServices(JSONArray services) {
		this.services = services;
	}

	public void setFlights(JSONArray flights) {
		this.flights = flights;
	}
	
}
