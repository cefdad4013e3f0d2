/*
 * Collects a passenger's given name, surname, ID number and phone, plus a picture captcha and an
 * SMS code, to look up that passenger's booked trips. On open it loads a captcha image from
 * /ValidateCode, and tapping the image loads a new one. The send-code button sends the phone and
 * picture code to /SendCheckCode. The query button sends the phone, combined name, ID number and
 * SMS code to /adoptQuery. A reply carrying an id opens AddService_SelectTripActivity with the
 * whole reply; any other reply is shown and a new captcha is loaded.
 */
package com.garbenia.booking.ui.additional;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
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
import com.garbenia.booking.tools.EditTextVerifyUtils;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.StringPatternUtil;
import com.garbenia.booking.tools.Utils;
import com.garbenia.booking.tools.ViewTool;
import com.garbenia.booking.ui.BaseActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddService_CheckTripActivity extends BaseActivity {

	private EditText surnameEdit;
	private EditText givenNameEdit;
	private EditText idNoEdit;
	private EditText phoneEdit;
	private EditText smsCodeEdit;
	private EditText telCodeEdit;
	private ImageView captchaImage;
	private Button sendCodeButton;
	private Button queryButton;

	/**
	 * Mask shown while the trip query runs; created in the query click handler and dismissed in
	 * its onFinish.
	 */
	private ProgressDialog progreDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_add_service_check_orders);
		ActionBarUtils.setAll(this, "查询已购成人行程");

		slidingMenu = SlidingMenuTool.setSlidingMenu(this);

		bindViews();
		reloadCaptcha();
		bindListeners();
	}

	private void bindViews() {
		givenNameEdit = ((EditText) findViewById(R.id.service_apply_psg_name_edit));
		surnameEdit = ((EditText) findViewById(R.id.service_apply_psg_surname_edit));
		idNoEdit = ((EditText) findViewById(R.id.addservice_idno_edit));
		phoneEdit = ((EditText) findViewById(R.id.dp_contact_tel_edit));
		smsCodeEdit = ((EditText) findViewById(R.id.dp_sms_code_edit));
		telCodeEdit = ((EditText) findViewById(R.id.dp_captcha_edit));
		captchaImage = (ImageView) findViewById(R.id.dp_captcha_image);
		sendCodeButton = (Button) findViewById(R.id.dp_send_code_button);
		queryButton = (Button) findViewById(R.id.dp_query_button);

		// Length caps per field: 30 for each name part, 35 for the ID number, 20 for the phone and
		// 6 for each code.
		StringPatternUtil.setTextViewMaxLength(30, givenNameEdit);
		StringPatternUtil.setTextViewMaxLength(30, surnameEdit);
		StringPatternUtil.setTextViewMaxLength(35, idNoEdit);
		StringPatternUtil.setTextViewMaxLength(6, smsCodeEdit);
		StringPatternUtil.setTextViewMaxLength(20, phoneEdit);
		StringPatternUtil.setTextViewMaxLength(6, telCodeEdit);

		// 设置监听文字改变时事件
		givenNameEdit.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Runs on each edit and sets an inline error only when StringPatternUtil rejects the
			// trimmed text. This watcher never clears the error, and neither button checks it
			// before sending. The five watchers below apply the same check to their own fields.
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String name = givenNameEdit.getText().toString().trim();
				boolean isName = StringPatternUtil.isValidInput(AddService_CheckTripActivity.this, name);
				if (!isName) {
					givenNameEdit.setError("不可输入特殊字符");
				}
			}
		});
		surnameEdit.addTextChangedListener(new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				String surname = surnameEdit.getText().toString().trim();
				boolean isSurname = StringPatternUtil.isValidInput(AddService_CheckTripActivity.this, surname);
				if (!isSurname) {
					surnameEdit.setError("不可输入特殊字符");
				}
			}

			public void afterTextChanged(Editable s) {

			}
		});
		idNoEdit.addTextChangedListener(new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				String idno = idNoEdit.getText().toString().trim();
				boolean isIdno = StringPatternUtil.isValidInput(AddService_CheckTripActivity.this, idno);
				if (!isIdno) {
					idNoEdit.setError("不可输入特殊字符");
				}
			}

			public void afterTextChanged(Editable s) {

			}
		});
		phoneEdit.addTextChangedListener(new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				String tel = phoneEdit.getText().toString().trim();
				boolean isTel = StringPatternUtil.isValidInput(AddService_CheckTripActivity.this, tel);
				if (!isTel) {
					phoneEdit.setError("不可输入特殊字符");
				}
			}

			public void afterTextChanged(Editable s) {

			}
		});
		smsCodeEdit.addTextChangedListener(new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				String verifyCode = smsCodeEdit.getText().toString().trim();
				boolean isCode = StringPatternUtil.isValidInput(AddService_CheckTripActivity.this, verifyCode);
				if (!isCode) {
					smsCodeEdit.setError("不可输入特殊字符");
				}
			}

			public void afterTextChanged(Editable s) {

			}
		});
		telCodeEdit.addTextChangedListener(new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				String captCode = telCodeEdit.getText().toString().trim();
				boolean isCapt = StringPatternUtil.isValidInput(AddService_CheckTripActivity.this, captCode);
				if (!isCapt) {
					telCodeEdit.setError("不可输入特殊字符");
				}
			}

			public void afterTextChanged(Editable s) {

			}
		});
	}

	/*
	 * 加载图片验证码
	 */
	private void loadCaptcha() {

		if (!Utils.isNetWorkAvailable(this)) {
			ViewTool.buildAlertDialog(this, Utils.NETWORKERROR);
			return;
		}

		// The picture-code field is emptied because a new image makes any typed code stale. The
		// image is disabled until this load ends.
		smsCodeEdit.setText("");
		captchaImage.setEnabled(false);

		RequestParams params = new RequestParams();
		// The current time makes each request's parameters differ from the last one.
		params.put("timestamp", System.currentTimeMillis());

		AsyncHttpUtils.get("/ValidateCode", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] binaryData) {

						try {
							Bitmap bitmap = decodeCaptcha(binaryData);
							// A null bitmap leaves the previous image showing; the image is
							// re-enabled either way.
							if (bitmap != null)
								captchaImage.setImageBitmap(bitmap);
							captchaImage.setEnabled(true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRetry(int statusCode) {

					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] binaryData, Throwable error) {

						// On failure the image is only re-enabled, so the user can tap it to try
						// again.
						captchaImage.setEnabled(true);
					}
				});
	}

	/*
	 * 刷新图片验证码
	 */
	private void reloadCaptcha() {

		loadCaptcha();
	}

	// 将图片验证码的字节通过BitmapFactory转换为图像,解码失败时返回null
	public Bitmap decodeCaptcha(byte[] binaryData) {

		Bitmap bitmap = null;

		// A null binaryData throws at binaryData.length, and the catch turns that into a null
		// result.
		try {
			// decodeByteArray returns null for data it cannot decode.
			bitmap = BitmapFactory.decodeByteArray(binaryData, 0,
					binaryData.length);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/*
	 * 处理事件监听
	 */
	private void bindListeners() {

		// 图片验证码的点击事件,重新载入图片验证码
		captchaImage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				// Taps made while a load is running are ignored, because loadCaptcha disables the
				// image until the load ends.
				loadCaptcha();
			}
		});

		// 发送短信验证码
		sendCodeButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (!Utils.isNetWorkAvailable(AddService_CheckTripActivity.this)) {
					ViewTool.buildAlertDialog(AddService_CheckTripActivity.this,
							Utils.NETWORKERROR);
					return;
				}

				// Sending the SMS code requires both the phone and the picture code to be filled
				// (smsCodeEdit is the layout's picture-code field), and the phone to pass notPhone.
				if (EditTextVerifyUtils.hasNull(phoneEdit, smsCodeEdit))
					return;
				// 自定义的函数,判断手机号码格式
				if (EditTextVerifyUtils.notPhone(phoneEdit))
					return;

				// mono carries the phone and code carries the picture code.
				RequestParams params = new RequestParams();

				// 将所有的数据进行添加到params中
				params.put("mono", phoneEdit.getText().toString().trim());
				params.put("code", smsCodeEdit.getText().toString().trim());

				AsyncHttpUtils.get("/SendCheckCode", params,
						new JsonHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									JSONObject obj) {

								try {
									// Only status "OK" gives the sent message. Other status values
									// and a reply without "status" show its raw JSON.
									String status = obj.getString("status");
									if (status.equals("OK"))
										ViewTool.buildAlertDialog(AddService_CheckTripActivity.this, "短信验证码已发，请稍等");
									else
										ViewTool.buildAlertDialog(AddService_CheckTripActivity.this, obj.toString());
								} catch (JSONException e) {
									e.printStackTrace();
									ViewTool.buildAlertDialog(AddService_CheckTripActivity.this, obj.toString());
								}
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									JSONArray responseBody) {
							}
						});
			}
		});

		// 点击后显示加载框,返回的数据含有id时跳转到AddService_SelectTripActivity中
		queryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断是否有网络
				if (!Utils
						.isNetWorkAvailable(AddService_CheckTripActivity.this)) {
					ViewTool.buildAlertDialog(AddService_CheckTripActivity.this,
							Utils.NETWORKERROR);
					return;
				}

				// The picture code (smsCodeEdit) is neither required nor sent here. The SMS code
				// (telCodeEdit, the layout's SMS-code field) is sent as telcode.
				if (EditTextVerifyUtils.hasNull(phoneEdit, givenNameEdit,
						surnameEdit, idNoEdit, telCodeEdit))
					return;

				// This mask is dismissed in onFinish below, which runs after every reply and
				// failure.
				progreDialog = ViewTool.showLayerMask(AddService_CheckTripActivity.this);

				RequestParams params = new RequestParams();

				// 将所有的数据进行添加到params中
				params.put("tel", phoneEdit.getText().toString().trim());
				// Both name parts are upper-cased. If either part contains a Latin letter the name
				// is sent as given/surname, otherwise the two parts are joined with no separator.
				// For example, "wei" and "li" give "WEI/LI", while two parts written only in
				// Chinese characters are simply concatenated.
				String givenName = givenNameEdit.getText().toString().trim()
						.toUpperCase();

				String surName = surnameEdit.getText().toString().trim().toUpperCase();
				if (givenName.matches(".*[a-zA-Z]+.*")
						|| surName.matches(".*[a-zA-Z]+.*"))
					params.put("psgname", givenName + "/" + surName);
				else
					params.put("psgname", givenName + surName);

				params.put("idno", idNoEdit.getText().toString().trim());
				params.put("telcode", telCodeEdit.getText().toString().trim());

				AsyncHttpUtils.get("/adoptQuery", params,
						new JsonHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									JSONObject obj) {

								try {
									// 当obj中含有id时,就是有效的JSON串
									obj.getString("id");
									Intent intent = new Intent(AddService_CheckTripActivity.this, AddService_SelectTripActivity.class);
									// The whole reply JSON is forwarded as the trips extra.
									intent.putExtra("trips", obj.toString());
									startActivity(intent);
								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(AddService_CheckTripActivity.this, obj.toString(), Toast.LENGTH_LONG).show();
									// After a failed query a new captcha is loaded, which also
									// empties the picture-code field.
									loadCaptcha();
								}

							}

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									JSONArray responseBody) {
							}

							@Override
							public void onFinish() {
								progreDialog.dismiss();
							}
						});
			}
		});

	}
}
