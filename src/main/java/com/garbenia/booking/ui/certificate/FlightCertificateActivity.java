/*
 * Lets a passenger look up a flight certificate in one of two modes: by name, ID number and ticket
 * number, or by certificate number and ticket number. Each mode has its own panel, captcha input
 * and captcha image. The personMode and certMode flags record which panel is showing, and the tab
 * handlers keep them opposite. Submit checks the network, validates the active panel, shows a
 * loading mask, builds the same five request keys for either mode and calls queryCertificate. A
 * JSON object reply containing "won" opens FlightCertificateInfoActivity; any other reply or
 * failure fetches a new captcha for the panel that was used.
 */
package com.garbenia.booking.ui.certificate;

import android.app.DialogFragment;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.garbenia.booking.R;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.AsyncHttpUtils;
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

/**
 * 乘机证明
 */
public class FlightCertificateActivity extends BaseActivity {
    /**
     * The two mode tabs; each tab click swaps their backgrounds and text colors so the active tab
     * looks selected.
     */
    private Button personTab, ticketTab;
    private LinearLayout personPanel, ticketPanel;
    /**
     * lastNameEdit through captchaEdit belong to the person panel, and certNumberEdit,
     * certTicketNumberEdit and certCaptchaEdit belong to the ticket panel; each panel keeps its
     * own captcha.
     */
    private EditText lastNameEdit, firstNameEdit, idNumberEdit,
            ticketNumberEdit, captchaEdit, certNumberEdit, certTicketNumberEdit, certCaptchaEdit;
    private ImageView captchaImage, certCaptchaImage;
    private Button submitButton;
    /**
     * A new mask is assigned on each submit that passes validation, and queryCertificate's
     * onFinish dismisses it.
     */
    private ProgressDialog loadingDialog;
    /**
     * The tab handlers always set these two to opposite values, and submit reads only personMode
     * to pick which panel's fields to send; the default of person mode matches the captcha fetched
     * in onCreate.
     */
    private boolean personMode = true, certMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492941);
        ActionBarUtils.setAll(this, "乘机证明");
        this.slidingMenu = SlidingMenuTool.setSlidingMenu(this);
        // initViews has to run before the next two calls, because both use the view fields it
        // assigns and would otherwise get null.
        initViews();
        // Only the person panel's captcha is fetched at start; the ticket panel gets its first
        // captcha when its tab is selected.
        initPersonCaptcha();
        bindClickListeners();
    }

    private void initPersonCaptcha() {
        loadCaptcha(captchaEdit, captchaImage);
    }

    private void bindClickListeners() {
        personTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This guard makes a click on the tab that is already active do nothing, so it
                // doesn't clear the typed code or fetch another image.
                if (!personMode) {
                    personMode = true;
                    certMode = false;
                    personPanel.setVisibility(View.VISIBLE);
                    ticketPanel.setVisibility(View.GONE);
                    personTab.setBackgroundResource(2131230834);
                    personTab.setTextColor(getResources().getColor(2131099840));
                    ticketTab.setTextColor(getResources().getColor(2131099686));
                    ticketTab.setBackgroundResource(2131230837);
                    // loadCaptcha also empties this panel's captcha input, so a code typed before
                    // the user last left the panel is dropped along with its old image.
                    loadCaptcha(captchaEdit, captchaImage);
                }
            }
        });

        ticketTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!certMode) {
                    personMode = false;
                    certMode = true;
                    personPanel.setVisibility(View.GONE);
                    ticketPanel.setVisibility(View.VISIBLE);
                    personTab.setBackgroundResource(2131230835);
                    personTab.setTextColor(getResources().getColor(2131099686));
                    ticketTab.setTextColor(getResources().getColor(2131099840));
                    ticketTab.setBackgroundResource(2131230836);
                    // This is the ticket panel's counterpart of the person tab's reload, with its
                    // own input and image.
                    loadCaptcha(certCaptchaEdit, certCaptchaImage);
                }
            }
        });

        // loadCaptcha disables the image until the request succeeds or fails, so taps made while a
        // fetch is running don't start another one.
        certCaptchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadCaptcha(certCaptchaEdit, certCaptchaImage);
            }
        });

        captchaImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                loadCaptcha(captchaEdit, captchaImage);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // The network check runs before any field check, so with no connection the
                    // user sees only the network alert and no mask is created.
                    if (!Utils.isNetWorkAvailable(FlightCertificateActivity.this)) {
                        ViewTool.buildAlertDialog(FlightCertificateActivity.this, Utils.NETWORKERROR);
                        return;
                    }
                    if (personMode) {
                        // Each guarded check returns before the mask is shown, so a rejected
                        // submit leaves no dialog open.
                        if (EditTextVerifyUtils.hasUserNameNull(lastNameEdit, firstNameEdit)) {
                            return;
                        }
                        if (EditTextVerifyUtils.hasUserIDNull(idNumberEdit)) {
                            return;
                        }
                        EditTextVerifyUtils.hasTicketNull(ticketNumberEdit);
                        if (EditTextVerifyUtils.hasNumNull(captchaEdit)) {
                            return;
                        }
                        // 显示等待遮罩
                        loadingDialog = ViewTool.showLayerMask(FlightCertificateActivity.this);
                        RequestParams params = new RequestParams();
                        params.put("checknum", captchaEdit.getText().toString().trim());
                        // The names and ID are trimmed and uppercased here, so the value sent
                        // doesn't depend on how the uppercase transformation set in initViews
                        // treats the stored text.
                        String lastNameEdString = lastNameEdit.getText().toString().trim().toUpperCase();
                        String firstNameEdString = firstNameEdit.getText().toString().trim().toUpperCase();
                        String idStr = idNumberEdit.getText().toString().trim().toUpperCase();
                        // If either name part contains a Latin letter, the parts are joined with a
                        // slash, for example "ZHANG" and "SAN" give "ZHANG/SAN". Otherwise they
                        // are joined directly, for example "张" and "三" give "张三".
                        if (lastNameEdString.matches(".*[a-zA-Z]+.*") || firstNameEdString.matches(".*[a-zA-Z]+.*")) {
                            params.put("psgName", lastNameEdString + "/" + firstNameEdString);
                        } else {
                            params.put("psgName", lastNameEdString + firstNameEdString);
                        }
                        params.put("idNo", idStr);
                        params.put("etNo", ticketNumberEdit.getText().toString().trim());
                        // Person mode sends an empty fltCerNo, while ticket mode sends an empty
                        // psgName and idNo, so both modes call the same endpoint with the same
                        // five keys.
                        params.put("fltCerNo", "");
                        // The person panel's captcha controls are passed so that a failed query
                        // refreshes the captcha the user can see.
                        queryCertificate("/FltCertificate", params, captchaEdit, captchaImage);
                        DialogFragment flightInfo = new DialogFragment();
                    } else {
                        if (EditTextVerifyUtils.hasCertificationNull(certNumberEdit)) {
                            return;
                        }
                        if (EditTextVerifyUtils.hasTicketNull(certTicketNumberEdit)) {
                            return;
                        }
                        if (EditTextVerifyUtils.hasNumNull(certCaptchaEdit)) {
                            return;
                        }
                        loadingDialog = ViewTool.showLayerMask(FlightCertificateActivity.this);
                        RequestParams params = new RequestParams();
                        params.put("checknum", certCaptchaEdit.getText().toString().trim());
                        params.put("psgName", "");
                        params.put("idNo", "");
                        params.put("etNo", certTicketNumberEdit.getText().toString().trim());
                        params.put("fltCerNo", certNumberEdit.getText().toString().trim());
                        // The ticket panel's captcha controls are passed, so a failed query
                        // refreshes the ticket panel's captcha.
                        queryCertificate("/FltCertificate", params, certCaptchaEdit, certCaptchaImage);
                    }
                } catch (Exception e) {
                    // An exception thrown while validating or building the request is only
                    // printed; the click then has no further effect.
                    e.printStackTrace();
                }
            }
        });
    }

    private void initViews() {
        personPanel = (LinearLayout) findViewById(R.id.personPanel);
        personTab = (Button) findViewById(R.id.personTab);
        ticketTab = (Button) findViewById(R.id.ticketTab);
        // 人证模式模块
        lastNameEdit = (EditText) findViewById(R.id.lastNameEdit);
        firstNameEdit = (EditText) findViewById(R.id.firstNameEdit);
        idNumberEdit = (EditText) findViewById(R.id.idNumberEdit);
        ticketNumberEdit = (EditText) findViewById(R.id.ticketNumberEdit);
        captchaEdit = (EditText) findViewById(R.id.captchaEdit);
        captchaImage = (ImageView) findViewById(R.id.captchaImage);
        // 机票模式模块
        certNumberEdit = (EditText) findViewById(R.id.certNumberEdit);
        certTicketNumberEdit = (EditText) findViewById(R.id.certTicketNumberEdit);
        certCaptchaEdit = (EditText) findViewById(R.id.certCaptchaEdit);
        certCaptchaImage = (ImageView) findViewById(R.id.certCaptchaImage);

        submitButton = (Button) findViewById(R.id.submitButton);
        ticketPanel = (LinearLayout) findViewById(R.id.ticketPanel);

        // Only these three fields get the uppercase transformation; the ticket, certificate and
        // captcha fields show what was typed.
        lastNameEdit.setTransformationMethod(new InputCapLowerToUpper());
        firstNameEdit.setTransformationMethod(new InputCapLowerToUpper());
        idNumberEdit.setTransformationMethod(new InputCapLowerToUpper());

        // 限制输入字符的数量
        StringPatternUtil.setTextViewMaxLength(30, lastNameEdit);
        StringPatternUtil.setTextViewMaxLength(30, firstNameEdit);
        StringPatternUtil.setTextViewMaxLength(35, idNumberEdit);
        StringPatternUtil.setTextViewMaxLength(6, captchaEdit);
        StringPatternUtil.setTextViewMaxLength(20, ticketNumberEdit);
        StringPatternUtil.setTextViewMaxLength(20, certTicketNumberEdit);
        StringPatternUtil.setTextViewMaxLength(20, certNumberEdit);
        StringPatternUtil.setTextViewMaxLength(6, certCaptchaEdit);
        // 限制输入字符的类型
        certTicketNumberEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The ticket fields use isInvalidTicketNum, where true means bad input. The ID,
                // captcha and certificate fields use isValidInput, where false means bad. The name
                // fields use isSpecialChar. Keep these polarities in mind when editing a check.
                if (StringPatternUtil.isInvalidTicketNum(certTicketNumberEdit.getText().toString().trim())) {
                    certTicketNumberEdit.setError("不可输入特殊字符");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        certNumberEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The check reads the field's whole current text rather than the changed span in
                // s, so it judges the complete trimmed value after every keystroke.
                String str = certNumberEdit.getText().toString().trim();
                if (!StringPatternUtil.isValidInput(FlightCertificateActivity.this, str)) {
                    certNumberEdit.setError("不可输入特殊字符");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        lastNameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The trimmed text is checked, so leading or trailing spaces alone never set the
                // error.
                if (StringPatternUtil.isSpecialChar(lastNameEdit.getText().toString().trim())) {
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
                if (StringPatternUtil.isSpecialChar(firstNameEdit.getText().toString().trim())) {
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

        idNumberEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = idNumberEdit.getText().toString().trim();
                if (!StringPatternUtil.isValidInput(FlightCertificateActivity.this, str)) {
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

        captchaEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = captchaEdit.getText().toString().trim();
                if (!StringPatternUtil.isValidInput(FlightCertificateActivity.this, str)) {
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

        ticketNumberEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (StringPatternUtil.isInvalidTicketNum(ticketNumberEdit.getText().toString().trim())) {
                    ticketNumberEdit.setError("不可输入特殊字符");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        certCaptchaEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = certCaptchaEdit.getText().toString().trim();
                if (!StringPatternUtil.isValidInput(FlightCertificateActivity.this, str)) {
                    certCaptchaEdit.setError("不可输入特殊字符");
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

    /**
     * 加载验证码
     *
     * @param captchaEdit  验证码输入控件
     * @param captchaImage 验证码图片控件
     */
    private void loadCaptcha(final TextView captchaEdit, final ImageView captchaImage) {
        if (!Utils.isNetWorkAvailable(FlightCertificateActivity.this)) {
            ViewTool.buildAlertDialog(FlightCertificateActivity.this, Utils.NETWORKERROR);
            return;
        }
        // The old code is cleared before the fetch so it can't be sent with a new image.
        captchaEdit.setText("");
        captchaImage.setEnabled(false);
        RequestParams rp = new RequestParams();
        // The current time gives each request a different query string, so an intermediate cache
        // can't answer with an earlier image.
        rp.put("timestamp", System.currentTimeMillis());
        AsyncHttpUtils.get("/GetRandomImage", rp, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] byteCaptcha) {
                try {
                    Log.e("CaptchaLog", "获取验证码SUCCESS》》" + byteCaptcha.length);
                    // If decoding returns null, the previous image stays on screen, but the image
                    // is still re-enabled so the user can tap it to try again.
                    Bitmap captcha = FormatTools.getInstance().byteToBitmapDecode(byteCaptcha);
                    if (captcha != null) {
                        captchaImage.setImageBitmap(captcha);
                    }
                    captchaImage.setEnabled(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                Log.e("CaptchaLog", "开始获取验证码》》");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                error.printStackTrace();
                Log.e("CaptchaLog", "获取验证码失败》》" + error.getMessage());
                // Re-enabling the image on failure lets the user retry by tapping it; loadCaptcha
                // doesn't retry by itself.
                captchaImage.setEnabled(true);
            }

            @Override
            public void onRetry(int retryNo) {
                Log.e("CaptchaLog", "获取验证码失败》》onRetry");
            }


        });
    }

    /**
     * 查询乘机证明
     *
     * @param uri          调用API链接
     * @param params       请求参数
     * @param captehaEdit  查询失败时清空的验证码输入控件
     * @param capthaImage  查询失败时刷新的验证码图片控件
     */
    private void queryCertificate(String uri, RequestParams params, final EditText captehaEdit, final ImageView capthaImage) {
        // Only a JSON-object response can open the info screen. Any other response or a failed
        // request fetches a fresh captcha.
        AsyncHttpUtils.get(uri, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                try {
                    // The reply counts as a certificate only if it has a "won" key; getString
                    // throws JSONException when that key is missing, which sends control to the
                    // catch block. The value read is discarded.
                    jsonObject.getString("won");
                    Intent intent = new Intent(FlightCertificateActivity.this, FlightCertificateInfoActivity.class);
                    // The whole reply is passed on as a JSON string for the next screen to parse.
                    intent.putExtra("certificate", jsonObject.toString());
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // When "won" is missing, the raw reply is shown in a toast, for example a
                    // server message object, and a new captcha is fetched so the user can submit
                    // again.
                    Toast.makeText(FlightCertificateActivity.this, jsonObject.toString(), Toast.LENGTH_LONG).show();
                    loadCaptcha(captehaEdit, capthaImage);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // A top-level JSON array is never treated as a certificate; it is handled like a
                // failure.
                loadCaptcha(captehaEdit, capthaImage);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                loadCaptcha(captehaEdit, capthaImage);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                loadCaptcha(captehaEdit, capthaImage);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // This override handles failures whose body is not JSON, and like the others it
                // only fetches a new captcha.
                loadCaptcha(captehaEdit, capthaImage);
            }

            // loopj calls this once after every reply and failure. It dismisses the mask shown in
            // the submit handler, so a mask must already exist before queryCertificate is called.
            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }
}
