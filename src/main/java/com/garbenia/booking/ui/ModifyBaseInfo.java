/*
 * Loads the user's profile into an edit form and sends the edited values back. Requests go through
 * BasicAsyncTask with the tag "login" or "update", and handlePostedJsonRs branches on those same
 * tags. The title spinner holds KeyValue pairs: the key is the label shown and the value is the
 * code sent. The loading code relies on MR being at position 0 and MS at position 1. The birth
 * date is picked with a DatePickerDialog and shown as year-month-day.
 */
package com.garbenia.booking.ui;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.model.KeyValue;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.BasicAdapter;
import com.garbenia.booking.tools.BasicAsyncTask;
import com.garbenia.booking.tools.DateUtils;
import com.garbenia.booking.tools.HttpClientUtil;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.ViewTool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ModifyBaseInfo extends BaseActivity implements BasicAsyncTask.OnPostedJsonRsListener,BasicAdapter.ListItemViewProvider,View.OnClickListener,DatePickerDialog.OnDateSetListener{
	private EditText userIdInput;
	private EditText lastNameInput;
	private EditText firstNameInput;
	private Spinner titleSpinner;
	private TextView birthDateText;
	private Button updateButton;
	private DatePickerDialog birthDatePickerDialog;
	
	/**
	 * Used only with the "login" tag to fetch the current profile fields that fill the form.
	 */
	private String loginUrl=HttpClientUtil.BASEURL+"/Login?op=gts";
	private String infoModifyUrl=HttpClientUtil.BASEURL+"/InfoModify";
	private List<KeyValue> titleOptions;
	private BaseAdapter titleAdapter;

	/**
	 * Each spinner row shows the KeyValue key, the Chinese label, at full width and 50 dp high.
	 */
	@Override
	public View defineItemView(Object item, View convertView, ViewGroup parent,
			String viewType) {
		KeyValue kv=(KeyValue) item;
		TextView tv=(TextView) inflater.inflate(R.layout.list_item_title, null);
		tv.setText(kv.getKey());
		tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ViewTool.dip2px(this, 50)));
		return tv;
	}

	@Override
	public void handlePostedJsonRs(JSONObject json, String requestTag) {
		// Any exception, including a missing key, shows an error message. Fields after the failing
		// one stay unset.
		try{
			// A non-null "timeout" value is checked first and stops all further handling.
			if(!json.isNull("timeout")){
				ViewTool.buildAlertDialog(this, "网络异常");
				return;
			}
			// An absent or null "errorcode" means success. Otherwise the server's "errordesc" text
			// is shown.
			if(json.isNull("errorcode")){
				if(requestTag.equals("login")){
					String userId=json.getString("userid");
					userIdInput.setText(userId);
					String lastName=json.getString("lastname");
					lastNameInput.setText(lastName);
					String firstName=json.getString("firstname");
					firstNameInput.setText(firstName);
					String birthDate=json.getString("birthdate");
					// Only the first eight characters are formatted. A shorter value throws and
					// falls through to the "数据异常" message.
					birthDateText.setText(DateUtils.formatString(birthDate.substring(0, 8)));
					String title=json.getString("title");
					// Positions 0 and 1 match the MR and MS order built in onCreate. Any other
					// title leaves the spinner where it was.
					if(title.equals("MR"))
						titleSpinner.setSelection(0);
					if(title.equals("MS"))
						titleSpinner.setSelection(1);
				}
				if(requestTag.equals("update")){
					ViewTool.showToastMsg(this, "修改成功");
				}
			}else{
				ViewTool.showToastMsg(this, json.getString("errordesc"));
			}
		}catch(Exception e){
			ViewTool.showToastMsg(this, "数据异常");
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.birthDateText:
			Calendar c=Calendar.getInstance();
			// The picker opens twenty years before today, and the date just below makes today the
			// latest selectable date.
			c.add(Calendar.YEAR, -20);
			birthDatePickerDialog=new DatePickerDialog(this, this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			Calendar minCal=Calendar.getInstance();
			birthDatePickerDialog.getDatePicker().setMaxDate(minCal.getTimeInMillis());
			birthDatePickerDialog.show();
			break;
		case R.id.updateButton:
			Map<String,Object> params=ViewTool.getParamsCon();
			params.put("userid", userIdInput.getText().toString().trim());
			params.put("lastname", lastNameInput.getText().toString().trim());
			params.put("firstname", firstNameInput.getText().toString().trim());
			// The date is sent as displayed. After a pick, that is the year-month-day text from
			// onDateSet.
			params.put("birthdate", birthDateText.getText().toString().trim());
			// Sends the code rather than the label, for example "MR" when position 0 is selected.
			params.put("title", ((KeyValue)titleAdapter.getItem(titleSpinner.getSelectedItemPosition())).getValue().toString());
			BasicAsyncTask basicAsyncTask = new BasicAsyncTask(this,"update");
			basicAsyncTask.execute(infoModifyUrl, params);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_baseinfo);
		
		ActionBarUtils.setAll(this, "基本信息");
		
		slidingMenu=SlidingMenuTool.setSlidingMenu(this);
		
		userIdInput=(EditText) findViewById(R.id.userIdInput);
		lastNameInput=(EditText) findViewById(R.id.lastNameInput);
		firstNameInput=(EditText) findViewById(R.id.firstNameInput);
		titleSpinner=(Spinner) findViewById(R.id.titleSpinner);
		birthDateText=(TextView) findViewById(R.id.birthDateText);
		updateButton=(Button) findViewById(R.id.updateButton);
		
		// The order of these two entries must stay MR then MS, because handlePostedJsonRs selects
		// by position.
		titleOptions=new ArrayList<KeyValue>();
		KeyValue kv1=new KeyValue("先生","MR");
		KeyValue kv2=new KeyValue("女士","MS");
		titleOptions.add(kv1);
		titleOptions.add(kv2);
		titleAdapter=new BasicAdapter(this, titleOptions);
		titleSpinner.setAdapter(titleAdapter);
		
		birthDateText.setOnClickListener(this);
		updateButton.setOnClickListener(this);
		
		// The profile request starts only after every view and the title adapter are set up, so
		// the handler has fields to fill.
		BasicAsyncTask basicAsyncTask = new BasicAsyncTask(this,"login");
		basicAsyncTask.execute(loginUrl);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		birthDatePickerDialog.onDateChanged(view,year,monthOfYear, dayOfMonth);
		// DatePicker months are 0-based
		monthOfYear=monthOfYear+1;
		// Month and day are zero-padded to two digits. For example, monthOfYear 2 becomes 3, and
		// with day 15 the text is year followed by "-03-15".
		String month = monthOfYear>9?monthOfYear+"":"0"+monthOfYear;
		String day = dayOfMonth>9?dayOfMonth+"":"0"+dayOfMonth;
		String birthDate=year+"-"+month+"-"+day;
		birthDateText.setText(birthDate);
	}

}
