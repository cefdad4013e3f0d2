/*
 * Shows a read-only summary card for one flight taken from a JSON object given through setFlight
 * before the view is created. It fills in cities, flight number, date, times and aircraft type.
 * The stop count and the changeStatus value each choose which label text is shown.
 */
package com.garbenia.booking.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.tools.DateUtils;

import org.json.JSONObject;

public class ChangeFltInfoFragment extends Fragment {

	private TextView originCityView;
	private TextView destCityView;
	private TextView flightNoView;
	private TextView originTimeView;
	private TextView destTimeView;
	private TextView dateView;
	private TextView aircraftView;
	private TextView stopsView;
	private TextView statusView;
	private JSONObject flight;
	/**
	 * 0 selects the first status label and 1 the second. Any other value leaves the status view as
	 * the layout defines it.
	 */
	private int changeStatus = 0;
	
	public void setChangeStatus(int changeStatus) {
		this.changeStatus = changeStatus;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.item_flt_info_simple, null);
		originCityView = (TextView) view.findViewById(R.id.flt_orgcn_txt);
		destCityView = (TextView) view.findViewById(R.id.flt_dstcn_txt);
		flightNoView = (TextView) view.findViewById(R.id.flt_no_txt);
		dateView = (TextView) view.findViewById(R.id.flt_date_txt);
		originTimeView = (TextView) view.findViewById(R.id.flt_otime_txt);
		destTimeView = (TextView) view.findViewById(R.id.flt_dtime_txt);
		aircraftView = (TextView) view.findViewById(R.id.flt_aircraft_txt);
		stopsView = (TextView) view.findViewById(R.id.flt_stops_txt);
		statusView = (TextView) view.findViewById(R.id.flt_status_txt);
		
		// A missing key or a null flight throws, and the empty catch leaves the remaining fields
		// unfilled.
		try {
			originCityView.setText(flight.getString("oricn"));
			destCityView.setText(flight.getString("destcn"));
			flightNoView.setText(flight.getString("fltno"));
			String date = DateUtils.formatString2(flight.getString("fltdate"));
			dateView.setText(date);
			originTimeView.setText(flight.getString("oritime"));
			destTimeView.setText(flight.getString("desttime"));
			aircraftView.setText("机型:"+flight.getString("aircrafttype"));
			
			int stops = flight.getInt("stops");
			// Zero stops shows a fixed text. Otherwise the count is put into the label, so 2 stops
			// shows the number 2.
			if (stops == 0) {
				stopsView.setText("中途无停留");
			}else {
				stopsView.setText("中途停留:"+flight.getInt("stops")+"站");
			}
			
			if (changeStatus == 0) {
				statusView.setText("待改期航班");
			}else if(changeStatus == 1){
				statusView.setText("改期后航班");
			}
			
		} catch (Exception e) {
		}
		
		// Inflated without a parent, so the layout params are set here: full width, wrapped height
		// and 30-pixel top and bottom margins.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 30, 0, 30);
		view.setLayoutParams(lp);
		return view;
	}

	public void setFlight(JSONObject flight) {
		this.flight = flight;
	}
}
