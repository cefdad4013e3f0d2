/*
 * A DialogFragment that lists the objects of a JSONArray, one text row per object, showing each
 * object's displayKey field. Tapping a row hands that JSONObject and callbackTag to the host
 * activity and then dismisses the dialog. The host must implement OnDataSelectedListener. setItems
 * and setDisplayKey must be called before the view is created, because onCreateView builds the
 * adapter from items.
 */
package com.garbenia.booking.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.tools.BasicAdapter;
import com.garbenia.booking.tools.ViewTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataSelectDialog extends DialogFragment implements BasicAdapter.ListItemViewProvider,AdapterView.OnItemClickListener {
	private JSONArray items;
	private BaseAdapter adapter;
	private String displayKey;
	/**
	 * Starts as an empty string, so the listener still gets a non-null tag when setCallbackTag is
	 * never called.
	 */
	private String callbackTag="";
	
	public void setCallbackTag(String callbackTag) {
		this.callbackTag = callbackTag;
	}

	public void setDisplayKey(String displayKey){
		this.displayKey=displayKey;
	}
	
	@Override
	public View defineItemView(Object item, View convertView, ViewGroup parent,
			String viewType) {
		// Inflates a fresh row on every call and ignores convertView.
		TextView tv=(TextView) getActivity().getLayoutInflater().inflate(R.layout.list_item, null);
		JSONObject jb=(JSONObject) item;
		try {
			// If the object lacks displayKey, the exception is only printed and the row keeps the
			// layout's own text.
			tv.setText(jb.getString(displayKey));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Every row gets a fixed 300 by 50 size, converted through ViewTool.dip2px.
		tv.setLayoutParams(new AbsListView.LayoutParams(ViewTool.dip2px(getActivity(), 300), ViewTool.dip2px(getActivity(), 50)));
		return tv;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ListView lv=new ListView(this.getActivity());
		adapter=new BasicAdapter(this, items);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		// The title bar is removed here, before the view is returned and the dialog content is
		// shown.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		return lv;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		JSONObject jb;
		try {
			jb = items.getJSONObject(position);
			((OnDataSelectedListener)getActivity()).onDataSelected(jb,callbackTag);
			// Dismissal happens only after the listener returns without a JSONException.
			getDialog().dismiss();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public interface OnDataSelectedListener{
		public void onDataSelected(JSONObject jb,String tag);
	}

	public void setItems(JSONArray items) {
		this.items = items;
	}
}
