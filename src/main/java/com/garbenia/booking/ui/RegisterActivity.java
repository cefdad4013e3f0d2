/*
 * Drives a member-registration form: text fields are checked when they lose focus, and the
 * nickname, phone and email are each sent to the server to see whether they are already taken.
 * Accepted values collect in a RegisterInfo object. Sex and nation are picked from a key/value
 * dialog, and the birthday comes back from a calendar activity. The selectedET field records which
 * input the last request or picker belongs to, so the shared callbacks know where to write their
 * results. The register button checks required fields, turns rinfo's getters into a parameter map
 * by reflection, posts it, and on success hands the uid and password back to the calling activity.
 */
package com.garbenia.booking.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.app.FragmentManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garbenia.booking.R;
import com.garbenia.booking.config.ApiConfig;
import com.garbenia.booking.model.CountryNew;
import com.garbenia.booking.model.RegisterInfo;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.BasicAsyncTask;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.ViewTool;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for async responses, clicks, dialog picks and focus changes, so
 * each callback tells its source apart by view id or by selectedET.
 */
public class RegisterActivity extends BaseActivity implements BasicAsyncTask.OnPostedJsonRsListener, View.OnClickListener, KeyValueListDialog.SelectedValueHandler, View.OnFocusChangeListener {

	private EditText rnickname;
	private EditText rphone;
	private EditText remail;
	private EditText rpwd;
	private EditText rpwd2;
	private EditText rsex;
	private EditText rbirthday;
	private EditText rcname;
	private EditText rename;
	private EditText ridno;
	private EditText rpassport;
	private EditText rnation;
	private Button register;
	
	/**
	 * Holds the last parsed country list; a failed parse leaves the previous list (null at first)
	 * in place.
	 */
	private List<CountryNew> countries;
	
	private String validateUrl = ApiConfig.url("https://www.booking.example/app/ValidateExisted");
	private String countryUrl = ApiConfig.url("https://www.booking.example/app/GetCountry");
	private String registerUrl = ApiConfig.url("https://www.booking.example/app/MemberReg");
	
	private FragmentManager manager;
	/**
	 * Shown before each request and dismissed when handlePostedJsonRs runs.
	 */
	private ProgressDialog layerMask;
	
	/**
	 * Set before every request or picker; handlePostedJsonRs, handle and onActivityResult all
	 * branch on or write into it.
	 */
	private EditText selectedET;
	
