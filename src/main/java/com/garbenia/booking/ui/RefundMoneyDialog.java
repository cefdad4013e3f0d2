/*
 * Shows a dialog without a title bar that lists passengers from a JSON array, one checkbox per
 * row, and returns the chosen passenger ids to the host activity. The host must call setPassengers
 * before the view is built, because onCreateView passes that array to a BasicAdapter, which calls
 * defineItemView for each row. Checkbox changes update selectedPsgIds. The rows read that list to
 * restore their check state, and the confirm handler joins it into the result it passes to
 * OnDataSelected.handleData.
 */
package com.garbenia.booking.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.tools.BasicAdapter;
import com.garbenia.booking.tools.OnDataSelected;
import com.garbenia.booking.tools.ViewTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefundMoneyDialog extends DialogFragment implements BasicAdapter.ListItemViewProvider,
		CompoundButton.OnCheckedChangeListener {

	private OnDataSelected listener;
	private JSONArray passengers;
	/**
	 * Ids of the checked passengers, in the order they were ticked; defineItemView reads this list
	 * to re-check a row whenever the row is rebuilt.
	 */
	private List<String> selectedPsgIds = new ArrayList<String>();

	@Override
	public View defineItemView(Object itemData, View view,
			ViewGroup viewGroup, String vType) {
		
		JSONObject passenger = (JSONObject)itemData;
		View newView = this.getActivity().getLayoutInflater().inflate(R.layout.item_passenger, null);
		
		TextView psgNameText = (TextView)newView.findViewById(R.id.passengerName);
		CheckBox psgCheckBox = (CheckBox)newView.findViewById(R.id.isChecked);
		
		try {
			psgNameText.setText(passenger.getString("name"));
			// The psgid stored as the tag is what onCheckedChanged reads back to tell which
			// passenger the box belongs to.
			psgCheckBox.setTag(passenger.getString("psgid"));
			psgCheckBox.setChecked(this.selectedPsgIds.contains(passenger.getString("psgid")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The listener is attached only after setChecked, so restoring a new row's checked state
		// does not fire onCheckedChanged and add the id a second time.
		psgCheckBox.setOnCheckedChangeListener(this);
		return newView;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		
		String psgid = button.getTag().toString();
		if (isChecked)
			this.selectedPsgIds.add(psgid);
		else
			this.selectedPsgIds.remove(psgid);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.dialog_refund_change_money, null);
		
		this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		Button confirmButton = (Button)view.findViewById(R.id.confirm);
		ListView passengerList = (ListView)view.findViewById(R.id.selectedPassengers);
		
		// The host activity must implement OnDataSelected, or this cast throws ClassCastException.
		this.listener = (OnDataSelected)this.getActivity();
		view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dismiss();
			}
			
		});
		
		passengerList.setAdapter(new BasicAdapter(this, this.passengers));
		confirmButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				
				// An empty selection shows a prompt toast and leaves the dialog open; the guard
				// also keeps the substring below from getting a negative end index.
				if (selectedPsgIds.size() > 0)
				{
					String ids = "";
					for(int i = 0; i < selectedPsgIds.size(); i++)
						ids += selectedPsgIds.get(i) + ",";
					
					// Drops the trailing comma: ids "12" and "15" build "12,15," and become
					// "12,15", sent with count 2.
					String data = ids.substring(0, ids.length() - 1);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("data", data);
					map.put("count", selectedPsgIds.size());
					listener.handleData(map);
					dismiss();
				}
				else
				{
					ViewTool.showToastMsg(getActivity(), "请选择乘机人");
				}
			}
			
		});
		return view;
	}
	
	public void setPassengers(JSONArray passengers)
	{
		this.passengers = passengers;
	}

}
