/*
 * Drives a special-service request form where the user enters a surname, given name, ID number and
 * phone, reads a captcha image, asks for an SMS code, and then submits a flight lookup. onCreate
 * binds the views in initViews, loads the first captcha, and then wires the click handlers; that
 * order matters because the captcha loader and the handlers both read the view fields. The
 * send-code button sends the phone and captcha text to /SendCheckCode and, on status "OK", starts
 * a 60-second countdown on that button. The submit button sends name, ID, phone and SMS code to
 * /getSpclSrvFlt and, on returncode "0", opens TeshuSerListActivity with the whole reply as the
 * "tips" string.
 */
package com.garbenia.booking.ui.unusual;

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

import com.garbenia.booking.R;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.AsyncHttpUtils;
import com.garbenia.booking.tools.CountDownTimerUtils;
import com.garbenia.booking.tools.EditTextVerifyUtils;
import com.garbenia.booking.tools.FormatTools;
import com.garbenia.booking.tools.StringPatternUtil;
import com.garbenia.booking.tools.Utils;
import com.garbenia.booking.tools.ViewTool;
import com.garbenia.booking.ui.BaseActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeshuSerActivity extends BaseActivity {

    private EditText surnameEdit;
    private EditText givenNameEdit;
    private EditText idNoEdit;
    private EditText phoneEdit;
    /**
     * verifyCodeEdit is cleared each time a new captcha loads and is sent as "code" with the SMS
     * request; telCodeEdit, declared next, is sent as "telcode" on submit.
     */
    private EditText verifyCodeEdit;
    private EditText telCodeEdit;
    private ImageView captchaImage;
    private Button sendCodeButton;
    private Button submitButton;

    /**
     * Assigned only after the submit checks pass, and dismissed in that request's onFinish.
     */
    private ProgressDialog loadingDialog;
    /**
     * A new timer replaces this one each time the server answers an SMS request with "OK"; it is
     * created and started only in that success path.
     */
    private CountDownTimerUtils countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teshu_input);
        ActionBarUtils.setAll(this, "特殊服务申请");
        // initViews must run before refreshCaptcha, because loadCaptcha writes to verifyCodeEdit
        // and captchaImage and would hit null fields otherwise.
        initViews();
        refreshCaptcha();
        setListeners();
    }

    /**
     * Fetches a captcha image from /ValidateCode into captchaImage; it runs on create, on each tap
     * of the image, and after a submit reply that cannot be read.
     */
    private void loadCaptcha() {
        // With no network an alert is shown, and the current image and typed code are left as they
        // are.
        if (!Utils.isNetWorkAvailable(TeshuSerActivity.this)) {
            ViewTool.buildAlertDialog(TeshuSerActivity.this,
                    Utils.NETWORKERROR);
            return;
        }
        // A new image makes the typed captcha stale, so the field is cleared before the request
        // goes out.
        verifyCodeEdit.setText("");
        // Disabling the image blocks further taps while this request is in flight; onSuccess and
        // onFailure both turn it back on.
        captchaImage.setEnabled(false);
        RequestParams params = new RequestParams();
        // The current time in milliseconds gives each request a different query value; two taps
        // one second apart send values that differ by 1000.
        params.put("timestamp", System.currentTimeMillis());
        AsyncHttpUtils.get("/ValidateCode", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode,
                                  Header[] headers, byte[] binaryData) {
                        try {
                            Log.e("WJ", "获取验证码SUCCESS》》" + binaryData.length);
                            // The raw response bytes are decoded into a Bitmap; when decoding
                            // yields null, the previous image stays on screen but the view is
                            // still re-enabled.
                            Bitmap bit = FormatTools.getInstance()
                                    .byteToBitmap(binaryData);
                            if (bit != null) {
                                captchaImage.setImageBitmap(bit);
                            }
                            captchaImage.setEnabled(true);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                  byte[] binaryData, Throwable error) {
                        // A failed fetch only logs and re-enables the image, so the user can tap
                        // it again to retry.
                        error.printStackTrace();
                        Log.e("WJ", "获取验证码失败》》" + error.getMessage());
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

    private void refreshCaptcha() {

        // refreshCaptcha adds nothing beyond loadCaptcha; onCreate calls it for the first image.
        loadCaptcha();
    }

    private void setListeners() {
        captchaImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                loadCaptcha();
            }
        });
        sendCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The checks run in order: network, phone present, captcha code present, phone
                // format. The first helper that reports a problem ends the click and no request is
                // sent.
                if (!Utils.isNetWorkAvailable(TeshuSerActivity.this)) {
                    ViewTool.buildAlertDialog(TeshuSerActivity.this,
                            Utils.NETWORKERROR);
                    return;
                }

                if (EditTextVerifyUtils.hasNull(phoneEdit)) {
                    return;
                }
                if (EditTextVerifyUtils.hasNumNull(verifyCodeEdit)) {
                    return;
                }
                if (EditTextVerifyUtils.notPhone(phoneEdit)) {
                    return;
                }
                final RequestParams params = new RequestParams();
                // "mono" carries the trimmed phone and "code" the trimmed captcha text; the
                // captcha text goes out only with this request, not with submit.
                params.put("mono", phoneEdit.getText().toString().trim());
                params.put("code", verifyCodeEdit.getText().toString().trim());
                AsyncHttpUtils.get("/SendCheckCode", params,
                        new JsonHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode,
                                          Header[] headers, JSONObject jsonData) {

                                try {
                                    // getString throws JSONException when "status" is absent; the
                                    // catch below then shows the raw reply.
                                    String status = jsonData.getString("status");
                                    boolean equals = status.equals("OK");
                                    if (equals) {
                                        Toast.makeText(TeshuSerActivity.this,
                                                "短信验证码已发，请稍等", Toast.LENGTH_SHORT)
                                                .show();
                                    } else {
                                        // Any status other than "OK" shows the whole reply JSON as
                                        // the message and returns before the countdown starts.
                                        Toast.makeText(TeshuSerActivity.this,
                                                jsonData.toString(),
                                                Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    // The countdown starts only for "OK". A missing status
                                    // throws first and skips it.
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            // 60000 ms in steps of 1000 ms gives 60 ticks; the
                                            // timer is handed sendCodeButton to drive.
                                            countDownTimer = new CountDownTimerUtils(
                                                    sendCodeButton, 60000, 1000);
                                            countDownTimer.start();

                                        }
                                    });

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(TeshuSerActivity.this,
                                            jsonData.toString(),
                                            Toast.LENGTH_SHORT).show();
                                }

                            }

                            // An array reply is accepted silently, with no toast and no countdown.
                            @Override
                            public void onSuccess(int statusCode,
                                          Header[] headers, JSONArray jsonData) {

                            }
                        });

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The outer try catches anything thrown while reading fields or building the
                // request, so such a failure ends the click with only a stack trace.
                try {
                    if (!Utils.isNetWorkAvailable(TeshuSerActivity.this)) {
                        ViewTool.buildAlertDialog(TeshuSerActivity.this,
                                Utils.NETWORKERROR);
                        return;
                    }
                    // Each helper gets the field or fields it inspects; a true result stops the
                    // click before the mask or any request.
                    if (EditTextVerifyUtils.hasUserNameNull(surnameEdit, givenNameEdit)) {
                        return;
                    }
                    if (EditTextVerifyUtils.hasUserIDNull(idNoEdit)) {
                        return;
                    }
                    if (EditTextVerifyUtils.hasNull(phoneEdit)) {
                        return;
                    }
                    if (EditTextVerifyUtils.hasNumNull(verifyCodeEdit)) {
                        return;
                    }
                    // The mask appears only after every check passes, so an early return never
                    // leaves a dialog open. onFinish dismisses it after every reply and failure.
                    loadingDialog = ViewTool.showLayerMask(TeshuSerActivity.this);
                    RequestParams params = new RequestParams();
                    params.put("tel", phoneEdit.getText().toString()
                            .trim());

                    // Both name parts are trimmed and upper-cased before joining, so "smith" and
                    // "john" become "SMITH" and "JOHN".
                    String surname = surnameEdit.getText().toString().trim().toUpperCase();
                    String givenName = givenNameEdit.getText().toString().trim().toUpperCase();
                    // 姓和名字里面有英文字符要加/分割；
                    if (surname.matches(".*[a-zA-Z]+.*") || givenName.matches(".*[a-zA-Z]+.*")){
                        params.put("psgName", surname + "/" + givenName);
                    } else {
                        params.put("psgName", surname + givenName);
                    }
                    params.put("idNo", idNoEdit.getText().toString().trim());
                    // The SMS code is sent as "telcode"; the captcha field is checked for presence
                    // above but is not part of this request.
                    params.put("telcode", telCodeEdit.getText().toString().trim());

                    AsyncHttpUtils.get("/getSpclSrvFlt",
                            params,
                            new JsonHttpResponseHandler() {

                                @Override
                                public void onSuccess(int statusCode,
                                              Header[] headers, JSONObject jsonData) {
                                    try {

                                        // A missing "returncode" throws into the catch, which
                                        // shows the raw reply and loads a fresh captcha.
                                        String return_code = jsonData.getString("returncode");
                                        // Success is the string "0". The whole reply is passed on
                                        // as text, and TeshuSerListActivity parses it with Gson
                                        // into a TeshuFlight.
                                        if ("0".equals(return_code)) {


                                            Intent intent = new Intent(
                                                    TeshuSerActivity.this,
                                                    TeshuSerListActivity.class);
                                            intent.putExtra("tips",
                                                    jsonData.toString());
                                            startActivity(intent);


                                        } else {

                                            // Any other code shows the server's "errordesc"; the
                                            // captcha is refreshed only on the parse-failure path,
                                            // not here.
                                            String error_desc = jsonData.getString("errordesc");
                                            Toast.makeText(TeshuSerActivity.this, error_desc,
                                                    Toast.LENGTH_LONG).show();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(TeshuSerActivity.this,
                                                jsonData.toString(),
                                                Toast.LENGTH_LONG).show();
                                        // Loading a fresh captcha also clears verifyCodeEdit, so
                                        // the user must read and type the new one.
                                        loadCaptcha();
                                    }

                                }

                                @Override
                                public void onFinish() {
                                    loadingDialog.dismiss();
                                }

                                // An array reply is ignored; only onFinish runs, closing the mask.
                                @Override
                                public void onSuccess(int statusCode,
                                              Header[] headers, JSONArray jsonData) {

                                }
                            });


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Binds every view field used elsewhere and caps input lengths: 30 characters per name part,
     * 35 for the ID, 20 for the phone and 6 for each code field.
     */
    private void initViews() {

        surnameEdit = (EditText) findViewById(R.id.et_surname);
        givenNameEdit = (EditText) findViewById(R.id.et_given_name);
        idNoEdit = (EditText) findViewById(R.id.et_id_number);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        verifyCodeEdit = (EditText) findViewById(R.id.et_verify_code);
        telCodeEdit = (EditText) findViewById(R.id.et_confirm_number);
        captchaImage = (ImageView) findViewById(R.id.iv_verify_code);
        sendCodeButton = (Button) findViewById(R.id.btn_send_code);
        submitButton = (Button) findViewById(R.id.btn_submit);

        StringPatternUtil.setTextViewMaxLength(30, surnameEdit);
        StringPatternUtil.setTextViewMaxLength(30, givenNameEdit);
        StringPatternUtil.setTextViewMaxLength(35, idNoEdit);
        StringPatternUtil.setTextViewMaxLength(6,
                verifyCodeEdit);
        StringPatternUtil.setTextViewMaxLength(20, phoneEdit);
        StringPatternUtil.setTextViewMaxLength(6,
                telCodeEdit);

        // These watchers only mark a field with an error after each change; neither button
        // consults them, since both run their own checks.
        surnameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The whole trimmed text is checked on every change, so an earlier bad character
                // is flagged again after each later edit.
                String surname = surnameEdit.getText().toString().trim();
                if (StringPatternUtil.isSpecialChar(surname)) {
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

                String givenName = givenNameEdit.getText().toString().trim();
                if (StringPatternUtil.isSpecialChar(givenName)) {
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

        idNoEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String inputErrorContent = idNoEdit.getText().toString().trim();
                // The ID field uses isValidInput rather than the special-character test used for
                // names, under the same error message.
                if (!StringPatternUtil.isValidInput(TeshuSerActivity.this, inputErrorContent)) {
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

        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String inputErrorContent = phoneEdit.getText().toString().trim();
                // The phone field and the SMS-code field below both use isValidPhone.
                if (!StringPatternUtil.isValidPhone(TeshuSerActivity.this, inputErrorContent)) {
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

        verifyCodeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String inputErrorContent = verifyCodeEdit.getText().toString().trim();
                if (!StringPatternUtil.isValidInput(TeshuSerActivity.this, inputErrorContent)) {
                    verifyCodeEdit.setError("不可输入特殊字符");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        telCodeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String inputErrorContent = telCodeEdit.getText().toString().trim();
                // The SMS code reuses the phone validator, so it accepts whatever isValidPhone
                // accepts.
                if (!StringPatternUtil.isValidPhone(TeshuSerActivity.this, inputErrorContent)) {
                    telCodeEdit.setError("不可输入特殊字符");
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
