/*
 * Collects an id number, flight number and departure date and posts them to the flight-segment
 * query URL. onClick checks the three fields, hides the keyboard and starts a BasicAsyncTask,
 * whose JSON result comes back to handlePostedJsonRs. On status 200, the returned data and the
 * three trimmed inputs are passed to EpidemicFlightActivity, which resends the inputs in its own
 * request. The date field starts at today and is changed through a DatePickerDialog that reports
 * to onDateSet; both paths write yyyy-MM-dd text.
 */
package com.garbenia.booking.ui.home;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.config.ApiConfig;
import com.garbenia.booking.model.KeyValue;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.BasicAdapter;
import com.garbenia.booking.tools.BasicAsyncTask;
import com.garbenia.booking.tools.HttpClientUtil;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.ViewTool;
import com.garbenia.booking.ui.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EpidemicInfoActivity extends BaseActivity implements BasicAsyncTask.OnPostedJsonRsListener, BasicAdapter.ListItemViewProvider, View.OnClickListener, DatePickerDialog.OnDateSetListener{
	private String queryUrl=ApiConfig.url("http://203.0.113.26:8001/pss-dcs-adapter-consumer-dev/thirdpart/epidemic/healthcard/fltSeg/query");
	private Button submitButton;
	private EditText creditCardEdit;
	private EditText fltNumEdit;
	private TextView dateView;
	/**
	 * Kept as a field so onDateSet can forward the picked date back to the dialog.
	 */
	private DatePickerDialog datePickerDialog;
	public EpidemicInfoActivity() {
		String loginUrl = HttpClientUtil.BASEURL + "/Login?op=gts";
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_epidemic_info);
		ActionBarUtils.setAll(this, "疫情防控");
		slidingMenu = SlidingMenuTool.setSlidingMenu(this);
		TextView infoText=(TextView) findViewById(R.id.epidemic_info_text);
		ListView infoList=(ListView) findViewById(R.id.epidemic_info_id);
		creditCardEdit=(EditText) findViewById(R.id.epidemic_info_number);
		fltNumEdit=(EditText) findViewById(R.id.epidemic_flight_number);
		dateView=(TextView) findViewById(R.id.epidemic_info_date);
		submitButton=(Button) findViewById(R.id.epidemic_info_submit);
		dateView.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		// Same yyyy-MM-dd form that onDateSet writes, so deptDate has one format however the date
		// was set.
		SimpleDateFormat  formatter   =   new   SimpleDateFormat   ("yyyy-MM-dd");       
	    Date   curDate   =new   Date(System.currentTimeMillis());//获取当前时间 
	    dateView.setText(formatter.format(curDate));
	}
	@Override
	public View defineItemView(Object o, View convertView, ViewGroup parent,
			String type) {
		// Rows are built per type tag: "spinner" expects a KeyValue and shows its key at a 50dp
		// height, "listview" expects a JSONObject, and any other tag returns null.
		if(type.equals("spinner")){
		KeyValue spinnerItem = (KeyValue)o;
		TextView item_sel_txt=(TextView) inflater.inflate(R.layout.item_spinner, null);
		item_sel_txt.setText(spinnerItem.getKey());
		item_sel_txt.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,ViewTool.dip2px(this, 50)));
		return item_sel_txt;}
		if(type.equals("listview")){
		JSONObject jsonEle=(JSONObject)o;
		convertView = inflater.inflate(R.layout.item_epidemic_id, null);
		TextView item_sel_txt2=(TextView) convertView.findViewById(R.id.epidemic_info_item_type);
		TextView item_sel_txt3=(TextView) convertView.findViewById(R.id.epidemic_info_item_id);
		TextView item_sel_txt4=(TextView) convertView.findViewById(R.id.epidemic_info_item_date);
		View item_sel_txt5=(View) convertView.findViewById(R.id.epidemic_info_item_date_text);
		try {
			// idtype must have an entry in ViewTool.constants, since the mapped value is converted
			// with toString.
			item_sel_txt2.setText(ViewTool.constants.get(jsonEle.getString("idtype")).toString());
			item_sel_txt3.setText(jsonEle.getString("idno"));
			// A non-empty expiry shows its first 8 characters, so it needs at least that many; an
			// empty one hides the expiry view instead.
			if(!TextUtils.isEmpty(jsonEle.getString("dateexpiry"))){
				item_sel_txt4.setText(jsonEle.getString("dateexpiry").substring(0, 8));
			}else{
				item_sel_txt5.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;}
		return null;
	}
	@Override
	public void handlePostedJsonRs(JSONObject json, String op) {
		try {
		if(!json.isNull("timeout")){
			ViewTool.buildAlertDialog(this, "网络异常");
			return;
		}
		int status=Integer.parseInt(json.getString("status"));
		if(status==200){
	
				Log.e("EF", "================"+json);
				// This screen stays open, so Back from the flight list returns to the filled-in
				// form.
				Intent intent=new Intent(this,EpidemicFlightActivity.class);
				intent.putExtra("dataString", json.getString("data"));
				intent.putExtra("timeString", dateView.getText().toString().trim());
				intent.putExtra("creditCardString", creditCardEdit.getText().toString().trim());
				intent.putExtra("fltNumString", fltNumEdit.getText().toString().trim());
				startActivity(intent);
			}else{
				ViewTool.showToastMsg(this, json.getString("msg"));
			}
		}catch (Exception e) {
			e.printStackTrace();
			ViewTool.showToastMsg(this, "数据异常");
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.epidemic_info_submit:
			// Checks stop at the first empty field, so each tap shows at most one message.
			if(TextUtils.isEmpty(creditCardEdit.getText().toString().trim())){
				ViewTool.showToastMsg(this, "证件号不能为空");
				return;
			}
			if(TextUtils.isEmpty(fltNumEdit.getText().toString().trim())){
				ViewTool.showToastMsg(this, "航班号不能为空");
				return;
			}
			if(TextUtils.isEmpty(dateView.getText().toString().trim())){
				ViewTool.showToastMsg(this, "出发日期不能为空");
				return;
			}
			InputMethodManager inputManger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// peekDecorView returns null before the window's decor exists, hence the guard before
			// hiding the keyboard.
			View focusedView = getWindow().peekDecorView();
			if (null != focusedView) {
				inputManger.hideSoftInputFromWindow(
						focusedView.getWindowToken(), 0);
			}
			
			Map<String, Object> params=ViewTool.getParamsCon();
			params.put("creditCard",creditCardEdit.getText().toString().trim());
			params.put("fltNum",fltNumEdit.getText().toString().trim());
			params.put("deptDate",dateView.getText().toString().trim());
			Log.e("EF", "+++++++++++++++++++"+params);
			// Whatever the outcome, the result is delivered to handlePostedJsonRs; the "add" tag
			// is not read there.
			new BasicAsyncTask(this, "add").execute(queryUrl, params);
			break;
		case R.id.epidemic_info_date:
			// The picker always opens on today's date, not on the date currently shown;
			// Calendar.MONTH and the dialog are both zero-based, so the month passes through
			// unchanged.
			Calendar c = Calendar.getInstance();

			datePickerDialog = new DatePickerDialog(this, this,
					c.get(c.YEAR), c.get(c.MONTH), c.get(c.DAY_OF_MONTH));

			datePickerDialog.show();
			break;
		}

	}
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// Pushes the chosen values back into the open dialog's own state.
		datePickerDialog
				.onDateChanged(view, year, month, day);

		String m = "";
		String d = "";

		// month is zero-based, so it is shifted by one before padding: month 2 and day 5 become
		// "03" and "05".
		if ((month + 1) > 9) {
			m = (month + 1) + "";
		} else {
			m = "0" + (month + 1);
		}

		if (day > 9) {
			d = day + "";
		} else {
			d = "0" + day;
		}
		dateView.setText(year + "-" + m + "-" + d);
	}
}
