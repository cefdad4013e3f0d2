/*
 * Collects credit-card details for one order and submits them for payment. onCreate fills the
 * id-type spinner, reads orderid, paytid and a boolean flag from the launching Intent, shows a
 * mask and requests the gateway list. handlePostedJsonRs dispatches on the task flag: the gateway
 * reply is filtered into the gateway spinner and then triggers the saved-card request, whose reply
 * pre-fills the form. The pay button packs the form into one pipe-separated cardinfo string, adds
 * device fields and posts to SyncPay or SyncPayMi; a success reply opens RefundTicketActivity.
 * expiDate is shared between the saved-card handler and onDateSet, and both keep it in YYMM form.
 */
package com.garbenia.booking.ui;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.BasicAdapter;
import com.garbenia.booking.tools.BasicAsyncTask;
import com.garbenia.booking.tools.HttpClientUtil;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.Utils;
import com.garbenia.booking.tools.ViewTool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XYKPayActivity extends BaseActivity implements BasicAsyncTask.OnPostedJsonRsListener,
		BasicAdapter.ListItemViewProvider, View.OnClickListener, DatePickerDialog.OnDateSetListener {
	private Spinner gatewaySpin, typeSpin;
	private TextView expiDatetv;
	private DatePickerDialog dialog;
	/**
	 * Only the gateways kept by the gatewaytype filter; its indices match gatewaySpin positions,
	 * which the saved-card handler relies on when it selects a gateway by number.
	 */
	private JSONArray gatewayList;
	private BasicAdapter gatewayAdap, typesAdap;
	private String syncPayUrl, loginUrl;
	/**
	 * Set before each request and dismissed and nulled at the start of handlePostedJsonRs, so each
	 * mask is closed by the next reply.
	 */
	private ProgressDialog progressDialog = null;
	private String  payWaysUrl = HttpClientUtil.BASEURL + "/GetPayGw";// 获取支付网关接口
	private String orderId = ""; // 订单id
	private String payTid = "";// 支付流水号
	private EditText bankNumTv, idNumTv, bankIdTv, idTv, phoneTv, cvvTv;// 卡号，身份证号，民航编号，持卡人名字，手机号，cvv
	/**
	 * Filled from the form on each pay click, except expiDate, which onDateSet or the saved card sets.
	 */
	private String gatewayNo = "", bankNum = "", idNum = "", mobile = "", idType = "", bankId = "", holderName = "", cvv = "",
			expiDate = "";
	private Button btn;
	
	/**
	 * Read from the boolean extra "flag", defaulting to false; true sends the payment to
	 * syncPayMiUrl instead of syncPayUrl.
	 */
	private boolean isSyncPayMi; // 支付方式

	// 签约支付
	private String syncPayMiUrl = HttpClientUtil.BASEURL + "/SyncPayMi";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBarUtils.setAll(this, "信用卡支付");
		setContentView(R.layout.activity_xykpay);

		slidingMenu = SlidingMenuTool.setSlidingMenu(this);
		
		syncPayUrl = HttpClientUtil.BASEURL + "/SyncPay";// 支付接口
		loginUrl = HttpClientUtil.BASEURL + "/Login?op=gts";// 获取已保存的银行卡信息
		// 支付网关
		gatewaySpin = (Spinner) findViewById(R.id.paywaygw);
		// 证件类型
		typeSpin = (Spinner) findViewById(R.id.xyk_spin);
		phoneTv = (EditText) findViewById(R.id.xyk_phone); // 手机号
		cvvTv = (EditText) findViewById(R.id.xyk_phone_cvv); // cvv
		bankNumTv = (EditText) findViewById(R.id.xyk_num); // 卡号
		idNumTv = (EditText) findViewById(R.id.xyk_name); // 身份证号
		bankIdTv = (EditText) findViewById(R.id.xyk_idnum); // 民航编号
		idTv = (EditText) findViewById(R.id.xyk_idtv); // 持卡人name
		expiDatetv = (TextView) findViewById(R.id.xyk_exp);
		btn = (Button) findViewById(R.id.btn_xyk_pay);
		expiDatetv.setOnClickListener(this);
		btn.setOnClickListener(this);
		
		List<String> types = new ArrayList<String>();
		types.add("身份证");
		types.add("护照");
		types.add("其他证件");
		// The order matters: positions 0, 1 and 2 are mapped to and from the codes "0", "2" and
		// "14" in handlePostedJsonRs and onClick.
		typesAdap = new BasicAdapter(XYKPayActivity.this, types, "types");
		typeSpin.setAdapter(typesAdap);

		Intent itt = getIntent();
		orderId = itt.getStringExtra("orderid");
		payTid = itt.getStringExtra("paytid");
		
		progressDialog = ViewTool.showLayerMask(this);
		isSyncPayMi = itt.getBooleanExtra("flag", false);
		// Starts the request chain; the gateway reply starts the login request, so gatewayList
		// already exists when the saved card is applied.
		new BasicAsyncTask(this, "getpayways").execute(payWaysUrl);
	}

	@Override
	public View defineItemView(Object data, View convertView, ViewGroup parent, String flag) {
		// "gw" items are JSONObjects and "types" items are Strings; any other flag gets a null
		// view.
		if (flag.equals("gw")) { // 支付网关
			JSONObject item = (JSONObject) data;
			TextView tv = (TextView) inflater.inflate(R.layout.spinner_item, null);
			try {
				tv.setText(item.getString("gatewayname"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Each spinner row gets a fixed height of 50dp, converted to pixels.
			tv.setLayoutParams(new android.widget.AbsListView.LayoutParams(android.widget.AbsListView.LayoutParams.FILL_PARENT,
					(int) ViewTool.dip2px(XYKPayActivity.this, 50)));
			return tv;
		} else if (flag.equals("types")) {
			String type = (String) data;
			TextView tv = (TextView) inflater.inflate(R.layout.spinner_item, null);
			tv.setText(type);
			tv.setLayoutParams(new android.widget.AbsListView.LayoutParams(android.widget.AbsListView.LayoutParams.FILL_PARENT,
					(int) ViewTool.dip2px(XYKPayActivity.this, 50)));
			return tv;
		}
		return null;
	}

	@Override
	public void handlePostedJsonRs(JSONObject jrs, String flag) {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			// A timeout key in the reply marks a network failure; only the alert is shown and no
			// flag-specific handling runs.
			if (!jrs.isNull("timeout"))
				ViewTool.buildAlertDialog(XYKPayActivity.this, "网络异常");
			else {
				// A missing or null errorcode marks success; otherwise errordesc is shown as a
				// toast.
				if (jrs.isNull("errorcode")) {
					if (flag.equals("getpayways")) {// 获取支付网关列表
						JSONArray data = jrs.getJSONArray("gw");
						// 只保留 gatewaytype 为 4 的网关
						gatewayList = new JSONArray();
						for (int i = 0; i < data.length(); i++) {
							JSONObject subObj = data.getJSONObject(i);
							// If an entry has no gatewaytype, getInt throws and the outer catch
							// ends the handler, so no adapter is set and the login request is not
							// sent.
							int gatewaytype = subObj.getInt("gatewaytype");
							if( gatewaytype == 4 ) {
								gatewayList.put(subObj);
							}
						}
						
						gatewayAdap = new BasicAdapter(XYKPayActivity.this, gatewayList, "gw");
						gatewaySpin.setAdapter(gatewayAdap);
						
						// Sent only after the adapter is set, so the gateway match below searches
						// the filtered list.
						new BasicAsyncTask(XYKPayActivity.this, "login").execute(loginUrl);
					}
					else if (flag.equals("login")) {
						// getJsonString returns "" for missing or null keys, and each field below
						// is applied only when its value is non-empty.
						String bankenddate = getJsonString(jrs, "bankenddate");
						String bankno = getJsonString(jrs, "bankno");
						String bankid = getJsonString(jrs, "bankid");
						String bankname = getJsonString(jrs, "bankname");
						String bankidtype = getJsonString(jrs, "bankidtype");
						String bankusername = getJsonString(jrs, "bankusername");
						
						if( !TextUtils.isEmpty(bankidtype)) {
							// "0" selects position 0 (身份证), "2" selects 1 (护照) and any other value
							// selects 2 (其他证件), the reverse of the mapping used on pay.
							int pos = bankidtype.equals("0") ? 0 : (bankidtype.equals("2") ? 1 : 2);
							typeSpin.setSelection(pos, true);
						}
						
						if( !TextUtils.isEmpty(bankid) ) { // 民航编号
							bankIdTv.setText(bankid);
						}
						
						if( !TextUtils.isEmpty(bankno) ) { // 卡号
							bankNumTv.setText(bankno);
						}
						
						if( !TextUtils.isEmpty(bankusername) ) { // 持卡人
							idTv.setText(bankusername);
						}
						
						// bankname is compared with gatewayno, not gatewayname; the first match is
						// selected, and with no match the spinner keeps its current choice.
						if( !TextUtils.isEmpty(bankname) ) { // 按网关编号选中支付网关
							for(int i=0; i<gatewayList.length(); i++) {
								JSONObject subObj2 = gatewayList.getJSONObject(i);
								String gatewayno = subObj2.getString("gatewayno");
								if( gatewayno.equals(bankname) ) {
									gatewaySpin.setSelection(i, true);
									break;
								}
							}
						}
						
						if( !TextUtils.isEmpty(bankenddate) ) { // 有效期
							int year = Calendar.getInstance().get(Calendar.YEAR); // 获取当前年份
							// Expects at least two characters in YYMM form, and the century comes
							// from the current year. Example: year 2024 and "2712" give "2027-12".
							// expiDate keeps the saved YYMM value.
							expiDate = bankenddate;
							bankenddate = ( "" + year) .substring(0, 2) + bankenddate.substring(0, 2) + "-" + bankenddate.substring(2);
							expiDatetv.setText( bankenddate );
							expiDatetv.setTextColor(Color.BLACK);
						}
					}
					else if (flag.equals("syncpay")) {
						// The activity stays open under RefundTicketActivity, which gets the order
						// id as "oid" and the flag "paysuccess".
						ViewTool.showToastMsg(XYKPayActivity.this, "支付成功");
						Intent itt = new Intent(this,
								RefundTicketActivity.class);
						itt.putExtra("oid", orderId);
						itt.putExtra("flag", "paysuccess");
						startActivity(itt);
					}
				} else {
					try {
						ViewTool.showToastMsg(XYKPayActivity.this,
								jrs.getString("errordesc"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.xyk_exp) { // 选择日期
			Calendar calendar = Calendar.getInstance();
			// Starts at today's date; only year and month are used by onDateSet.
			dialog = new  DatePickerDialog(this, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
			dialog.show();
			// Searched after show(), once the dialog's view tree has been built.
			DatePicker datePicker = findDatePicker((ViewGroup) dialog.getWindow().getDecorView());
			// When a picker is found, the child at index 2 of its first nested group is hidden for
			// a zh language and index 0 otherwise; this relies on the picker's internal child
			// order.
			if ( datePicker != null ) {
				// 只保留年和月的选择
				if (isChineseLocale()) {
					((ViewGroup) ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
				} else {
					((ViewGroup) ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0)).getChildAt(0).setVisibility(View.GONE);
				}
			}
		} else if (id == R.id.btn_xyk_pay) { // 支付
			// gatewayAdap is null until the gateway reply arrives, and the position is negative
			// when nothing is selected, for example when no gateway passed the filter.
			if (gatewayAdap == null || gatewaySpin.getSelectedItemPosition() < 0) {
				ViewTool.showToastMsg(XYKPayActivity.this, "请选择支付网关");
				return;
			}
			JSONObject item = (JSONObject) gatewayAdap.getItem(gatewaySpin.getSelectedItemPosition());
			if (item == null) {
				ViewTool.showToastMsg(XYKPayActivity.this, "请选择支付网关");
				return;
			}
			try {
				// On a JSONException gatewayNo keeps its previous value, "" on the first click.
				gatewayNo = item.getString("gatewayno");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			bankNum = bankNumTv.getText().toString().trim();
			idNum = idNumTv.getText().toString().trim();
			mobile = phoneTv.getText().toString().trim();
			// The id type comes from the selected row's text, so these literals must equal the
			// strings added in onCreate; anything else maps to "14".
			TextView typeView = (TextView) typeSpin.getSelectedView();
			String type = typeView.getText().toString().trim();
			if (type.equals("身份证")) {
				idType = "0";
			} else if (type.equals("护照")) {
				idType = "2";
			} else {
				idType = "14";
			}
			bankId = bankIdTv.getText().toString().trim();
			holderName = idTv.getText().toString().trim();
			cvv = cvvTv.getText().toString().trim();
			StringBuilder sb = new StringBuilder();// 卡号|身份证号|有效期(年月)|电话号码|证件类型|民航编号|持卡人|cvv
			// Empty values stay as empty slots between the separators, so every field keeps its
			// position; expiDate is "" if no date was picked and no saved card supplied one.
			sb.append(bankNum).append("|").append(idNum).append("|")
					.append(expiDate).append("|").append(mobile).append("|")
					.append(idType).append("|").append(bankId).append("|")
					.append(holderName).append("|").append(cvv);
			
			Map<String, Object> httpParams = ViewTool.getParamsCon();
			httpParams.put("orderid", orderId);
			httpParams.put("payid", payTid);
			httpParams.put("paygw", gatewayNo);
			httpParams.put("cardinfo", sb.toString());
			fillDeviceInfo(httpParams);
			// A new mask for the payment request; the "syncpay" reply dismisses it.
			progressDialog = ViewTool.showLayerMask(this);
			// Both endpoints use the flag "syncpay", so their replies are handled the same way.
			if( !isSyncPayMi ) { // 非签约支付
				new BasicAsyncTask(this, "syncpay").execute(syncPayUrl,httpParams);
			}
			else {
				new BasicAsyncTask(this, "syncpay").execute(syncPayMiUrl,httpParams);
			}
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		dialog.onDateChanged(view, year, monthOfYear, dayOfMonth);
		// monthOfYear is zero-based and is padded to two digits. Example: 2027 with index 11 gives
		// mon 12, text "2027-12" and expiDate "2712"; index 2 gives "03".
		int mon = monthOfYear + 1;
		String monStr = null;
		if ( mon > 9) {
			monStr = mon + "";
		} else {
			monStr = "0" + mon;
		}
		expiDatetv.setTextColor(Color.BLACK);
		expiDatetv.setText(year + "-" + monStr);
		// Dropping the first two characters of the year leaves YYMM, the same form as the saved
		// bankenddate.
		expiDate = (year + monStr).substring(2);
	}

	// 附加设备信息参数
	private void fillDeviceInfo(Map<String, Object> params) {
		String model = Build.MODEL; // 手机型号
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId(); // imei
		String iccid = tm.getSimSerialNumber(); // iccid
		String mac = Utils.getLocalMacAddressFromWifiInfo(XYKPayActivity.this); // mac

		// Each null is replaced with "" so the map never gets a null value for these keys.
		model = (model != null) ? model : "";
		imei = (imei != null) ? imei : "";
		iccid = (iccid != null) ? iccid : "";
		mac = (mac != null) ? mac : "";

		params.put("model", model);
		params.put("imei", imei);
		params.put("iccid", iccid);
		params.put("mac", mac);
	}
	
	// 递归查找视图树中的 DatePicker
	private DatePicker findDatePicker(ViewGroup viewGroup) {
		// Depth-first search that returns the first DatePicker found, or null when there is none
		// or viewGroup is null.
		if (viewGroup != null) {
			int count = viewGroup.getChildCount();
			for (int i = 0; i < count; i++) {
				View child = viewGroup.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}

	// 判断获取属性是否存在
	private String getJsonString(JSONObject obj, String key) {
		// isNull is true both for a missing key and for a JSON null; a getString failure also
		// yields "".
		if(!obj.isNull(key)) {
			try {
				return obj.getString(key);
			} catch (JSONException e) {
			}
		}
		return "";
	}

	private boolean isChineseLocale() {
		Locale mLocale = getResources().getConfiguration().locale;
		String language = mLocale.getLanguage();
		// True when the locale's language code ends with "zh".
		if (language.endsWith("zh"))
			return true;
		else
			return false;
	}
}
