/*
 * Shows a flight's services as a list, each with a nested list of its options as checkboxes, and
 * reports checkbox changes to the host activity through ServiceCheckListener. setFlightInfo must
 * be called before the view is created, since onCreateView and both adapters read flightInfo;
 * setPassenger and setFlightDirection are optional. An option starts checked when the passenger
 * already holds a service with the same code on this flight number. Because the lists are nested,
 * fitListToContent fixes the outer list and each inner list to the height of their rows.
 */
package com.garbenia.booking.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.model.FlightInfo;
import com.garbenia.booking.model.Passenger;
import com.garbenia.booking.model.Service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ServicesFragment extends Fragment{

	ListView servicesList;
	TextView fltTitle;
	
	/**
	 * 为其选择服务的乘客，可为null
	 */
	private Passenger passenger = null; 
	/**
	 * 航线信息
	 */
	private FlightInfo flightInfo;
	/**
	 * 0：去程。1：回程
	 */
	private int flightDirection = 0;
	/**
	 * Kept from onCreateView so both adapters can inflate their rows.
	 */
	private LayoutInflater inflater;
	/**
	 * The host activity, cast to ServiceCheckListener on every report, so the host must implement
	 * that interface.
	 */
	private Activity activity;
	
	/**
	 * 服务选中状态的接口
	 */
	public interface ServiceCheckListener{
		/**
		 * 服务发生改变时被调用
		 * @param changedService 发生改变的服务
		 * @param isChecked 是否为选中状态
		 */
		public int onServiceChecked(final Service changedService,Boolean isChecked);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_services, null);
		
		fltTitle = (TextView)view.findViewById(R.id.services_flight_no);
		servicesList = (ListView)view.findViewById(R.id.services_list);
		this.inflater = inflater;
		activity = getActivity();
		
		
		// Direction 1 replaces the default outbound label with the return label.
		fltTitle.setText(flightInfo.getFltno()+"（去程）");
		if (flightDirection == 1) {
			fltTitle.setText(flightInfo.getFltno()+"（回程）");
		}
		
		ServicesAdapter adapter = new ServicesAdapter();
		servicesList.setAdapter(adapter);
		fitListToContent(servicesList);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		// Top and bottom margins of 30 px separate this fragment's view from its neighbours.
		layoutParams.setMargins(0, 30, 0, 30);
		view.setLayoutParams(layoutParams);
		return view;
	}
	/**
	 * 服务列表的适配器
	 * 加载每一项服务，和此项服务的详细项目
	 */
	class ServicesAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return flightInfo.getServices().size();
		}
		@Override
		public Service getItem(int position) {
			
			return (Service) flightInfo.getServices().get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Service item = getItem(position);
			
			List<Service> detail = item.getDetail();
			// Sorts the options by ascending whole-number price, in place, on every call. A price
			// that is not an integer string, such as "12.5", makes parseInt throw. The order
			// matters because ServiceDetailAdapter indexes its checked states by position in this
			// list.
			Collections.sort(detail, new Comparator<Service>(){

				@Override
				public int compare(Service lhs, Service rhs) {
					int lPrice = Integer.parseInt(lhs.getPrice());
					int rPrice = Integer.parseInt(rhs.getPrice());
					
					if (lPrice > rPrice) {
						return 1;
					}
					if(lPrice < rPrice){
						return -1;
					}
					return 0;
				}
			});
			item.setDetail(detail);
			
			
			View serviceItem = inflater.inflate(R.layout.item_services, null);
			TextView serviceItemName = (TextView) serviceItem.findViewById(R.id.service_item_name);
			ListView serviceItemDetail = (ListView) serviceItem.findViewById(R.id.service_item_detail);
			serviceItemName.setText(item.getName());
			
			ServiceDetailAdapter serviceDetailAdapter = new ServiceDetailAdapter(item);
			serviceItemDetail.setAdapter(serviceDetailAdapter);
			// Sizes the inner list to fit all of its options, so none are hidden inside the outer
			// row.
			fitListToContent(serviceItemDetail);
			
			return serviceItem;
		}

	}
	
	class ServiceDetailAdapter extends BaseAdapter{
		private Service service;
		/**
		 * One entry per option, in the sorted order of the service's detail list, so redrawn rows
		 * keep the user's ticks.
		 */
		private ArrayList<Boolean> checkedStates;
		
		public ServiceDetailAdapter(Service service){
			this.service = service;
			checkedStates = new ArrayList<Boolean>(getCount());

			// Each option starts unchecked and becomes checked when any of the passenger's
			// services has the same code and flightInfo's flight number. With no passenger, all
			// options stay unchecked.
			for (int j = 0; j < getCount(); j++) {
				checkedStates.add(false);
				Service mService =  this.getItem(j);
				if (passenger != null) {
					List<Service> selectedServices = passenger.getService();
					for (int i = 0; i < selectedServices.size(); ++i) {
						Service s = selectedServices.get(i);
						
						if (s.getCode().equals(mService.getCode())
								&& s.getFlightno().equals(flightInfo.getFltno())) {
							checkedStates.set(j, true);
						}
					}
				}
			}
		}
		@Override
		public int getCount() {
			return service.getDetail().size();
		}

		@Override
		public Service getItem(int position) {
			return (Service) service.getDetail().get(position);
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			final Service serviceItem =  getItem(position);
			
			View servicebox = inflater.inflate(R.layout.item_service_box, null);
			
			final CheckBox serviceCheckbox = (CheckBox) servicebox.findViewById(R.id.service_checkbox);
			TextView boxValue = (TextView) servicebox.findViewById(R.id.service_box_value);

			boxValue.setText(serviceItem.getName()+"\t"+ "￥" + serviceItem.getPrice());
			
			
			// Restoring the state before the listener is attached keeps this setChecked from
			// firing onCheckedChanged.
			serviceCheckbox.setChecked(checkedStates.get(position));
			
			
			// For the "精打细算" service type, the ACCIDENTINS option reports its current state every
			// time its row is drawn, including the draws made by fitListToContent, and not only
			// when it is toggled.
			if (flightInfo.getSercicetype().equals("精打细算") && 
					serviceItem.getCode().equals("ACCIDENTINS")) {
				ServiceCheckListener listener = (ServiceCheckListener) activity;
				serviceItem.setFlightno(flightInfo.getFltno());
				serviceItem.setValue("1");
				
				Log.e("测试", "getView()->复选框状态改变->"+serviceCheckbox.isChecked());
				listener.onServiceChecked(serviceItem, serviceCheckbox.isChecked());
			}
			
			serviceCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
					// Stores the new state first so later redraws show it, then reports the option
					// tagged with this flight number and value "1".
					checkedStates.set(position, isChecked);
					
					ServiceCheckListener listener = (ServiceCheckListener) activity;
					serviceItem.setFlightno(flightInfo.getFltno());
					serviceItem.setValue("1");
					
					Log.e("测试", "复选框状态改变");
					listener.onServiceChecked(serviceItem, isChecked);
					
					if (isChecked) {
						// Any tick casts the host to PassengerAddNew6. For ACCDELAYINS,
						// BankInfoDialog opens when the passenger's bank or bank number is empty.
						boolean isAccDelayIns = serviceItem.getCode().equals("ACCDELAYINS");
						PassengerAddNew6 pa = ((PassengerAddNew6) getActivity());
						Passenger psg = pa.getPassenger();
						if (isAccDelayIns) {
							if (TextUtils.isEmpty(psg.getBank()) 
									|| TextUtils.isEmpty(psg.getBankno())) {
								new BankInfoDialog().show(pa.getFragmentManager(),null);
							}
						}
					}
				}
			});
			return servicebox;
		}
	}
	
	public void setPassenger(Passenger passenger) {
		this.passenger = passenger;
	}
	
	public void setFlightInfo(FlightInfo flightInfo) {
		this.flightInfo = flightInfo;
	}
	
	public void setFlightDirection(int direction) {
		this.flightDirection = direction;
	}
	
	/**
	 * 按所有子项的高度设置ListView的高度
	 * @param myListView 要调整高度的ListView
	 */
	private void fitListToContent(ListView myListView) {
		
		// With no adapter, the height is left unchanged.
		ListAdapter listAdapter = myListView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		// Each row is built fresh, measured without constraints, and its height added to the
		// total.
		for (int i = 0; i < listAdapter.getCount(); i++) {
			
			View listItem = listAdapter.getView(i, null, myListView);
			listItem.measure(0, 0);
			
			totalHeight += listItem.getMeasuredHeight();
		}
		
		ViewGroup.LayoutParams params = myListView.getLayoutParams();
		// Adds one divider between each pair of rows. Example: three rows of 40 px and a 2 px
		// divider give 120 + 2 × 2 = 124 px.
		params.height = totalHeight + (myListView.getDividerHeight() * (listAdapter.getCount() - 1));
		myListView.setLayoutParams(params);
	}

	
}
