/*
 * Renders one passenger row: name, type label, and a price breakdown with a total. The host
 * supplies the passenger JSON and the price JSON through setters before the view is created;
 * onCreateView parses them and reads the flights and trip state from PassengerInfoActivity's
 * static fields. Taps on the edit icon and on the row go to the host activity cast to
 * PassengerActionListener, so the host must implement that interface.
 */
package com.garbenia.booking.ui;

import android.os.Bundle;
import android.util.Log;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garbenia.booking.R;
import com.garbenia.booking.model.FlightInfo;
import com.garbenia.booking.model.Passenger;
import com.garbenia.booking.model.Service;
import com.garbenia.booking.tools.ViewTool;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PassengerInfoFragment extends Fragment {

	private TextView nameText;
	private TextView psgtypeText;
	private TextView totalPriceText;
	private ImageView editButton;
	private String passengerName;
	private String passengerJson;
	private String psgtype;
	/**
	 * Price figures keyed by passenger type prefix, e.g. "adtprice", "chdyq", "infcn", "inftax",
	 * each read as an int.
	 */
	private JSONObject priceJson;
	private TextView ticketPriceText, fuelText, airportTaxText, otherTaxText,
			departServiceText, returnServiceText;

	/**
	 * onEditPassenger receives this fragment and the passenger's name; onSelectPassenger receives
	 * the passenger JSON and this fragment's tag as status.
	 */
	public interface PassengerActionListener {
		void onEditPassenger(PassengerInfoFragment pf, String name);

		void onSelectPassenger(String passenger, String status);
	}

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public PassengerInfoFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.passenger_select_row,null);
		nameText = (TextView) rootView.findViewById(R.id.passenger_info_name);
		psgtypeText = (TextView) rootView
				.findViewById(R.id.passenger_info_psgtype);
		totalPriceText = (TextView) rootView
				.findViewById(R.id.passenger_info_totalPrice);

		editButton = (ImageView) rootView
				.findViewById(R.id.passenger_select_edit);
		ticketPriceText = (TextView) rootView
				.findViewById(R.id.passenger_info_ticketPrice);
		fuelText = (TextView) rootView.findViewById(R.id.passenger_info_fuel);
		airportTaxText = (TextView) rootView
				.findViewById(R.id.passenger_info_airportTax);
		otherTaxText = (TextView) rootView
				.findViewById(R.id.passenger_info_otherTax);
		departServiceText = (TextView) rootView
				.findViewById(R.id.passenger_info_departService);
		returnServiceText = (TextView) rootView
				.findViewById(R.id.passenger_info_returnService);

		// setPassengerJson must have been called before the view is created.
		Passenger p = new Gson().fromJson(passengerJson, Passenger.class);
		passengerName = p.getName();
		psgtype = p.getPsgtype();

		Map<String, String> psgTypeMap = new HashMap<String, String>();
		psgTypeMap.put("ADT", "成人");
		psgTypeMap.put("CHD", "儿童");
		psgTypeMap.put("INF", "婴儿");
		nameText.setText(passengerName);
		// A type outside the three codes gets null from the map.
		psgtypeText.setText(psgTypeMap.get(psgtype));
		editButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The host is looked up at click time, so it must still be attached and implement
				// the listener.
				PassengerActionListener actionListener = (PassengerActionListener) getActivity();
				actionListener.onEditPassenger(PassengerInfoFragment.this,
						passengerName);
			}
		});
		FlightInfo departFlight = PassengerInfoActivity.goFlight;
		FlightInfo returnFlight = PassengerInfoActivity.returnFlight;
		int tripState = PassengerInfoActivity.tripState;
		List<Service> serviceList = p.getService();
		int totalPrice = 0;
		// Total is fare plus fuel, airport and other tax plus services matched by flight number,
		// e.g. adult 1000 + 50 + 50 + 0 with one 30 outbound service gives "￥1130".
		try {
			if (psgtype.equals("ADT")) {
				int ticketPrice = priceJson.getInt("adtprice");
				ticketPriceText.setText("票价￥" + ticketPrice);
				ticketPriceText.setVisibility(View.VISIBLE);
				int fuel = priceJson.getInt("adtyq");
				fuelText.setText("燃油￥" + fuel);
				fuelText.setVisibility(View.VISIBLE);
				int airportTax = priceJson.getInt("adtcn");
				airportTaxText.setText("机建￥" + airportTax);
				airportTaxText.setVisibility(View.VISIBLE);
				int otherTax = priceJson.getInt("adttax");
				totalPrice += (ticketPrice + fuel + airportTax + otherTax);
				otherTaxText.setText("其他税费￥" + otherTax);
				otherTaxText.setVisibility(View.VISIBLE);
				int departServices = 0;
				int returnServices = 0;
				for (int i = 0; i < serviceList.size(); i++) {
					Service s = serviceList.get(i);
					if (s.getFlightno().equals(departFlight.getFltno()))
						departServices += Integer.parseInt(s.getPrice());
					// Return services are summed only when tripState is 1; a service whose flight
					// number matches both flights counts twice.
					if (tripState == 1
							&& s.getFlightno().equals(returnFlight.getFltno()))
						returnServices += Integer.parseInt(s.getPrice());
				}
				totalPrice += departServices;
				departServiceText.setText("去程附加￥" + departServices);
				departServiceText.setVisibility(View.VISIBLE);
				if (tripState == 1) {
					returnServiceText.setText("回程附加￥" + returnServices);
					totalPrice += returnServices;
					returnServiceText.setVisibility(View.VISIBLE);
				}
				totalPriceText.setText("￥" + totalPrice);
			} else if (psgtype.equals("CHD")) {
				int ticketPrice = priceJson.getInt("chdprice");
				ticketPriceText.setText("票价￥" + ticketPrice);
				ticketPriceText.setVisibility(View.VISIBLE);
				int fuel = priceJson.getInt("chdyq");
				fuelText.setText("燃油￥" + fuel);
				fuelText.setVisibility(View.VISIBLE);
				int airportTax = priceJson.getInt("chdcn");
				airportTaxText.setText("机建￥" + airportTax);
				airportTaxText.setVisibility(View.VISIBLE);
				int otherTax = priceJson.getInt("chdtax");
				totalPrice += (ticketPrice + fuel + airportTax + otherTax);
				otherTaxText.setText("其他税费￥" + otherTax);
				otherTaxText.setVisibility(View.VISIBLE);

				int departServices = 0;
				int returnServices = 0;
				for (int i = 0; i < serviceList.size(); i++) {
					Service s = serviceList.get(i);
					if (s.getFlightno().equals(departFlight.getFltno()))
						departServices += Integer.parseInt(s.getPrice());
					if (tripState == 1
							&& s.getFlightno().equals(returnFlight.getFltno()))
						returnServices += Integer.parseInt(s.getPrice());
				}
				totalPrice += departServices;
				departServiceText.setText("去程附加￥" + departServices);
				departServiceText.setVisibility(View.VISIBLE);
				if (tripState == 1) {
					returnServiceText.setText("回程附加￥" + returnServices);
					totalPrice += returnServices;
					returnServiceText.setVisibility(View.VISIBLE);
				}
				totalPriceText.setText("￥" + totalPrice);
			} else if (psgtype.equals("INF")) {
				int infprice = priceJson.getInt("infprice");
				ticketPriceText.setText("票价￥" + infprice);
				ticketPriceText.setVisibility(View.VISIBLE);
				int infyq = priceJson.getInt("infyq");
				fuelText.setText("燃油￥" + infyq);
				fuelText.setVisibility(View.VISIBLE);
				int infcn = priceJson.getInt("infcn");
				airportTaxText.setText("机建￥" + infcn);
				airportTaxText.setVisibility(View.VISIBLE);
				int inftax = priceJson.getInt("inftax");
				otherTaxText.setText("其他税费￥" + inftax);
				otherTaxText.setVisibility(View.VISIBLE);
				totalPrice += (infprice + infyq + infcn + inftax);
				totalPriceText.setText("￥" + totalPrice);
			}
		} catch (Exception e) {
			// A missing price key, a null priceJson or a non-numeric service price is only logged;
			// views not reached keep their inflated state and the total may stay unset.
			Log.e("PassengerInfoFragment", "Failed to build price breakdown", e);
		}
		// Fixed 90dp row height across the full width.
		rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewTool.dip2px(getActivity(), 90.0F)));
		rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PassengerActionListener actionListener = (PassengerActionListener) getActivity();
				// The tag is whatever the host gave when adding this fragment.
				actionListener.onSelectPassenger(passengerJson, getTag());
			}
		});
		return rootView;
	}

	public void setTripType(int trip) {
	}

	/**
	 * Must be set before onCreateView runs, since the prices are read only there.
	 */
	public void setPriceInfo(JSONObject priceInfo) {
		this.priceJson = priceInfo;
	}

	/**
	 * Also needed before onCreateView; the same JSON is handed back unchanged on row tap.
	 */
	public void setPassengerJson(String passenger) {
		this.passengerJson = passenger;
	}
}
