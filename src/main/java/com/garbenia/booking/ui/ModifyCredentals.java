/*
 * Shows the member's saved identity documents and lets the user add or delete them. It follows the
 * same request cycle as the contact screen. onCreate fills a ten-entry document-type spinner and
 * sends a "login" request. handlePostedJsonRs builds the list from the reply's "identity" array,
 * and every successful "add" or "del" reply runs "login" again to refresh it. A date picker opened
 * from the expiry-date view writes a formatted date into that view, and the submit button sends
 * that text with the document number and type.
 */
package com.garbenia.booking.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.model.KeyValue;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.BasicAdapter;
import com.garbenia.booking.tools.BasicAsyncTask;
import com.garbenia.booking.tools.HttpClientUtil;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.ViewTool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyCredentals extends BaseActivity implements BasicAsyncTask.OnPostedJsonRsListener,
		BasicAdapter.ListItemViewProvider, View.OnClickListener, DatePickerDialog.OnDateSetListener,
		AdapterView.OnItemClickListener {

	private TextView emptyView;
	/**
	 * Acts as the date field: tapping it opens the picker, and its current text is sent as DE on
	 * submit.
	 */
	private TextView expiryDate;
	private ListView listView;
	private EditText idNumberInput;
	private Spinner idTypeSpinner;
	private Button submitButton;
	/**
	 * Kept as a field so onDateSet can pass the chosen date back into the same dialog.
	 */
	private DatePickerDialog datePickerDialog;
	private List<KeyValue> idTypes;
	
	private BaseAdapter idTypeAdapter;
	private BaseAdapter identityAdapter;
	
	private String loginUrl = HttpClientUtil.BASEURL+"/Login?op=gts";
	/**
	 * Receives add and delete requests; the list itself is always reloaded from loginUrl.
	 */
	private String identityUrl = HttpClientUtil.BASEURL+"/MemberIdentManager";
	
	/**
	 * Same callback as on the contact screen: "spinner" builds a 50dp label row and "listview"
	 * builds a document row. Any other tag returns null.
	 */
	@Override
	public  View defineItemView(Object itemObj,View convertView,ViewGroup parent,String tag){
		if(tag.equals("spinner")){
			KeyValue keyValue = (KeyValue)itemObj;
			TextView tv = (TextView) inflater.inflate(R.layout.text_view, null);
			tv.setText(keyValue.getKey());
			tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,ViewTool.dip2px(this, 50)));
			return tv;
		}else if(tag.equals("listview")){
			JSONObject jsonObject = (JSONObject) itemObj;
			View rView=  inflater.inflate(R.layout.adapter_query_checkitem, null);
			TextView tvIdType = (TextView) rView.findViewById(R.id.query_res_adapter_tv_rcvpsgr);
			TextView tvIdNumber = (TextView) rView.findViewById(R.id.query_res_adapter_tv_psgrid);
			// The expiry-date label is found in the row layout by the numeric id 2131296789.
			TextView tvExpiryDate = (TextView) rView.findViewById(2131296789);
			View divider = rView.findViewById(R.id.query_res_adapter_divider2);
			try {
				// The document code is turned into display text through the ViewTool.constants
				// map, not through the spinner list.
				tvIdType.setText(ViewTool.constants.get(jsonObject.getString("idtype")).toString());
				tvIdNumber.setText(jsonObject.getString("idno"));
				// A non-empty dateexpiry shows its first eight characters. An empty one leaves the
				// date label unset and hides the divider. A missing key throws JSONException,
				// which is caught, and the row is returned partly filled.
				if(!TextUtils.isEmpty(jsonObject.getString("dateexpiry"))){
					String date = jsonObject.getString("dateexpiry");
					tvExpiryDate.setText(date.substring(0, 8));
				}else{
					divider.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return rView;
		}
		return null;
	}

	/**
	 * Same order of checks as the contact screen: timeout, then errorcode, then the per-method
	 * branches. Exceptions here are caught and show no message.
	 */
	@Override
	public void handlePostedJsonRs(JSONObject result, String method) {
		try {
			if (!result.isNull("timeout")) {
				ViewTool.buildAlertDialog(this, "网络异常");
				return;
			}
			if (!result.isNull("errorcode")) {
				ViewTool.showToastMsg(this, result.getString("errordesc"));
				return;
			} else {
				if (method.equals("login")) {
					// A null or missing "identity" key shows the empty view instead of the list.
					if(!result.isNull("identity")){
						listView.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
						JSONArray arrays = result.getJSONArray("identity");
						identityAdapter = new BasicAdapter(this, arrays, "listview");
						listView.setAdapter(identityAdapter);
						ViewTool.setListViewHeight(listView);
					}else{
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				}
				if(method.equals("add")){
					ViewTool.showToastMsg(ModifyCredentals.this, "证件添加成功");
					new BasicAsyncTask(ModifyCredentals.this,"login").execute(loginUrl);
				}
				if(method.equals("del")){
					ViewTool.showToastMsg(ModifyCredentals.this, "删除成功");
					new BasicAsyncTask(ModifyCredentals.this,"login").execute(loginUrl);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The picker opens on the current day; the chosen date comes back through onDateSet.
		case R.id.modify_checkmsg_calender:
			Calendar calendar = Calendar.getInstance();
			datePickerDialog = new DatePickerDialog(this, this,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			datePickerDialog.show();
			break;
		case R.id.modify_checkmsg_submit:
			// Only the number is checked. DE carries whatever text the date field shows at that
			// moment, picked or not.
			if(TextUtils.isEmpty(idNumberInput.getText().toString().trim())){
				ViewTool.showToastMsg(this, "证件号码不能为空");
				return;
			}
			Map<String, Object> paramsCon = ViewTool.getParamsCon();
			paramsCon.put("OP", "add");
			paramsCon.put("IDN",idNumberInput.getText().toString().trim());
			paramsCon.put("DE", expiryDate.getText().toString().trim());
			// Sends the code of the selected type; for example, position 1 sends "PP".
			paramsCon.put("IDT", ((KeyValue)idTypeAdapter.getItem(idTypeSpinner.getSelectedItemPosition())).getValue().toString());
			BasicAsyncTask myAsyncTask = new BasicAsyncTask(this, "add");
			myAsyncTask.execute(identityUrl, paramsCon);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_checkmsg);
		ActionBarUtils.setAll(this, "证件信息");
		slidingMenu =  SlidingMenuTool.setSlidingMenu(this);
		
		// The empty view is found by the numeric id 2131296484.
		emptyView =(TextView) findViewById(2131296484);
		listView = (ListView) findViewById(R.id.modify_checkmsg_listview);
		idTypeSpinner = (Spinner) findViewById(R.id.modify_checkmsg_type);
		idNumberInput = (EditText) findViewById(R.id.modify_checkmsg_number);
		expiryDate = (TextView) findViewById(R.id.modify_checkmsg_calender);
		submitButton = (Button) findViewById(R.id.modify_checkmsg_submit);
		expiryDate.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		// The order added below is the spinner order, so positions 0 to 9 map to the codes NI
		// through OT.
		idTypes = new ArrayList<KeyValue>();
		KeyValue identityCard = new KeyValue("身份证","NI");
		KeyValue passport = new KeyValue("护照","PP");
		KeyValue hkPassport = new KeyValue("港澳通行证","HK");
		KeyValue officerCard = new KeyValue("军官证","MI");
		KeyValue hkCrad = new KeyValue("回乡证","OR");
		KeyValue twPassport = new KeyValue("台胞证","TW");
		KeyValue seaMancard = new KeyValue("国际海员证","SE");
		KeyValue hmt = new KeyValue("港澳台居民居住证","SX");
		KeyValue rp = new KeyValue("外国人永久居留身份证","RP");
		KeyValue ot = new KeyValue("其他","OT");
		idTypes.add(identityCard);
		idTypes.add(passport);
		idTypes.add(hkPassport);
		idTypes.add(officerCard);
		idTypes.add(hkCrad);
		idTypes.add(twPassport);
		idTypes.add(seaMancard);
		idTypes.add(hmt);
		idTypes.add(rp);
		idTypes.add(ot);
		idTypeAdapter = new BasicAdapter(this, idTypes, "spinner");
		idTypeSpinner.setAdapter(idTypeAdapter);
		
		// The first load; the list stays empty until this reply arrives.
		BasicAsyncTask asyncTask = new BasicAsyncTask(ModifyCredentals.this,"login");
		asyncTask.execute(loginUrl);
	}

	/**
	 * Builds a year-month-day string. DatePicker months start at 0, so 1 is added. Month and day
	 * are padded to two digits: month 0 and day 7 become "01" and "07", while month 10 and day 25
	 * become "11" and "25".
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// Passes the chosen values back into the dialog's own picker before the text is built.
		datePickerDialog.onDateChanged(view, year, month, day);
		String monthStr = "";
		String dayStr = "";
		if(month+1 > 9){
			monthStr = (month+1)+"";
		}else{
			monthStr = "0"+(month+1);
		}
		if(day > 9){
			dayStr = day+"";
		}else{
			dayStr = "0"+day;
		}
		String dateStr = year + "-" + monthStr
				+ "-" + dayStr;
		expiryDate.setText(dateStr);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("您确定要删除该证件信息？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.dismiss();
				// The tapped row's idno is sent as IDN to identityUrl; if reading it fails, the
				// request still goes out without IDN.
				JSONObject jsonObject = (JSONObject) identityAdapter.getItem(position);
				Map<String, Object> paramsCon = ViewTool.getParamsCon();
				paramsCon.put("OP", "del");
				try {
					paramsCon.put("IDN", jsonObject.getString("idno"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				BasicAsyncTask myAsyncTask = new BasicAsyncTask(ModifyCredentals.this, "del");
				myAsyncTask.execute(identityUrl,paramsCon);	
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog dialog = builder.create();
		dialog.show();
	}
}
