/*
 * Builds the refund-details view for one passenger: a header with name, passenger type, ticket
 * number, fare and a combined tax figure, then one inflated row per flight showing the segment
 * label, refund status, the matched seat and price, a list of matching refund lines and their
 * total. The caller must supply the passenger and flights through the setters before onCreateView
 * runs. Seat records and refund records are optional, and null selects the placeholder paths. The
 * inner adapter shares the fragment's inflater and currency symbol. A JSONException stops the
 * build part-way, shows a toast, and still returns the partly filled root.
 */
package com.garbenia.booking.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.tools.ViewTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefundTicketFragment extends Fragment {
	/**
	 * Rebuilt for every flight row from seatRecords, one entry per record; seats holds each
	 * record's "segment" value.
	 */
	private String[] seats;
	private String[] payIds;
	/**
	 * Prefixed to every amount shown, including the adapter's rows, so setCurrencySymbol has to be
	 * called before the view is created.
	 */
	private String currencySymbol = "￥";
	private JSONObject passenger;
	private JSONArray flights;
	/**
	 * When null, each flight row shows "还未选座" with a price of 0.
	 */
	private JSONArray seatRecords = null;
	/**
	 * When null, no adapter is attached to the refund list and every total stays 0.
	 */
	private JSONArray refundRecords = null;
	/**
	 * Kept from onCreateView so that RefundItemAdapter.getView can inflate its rows.
	 */
	private LayoutInflater inflater;

	public void setSeats(JSONArray seats) {
		this.seatRecords = seats;
	}

	/**
	 * Despite the parameter name, this stores the refund records that feed the per-flight list and
	 * total.
	 */
	public void setRefundRecords(JSONArray seats) {
		this.refundRecords = seats;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// It is inflated with no parent, so layout params are set explicitly: full size, with
		// margins of 10 on top and 30 at the bottom.
		View root = inflater.inflate(R.layout.refund_ticket_view, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		lp.setMargins(0, 10, 0, 30);
		root.setLayoutParams(lp);

		this.inflater = inflater;
		// 头部
		TextView name = (TextView) root.findViewById(R.id.name);
		TextView psgtype = (TextView) root.findViewById(R.id.psgtype);
		TextView ticketno = (TextView) root.findViewById(R.id.ticketno);
		// Found through a numeric literal id rather than an R.id constant.
		TextView price = (TextView) root.findViewById(2131297163);
		TextView yqTax = (TextView) root.findViewById(R.id.yq_tax);
		// 中部
		ViewGroup flightLayout = (ViewGroup) root
				.findViewById(R.id.flight_item);
		JSONObject flight;
		try {
			name.setText(passenger.getString("name"));
			// The raw type code is mapped to its display text through ViewTool.constants.
			psgtype.setText(ViewTool.constants
					.get(passenger.getString("psgtype")).toString());
			ticketno.setText(passenger.getString("ticketno"));
			price.setText(currencySymbol + passenger.getString("price"));
			// The three charges are shown as a single sum; for example, tax 50 with yq 0 and cn 50
			// displays "￥100". A missing or non-numeric field throws and falls into the catch.
			int yq = passenger.getInt("tax") + passenger.getInt("yq")
					+ passenger.getInt("cn");
			yqTax.setText(currencySymbol + yq);

			// Only indices 0 and 1 get a segment label ("去程" or "回程"); any further flight keeps
			// the layout's default text.
			for (int i = 0; i < flights.length(); i++) {
				flight = flights.getJSONObject(i);
				View rtview = inflater.inflate(
						R.layout.refund_ticket_intentdetail_flight_item, null);
				TextView segText = (TextView) rtview.findViewById(R.id.seg);
				TextView statusText = (TextView) rtview
						.findViewById(R.id.status);
				TextView seatText = (TextView) rtview.findViewById(R.id.seat);
				TextView priceText = (TextView) rtview.findViewById(2131297155);
				TextView totalText = (TextView) rtview.findViewById(R.id.total);
				ListView itemsListView = (ListView) rtview
						.findViewById(R.id.items);
				if (i == 0) {
					segText.setText("去程");
				}
				if (i == 1) {
					segText.setText("回程");
				}
				// The status comes from the passenger and not from the flight, so every row shows
				// the same value. "N" displays 正常, "Y" displays 已退票, and anything else displays
				// 其他.
				String status = passenger.getString("restatus");
				statusText.setText("其他");
				if (status.equals("N")) {
					statusText.setText("正常");
				}
				if (status.equals("Y")) {
					statusText.setText("已退票");
				}

				// A seat record applies only when its psgname, psgid and fltno all match. Each
				// match overwrites the seat and price text, so the last matching record wins. With
				// no match, both views keep their layout text.
				if (seatRecords != null) {
					payIds = new String[seatRecords.length()];
					seats = new String[seatRecords.length()];
					for (int j = 0; j < seatRecords.length(); j++) {
						JSONObject seatRecord = seatRecords.getJSONObject(j);
						payIds[j] = seatRecord.getString("payid");
						seats[j] = seatRecord.getString("segment");
						if (seatRecord.getString("psgname").equals(
								passenger.getString("name"))
								&& passenger.getString("psgid").equals(
										seatRecord.getString("psgid"))
								&& seatRecord.getString("fltno").equals(
										flight.getString("fltno"))) {
							if (j == 0) {
								seatText.setText(seatRecord
										.getString("seatno"));
								priceText.setText(currencySymbol
										+ seatRecord.getString("price"));
							} else {
								if (seatRecord.getString("segment").equals(
										seats[j - 1])) {
									seatText.setText(seatRecord
											.getString("seatno"));
									priceText.setText(currencySymbol
											+ seatRecord.getString("price"));
								} else {
									seatText.setText(seatRecord
											.getString("seatno"));
									priceText.setText(currencySymbol
											+ seatRecord.getString("price"));
								}

							}

						}
					}

				} else {
					seatText.setText("还未选座");
					priceText.setText(currencySymbol + "0");
				}

				// Refund lines are matched on passenger name and flight number only, and they are
				// copied into a new array so the adapter sees just this row's lines.
				if (refundRecords != null) {
					JSONArray nJSONArray1 = new JSONArray();
					for (int k = 0; k < refundRecords.length(); k++) {
						JSONObject nJSONObject = refundRecords.getJSONObject(k);
						if (nJSONObject.getString("psgname").equals(
								passenger.getString("name"))
								&& nJSONObject.getString("fltno").equals(
										flight.getString("fltno"))) {
							nJSONArray1.put(nJSONObject);
						}
					}
					RefundItemAdapter adapter1 = new RefundItemAdapter(
							nJSONArray1, flight.getString("fltno"));
					itemsListView.setAdapter(adapter1);
					ViewTool.setListViewHeight(itemsListView);
				}
				{

					// Like the list above, the total matches on name and flight number and sums
					// amount times price, so it equals the sum of the listed lines.
					int total = 0;
					if (refundRecords != null) {
						for (int j = 0; j < refundRecords.length(); j++) {
							JSONObject obj = refundRecords.getJSONObject(j);
							if (obj.getString("psgname").equals(
									passenger.getString("name"))
									&& obj.getString("fltno").equals(
											flight.getString("fltno"))) {
								total += obj.getInt("amount") * obj.getInt("price");
							}
						}
					}
					totalText.setText(currencySymbol + total);
				}
				// Rows are appended in the same order as the flights array.
				flightLayout.addView(rtview);
			}

		} catch (JSONException e) {
			// Views set before the failing field keep their values.
			ViewTool.showToastMsg(getActivity());
		}
		return root;
	}

	/**
	 * Lists the refund lines it is given, already filtered. Each row shows the line's name and its
	 * amount multiplied by its price.
	 */
	class RefundItemAdapter extends BaseAdapter {
		private JSONArray items;

		public RefundItemAdapter(JSONArray items, String compareTo) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.length();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JSONObject item = getItem(position);
			View itemView = inflater.inflate(R.layout.refund_ticket_expend_item,
					null);
			TextView text = (TextView) itemView.findViewById(R.id.textview);
			TextView count = (TextView) itemView.findViewById(R.id.count);
			try {
				text.setText(item.getString("name"));
				// The multiplication binds tighter than the string concatenation, so amount 2 and
				// price 30 render as "￥60" and not as "￥230".
				count.setText(currencySymbol
						+ item.getInt("amount") * item.getInt("price"));
			} catch (JSONException e) {
				ViewTool.showToastMsg(getActivity());
			}
			return itemView;
		}

		@Override
		public JSONObject getItem(int position) {
			// Returns null when getJSONObject throws, for example on an out-of-range position.
			try {
				return items.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}

	public void setItems(JSONArray extras) {
	}

	public void setPassenger(JSONObject passenger) {
		this.passenger = passenger;
	}

	public void setFlights(JSONArray flights) {
		this.flights = flights;
	}

	public void setCurrencySymbol(String currencySymbol) {
		this.currencySymbol = currencySymbol;
	}

}
