/*
 * Lists the extra services already bought on a trip. Rows are built from the given list in order,
 * and each row view keeps its four text fields in a ViewHolder tag, so recycled rows skip the
 * lookups. tripType, fixed at construction, decides whether the flight number carries an
 * international mark.
 */
package com.garbenia.booking.ui.additional;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.model.additional.AlreadyBuyService;

import java.util.List;

/**
 * Rows of the services already bought on the trip: flight, passenger, service name and the price
 * paid. tripType is the trip's "tt" value; "I" marks an international trip, whose rows also say so.
 */
public class AlreadyBuyServiceAdapter extends BaseAdapter {
	private List<AlreadyBuyService> services;
	private String tripType;
	private LayoutInflater inflater;

	/**
	 * The list is kept as given, so the caller's changes appear after notifyDataSetChanged.
	 */
	public AlreadyBuyServiceAdapter(Context context, List<AlreadyBuyService> services, String tripType) {
		this.services = services;
		this.tripType = tripType;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return services.size();
	}

	@Override
	public Object getItem(int position) {
		return services.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id; services have no id of their own here.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows are inflated once and their text views cached; recycled rows reuse the cached
		// holder.
		if (convertView == null) {
			// Inflated without a parent, so the row root's layout parameters from XML are not
			// applied.
			convertView = inflater.inflate(R.layout.already_buy_service_listitem, null);
			holder = new ViewHolder();
			holder.flightText = (TextView) convertView.findViewById(R.id.bought_service_flight);
			holder.nameText = (TextView) convertView.findViewById(R.id.bought_service_psgname);
			holder.serviceText = (TextView) convertView.findViewById(R.id.bought_service_name);
			holder.priceText = (TextView) convertView.findViewById(R.id.bought_service_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AlreadyBuyService service = services.get(position);
		// For a trip of type "I", flight "AB12" shows as "AB12(国际)"; any other value, or null,
		// shows the bare number.
		holder.flightText.setText("I".equals(tripType) ? service.getFltno() + "(国际)" : service.getFltno());
		holder.nameText.setText(service.getPsgname());
		// Type name and service name joined by one space.
		holder.serviceText.setText(service.getTypename() + " " + service.getName());
		// The price is prefixed with the yuan sign, so 30 shows as "￥30".
		holder.priceText.setText("￥" + service.getSaleprice());
		return convertView;
	}

	private class ViewHolder {
		private TextView flightText;
		private TextView nameText;
		private TextView serviceText;
		private TextView priceText;
	}
}
