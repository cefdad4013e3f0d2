/*
 * Collects user feedback: a suggestion text, any number of nine category checkboxes, and a contact
 * name and phone number. docommit validates in order (suggestion, contact name, phone format),
 * stops with a toast at the first failure, and otherwise posts the values as Gson-serialized JSON
 * to MemberComplainManager behind a mask. handlePostedJsonRs closes the mask and shows a network
 * alert, a success alert or the server's error text.
 */
package com.garbenia.booking.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.Gson;
import com.garbenia.booking.R;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.BasicAsyncTask;
import com.garbenia.booking.tools.HttpClientUtil;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.Utils;
import com.garbenia.booking.tools.ViewTool;

import java.util.Map;

import org.json.JSONObject;

public class ComplianceActivity extends BaseActivity implements BasicAsyncTask.OnPostedJsonRsListener {

	private EditText suggestionEdit;
	private EditText contactNameEdit, contactPhoneEdit;
	
	/**
	 * These hold the values read by the latest docommit call, including calls that later failed
	 * validation.
	 */
	private String complaintTypes = "";
	private String suggestion = "";
	private String contactName = "";
	private String contactPhone = "";
	
	/**
	 * Null whenever no request is pending; the handler clears it after dismissing.
	 */
	private ProgressDialog progressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_compliance);

	    ActionBarUtils.setAll(this, "意见反馈");
	    slidingMenu = SlidingMenuTool.setSlidingMenu(this);
	    
	    suggestionEdit = (EditText)findViewById(R.id.suggestion_edittext);
	    contactNameEdit = (EditText)findViewById(R.id.compliance_contact_name);
	    contactPhoneEdit = (EditText)findViewById(R.id.compliance_contact);
	}

	/**
	 * Checks the suggestion first, before the categories or contact fields are read.
	 */
	public void docommit(View view) {
		
		suggestion = suggestionEdit.getText().toString().trim();
		if (TextUtils.isEmpty(suggestion)) {
			ViewTool.showToastMsg(this, "请填写您的建议");
			return ;
		} else if (suggestion.length() > 1000) {
			ViewTool.showToastMsg(this, "建议不能超过1000字");
			return ;
		}
		
		// Labels are in checkbox order: the checkbox tagged "cbox" + i maps to cpltTypes[i - 1].
		String[] cpltTypes = {
				"预订流程", "支付流程", "访问速度",
				"页面设计", "后续服务", "页面可操作性", "产品内容丰富度", "客服服务态度", "其他"
		};

		View complaintTypeView = findViewById(R.id.compliance_suggestion_layout);
		
		// Reset on each call so repeated submissions do not accumulate labels.
		complaintTypes = "";
		for (int i=1; i<=9; i++) {
			CheckBox cbox = (CheckBox)(complaintTypeView.findViewWithTag("cbox"+i));
			if (cbox.isChecked()) {
				// Checked labels are concatenated with no separator, e.g. cbox1 and cbox3 give the
				// first label directly followed by the third.
				complaintTypes += cpltTypes[i-1];
			}
		}
		
		contactName = contactNameEdit.getText().toString().trim();
		contactPhone = contactPhoneEdit.getText().toString().trim();
		
		if (TextUtils.isEmpty(contactName)) {
			ViewTool.showToastMsg(this, "请输入联系人");
			return ;
		} else if (TextUtils.isEmpty(contactPhone)) {
			ViewTool.showToastMsg(this, "请输入联系电话");
			return ;
		} else if (!Utils.isPhoneNum(contactPhone)) {
			ViewTool.showToastMsg(this, "请输入正确的手机号");
			return ;
		}
		
		Map<String, Object> params = ViewTool.getParamsCon();
		params.put("ctype", complaintTypes);
		params.put("content", suggestion);
		params.put("cname", contactName);
		params.put("cmp", contactPhone);
		// The "op" value is fixed for every submission.
		params.put("op", "c");
		
		Gson gson = ViewTool.getGsonInstance();
		String url = HttpClientUtil.BASEURL + "/MemberComplainManager";
		
		progressDialog = ViewTool.showLayerMask(this);
		// Takes an int tag and a JSON string body; the handler below does not read the tag.
		BasicAsyncTask getComplianceTask = new BasicAsyncTask(this, 1);
		getComplianceTask.execute(url, gson.toJson(params));
	}

	@Override
	public void handlePostedJsonRs(JSONObject json, String postType) {

		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		try {
			if (!json.isNull("timeout")) {
				ViewTool.buildAlertDialog(ComplianceActivity.this, "网络异常");
			} else {
				if (json.isNull("errorcode")) {
					ViewTool.buildAlertDialog(ComplianceActivity.this, "建议提交成功");
				} else {
					ViewTool.showToastMsg(this, json.getString("errordesc"));
				}
			}
		} catch (Exception e) {
			
		}
	}
	
}
