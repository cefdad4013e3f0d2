/*
 * Runs mobile check-in: a passenger enters an ID number and a name, picks a flight record from the
 * results, and either checks in or cancels an existing check-in. Each of the three actions builds
 * a parameter map, starts a BasicAsyncTask tagged "querying", "checkin" or "cancelcheckin", and
 * shows a mask. handlePostedJsonRs dismisses the mask and branches on that tag. A successful query
 * installs a BasicAdapter over the "psg" array; the adapter calls defineItemView for each row, and
 * onItemSelected sets the seat text and the button visibility. Check-in and cancel read the
 * selected record from that adapter, so a successful query must come first, and after either one
 * succeeds the query is clicked again to refresh.
 */
package com.garbenia.booking.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.BasicAdapter;
import com.garbenia.booking.tools.BasicAsyncTask;
import com.garbenia.booking.tools.HttpClientUtil;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.ViewTool;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckInActivity extends BaseActivity implements
		AdapterView.OnItemSelectedListener, View.OnClickListener,
		BasicAsyncTask.OnPostedJsonRsListener,
		BasicAdapter.ListItemViewProvider {

	private Spinner flightSpinner;
	private View queryButton;
	private EditText idNoEdit, lastNameEdit, firstNameEdit;
	private Button cancelButton, checkinButton;
	private TextView seatText;

	/**
	 * Stays null until a query returns a non-empty "psg" array; each later query replaces it with
	 * an adapter over the new results.
	 */
	private BasicAdapter adapter;
	private String queryUrl = HttpClientUtil.BASEURL + "/DcsQueryPsg";
	private String cancelCheckinUrl = HttpClientUtil.BASEURL
			+ "/DcsCancelCheckin";
	private String checkinUrl = HttpClientUtil.BASEURL + "/DcsCheckIn";
	
	/**
	 * Holds the mask shown by the latest request; handlePostedJsonRs dismisses it.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Builds one spinner row per record as a single line of text; a record missing any read key
	 * yields null instead of a row.
	 */
	@Override
	public View defineItemView(final Object obj, final View convertView,
			final ViewGroup parent, String postType) {
		JSONObject jsonObj = (JSONObject) obj;

		View item = null;
		try {
			// Inflated without a parent, so the row gets an explicit full-width, 50dp-high layout
			// here; the cast below requires the layout's root to be a TextView.
			item = inflater.inflate(R.layout.list_simple_row, null);
			item.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					ViewTool.dip2px(this, 50)));
			TextView txt = (TextView) item;
			String es = jsonObj.getString("es");
			// Codes "O", "C" and "F" each map to their own status label, and any other code maps
			// to a fourth label.
			String status = es.equals("O") ? "未值机" : (es.equals("C") ? "已值机"
					: (es.equals("F") ? "已登机" : "已锁定"));

			// Joins the fields as fno, two spaces, fd, two spaces, orgcname-dstcname, two spaces,
			// then the status label.
			txt.setText(jsonObj.getString("fno") + "  "
					+ jsonObj.getString("fd") + "  "
					+ jsonObj.getString("orgcname") + "-"
					+ jsonObj.getString("dstcname") + "  " + status);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return item;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 查询值机信息
		case R.id.query_checkin_flight:
			// Both name parts are trimmed and upper-cased, so "smith " is sent as "SMITH".
			String idNo = idNoEdit.getText().toString().trim();
			String firstName = firstNameEdit.getText().toString().trim()
					.toUpperCase();
			String lastName = lastNameEdit.getText().toString().trim()
					.toUpperCase();

			// The ID number is checked first; an empty first name or last name then gets a single
			// shared message.
			if (TextUtils.isEmpty(idNo)) {
				ViewTool.showToastMsg(CheckInActivity.this, "证件号码不能为空");
				return;
			} else if (TextUtils.isEmpty(firstName)
					|| TextUtils.isEmpty(lastName)) {
				ViewTool.showToastMsg(CheckInActivity.this, "旅客姓名不能为空");
				return;
			}

			Map<String, Object> map = ViewTool.getParamsCon();
			map.put("id", idNo);
			// If either part contains a Latin letter, the parts are joined as first/last, e.g.
			// "JOHN" and "SMITH" give "JOHN/SMITH"; otherwise they are concatenated with no
			// separator.
			if (firstName.matches(".*[a-zA-Z]+.*")
					|| lastName.matches(".*[a-zA-Z]+.*")) {
				map.put("name", firstName + "/" + lastName);
			} else {
				map.put("name", firstName + lastName);
			}

			BasicAsyncTask queryTask = new BasicAsyncTask(CheckInActivity.this,
					"querying");
			queryTask.execute(queryUrl, map);
			progressDialog = ViewTool.showLayerMask(this);
			break;
		// 按钮：手机值机
		case R.id.checkin_flight_btn:
			// The name is read again from the edit boxes rather than from the last query, so edits
			// made after querying change the name sent.
			String firstName1 = firstNameEdit.getText().toString().trim()
					.toUpperCase();
			String lastName1 = lastNameEdit.getText().toString().trim()
					.toUpperCase();
			try {
				// The spinner position indexes the adapter's JSON array directly; this fails if no
				// query has filled the adapter yet.
				JSONObject curFlight = (JSONObject) adapter
						.getItem(flightSpinner.getSelectedItemPosition());
				String pid1 = curFlight.getString("pid");
				String fno1 = curFlight.getString("fno");
				String fd1 = curFlight.getString("fd");
				// The record's "org" value is sent under the key "ori".
				String ori = curFlight.getString("org");
				Map cmap = ViewTool.getParamsCon();
				if (firstName1.matches(".*[a-zA-Z]+.*")
						|| lastName1.matches(".*[a-zA-Z]+.*")) {
					cmap.put("name", firstName1 + "/" + lastName1);
				} else {
					cmap.put("name", firstName1 + lastName1);
				}
				cmap.put("pid", pid1);
				cmap.put("fno", fno1);
				cmap.put("fd", fd1);
				cmap.put("ori", ori);

				BasicAsyncTask checkinTask = new BasicAsyncTask(
						CheckInActivity.this, "checkin");
				checkinTask.execute(checkinUrl, cmap);

				progressDialog = ViewTool.showLayerMask(this);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		// 按钮：取消值机
		case R.id.cancel_checkin_btn:
			try {
				// Cancelling sends only the record's seat ("sno") and "pid", not the passenger
				// name.
				JSONObject obj = (JSONObject) adapter.getItem(flightSpinner
						.getSelectedItemPosition());
				String pid0 = obj.getString("pid");
				String sno0 = obj.getString("sno");
				Map<String, Object> map0 = ViewTool.getParamsCon();
				map0.put("sno", sno0);
				map0.put("pid", pid0);

				BasicAsyncTask canceltask = new BasicAsyncTask(
						CheckInActivity.this, "cancelcheckin");
				canceltask.execute(cancelCheckinUrl, map0);

				progressDialog = ViewTool.showLayerMask(this);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		}
	}

	/**
	 * The spinner and seat rows are not made visible here; handlePostedJsonRs shows their parent
	 * views after a non-empty query result.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkin);

		ActionBarUtils.setAll(this, "手机值机");
		slidingMenu = SlidingMenuTool.setSlidingMenu(this);

		idNoEdit = (EditText) findViewById(R.id.id_number);
		firstNameEdit = (EditText) findViewById(R.id.first_name);
		lastNameEdit = (EditText) findViewById(R.id.last_name);
		cancelButton = (Button) findViewById(R.id.cancel_checkin_btn);
		checkinButton = (Button) findViewById(R.id.checkin_flight_btn);
		queryButton = findViewById(R.id.query_checkin_flight);
		flightSpinner = (Spinner) findViewById(R.id.flight_selector);
		seatText = (TextView) findViewById(R.id.checkin_seat_number);
		cancelButton.setOnClickListener(this);
		checkinButton.setOnClickListener(this);
		flightSpinner.setOnItemSelectedListener(this);
		queryButton.setOnClickListener(this);
	}

	/**
	 * Shows the selected record's seat and allows only one action: "O" shows check-in, "C" shows
	 * cancel, and any other code or a missing key hides both.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		JSONObject obj;
		try {
			obj = (JSONObject) adapter.getItem(position);
			String sno = obj.getString("sno");
			seatText.setText(sno);
			String es = obj.getString("es");
			if (es.equals("O")) {
				checkinButton.setVisibility(View.VISIBLE);
				cancelButton.setVisibility(View.GONE);
			} else if (es.equals("C")) {
				cancelButton.setVisibility(View.VISIBLE);
				checkinButton.setVisibility(View.GONE);
			} else {
				cancelButton.setVisibility(View.GONE);
				checkinButton.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			cancelButton.setVisibility(View.GONE);
			checkinButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Opens the spinner's dropdown as if the spinner itself had been tapped.
	 */
	public void showSpinner(View view) {
		flightSpinner.performClick();
	}

	/**
	 * Dismisses the mask first, so it closes on every outcome. A non-null "timeout" means a
	 * network alert; a null "errorcode" is success, handled by request tag; otherwise the server's
	 * "errordesc" is shown.
	 */
	@Override
	public void handlePostedJsonRs(JSONObject json, String postType) {
		progressDialog.dismiss();
		
		try {
			if (!json.isNull("timeout")) {
				ViewTool.buildAlertDialog(CheckInActivity.this, "网络异常");
				return;
			}
			if (json.isNull("errorcode")) {
				if (postType.equals("querying")) {
					// A "psg" value that is not an array is treated the same as an empty array:
					// the same no-records message appears.
					Object obj = json.get("psg");
					if (obj instanceof JSONArray) {
						JSONArray jsonArray = (JSONArray) obj;
						if (jsonArray.length() == 0) {
							ViewTool.showToastMsg(CheckInActivity.this,
									"您没有可登机记录");
						} else {
							adapter = new BasicAdapter(CheckInActivity.this,
									jsonArray);
							flightSpinner.setAdapter(adapter);
							((View) flightSpinner.getParent())
									.setVisibility(View.VISIBLE);
							((View) seatText.getParent())
									.setVisibility(View.VISIBLE);
						}
					} else {
						ViewTool.showToastMsg(CheckInActivity.this, "您没有可登机记录");
					}
				} else if (postType.equals("checkin")) {
					// The assigned seat is taken from the first element of "res".
					JSONArray res = json.getJSONArray("res");
					JSONObject first = res.getJSONObject(0);
					String sno = first.getString("sno");

					ViewTool.showToastMsg(CheckInActivity.this, "值机成功， 座位号为 "
							+ sno);
					// Re-runs the query with the current inputs so the list and statuses refresh;
					// if the inputs are now empty, validation stops it with a message.
					queryButton.performClick();
				} else {
					ViewTool.showToastMsg(CheckInActivity.this, "取消值机成功");
					queryButton.performClick();
				}
			} else {
				ViewTool.showToastMsg(CheckInActivity.this,
						json.getString("errordesc"));
			}
		} catch (JSONException e) {
			// Missing keys or wrong types in the response end in a generic data-error message.
			e.printStackTrace();
			ViewTool.showToastMsg(CheckInActivity.this, "数据异常");
		}
	}
}
