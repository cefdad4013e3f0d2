/*
 * Shows a ticket passed in as a JSON string in the "data" intent extra. Four header fields are
 * filled first, then one row per element of "flights" is inflated and appended to the flights
 * container. A missing key stops the work at that point and shows a long toast; rows already
 * appended stay on screen.
 */
package com.garbenia.booking.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenia.booking.R;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.ViewTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckTicketInfo extends BaseActivity {

	/**
	 * Each flight row is appended here, in array order.
	 */
	private ViewGroup flightContainer;
	private TextView idNoText, nameText, pnrText, ticketNoText;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_ticket_info);

	    ActionBarUtils.setAll(this, "客票信息");
	    slidingMenu = SlidingMenuTool.setSlidingMenu(this);
	    
	    nameText = (TextView) findViewById(R.id.ticket_info_name);
	    idNoText = (TextView) findViewById(R.id.ticket_info_idno);
	    pnrText = (TextView) findViewById(R.id.ticket_info_pnr);
	    ticketNoText = (TextView) findViewById(R.id.ticket_no);
	    
	    flightContainer = (ViewGroup)findViewById(R.id.flights_container);
	    
	    Intent intent = getIntent();
		try {
			// The whole screen depends on this extra: name, ID, PNR, ticket number and the
			// "flights" array are all read from it.
			JSONObject baseInfo = new JSONObject(intent.getStringExtra("data"));
			nameText.setText(baseInfo.getString("psgname"));
			idNoText.setText(baseInfo.getString("psgidno"));
			pnrText.setText(baseInfo.getString("pnr"));
			ticketNoText.setText(baseInfo.getString("ticketno"));
			
			JSONArray flights = baseInfo.getJSONArray("flights");
			for (int i=0; i<flights.length(); i++) {
				
				JSONObject flight = flights.getJSONObject(i);
				
				// Inflated without a parent, so each row gets explicit full-width, 50dp-high
				// layout params before it is added.
				View flightView = inflater.inflate(R.layout.flight_list_item, null);
				TextView flightNoText, departureDateText, timeAndPortText, airplaneText, stateText;
				flightNoText = (TextView)flightView.findViewById(R.id.flight_item_flight_no);
				departureDateText = (TextView)flightView.findViewById(R.id.flight_item_departure_date);
				timeAndPortText = (TextView)flightView.findViewById(R.id.flight_item_departure_port);
				airplaneText = (TextView)flightView.findViewById(R.id.flight_item_airplane_type);
				stateText = (TextView)flightView.findViewById(R.id.flight_item_state);
				
				flightNoText.setText(flight.getString("flightno"));
				departureDateText.setText(flight.getString("flightdate"));
				// Departure and arrival times share one field joined by "/", e.g. "08:00/10:30".
				timeAndPortText.setText(flight.getString("departuretime") +"/"+ flight.getString("arrivaltime"));
				airplaneText.setText(flight.getString("aircafttype"));
				stateText.setText(flight.getString("status"));		

				flightView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						ViewTool.dip2px(this, 50)));
				flightContainer.addView(flightView);

			}
		} catch (JSONException e) {
			// Reached on the first missing key; header texts and rows set before that point
			// remain.
			e.printStackTrace();
			Toast.makeText(this, "客票信息不完整", Toast.LENGTH_LONG).show();
		}

    }
	
}
