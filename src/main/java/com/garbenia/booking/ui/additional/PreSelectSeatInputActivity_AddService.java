/*
 * This screen gathers a passenger's name, ID number and phone number, plus an image captcha answer
 * and an SMS code, and asks the server for that passenger's trips for advance seat selection.
 * onCreate binds the views, fetches the first captcha image and then wires the listeners. Tapping
 * the image fetches a new captcha. The send-code button posts the phone number and captcha answer
 * to /SendCheckCode and, on an "OK" status, runs a 60-second countdown on that button. Submit
 * sends the name, ID, phone and SMS code to /adoptQuery and opens PreSelectSeatTripActivity when
 * the reply carries orders.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.google.gson.Gson;
import com.garbenia.booking.R;
import com.garbenia.booking.model.Order;
import com.garbenia.booking.model.additional.UserTrip;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreSelectSeatInputActivity_AddService extends BaseActivity {

	private EditText surnameEdit;
	private EditText givenNameEdit;
	private EditText idNumberEdit;
	private EditText phoneEdit;
	private EditText checkCodeEdit;
	private EditText telCodeEdit;
	private Button sendCodeButton;
	private Button submitButton;
	private ImageView captchaImage;

	/**
	 * Holds the orders from the last parsed /adoptQuery reply. Each parse replaces it, and it
	 * becomes null when the reply has no orders.
	 */
	private List<Order> orders = new ArrayList<>();
	/**
	 * A new timer is created on each "OK" reply from /SendCheckCode.
	 */
	private CountDownTimerUtils countDownTimer;

	/**
	 * Assigned only once all submit checks pass, and dismissed in that request's onFinish.
	 */
	private ProgressDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_presleceat_adddervice);

		ActionBarUtils.setAll(this, "提前选座");
		slidingMenu = SlidingMenuTool.setSlidingMenu(this);
		// initViews must run first, because initData and setListeners use the fields it assigns
		// and would otherwise hit null views.
		initViews();
		initData();
		setListeners();
	}

	//加载验证验码
	private void loadValidateCode() {
		if (!Utils.isNetWorkAvailable(this)) {
			ViewTool.buildAlertDialog(this, Utils.NETWORKERROR);
			return;
		}
		// Any typed answer is cleared because a new image is about to replace the old one.
		checkCodeEdit.setText("");
		// Disabled so a tap cannot start a second fetch while this one runs. onFailure and the
		// success branches enable it again.
		captchaImage.setEnabled(false);
		RequestParams params = new RequestParams();
		// The current time in milliseconds makes each request URL differ from the previous one.
		params.put("timestamp", System.currentTimeMillis());
		AsyncHttpUtils.get("/ValidateCode", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						Log.e("WJ", "开始获取验证码》》");
					}

					@Override
					public void onRetry(int retryNo) {
						Log.e("WJ", "获取验证码失败》》onRetry");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
								  Throwable error) {

						// Enabling the image again lets the user tap it to retry the fetch.
						error.printStackTrace();
						Log.e("WJ", "获取验证码失败》》" + error.getMessage());
						captchaImage.setEnabled(true);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							Log.e("WJ", "获取验证码SUCCESS》》" + responseBody.length);
							Bitmap bitmap = FormatTools.getInstance()
									.byteToBitmap(responseBody);
							// A body that does not decode to a bitmap enables the image again, so
							// a tap can fetch another.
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
				});

	}

	/**
	 * 请求数据
	 */
	private void initData() {
		loadValidateCode();

	}

	/**
	 * 添加监听
	 */
	private void setListeners() {
		captchaImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadValidateCode();
			}
		});

		sendCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 获取短信验证码

				if (!Utils.isNetWorkAvailable(PreSelectSeatInputActivity_AddService.this)) {
					ViewTool.buildAlertDialog(
							PreSelectSeatInputActivity_AddService.this,
							Utils.NETWORKERROR);
					return;
				}

				// Checks run in order: the phone is present, the captcha answer is present, then
				// the phone format. Each helper returns true to stop the click.
				if (EditTextVerifyUtils.hasNull(phoneEdit)) {
					return;
				}

				if (EditTextVerifyUtils.hasNumNull(checkCodeEdit)) {
					return;
				}

				if (EditTextVerifyUtils.notPhone(phoneEdit)) {
					return;
				}

				RequestParams params = new RequestParams();
				// "mono" carries the phone number and "code" carries the image captcha answer, not
				// the SMS code.
				params.put("mono", phoneEdit.getText().toString().trim());
				params.put("code", checkCodeEdit.getText().toString().trim());

				AsyncHttpUtils.get("/SendCheckCode", params,
						new JsonHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode,
										  Header[] headers, JSONObject response) {

								try {
									// Only status "OK" shows the notice and starts the countdown.
									// Any other status shows the raw reply and leaves the button as
									// it was.
									if (response.getString("status").equals(
											"OK")) {
										ViewTool.buildAlertDialog(
									PreSelectSeatInputActivity_AddService.this,
												"短信验证码已发，请稍等");
										PreSelectSeatInputActivity_AddService.this
												.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														// 60000 ms in 1000 ms steps gives 60 ticks on
														// sendCodeButton. The timer is built inside
														// runOnUiThread.
														countDownTimer = new CountDownTimerUtils(
												PreSelectSeatInputActivity_AddService.this.sendCodeButton,
									60000L, 1000L);
														countDownTimer.start();
													}
												});

									} else {
										ViewTool.buildAlertDialog(
												PreSelectSeatInputActivity_AddService.this,
												response.toString());
									}
								} catch (JSONException e) {
									// A reply with no "status" key lands here and is shown whole,
									// as text.
									e.printStackTrace();
									ViewTool.buildAlertDialog(
											PreSelectSeatInputActivity_AddService.this,
											response.toString());
								}

							}

							// Array replies are ignored, so no dialog appears and no countdown
							// starts.
							@Override
							public void onSuccess(int statusCode,
										  Header[] headers, JSONArray arr) {

							}

						});
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// 提交查询信息信息

					if (!Utils.isNetWorkAvailable(PreSelectSeatInputActivity_AddService.this)) {
						ViewTool.buildAlertDialog(PreSelectSeatInputActivity_AddService.this,
								Utils.NETWORKERROR);
						return;
					}

					// Checks run in order: name, ID number, phone present, then SMS code present.
					if (EditTextVerifyUtils.hasUserNameNull(surnameEdit,
							givenNameEdit)) {
						return;
					}

					if (EditTextVerifyUtils.hasUserIDNull(idNumberEdit)) {
						return;
					}

					if (EditTextVerifyUtils.hasNull(phoneEdit)) {
						return;
					}

					if (EditTextVerifyUtils.hasNumNull(telCodeEdit)) {
						return;
					}
					// The mask appears only after every check above passes. It is dismissed in
					// onFinish, which runs after every reply and failure.
					loadingDialog = ViewTool
							.showLayerMask(PreSelectSeatInputActivity_AddService.this);
					RequestParams params = new RequestParams();
					params.put("tel",
							phoneEdit.getText().toString().trim());

					// Both name parts are trimmed and uppercased, and so is the ID number below.
					String res = surnameEdit.getText().toString().trim()
							.toUpperCase();
					String ren = givenNameEdit.getText().toString().trim()
							.toUpperCase();

					String ids = idNumberEdit.getText().toString().trim()
							.toUpperCase();
					// The telCode field is sent as "telcode".
					String orderNo = telCodeEdit.getText().toString().trim();

					// A Latin letter anywhere in either part joins them with a slash, e.g. "zhang"
					// and "san" become "ZHANG/SAN". With no Latin letter in either part, they are
					// joined directly, e.g. "张" and "三" become "张三". One letter is enough, so "李"
					// and "A" become "李/A".
					if (res.matches(".*[a-zA-Z]+.*")
							|| ren.matches(".*[a-zA-Z]+.*")) {
						params.put("psgname", res + "/" + ren);
					} else {
						params.put("psgname", res + ren);
					}

					params.put("idno", ids);
					params.put("telcode", orderNo);
					// Always "Y" from this screen.
					params.put("appSeat", "Y");

					AsyncHttpUtils.get("/adoptQuery", params,
							new JsonHttpResponseHandler() {

								@Override
								public void onSuccess(int statusCode,
											  Header[] headers, JSONObject response) {

									try {
										// A reply without "id" throws JSONException here. The Gson
										// parse is then skipped and control goes to the catch.
										String id = response.getString("id");

										// The reply text passes through UserTrip.replace before
										// Gson maps it onto UserTrip.
										UserTrip trip = new Gson().fromJson(
												UserTrip.replace(response
														.toString()),
												UserTrip.class);
										orders = trip.getOrders();

										// Only a null list stays on this screen. An empty list is
										// not null, so it still opens the trip screen.
										if (orders == null) {
											Toast.makeText(PreSelectSeatInputActivity_AddService.this,
													"该旅客尚无行程信息。",
													Toast.LENGTH_SHORT).show();
										} else {
											Intent intent = new Intent(
													PreSelectSeatInputActivity_AddService.this,
													PreSelectSeatTripActivity.class);
											// The next screen gets the whole reply JSON under
											// "seats", unchanged, and the id under "id".
											intent.putExtra("seats",
													response.toString());
											intent.putExtra("id", id);
											startActivity(intent);
										}

									} catch (JSONException e) {
										e.printStackTrace();
										Toast.makeText(
												PreSelectSeatInputActivity_AddService.this,
												response.toString(),
												Toast.LENGTH_LONG).show();
										// A new captcha is fetched, which also clears
										// checkCodeEdit.
										loadValidateCode();

									}

								}

								// Array replies do nothing here, but onFinish still removes the
								// mask.
								@Override
								public void onSuccess(int statusCode,
											  Header[] headers, JSONArray arr) {
								}

								@Override
								public void onFinish() {
									loadingDialog.dismiss();
								}
							});
				} catch (Exception e) {
					// Any exception thrown while building or sending the request is only printed.
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * 实例化控件
	 */
	private void initViews() {
		// Binds every field that the other methods use. It must finish before loadValidateCode or
		// setListeners run.
		surnameEdit = (EditText) findViewById(R.id.surname);
		givenNameEdit = (EditText) findViewById(R.id.given_name);
		idNumberEdit = (EditText) findViewById(R.id.id_number);
		phoneEdit = (EditText) findViewById(R.id.phone_number);

		checkCodeEdit = (EditText) findViewById(R.id.checkCode);
		telCodeEdit = (EditText) findViewById(R.id.telCode);
		sendCodeButton = (Button) findViewById(R.id.sendCheckCode);
		submitButton = (Button) findViewById(R.id.submit);
		captchaImage = (ImageView) findViewById(R.id.captcha_image);

		//设置只能输入大写英文
		surnameEdit.setTransformationMethod(new InputCapLowerToUpper());
		givenNameEdit.setTransformationMethod(new InputCapLowerToUpper());
		idNumberEdit.setTransformationMethod(new InputCapLowerToUpper());

		// Maximum lengths: surname 30, given name 30, ID 35, captcha 6, phone 20, SMS code 6.
		StringPatternUtil.setTextViewMaxLength(30, surnameEdit);
		StringPatternUtil.setTextViewMaxLength(30, givenNameEdit);
		StringPatternUtil.setTextViewMaxLength(35, idNumberEdit);
		StringPatternUtil.setTextViewMaxLength(6, checkCodeEdit);
		StringPatternUtil.setTextViewMaxLength(20, phoneEdit);
		StringPatternUtil.setTextViewMaxLength(6, telCodeEdit);

		//监听文本框输入
		surnameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int start, int before,
									  int count) {

				// Each watcher only marks its field with an error. It does not block typing or
				// submission.
				String surnameStr = surnameEdit.getText().toString().trim();
				if (StringPatternUtil.isSpecialChar(surnameStr)) {
					surnameEdit.setError("不可输入特殊字符");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});

		givenNameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int start, int before,
									  int count) {

				String givenNameStr = givenNameEdit.getText().toString().trim();
				if (StringPatternUtil.isSpecialChar(givenNameStr)) {
					givenNameEdit.setError("不可输入特殊字符");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});

		idNumberEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int start, int before,
									  int count) {

				// The ID and captcha fields use isValidInput. The phone and SMS code fields use
				// isValidPhone.
				String idStr = idNumberEdit.getText().toString().trim();
				if (!StringPatternUtil.isValidInput(
						PreSelectSeatInputActivity_AddService.this, idStr)) {
					idNumberEdit.setError("不可输入特殊字符");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});

		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int start, int before,
									  int count) {

				String phoneStr = phoneEdit.getText().toString().trim();
				if (!StringPatternUtil.isValidPhone(
						PreSelectSeatInputActivity_AddService.this, phoneStr)) {
					phoneEdit.setError("不可输入特殊字符");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});

		checkCodeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int start, int before,
									  int count) {

				String checkCodeStr = checkCodeEdit.getText().toString()
						.trim();
				if (!StringPatternUtil.isValidInput(
						PreSelectSeatInputActivity_AddService.this, checkCodeStr)) {
					checkCodeEdit.setError("不可输入特殊字符");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		telCodeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int start, int before,
									  int count) {
				// The SMS code is checked with the phone-number rule, not with isValidInput.
				String telcode = telCodeEdit.getText().toString().trim();
				if (!StringPatternUtil.isValidPhone(
						PreSelectSeatInputActivity_AddService.this, telcode)) {
					telCodeEdit.setError("不可输入特殊字符");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
	}

}
