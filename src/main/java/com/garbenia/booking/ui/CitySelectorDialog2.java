/*
 * Shows routes in a dialog as a grid of four cells per list row. The adapter's item is the array
 * of up to four LineInfo for one row. Each cell is found by ID to attach a click listener and by
 * tag to fill its text. A cell tap works out the cell's index from its tag, sends that LineInfo to
 * the host activity as a GridLineSelectListener, and dismisses the dialog. selectType chooses
 * whether origin or destination names are shown.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.model.LineInfo;
import com.garbenia.booking.tools.ViewTool;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class CitySelectorDialog2 extends DialogFragment implements
		AdapterView.OnItemClickListener {

	private ListView listView;
	/**
	 * The empty list is replaced by the one given to the constructor.
	 */
	private List<LineInfo> lines = new ArrayList<LineInfo>();
	private String selectType;
	private LineGridAdapter gridAdapter;

	public CitySelectorDialog2(List<LineInfo> lines, String type) {
		this.selectType = type;
		this.lines = lines;
	}
	
	public static interface GridLineSelectListener {

		public void onLineSelected(LineInfo line);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The list sits inside the inflated dialog layout and is found by R.id.list_city.
		View rootView = inflater.inflate(R.layout.dialog_line_selector, null);

		listView = (ListView) rootView.findViewById(R.id.list_city);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		listView.setOnItemClickListener(this);
		gridAdapter = new LineGridAdapter(getActivity(), lines);
		listView.setAdapter(gridAdapter);

		// Wrap-content params let the dialog size itself around the list.
		rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		return rootView;
	}

	/**
	 * Whole-row taps do nothing; selection comes only from the per-cell listeners set in getView.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	/**
	 * Adapter showing the lines in rows of four cells.
	 */
	class LineGridAdapter extends BaseAdapter {

		private List<LineInfo> lines;

		public LineGridAdapter(Context context, List<LineInfo> lines) {
			this.lines = lines;
		}

		/**
		 * Rounds up to whole rows of four: 8 lines give 2 rows, 10 give 2 + 1 = 3, and 0 give 0.
		 */
		@Override
		public int getCount() {
			if (lines.size() % 4 == 0) {
				return lines.size() / 4;
			} else {
				return lines.size() / 4 + 1;
			}
		}

		@Override
		public LineInfo[] getItem(int position) {
			LineInfo[] items = new LineInfo[4];
			int start = position * 4;
			for (int i=0; i<4 && (start + i)<lines.size(); i++) {
				items[i] = lines.get(start + i);
			}
			
			return items;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final LineInfo[] items = getItem(position);

			
			View itemView = (View) getActivity()
					.getLayoutInflater().inflate(R.layout.layout_line_selector_item, null);
			// Each row is full width and 70dp high.
			itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ViewTool.dip2px(getActivity(), 70)));
			

			View gridItem0, gridItem1, gridItem2, gridItem3;
			gridItem0 = itemView.findViewById(R.id.grid_item_0);
			gridItem1 = itemView.findViewById(R.id.grid_item_1);
			gridItem2 = itemView.findViewById(R.id.grid_item_2);
			gridItem3 = itemView.findViewById(R.id.grid_item_3);

			// the last character of a cell's tag is its index in the row
			gridItem0.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					String name = v.getTag().toString();
					// A tag of "grid_item_2" gives index 2, which selects items[2] of this row;
					// the cell tags must be exactly what getView searches for below.
					int index = Integer.parseInt(name.substring(name.length()-1));
					LineInfo line = items[index];
					((GridLineSelectListener) getActivity()).onLineSelected(line);
					dismiss();
					
				}
			});
			gridItem1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String name = v.getTag().toString();
					int index = Integer.parseInt(name.substring(name.length()-1));
					LineInfo line = items[index];
					((GridLineSelectListener) getActivity()).onLineSelected(line);
					dismiss();
				}
			});
			gridItem2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String name = v.getTag().toString();
					int index = Integer.parseInt(name.substring(name.length()-1));
					LineInfo line = items[index];
					((GridLineSelectListener) getActivity()).onLineSelected(line);
					dismiss();
				}
			});
			gridItem3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String name = v.getTag().toString();
					int index = Integer.parseInt(name.substring(name.length()-1));
					LineInfo line = items[index];
					((GridLineSelectListener) getActivity()).onLineSelected(line);
					dismiss();
				}
			});
			
			
			// Only "start" and "arrive" fill the cells; any other type leaves all four cells with
			// layout defaults.
			if (selectType.equals("start")) {
				for (int i=0; i<items.length; i++) {
					
					LineInfo item = items[i];
					// Cells are looked up by the tags "grid_item_0" to "grid_item_3", and the name
					// goes into each cell's first child.
					ViewGroup cell = (ViewGroup)itemView.findViewWithTag("grid_item_" + i);
					if (item != null) {
						((TextView)cell.getChildAt(0)).setText(item.getOricname());
					} else {
						// Empty cells stay INVISIBLE when there are several rows, so the last
						// row's cells line up with full rows above; with one row they are GONE,
						// e.g. 3 lines show only three cells.
						if (getCount() > 1) {
							cell.setVisibility(View.INVISIBLE);
						} else {
							cell.setVisibility(View.GONE);
						}
					}
				}
				
			} else if (selectType.equals("arrive")) {
				for (int i=0; i<items.length; i++) {
					LineInfo item = items[i];
					ViewGroup cell = (ViewGroup)itemView.findViewWithTag("grid_item_" + i);
					if (item != null) {
						((TextView)cell.getChildAt(0)).setText(item.getDestcname());
					} else {
						if (getCount() > 1) {
							cell.setVisibility(View.INVISIBLE);
						} else {
							cell.setVisibility(View.GONE);
						}
					}
				}
			}
			

			return itemView;
		}
	}
}
