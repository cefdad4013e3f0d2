/*
 * Lists the seats picked so far, one row per seat. Rows follow the list's order, and each row
 * caches its four text views in a ViewHolder tag so recycled rows skip the view lookups. No row is
 * editable here; any change to the choice goes through the caller's list.
 */
package com.garbenia.booking.ui.additional;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.model.choose.SelectSeatModel;

import java.util.List;

/**
 * Rows of the seats chosen so far: flight, passenger, seat number and price. The adapter keeps the
 * caller's list, so notifyDataSetChanged shows the caller's changes.
 */
public class SelectedSeatAdapter extends BaseAdapter {
	private List<SelectSeatModel> seats;
	private LayoutInflater inflater;

	public SelectedSeatAdapter(Context context, List<SelectSeatModel> seats) {
		this.seats = seats;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return seats.size();
	}

	@Override
	public Object getItem(int position) {
		return seats.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position stands in for an id, since the model carries none here.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only new rows are inflated and looked up; recycled ones reuse the holder stored as their
		// tag.
		if (convertView == null) {
			// Inflated with a null parent, so the row root's XML layout parameters are not
			// applied.
			convertView = inflater.inflate(R.layout.selected_seat_listitem, null);
			holder = new ViewHolder();
			holder.flightText = (TextView) convertView.findViewById(R.id.selected_seat_flight);
			holder.nameText = (TextView) convertView.findViewById(R.id.selected_seat_psgname);
			holder.seatText = (TextView) convertView.findViewById(R.id.selected_seat_seatno);
			holder.priceText = (TextView) convertView.findViewById(R.id.selected_seat_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SelectSeatModel seat = seats.get(position);
		// The texts are set for every row, so a recycled row never keeps the previous passenger's
		// data.
		holder.flightText.setText(seat.getFlightno());
		holder.nameText.setText(seat.getPsgname());
		holder.seatText.setText(seat.getSeatno());
		// The price gets a yuan sign in front: a price of 50 shows "￥50".
		holder.priceText.setText("￥" + seat.getPrice());
		return convertView;
	}

	private class ViewHolder {
		private TextView flightText;
		private TextView nameText;
		private TextView seatText;
		private TextView priceText;
	}
}
