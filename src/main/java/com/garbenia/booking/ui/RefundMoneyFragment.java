/*
 * Renders one passenger's ticket and refund details, then adds a row for each flight showing that
 * passenger's summed price records and matching seat record. The data arrives through the setters
 * before the view is created. It survives recreation because onSaveInstanceState writes each
 * non-null JSON field as a string and onCreate parses it back. onCreateView matches records to the
 * passenger and the flight by passenger name, payid and flight number. Any JSON read failure shows
 * a toast and returns the view filled only up to that point.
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
import com.garbenia.booking.tools.ViewTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefundMoneyFragment extends Fragment
{
	private JSONObject passenger;
	private JSONArray flights;
	/**
	 * Both record arrays may stay null; onCreateView then skips the price summing, so the totals
	 * show ￥0, or shows the not-yet-chosen seat placeholder.
	 */
	private JSONArray seatRecords = null;
	private JSONArray priceRecords = null;

	public void setPassenger(JSONObject passenger) {
		this.passenger = passenger;
	}
	
	public void setSeatRecords(JSONArray seatRecords)
	{
		this.seatRecords = seatRecords;
	}
	
	public void setPriceRecords(JSONArray priceRecords)
	{
		this.priceRecords = priceRecords;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
		{
			try
			{
				// These keys match the ones written in onSaveInstanceState. A missing key leaves
				// its field unchanged, and a parse error stops the restore of every key after it.
				if (savedInstanceState.containsKey("passenger"))
					this.passenger = new JSONObject(savedInstanceState.getString("passenger"));
				if (savedInstanceState.containsKey("flights"))
					this.flights = new JSONArray(savedInstanceState.getString("flights"));
				if (savedInstanceState.containsKey("seatRecords"))
					this.seatRecords = new JSONArray(savedInstanceState.getString("seatRecords"));
				if (savedInstanceState.containsKey("priceRecords"))
					this.priceRecords = new JSONArray(savedInstanceState.getString("priceRecords"));
			}
			catch (JSONException e)
			{
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Only non-null fields are written, which is why onCreate checks each key with containsKey
		// before parsing.
		if (this.passenger != null)
			outState.putString("passenger", this.passenger.toString());
		if (this.flights != null)
			outState.putString("flights", this.flights.toString());
		if (this.seatRecords != null)
			outState.putString("seatRecords", this.seatRecords.toString());
		if (this.priceRecords != null)
			outState.putString("priceRecords", this.priceRecords.toString());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View passengerConfirmed = inflater.inflate(R.layout.item_orderedpassenger, null);
		// The view fills its parent, with top and bottom margins of 10 and 30 passed through
		// ViewTool.dip2px.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(0, ViewTool.dip2px(this.getActivity(), 10.0F),
				0, ViewTool.dip2px(this.getActivity(), 30.0F));
		passengerConfirmed.setLayoutParams(layoutParams);
		
		TextView psgName = (TextView)passengerConfirmed.findViewById(R.id.passengerName);
		TextView psgType = (TextView)passengerConfirmed.findViewById(R.id.passengerType);
		TextView ticketNo = (TextView)passengerConfirmed.findViewById(R.id.ticketNo);
		TextView idType = (TextView)passengerConfirmed.findViewById(R.id.idType);
		TextView idNo = (TextView)passengerConfirmed.findViewById(R.id.idNo);
		TextView idStatus = (TextView)passengerConfirmed.findViewById(R.id.idStatus);
		TextView prices = (TextView)passengerConfirmed.findViewById(R.id.price);
		TextView taxs = (TextView)passengerConfirmed.findViewById(R.id.tax);
		TextView fees = (TextView)passengerConfirmed.findViewById(R.id.fee);
		ViewGroup flightsInfo = (ViewGroup)passengerConfirmed.findViewById(R.id.flightsInfo);
		
		try
		{
			psgName.setText(this.passenger.getString("name"));
			psgType.setText(ViewTool.constants.get(passenger.getString("psgtype")).toString());
			ticketNo.setText(this.passenger.getString("ticketno"));
			// idtype may be JSON null, in which case the idType view keeps its layout text.
			if(!this.passenger.isNull("idtype"))
				idType.setText(ViewTool.constants.get(passenger.getString("idtype")).toString());
			idNo.setText(this.passenger.getString("idno"));
			
			String status = this.passenger.getString("restatus");
			// N and Y map to fixed status labels; any other value falls back to the third label.
			if ("N".equals(status))
				idStatus.setText("正常");
			else if ("Y".equals(status))
				idStatus.setText("已退票");
			else
				idStatus.setText("其他");
			
			prices.setText("￥" + this.passenger.getString("price"));
			taxs.setText("￥" + this.passenger.getString("tax"));
			fees.setText("￥" + this.passenger.getString("fee"));
			
			
			// Requires setFlights to have been called; each flight inflates one row that is
			// appended to flightsInfo.
			for (int i = 0; i < flights.length(); i++)
			{
				JSONObject f = flights.getJSONObject(i);
				View flightInfo = inflater.inflate(R.layout.item_flights4passenger, null);
				TextView direction = (TextView)flightInfo.findViewById(R.id.direction);
				TextView serviceType = (TextView)flightInfo.findViewById(R.id.serviceType);
				TextView totalFee = (TextView)flightInfo.findViewById(R.id.totalFee);
				TextView totalPrice = (TextView)flightInfo.findViewById(R.id.totalPrice);
				TextView seatno = (TextView)flightInfo.findViewById(R.id.seatNo);
				TextView seatPrice = (TextView)flightInfo.findViewById(R.id.seatPrice);
				TextView seatFee = (TextView)flightInfo.findViewById(R.id.seatFee);
				
				// Index 0 is labelled as the outbound leg and index 1 as the return leg; from
				// index 2 on, the direction view keeps its layout text.
				if (i == 0)
					direction.setText("去程");
				
				if (i == 1)
					direction.setText("回程");
				
				serviceType.setText(f.getString("sercicetype"));
				// Sums every price record for this passenger, payid and flight. For example,
				// records of 300/10 and 200/5 give ￥500 and ￥15; with no match or a null array,
				// both show ￥0.
				int tPrice = 0, tFee = 0;
				if (priceRecords != null)
				{
					for (int j = 0; j < priceRecords.length(); j++)
					{
						JSONObject pr = priceRecords.getJSONObject(j);
						if (pr.getString("psgname").equals(passenger.getString("name"))
								&& passenger.getString("payid").equals(pr.getString("payid"))
								&& pr.getString("fltno").equals(f.getString("fltno")))
						{
							tPrice += pr.getInt("price");
							tFee += pr.getInt("fee");
						}
					}
				}
				
				totalPrice.setText("￥" + tPrice);
				totalFee.setText("￥" + tFee);
				
				// Only the first matching seat record is used. If none matches, the seat fields
				// keep their layout text, while a null array shows the placeholder and ￥0.
				if (seatRecords != null)
				{
					for (int j = 0; j < seatRecords.length(); j++)
					{
						JSONObject seat = seatRecords.getJSONObject(j);
						if (seat.getString("psgname").equals(passenger.getString("name"))
								&& passenger.getString("payid").equals(seat.getString("payid"))
								&& seat.getString("fltno").equals(f.getString("fltno")))
						{
							seatno.setText(seat.getString("seatno"));
							seatPrice.setText("￥" + seat.getString("price"));
							seatFee.setText("￥" + seat.getString("fee"));
							break;
						}
					}
				}
				else
				{
					seatno.setText("还未选座");
					seatPrice.setText("￥0");
					seatFee.setText("￥0");
				}
				flightsInfo.addView(flightInfo);
			}
		}
		catch (JSONException e)
		{
			// The error is reported only as a toast; rows already added stay, and the partly
			// filled view is still returned.
			ViewTool.showToastMsg(this.getActivity());
		}
		return passengerConfirmed;
	}
	
	/**
	 * Must be set before onCreateView runs, since that method iterates this array to build the
	 * flight rows.
	 */
	public void setFlights(JSONArray flights)
	{
		this.flights = flights;
	}
}
