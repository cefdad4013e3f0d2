/*
 * Builds the view for one flight leg from a FlightInfo and a direction flag that are set through
 * the setters before the view is created, since onCreateView reads both fields. It chooses a
 * layout with stop details when the stop count parses to a positive number and a stop airport name
 * is present, and otherwise a plain layout. It then fills the fields that both layouts share.
 */
package com.garbenia.booking.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.model.FlightInfo;

public class TicketInfoFragment extends Fragment  {
	private FlightInfo flightInfo;
	private int direction;//		0:去程    1:回程
	private TextView tripLabel;
	private TextView flightDateText;
	private TextView serviceTypeText;
	private TextView originCityText;
	private TextView destCityText;
	private TextView originTimeText;
	private TextView destTimeText;
	private TextView aircraftTypeText;
	private TextView remainingSeatsText;
	private TextView originAirportText;
	private TextView destAirportText;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Starts at 0, so a stop count that is missing or can't be parsed falls back to the plain
		// layout.
		int stops = 0;
		try {
			stops = Integer.parseInt(flightInfo.getStops());
	
		} catch (Exception e) {
		}
		String stopaircn = flightInfo.getStopaircn();
		View lay = null;
		if(stops > 0 && !TextUtils.isEmpty(stopaircn)){
			// Inflated with a null parent, so the root's XML layout params are dropped and are set
			// in code at the end of the method.
			lay = inflater.inflate(R.layout.fragment_flightinfo_stop, null);
			String stoparrtime = flightInfo.getStoparrtime();
			String stopdeptime = flightInfo.getStopdeptime();
			flightInfo.getStoptem();
			String stopportcn = flightInfo.getStopportcn();
			TextView stopaircnText = (TextView) lay.findViewById(R.id.text_stopaircn);
			TextView stopporcnText = (TextView)lay.findViewById(R.id.text_stopportcn);
			TextView stopTimeText = (TextView) lay.findViewById(R.id.text_stoptime);
			stopaircnText.setText(stopaircn);
			stopporcnText.setText(stopportcn);
			// Shown as stop arrival then stop departure joined by a dash, e.g. "10:20-11:05".
			stopTimeText.setText(stoparrtime + "-" + stopdeptime);
		} else {
			lay = inflater.inflate(R.layout.fragment_flightinfo, null);
		}
		// These ids are looked up in whichever layout was chosen, so both layouts must contain all
		// of them.
		tripLabel = (TextView) lay.findViewById(R.id.travelling_direction);
		flightDateText = (TextView) lay.findViewById(R.id.flight_date);
		serviceTypeText = (TextView) lay.findViewById(R.id.service_type);
		originCityText = (TextView) lay.findViewById(R.id.text_oricn);
		destCityText = (TextView) lay.findViewById(R.id.text_destcn);
		originTimeText = (TextView) lay.findViewById(R.id.text_oritime);
		destTimeText = (TextView) lay.findViewById(R.id.text_destime);
		aircraftTypeText = (TextView) lay.findViewById(R.id.aircrafttype);
		remainingSeatsText = (TextView) lay.findViewById(R.id.remaining_seats);
		originAirportText = (TextView) lay.findViewById(R.id.text_oriapcn);
		destAirportText = (TextView) lay.findViewById(R.id.text_destapcn);

		// Any value other than 0 gets the return-trip label.
		if (direction == 0) {
			tripLabel.setText("去程");
		}else {
			tripLabel.setText("回程");
		}
		
		// Flight number, two spaces, then month and day taken from fltdate: characters 4–5 give
		// the month and character 6 onward gives the day. Integer.parseInt drops leading zeros, so
		// a fltdate ending in "0305" shows 3月5日.
		String date = flightInfo.getFltno() + "  " + Integer.parseInt(flightInfo.getFltdate().substring(4, 6)) + "月" + Integer.parseInt(flightInfo.getFltdate().substring(6)) + "日";
		flightDateText.setText(date);
		serviceTypeText.setText(flightInfo.getSercicetype());
		originCityText.setText(flightInfo.getOricn());
		destCityText.setText(flightInfo.getDestcn());
		originTimeText.setText(flightInfo.getOritime());
		destTimeText.setText(flightInfo.getDestime());
		aircraftTypeText.setText("机型: " + flightInfo.getAircrafttype());
		remainingSeatsText.setText("余票: " + flightInfo.getNum());
		originAirportText.setText(flightInfo.getOriapcn());
		destAirportText.setText(flightInfo.getDestapcn());
		// Replaces the params lost by inflating with a null parent: fill in both directions, with
		// 10-pixel top and bottom margins.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		params.setMargins(0, 10, 0, 10);
		lay.setLayoutParams(params);
		return lay;
	
	}
    

	public void setFlightInfo(FlightInfo flightInfo) {
		this.flightInfo = flightInfo;
	}

    public void setDirection(int direction){
    	this.direction = direction;
    }

	public void setNote(String content) {
		
	}
}