	/**
	 * Only values that passed a check are stored; nickname, phone and email are stored only after
	 * the server reports them free.
	 */
	private RegisterInfo rinfo = new RegisterInfo();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_register);
		
		ActionBarUtils.setAll(this,"加入会员");
		slidingMenu = SlidingMenuTool.setSlidingMenu(this);
		
		rnickname = (EditText) findViewById(R.id.register_name);
		rphone = (EditText) findViewById(R.id.register_phone);
		remail = (EditText) findViewById(R.id.register_email);
		rpwd = (EditText) findViewById(R.id.register_pwd);
		rpwd2 = (EditText) findViewById(R.id.register_pwd2);
		rsex = (EditText) findViewById(R.id.register_sex);
		rcname = (EditText) findViewById(R.id.register_cname);
		rename = (EditText) findViewById(R.id.register_ename);
		ridno = (EditText) findViewById(R.id.register_idno);
		rpassport = (EditText) findViewById(R.id.register_passport);
		rbirthday = (EditText) findViewById(R.id.register_birthday);
		rnation = (EditText) findViewById(R.id.register_nation);
		
		register = (Button) findViewById(R.id.register_btn);
		
		
		// Seven typed fields are validated on focus loss; sex, birthday and nation use clicks
		// because their values come from pickers. English name and passport have no listener and
		// are read directly at submit.
		rnickname.setOnFocusChangeListener(this);
		rphone.setOnFocusChangeListener(this);
		remail.setOnFocusChangeListener(this);
		rpwd.setOnFocusChangeListener(this);
		rpwd2.setOnFocusChangeListener(this);
		rcname.setOnFocusChangeListener(this);
		ridno.setOnFocusChangeListener(this);
		rsex.setOnClickListener(this);
		rbirthday.setOnClickListener(this);
		rnation.setOnClickListener(this);
		register.setOnClickListener(this);
		
		manager = getFragmentManager();
		
		
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only EditTexts are registered for focus changes, so the cast holds.
		EditText et = (EditText) v;
		int id = v.getId();
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Gaining focus clears a non-password field and resets its colour and size, which removes an orange
		// "already registered" message. Password fields instead switch back to masked input,
		// because a failed check shows them as plain text.
		if(hasFocus == true){
			imm.showSoftInput(et, 0);
			switch (id) {
			case R.id.register_pwd:
			case R.id.register_pwd2:
				et.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD| InputType.TYPE_CLASS_TEXT);
				break;

			default:
				et.setText("");
				et.setTextColor(Color.BLACK);
				// The tag holds the original text size in pixels, saved by handlePostedJsonRs
				// before it shrank the text; clearing it lets the next "exists" result save the
				// size again.
				if(et.getTag() instanceof Float){
					et.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Float) et.getTag());
					et.setTag(null);
				}
				break;
			}
		}
		
		
		// An invalid value is cleared and the error is put in the hint, so the message shows in
		// the empty field.
		if(hasFocus == false){
			switch (id) {
			//1~20位字母、数字或下划线
			case R.id.register_name:
				// "a_b9" passes; "a-b" fails on the hyphen; 21 characters fail on length.
				String nameRegex = "^[A-Za-z0-9_]{1,20}$";
				if(!matchesRegex(et, nameRegex)){
					et.setText("");
					et.setHint("昵称只能为字母数字或下划线");
				}else{
					validateExisted(et);
				}
				break;
			//11位数字
			case R.id.register_phone:
				// Eleven digits that start with 1: a leading 1 followed by exactly ten digits.
				String phoneRegex = "^1[0-9]{10}$";
				if(!matchesRegex(et, phoneRegex)){
					et.setHint("手机号码有误");
					et.setText("");
				}else{
					//验证手机号码是否注册
					validateExisted(et);
				}
				break;
			//email
			case R.id.register_email:
				String emailRegex = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
				if(!matchesRegex(et, emailRegex)){
					et.setHint("邮箱格式不正确");
					et.setText("");
				}else{
					validateExisted(et);
				}
				break;
			//字母数字或下划线至少8位
			case R.id.register_pwd:
				// Eight to twenty letters, digits or underscores; a 7-character entry fails.
				// Plain-text input is set here and masking comes back on the next focus.
				String pwdRegex = "^[A-Za-z_0-9]{8,20}$";
				if(!matchesRegex(et, pwdRegex)){
					et.setHint("密码只能由字母数字或下划线组成,至少8位");
					et.setText("");
					et.setInputType(InputType.TYPE_CLASS_TEXT);
				}
				break;
			//第二次输入的密码，与第一次比较验证
			case R.id.register_pwd2:
				// The password is not stored in rinfo here; both entries are stored at submit
				// time.
				String p1 = rpwd.getText().toString().trim();
				String p2 = et.getText().toString().trim();
				if(p1 == null || p2 == null || !p1.equals(p2)){
					et.setHint("两次密码不一致");
					et.setInputType(InputType.TYPE_CLASS_TEXT);
					et.setText("");
				}
				break;
			//非空
			case R.id.register_cname:
				String cname = et.getText().toString().trim();
				if(TextUtils.isEmpty(cname)){
					et.setHint("中文名不能为空");
					et.setText("");
				}else{
					rinfo.setNamecn(cname);
				}
				break;
			case R.id.register_idno:
				// Eighteen characters: seventeen digits, then a digit or X/x.
				String idNoRegex = "^[0-9]{17}[Xx0-9]{1}$";
				if(!matchesRegex(et, idNoRegex)){
					et.setHint("无效的证件号码");
					et.setText("");
				}else{
					rinfo.setCid(et.getText().toString().trim());
				}
				break;	
			default:
				break;
			}
		}
	}
	
	/**
	 * Trims first and treats empty text as a mismatch; String.matches needs the whole input to
	 * match, so the anchors are redundant but harmless.
	 */
	public boolean matchesRegex(EditText et,String regex){
		String inputText = et.getText().toString().trim();
		if(TextUtils.isEmpty(inputText)) {
			return false;
		}else{
			return  inputText.matches(regex);
		}
		
	}
	
	/**
	 * Sets selectedET first so the response is applied to this field; the mask is shown before the
	 * id check, and the return value is always false.
	 */
	private boolean validateExisted(EditText et) {
		selectedET = et;
		int id = et.getId();
		String inputtxt = et.getText().toString().trim();
		layerMask = ViewTool.showLayerMask(this);
		
		switch (id) {
		case R.id.register_name:
		case R.id.register_phone:
		case R.id.register_email:
			Map<String, String> params = new HashMap<String, String>();
			// The text is sent under the single key "inputtxt"; the request does not say which
			// field it came from, and the reply carries an "exist" flag.
			params.put("inputtxt", inputtxt);
			BasicAsyncTask bat = new BasicAsyncTask(this);
			bat.execute(validateUrl,params);
			break;
		default:
			break;
		}
		return false;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (id) {
		case R.id.register_sex:
			// Marks the sex field as the target, so handle() writes the chosen option into it.
			selectedET = (EditText) v;
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘  
			KeyValueListDialog keyDialog = new KeyValueListDialog();
			// Keys are shown to the user and values are stored; handle() receives both for the
			// chosen row.
			keyDialog.setKeys(new String[]{"先生","女士"});
			keyDialog.setValues(new String[]{"M","F"});
			keyDialog.show(manager,null);
			break;

		case R.id.register_birthday:
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘 
			View editView = v;
			selectedET = (EditText) editView;
			// onActivityResult does not check request code 100; it writes into selectedET, which
			// is the birthday field at this point.
			Intent itent = new Intent(this, CalendarSelectActivity.class);
			itent.putExtra("selectable", true);
			startActivityForResult(itent, 100);
			break;
			
		case R.id.register_nation:
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘 
			editView = v;
			selectedET = (EditText) editView;
			// The country list is fetched on every click; the reply is recognised because
			// selectedET is the nation field.
			layerMask = ViewTool.showLayerMask(this);
			BasicAsyncTask basicAsyncTask = new BasicAsyncTask(this);
			basicAsyncTask.execute(countryUrl);
			break;
		case R.id.register_btn:
			String ph = rpwd.getText().toString().trim();
			String ph2 = rpwd2.getText().toString().trim();
			// Checks run in order and the first empty field shows a toast and stops the submit.
			// Only emptiness is checked here, because focus loss has already cleared any value
			// that failed its format.
			if(TextUtils.isEmpty(rnickname.getText().toString().trim())){
				Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if(TextUtils.isEmpty(rphone.getText().toString().trim())){
				Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if(TextUtils.isEmpty(remail.getText().toString().trim())){
				Toast.makeText(this, "邮箱不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if(TextUtils.isEmpty(ph) || TextUtils.isEmpty(ph2)){
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if(TextUtils.isEmpty(rcname.getText().toString().trim())){
				Toast.makeText(this, "中文名不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			// At least one of ID number or passport must be filled.
			if(TextUtils.isEmpty(ridno.getText().toString().trim()) && TextUtils.isEmpty(rpassport.getText().toString().trim())){
				Toast.makeText(this, "证件号码必填一个，可多选", Toast.LENGTH_SHORT).show();
				break;
			}
			if(TextUtils.isEmpty(rbirthday.getText().toString().trim())){
				Toast.makeText(this, "出生年月不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			rinfo.setPwd(ph);
			rinfo.setRepwd(ph2);
			
			String ename = rename.getText().toString().trim();
			if(!TextUtils.isEmpty(ename)){
				rinfo.setNameen(ename);
			}
			String passport = rpassport.getText().toString().trim();
			if(!TextUtils.isEmpty(passport)) rinfo.setCpass(passport);
			
			/**
			 * 反射处理rinfo的属性值
			 */
			Map<String,String> map = new HashMap<String,String>();
			// Each declared field name becomes a getter name, for example "uid" becomes "getUid".
			// The result is cast to String, and a field without such a getter throws, is caught
			// and is left out of the map.
			Field[] fields = rinfo.getClass().getDeclaredFields();
			Method m;
			for (int i = 0; i < fields.length; i++) {
				try {
					String fieldName = fields[i].getName();
					String getMethodName = "get"+fieldName.substring(0, 1).toUpperCase()+ fieldName.substring(1);
					m = rinfo.getClass().getMethod(getMethodName);
					String val = (String) m.invoke(rinfo);
					map.put(fieldName, val);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// RegisterInfo has no birthday field, so the picked birthday is sent under its own key.
			map.put("birthdate", rbirthday.getText().toString().trim());
			
			// Pointing selectedET away from the nation field keeps the registration reply from
			// being routed to the country branch.
			selectedET = rnickname;
			layerMask = ViewTool.showLayerMask(this);
			BasicAsyncTask bat = new BasicAsyncTask(this);
			bat.execute(registerUrl,map);
			break;
		default:
			break;
		}
	}
	@Override
	public void handlePostedJsonRs(JSONObject result, String sflag) {
		layerMask.dismiss();
		int id = selectedET.getId();
		// Branch order matters: a timeout key first, then an "exist" flag, then a country reply
		// for the nation field, otherwise a registration outcome. isNull is true for missing keys
		// as well.
		if(!result.isNull("timeout")){
			ViewTool.buildAlertDialog(this, "网络异常");
		}else if(!result.isNull("exist")){
			try {
				boolean exist = result.getBoolean("exist");
				if(exist){
					selectedET.setTextColor(getResources().getColor(R.color.orange));
					// The original size is saved only once, so repeated "exists" hits don't
					// overwrite it with the shrunken size.
					if(selectedET.getTag() == null){
						selectedET.setTag(selectedET.getTextSize());
					}
					// The one-argument setTextSize uses sp, while getTextSize returned pixels, so
					// onFocusChange restores the size with COMPLEX_UNIT_PX.
					selectedET.setTextSize(10f);
					switch (id) {
					case R.id.register_name:
						selectedET.setHint("该用户名已注册");
						selectedET.setText("");
						break;
					case R.id.register_phone:
						selectedET.setHint("该手机号已注册");
						selectedET.setText("");
						break;
					case R.id.register_email:
						selectedET.setHint("该邮箱已注册");
						selectedET.setText("");
						break;
					}
				}else{
					// A free value is copied into rinfo only when the server reports it free.
					String value = selectedET.getText().toString().trim();
					switch (id) {
					case R.id.register_name:
						rinfo.setUid(value);
						break;
					case R.id.register_phone:
						rinfo.setMono(value);
						break;
					case R.id.register_email:
						rinfo.setEmail(value);
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(id == R.id.register_nation){
			// The TypeToken gives Gson the generic List type so that each element is built as a
			// CountryNew.
			Type t = new TypeToken<List<CountryNew>>(){}.getType();
			Gson gson = new Gson();
			try {
				countries = gson.fromJson(result.getJSONArray("cnt").toString(), t);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(countries != null){
				// Country name is the shown key and country code the stored value, index for
				// index.
				String[] keys = new String[countries.size()];
				String[] values = new String[countries.size()];
				for (int i = 0; i < countries.size(); i++) {
					CountryNew c = countries.get(i);
					keys[i] = c.getCname();
					values[i] = c.getCode();
				}
				KeyValueListDialog keyValueDialog = new KeyValueListDialog();
				keyValueDialog.setKeys(keys);
				keyValueDialog.setValues(values);
				keyValueDialog.show(manager,null);
			}
		}else{
			// Success means the reply has no "errorcode"; uid and password go back in the result
			// Intent.
			if(result.isNull("errorcode")){
				Toast.makeText(this, "注册成功,系统将在3秒后自动为您登陆", Toast.LENGTH_SHORT).show();
				Intent it = new Intent();
				it.putExtra("name", rinfo.getUid());
				it.putExtra("pwd", rinfo.getPwd());
				
				this.setResult(RESULT_OK,it);
				finish();
			}else{
				Toast.makeText(this, "注册失败", Toast.LENGTH_SHORT).show();
			}
			
		}
	}
	@Override
	public void handle(String key, String value) {
		// Callback from KeyValueListDialog: the shown key goes into the field, and the value goes
		// into rinfo as title for sex or as counctrycode for nation.
		int id = selectedET.getId();
		switch (id) {
		case R.id.register_sex:
			selectedET.setText(key);
			rinfo.setTitle(value);
			break;
		case R.id.register_nation:
			selectedET.setText(key);
			rinfo.setCounctrycode(value);
			break;
		default:
			break;
		}
	}
	
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	    // The first eleven characters of the returned date are kept and every hyphen becomes a
	    // slash, so the string must be at least eleven characters long.
	    if(resultCode == RESULT_OK) {
	    	final String  date = data.getStringExtra("date");
	    	final String newdate= date.substring(0, 11).replaceAll("-", "/");
	        selectedET.setText(newdate);	        
	    }  
	}  


}
