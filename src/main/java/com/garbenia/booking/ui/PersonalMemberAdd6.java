/*
 * Runs a form that adds one traveller contact: the user picks an ID type, enters names, ID number,
 * birth date, mobile and email, and for passports also the expiry date, issuing country and
 * nationality. onCreate builds the fixed ID-type and sex lists and routes clicks to onClick. It
 * fills both country spinners from the app-wide list in JApplication.keyValues, or requests that
 * list from the server when the list is empty. handlePostedJsonRs receives both server replies by
 * tag: "countryList" rebuilds the shared country list and spinners, and "add" closes the screen on
 * success. The chosen ID type is kept in selectedIdType, which shows or hides the passport rows
 * and decides which checks and fields go into the submit request.
 */
package com.garbenia.booking.ui;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garbenia.booking.R;
import com.garbenia.booking.config.JApplication;
import com.garbenia.booking.model.CountryNew;
import com.garbenia.booking.model.CountryNewOut;
import com.garbenia.booking.model.KeyValue;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.BasicAdapter;
import com.garbenia.booking.tools.BasicAsyncTask;
import com.garbenia.booking.tools.HttpClientUtil;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.Utils;
import com.garbenia.booking.tools.ViewTool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PersonalMemberAdd6 extends BaseActivity implements BasicAsyncTask.OnPostedJsonRsListener, BasicAdapter.ListItemViewProvider, View.OnClickListener {

    /**
     * The nationality and issue-country adapters stay null until a country list is available,
     * either from the shared cache in onCreate or from the server reply; the passport submit path
     * checks for this.
     */
    private BaseAdapter idTypeAdapter, sexAdapter, nationalityAdapter, issueCountryAdapter;
    /**
     * These layouts and the three rows below are shown only while the passport type is selected,
     * and hidden for every other type.
     */
    private LinearLayout passportLayoutA, expiryLayout, nameLayout;
    private View nationalityRow, issueCountryRow, genderRow;
    private TextView birthDateView, expiryDateView;
    private EditText idNumberInput, surnameInput, givenNameInput, mobileInput, emailInput;
    private Spinner idTypeSpinner, sexSpinner, nationalitySpinner, issueCountrySpinner;
    private Button submitButton;
    /**
     * countryList backs both country spinners, so the nationality and issuing-country choices
     * always come from the same entries.
     */
    private List<KeyValue> idTypeList, sexList, countryList;

    private String memberContactUrl = HttpClientUtil.BASEURL + "/MemberContact";
    private String countryListUrl = HttpClientUtil.BASEURL + "/CountryListQuery";
    /**
     * Holds the code of the selected ID type, such as "NI" or "PP", and stays empty until the
     * spinner first reports a selection.
     */
    private String selectedIdType = "";

    /**
     * BasicAdapter calls this for each row; only the "spinner" tag is handled, giving a TextView
     * that shows the KeyValue key as its label, and any other tag returns null.
     */
    @Override
    public View defineItemView(Object data, View convertView, ViewGroup parent, String tag) {
        View v = null;
        if (tag.equals("spinner")) {
            KeyValue kv = (KeyValue) data;
            TextView tv = (TextView) inflater.inflate(R.layout.spinner_item, null);
            tv.setText(kv.getKey());
            // The row height is 50dp, converted to pixels for the screen density by dip2px;
            // AbsListView params are used because the row sits inside the spinner's list.
            tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ViewTool.dip2px(this, 50.0F)));
            v = tv;
        }
        return v;
    }

    /**
     * Handles replies from both requests made here: a non-null "timeout" means a network failure,
     * a null "errorcode" means success, and otherwise the server's "errordesc" is shown as a
     * toast; any exception is only printed.
     */
    @Override
    public void handlePostedJsonRs(JSONObject jsonObject, String tag) {
        try {
            if (!jsonObject.isNull("timeout")) {
                ViewTool.buildAlertDialog(this, "网络异常");
                return;
            }

            if (jsonObject.isNull("errorcode")) {
                // A successful add closes this screen, which returns the user to the screen that
                // opened it.
                if (tag.equals("add")) {
                    ViewTool.showToastMsg(PersonalMemberAdd6.this, "证件添加成功");
                    finish();
                }
                if (tag.equals("countryList")) {
                    Gson gson = ViewTool.getGsonInstance();
                    CountryNewOut cn = gson.fromJson(jsonObject.toString(), CountryNewOut.class);
                    List<KeyValue> chinaCountryList = new ArrayList<>();
                    List<KeyValue> countryList2 = new ArrayList<>();
                    // The four Chinese regions always come first, in this fixed order: mainland,
                    // Taiwan, Macau, Hong Kong.
                    chinaCountryList.add(new KeyValue("中国", "CHN"));
                    chinaCountryList.add(new KeyValue("中国台湾", "TWN"));
                    chinaCountryList.add(new KeyValue("中国澳门", "MAC"));
                    chinaCountryList.add(new KeyValue("中国香港", "HKG"));
                    if (cn != null) {
                        // Each server country becomes a KeyValue of its Chinese name as label and
                        // its three-letter code getCodeoth() as the submitted value.
                        for (CountryNew countryNew : cn.getCnt()) {
                            countryList2.add(new KeyValue(countryNew.getCname(), countryNew.getCodeoth()));
                        }
                    }
                    // Server entries with one of those four names are skipped so they are not
                    // listed twice, and the rest keep the server's order; for example, a server
                    // list of 中国 and 日本 becomes 中国, 中国台湾, 中国澳门, 中国香港, 日本.
                    for (int i = 0; i < countryList2.size(); i++) {
                        if (!countryList2.get(i).getKey().equals("中国") && !countryList2.get(i).getKey().equals("中国澳门") &&
                                !countryList2.get(i).getKey().equals("中国台湾") && !countryList2.get(i).getKey().equals("中国香港")) {
                            chinaCountryList.add(countryList2.get(i));
                        }
                    }
                    // This check always passes because the four fixed entries are present; the
                    // result replaces the app-wide cache so later screens can fill their spinners
                    // without a request.
                    if (chinaCountryList.size() > 0) {
                        JApplication.keyValues.clear();
                        JApplication.keyValues.addAll(chinaCountryList);
                        countryList.clear();
                        countryList.addAll(chinaCountryList);
                    }

                    // New adapters are built here because none exist yet when the list had to be
                    // fetched; both wrap the same countryList.
                    nationalityAdapter = new BasicAdapter(PersonalMemberAdd6.this, countryList, "spinner");
                    nationalitySpinner.setAdapter(nationalityAdapter);

                    issueCountryAdapter = new BasicAdapter(PersonalMemberAdd6.this, countryList, "spinner");
                    issueCountrySpinner.setAdapter(issueCountryAdapter);
                }

            } else {
                String errordesc = jsonObject.getString("errordesc");
                ViewTool.showToastMsg(PersonalMemberAdd6.this, errordesc);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Handles three views: the two date fields open pickers, and the submit button validates the
     * form and sends it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.idBirthdayInput:
                // The birth date picker opens at today and cannot go past today, so future dates
                // cannot be chosen.
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = new DatePickerDialog(PersonalMemberAdd6.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
                        // DatePicker months are 0-based
                        month += 1;
                        // Month and day are padded to two digits; for example, picking 5 March
                        // 2020 gives month index 2, then 3, and the text "2020-03-05".
                        String monthStr = month > 9 ? month + "" : ("0" + month);
                        String dayStr = dayOfMonth > 9 ? dayOfMonth + "" : ("0" + dayOfMonth);
                        String day = year + "-" + monthStr + "-" + dayStr;
                        birthDateView.setText(day);
                    }
                }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));

                Date date = new Date();
                dpd.getDatePicker().setMaxDate(date.getTime());
                dpd.show();
                break;
            case R.id.idExpiryInput:
                Calendar nowE = Calendar.getInstance();
                DatePickerDialog dpde = new DatePickerDialog(PersonalMemberAdd6.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
                        // DatePicker months are 0-based
                        month += 1;
                        String monthStr = month > 9 ? month + "" : ("0" + month);
                        String dayStr = dayOfMonth > 9 ? dayOfMonth + "" : ("0" + dayOfMonth);
                        String day = year + "-" + monthStr + "-" + dayStr;
                        expiryDateView.setText(day);
                    }
                }, nowE.get(Calendar.YEAR), nowE.get(Calendar.MONTH),
                        nowE.get(Calendar.DAY_OF_MONTH));
                // The expiry picker cannot go earlier than the current moment, so past expiry
                // dates cannot be chosen; it uses the same yyyy-MM-dd format.
                dpde.getDatePicker().setMinDate(nowE.getTime().getTime());
                dpde.show();
                break;
            // Checks run in a fixed order: mobile, email, ID number, ID-type format, birth date,
            // names, then passport expiry. The first failure shows a toast and returns, and no
            // request is sent.
            case R.id.submitButton:
                String mobile = mobileInput.getText().toString().trim();
                if (TextUtils.isEmpty(mobile)) {
                    ViewTool.showToastMsg(PersonalMemberAdd6.this, "手机号不能为空");
                    return;
                }
                if (!Utils.isPhoneNum(mobileInput.getText().toString().trim())) {
                    ViewTool.showToastMsg(PersonalMemberAdd6.this, "请输入正确的手机号!");
                    return;
                }
                String email = emailInput.getText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    ViewTool.showToastMsg(PersonalMemberAdd6.this, "邮箱不能为空");
                    return;
                }
                if (!Utils.isEmail(email)) {
                    ViewTool.showToastMsg(PersonalMemberAdd6.this, "邮箱格式错误!");
                    return;
                }

                String idNumber = idNumberInput.getText().toString().trim();
                if (TextUtils.isEmpty(idNumber)) {
                    ViewTool.showToastMsg(PersonalMemberAdd6.this, "证件号码不能为空");
                    return;
                }

                // Passport numbers must be 5 to 15 ASCII letters or digits, and national ID
                // numbers must be exactly 18 characters long, by length only; other types only
                // need to be non-empty.
                if ("PP".equals(selectedIdType)) {
                    if (!idNumber.matches("[0-9A-Za-z]{5,15}")) {
                        ViewTool.showToastMsg(PersonalMemberAdd6.this, "护照由5-15位数字或字母组成");
                        return;
                    }
                } else if ("NI".equals(selectedIdType)) {
                    if (idNumber.length() != 18) {
                        ViewTool.showToastMsg(PersonalMemberAdd6.this, "身份证号码必须是18位");
                        return;
                    }
                }

                String birthDay = birthDateView.getText().toString().trim();
                if (TextUtils.isEmpty(birthDay)) {
                    ViewTool.showToastMsg(PersonalMemberAdd6.this, "出生日期不能为空");
                    return;
                }
                String name = givenNameInput.getText().toString().trim();
                String surname = surnameInput.getText().toString().trim();
                // Both name parts are required for every ID type; passports also need letter-only
                // names and an expiry date.
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(surname)) {
                    if ("PP".equals(selectedIdType)) {
                        if (!name.matches("[A-Za-z]+") || !surname.matches("[A-Za-z]+")) {
                            ViewTool.showToastMsg(PersonalMemberAdd6.this, "护照姓名必须为英文");
                            return;
                        }
                    }

                    if ("PP".equals(selectedIdType)) {
                        String expirdate = expiryDateView.getText().toString().trim();
                        if (TextUtils.isEmpty(expirdate)) {
                            ViewTool.showToastMsg(PersonalMemberAdd6.this, "证件有效期不能为空");
                            return;
                        }
                    }
                } else {
                    ViewTool.showToastMsg(PersonalMemberAdd6.this, "姓名不能为空");
                    return;
                }

                // The request body has the form {"OP":"C","MC":[paramsCon]}, where paramsCon from
                // getParamsCon gets NAME, INTS (a one-item list holding the ID map), BD, MP, EMAIL
                // and SEX.
                Map<String, Object> paramsCon = ViewTool.getParamsCon();
                List<Map<String, Object>> intList = new ArrayList<Map<String, Object>>();
                Map<String, Object> idMap = new HashMap<String, Object>();
                idMap.put("IDN", idNumberInput.getText().toString().trim());
                idMap.put("IDT", selectedIdType);
                idMap.put("FLAG", "N");

                String surnameUpper = surnameInput.getText().toString().trim().toUpperCase();
                String givenNameUpper = givenNameInput.getText().toString().trim().toUpperCase();

                // Latin names are sent as SURNAME/GIVENNAME, others are concatenated
                if (surnameUpper.matches(".*[a-zA-Z]+.*") || givenNameUpper.matches(".*[a-zA-Z]+.*")) {
                    paramsCon.put("NAME", surnameUpper + "/" + givenNameUpper);
                } else {
                    paramsCon.put("NAME", surnameUpper + givenNameUpper);
                }
                if ("PP".equals(selectedIdType)) {
                    // The country adapters are null while the country request has not yet
                    // returned, so reading the spinner selections would fail.
                    if (issueCountryAdapter == null || nationalityAdapter == null) {
                        ViewTool.showToastMsg(PersonalMemberAdd6.this, "国家列表未加载，请稍后再试");
                        return;
                    }
                    // The spinner positions map to KeyValue entries, whose values are the country
                    // codes sent as ISSUECOUNTRY and NATIONLITY.
                    KeyValue issueCountry = (KeyValue) issueCountryAdapter.getItem(issueCountrySpinner.getSelectedItemPosition());
                    KeyValue country = (KeyValue) nationalityAdapter.getItem(nationalitySpinner.getSelectedItemPosition());
                    idMap.put("ISSUECOUNTRY", issueCountry.getValue().toString());
                    idMap.put("NATIONLITY", country.getValue().toString());
                    idMap.put("DE", expiryDateView.getText().toString().trim());
                }
                // Non-passport types send only IDN, IDT and FLAG in their ID map.
                intList.add(idMap);
                paramsCon.put("INTS", intList);
                paramsCon.put("BD", birthDateView.getText().toString().trim());
                paramsCon.put("MP", mobileInput.getText().toString().trim());
                paramsCon.put("EMAIL", emailInput.getText().toString().trim());
                // SEX is sent for every ID type and comes from the sex spinner's current entry.
                KeyValue sex = (KeyValue) sexAdapter.getItem(sexSpinner.getSelectedItemPosition());
                paramsCon.put("SEX", sex.getValue().toString());
                Gson gson = ViewTool.getGsonInstance();
                List<Map<String, Object>> mcList = new ArrayList<Map<String, Object>>();
                mcList.add(paramsCon);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("OP", "C");
                map.put("MC", mcList);
                // The "add" tag routes the reply to the success branch in handlePostedJsonRs.
                new BasicAsyncTask(PersonalMemberAdd6.this, 1, "add").execute(memberContactUrl, gson.toJson(map).toString());
                break;
        }

    }

    /**
     * Views are looked up before listeners and adapters are attached, because those steps use the
     * fields set here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_member_add);
        ActionBarUtils.setAll(this, "添加乘机人");
        slidingMenu = SlidingMenuTool.setSlidingMenu(PersonalMemberAdd6.this);

        passportLayoutA = (LinearLayout) findViewById(R.id.passportLayoutA);
        expiryLayout = (LinearLayout) findViewById(R.id.expiryLayout);
        nameLayout = (LinearLayout) findViewById(R.id.nameLayout);
        nationalityRow = findViewById(R.id.nationalityRow);
        issueCountryRow = findViewById(R.id.issueCountryRow);
        genderRow = findViewById(R.id.genderRow);

        idTypeSpinner = (Spinner) findViewById(R.id.idTypeSpinner);
        sexSpinner = (Spinner) findViewById(R.id.sexSpinner);
        nationalitySpinner = (Spinner) findViewById(R.id.nationalitySpinner);
        issueCountrySpinner = (Spinner) findViewById(R.id.issueCountrySpinner);

        surnameInput = (EditText) findViewById(R.id.surNameInput);
        givenNameInput = (EditText) findViewById(R.id.nameInput);
        mobileInput = (EditText) findViewById(R.id.mobilePhoneInput);
        emailInput = (EditText) findViewById(R.id.emailInput);
        idNumberInput = (EditText) findViewById(R.id.idInput);
        birthDateView = (TextView) findViewById(R.id.idBirthdayInput);
        expiryDateView = (TextView) findViewById(R.id.idExpiryInput);
        submitButton = (Button) findViewById(R.id.submitButton);

        surnameInput.setHintTextColor(Color.parseColor("#cccccc"));
        givenNameInput.setHintTextColor(Color.parseColor("#cccccc"));
        idNumberInput.setHintTextColor(Color.parseColor("#cccccc"));
        birthDateView.setHintTextColor(Color.parseColor("#cccccc"));
        expiryDateView.setHintTextColor(Color.parseColor("#cccccc"));
        mobileInput.setHintTextColor(Color.parseColor("#cccccc"));
        emailInput.setHintTextColor(Color.parseColor("#cccccc"));

        birthDateView.setOnClickListener(this);
        expiryDateView.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // Each entry pairs the label shown with the code sent as IDT; PersonalMembers6 maps the
        // same codes back to these labels.
        idTypeList = new ArrayList<KeyValue>();
        KeyValue kv1 = new KeyValue("身份证", "NI");
        KeyValue kv2 = new KeyValue("护照", "PP");
        KeyValue kv3 = new KeyValue("港澳通行证", "HK");
        KeyValue kv4 = new KeyValue("军官证", "MI");
        KeyValue kv5 = new KeyValue("回乡证", "OR");
        KeyValue kv6 = new KeyValue("台胞证", "TW");
        KeyValue kv7 = new KeyValue("国际海员证", "SE");
        KeyValue kv8 = new KeyValue("港澳台居民居住证", "SX");
        KeyValue kv9 = new KeyValue("外国人永久居留身份证", "RP");
        KeyValue kv10 = new KeyValue("其他", "OT");

        idTypeList.add(kv1);
        idTypeList.add(kv2);
        idTypeList.add(kv3);
        idTypeList.add(kv4);
        idTypeList.add(kv5);
        idTypeList.add(kv6);
        idTypeList.add(kv7);
        idTypeList.add(kv8);
        idTypeList.add(kv9);
        idTypeList.add(kv10);
        idTypeAdapter = new BasicAdapter(PersonalMemberAdd6.this, idTypeList, "spinner");
        idTypeSpinner.setAdapter(idTypeAdapter);
        // Android also reports the first selection when the spinner is laid out, so selectedIdType
        // becomes "NI" and the passport rows start hidden.
        idTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The position indexes idTypeList directly, which matches because idTypeAdapter
                // wraps that list in the same order.
                KeyValue kv = (KeyValue) idTypeList.get(position);
                selectedIdType = kv.getValue().toString();
                // Passport-only fields are shown only for passports
                if ("PP".equals(selectedIdType)) {
                    nameLayout.setVisibility(View.VISIBLE);
                    expiryLayout.setVisibility(View.VISIBLE);
                    passportLayoutA.setVisibility(View.VISIBLE);
                    genderRow.setVisibility(View.VISIBLE);
                    issueCountryRow.setVisibility(View.VISIBLE);
                    nationalityRow.setVisibility(View.VISIBLE);
                } else {
                    nameLayout.setVisibility(View.GONE);
                    expiryLayout.setVisibility(View.GONE);
                    passportLayoutA.setVisibility(View.GONE);
                    genderRow.setVisibility(View.GONE);
                    issueCountryRow.setVisibility(View.GONE);
                    nationalityRow.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sexList = new ArrayList<KeyValue>();

        KeyValue kv3_1 = new KeyValue("男", "M");
        KeyValue kv3_2 = new KeyValue("女", "F");

        sexList.add(kv3_1);
        sexList.add(kv3_2);
        sexAdapter = new BasicAdapter(PersonalMemberAdd6.this, sexList, "spinner");
        sexSpinner.setAdapter(sexAdapter);
        // countryList is created before either branch so that the "countryList" reply can clear it
        // and refill it.
        countryList = new ArrayList<KeyValue>();
        List<KeyValue> keyValues = JApplication.keyValues;
        if (keyValues != null && keyValues.size() > 0) {
            countryList.clear();
            countryList.addAll(JApplication.keyValues);

            nationalityAdapter = new BasicAdapter(PersonalMemberAdd6.this, countryList, "spinner");
            nationalitySpinner.setAdapter(nationalityAdapter);

            issueCountryAdapter = new BasicAdapter(PersonalMemberAdd6.this, countryList, "spinner");
            issueCountrySpinner.setAdapter(issueCountryAdapter);
        } else {
            // Without a cached list, the spinners stay empty until the "countryList" reply builds
            // their adapters.
            new BasicAsyncTask(PersonalMemberAdd6.this, "countryList").execute(countryListUrl);
        }
    }

}
