/*
 * Builds one card for a candidate new flight plus one row per passenger, filled from JSON handed
 * in through setters. setFlight, setPassengers and setChangedTickets must all be called before the
 * view is created. A passenger row shows one status text when changedTickets has an entry with
 * that passenger's name, this flight's number and type "CHG", and the other text otherwise. The
 * confirm button hands the flight back to the host activity through OnChangeFlightListener.
 */
package com.garbenia.booking.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.tools.DateUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangeFltFragment extends Fragment {

	private TextView originCityView;
	private TextView destCityView;
	private TextView flightNoView;
	private TextView originTimeView;
	private TextView destTimeView;
	private TextView dateView;
	private Button confirmButton;
	/**
	 * Expected keys: oricn, destcn, fltno, fltdate, oritime, desttime.
	 */
	private JSONObject flight;
	private JSONArray passengers;
	/**
	 * Each entry is matched on psgname, fltno and type.
	 */
	private JSONArray changedTickets;
	private ViewGroup passengerContainer;
	
	public void setChangedTickets(JSONArray changedTickets) {
		this.changedTickets = changedTickets;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.item_change_flt, null);
		originCityView = (TextView) view.findViewById(R.id.chgflt_orgcn_txt);
		destCityView = (TextView) view.findViewById(R.id.chgflt_dstcn_txt);
		flightNoView = (TextView) view.findViewById(R.id.chgflt_fltno_txt);
		dateView = (TextView) view.findViewById(R.id.chgflt_fltdate_txt);
		originTimeView = (TextView) view.findViewById(R.id.chgflt_otime_txt);
		destTimeView = (TextView) view.findViewById(R.id.chgflt_dtime_txt);
		confirmButton = (Button) view.findViewById(R.id.chgflt_confirm_Btn);
		passengerContainer = (ViewGroup) view.findViewById(R.id.chgflt_passenger_Container);
		
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The host activity must implement OnChangeFlightListener, or the cast fails when
				// the button is clicked.
				OnChangeFlightListener activity = (OnChangeFlightListener) getActivity();
				activity.onChangeFlight(flight);
			}
		});
		
		// Any missing key or null array throws, and the empty catch stops filling at that point.
		// Fields and rows not yet filled stay blank or missing.
		try {
			originCityView.setText(flight.getString("oricn"));
			destCityView.setText(flight.getString("destcn"));
			flightNoView.setText(flight.getString("fltno"));
			String date = DateUtils.formatString2(flight.getString("fltdate"));
			dateView.setText(date);
			originTimeView.setText(flight.getString("oritime"));
			destTimeView.setText(flight.getString("desttime"));
			
			for (int i = 0; i < passengers.length(); i++) {
				JSONObject passenger = passengers.getJSONObject(i);
				View itemView = inflater.inflate(R.layout.item_pass_price, null);
				TextView nameTxt = (TextView) itemView.findViewById(R.id.nametxt);
				TextView ticketnoTxt = (TextView) itemView.findViewById(R.id.ticketnotxt);
				TextView priceTxt = (TextView) itemView.findViewById(R.id.price);
				TextView airportFeeTxt = (TextView) itemView.findViewById(R.id.airportfee);
				TextView yqTxt = (TextView) itemView.findViewById(R.id.yq);
				TextView changedTxt = (TextView) itemView.findViewById(R.id.changed);
				
				nameTxt.setText(passenger.getString("name"));
				priceTxt.setText("￥"+passenger.getString("price"));
				airportFeeTxt.setText("￥"+passenger.getString("cn"));
				yqTxt.setText("￥"+passenger.getString("yq"));
				ticketnoTxt.setText(passenger.getString("ticketno"));
				
				boolean isChanged = false;
				// Stops at the first match. Name and flight number both have to match exactly as
				// strings.
				for (int j= 0; j < changedTickets.length(); j++) {
					JSONObject changed = changedTickets.getJSONObject(j);
					if (changed.getString("psgname").
							equals(passenger.getString("name")) &&
							changed.getString("fltno").
							equals(flight.getString("fltno")) && changed.getString("type").equals("CHG")) {
						isChanged = true;
						break;
					}
				}
				
				if (isChanged) {
					changedTxt.setText("已购买");
				}else {
					changedTxt.setText("未购买");
				}
				
				passengerContainer.addView(itemView);
			}
		} catch (Exception e) {
		}
		
		// The view was inflated without a parent, so its layout params are set here: full width
		// and height with 30-pixel top and bottom margins.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		lp.setMargins(0, 30, 0, 30);
		view.setLayoutParams(lp);
		return view;
	}

	public void setPassengers(JSONArray passengers) {
		this.passengers = passengers;
	}

	public void setFlight(JSONObject flight) {
		this.flight = flight;
	}
	
	public interface OnChangeFlightListener{
		public void onChangeFlight(JSONObject passenger);
	}
}
