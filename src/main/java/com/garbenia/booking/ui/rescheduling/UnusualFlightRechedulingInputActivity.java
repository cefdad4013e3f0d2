/*
 * Collects a passenger's name, ticket or ID number, phone, image captcha and SMS code, then asks
 * the server for that passenger's trips for flight rescheduling. onCreate wires the views, loads
 * the first captcha image and then binds the click listeners. Sending an SMS code needs the phone
 * number and the typed captcha. The query sends the name, ticket or ID, phone and SMS code to
 * "/queryAnmOd". A reply whose parsed orders are non-null opens TripListActivity with the raw
 * JSON; any other reply is shown on screen and the captcha is reloaded.
 */
package com.garbenia.booking.ui.rescheduling;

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

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class UnusualFlightRechedulingInputActivity extends BaseActivity {

	private EditText lastName;
	private EditText firstName;
	private EditText ticketOrIdNumber;
	private EditText phoneNumber;
	private EditText checkCode;
	private EditText phoneCode;
	private ImageView captchaImage;
	private ProgressDialog progressDialog;
	private Button sendCodeButton;
	private Button queryButton;
	/**
	 * Created only after a send-code reply whose status is "OK"; each such reply builds a new
	 * timer on the send button.
	 */
	private CountDownTimerUtils countDownTimer;
	/**
	 * Set from each query reply; only whether it is null is read here.
	 */
	private List<Order> orders;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_unusual_resche_input);
		ActionBarUtils.setAll(this, "不正常航班改期");
		slidingMenu = SlidingMenuTool.setSlidingMenu(this);
		// initViews must run first, because the captcha load and the listeners dereference the
		// view fields, which stay null until this call fills them.
		initViews();
		refreshValidateCode();
		bindListeners();
	}

	/**
	 * Requests a fresh captcha image and clears the typed answer, so an answer to the old image is
	 * not sent with the new one. Without network it only shows an alert and leaves the current
	 * image and text as they are.
	 */
	private void loadValidateCode() {
		if (!Utils.isNetWorkAvailable(this)) {
			ViewTool.buildAlertDialog(this, Utils.NETWORKERROR);
			return;
		}
		checkCode.setText("");
		// The image stays unclickable until a new bitmap is shown or the request fails.
		captchaImage.setEnabled(false);
		RequestParams params = new RequestParams();
		// Each call sends the current time in milliseconds, so no two requests carry the same
		// query string.
		params.put("timestamp", System.currentTimeMillis());
		AsyncHttpUtils.get("/ValidateCode", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						// 当前请求失败
						captchaImage.setEnabled(true);
						arg3.printStackTrace();
						Log.e("WJ", "获取验证码失败》》" + arg3.getMessage());
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						try {
							Log.e("WJ", "获取验证码SUCCESS》》" + arg2.length);
							Bitmap bitmap = FormatTools.getInstance()
									.byteToBitmap(arg2);
							// If the bytes do not decode to a bitmap, the method calls itself to
							// fetch another image; the image stays disabled until a decode
							// succeeds.
							if (bitmap == null) {
								loadValidateCode();
							} else {
								captchaImage.setImageBitmap(bitmap);
								captchaImage.setEnabled(true);
							}
						} catch (Exception e) {
							// An exception here is only printed, and captchaImage then stays
							// disabled.
							e.printStackTrace();
						}
					}

					@Override
					public void onStart() {
						// 开始请求
						Log.e("WJ", "开始获取验证码》》");
					}

					@Override
					public void onRetry(int arg0) {
						// 重试
						Log.e("WJ", "获取验证码失败》》onRetry");
					}
				});
	}

	/**
	 * Only delegates to loadValidateCode.
	 */
	private void refreshValidateCode() {
		loadValidateCode();
	}

	private void bindListeners() {

		// Tapping the image requests a new one; because loadValidateCode disables the image, taps
		// during a pending request do nothing.
		captchaImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadValidateCode();
			}
		});

		sendCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utils.isNetWorkAvailable(UnusualFlightRechedulingInputActivity.this)) {
					ViewTool.buildAlertDialog(
							UnusualFlightRechedulingInputActivity.this,
							Utils.NETWORKERROR);
					return;
				}
				// Each check returns true when its field fails, and the click then ends without
				// any request; the phone format check runs only after both fields are non-empty.
				if (EditTextVerifyUtils.hasNull(phoneNumber)) {
					return;
				}
				if (EditTextVerifyUtils.hasNumNull(checkCode)) {
					return;
				}
				if (EditTextVerifyUtils.notPhone(phoneNumber)) {
					return;
				}
				RequestParams params = new RequestParams();
				// "mono" carries the phone number and "code" carries the answer to the image
				// captcha.
				params.put("mono", phoneNumber.getText().toString().trim());
				params.put("code", checkCode.getText().toString().trim());
				AsyncHttpUtils.get("/SendCheckCode", params,
						new JsonHttpResponseHandler() {

							@Override
							public void onSuccess(int arg0, Header[] arg1,
									JSONObject object) {
								try {
									// Any status other than "OK" shows the response and starts no
									// countdown.
									if (object.getString("status").equals("OK")) {
										ViewTool.buildAlertDialog(
												UnusualFlightRechedulingInputActivity.this,
												"短信验证码已发，请稍等");
										// The timer is built on the main thread because it drives
										// sendCodeButton; 60 * 1000 ms in 1000 ms ticks gives a
										// 60-second countdown that ticks once a second.
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												countDownTimer = new CountDownTimerUtils(
														sendCodeButton,
														60 * 1000, 1000);
												countDownTimer.start();
											}
										});
									} else {
										ViewTool.buildAlertDialog(
												UnusualFlightRechedulingInputActivity.this,
												object.toString());
									}
								} catch (JSONException e) {
									// A reply without a "status" string lands here and shows the
									// whole JSON in an alert.
									e.printStackTrace();
									ViewTool.buildAlertDialog(
											UnusualFlightRechedulingInputActivity.this,
											object.toString());
								}
							}

							// Replies that are a JSON array are ignored, so no dialog appears.
							@Override
							public void onSuccess(int arg0, Header[] arg1,
									JSONArray arg2) {
							}

							@Override
							public void onFailure(int arg0, Header[] arg1,
									Throwable arg3, JSONObject arg2) {
								// Both failure overloads show the same network alert, whatever the
								// status code or body.
								ViewTool.buildAlertDialog(
										UnusualFlightRechedulingInputActivity.this,
										Utils.NETWORKERROR);
							}

							@Override
							public void onFailure(int arg0, Header[] arg1,
									String arg2, Throwable arg3) {
								ViewTool.buildAlertDialog(
										UnusualFlightRechedulingInputActivity.this,
										Utils.NETWORKERROR);
							}
						});
			}
		});

		queryButton.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				try {
					if (!Utils
							.isNetWorkAvailable(UnusualFlightRechedulingInputActivity.this)) {
						ViewTool.buildAlertDialog(
								UnusualFlightRechedulingInputActivity.this,
								Utils.NETWORKERROR);
						return;
					}
					// The SMS code field is not among these checks; its trimmed text is sent as
					// typed.
					if (EditTextVerifyUtils.hasUserNameNull(lastName, firstName)) {
						return;
					}
					if (EditTextVerifyUtils.hasUserIDNull(ticketOrIdNumber)) {
						return;
					}
					if (EditTextVerifyUtils.hasNull(phoneNumber)) {
						return;
					}
					if (EditTextVerifyUtils.hasNumNull(checkCode)) {
						return;
					}

					// The mask opens only after every check passes, so an early return never
					// leaves it showing; onFinish closes it.
					progressDialog = ViewTool
							.showLayerMask(UnusualFlightRechedulingInputActivity.this);
					RequestParams params = new RequestParams();
					params.put("tel", phoneNumber.getText().toString().trim());
					String lastname = lastName.getText().toString().trim();
					String firstname = firstName.getText().toString().trim();
					String pass = ticketOrIdNumber.getText().toString().trim();
					// If either part holds a Latin letter, both parts are uppercased and joined
					// with a slash, e.g. "Li" and "Ming" give "LI/MING"; otherwise they are joined
					// with no separator.
					if (lastname.matches(".*[a-zA-Z]+.*")
							|| firstname.matches(".*[a-zA-Z]+.*")) {
						lastname = lastname.toUpperCase();
						firstname = firstname.toUpperCase();
						params.put("psgname", lastname + "/" + firstname);
					} else {
						params.put("psgname", lastname + firstname);
					}
					// A value starting with "902-" is sent unchanged as "tn"; any other value is
					// uppercased and sent as "idno", e.g. "ab123" becomes "AB123".
					if (pass.startsWith("902-")) {
						params.put("tn", pass);
					} else {
						pass = pass.toUpperCase();
						params.put("idno", pass);
					}
					params.put("telcode", phoneCode.getText().toString().trim());
					// This screen always sends "Y" as the flag.
					params.put("flag", "Y");
					AsyncHttpUtils.get("/queryAnmOd", params,
							new JsonHttpResponseHandler() {

								@Override
								public void onSuccess(int arg0, Header[] arg1,
										JSONObject object) {
									try {
										// The value is discarded; getString throws JSONException
										// when "p" is missing or null, which sends the reply to
										// the catch below to be shown raw.
										object.getString("p");
										Gson gson = new Gson();
										// The JSON text passes through UserTrip.replace before
										// Gson maps it, while TripListActivity receives the
										// unmodified text.
										UserTrip userTrip = gson.fromJson(
												UserTrip.replace(object
														.toString()),
												UserTrip.class);
										orders = userTrip.getOrders();
										// Any non-null list, even an empty one, opens the trip
										// list; a null list shows the reply and loads a new
										// captcha.
										if (orders != null) {
											Intent intent = new Intent(
													UnusualFlightRechedulingInputActivity.this,
													TripListActivity.class);
											intent.putExtra("trips",
													object.toString());
											startActivity(intent);
										} else {
											Toast.makeText(
													UnusualFlightRechedulingInputActivity.this,
													object.toString(),
													Toast.LENGTH_LONG).show();
											loadValidateCode();
										}
									} catch (JSONException e) {
										e.printStackTrace();
										Toast.makeText(
												UnusualFlightRechedulingInputActivity.this,
												object.toString(),
												Toast.LENGTH_LONG).show();
									}
								}

								@Override
								public void onSuccess(int arg0, Header[] arg1,
										JSONArray arg2) {
								}

								// loopj calls this once after every reply and failure, so the
								// mask closes whatever the response holds.
								@Override
								public void onFinish() {
									progressDialog.dismiss();
								}
							});
				} catch (Exception e) {
					// This catch covers only work done before the request is queued; the response
					// callbacks run later, outside this try.
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Looks up the views, shows name and ID text in uppercase, caps field lengths and attaches one
	 * validator per field. A transformation method changes only the displayed text, which is why
	 * the query uppercases the values itself.
	 */
	private void initViews() {
		lastName = (EditText) findViewById(R.id.ui_unusal_resche_name_last);
		firstName = (EditText) findViewById(R.id.ui_unusual_resche_name_first);
		ticketOrIdNumber = (EditText) findViewById(R.id.ui_onlinecheckin_ticket_serial);
		phoneNumber = (EditText) findViewById(R.id.ui_onlinecheckin_phone);
		checkCode = (EditText) findViewById(R.id.ui_unusal_resche_code);
		phoneCode = (EditText) findViewById(R.id.ui_unusal_resche_phonecode);
		captchaImage = (ImageView) findViewById(R.id.ui_onlinecheckin_validate_code_img);
		sendCodeButton = (Button) findViewById(R.id.ui_onlinecheckin_send_verify_bt);
		queryButton = (Button) findViewById(R.id.ui_unusual_resche_search_bt);
		lastName.setTransformationMethod(new InputCapLowerToUpper());
		firstName.setTransformationMethod(new InputCapLowerToUpper());
		ticketOrIdNumber.setTransformationMethod(new InputCapLowerToUpper());
		// Limits: 30 characters for each name part, 35 for ticket or ID, 6 for each code and 20
		// for the phone.
		StringPatternUtil.setTextViewMaxLength(30, lastName);
		StringPatternUtil.setTextViewMaxLength(30, firstName);
		StringPatternUtil.setTextViewMaxLength(35, ticketOrIdNumber);
		StringPatternUtil.setTextViewMaxLength(6, checkCode);
		StringPatternUtil.setTextViewMaxLength(20, phoneNumber);
		StringPatternUtil.setTextViewMaxLength(6, phoneCode);
		// Each watcher rereads the trimmed field text on every change and marks an error when the
		// check fails; the mark is only a hint, and neither button reads it.
		lastName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String loginStr = lastName.getText().toString().trim();
				if (StringPatternUtil.isSpecialChar(loginStr)) {
					lastName.setError("不可输入特殊字符");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		firstName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String loginStr = firstName.getText().toString().trim();
				if (StringPatternUtil.isSpecialChar(loginStr)) {
					firstName.setError("不可输入特殊字符");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// The ticket field uses the ticket-or-ID check rather than the special-character check
		// that the name fields use.
		ticketOrIdNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String loginStr = ticketOrIdNumber.getText().toString().trim();
				if (StringPatternUtil.isInvalidTicketOrIdNum(loginStr)) {
					ticketOrIdNumber.setError("不可输入特殊字符");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// The check result is inverted here: the error is set when isValidPhone returns false.
		phoneNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String loginStr = phoneNumber.getText().toString().trim();
				if (!StringPatternUtil.isValidPhone(
						UnusualFlightRechedulingInputActivity.this, loginStr)) {
					phoneNumber.setError("不可输入特殊字符");
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		checkCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String loginStr = checkCode.getText().toString().trim();
				if (!StringPatternUtil.isValidInput(
						UnusualFlightRechedulingInputActivity.this, loginStr)) {
					checkCode.setError("不可输入特殊字符");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// The SMS code field is checked with the same isValidPhone call as the phone number.
		phoneCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String loginStr = phoneCode.getText().toString().trim();
				if (!StringPatternUtil.isValidPhone(
						UnusualFlightRechedulingInputActivity.this, loginStr)) {
					phoneCode.setError("不可输入特殊字符");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
}
