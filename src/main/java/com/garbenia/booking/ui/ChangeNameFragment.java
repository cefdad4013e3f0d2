/*
 * Shows one passenger's row on the name change screen: the current name, ID type and number, and
 * the change price, with fields for a new surname and given name. The host must call setOrderInfo
 * and setPrice before the view is built, because onCreateView reads both. The host activity must
 * also implement NameChangeListener, because it is cast to that type there. The confirm button
 * builds the new name and passes it, together with the old name, to the host's commitNameChange.
 */
package com.garbenia.booking.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.tools.ViewTool;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeNameFragment extends Fragment {
	private EditText lastNameEdit;

	private Button confirmButton;

	private TextView typeView;

	private TextView nameView;

	private TextView priceView;

	private TextView idNoView;

	private View changeNameLayout;

	/**
	 * Passenger JSON. name, payid, idtype and idno are read when the view is built, and name is
	 * read again when confirm is pressed.
	 */
	private JSONObject orderInfo;

	/**
	 * A value of zero or less marks a passenger whose name cannot be changed, and it hides the
	 * input area.
	 */
	private int price;

	private NameChangeListener listener = null;

	private EditText nameEdit;

	public interface NameChangeListener {
		void commitNameChange(String oldName, String newName);
	}

	public ChangeNameFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_name_change, null);
		this.nameView = (TextView) layout.findViewById(R.id.rnc_text_name);
		this.typeView = (TextView) layout.findViewById(R.id.rnc_text_idtype);
		this.idNoView = (TextView) layout.findViewById(R.id.rnc_text_idno);
		this.priceView = (TextView) layout.findViewById(R.id.rnc_text_price);
		this.lastNameEdit = (EditText) layout.findViewById(R.id.rnc_edit_lname);
		this.nameEdit = (EditText) layout.findViewById(R.id.rnc_edit_fname);
		this.confirmButton = (Button) layout.findViewById(R.id.rnc_btn_confirm);
		this.changeNameLayout = layout.findViewById(R.id.rnc_layout_base);
		// This cast throws ClassCastException if the host activity does not implement
		// NameChangeListener.
		this.listener = (NameChangeListener) this.getActivity();
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String name = nameEdit.getText().toString().trim();
				String lastname = lastNameEdit.getText().toString().trim();
				// Only the given name is required. An empty surname is accepted and simply leaves
				// the prefix off the new name.
				if (name.length() > 0) {
					try {
						String oldname = orderInfo.getString("name");
						String newname = "";
						// The old name's format decides the new one. For example, old "AA/BB" with
						// surname "CC" and given name "DD" gives "CC/DD", while an old name
						// without a slash gives "CCDD".
						if (!TextUtils.isEmpty(oldname) && oldname.contains("/")) {
							newname = lastname + "/" + name;
						} else {
							newname = lastname + name;
						}
						listener.commitNameChange(oldname, newname);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ViewTool.showToastMsg(getActivity(), "名字不能为空");
				}
			}
		});
		try {
			this.nameView.setText(orderInfo.getString("name"));
			String ids = orderInfo.getString("payid");
			// ViewTool.constants maps the idtype code to its label. A code it lacks yields null,
			// which shows as an empty label.
			this.typeView.setText((String) ViewTool.constants.get(orderInfo
					.getString("idtype")));
			this.idNoView.setText(orderInfo.getString("idno"));
			if (this.price > 0) {
				this.priceView.setText("￥ " + price);
				// The surname field is prefilled from lastname, or, when that is empty, from the
				// first character of the full name.
				String str = orderInfo.getString("lastname");
				if(!TextUtils.isEmpty(str)){ 
					this.lastNameEdit.setText(str);
				}else{
					str = orderInfo.getString("name");
					this.lastNameEdit.setText(str.substring(0, 1));
				}
			} else {
				this.priceView.setText("不可改名");
				this.changeNameLayout.setVisibility(View.GONE);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The row fills its parent's width, with 15 pixels above and 30 below to separate the
		// stacked passenger rows.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		params.setMargins(0, 15, 0, 30);
		layout.setLayoutParams(params);
		return layout;
	}

	public void setOrderInfo(JSONObject orderInfo) {
		this.orderInfo = orderInfo;
	}

	public void setPrice(int price) {
		this.price = price;
	}

}
