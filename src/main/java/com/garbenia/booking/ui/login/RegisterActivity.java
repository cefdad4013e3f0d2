/*
 * Drives the registration form: losing focus checks a field against a regex, and the user name,
 * mobile and e-mail are then checked on the server by validateField. Accepted values go into
 * registerInfo. Title and country are chosen from a KeyValueListDialog and the birthday from
 * CalendarSelectActivity. Submit checks the required fields, copies every RegisterInfo getter into
 * a map and posts it. currentEdit is shared state: each request or picker sets it first, and
 * handlePostedJsonRs and onKeyValueSelected read its id to tell which field a reply or choice
 * belongs to.
 */
package com.garbenia.booking.ui.login;

import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import com.garbenia.booking.model.CountryNew;
import com.garbenia.booking.model.RegisterInfo;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.BasicAsyncTask;
import com.garbenia.booking.tools.HttpClientUtil;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.Utils;
import com.garbenia.booking.tools.ViewTool;
import com.garbenia.booking.ui.BaseActivity;
import com.garbenia.booking.ui.CalendarSelectActivity;
import com.garbenia.booking.ui.KeyValueListDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: RegisterActivity
 * @Description: 注册
 */
public class RegisterActivity extends BaseActivity implements
		BasicAsyncTask.OnPostedJsonRsListener, View.OnClickListener,
		KeyValueListDialog.OnKeyValueSelectedListener,
		View.OnFocusChangeListener {

	private EditText userNameEdit;
	private EditText mobileEdit;
	private EditText emailEdit;
	private EditText pwdEdit;
	private EditText repwdEdit;
	private EditText titleEdit;
	private EditText nameCnEdit;
	private EditText nameEnEdit;
	private EditText idCardEdit;
	private EditText cpassEdit;
	private EditText birthdayEdit;
	private EditText countryPickEdit;

	/**
	 * The field behind the most recent request or picker; reply and selection handlers read its id
	 * to decide what to update.
	 */
	private EditText currentEdit;
	private Button submitButton;

	private FragmentManager fragmentManager;
	private ProgressDialog progressDialog;
	private List<CountryNew> countries;
	private String validateUrl = HttpClientUtil.BASEURL + "/ValidateExisted";
	private String countryUrl = HttpClientUtil.BASEURL + "/GetCountry";
	private String registerUrl = HttpClientUtil.BASEURL + "/MemberReg";
	/**
	 * Filled as fields pass validation; at submit, every declared field is read through its getter
	 * to build the request.
	 */
	private RegisterInfo registerInfo = new RegisterInfo();

	/**
	 * Trimmed empty input returns false, so a blank field fails every pattern; String.matches must
	 * match the whole string.
	 */
	public boolean matchesPattern(EditText editText, String regex) {
		String currentInput = editText.getText().toString().trim();
		if (TextUtils.isEmpty(currentInput)) {
			return false;
		}
		return currentInput.matches(regex);
	}

	@Override
	public void onKeyValueSelected(String key, String value) {

		// The key is shown and the value is stored, e.g. picking "先生" shows that text and stores
		// "M" as the title.
		int viewId = currentEdit.getId();
		switch (viewId) {
		case R.id.register_title:
			currentEdit.setText(key);
			registerInfo.setTitle(value);
			break;
		case R.id.register_country:
			currentEdit.setText(key);
			registerInfo.setCounctrycode(value);
			break;
		}
	}

	/**
	 * Existence checks, the country list and the final submit all arrive here with no marker. The
	 * kind is inferred in order: an "exist" key means an existence check; otherwise currentEdit
	 * being the country field means the country list; otherwise a null errorcode means
	 * registration succeeded, and any other reply means it failed.
	 */
	@Override
	public void handlePostedJsonRs(JSONObject rs, String marker) {

		// Every request path shows the mask before executing, so it is dismissed first, ahead of
		// any branch.
		progressDialog.dismiss();

		int viewId = currentEdit.getId();

		if (rs.isNull("timeout") == false) {
			ViewTool.buildAlertDialog(this, "网络异常");
			return;
		}

		if (rs.isNull("exist") == false) {

			try {
				if (rs.getBoolean("exist")) {

					currentEdit.setTextColor(getResources().getColor(
							R.color.error_red));
					// The original pixel size is tagged only once, so repeated failures do not
					// overwrite it with 10; onFocusChange reads it back as a Float in px.
					if (currentEdit.getTag() == null) {
						currentEdit.setTag(currentEdit.getTextSize());
					}
					currentEdit.setTextSize(10);

					switch (viewId) {
					case R.id.register_uid_edit:
						currentEdit.setHint("该用户名已注册");
						// The text is cleared so the red hint is visible in place of the rejected
						// value.
						currentEdit.setText("");
						break;
					case R.id.register_mobile_edit:
						currentEdit.setHint("该手机号已注册");
						currentEdit.setText("");
						break;
					case R.id.register_email:
						currentEdit.setHint("该邮箱已注册");
						currentEdit.setText("");
						break;
					}

				} else {
					// A value the server reports as free is accepted into registerInfo under the
					// field it came from.
					String content = currentEdit.getText().toString().trim();
					switch (viewId) {
					case R.id.register_uid_edit:
						registerInfo.setUid(content);
						break;
					case R.id.register_mobile_edit:
						registerInfo.setMono(content);
						break;
					case R.id.register_email:
						registerInfo.setEmail(content);
						break;
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (viewId == R.id.register_country) {
			// TypeToken captures the generic List<CountryNew> type, which Gson needs to build
			// typed elements.
			Type itemsType = new TypeToken<List<CountryNew>>() {
			}.getType();
			Gson gson = new Gson();
			try {
				countries = gson.fromJson(rs.getJSONArray("cnt").toString(),
						itemsType);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// countries is a field, so if parsing fails it keeps any list from an earlier
			// successful load and that list is shown.
			if (countries != null) {
				String[] cnames = new String[countries.size()];
				String[] codes = new String[countries.size()];
				for (int i = 0; i < countries.size(); i++) {
					CountryNew country = countries.get(i);
					cnames[i] = country.getCname();
					codes[i] = country.getCode();
				}

				// Country names are the shown keys and codes are the values, so onKeyValueSelected
				// stores the code while the field shows the name.
				KeyValueListDialog fragment = new KeyValueListDialog();
				fragment.setKeys(cnames);
				fragment.setValues(codes);

				fragment.show(fragmentManager, null);
			}

		} else if (rs.isNull("errorcode")) {

			Toast.makeText(this, "注册成功,系统将在3秒后自动为您登陆",
					Toast.LENGTH_SHORT).show();

			Intent backIntent = new Intent();
			// The uid and password are returned as "name" and "pwd" extras for the caller to sign
			// in with.
			backIntent.putExtra("name", registerInfo.getUid());
			backIntent.putExtra("pwd", registerInfo.getPwd());

			RegisterActivity.this.setResult(RESULT_OK, backIntent);
			finish();
		} else {
			Toast.makeText(this, "注册失败", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent backIntent) {

		if (resultCode == RESULT_OK) {
			// The only activity started for a result here is the calendar. The first 11 characters
			// are kept and every '-' becomes '/'; a string shorter than 11 characters makes
			// substring throw.
			String birthStr = backIntent.getStringExtra("date");
			birthStr = birthStr.substring(0, 11);
			birthStr = birthStr.replaceAll("-", "/");

			currentEdit.setText(birthStr);
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		switch (viewId) {
		case R.id.submitRegisterButton:
			String pwd = pwdEdit.getText().toString().trim();
			String repwd = repwdEdit.getText().toString().trim();

			String userName = userNameEdit.getText().toString().trim();

			// The checks run in order, and the first failure shows a toast and returns before
			// anything is sent.
			if (TextUtils.isEmpty(userName)) {
				Toast.makeText(this, "昵称不能为空", 0).show();
				return;
			}

			if (TextUtils.isEmpty(mobileEdit.getText().toString().trim())) {
				Toast.makeText(this, "手机号不能为空", 0).show();
				return;
			}

			if (!Utils.isPhoneNum(mobileEdit.getText().toString().trim())) {
				ViewTool.showToastMsg(this, "请输入正确的手机号!");
				return;
			}
			if (TextUtils.isEmpty(emailEdit.getText().toString().trim())) {
				Toast.makeText(this, "邮箱不能为空", 0).show();
				return;
			}

			if (!Utils.isEmail(emailEdit.getText().toString().trim())) {
				Toast.makeText(this, "邮箱格式错误", 0).show();
				return;
			}

			if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(repwd)) {
				Toast.makeText(this, "密码不能为空", 0).show();
				return;
			}

			if (TextUtils.isEmpty(nameCnEdit.getText().toString().trim())) {
				Toast.makeText(this, "中文名不能为空", 0).show();
				return;
			}

			// At least one of the ID card and passport is required; both are allowed.
			if (TextUtils.isEmpty(idCardEdit.getText().toString().trim())
					&& TextUtils.isEmpty(cpassEdit.getText().toString().trim())) {
				Toast.makeText(this, "证件号码必填一个，可多选", 0).show();
				return;
			}

			if (TextUtils.isEmpty(birthdayEdit.getText().toString().trim())) {
				Toast.makeText(this, "出生年月不能为空", 0).show();
				return;
			}

			// The passwords are stored only at submit; focus validation checks them but never
			// writes them to registerInfo.
			registerInfo.setPwd(pwd);
			registerInfo.setRepwd(repwd);

			// Optional values are set only when non-empty; otherwise RegisterInfo keeps whatever
			// it already held.
			String nameEn = nameEnEdit.getText().toString().trim();
			if (!TextUtils.isEmpty(nameEn)) {
				registerInfo.setNameen(nameEn);
			}

			String passport = cpassEdit.getText().toString().trim();
			if (!TextUtils.isEmpty(passport)) {
				registerInfo.setCpass(passport);
			}

			// collect every field of RegisterInfo through its getter
			Map<String, String> params = new HashMap<String, String>();
			// Each field name maps to a getter name, e.g. "uid" becomes "getUid". A field without
			// a public getter, or whose getter does not return a String, throws, is caught and is
			// left out of the map.
			Field[] fields = registerInfo.getClass().getDeclaredFields();

			for (int i = 0; i < fields.length; i++) {

				try {
					Field field = fields[i];
					String name = field.getName();
					String reflectName = "get"
							+ name.substring(0, 1).toUpperCase()
							+ name.substring(1);
					Method getter = registerInfo.getClass().getMethod(
							reflectName);
					String value = (String) getter.invoke(registerInfo);
					params.put(name, value);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// RegisterInfo has no birthday field, so the picked birthday is sent under its own key.
			params.put("birthdate", birthdayEdit.getText().toString().trim());
			// The birthday field has a different id from the country field, so the submit reply
			// skips the country branch and is judged by errorcode.
			currentEdit = birthdayEdit;
			progressDialog = ViewTool.showLayerMask(this);
			new BasicAsyncTask(this).execute(registerUrl, params);

			break;

		case R.id.register_title:
			currentEdit = (EditText) v;
			// The field opens a picker rather than taking typed text, so the keyboard is hidden.
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			KeyValueListDialog fragment = new KeyValueListDialog();
			String[] cnames = { "先生", "女士" };
			String[] values = { "M", "F" };
			fragment.setKeys(cnames);
			fragment.setValues(values);
			fragment.show(fragmentManager, null);
			break;

		case R.id.register_birthday:

			currentEdit = (EditText) v;

			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			Intent intent = new Intent(this, CalendarSelectActivity.class);
			intent.putExtra("selectable", true);
			// Request code 100; onActivityResult ignores the code and only checks for RESULT_OK.
			startActivityForResult(intent, 100);

			break;
		case R.id.register_country:

			currentEdit = (EditText) v;
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			progressDialog = ViewTool.showLayerMask(this);
			// The list is fetched on every tap; because currentEdit is the country field, the
			// reply is parsed as the country list.
			new BasicAsyncTask(this).execute(countryUrl);

			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		ActionBarUtils.setAll(this, "加入阿九");
		slidingMenu = SlidingMenuTool.setSlidingMenu(this);

		userNameEdit = (EditText) findViewById(R.id.register_uid_edit);
		mobileEdit = (EditText) findViewById(R.id.register_mobile_edit);
		emailEdit = (EditText) findViewById(R.id.register_email);
		pwdEdit = (EditText) findViewById(R.id.register_pwd);
		repwdEdit = (EditText) findViewById(R.id.register_repwd);
		titleEdit = (EditText) findViewById(R.id.register_title);
		nameCnEdit = (EditText) findViewById(R.id.register_namecn);
		nameEnEdit = (EditText) findViewById(R.id.register_nameen);
		idCardEdit = (EditText) findViewById(R.id.register_idcard);
		cpassEdit = (EditText) findViewById(R.id.register_cpassEdit);
		birthdayEdit = (EditText) findViewById(R.id.register_birthday);
		countryPickEdit = (EditText) findViewById(R.id.register_country);
		submitButton = (Button) findViewById(R.id.submitRegisterButton);

		// Seven fields validate on focus change; title, birthday and country are click-driven
		// pickers instead.
		userNameEdit.setOnFocusChangeListener(this);
		mobileEdit.setOnFocusChangeListener(this);
		emailEdit.setOnFocusChangeListener(this);
		pwdEdit.setOnFocusChangeListener(this);
		repwdEdit.setOnFocusChangeListener(this);
		nameCnEdit.setOnFocusChangeListener(this);
		idCardEdit.setOnFocusChangeListener(this);

		titleEdit.setOnClickListener(this);
		birthdayEdit.setOnClickListener(this);
		countryPickEdit.setOnClickListener(this);
		submitButton.setOnClickListener(this);

		// The platform FragmentManager is used, which is what KeyValueListDialog.show receives
		// here.
		fragmentManager = getFragmentManager();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		EditText editText = (EditText) v;
		int viewId = v.getId();
		// On focus gain, non-password fields are cleared and set back to black at their own size,
		// which removes any red "already registered" styling. Password fields are masked again
		// because a failed check switched them to plain text so the hint stays readable.
		if (hasFocus) {

			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.showSoftInput(editText, 0);
			switch (viewId) {
			case R.id.register_pwd:
			case R.id.register_repwd:
				editText.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				break;
			default:
				// Clearing on focus gain also erases valid earlier input, so re-entering a field
				// means typing it again.
				editText.setText("");
				editText.setTextColor(Color.BLACK);
				if (editText.getTag() instanceof Float) {
					editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Float) editText.getTag());
					editText.setTag(null);
				}
			}

		}

		if (!hasFocus) {
			switch (viewId) {
			case R.id.register_uid_edit:
				// Allows 1 to 20 letters, digits or underscores; only input that passes is checked
				// on the server.
				if (!matchesPattern(editText, "^[A-Za-z0-9_]{1,20}$")) {
					editText.setText("");
					editText.setHint("昵称只能为字母数字或下划线");
				} else {
					validateField(editText);
				}
				break;

			case R.id.register_mobile_edit:
				// Requires exactly 11 digits, the first being 1.
				if (!matchesPattern(editText, "^1[0-9]{10}$")) {
					editText.setHint("手机号码有误");
					editText.setText("");
				} else {
					validateField(editText);
				}
				break;

			case R.id.register_email:
				if (!matchesPattern(editText,
						"^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")) {
					editText.setHint("邮箱格式不正确");
					editText.setText("");
				} else {
					validateField(editText);
				}
				break;

			case R.id.register_pwd:
				// Allows 8 to 20 letters, digits or underscores; on failure the field becomes
				// plain text so the hint is readable.
				if (!matchesPattern(editText, "^[A-Za-z_0-9]{8,20}$")) {
					editText.setHint("密码只能由字母数字或下划线组成,至少8位");
					editText.setText("");
					editText.setInputType(InputType.TYPE_CLASS_TEXT);
				}
				break;

			case R.id.register_repwd:
				String pwd = pwdEdit.getText().toString().trim();
				String repwd = editText.getText().toString().trim();
				// Trimmed strings are never null, so equality decides; two empty fields count as
				// matching, and the submit check catches empty passwords.
				if (pwd == null || repwd == null || !pwd.equals(repwd)) {
					editText.setHint("两次密码不一致");
					editText.setInputType(InputType.TYPE_CLASS_TEXT);
					editText.setText("");
				}
				break;

			case R.id.register_namecn:
				String nameCn = editText.getText().toString().trim();
				if (TextUtils.isEmpty(nameCn)) {
					editText.setHint("中文名不能为空");
					editText.setText("");
				} else {
					registerInfo.setNamecn(nameCn);
				}

				break;

			case R.id.register_idcard:
				// Requires 17 digits followed by a digit, X or x, which is 18 characters in all.
				if (!matchesPattern(editText, "^[0-9]{17}[Xx0-9]{1}$")) {
					editText.setHint("无效的证件号码");
					editText.setText("");
				} else {
					registerInfo.setCid(editText.getText().toString().trim());
				}
				break;
			}
		}
	}

	// asks the server whether the user name, mobile or e-mail is already taken
	private boolean validateField(EditText editText) {
		// currentEdit is set before sending so the reply is applied to this field. The mask is
		// shown on every call, but a request goes out only for the three ids below, which are the
		// only fields this is called with.
		currentEdit = editText;
		int viewId = editText.getId();
		String input = editText.getText().toString().trim();
		progressDialog = ViewTool.showLayerMask(this);
		switch (viewId) {
		case R.id.register_uid_edit:
		case R.id.register_mobile_edit:
		case R.id.register_email:
			Map<String, String> fields = new HashMap<String, String>();
			fields.put("inputtxt", input);
			new BasicAsyncTask(this).execute(validateUrl, fields);
			break;
		}

		return false;
	}

}
