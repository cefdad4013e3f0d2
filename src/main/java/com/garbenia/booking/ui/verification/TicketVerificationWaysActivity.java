/*
 * Lets the user verify a ticket through one of two tab forms, each with its own number field, name
 * fields and captcha. onCreate looks up the views first, since initCaptcha and bindClickListeners
 * use them, then loads a captcha for the first tab and binds listeners. Switching tabs toggles
 * panel visibility and loads a fresh captcha into the tab being shown. Text watchers flag bad
 * characters while the user types, and the submit handler repeats the required-field checks and
 * builds the request for the selected tab. submitVerification sends that request and either opens
 * TicketInfoActivity with the reply, or responds to a rejection or failure with a message and, for
 * rejections, a new captcha.
 */
package com.garbenia.booking.ui.verification;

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

public class TicketVerificationWaysActivity extends BaseActivity {

    /**
     * The first and second panels hold the two forms; only one is visible at a time, and the tab
     * handlers switch which one that is.
     */
    private LinearLayout firstPanel;
    private LinearLayout secondPanel;
    private Button firstTabButton;
    private Button secondTabButton;
    private ImageView verifyCodeImage;
    private EditText verifyCodeInput;
    private EditText ticketNoInput;
    private EditText firstNameInput;
    private EditText lastNameInput;
    private ImageView secondVerifyCodeImage;
    private EditText secondVerifyCodeInput;
    private EditText secondTicketNoInput;
    private EditText secondFirstNameInput;
    private EditText secondLastNameInput;
    private Button submitButton;
    /**
     * Assigned only in the submit handler, after every check for the selected tab has passed.
     */
    private ProgressDialog progressDialog;
    /**
     * The two flags always hold opposite values; only the tab click handlers change them, and the
     * submit handler reads firstTabSelected to pick which form to send.
     */
    private boolean firstTabSelected = true;
    private boolean secondTabSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_verification_ways);
        ActionBarUtils.setAll(this, "客票验真");
        slidingMenu = SlidingMenuTool.setSlidingMenu(this);
        initViews();
        // Only the first tab's captcha loads here; the second tab gets one when it is selected for
        // the first time.
        initCaptcha();
        bindClickListeners();
    }

    private void initCaptcha() {
        loadCaptcha(verifyCodeInput, verifyCodeImage);
    }

    private void bindClickListeners() {
        firstTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the tab already shown does nothing, so its captcha image and typed code
                // are kept rather than reloaded.
                if (!firstTabSelected){
                    firstTabSelected = true;
                    secondTabSelected = false;
                    firstPanel.setVisibility(View.VISIBLE);
                    secondPanel.setVisibility(View.GONE);
                    firstTabButton.setBackgroundResource(R.drawable.tb_btn_selected_bg_left);
                    firstTabButton.setTextColor(getResources().getColor(R.color.orange_bar));
                    secondTabButton.setTextColor(getResources().getColor(R.color.alphabet_index_color));
                    secondTabButton.setBackgroundResource(R.drawable.tb_btn_default_bg_right);
                    // Switching tabs always loads a new captcha for the tab now shown, which also
                    // empties that tab's code field.
                    loadCaptcha(verifyCodeInput, verifyCodeImage);
                }
            }
        });

        secondTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!secondTabSelected){
                    firstTabSelected = false;
                    secondTabSelected = true;
                    firstPanel.setVisibility(View.GONE);
                    secondPanel.setVisibility(View.VISIBLE);
                    firstTabButton.setBackgroundResource(R.drawable.tb_btn_default_bg_left);
                    firstTabButton.setTextColor(getResources().getColor(R.color.alphabet_index_color));
                    secondTabButton.setTextColor(getResources().getColor(R.color.orange_bar));
                    secondTabButton.setBackgroundResource(R.drawable.tb_btn_selected_bg_right);
                    loadCaptcha(secondVerifyCodeInput, secondVerifyCodeImage);
                }
            }
        });

        // Tapping the image requests a new captcha; loadCaptcha disables the image until the
        // request ends, so taps made meanwhile are ignored.
        verifyCodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCaptcha(verifyCodeInput, verifyCodeImage);
            }
        });

        secondVerifyCodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCaptcha(secondVerifyCodeInput, secondVerifyCodeImage);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The network test comes before any field check, so when offline the user gets
                    // the network alert and none of the field messages.
                    if (!Utils.isNetWorkAvailable(TicketVerificationWaysActivity.this)) {
                        ViewTool.buildAlertDialog(TicketVerificationWaysActivity.this, Utils.NETWORKERROR);
                        return;
                    }
                    if (firstTabSelected) {
                        // Each check that returns true stops the handler at that point, so at most
                        // one problem is reported per tap and no request is sent.
                        if (EditTextVerifyUtils.hasUserNameNull(firstNameInput, lastNameInput)) {
                            return;
                        }
                        if (EditTextVerifyUtils.hasTicketNull(ticketNoInput)) {
                            return;
                        }

                        if (EditTextVerifyUtils.hasNumNull(verifyCodeInput)) {
                            return;
                        }
                        // Accepts exactly three digits, a hyphen and ten digits after trimming:
                        // "902-0123456789" passes, while "9020123456789" (no hyphen) and
                        // "902-012345678" (nine digits) are refused with a toast.
                        if (!ticketNoInput.getText().toString().trim().
                                matches("^[0-9]{3}-[0-9]{10}$")) {
                            ViewTool.showToastMsg(TicketVerificationWaysActivity.this,
                                    "请输入正确的电子票号，如902-0123456789");
                            return;
                        }
                        // The mask appears only after every check has passed, so none of the early
                        // returns above can leave it open.
                        progressDialog = ViewTool.showLayerMask(TicketVerificationWaysActivity.this);
                        RequestParams params = new RequestParams();
                        params.put("ticketno", ticketNoInput.getText().toString().trim());
                        String firstName = firstNameInput.getText().toString().trim().toUpperCase();
                        // Examples of the travelno rule below: first name "li" and last name "lei"
                        // become "LI/LEI"; two names written only in Chinese characters are joined
                        // with no separator; one Latin side is enough for the slash form, so a
                        // Chinese surname with "LI" gives surname + "/LI".
                        String lastName = lastNameInput.getText().toString().trim().toUpperCase();
                        // Names without Latin letters are joined directly, others with a slash
                        if (!firstName.matches(".*[a-zA-Z]+.*") && !lastName.matches(".*[a-zA-Z]+.*")){
                            params.put("travelno", firstName+lastName);
                        } else {
                            params.put("travelno", firstName+"/"+lastName);
                        }
                        params.put("checknum", verifyCodeInput.getText().toString().trim());
                        // This tab's code field and image are passed along so a rejected reply
                        // reloads the captcha for the same tab.
                        submitVerification("/CheckTicket", params, verifyCodeInput, verifyCodeImage);

                    } else {
                        // The second form checks its number field first, then the names, then the
                        // code, and applies no format pattern to the number; while the user types,
                        // its watcher tests the entry with isValidPhone instead.
                        if (EditTextVerifyUtils.hasVerificationNull(secondTicketNoInput)) {
                            return;
                        }
                        if (EditTextVerifyUtils.hasUserNameNull(secondFirstNameInput, secondLastNameInput)) {
                            return;
                        }
                        if (EditTextVerifyUtils.hasNumNull(secondVerifyCodeInput)) {
                            return;
                        }

                        // progressDialog is a single field shared by both tabs; the onFinish
                        // override in submitVerification dismisses it.
                        progressDialog = ViewTool.showLayerMask(TicketVerificationWaysActivity.this);
                        RequestParams params = new RequestParams();
                        params.put("ticketno", secondTicketNoInput.getText().toString().trim());
                        String firstName = secondFirstNameInput.getText().toString().trim().toUpperCase();
                        String lastName = secondLastNameInput.getText().toString().trim().toUpperCase();
                        // Same travelno rule as the first tab: joined directly only when neither
                        // name contains a Latin letter.
                        if (!firstName.matches(".*[a-zA-Z]+.*") && !lastName.matches(".*[a-zA-Z]+.*")){
                            params.put("travelno", firstName+lastName);
                        } else {
                            params.put("travelno", firstName+"/"+lastName);
                        }
                        params.put("checknum", secondVerifyCodeInput.getText().toString().trim());
                        submitVerification("/CheckTicket", params, secondVerifyCodeInput, secondVerifyCodeImage);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }

    private void initViews() {
        firstPanel = (LinearLayout) findViewById(R.id.ll_ticket_verification_first);
        secondPanel = (LinearLayout) findViewById(R.id.ll_ticket_verification_second);
        firstTabButton = (Button) findViewById(R.id.bt_ticket_verification_first);
        secondTabButton = (Button) findViewById(R.id.bt_ticket_verification_second);
        ticketNoInput = (EditText) findViewById(R.id.et_ticket_verification_ticketno);
        firstNameInput = (EditText) findViewById(R.id.et_ticket_verification_firstname);
        lastNameInput = (EditText) findViewById(R.id.et_ticket_verification_lastname);
        verifyCodeInput = (EditText) findViewById(R.id.et_ticket_verification_code);
        verifyCodeImage = (ImageView) findViewById(R.id.iv_ticket_verification_code);
        secondTicketNoInput = (EditText) findViewById(R.id.et_ticket_verification_ticketnumber);
        secondVerifyCodeInput = (EditText) findViewById(R.id.et_ticket_verification_code2);
        secondVerifyCodeImage = (ImageView) findViewById(R.id.iv_ticket_verification_code2);
        secondFirstNameInput = (EditText) findViewById(R.id.et_ticket_verification_first_name);
        secondLastNameInput = (EditText) findViewById(R.id.et_ticket_verification_last_name);
        submitButton = (Button) findViewById(R.id.bt_ticket_verification_submit);

        // A transformation method changes only how the text is displayed, so getText still returns
        // what was typed; this is why the submit handler upper-cases the names itself.
        firstNameInput.setTransformationMethod(new InputCapLowerToUpper());
        lastNameInput.setTransformationMethod(new InputCapLowerToUpper());

        // Length caps: 30 characters per name field, 20 per number field and 6 per captcha field.
        // The second tab's name fields get no cap here.
        StringPatternUtil.setTextViewMaxLength(30, firstNameInput);
        StringPatternUtil.setTextViewMaxLength(30, lastNameInput);
        StringPatternUtil.setTextViewMaxLength(6, verifyCodeInput);
        StringPatternUtil.setTextViewMaxLength(20, ticketNoInput);
        StringPatternUtil.setTextViewMaxLength(20, secondTicketNoInput);
        StringPatternUtil.setTextViewMaxLength(6, secondVerifyCodeInput);

        // The watchers only attach an error indicator; they neither block typing nor submission,
        // which depend solely on the checks in the submit handler.
        firstNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String firstName = firstNameInput.getText().toString().trim();
                // The error is set when isSpecialChar returns true. The test reruns on the whole
                // trimmed text after every edit, and nothing here clears a previously set error.
                if (StringPatternUtil.isSpecialChar(firstName)) {
                    firstNameInput.setError("不可输入特殊字符");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        lastNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String lastName = lastNameInput.getText().toString().trim();
                if (StringPatternUtil.isSpecialChar(lastName)) {
                    lastNameInput.setError("不可输入特殊字符");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        verifyCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String codeInput = verifyCodeInput.getText().toString().trim();
                // The test is inverted here compared with the name fields: the error is set when
                // isValidInput returns false.
                if (!StringPatternUtil.isValidInput(TicketVerificationWaysActivity.this, codeInput)) {
                    verifyCodeInput.setError("不可输入特殊字符");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ticketNoInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String ticketNo = ticketNoInput.getText().toString().trim();
                // This is a per-keystroke check only; the stricter three-digit, hyphen, ten-digit
                // pattern is applied only on submit.
                if (StringPatternUtil.isInvalidTicketNum(ticketNo)) {
                    ticketNoInput.setError("不可输入特殊字符");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        secondTicketNoInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String ticketPhone = secondTicketNoInput.getText().toString().trim();
                // The second tab's number field is checked with isValidPhone, yet it shows the
                // same special-character message as the other fields.
                if (!StringPatternUtil.isValidPhone(TicketVerificationWaysActivity.this,
                        ticketPhone)) {
                    secondTicketNoInput.setError("不可输入特殊字符");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        secondVerifyCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String code2Input = secondVerifyCodeInput.getText().toString().trim();
                if (!StringPatternUtil.isValidInput(TicketVerificationWaysActivity.this, code2Input)) {
                    secondVerifyCodeInput.setError("不可输入特殊字符");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        secondFirstNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String firstName = secondFirstNameInput.getText().toString().trim();
                if (StringPatternUtil.isSpecialChar(firstName)) {
                    secondFirstNameInput.setError("不可输入特殊字符");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        secondLastNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String lastName = secondLastNameInput.getText().toString().trim();
                if (StringPatternUtil.isSpecialChar(lastName)) {
                    secondLastNameInput.setError("不可输入特殊字符");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Takes the code field and image as parameters so either tab's pair can be refreshed by the
     * same code.
     */
    private void loadCaptcha(final TextView inputCode, final ImageView codeImage) {

        // When offline, an alert is shown and the current image and typed code are left as they
        // are.
        if (!Utils.isNetWorkAvailable(TicketVerificationWaysActivity.this)) {
            ViewTool.buildAlertDialog(TicketVerificationWaysActivity.this, Utils.NETWORKERROR);
            return;
        }

        // Clearing the field drops an answer typed for the previous image; disabling the image
        // blocks further taps until the success or failure handler enables it again.
        inputCode.setText("");
        codeImage.setEnabled(false);

        RequestParams params = new RequestParams();
        // The current time in milliseconds gives every captcha request a different query value.
        params.put("timestamp", System.currentTimeMillis());
        AsyncHttpUtils.get("/GetRandomImage", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode,
                                               Header[] headers, byte[] binaryData) {

                        try {
                            Log.e("WJ",
                                    "获取验证码SUCCESS》》" + binaryData.length);

                            Bitmap image = FormatTools.getInstance()
                                    .byteToBitmapDecode(binaryData);

                            // If decoding yields null, the previous image stays on screen, but the
                            // image is still re-enabled so the user can tap for another.
                            if (image != null) {
                                codeImage.setImageBitmap(image);
                            }
                            codeImage.setEnabled(true);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode,
                                               Header[] headers, byte[] binaryData,
                                               Throwable error) {
                        error.printStackTrace();
                        Log.e("WJ", "获取验证码失败》》" + error.getMessage());

                        // A failed load re-enables the image so the user can tap to retry; the old
                        // image and the cleared field remain.
                        codeImage.setEnabled(true);

                    }

                    @Override
                    public void onStart() {
                        Log.e("WJ", "开始获取验证码》》");

                    }

                    @Override
                    public void onRetry(int retryNo) {
                        Log.e("WJ", "获取验证码失败》》" + "onRetry");
                    }
                }
        );
    }

    /**
     * onFinish dismisses the mask after every reply and failure. A response with psgid opens
     * TicketInfoActivity with the whole response JSON under "verification", the key that activity
     * reads. If psgid is absent, getString throws, a toast appears and a new captcha loads, which
     * also clears the code field.
     */
    private void submitVerification(String URL, RequestParams params, final EditText codeInput, final ImageView codeImage) {
        // Both tabs send to the same path, and only the parameter values differ between them.
        AsyncHttpUtils.get(URL, params,
                new JsonHttpResponseHandler(){
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        try {
                            // throws when the response carries no passenger id
                            response.getString("psgid");
                            Intent intent = new Intent(TicketVerificationWaysActivity.this,
                                    TicketInfoActivity.class);
                            // The reply is forwarded as a string, and TicketInfoActivity parses it
                            // again with Gson.
                            intent.putExtra("verification", response.toString());
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(TicketVerificationWaysActivity.this, "信息输入有误，请重新输入！",
                                    Toast.LENGTH_LONG).show();
                            loadCaptcha(codeInput, codeImage);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode,
                                             Header[] headers, JSONArray response) {
                        // An array reply carries no psgid, so it is handled the same way as an
                        // object reply without one.
                        Toast.makeText(TicketVerificationWaysActivity.this, "信息输入有误，请重新输入！",
                                Toast.LENGTH_LONG).show();
                        loadCaptcha(codeInput, codeImage);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        // Every failure form, whether the body is a JSON object, a JSON array or a
                        // plain string, ends in the same network-error alert. Unlike a rejected
                        // reply, no new captcha is loaded, so the typed code stays in its field.
                        onVerificationFailed();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONArray errorResponse) {
                        onVerificationFailed();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        onVerificationFailed();
                    }

                    @Override
                    public void onFinish() {
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * Shared by the three failure overloads so they all show the same alert.
     */
    private void onVerificationFailed() {
        ViewTool.buildAlertDialog(TicketVerificationWaysActivity.this, Utils.NETWORKERROR);
    }

}
