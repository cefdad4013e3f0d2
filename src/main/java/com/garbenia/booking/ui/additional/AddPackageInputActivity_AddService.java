/*
 * Runs the first step of adding a baggage service: the user enters surname, given name, ID number,
 * phone, an image captcha answer and an SMS code, and the server returns the matching trips.
 * onCreate builds the views, loads the first captcha image, then binds the listeners. Requesting
 * an SMS code needs a non-empty, valid phone and a captcha answer, and starts a countdown on the
 * send button once the server answers "OK". Submitting sends name, ID, phone and SMS code to
 * /adoptQuery. A reply with an "id" opens the trip selection screen with the whole reply, and any
 * other reply is shown in a toast and the captcha is reloaded.
 */
package com.garbenia.booking.ui.additional;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.garbenia.booking.R;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.AsyncHttpUtils;
import com.garbenia.booking.tools.CountDownTimerUtils;
import com.garbenia.booking.tools.EditTextVerifyUtils;
import com.garbenia.booking.tools.FormatTools;
import com.garbenia.booking.tools.InputCapLowerToUpper;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.StringPatternUtil;
import com.garbenia.booking.tools.Utils;
import com.garbenia.booking.tools.ViewTool;
import com.garbenia.booking.ui.BaseActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddPackageInputActivity_AddService extends BaseActivity {

	private EditText surnameEdit, givenNameEdit, idNumberEdit, phoneEdit, captchaEdit;
	private Button sendCodeButton, submitButton;
	private ImageView captchaImage;
	private ProgressDialog progressDialog;
	private EditText smsCodeEdit;
	/**
	 * Created anew each time /SendCheckCode answers with status "OK".
	 */
	private CountDownTimerUtils countDownTimer;// 获取短信验证码计数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, because findViewById only finds views in the
		// current content view.
		setContentView(R.layout.add_package_booking_889);
		ActionBarUtils.setAll(this, "行李追加");
		slidingMenu = SlidingMenuTool.setSlidingMenu(this);

		// 让edittext内容上移的
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// initViews must run first: initCaptcha and bindListeners both use the view fields, which
		// stay null until initViews assigns them.
		initViews();
		initCaptcha();
		bindListeners();
	}

	/**
	 * 刷新验证码
	 */
	private void refreshCaptcha() {
		// With no network, the method returns before it clears the answer or disables the image,
		// so the current image stays usable.
		if (!Utils.isNetWorkAvailable(this)) {
			ViewTool.buildAlertDialog(this, Utils.NETWORKERROR);
			return;
		}
		// The typed answer belongs to the old image, so it is cleared before a new one is fetched.
		captchaEdit.setText("");
		// The image stays disabled while a request is pending and is enabled again when the
		// request ends. This keeps taps from starting overlapping requests.
		captchaImage.setEnabled(false);
		RequestParams params = new RequestParams();
		// The current time in milliseconds gives each request a different query value, so two
		// refreshes never send an identical URL.
		params.put("timestamp", System.currentTimeMillis());
		AsyncHttpUtils.get("/ValidateCode", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					Log.e("WJ", "获取验证码SUCCESS》》" + arg2.length);
					Bitmap bitmap = FormatTools.getInstance().byteToBitmap(arg2);
					// A null bitmap means the bytes did not decode, so the image is enabled again
					// and a tap can request a new one.
					if (bitmap == null) {
						captchaImage.setEnabled(true);
					} else {
						captchaImage.setImageBitmap(bitmap);
						captchaImage.setEnabled(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable e) {
				// Re-enabling the image on failure lets the user retry by tapping it.
				e.printStackTrace();
				Log.e("WJ", "获取验证码失败》》" + e.getMessage());
				captchaImage.setEnabled(true);
			}

			@Override
			public void onStart() {
				Log.e("WJ", "开始获取验证码》》");
			}

			@Override
			public void onRetry(int retryNo) {
				Log.e("WJ", "获取验证码失败》》onRetry");
			}
		});
	}

	private void initCaptcha() {
		// Loads the first captcha image when the screen opens; later images come only from taps on
		// the image.
		refreshCaptcha();
	}

	/**
	 * 验证非空等函数，封装到EditTextVerifyUtils
	 * 
	 */
	private void bindListeners() {
		// 验证码
		captchaImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshCaptcha();
			}
		});

		// 发送信息验证码
		sendCodeButton.setOnClickListener(new View.OnClickListener() {
			// 手机号码和图形验证码正确，才可以获取短信验证码
			@Override
			public void onClick(View v) {
				// The checks run in this order: network, phone not empty, captcha answer not
				// empty, phone format. The first helper that returns true ends the click without a
				// request.
				if (!Utils.isNetWorkAvailable(AddPackageInputActivity_AddService.this)) {
					ViewTool.buildAlertDialog(AddPackageInputActivity_AddService.this, Utils.NETWORKERROR);
					return;
				}
				// 判断非空
				if (EditTextVerifyUtils.hasNull(phoneEdit)) {
					return;
				}
				if (EditTextVerifyUtils.hasNumNull(captchaEdit)) {
					return;
				}

				if (EditTextVerifyUtils.notPhone(phoneEdit)) {
					return;
				}

				RequestParams params = new RequestParams();
				// The request carries the phone as "mono" and the typed captcha answer as "code".
				params.put("mono", phoneEdit.getText().toString().trim());
				params.put("code", captchaEdit.getText().toString().trim());
				AsyncHttpUtils.get("/SendCheckCode", params, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {
						try {
							String status = arg2.getString("status");
							// Only a status of "OK" starts the countdown. Any other status shows
							// the raw reply. A reply without "status" goes to the catch and is shown
							// raw.
							if (status.equals("OK")) {
								ViewTool.buildAlertDialog(AddPackageInputActivity_AddService.this, "短信验证码已发，请稍等");
								// 倒计时等待
								runOnUiThread(new Runnable() {
									// 需要更新UI界面
									@Override
									public void run() {
										// The countdown is bound to the send button and runs 60000
										// ms in steps of 1000 ms, which gives 60 ticks.
										countDownTimer = new CountDownTimerUtils(sendCodeButton, 60000, 1000);
										countDownTimer.start();
									}
								});
							} else {
								ViewTool.buildAlertDialog(AddPackageInputActivity_AddService.this, arg2.toString());
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ViewTool.buildAlertDialog(AddPackageInputActivity_AddService.this, arg2.toString());
						}
					}


					// A reply that is a JSON array is ignored, so the user sees no message.
					@Override
					public void onSuccess(int arg0, Header[] arg1, JSONArray response) {

					}
					
				});

			}
		});

		// 提交跳转
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any exception thrown while checking fields or building the request is caught
				// here and only printed.
				try {
					if (!Utils.isNetWorkAvailable(AddPackageInputActivity_AddService.this)) {
						ViewTool.buildAlertDialog(AddPackageInputActivity_AddService.this, Utils.NETWORKERROR);
						return;
					}

					// Submit checks, in order: network, both name parts, ID number, phone not
					// empty, SMS code not empty. The first helper that returns true stops the
					// submit before the mask is shown.
					if (EditTextVerifyUtils.hasUserNameNull(surnameEdit, givenNameEdit)) {
						return;
					}

					if (EditTextVerifyUtils.hasUserIDNull(idNumberEdit)) {
						return;
					}

					if (EditTextVerifyUtils.hasNull(phoneEdit)) {
						return;
					}
					if (EditTextVerifyUtils.hasNumNull(smsCodeEdit)) {
						return;
					}

					// The mask shown here is dismissed in onFinish, which runs after both success
					// and failure.
					progressDialog = ViewTool.showLayerMask(AddPackageInputActivity_AddService.this);

					RequestParams params = new RequestParams();

					params.put("tel", phoneEdit.getText().toString().trim());

					// The name fields display in upper case but may hold lower case, so the value
					// is upper-cased here before it is sent.
					String lastName = surnameEdit.getText().toString().trim().toUpperCase();
					String firstName = givenNameEdit.getText().toString().trim().toUpperCase();
					String psgName;

					// If either part contains a Latin letter, the parts are joined with a slash,
					// so "zhang" and "san" become "ZHANG/SAN". Otherwise they are joined directly,
					// so "张" and "三" become "张三". A mixed pair such as "LI" and "小" becomes
					// "LI/小".
					if (lastName.matches(".*[a-zA-Z]+.*") || firstName.matches(".*[a-zA-Z]+.*")) {
						psgName = lastName + "/" + firstName;
					} else {
						psgName = lastName + firstName;
					}

					params.put("psgname", psgName);

					// The ID is upper-cased for the same reason as the name parts.
					params.put("idno", idNumberEdit.getText().toString().trim().toUpperCase());

					params.put("telcode", smsCodeEdit.getText().toString().trim());

					AsyncHttpUtils.get("/adoptQuery", params, new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {
							try {
								// The value is not used. The call only checks that "id" is
								// present: without it, getString throws and the catch shows the
								// raw reply instead of opening the next screen.
								arg2.getString("id");
								Intent intent = new Intent(AddPackageInputActivity_AddService.this, AddPackageSelectTripActivity_AddService.class);
								intent.putExtra("trips", arg2.toString());
								startActivity(intent);
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(AddPackageInputActivity_AddService.this, arg2.toString(), Toast.LENGTH_LONG).show();
								// After a rejected query the captcha is reloaded and its answer
								// cleared.
								refreshCaptcha();
							}

						}
						
						@Override
						public void onSuccess(int arg0, Header[] arg1, JSONArray response) {
						}

						@Override
						public void onFinish() {
							progressDialog.dismiss();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	private void initViews() {
		surnameEdit = (EditText) findViewById(R.id.surname_edit);// 姓
		givenNameEdit = (EditText) findViewById(R.id.given_name_edit);// 名
		idNumberEdit = (EditText) findViewById(R.id.id_number_edit);// 证件号
		phoneEdit = (EditText) findViewById(R.id.user_phone_edit);// 手机号码
		captchaEdit = (EditText) findViewById(R.id.captcha_edit);// 验证码
		smsCodeEdit = (EditText) findViewById(R.id.sms_code_edit);// 短信验证码
		captchaImage = (ImageView) findViewById(R.id.captcha_image);// 验证码图片
		sendCodeButton = (Button) findViewById(R.id.send_code_button);// 发送短信验证码按钮
		submitButton = (Button) findViewById(R.id.submit_button);// 提交按钮

		// 小写字母转大写
		surnameEdit.setTransformationMethod(new InputCapLowerToUpper());
		givenNameEdit.setTransformationMethod(new InputCapLowerToUpper());
		idNumberEdit.setTransformationMethod(new InputCapLowerToUpper());

		// Maximum lengths: 30 for each name part, 35 for the ID, 6 for the captcha answer, 20 for
		// the phone and 6 for the SMS code.
		StringPatternUtil.setTextViewMaxLength(30, surnameEdit);
		StringPatternUtil.setTextViewMaxLength(30, givenNameEdit);
		StringPatternUtil.setTextViewMaxLength(35, idNumberEdit);
		StringPatternUtil.setTextViewMaxLength(6, captchaEdit);
		StringPatternUtil.setTextViewMaxLength(20, phoneEdit);
		StringPatternUtil.setTextViewMaxLength(6, smsCodeEdit);

		// Each watcher checks the whole trimmed field after every change, not only the changed
		// characters, and only sets an error message; it never removes or blocks the input.
		surnameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (StringPatternUtil.isSpecialChar(surnameEdit.getText().toString().trim())) {
					surnameEdit.setError("不可输入特殊字符");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		givenNameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (StringPatternUtil.isSpecialChar(givenNameEdit.getText().toString().trim())) {
					givenNameEdit.setError("不可输入特殊字符");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		idNumberEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				String hotelName = idNumberEdit.getText().toString().trim();

				// The ID field and the captcha field use isValidInput, while the surname and given
				// name fields use isSpecialChar with the opposite sense.
				if (!StringPatternUtil.isValidInput(AddPackageInputActivity_AddService.this, hotelName)) {
					idNumberEdit.setError("不可输入特殊字符");
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		phoneEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				String hotelName = phoneEdit.getText().toString().trim();

				// The phone field and the SMS code field share the isValidPhone check.
				if (!StringPatternUtil.isValidPhone(AddPackageInputActivity_AddService.this, hotelName)) {
					phoneEdit.setError("不可输入特殊字符");
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		captchaEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				String hotelName = captchaEdit.getText().toString().trim();

				if (!StringPatternUtil.isValidInput(AddPackageInputActivity_AddService.this, hotelName)) {
					captchaEdit.setError("不可输入特殊字符");
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		smsCodeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				String hotelName = smsCodeEdit.getText().toString().trim();

				// The SMS code uses the same isValidPhone check as the phone field.
				if (!StringPatternUtil.isValidPhone(AddPackageInputActivity_AddService.this, hotelName)) {
					smsCodeEdit.setError("不可输入特殊字符");
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

}
