/*
 * Registration screen that loads an image captcha on start, sends the phone number and image code
 * to request an SMS check code, and then submits the registration form. Both requests reply
 * through handlePostedJsonRs, where the tag "getcode" separates the check-code reply from the
 * registration reply. A successful registration hands the trimmed user name and password back to
 * the caller with setResult and closes the screen. CodeImageTask downloads the captcha bitmap, and
 * the image view starts a new download when tapped.
 */
package com.garbenia.booking.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.garbenia.booking.R;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.BasicAsyncTask;
import com.garbenia.booking.tools.HttpClientUtil;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.Utils;
import com.garbenia.booking.tools.ViewTool;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WRegisterActivity extends BaseActivity implements BasicAsyncTask.OnPostedJsonRsListener,View.OnClickListener{
	private String validateCodeUrl = HttpClientUtil.BASEURL + "/ValidateCode";
	private String registerUrl = HttpClientUtil.BASEURL + "/MemberReg";
    private String sendCheckCodeUrl = HttpClientUtil.BASEURL + "/SendCheckCode";
	private EditText userNameEdit;
	private EditText passwordEdit;
	private EditText rePasswordEdit;
	private EditText phoneEdit;
	private EditText checkCodeEdit;
	private EditText imageCodeEdit;
	private EditText emailEdit;
	private Button registerButton;
	private ImageView codeImageView;
    private Button getCodeButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registerview_w);
		ActionBarUtils.setAll(this, "加入云雀");
		slidingMenu = SlidingMenuTool.setSlidingMenu(this);
		imageCodeEdit = (EditText) findViewById(R.id.edit_validate_code);
		codeImageView = (ImageView) findViewById(R.id.img_verifiy_code);
		codeImageView.setOnClickListener(this);
		userNameEdit = (EditText) findViewById(R.id.edit_user_name);
		passwordEdit = (EditText) findViewById(R.id.edit_password);
		rePasswordEdit = (EditText) findViewById(R.id.edit_re_password);
		phoneEdit = (EditText) findViewById(R.id.edit_phone_number);
		emailEdit = (EditText) findViewById(R.id.edit_email_info);
		checkCodeEdit = (EditText) findViewById(R.id.edit_activation_code);
		getCodeButton = (Button) findViewById(R.id.btn_get_activation_code);
		registerButton = (Button) findViewById(R.id.btn_register);
		getCodeButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		if (!Utils.isNetWorkAvailable(WRegisterActivity.this)) {
			ViewTool.buildAlertDialog(WRegisterActivity.this, Utils.NETWORKERROR);
		} else {
			// The timestamp query makes each captcha URL distinct.
			String url = validateCodeUrl + "?timestamp="
					+ System.currentTimeMillis();
			CodeImageTask task = new CodeImageTask();
			task.execute(url);
		}
	
	}

	/**
	 * Holds the mask from the latest request. Each send replaces it, and any reply dismisses it.
	 */
	private ProgressDialog progressDialog;
	@Override
	public void handlePostedJsonRs(JSONObject jsonObject, String tag) {
		// Dismissed before any branch so the mask goes away on timeout, error and success alike.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		
		// A non-null "timeout" key ends handling once the get-code button is restored.
		if (!jsonObject.isNull("timeout")) {
			if ("getcode".equals(tag)) {
				getCodeButton.setClickable(true);
				getCodeButton.setBackgroundResource(R.drawable.login_get_code_button);
			}
			ViewTool.buildAlertDialog(this , "网络异常");
			return;
		} 
		// A "getcode" reply re-enables the button disabled in onClick, whether or not the server
		// reports an error. The presence of "errorcode" only decides which message is shown.
		if (tag.equals("getcode")) {
			getCodeButton.setClickable(true);
			getCodeButton.setBackgroundResource(R.drawable.login_get_code_button);
			
			if (!jsonObject.isNull("errorcode")) {
				try {
					ViewTool.showToastMsg(this, jsonObject.getString("errordesc"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else {
				ViewTool.buildAlertDialog(this, "验证码已发往手机，请稍等");
			}
			return;
		} 
		// Any reply that isn't tagged "getcode" and has no "errorcode" counts as a successful
		// registration. The credentials are trimmed the same way as when they were sent.
		if (jsonObject.isNull("errorcode")) {
			Toast.makeText(this, "注册成功,系统将在3秒后自动为您登陆", Toast.LENGTH_SHORT).show();
			Intent data = new Intent();
			data.putExtra("name", userNameEdit.getText().toString().trim());
			data.putExtra("pwd", passwordEdit.getText().toString().trim());
			setResult(RESULT_OK, data);
			finish();
		} else {
			try {
				ViewTool.showToastMsg(this,jsonObject.getString("errordesc"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Checks each given view by its id and keeps going after a failure, so every bad field shows
	 * its own error. Each view is cast to EditText, so only EditTexts may be passed. Ids without a
	 * case pass.
	 */
	private boolean validateViews(View...views){
		boolean result = true;
		for (View view : views) {
			EditText editText = (EditText) view;
			switch (editText.getId()) {
			case R.id.edit_user_name:
				// 1 to 20 letters, digits or underscores: "abc_1" passes, "a-b" fails.
				if (!matchesPattern(editText, "^[A-Za-z0-9_]{1,20}$")) {
					result =false;
					editText.setError("用户名只能为字母数字或下划线");
				}
				break;
			case R.id.edit_phone_number:
				// Exactly 11 digits starting with 1.
				if (!matchesPattern(editText, "^1[0-9]{10}$")) {
					result =false;
					editText.setError("手机号码有误");
				}
				break;
			case R.id.edit_password:
				// 8 to 20 letters, digits or underscores. A failing password is cleared so the
				// user types it again.
				if (!matchesPattern(editText, "^[A-Za-z_0-9]{8,20}$")) {
					result =false;
					editText.setText("");
					editText.setError("密码至少8位 只能由字母数字或下划线组成");
				}
				break;
			case R.id.edit_re_password:
				// Compared with the raw password text, not its pattern check. An empty value on
				// either side fails.
				String pwd1 = passwordEdit.getText().toString().trim();
				String pwd2 = editText.getText().toString().trim();
				if (TextUtils.isEmpty(pwd1) || TextUtils.isEmpty(pwd2) || !pwd1.equals(pwd2)) {
					result = false;
					editText.setText("");
					editText.setError("两次密码不一致");
				}
				break;
			case R.id.edit_email_info:
				// Email is optional. An empty field skips the pattern check and passes.
				String managerPhone = editText.getText().toString().trim();
				if (!TextUtils.isEmpty(managerPhone)) {
					if (!matchesPattern(editText, "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")) {
						result =false;
						editText.setError("邮箱格式不正确");
						break;
					}
				}
			default:
				break;
			}
		}
		return result;
	}
	
	/**
	 * Trims the text first, and empty text always fails. String.matches needs the whole string to
	 * match, so the anchors are redundant but harmless.
	 */
	public boolean matchesPattern(EditText editText , String regexp) {
		String managerPhone = editText.getText().toString().trim();
		if (TextUtils.isEmpty(managerPhone)) {
			return false;
		}
		if (managerPhone.matches(regexp)) {
			return true;
		}
		return false;
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_verifiy_code:
			if (!Utils.isNetWorkAvailable(WRegisterActivity.this)) {
				ViewTool.buildAlertDialog(WRegisterActivity.this, Utils.NETWORKERROR);
			} else {
				String url = validateCodeUrl + "?timestamp="
						+ System.currentTimeMillis();
				CodeImageTask task = new CodeImageTask();
				task.execute(url);
			}
			break;
		// Empty checks come before the format check. The button is then greyed and made
		// unclickable until handlePostedJsonRs restores it.
		case R.id.btn_get_activation_code:
			String phone = phoneEdit.getText().toString().trim();
			String imageCode = imageCodeEdit.getText().toString().trim();
			if (TextUtils.isEmpty(imageCode)) {
				ViewTool.showToastMsg(this, "请输入图片验证码");
				return;
			}
			if (TextUtils.isEmpty(phone)) {
				ViewTool.showToastMsg(this, "请输入手机号码");
				return;
			}
			
			if (!validateViews(phoneEdit)) {
				return;
			}
			getCodeButton.setBackgroundColor(getResources().getColor(R.color.gray_number));
			getCodeButton.setClickable(false);
			Map<String, Object> params = ViewTool.getParamsCon();
			params.put("mono", phone);
			params.put("code", imageCode);
			progressDialog = ViewTool.showLayerMask(WRegisterActivity.this);
			// The "getcode" tag routes the reply to the check-code branch.
			new BasicAsyncTask(WRegisterActivity.this, "getcode").execute(sendCheckCodeUrl, params);
			break;
		case R.id.btn_register:
			String userName = userNameEdit.getText().toString().trim();
			if (TextUtils.isEmpty(userName)) {
				ViewTool.showToastMsg(this, "用户名不能为空");
				return;
			}
			// Reuses the phone variable declared in the previous case, since the whole switch
			// shares one scope.
			phone = phoneEdit.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				ViewTool.showToastMsg(WRegisterActivity.this, "手机号不能为空");
				return;
			}
			// This check and the phone pattern in validateViews must both pass.
			if (!Utils.isPhoneNum(phone)) {
				ViewTool.showToastMsg(WRegisterActivity.this, "请输入正确的手机号!");
				return;
			}
			String password = passwordEdit.getText().toString().trim();
			String rePwd = rePasswordEdit.getText().toString().trim();;
			if (TextUtils.isEmpty(password) || TextUtils.isEmpty(rePwd)) {
				ViewTool.showToastMsg(this, "密码不能为空");
				return;
			}
			String checkedcode = checkCodeEdit.getText().toString().trim();
			if (TextUtils.isEmpty(checkedcode)) {
				ViewTool.showToastMsg(this, "验证码不能为空");
				return;
			}
			if (!validateViews(userNameEdit,phoneEdit,passwordEdit,rePasswordEdit,emailEdit)) {
				return;
			}
			String email = emailEdit.getText().toString().trim();
			Map<String, Object> paramsConMap = ViewTool.getParamsCon();
			paramsConMap.put("userid", userName);
			paramsConMap.put("pwd", password);
			paramsConMap.put("repwd", rePwd);
			paramsConMap.put("mono", phone);
			paramsConMap.put("email", email);
			
			paramsConMap.put("checkedcode", checkedcode);
			progressDialog = ViewTool.showLayerMask(WRegisterActivity.this);
			// Sent without a tag, so the reply takes the registration branch.
			new BasicAsyncTask(WRegisterActivity.this).execute(registerUrl,paramsConMap);
			break;
		default:
			break;
		}
	
	}

	/**
	 * Disables the image view while a download runs, so a tap can't start another one. A null
	 * bitmap starts a fresh download with a new timestamp, and this repeats each time the result
	 * is null.
	 */
	class CodeImageTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... arg0) {
			return HttpClientUtil.loadPicCode(arg0[0], WRegisterActivity.this);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			codeImageView.setEnabled(false);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			codeImageView.setEnabled(true);
			if (result == null) {
				String url = validateCodeUrl + "?timestamp="
						+ System.currentTimeMillis();
				CodeImageTask task = new CodeImageTask();
				task.execute(url);
			} else {
				codeImageView.setImageBitmap(result);
			}
		}

	}
	
}
