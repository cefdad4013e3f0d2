/*
 * Shows a two-tab dialog that checks a passenger either by ticket number and name or by order
 * number and name, with a separate captcha image on each tab. onCreateView binds the views and
 * sets upper-case display, length caps and per-keystroke character checks on the inputs. It loads
 * the passenger captcha and wires up tab switching and submission. Submit checks that fields are
 * filled, builds the name string and calls submitVerification, which queries /GetMiPsg. An empty
 * errordesc stores the response JSON and dismisses the dialog; otherwise the message is shown.
 * onDestroy then hands the stored JSON, the active tab and the last captcha text to the host
 * activity.
 */
package com.garbenia.booking.ui.express;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.garbenia.booking.R;
import com.garbenia.booking.tools.AsyncHttpUtils;
import com.garbenia.booking.tools.EditTextVerifyUtils;
import com.garbenia.booking.tools.FormatTools;
import com.garbenia.booking.tools.InputCapLowerToUpper;
import com.garbenia.booking.tools.StringPatternUtil;
import com.garbenia.booking.tools.Utils;
import com.garbenia.booking.tools.ViewTool;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class PessengerInputDialog extends DialogFragment {

    /**
     * Callback the host activity must implement. result is the verification response JSON, or null
     * when no verification succeeded before the dialog was destroyed. isOrder tells which tab
     * produced it, and captcha is the last captcha text submitted.
     */
    public interface OnResultListener {
        void onResult(String result, boolean isOrder, String captcha);
    }

    EditText surnameInput;
    EditText givenNameInput;
    EditText ticketNumberInput;
    EditText orderNumberInput;
    EditText orderSurnameInput;
    EditText orderGivenNameInput;
    ImageView passengerCaptchaImage;
    ImageView orderCaptchaImage;
    EditText passengerCaptchaInput;
    EditText orderCaptchaInput;
    TextView errorText;
    Button passengerTabButton;
    Button orderTabButton;

    private OnResultListener resultListener;
    /**
     * Written only when a /GetMiPsg reply has an empty errordesc, so it stays null if the user
     * closes the dialog without success.
     */
    private String resultJson;
    /**
     * True while the order tab is showing. It decides which set of fields submit reads, and it is
     * reported to the listener as isOrder.
     */
    private Boolean orderMode= false;
    /**
     * Captcha text from the most recent submit of either tab, passed to the listener in onDestroy.
     */
    private String captchaCode;

    /**
     * Shared by every verification reply. If a reply lacks errordesc, the parse exception is
     * caught and the value left by the previous reply is reused.
     */
    String errorDesc="";
    /**
     * Only the passenger branch of submit writes these three. The order branch uses locals of the
     * same names, so these keep the passenger values.
     */
    private String surnameUpper;
    private String givenNameUpper;
    private String ticketNumber;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast is done at attach time so a host without OnResultListener fails at once
            // rather than later in onDestroy.
            this.resultListener = (OnResultListener) activity;
        }
        catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implementon MyDialogFragment_Listener");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Inflated without a parent, so the layout root's own size params are dropped; the dialog
        // width is set in onStart instead.
        final View rootView = inflater.inflate(R.layout.fragment_passenger, null);
        // Must run before the dialog installs its content view, which the DialogFragment does
        // after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        passengerTabButton = (Button) rootView.findViewById(R.id.passengerTABButton);
        orderTabButton = (Button) rootView.findViewById(R.id.orderTABButton);
        surnameInput = (EditText) rootView.findViewById(R.id.surnameInput);
        givenNameInput = (EditText) rootView.findViewById(R.id.givenNameInput);
        ticketNumberInput = (EditText) rootView.findViewById(R.id.ticketNumberInput);
        errorText = (TextView) rootView.findViewById(R.id.errorText);

        Button submitBtn = (Button) rootView.findViewById(R.id.submitBtn);
        final LinearLayout passengerTab = (LinearLayout) rootView.findViewById(R.id.passengerContentLayout);
        final LinearLayout orderTab = (LinearLayout) rootView.findViewById(R.id.orderContentLayout);
        orderNumberInput = (EditText) rootView.findViewById(R.id.orderNumberInput);
        orderSurnameInput = (EditText) rootView.findViewById(R.id.orderSurnameInput);
        orderGivenNameInput = (EditText) rootView.findViewById(R.id.orderGivenNameInput);
        passengerCaptchaImage = (ImageView) rootView.findViewById(R.id.passengerNumberImgShow);
        orderCaptchaImage = (ImageView) rootView.findViewById(R.id.orderNumberImgShow);
        passengerCaptchaInput = (EditText) rootView.findViewById(R.id.passengerVerifyEdit);
        orderCaptchaInput = (EditText) rootView.findViewById(R.id.orderVerifyEdit);

        // The transformation only changes how the text is displayed, not the stored text, which is
        // why submit still calls toUpperCase on these fields.
        surnameInput.setTransformationMethod(new InputCapLowerToUpper());
        givenNameInput.setTransformationMethod(new InputCapLowerToUpper());
        orderSurnameInput.setTransformationMethod(new InputCapLowerToUpper());
        orderGivenNameInput.setTransformationMethod(new InputCapLowerToUpper());
        // Length caps: names 30 characters, ticket and order numbers 20, captcha codes 5.
        StringPatternUtil.setTextViewMaxLength(30,surnameInput);
        StringPatternUtil.setTextViewMaxLength(30,givenNameInput);
        StringPatternUtil.setTextViewMaxLength(20,ticketNumberInput);
        StringPatternUtil.setTextViewMaxLength(5,passengerCaptchaInput);
        StringPatternUtil.setTextViewMaxLength(20,orderNumberInput);
        StringPatternUtil.setTextViewMaxLength(30,orderSurnameInput);
        StringPatternUtil.setTextViewMaxLength(30,orderGivenNameInput);
        StringPatternUtil.setTextViewMaxLength(5,orderCaptchaInput);

        // These watchers only flag a field with setError after each change; they neither block nor
        // strip characters. Submit runs only the empty-field checks and not these pattern checks.
        surnameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if(StringPatternUtil.isSpecialChar(PessengerInputDialog.this.surnameInput.getText().toString().trim())){
                    PessengerInputDialog.this.surnameInput.setError("不可输入特殊字符");
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        orderSurnameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if(StringPatternUtil.isSpecialChar(PessengerInputDialog.this.orderSurnameInput.getText().toString().trim())){
                    PessengerInputDialog.this.orderSurnameInput.setError("不可输入特殊字符");
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        givenNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if(StringPatternUtil.isSpecialChar(PessengerInputDialog.this.givenNameInput.getText().toString().trim())){
                    PessengerInputDialog.this.givenNameInput.setError("不可输入特殊字符");
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        orderGivenNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if(StringPatternUtil.isSpecialChar(PessengerInputDialog.this.orderGivenNameInput.getText().toString().trim())){
                    PessengerInputDialog.this.orderGivenNameInput.setError("不可输入特殊字符");
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // The ticket field uses its own ticket-number rule rather than the special-character check
        // used for names.
        ticketNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
               if(StringPatternUtil.isInvalidTicketNum(PessengerInputDialog.this.ticketNumberInput.getText().toString().trim())){
                   PessengerInputDialog.this.ticketNumberInput.setError("不可输入特殊字符");
               }
            }
            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Here the helper reports valid input, so the error is set when it returns false, the
        // opposite sense of the name and ticket watchers.
        orderNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                String orderNo = PessengerInputDialog.this.orderNumberInput.getText().toString().trim();
                if(!StringPatternUtil.isValidInput(PessengerInputDialog.this.getActivity(),orderNo)){
                    PessengerInputDialog.this.orderNumberInput.setError("不可输入特殊字符");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        orderCaptchaInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
               String captcha = PessengerInputDialog.this.orderCaptchaInput.getText().toString().trim();
                if(!StringPatternUtil.isValidInput(PessengerInputDialog.this.getActivity(),captcha)){
                    PessengerInputDialog.this.orderCaptchaInput.setError("不可输入特殊字符");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        passengerCaptchaInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                String captcha = PessengerInputDialog.this.passengerCaptchaInput.getText().toString().trim();
                if(!StringPatternUtil.isValidInput(PessengerInputDialog.this.getActivity(),captcha)){
                    PessengerInputDialog.this.passengerCaptchaInput.setError("不可输入特殊字符");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Only the passenger captcha is fetched up front because the passenger tab is the one
        // active when orderMode starts false.
        refreshCaptcha();

        // Tapping either captcha image fetches a new one for that tab and clears its typed code.
        passengerCaptchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadCaptcha(passengerCaptchaInput, passengerCaptchaImage);
            }
        });
        orderCaptchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadCaptcha(orderCaptchaInput, orderCaptchaImage);
            }
        });

        // Switching tabs restyles both buttons, flips orderMode and fetches a fresh captcha for
        // the newly shown tab, so any code typed there earlier is cleared.
        passengerTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passengerTab.setVisibility(View.VISIBLE);
                orderTab.setVisibility(View.GONE);
                passengerTabButton.setBackgroundResource(R.drawable.passenger_title_select);
                passengerTabButton.setTextColor(getResources().getColor(R.color.white));
                orderTabButton.setTextColor(getResources().getColor(R.color.gray));
                orderTabButton.setBackgroundResource(R.drawable.passengerorder_title_normal);
                orderMode =  false;
                loadCaptcha(passengerCaptchaInput, passengerCaptchaImage);
            }
        });

        orderTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderTab.setVisibility(View.VISIBLE);
                passengerTab.setVisibility(View.GONE);
                passengerTabButton.setBackgroundResource(R.drawable.passenger_title_normal);
                passengerTabButton.setTextColor(getResources().getColor(R.color.gray));
                orderTabButton.setTextColor(getResources().getColor(R.color.white));
                orderTabButton.setBackgroundResource(R.drawable.passengerorder_title_select);
                orderMode = true;
                loadCaptcha(orderCaptchaInput, orderCaptchaImage);
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passenger tab: the checks run in order surname/given name, ticket, captcha, and
                // each one that returns true stops the submit.
                if (!orderMode) {
                    if(EditTextVerifyUtils.hasUserNameNull(surnameInput, givenNameInput)) return;
                    if(EditTextVerifyUtils.hasTicketNull(ticketNumberInput)) return;
                    if(EditTextVerifyUtils.hasNumNull(passengerCaptchaInput)) return;
                    surnameUpper = surnameInput.getText().toString().trim().toUpperCase();
                    givenNameUpper = givenNameInput.getText().toString().trim().toUpperCase();
                    ticketNumber = ticketNumberInput.getText().toString().trim();
                    captchaCode = passengerCaptchaInput.getText().toString().trim();
                    // Names containing Latin letters are sent as SURNAME/GIVEN, others are joined directly
                    if (surnameUpper.matches(".*[a-zA-Z]+.*") || givenNameUpper.matches(".*[a-zA-Z]+.*")) {
                        // Latin example: surname "li" and given name "lei" become "LI/LEI". The
                        // captcha is read again from the field and matches captchaCode.
                        submitVerification("tn", ticketNumber, surnameUpper + "/" + givenNameUpper,
                                passengerCaptchaInput.getText().toString().trim());
                    } else {
                        // Neither field contains a Latin letter, such as two fields of Chinese
                        // characters, so the two parts are concatenated with no separator.
                        submitVerification("tn", ticketNumber, surnameUpper+givenNameUpper,
                                passengerCaptchaInput.getText().toString().trim());
                    }
                } else {
                    // Order tab: the order number is checked first, then the names, then the
                    // captcha, stopping at the first check that returns true.
                    if(EditTextVerifyUtils.hasOrderNull(orderNumberInput)) return;
                    if(EditTextVerifyUtils.hasUserNameNull(orderSurnameInput, orderGivenNameInput)) return;
                    if(EditTextVerifyUtils.hasNumNull(orderCaptchaInput)) return;
                    String orderNumber = orderNumberInput.getText().toString().trim();
                    // These locals shadow the fields of the same name, so the order branch leaves
                    // the passenger values untouched.
                    String surnameUpper = orderSurnameInput.getText().toString().trim().toUpperCase();
                    String givenNameUpper = orderGivenNameInput.getText().toString().trim().toUpperCase();
                    captchaCode = orderCaptchaInput.getText().toString().trim();
                    if (surnameUpper.matches(".*[a-zA-Z]+.*") || givenNameUpper.matches(".*[a-zA-Z]+.*")) {
                        // Same name rule as the passenger branch, but the number is sent under the
                        // key "oid" instead of "tn".
                        submitVerification("oid", orderNumber, surnameUpper + "/" + givenNameUpper,
                                orderCaptchaInput.getText().toString().trim());
                    } else {
                        submitVerification("oid", orderNumber, surnameUpper + givenNameUpper,
                                orderCaptchaInput.getText().toString().trim());
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * Runs on every destroy, whether after a successful dismiss or after the user cancels, so the
     * listener must accept a null result.
     */
    @Override public void onDestroy() {
        if(this.resultListener != null) {
            resultListener.onResult(this.resultJson, this.orderMode, this.captchaCode);
        }
        super.onDestroy();
    }

    /**
     * The window exists by onStart, so the width can be forced here: 90% of the screen width, e.g.
     * 1080 px wide gives 972 px, with height wrapping content.
     */
    @Override public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int dialogWidth = (int)(metrics.widthPixels *0.9);
            dialog.getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }


    /**
     * Loads only the passenger tab's captcha.
     */
    private void refreshCaptcha(){
        loadCaptcha(passengerCaptchaInput,passengerCaptchaImage);
    }

    /**
     * With no network it shows an alert and leaves the field and image untouched. Otherwise it
     * clears the typed code and disables the image so taps are ignored until the request finishes.
     */
    private void loadCaptcha(final TextView verify,final ImageView imageView){
        if(!Utils.isNetWorkAvailable(getActivity())){
            ViewTool.buildAlertDialog(getActivity(),Utils.NETWORKERROR);
        }else{
            verify.setText("");
            imageView.setEnabled(false);
            RequestParams params = new RequestParams();
            // The current time makes each request distinct, so a cached image is not returned for
            // a refresh.
            params.put("timestamp",System.currentTimeMillis());
            AsyncHttpUtils.get("/GetRandomImage",params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                    try {
                        Log.e("WJ", "获取验证码SUCCESS》》"+binaryData.length);
                        // If decoding yields null the old image stays visible, but the image is
                        // still re-enabled so the user can tap again.
                        Bitmap b = FormatTools.getInstance().byteToBitmapDecode(binaryData);
                        if (b != null) {
                            imageView.setImageBitmap(b);
                        }
                        imageView.setEnabled(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                    error.printStackTrace();
                    Log.e("WJ", "获取验证码失败》》" + error.getMessage());
                    // Re-enabling on failure lets the user retry by tapping the image.
                    imageView.setEnabled(true);
                }

                @Override
                public void onStart() {
                    Log.e("WJ", "开始获取验证码》》");
                }

                @Override
                public void onRetry(int retryNo) {
                   Log.e("WJ", "获取验证码失败》》"+"onRetry");
                }
            });
        }
    }


    /**
     * verifyType ("tn" or "oid") becomes the request key for the number, the name goes under
     * "name" and the captcha text under "randomStr".
     */
    private void submitVerification(String verifyType, String ticket, String nameSurname, String randomStr) {
        try {
            RequestParams params = new RequestParams();
            params.put("name", nameSurname);
            params.put(verifyType, ticket);
            params.put("randomStr", randomStr);
            AsyncHttpUtils.get("/GetMiPsg", params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // Reads the server's error text; an empty string is treated as success.
                        errorDesc =response.getString("errordesc");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Success stores the whole reply and dismisses the dialog, which leads to
                    // onDestroy passing the reply to the listener.
                    if(errorDesc.equals("")){
                        PessengerInputDialog.this.resultJson = response.toString();
                        PessengerInputDialog.this.dismiss();
                    } else {
                        // The error message is posted to the UI thread before errorText is made
                        // visible and updated.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PessengerInputDialog.this.errorText.setVisibility(View.VISIBLE);
                                PessengerInputDialog.this.errorText.setText(errorDesc);
                            }
                        });
                    }
                }

                // A reply whose body is a JSON array is ignored: no result is stored and no error
                // is shown.
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
