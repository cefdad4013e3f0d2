/*
 * Shows one passenger's name, document number and type, plus the rows on each leg that belong to
 * that passenger, each with its name and price. The host must call setPassenger, setFlights and
 * setPassengers, and setTripType for a round trip, before the view is created. onCreateView keeps
 * the entries of passengers whose fltno matches the first flight, and the second flight for "R",
 * and whose psgname equals the passenger's name. Each filtered array goes to a BasicAdapter that
 * builds rows through defineItemView.
 */
package com.garbenia.booking.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.tools.BasicAdapter;
import com.garbenia.booking.tools.ViewTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderPsgDetailFragment extends Fragment implements
		BasicAdapter.ListItemViewProvider {
	/**
	 * Static and shared by every instance; onCreateView puts the same three entries into it on
	 * each call.
	 */
	private static Map<String, String> psgTypeNames = new HashMap<String, String>();
	private JSONObject passenger;
	private JSONArray flights;
	/**
	 * Only "R" shows the second leg; any other value leaves it hidden.
	 */
	private String tripType = "S";
	private JSONArray passengers;

	public void setTripType(String tripType) {
		this.tripType = tripType;
	}

	public void setPassengers(JSONArray passengers) {
		this.passengers = passengers;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.order_psg_detail, null);
		LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		lps.setMargins(0, 15, 0, 15);
		view.setLayoutParams(lps);

		TextView name = (TextView) view.findViewById(R.id.name);
		TextView cardId = (TextView) view.findViewById(R.id.cardId);
		TextView psgType = (TextView) view.findViewById(R.id.psgType);

		ListView flightInfo = (ListView) view.findViewById(R.id.flightInfo);
		ListView flightInfo2 = (ListView) view.findViewById(R.id.flightInfo2);

		View flightDetail2 = view.findViewById(R.id.flightDetail2);

		psgTypeNames.put("ADT", "成人");
		psgTypeNames.put("CHD", "儿童");
		psgTypeNames.put("INF", "婴儿");

		// If any of the three keys is missing, the error is printed and the fields after it stay
		// blank.
		try {
			name.setText(passenger.getString("name"));
			cardId.setText(passenger.getString("idno"));
			psgType.setText(psgTypeNames.get(passenger.getString("psgtype")));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			JSONObject passenger = null;
			JSONArray passengerArray = new JSONArray();
			for (int j = 0; j < passengers.length(); j++) {
				passenger = passengers.getJSONObject(j);
				// A missing flight, key or passengers array throws into the catch below, so the
				// leg is left without an adapter.
				JSONObject flight = flights.getJSONObject(0);
				if (passenger.getString("fltno").equals(flight.getString("fltno"))&&passenger.getString("psgname").equals(this.passenger.getString("name"))) {
					passengerArray.put(passenger);
				}
			}
			flightInfo.setAdapter(new BasicAdapter(this, passengerArray));
			// Sizes the list to its rows so it fits inside the page.
			ViewTool.setListViewHeight(flightInfo);

		} catch (Exception e) {
			// 数据不全时不显示去程列表
		}

		if (tripType.equals("R")) {
			flightDetail2.setVisibility(View.VISIBLE);
			try {
				JSONObject passenger = null;
				JSONArray passengerArray = new JSONArray();
				for (int j = 0; j < passengers.length(); j++) {
					passenger = passengers.getJSONObject(j);
					// Index 1 is the return flight, so round-trip data needs at least two flights.
					JSONObject flight = flights.getJSONObject(1);
					if (passenger.getString("fltno").equals(
							flight.getString("fltno"))&&passenger.getString("psgname").equals(this.passenger.getString("name"))) {
						passengerArray.put(passenger);
					}
				}
				flightInfo2.setAdapter(new BasicAdapter(this, passengerArray));
				ViewTool.setListViewHeight(flightInfo2);
			} catch (Exception e) {
				// 数据不全时不显示回程列表
			}
		}

		return view;
	}

	public void setPassenger(JSONObject passenger) {
		this.passenger = passenger;
	}


	public void setFlights(JSONArray flights) {
		this.flights = flights;
	}

	@Override
	public View defineItemView(Object data, View convertView, ViewGroup parent,
			String tag) {
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.flight_item_passenger, null);
		JSONObject passenger = (JSONObject) data;

		TextView name = (TextView) view.findViewById(R.id.itemName);
		TextView price = (TextView) view.findViewById(R.id.price);

		try {
			name.setText(passenger.getString("name"));
			// A price of 0 is shown as free, any other value in yuan.
			int carry = passenger.getInt("price");
			if(carry==0){
				price.setText("免费");
			}else{
				price.setText("￥"+carry);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}
}
