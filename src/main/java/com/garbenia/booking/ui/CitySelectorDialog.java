/*
 * Shows a dialog with a plain list of routes, one row per LineInfo. When selectType is "start" a
 * row shows the origin city name, and when it is "arrive" it shows the destination name. Tapping a
 * row casts the host activity to LineSelectListener, passes it that LineInfo, and closes the
 * dialog, so the host activity must implement the interface.
 */
package com.garbenia.booking.ui;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.model.LineInfo;

import java.util.List;

@SuppressLint("ValidFragment")
public class CitySelectorDialog extends DialogFragment implements
		AdapterView.OnItemClickListener {

	private ListView listView;
	private List<LineInfo> lines;
	private String selectType;
	private LineListAdapter lineAdapter;

	public CitySelectorDialog() {
	}

	/**
	 * Supplies the routes and the label mode; the no-argument constructor leaves both unset.
	 */
	public CitySelectorDialog(List<LineInfo> lines, String selectType) {
		this.lines = lines;
		this.selectType = selectType;
	}

	/**
	 * Implemented by the host activity to receive the tapped route.
	 */
	public static interface LineSelectListener {

		public void onLineSelected(LineInfo line);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The list is built in code and returned as the dialog's whole content.
		listView = new ListView(getActivity());
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		listView.setOnItemClickListener(this);
		lineAdapter = new LineListAdapter(getActivity(), lines);
		listView.setAdapter(lineAdapter);

		// Dims the screen behind the dialog.
		getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		return listView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The list position maps directly to an index in lines.
		LineInfo line = lineAdapter.getItem(position);
		((LineSelectListener) getActivity()).onLineSelected(line);
		dismiss();
	}

	/**
	 * Adapter listing the lines by departure or arrival city name.
	 */
	class LineListAdapter extends BaseAdapter {

		private List<LineInfo> lines;

		public LineListAdapter(Context context, List<LineInfo> lines) {
			this.lines = lines;
		}

		@Override
		public int getCount() {
			return lines.size();
		}

		@Override
		public LineInfo getItem(int position) {
			return lines.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the position as the ID, matching the one-to-one mapping of rows to lines.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LineInfo item = getItem(position);

			// A new row is inflated for every call; convertView is not reused.
			View itemView = getActivity()
					.getLayoutInflater().inflate(R.layout.city_save, null);
			TextView txt = (TextView) itemView.findViewById(R.id.name);

			// Any selectType other than "start" or "arrive" leaves the row with the layout's
			// default text.
			if (selectType.equals("start")) {
				txt.setText(item.getOricname());
			} else if (selectType.equals("arrive")) {
				txt.setText(item.getDestcname());
			}

			return itemView;
		}
	}
}
