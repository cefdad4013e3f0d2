/*
 * Collects a passenger's name, ID or ticket number and phone for online check-in, guarded by an
 * image captcha and an SMS code. onCreate binds the views, fetches the first captcha, then
 * attaches listeners. The send-code button posts the phone and captcha to /SendCheckCode and
 * starts a countdown on an "OK" status. Submit posts the form to /GetPsgInfoU; a passenger list in
 * the reply opens CheckingTripActivity with the raw JSON, the SMS code and the phone. A rejected
 * send-code reply or a submit reply that fails to parse fetches a fresh captcha, so the user must
 * type it again.
 */
package com.garbenia.booking.ui.checkin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.google.gson.Gson;
import com.garbenia.booking.R;
import com.garbenia.booking.model.CheckingTripList;
import com.garbenia.booking.model.TripPsg;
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChekingInputActivity extends BaseActivity {
    private EditText surnameInput; // 姓（汉字或拼音）
    private EditText givenNameInput; // 名（汉字或拼音）
    private EditText idNumberInput; // 身份证号或票号
    private EditText phoneInput; // 电话号码
    private EditText verifyCodeInput; // 图形验证码
    private EditText telCodeInput; // 短信验证码
    private ImageView captchaImage; // 图形验证码
    private Button sendCodeButton; // 发送短信验证码按钮
    private CountDownTimerUtils countDownTimer; // 计时器对象
    private Button submitButton; // 提交按钮
    private CheckBox agreementCheckBox; // 协议复选框
    private TextView agreementText; // 协议内容
    /**
     * Set only when submit is pressed and read later in the asynchronous response callback, so the
     * values passed on are those of the latest submit.
     */
    private String phone; // 电话
    private String telCode; // 短信验证码
    /**
     * Starts as an empty list and is replaced by the Gson result on each submit reply; it can
     * become null when the reply carries no passenger list.
     */
    private List<TripPsg> psgs = new ArrayList<TripPsg>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checking_input);
        ActionBarUtils.setAll(this, "网上值机");
        slidingMenu = SlidingMenuTool.setSlidingMenu(this);
        // Views must be bound before loadCaptcha runs, because it writes to verifyCodeInput and
        // captchaImage.
        initViews();
        loadCaptchaOnStart();
        bindListeners();
    }

    /**
     * 初始化网络请求刷新验证码
     */
    private void loadCaptcha() {
        // When offline, it returns before touching the image, so the image keeps whatever enabled
        // state it already had.
        if (!Utils.isNetWorkAvailable(ChekingInputActivity.this)) {
            ViewTool.buildAlertDialog(ChekingInputActivity.this,
                    Utils.NETWORKERROR);
            return;
        }
        // A new image makes any captcha already typed stale, so the field is cleared before the
        // request starts.
        verifyCodeInput.setText("");
        // The image stays disabled while a request is pending, so taps cannot start overlapping
        // loads. A decoded bitmap or a failed load enables it again.
        captchaImage.setEnabled(false);
        RequestParams params = new RequestParams();
        // The current time in milliseconds makes the query string differ on every request.
        params.put("timestamp", System.currentTimeMillis());
        AsyncHttpUtils.get("/ValidateCode", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                Log.e("WJ", "开始获取验证码》》");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes,
                          Throwable throwable) {
                throwable.printStackTrace();
                Log.e("WJ", "获取验证码失败》》" + throwable.getMessage());
                captchaImage.setEnabled(true);
            }

            @Override
            public void onRetry(int retryNo) {
                Log.e("WJ", "获取验证码失败》》onRetry");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    Log.e("WJ", "获取验证码SUCCESS》》" + bytes.length);
                    Bitmap bitmap = FormatTools.getInstance().byteToBitmap(bytes);
                    // An undecodable body repeats the whole request; the image stays disabled
                    // until a later response decodes or fails.
                    if (bitmap == null) {
                        loadCaptcha();
                    } else {
                        captchaImage.setImageBitmap(bitmap);
                        captchaImage.setEnabled(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    captchaImage.setEnabled(true);
                }

            }
        });
    }

    /**
     * 初始化时加载验证码图片
     */
    private void loadCaptchaOnStart() {
        loadCaptcha();
    }

    /**
     * Wires the captcha refresh, the agreement dialog, the send-code request and the submit
     * request; the fields they read are bound in initViews, which runs first.
     */
    private void bindListeners() {

        // 使验证码可以点击刷新
        captchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCaptcha();

            }
        });

        // 添加查看协议的监听
        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAgreementDialog();
            }
        });
        // 添加发送验证码监听（GET请求）
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order (network, phone empty, captcha empty, phone format), and the
                // first failure stops the click; each helper is expected to show its own message.
                if (!Utils.isNetWorkAvailable(ChekingInputActivity.this)) {
                    ViewTool.buildAlertDialog(ChekingInputActivity.this,
                            Utils.NETWORKERROR);
                    return;
                }
                // 判断电话号码是否为空
                if (EditTextVerifyUtils.hasNull(phoneInput)) {
                    return;
                }

                // 判断图形验证码是否为空
                if (EditTextVerifyUtils.hasNumNull(verifyCodeInput)) {
                    return;
                }

                // 判断电话号码是否合法
                if (EditTextVerifyUtils.notPhone(phoneInput)) {
                    return;
                }

                RequestParams params = new RequestParams();
                // Only the phone and the image captcha are sent; the server is expected to check
                // the captcha before sending the SMS.
                params.put("mono", phoneInput.getText().toString().trim());
                params.put("code", verifyCodeInput.getText().toString().trim());
                AsyncHttpUtils.get("/SendCheckCode", params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                        try {
                            // A missing "status" key throws JSONException and falls to the catch
                            // below, which shows the raw reply.
                            if(response.getString("status").equals("OK")){
                                // 倒计时开始
                                ViewTool.buildAlertDialog(ChekingInputActivity.this, "短信验证码已发，请稍等");
                                // The timer gets sendCodeButton with 60000 ms total and 1000 ms
                                // steps, which is 60 one-second ticks.
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        countDownTimer = new CountDownTimerUtils(sendCodeButton,
                                                60000, 1000);
                                        countDownTimer.start();
                                    }
                                });
                            } else {
                                // Any status other than "OK" shows the raw JSON reply and loads a
                                // new captcha, so a retry needs a freshly typed code.
                                ViewTool.buildAlertDialog(ChekingInputActivity.this, response.toString());
                                loadCaptcha();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ViewTool.buildAlertDialog(ChekingInputActivity.this, response.toString());
                        }

                    }

                    // A top-level JSON array reply is ignored, so the user gets no feedback in
                    // that case.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

                    }
                });

            }
        });
        // 添加协议监听
        agreementCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    // The checkbox state is read directly with isChecked at submit time, so this
                    // listener takes part in no flow.
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                    }
                });
        // 提交按钮监听
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation order is network, name, ID or ticket number, phone, captcha, then the
                // agreement checkbox; the first failure returns without sending anything.
                try {
                    if (!Utils.isNetWorkAvailable(ChekingInputActivity.this)) {
                        ViewTool.buildAlertDialog(ChekingInputActivity.this,
                                Utils.NETWORKERROR);
                        return;
                    }

                    // 判断姓名是否为空
                    if (EditTextVerifyUtils.hasUserNameNull(surnameInput,
                            givenNameInput)) {
                        return;
                    }

                    // 判断身份证号码或者票号是否为空
                    if (EditTextVerifyUtils.hasUserIDNull(idNumberInput)) {
                        return;
                    }

                    // 判断电话号码是否为空
                    if (EditTextVerifyUtils.hasNull(phoneInput)) {
                        return;
                    }

                    // 判断图形验证码是否为空
                    if (EditTextVerifyUtils.hasNumNull(verifyCodeInput)) {
                        return;
                    }

                    if (!agreementCheckBox.isChecked()) {
                        Toast.makeText(ChekingInputActivity.this,
                                "请确认勾选您已阅读协议内容！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Stored in a field so the response callback can put the same value into the
                    // Intent.
                    telCode = telCodeInput.getText().toString().trim();
                    String surname;
                    String givenName;

                    RequestParams params = new RequestParams();
                    params.put("telcode", telCode);
                    // InputCapLowerToUpper only changes how the text is displayed, so the
                    // underlying text can still be lowercase; the explicit toUpperCase makes the
                    // request match what the user sees.
                    surname = surnameInput.getText().toString().trim()
                            .toUpperCase();
                    givenName = givenNameInput.getText().toString().trim()
                            .toUpperCase();
                    String idNumber = idNumberInput.getText().toString().trim()
                            .toUpperCase();
                    phone = phoneInput.getText().toString().trim();
                    params.put("id", idNumber);
                    params.put("tel", phone);
                    // post请求添加姓名
                    if (surname.matches(".*[a-zA-Z]+.*") || givenName.matches(".*[a-zA-Z]+.*")) {
                        // 英文姓名
                        params.put("name", surname + "/" + givenName);
                    } else {
                        // 中文姓名
                        params.put("name", surname
                                + givenName);
                    }
                    AsyncHttpUtils.post("/GetPsgInfoU", params,new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            try {
                                // The reply is parsed into CheckingTripList only to test whether a
                                // passenger list is present; the next screen receives the raw JSON
                                // string and parses it itself.
                                CheckingTripList list = new Gson().fromJson(response.toString(), CheckingTripList.class);
                                psgs = list.getPsgs();
                                if(psgs != null){
                                    Intent intent = new Intent(ChekingInputActivity.this,
                                            CheckingTripActivity.class);
                                    // The SMS code and phone go along with the trips, so the next
                                    // screen can send them with its own requests.
                                    intent.putExtra("trips",response.toString());
                                    intent.putExtra("telcode", telCode);
                                    intent.putExtra("tel", phone);
                                    startActivity(intent);
                                }else{
                                    // A null passenger list means the reply is shown as-is in a
                                    // long toast, and no captcha reload happens on this path.
                                    Toast.makeText(ChekingInputActivity.this,
                                            response.toString(), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                // A parse failure, including a reply whose shape does not fit
                                // CheckingTripList, shows the raw reply and fetches a new captcha.
                                e.printStackTrace();
                                Toast.makeText(ChekingInputActivity.this,
                                        response.toString(), Toast.LENGTH_LONG)
                                        .show();
                                loadCaptcha();
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

                        }
                    });
                } catch (Exception e) {
                    // This outer catch covers only the synchronous validation and request setup;
                    // exceptions inside the response callbacks are handled by their own try
                    // blocks.
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Binds every field, applies the length caps and the uppercase display, and attaches a watcher
     * to each text field.
     */
    private void initViews() {
        surnameInput = (EditText) findViewById(R.id.check_in_surname);
        givenNameInput = (EditText) findViewById(R.id.check_in_given_name);
        idNumberInput = (EditText) findViewById(R.id.check_in_id_number);
        phoneInput = (EditText) findViewById(R.id.check_in_phone);
        verifyCodeInput = (EditText) findViewById(R.id.check_in_verify_code);
        telCodeInput = (EditText) findViewById(R.id.check_in_send_code);
        captchaImage = (ImageView) findViewById(R.id.captcha_image);
        sendCodeButton = (Button) findViewById(R.id.check_in_verify_send);
        submitButton = (Button) findViewById(R.id.check_in_submit);
        agreementCheckBox = (CheckBox) findViewById(R.id.check_in_agreement_cb);
        agreementText = (TextView) findViewById(R.id.wechat_agreement_text);


        // 设置输入框最大字符长度
        StringPatternUtil.setTextViewMaxLength(30, surnameInput);
        StringPatternUtil.setTextViewMaxLength(30, givenNameInput);
        StringPatternUtil.setTextViewMaxLength(35, idNumberInput);
        StringPatternUtil.setTextViewMaxLength(6, verifyCodeInput);
        StringPatternUtil.setTextViewMaxLength(20, phoneInput);
        StringPatternUtil.setTextViewMaxLength(6, telCodeInput);

        // Html.fromHtml renders the two agreement titles in bold blue; the whole TextView is
        // clickable and opens the agreement dialog.
        String agreement = "我已阅读<font color='blue'><strong>《网上值机服务协议》</strong></font>和"
                + "<font color='blue'><strong>《危险品公告及锂电池运输规定》</strong></font>"
                + "，并理解其所有内容";
        agreementText.setText(Html.fromHtml(agreement));

        // 将输入框中的字母小写转换为大写
        surnameInput.setTransformationMethod(new InputCapLowerToUpper());
        givenNameInput.setTransformationMethod(new InputCapLowerToUpper());
        idNumberInput.setTransformationMethod(new InputCapLowerToUpper());

        // 姓名输入监听
        this.surnameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Each watcher reads the field's full trimmed text rather than the changed slice
                // s. A failed check only sets an error hint on the field; it does not block typing
                // or submit.
                String strName = surnameInput.getText().toString().trim();

                if (StringPatternUtil.isSpecialChar(strName)) {
                    surnameInput.setError("不可输入特殊字符");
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

        // 姓名输入监听
        this.givenNameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String strName = givenNameInput.getText().toString().trim();

                if (StringPatternUtil.isSpecialChar(strName)) {
                    givenNameInput.setError("不可输入特殊字符");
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

        // 身份证号码输入监听
        this.idNumberInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String strIdNum = idNumberInput.getText().toString().trim();

                // The ID field uses its own ticket-or-ID check rather than the special-character
                // check used for names.
                if (StringPatternUtil.isInvalidTicketOrIdNum(strIdNum)) {
                    idNumberInput.setError("不可输入特殊字符");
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

        // 电话号码输入监听
        this.phoneInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String strPhone = phoneInput.getText().toString().trim();

                // isValidPhone takes the activity as context; a false result marks the field with
                // the shared "no special characters" hint.
                if (!StringPatternUtil.isValidPhone(
                        ChekingInputActivity.this, strPhone)) {
                    phoneInput.setError("不可输入特殊字符");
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

        // 验证码输入监听
        this.verifyCodeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String strCode = verifyCodeInput.getText().toString().trim();

                // The image captcha field uses isValidInput, so its rule may differ from the phone
                // rule.
                if (!StringPatternUtil.isValidInput(ChekingInputActivity.this,
                        strCode)) {
                    verifyCodeInput.setError("不可输入特殊字符");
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

        // 短信验证码输入监听
        this.telCodeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String strTelCode = telCodeInput.getText().toString().trim();

                // The SMS code field is checked with the same isValidPhone rule as the phone
                // field.
                if (!StringPatternUtil.isValidPhone(
                        ChekingInputActivity.this, strTelCode)) {
                    telCodeInput.setError("不可输入特殊字符");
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

    /**
     * Shows the agreement layout in a dialog sized to the screen, with a styled confirm button.
     */
    private void showAgreementDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(
                R.layout.alert_dialog_wechat_agreement, null);
        builder.setView(view);

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        // show() must come before the window sizing and getButton calls, because the dialog's
        // buttons are only created once it is shown.
        dialog.show();

        Window window = dialog.getWindow();
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        // The dialog is sized from the display; for example, a 1920 x 1080 display gives a height
        // of 1536 and a width of 972.
        int height = (int) (d.getHeight() * 0.8);
        int width = (int) (d.getWidth() * 0.9);
        p.height = height;
        p.width = width;
        p.gravity = Gravity.CENTER;
        // An alpha of 0.8 makes the whole dialog window partly see-through.
        p.alpha = 0.8f;
        window.setAttributes(p);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundResource(
                R.drawable.alert_dialog_button_layout);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                getResources().getColor(R.color.white));

        // 改变AlertDialog字体颜色以及字号大小
        try {
            // Reflection reaches the framework's private mAlert controller and its mMessageView.
            // If either field is missing on the running platform, NoSuchFieldException is caught
            // and the text styling is skipped while the dialog stays shown.
            Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
            mAlert.setAccessible(true);
            Object mAlertController = mAlert.get(dialog);
            Field mMessage = mAlertController.getClass().getDeclaredField(
                    "mMessageView");
            mMessage.setAccessible(true);
            TextView mMessageView = (TextView) mMessage.get(mAlertController);
            mMessageView.setTextColor(getResources().getColor(
                    R.color.black_text_color));
            mMessageView.setTextSize(16);

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }
}
