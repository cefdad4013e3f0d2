/*
 * Shows the member's saved contact methods and lets the user add or delete them through server
 * requests. onCreate fills a three-entry type spinner and starts a "login" BasicAsyncTask. The
 * reply comes back to handlePostedJsonRs, which tells requests apart by the method string given to
 * each task. When the reply has a "binding" array, that array feeds a BasicAdapter, which calls
 * defineItemView with the tag "listview" to build each row; spinner rows use the tag "spinner".
 * Submitting sends an "add" request, and confirming a row tap sends a "del" request. Each
 * successful add or delete runs the "login" request again, so the list always shows what the
 * server holds.
 */
package com.garbenia.booking.ui;

import android.app.AlertDialog;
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyContact extends BaseActivity implements BasicAsyncTask.OnPostedJsonRsListener,
		BasicAdapter.ListItemViewProvider, View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Shown in place of listView when the reply has no "binding" array; handlePostedJsonRs always
	 * switches the two views together.
	 */
	private TextView emptyView;
	private ListView listView;
	private EditText contactInput;
	private Spinner typeSpinner;
	private Button submitButton;
	/**
	 * Order matters: position 0 is mobile, 1 is email and 2 is landline, and onClick picks its
	 * format check by spinner position alone.
	 */
	private List<KeyValue> contactTypes;
	
	private BaseAdapter typeAdapter;
	/**
	 * Set only when a "login" reply carries a "binding" array and replaced on every refresh; the
	 * delete dialog reads rows from it by list position.
	 */
	private BaseAdapter contactAdapter;
	
	/**
	 * Used for the first load and for every refresh after an add or delete; its reply is where the
	 * "binding" array is read.
	 */
	private String loginUrl = HttpClientUtil.BASEURL+"/Login?op=gts";
	private String contactUrl = HttpClientUtil.BASEURL+"/MemberContactManager";
	
	/**
	 * Called by BasicAdapter for each item, with the tag given when that adapter was built; any
	 * other tag returns null. convertView is never reused, so every row is inflated fresh.
	 */
	@Override
	public  View defineItemView(Object itemObj,View convertView,ViewGroup parent,String tag){
		if(tag.equals("spinner")){
			KeyValue keyValue = (KeyValue)itemObj;
			// The view is inflated with a null parent, so its layout params are set by hand: full
			// width and a 50dp height converted to pixels.
			TextView tv = (TextView) inflater.inflate(R.layout.text_view, null);
			tv.setText(keyValue.getKey());
			tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,ViewTool.dip2px(this, 50)));
			return tv;
		}else if(tag.equals("listview")){
			JSONObject jsonObject = (JSONObject) itemObj;
			View rView=  inflater.inflate(R.layout.adapter_query_checkitem, null);
			TextView tvContactType = (TextView) rView.findViewById(R.id.query_res_adapter_tv_rcvpsgr);
			TextView tvNumber = (TextView) rView.findViewById(R.id.query_res_adapter_tv_psgrid);
			View divider = rView.findViewById(R.id.query_res_adapter_divider2);
			TextView tvContactType2 = (TextView) rView.findViewById(R.id.query_res_adapter_tv_flight);
			TextView tvNum = (TextView) rView.findViewById(R.id.query_res_adapter_tv_travellers);
			
			// Reuses a generic row layout: the second label pair is renamed to "type" and
			// "number", and the second divider is hidden.
			tvContactType2.setText("类型");
			tvNum.setText("号码");
			divider.setVisibility(View.GONE);
			try {
				// Server codes PHONE, MP and EM are the same codes the spinner sends, shown with
				// their display labels; any other code is shown as it is.
				String type = jsonObject.getString("bdtype");
				if(type.equals("PHONE")){
					type = "固话";
				}
				if(type.equals("MP")){
					type="手机";
				}
				if(type.equals("EM")){
					type = "邮箱";
				}
				tvContactType.setText(type);
				tvNumber.setText(jsonObject.getString("bdno"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return rView;
		}
		return null;
	}

	/**
	 * The timeout check runs first, then errorcode; only a reply with neither reaches the
	 * per-method branches. Any exception, including a missing "binding" array, ends in a generic
	 * data-error toast.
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
					if(!result.isNull("binding")){
						listView.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
						JSONArray arrays = result.getJSONArray("binding");
						contactAdapter = new BasicAdapter(this, arrays, "listview");
						listView.setAdapter(contactAdapter);
						ViewTool.setListViewHeight(listView);
					}else{
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				}
				if(method.equals("add")){
					ViewTool.showToastMsg(ModifyContact.this, "联系方式添加成功");
					// Runs the "login" request again so the list is rebuilt from the server, not
					// patched on the device.
					new BasicAsyncTask(ModifyContact.this,"login").execute(loginUrl);
				}
				if(method.equals("del")){
					ViewTool.showToastMsg(ModifyContact.this, "删除成功");
					new BasicAsyncTask(ModifyContact.this,"login").execute(loginUrl);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ViewTool.showToastMsg(this, "数据异常");
		}
	}

	@Override
	public void onClick(View v) {
		// 2131296471 is the same id used to find submitButton in onCreate, so this branch runs
		// only for that button.
		if (v.getId() == 2131296471) {
			if(TextUtils.isEmpty(contactInput.getText().toString().trim())){
				ViewTool.showToastMsg(this, "联系方式不能为空");
				return;
			}
			String contactNum = contactInput.getText().toString().trim();
			// This local variable hides the field of the same name and holds only the selected
			// spinner position.
			int contactTypes = typeSpinner.getSelectedItemPosition();
			if(contactTypes == 0){
				// Mobile needs a 1 followed by ten digits, 11 digits in all; a 10-digit entry or
				// one starting with 2 is rejected. Landline, position 2, has no format check.
				if(!contactNum.matches("^1[0-9]{10}$")){
					ViewTool.showToastMsg(this, "手机格式不正确");
					return ;
				}
			}
			if(contactTypes == 1){
				// Email needs word characters, optionally joined by - + or ., then @, then a
				// domain with at least one dot.
				if(!contactNum.matches("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")){
					ViewTool.showToastMsg(this, "邮箱格式不正确");
					return ;
				}
			}
			Map<String, Object> paramsCon = ViewTool.getParamsCon();
			paramsCon.put("OP", "add");
			paramsCon.put("bdno",contactInput.getText().toString().trim());
			// Sends the code of the selected KeyValue, not its label; for example, position 0
			// sends "MP".
			paramsCon.put("bdtype", ((KeyValue)typeAdapter.getItem(typeSpinner.getSelectedItemPosition())).getValue().toString());
			BasicAsyncTask myAsyncTask = new BasicAsyncTask(this, "add");
			myAsyncTask.execute(contactUrl,paramsCon);
			
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, or those lookups return null.
		setContentView(R.layout.activity_modify_certificate);
		ActionBarUtils.setAll(this, "联系信息");
		slidingMenu = SlidingMenuTool.setSlidingMenu(this);
		
		emptyView =(TextView) findViewById(R.id.modify_contact_emptyview);
		listView = (ListView) findViewById(R.id.modify_contact_listview);
		typeSpinner = (Spinner) findViewById(R.id.modify_contact_type);
		contactInput = (EditText) findViewById(R.id.modify_contact_edit);
		submitButton = (Button) findViewById(2131296471);
		submitButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		// Added in the order mobile, email, landline, unlike the order they are declared; onClick
		// validation depends on these positions.
		contactTypes = new ArrayList<KeyValue>();
		KeyValue telephone = new KeyValue("固话","PHONE");
		KeyValue cellphone = new KeyValue("手机","MP");
		KeyValue email = new KeyValue("邮箱","EM");
		contactTypes.add(cellphone);
		contactTypes.add(email);
		contactTypes.add(telephone);
		typeAdapter = new BasicAdapter(this, contactTypes, "spinner");
		typeSpinner.setAdapter(typeAdapter);
		
		// The first load; the list stays empty until this reply arrives.
		BasicAsyncTask asyncTask = new BasicAsyncTask(ModifyContact.this,"login");
		asyncTask.execute(loginUrl);
	}

	/**
	 * position is final so the confirm listener can read the tapped row after the dialog closes.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("您确定要删除该联系方式？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				JSONObject jsonObject = (JSONObject) contactAdapter.getItem(position);
				Map<String, Object> paramsCon = ViewTool.getParamsCon();
				paramsCon.put("OP", "del");
				try {
					// The row's bdno is sent as BNO; if reading it fails, the delete request is
					// still sent without BNO.
					paramsCon.put("BNO", jsonObject.getString("bdno"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				BasicAsyncTask myAsyncTask = new BasicAsyncTask(ModifyContact.this, "del");
				myAsyncTask.execute(contactUrl,paramsCon);	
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
