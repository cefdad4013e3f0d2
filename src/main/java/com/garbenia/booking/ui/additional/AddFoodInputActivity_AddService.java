/*
 * Collects a passenger's surname, given name, ID number and phone number, plus an image captcha
 * answer and an SMS code, and uses them to look up that passenger's trips. onCreate finds the
 * views, requests the captcha image from "/ValidateCode" and then attaches the listeners. The
 * send-code button checks the phone and captcha answer, then calls "/SendCheckCode"; a reply whose
 * status is "OK" starts a 60-second countdown on the button. The submit button checks the name,
 * ID, phone and SMS code, shows a progress mask and calls "/adoptQuery". A reply with an "id"
 * opens AddFoodSelectTripActivity_AddService with the reply JSON; any other reply is shown and a
 * new captcha is fetched.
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

public class AddFoodInputActivity_AddService extends BaseActivity {
    private EditText surnameInput;
    private EditText givenNameInput;
    private EditText idNumberInput;
    private EditText phoneInput;
    /**
     * Holds the answer to the captcha image, sent as "code" to "/SendCheckCode"; fetchCaptcha
     * empties it whenever a new image is requested.
     */
    private EditText verifyCodeInput;
    /**
     * Holds the SMS code, sent as "telcode" with the trip query.
     */
    private EditText telCodeInput;
    /**
     * Tapping the image fetches a new captcha; fetchCaptcha disables it while a request is
     * pending.
     */
    private ImageView captchaImage;
    private Button sendCodeButton;
    private Button submitButton;
    /**
     * 发送验证码
     */
    private CountDownTimerUtils countDownTimer;

    /**
     * Created by the submit handler and dismissed in that request's onFinish, so it refers to the
     * most recent submit.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addfood_inputinfo);
        ActionBarUtils.setAll(AddFoodInputActivity_AddService.this, "餐食预定");
        slidingMenu = SlidingMenuTool.setSlidingMenu(AddFoodInputActivity_AddService.this);

        // initViews must run first, because fetchCaptcha and bindListeners use the view fields it
        // assigns and would throw NullPointerException on unset fields.
        initViews();
        loadCaptcha();
        bindListeners();
    }

    /**
     * Requests a new captcha image and shows the decoded bytes in captchaImage. Without a network
     * it only shows an alert and leaves the current image and answer in place.
     */
    private void fetchCaptcha() {
        if (!Utils.isNetWorkAvailable(this)) {
            ViewTool.buildAlertDialog(this, Utils.NETWORKERROR);
            return;
        }
        verifyCodeInput.setText(""); // 清空上次的验证码
        // The image is enabled again in onFailure and once onSuccess has handled the bytes, so
        // repeated taps cannot start overlapping requests.
        captchaImage.setEnabled(false);
        final RequestParams params = new RequestParams();
        // The current time in milliseconds is sent as a query parameter, so each request carries a
        // different value.
        params.put("timestamp", System.currentTimeMillis());
        AsyncHttpUtils.get("/ValidateCode", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                Log.e("WJ", "开始获取验证码》》");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                error.printStackTrace();
                Log.e("WJ", "获取验证码失败》》" + error.getMessage());
                captchaImage.setEnabled(true);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                try {
                    Log.e("WJ", "获取验证码SUCCESS》》" + binaryData.length);
                    // The response body is raw image bytes, not JSON, which is why a plain
                    // AsyncHttpResponseHandler is used here.
                    Bitmap bmp = FormatTools.getInstance().byteToBitmap(binaryData);
                    // When the bytes do not decode to a bitmap, the image is enabled again so a
                    // tap can request a new one.
                    if (bmp == null) {
                        captchaImage.setEnabled(true);
                        return;
                    }
                    captchaImage.setImageBitmap(bmp);
                    captchaImage.setEnabled(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRetry(int retryNo) {
                Log.e("WJ", "获取验证码失败》》onRetry");
            }
        });
    }

    /**
     * Only delegates to fetchCaptcha, the same call the image tap makes.
     */
    private void loadCaptcha() {
        fetchCaptcha();
    }

    private void bindListeners() {
        captchaImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                fetchCaptcha();
            }
        });

        // Checks run in this order and stop at the first failure: network, empty phone, empty
        // captcha answer, then phone format.
        sendCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // 网络不可用时不请求服务器
                if (!Utils.isNetWorkAvailable(AddFoodInputActivity_AddService.this)) {
                    ViewTool.buildAlertDialog(AddFoodInputActivity_AddService.this, Utils.NETWORKERROR);
                    return;
                }

                // 验证数据
                // 判断手机号码是否为空
                if (EditTextVerifyUtils.hasNull(phoneInput))
                    return;
                if (EditTextVerifyUtils.hasNumNull(verifyCodeInput))
                    return;
                if (EditTextVerifyUtils.notPhone(phoneInput))
                    return;
                RequestParams params = new RequestParams();
                // The phone goes out as "mono" and the captcha answer as "code".
                params.put("mono", phoneInput.getText().toString().trim());
                params.put("code", verifyCodeInput.getText().toString().trim());
                AsyncHttpUtils.get("/SendCheckCode", params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            String status = response.getString("status");
                            // Only the status "OK" starts the countdown; any other status shows
                            // the raw reply. A reply without "status" throws, and the raw reply is
                            // shown too.
                            if (status.equals("OK")) {
                                ViewTool.buildAlertDialog(AddFoodInputActivity_AddService.this, "短信验证码已发，请稍等");

                                // The timer is built on the UI thread with 1000 * 60 = 60000 ms in
                                // total and a 1000 ms tick, so 60 ticks. Each "OK" reply creates a
                                // new timer in the field.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        countDownTimer = new CountDownTimerUtils(sendCodeButton, 1000 * 60, 1000);
                                        countDownTimer.start();
                                    }
                                });
                            } else {
                                ViewTool.buildAlertDialog(AddFoodInputActivity_AddService.this, response.toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ViewTool.buildAlertDialog(AddFoodInputActivity_AddService.this, response.toString());

                        }
                    }

                    // A top-level JSON array reply is ignored, so nothing is shown for it.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

                    }

                });

            }
        });

        // Sends the passenger details and SMS code to "/adoptQuery". Any exception thrown while
        // the request is built is caught and only logged.
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {

                    // 验证数据
                    if (!Utils.isNetWorkAvailable(AddFoodInputActivity_AddService.this)) {
                        ViewTool.buildAlertDialog(AddFoodInputActivity_AddService.this, Utils.NETWORKERROR);
                        return;
                    }
                    // Checks stop at the first failure: network, names, ID number, phone, SMS
                    // code. The captcha answer is not checked on this path.
                    if (EditTextVerifyUtils.hasUserNameNull(surnameInput, givenNameInput))
                        return;
                    if (EditTextVerifyUtils.hasUserIDNull(idNumberInput))
                        return;
                    if (EditTextVerifyUtils.hasNull(phoneInput))
                        return;
                    if (EditTextVerifyUtils.hasNumNull(telCodeInput))
                        return;

                    // The mask is shown only after every check above has passed. onFinish below
                    // dismisses it after every reply and failure.
                    progressDialog = ViewTool.showLayerMask(AddFoodInputActivity_AddService.this);

                    RequestParams params = new RequestParams();
                    params.put("tel", phoneInput.getText().toString().trim());

                    // The inputs only look uppercase because of their transformation method. The
                    // stored text keeps the case the user typed, so it is uppercased here before
                    // it is sent.
                    String surname = surnameInput.getText().toString().trim().toUpperCase();
                    String givenName = givenNameInput.getText().toString().trim().toUpperCase();
                    String idNo = idNumberInput.getText().toString().trim().toUpperCase();
                    // If either name has a Latin letter, the names are joined with a slash:
                    // "zhang" and "san" become "ZHANG/SAN". Two names with no Latin letter are
                    // joined with no separator.
                    if (surname.matches(".*[a-zA-Z]+.*") || givenName.matches(".*[a-zA-Z]+.*")) {
                        params.put("psgname", surname + "/" + givenName); // 姓名
                    } else {
                        params.put("psgname", surname + givenName); // 姓名
                    }
                    params.put("idno", idNo); // 身份证号
                    params.put("telcode", telCodeInput.getText().toString().trim()); // 验证码
                    // Because this is a GET, every field goes out as a query parameter.
                    AsyncHttpUtils.get("/adoptQuery", params, new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            try {
                                // The value is not used. The call only tests whether "id" is
                                // present: if it is missing, a JSONException sends control to the
                                // catch block.
                                response.getString("id");
                                Intent it = new Intent(AddFoodInputActivity_AddService.this, AddFoodSelectTripActivity_AddService.class);
                                // The whole reply is passed on as a string under "trips".
                                it.putExtra("trips", response.toString());
                                startActivity(it);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(AddFoodInputActivity_AddService.this, response.toString(), Toast.LENGTH_LONG).show();
                                // After a failed lookup the old captcha is replaced, and
                                // fetchCaptcha also empties the captcha answer.
                                fetchCaptcha(); // 请求一次验证码
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

                        }

                        // The client calls onFinish after success and after failure alike, so the
                        // mask is dismissed whatever the outcome.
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

    /**
     * 获取控件
     */
    private void initViews() {
        // Finds each input and sets display transforms, length limits and live character checks.
        // onCreate calls it before any other setup.
        surnameInput = (EditText) findViewById(R.id.input_surname);
        givenNameInput = (EditText) findViewById(R.id.input_given_name);
        idNumberInput = (EditText) findViewById(R.id.input_id_number);
        phoneInput = (EditText) findViewById(R.id.input_phone_number);
        verifyCodeInput = (EditText) findViewById(R.id.input_verify_code);
        telCodeInput = (EditText) findViewById(R.id.input_tel_code);
        captchaImage = (ImageView) findViewById(R.id.captcha_image);
        sendCodeButton = (Button) findViewById(R.id.btn_send_code);
        submitButton = (Button) findViewById(R.id.step_btn);
        // These three fields show their text in uppercase, but getText still returns the text as
        // typed.
        surnameInput.setTransformationMethod(new InputCapLowerToUpper());
        givenNameInput.setTransformationMethod(new InputCapLowerToUpper());
        idNumberInput.setTransformationMethod(new InputCapLowerToUpper());

        // Maximum lengths: 30 for each name, 35 for the ID number, 20 for the phone, and 6 for
        // each of the two codes.
        StringPatternUtil.setTextViewMaxLength(30, surnameInput);
        StringPatternUtil.setTextViewMaxLength(30, givenNameInput);
        StringPatternUtil.setTextViewMaxLength(35, idNumberInput);
        StringPatternUtil.setTextViewMaxLength(6, verifyCodeInput);
        StringPatternUtil.setTextViewMaxLength(20, phoneInput);
        StringPatternUtil.setTextViewMaxLength(6, telCodeInput);

        // Each watcher re-checks the whole trimmed text on every change and only ever sets an
        // error; this code never clears one.
        surnameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (StringPatternUtil.isSpecialChar(surnameInput.getText().toString().trim())) {
                    surnameInput.setError("不可输入特殊字符");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        givenNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (StringPatternUtil.isSpecialChar(givenNameInput.getText().toString().trim())) {
                    givenNameInput.setError("不可输入特殊字符");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The ID number is checked with isValidInput, not the special-character test used for the
        // names.
        idNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = idNumberInput.getText().toString().trim();
                if (StringPatternUtil.isValidInput(AddFoodInputActivity_AddService.this, str) == false) {
                    idNumberInput.setError("不可输入特殊字符");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The phone number is checked with isValidPhone.
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = phoneInput.getText().toString().trim();
                if (StringPatternUtil.isValidPhone(AddFoodInputActivity_AddService.this, str) == false) {
                    phoneInput.setError("不可输入特殊字符");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        verifyCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = verifyCodeInput.getText().toString().trim();
                if (StringPatternUtil.isValidInput(AddFoodInputActivity_AddService.this, str) == false) {
                    verifyCodeInput.setError("不可输入特殊字符");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The SMS code field uses the same isValidPhone check as the phone number.
        telCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = telCodeInput.getText().toString().trim();
                if (StringPatternUtil.isValidPhone(AddFoodInputActivity_AddService.this, str) == false) {
                    telCodeInput.setError("不可输入特殊字符");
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
