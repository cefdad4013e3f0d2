/*
 * Looks up abnormal-flight records by ticket number and image captcha, plus either a PNR or a
 * passenger name and ID, and opens FlightInfoActivity with the server's JSON reply. onCreate binds
 * the views in initViews, then fetches a captcha through loadCaptcha; tapping the image or
 * switching tabs fetches a new one. The two tab listeners flip the shared pnrMode flag and swap
 * which fields are visible. submitQuery reads pnrMode to choose which fields to check and send. It
 * calls /SelectAbnormalFlt and routes the reply to a toast or to the next screen.
 */
package com.garbenia.booking.ui.unusual;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.google.gson.Gson;
import com.garbenia.booking.R;
import com.garbenia.booking.model.FlightInfoBean;
import com.garbenia.booking.model.SabfltBean;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.AsyncHttpUtils;
import com.garbenia.booking.tools.EditTextVerifyUtils;
import com.garbenia.booking.tools.FormatTools;
import com.garbenia.booking.tools.InputCapLowerToUpper;
import com.garbenia.booking.tools.StringPatternUtil;
import com.garbenia.booking.tools.Utils;
import com.garbenia.booking.tools.ViewTool;
import com.garbenia.booking.ui.BaseActivity;
import com.garbenia.booking.ui.FlightInfoActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class BzcZmSerActivity extends BaseActivity {
	private EditText lastNameEdit;
	private EditText firstNameEdit;
	private EditText idNoEdit;
	private EditText ticketNoEdit;
	private EditText checkNumEdit;
	private ImageView captchaImage;
	private Button submitButton;
	private EditText pnrEdit;
	// true: query by PNR, false: query by passenger name and ID
	private boolean pnrMode;

	private TextView passengerTab;
	private TextView pnrTab;
	private TextView nameHintLabel;
	private TextView idHintLabel;

	private ProgressDialog progressDialog;

	/**
	 * Set from the parsed reply's sabflt list on each successful query; only its null-ness is
	 * checked here.
	 */
	private List<SabfltBean> abnormalFlights = new ArrayList<SabfltBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(2131492914);
		ActionBarUtils.setAll(this, "不正常航班证明");
		// initViews must run first because loadCaptcha writes to checkNumEdit and captchaImage,
		// which are still null until they are bound.
		initViews();
		loadCaptcha();
		captchaImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadCaptcha();
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitQuery();
			}
		});
	}

	/**
	 * Fetches a new captcha image and clears any code already typed, so the typed code always
	 * belongs to the image on screen.
	 */
	private void loadCaptcha() {
		if (!Utils.isNetWorkAvailable(this)) {
			ViewTool.buildAlertDialog(this, Utils.NETWORKERROR);
			return;
		}
		checkNumEdit.setText("");
		// Disabling the image stops taps from starting overlapping captcha requests; the success
		// and failure callbacks enable it again.
		captchaImage.setEnabled(false);

		RequestParams params = new RequestParams();
		// The current time in milliseconds makes every captcha URL distinct, so a repeat fetch is
		// not answered from a cache.
		params.put("timestamp", System.currentTimeMillis());
		AsyncHttpUtils.get("/GetRandomImage", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
				try {
					Log.e("WJ", "获取验证码SUCCESS》》" + binaryData.length);
					// The raw response bytes are decoded into a Bitmap; a null result keeps the
					// previous image on screen.
					Bitmap bitmap = FormatTools.getInstance().byteToBitmapDecode(binaryData);
					if (bitmap != null) {
						captchaImage.setImageBitmap(bitmap);
					}
					captchaImage.setEnabled(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
				error.printStackTrace();
				Log.e("WJ", "获取验证码失败》》" + error.getMessage());
				captchaImage.setEnabled(true);
			}

			@Override
			public void onStart() {
				Log.e("WJ", "开始获取验证码》》");
			}

			// Retries are only logged; the image stays disabled until the final success or failure
			// callback.
			@Override
			public void onRetry(int retryNo) {
				Log.e("WJ", "获取验证码失败》》onRetry");
			}
		});
	}

	private void initViews() {
		lastNameEdit = (EditText) findViewById(R.id.bzczm_query_username_edit);
		firstNameEdit = (EditText) findViewById(R.id.bzczm_query_firstname_edit);
		idNoEdit = (EditText) findViewById(R.id.bzczm_query_id_edit);
		ticketNoEdit = (EditText) findViewById(R.id.bzczm_query_ticketno_edit);
		checkNumEdit = (EditText) findViewById(R.id.bzczm_query_captcha_edit);
		captchaImage = (ImageView) findViewById(R.id.bzczm_query_captcha_imgview);
		submitButton = (Button) findViewById(R.id.bzczm_query_submit_button);
		passengerTab = (TextView) findViewById(R.id.passenger_tab);
		pnrTab = (TextView) findViewById(R.id.pnr_tab);
		pnrEdit = (EditText) findViewById(R.id.bzczm_query_pnr_edit);
		// Hidden at start because pnrMode defaults to false, which is name-and-ID mode.
		pnrEdit.setVisibility(View.GONE);
		nameHintLabel = (TextView) findViewById(R.id.frmsr_nameHint_label);
		idHintLabel = (TextView) findViewById(R.id.frmsr_passengerHint_edit);
		// A TransformationMethod changes only how the text is drawn, so the stored text keeps its
		// typed case; submitQuery upper-cases the names and ID itself.
		lastNameEdit.setTransformationMethod(new InputCapLowerToUpper());
		firstNameEdit.setTransformationMethod(new InputCapLowerToUpper());
		idNoEdit.setTransformationMethod(new InputCapLowerToUpper());
		// Length caps: 30 for each name, 35 for the ID, 6 for the captcha and 20 for the ticket
		// number and PNR.
		StringPatternUtil.setTextViewMaxLength(30, lastNameEdit);
		StringPatternUtil.setTextViewMaxLength(30, firstNameEdit);
		StringPatternUtil.setTextViewMaxLength(35, idNoEdit);
		StringPatternUtil.setTextViewMaxLength(6, checkNumEdit);
		StringPatternUtil.setTextViewMaxLength(20, ticketNoEdit);
		StringPatternUtil.setTextViewMaxLength(20, pnrEdit);

		// The watchers below only set an error marker on their field, once per change. submitQuery
		// does not read these markers, so a flagged field can still be submitted.
		lastNameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String name = lastNameEdit.getText().toString().trim();
				if (StringPatternUtil.isSpecialChar(name)) {
					lastNameEdit.setError("不可输入特殊字符");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		firstNameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String name = firstNameEdit.getText().toString().trim();
				if (StringPatternUtil.isSpecialChar(name)) {
					firstNameEdit.setError("不可输入特殊字符");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		idNoEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String passengerID = idNoEdit.getText().toString().trim();
				// The valid branch is empty, so nothing is done when the text passes; only a
				// failing value sets the error.
				if (StringPatternUtil.isValidInput(BzcZmSerActivity.this, passengerID)) {
				} else {
					idNoEdit.setError("不可输入特殊字符");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		checkNumEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String checkNum = checkNumEdit.getText().toString().trim();
				if (StringPatternUtil.isValidInput(BzcZmSerActivity.this, checkNum)) {
				} else {
					checkNumEdit.setError("不可输入特殊字符");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		ticketNoEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String ticketNo = ticketNoEdit.getText().toString().trim();
				// Unlike the other fields, the ticket number uses its own check,
				// isInvalidTicketNum, which is true when the text should be flagged.
				if (StringPatternUtil.isInvalidTicketNum(ticketNo)) {
					ticketNoEdit.setError("不可输入特殊字符");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		pnrEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String pnr = pnrEdit.getText().toString().trim();
				if (StringPatternUtil.isValidInput(BzcZmSerActivity.this, pnr)) {
				} else {
					pnrEdit.setError("不可输入特殊字符");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		passengerTab.setOnClickListener(new View.OnClickListener() {
			// View.setBackground needs API level 16, which is why each tab listener carries this
			// annotation.
			@TargetApi(16)
			@Override
			public void onClick(View v) {
				// The listener acts only when leaving PNR mode, so tapping the tab that is already
				// active changes nothing and does not refresh the captcha.
				if (pnrMode) {
					passengerTab.setBackgroundResource(2131230831);
					pnrTab.setBackground(null);
					// The active tab gets white text and the inactive tab orange text, rgb(250,
					// 125, 8); the PNR listener applies the mirror image.
					passengerTab.setTextColor(Color.rgb(255, 255, 255));
					pnrTab.setTextColor(Color.rgb(250, 125, 8));
					pnrEdit.setVisibility(View.GONE);
					lastNameEdit.setVisibility(View.VISIBLE);
					firstNameEdit.setVisibility(View.VISIBLE);
					idNoEdit.setVisibility(View.VISIBLE);
					nameHintLabel.setVisibility(View.VISIBLE);
					idHintLabel.setVisibility(View.VISIBLE);
					pnrMode = false;
					// Each real mode switch fetches a new captcha and clears the typed code.
					loadCaptcha();
				}
			}

		});
		pnrTab.setOnClickListener(new View.OnClickListener() {
			@TargetApi(16)
			@Override
			public void onClick(View v) {
				if (!pnrMode) {
					pnrTab.setBackgroundResource(2131230830);
					passengerTab.setBackground(null);
					pnrTab.setTextColor(Color.rgb(255, 255, 255));
					passengerTab.setTextColor(Color.rgb(250, 125, 8));
					pnrEdit.setVisibility(View.VISIBLE);
					lastNameEdit.setVisibility(View.GONE);
					firstNameEdit.setVisibility(View.GONE);
					idNoEdit.setVisibility(View.GONE);
					nameHintLabel.setVisibility(View.GONE);
					idHintLabel.setVisibility(View.GONE);
					pnrMode = true;
					loadCaptcha();
				}
			}

		});
	}

	/**
	 * Checks the fields for the current mode in a fixed order and stops at the first check that
	 * fails, sending nothing. The ticket number and captcha are required in both modes.
	 */
	private void submitQuery() {
		try {
			if (!Utils.isNetWorkAvailable(this)) {
				ViewTool.buildAlertDialog(this, Utils.NETWORKERROR);
				return;
			}
			RequestParams params = new RequestParams();
			if (pnrMode) {
				if (EditTextVerifyUtils.hasConfirmNull(pnrEdit)) {
					return;
				}
				if (EditTextVerifyUtils.hasTicketNull(ticketNoEdit)) {
					return;
				}
				if (EditTextVerifyUtils.hasNumNull(checkNumEdit)) {
					return;
				}
				// In PNR mode the PNR is the only identity sent; name and ID are left out even if
				// they still hold text.
				params.put("abPrNo", pnrEdit.getText().toString().trim());
			} else {
				if (EditTextVerifyUtils.hasUserNameNull(lastNameEdit, firstNameEdit)) {
					return;
				}
				if (EditTextVerifyUtils.hasUserIDNull(idNoEdit)) {
					return;
				}
				if (EditTextVerifyUtils.hasTicketNull(ticketNoEdit)) {
					return;
				}
				if (EditTextVerifyUtils.hasNumNull(checkNumEdit)) {
					return;
				}
				// fname comes from lastNameEdit and lname from firstNameEdit, so psgName is
				// ordered last name first. For example, "zhang" and "san" become "ZHANG/SAN", and
				// a pair with no Latin letters, such as two Chinese names, is joined with no
				// separator.
				String fname = lastNameEdit.getText().toString().trim().toUpperCase();
				String lname = firstNameEdit.getText().toString().trim().toUpperCase();
				String passengerid = idNoEdit.getText().toString().trim().toUpperCase();
				// 有输入英文，则中间加“/”
				if (fname.matches(".*[a-zA-Z]+.*") || lname.matches(".*[a-zA-Z]+.*")) {
					params.put("psgName", fname + "/" + lname);
				} else { // 没有英文字母，直接拼在一起
					params.put("psgName", fname + lname);
				}
				params.put("idNo", passengerid);
			}
			// The mask is shown only after every check has passed, so the early returns above
			// never leave it open. onFinish dismisses it after every reply and failure.
			progressDialog = ViewTool.showLayerMask(this);
			params.put("etNo", ticketNoEdit.getText().toString().trim());
			params.put("checknum", checkNumEdit.getText().toString().trim());
			AsyncHttpUtils.get("/SelectAbnormalFlt", params, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					try {
						Log.e("------", "" + response.toString());
						Gson gson = new Gson();
						String stravail = response.toString();
						FlightInfoBean oAvail = gson.fromJson(stravail, FlightInfoBean.class);
						// An empty errorcode means success. Any other value shows the reply's
						// errordesc text in a long toast.
						if(TextUtils.isEmpty(oAvail.getErrorcode())){
							abnormalFlights = oAvail.getSabflt();
							// Only a missing sabflt list counts as having no abnormal flights. An
							// empty but present list still opens FlightInfoActivity.
							if (abnormalFlights == null) {
								Toast.makeText(BzcZmSerActivity.this, "该旅客没有不正常航班行程。", Toast.LENGTH_SHORT).show();
							} else {
								Intent intent = new Intent(BzcZmSerActivity.this, FlightInfoActivity.class);
								// The whole reply is passed on as a JSON string under the "tips"
								// extra, not as the parsed bean.
								intent.putExtra("tips", response.toString());
								startActivity(intent);
							}
						}else{
							String errorDesc = response.getString("errordesc");
							Toast.makeText(BzcZmSerActivity.this, errorDesc, Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(BzcZmSerActivity.this, response.toString(), Toast.LENGTH_LONG).show();
						loadCaptcha();
					}
				}

				@Override

				public void onSuccess(int statusCode, Header[] headers, JSONArray response) {}

				@Override
				public void onFinish() {
					progressDialog.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
