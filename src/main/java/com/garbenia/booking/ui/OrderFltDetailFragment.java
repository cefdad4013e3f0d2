/*
 * Renders one flight leg of an order. The host sets the flight JSON, and for a return leg the leg
 * type, before adding the fragment. onCreateView inflates the layout and fills flight number,
 * route, date, aircraft and cabin text from that JSON.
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

import org.json.JSONException;
import org.json.JSONObject;

public class OrderFltDetailFragment extends Fragment {

	/**
	 * Only 1 labels the leg as the return; 0 and any other value give the outbound label.
	 */
	private int legType = 0;
	private JSONObject flight;
	
	public void setLegType(int type){
		legType = type;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = (View)inflater.inflate(R.layout.orderfltview, null);
        // -1 is MATCH_PARENT for both dimensions; the 15-pixel top and bottom margins space
        // stacked legs apart.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);  
        params.setMargins(0, 15, 0, 15);
        view.setLayoutParams(params);
        
        TextView legTypeView = (TextView)view.findViewById(R.id.orderLegType);
        TextView orderFlightView = (TextView)view.findViewById(R.id.orderFlight);
        TextView orderRouteView = (TextView)view.findViewById(R.id.orderRoute);
        TextView orderDateView = (TextView)view.findViewById(R.id.orderDate);
        TextView orderCraftView = (TextView)view.findViewById(R.id.orderCraft);
        TextView orderCarbinView = (TextView) view.findViewById(R.id.orderCarbin);
        
        if(legType == 1){
        	legTypeView.setText("回程");
        }else{
        	legTypeView.setText("去程");
        }
        
        // A missing key stops filling at that field, and the fields set earlier keep their text.
        try {
        	orderFlightView.setText(flight.getString("fltno"));
        	orderRouteView.setText(flight.getString("oricn")+" -- "+flight.getString("destcn"));
        	// fltdate is split after its fourth and sixth characters, e.g. 12345678 shows as
        	// 1234-56-78.
        	orderDateView.setText(flight.getString("fltdate").substring(0, 4) + "-" + flight.getString("fltdate")
        			.substring(4, 6)+"-"+ flight.getString("fltdate").substring(6));
        	orderCraftView.setText(flight.getString("aircrafttype"));
        	orderCarbinView.setText(flight.getString("sercicetype"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
        

        return view;
    }

	/**
	 * Must be called before the view is created, since onCreateView reads the flight without a
	 * null check.
	 */
	public void setFlight(JSONObject flight) {
		this.flight = flight;
	}
	
}
