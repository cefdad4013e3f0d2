/*
 * Shows a title-less list of labels in a dialog and reports the chosen label and its paired value
 * to the host activity. keys and values are parallel arrays: the label at a row's position is
 * paired with the value at the same position, so values needs at least as many entries as keys.
 * The arrays are saved with the instance state and restored in onCreateView, because the setters
 * are not called again when the dialog is recreated.
 */
package com.garbenia.booking.ui;

import android.os.Bundle;
import android.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garbenia.booking.R;
import com.garbenia.booking.tools.ViewTool;

/**
 * Lists the labels in keys; a tap hands the label and the value at the same index to the host
 * activity, which implements OnKeyValueSelectedListener or SelectedValueHandler, and closes the
 * dialog. setKeys and setValues must be called before the dialog is shown.
 */
public class KeyValueListDialog extends DialogFragment implements AdapterView.OnItemClickListener {
	private String[] keys;
	private String[] values;

	public void setKeys(String[] keys) {
		this.keys = keys;
	}

	public void setValues(String[] values) {
		this.values = values;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that a recreated dialog, built without setKeys and setValues, can rebuild the
		// same list.
		outState.putStringArray("keys", keys);
		outState.putStringArray("values", values);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			keys = savedInstanceState.getStringArray("keys");
			values = savedInstanceState.getStringArray("values");
		}
		ListView lv = new ListView(getActivity());
		// The list is 300 units wide after ViewTool.dip2px and as tall as its rows.
		lv.setLayoutParams(new AbsListView.LayoutParams(ViewTool.dip2px(getActivity(), 300),
				AbsListView.LayoutParams.WRAP_CONTENT));
		lv.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.list_item, keys));
		lv.setOnItemClickListener(this);
		// Done here because the dialog only gets its content view after onCreateView, and a window
		// feature cannot be requested once content has been added.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		return lv;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String key = keys[position];
		// Indexed by the row position, so a values array shorter than keys throws here.
		String value = values[position];
		if (getActivity() instanceof OnKeyValueSelectedListener) {
			((OnKeyValueSelectedListener) getActivity()).onKeyValueSelected(key, value);
		}
		// Both checks are independent, so an activity implementing both interfaces is told twice.
		if (getActivity() instanceof SelectedValueHandler) {
			((SelectedValueHandler) getActivity()).handle(key, value);
		}
		dismiss();
	}

	public interface OnKeyValueSelectedListener {
		void onKeyValueSelected(String key, String value);
	}

	public interface SelectedValueHandler {
		void handle(String key, String value);
	}
}
