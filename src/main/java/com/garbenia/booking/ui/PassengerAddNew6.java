/*
 * Collects one passenger's details (type, name, gender, birth date, ID document, phone, email,
 * infant companion and passport data), checks them, and returns the passenger as JSON through
 * setResult to the Activity that launched it. onCreate reads the trip context and an optional
 * existing passenger from the launching Intent, fills the spinners, and adds one or two
 * ServicesFragment panels; their checkbox callbacks edit the shared services list through
 * onServiceChecked. The submit click checks fields in a fixed order and stops at the first
 * failure. When a delay-insurance service is chosen without bank details, it opens BankInfoDialog,
 * and handleData runs submit again once details arrive. The member button posts a query whose
 * response handlePostedJsonRs shows in DataSelectDialog, and onDataSelected either fills the whole
 * form from the chosen contact or sets the infant's companion.
 */
package com.garbenia.booking.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garbenia.booking.R;
import com.garbenia.booking.config.JApplication;
import com.garbenia.booking.model.ContactNew;
import com.garbenia.booking.model.ContactNewOut;
import com.garbenia.booking.model.KeyValue;
import com.garbenia.booking.model.Passenger;
import com.garbenia.booking.model.Service;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.BasicAdapter;
import com.garbenia.booking.tools.BasicAsyncTask;
import com.garbenia.booking.tools.DateUtils;
import com.garbenia.booking.tools.HttpClientUtil;
import com.garbenia.booking.tools.OnDataSelected;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.Utils;
import com.garbenia.booking.tools.ViewTool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 旅客添加/编辑
 */
public class PassengerAddNew6 extends BaseActivity implements
        BasicAdapter.ListItemViewProvider, View.OnClickListener,
        BasicAsyncTask.OnPostedJsonRsListener, DataSelectDialog.OnDataSelectedListener,
        AdapterView.OnItemSelectedListener,
        OnDataSelected, DatePickerDialog.OnDateSetListener,
        ServicesFragment.ServiceCheckListener {
    /**
     * Label/code pairs behind the spinners; the list order fixes the spinner positions that
     * onCreate and onItemSelected map to codes by hand.
     */
    private List<KeyValue> passengerTypeItems, sexItems, idTypeItems,
            countryItems;
    /**
     * issueCountryAdapter and nationalityAdapter both wrap the same countryItems list and are
     * created only when the cached country list has entries.
     */
    private BasicAdapter passengerTypeAdapter, genderAdapter, idTypeAdapter,
            issueCountryAdapter, nationalityAdapter;
    private Spinner passengerTypeSpinner, sexSpinner, idTypeSpinner,
            issueCountrySpinner, nationalitySpinner;
    private LinearLayout passportLayout;
    private TextView birthdayView, expiryView, parentView;
    private EditText lastNameEdit, firstNameEdit, idNoEdit, mobileEdit,
            emailEdit;
    private Button memberButton, submitButton;
    /**
     * Working passenger that submit fills field by field; onCreate replaces it in edit mode and
     * onDataSelected replaces it when a saved contact is picked.
     */
    private Passenger passenger;
    /**
     * Selected add-on services, edited by onServiceChecked and attached to the passenger on
     * submit; in edit mode onCreate swaps in the passenger's own list.
     */
    private List<Service> services;
    private View infantFieldsView, adultFieldsView, servicesContainer;
    /**
     * Read from the "isGJ" extra; when true it locks the ID type to passport, filters saved
     * contacts to passport holders and makes the infant companion an ID number instead of a name.
     */
    private boolean isGjFlight;
    private boolean submitAfterBankInfo = false;// 填写银行信息后直接提交旅客
    private boolean bankInfoDone = false;// 银行信息已经编辑过，不再弹出编辑
    /**
     * Set only by the ID type spinner listener; submit reads it for the passport and 18-character
     * ID checks and to decide whether passport fields are required.
     */
    private String idTypeCode = ""; // 当前选择的证件类型： NI身份证 PP护照

    private String productType;// 商品类型
    private String goDate;// 去程日期， 用于判断旅客年龄限制
    private String lastTravelDate = "";// 最后出行的日期， 用于验证旅客证件有效期
    /**
     * Endpoint for the saved-contact query sent by the member button.
     */
    private String memberUrl = HttpClientUtil.BASEURL + "/MemberContact";
    /**
     * Kept in a field so onDateSet can push the picked date back into this dialog's picker.
     */
    private DatePickerDialog birthDatePickerDialog;
    /**
     * Created by the member button before the request and dismissed first thing in
     * handlePostedJsonRs.
     */
    private ProgressDialog progressDialog;

    /**
     * Gives passenger and services non-null values before onCreate runs; onCreate assigns
     * passenger again in both of its branches.
     */
    public PassengerAddNew6() {
        super();
        passenger = new Passenger();
        services = new ArrayList<Service>();
    }

    /**
     * 呈现
     */
    @Override
    public View defineItemView(Object object, View convertView,
                               ViewGroup parent, String position) {
        // Renders each KeyValue as a new TextView inflated from R.layout.list, showing the label
        // (key) at a fixed 50dp height; convertView is not reused.
        KeyValue item = (KeyValue) object;
        TextView view = (TextView) inflater.inflate(R.layout.list,
                null);
        view.setText(item.getKey());
        view.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewTool.dip2px(this, 50)));
        return view;
    }

    /**
     * 接收 银行账户信息
     */
    @Override
    public void handleData(Map<String, Object> data) {
        // Expects the map to hold non-null "bank", "bankno" and "bankp" entries, since each is
        // converted with toString.
        String bank = data.get("bank").toString();
        String bankno = data.get("bankno").toString();
        String bankp = data.get("bankp").toString();
        passenger.setBank(bank);
        passenger.setBankno(bankno);
        passenger.setBankp(bankp);

        // Submit returned before services were attached, so submit is run again here; the bank
        // dialog is not shown a second time.
        if (submitAfterBankInfo) {// 如果是在提交旅客时填写银行信息
            // Services are attached here because the first submit pass returned before reaching
            // its own setService call.
            passenger.setService(services);
            // Runs every check again on the current field values; bankInfoDone is already true, so
            // this pass goes past the bank step and can finish the activity.
            onClick(submitButton);
        }
    }

    /**
     * 接收http请求数据
     */
    @Override
    public void handlePostedJsonRs(JSONObject data, String flag) {
        // The only request this activity sends is the member query, so the mask it opened is
        // always dismissed here, whatever the outcome.
        progressDialog.dismiss();
        try {
            // A non-null "timeout" entry marks a failed network call, and nothing else in the
            // response is read.
            if (!data.isNull("timeout")) {
                ViewTool.buildAlertDialog(this, "网络异常");
                return;
            }
            // A response without "errorcode" is a success; flags other than "getmembers" are
            // silently ignored.
            if (data.isNull("errorcode")) {
                if (flag.equals("getmembers")) {
                    // No "contact" entry means the account has no saved passengers yet.
                    if (data.isNull("contact")) {
                        ViewTool.showToastMsg(this, "您目前还未添加常用乘机人!");
                        return;
                    }
                    JSONArray array = data.getJSONArray("contact");
                    // No callback tag is set on this dialog, so onDataSelected treats the pick as
                    // a full contact and fills the whole form.
                    DataSelectDialog myDialog = new DataSelectDialog();
                    // isGJ 时筛选常用乘机人：只保留护照且非中文姓名的旅客
                    if (isGjFlight) {
                        try {
                            // Parsed through Gson into ContactNewOut so each contact's name and ID
                            // type can be checked before display.
                            ContactNewOut contactNewOut = ViewTool.getGsonInstance().fromJson(
                                    data.toString(), ContactNewOut.class);
                            List<ContactNew> newList = new ArrayList<ContactNew>();
                            for (int i = 0; i < contactNewOut.getContact().size(); i++) {
                                ContactNew contactNew = contactNewOut.getContact().get(i);
                                // Matches any character in the basic CJK ideograph range; a
                                // contact is kept only when its ID type is "PP" and its name has
                                // none, so "ZHANG/SAN" with PP stays while "张三" or any NI contact
                                // is dropped.
                                Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
                                Matcher m = p.matcher(contactNew.getName());
                                if ("PP".equals(contactNew.getIdtype())) {// 证件类型为护照的过滤
                                    boolean b = m.find();
                                    if (!b) {// 中文姓名过滤
                                        newList.add(contactNew);
                                    }
                                }
                            }
                            // The filtered list is turned back into a JSONArray because the dialog
                            // takes JSON items.
                            String str = ViewTool.getGsonInstance().toJson(newList);
                            myDialog.setItems(new JSONArray(str));
                        } catch (Exception e) {
                            // Any failure while filtering falls back to showing the unfiltered
                            // contact array.
                            e.printStackTrace();
                            myDialog.setItems(array);
                        }
                    } else {
                        myDialog.setItems(array);
                    }
                    // Each row shows the contact's "name" value.
                    myDialog.setDisplayKey("name");
                    myDialog.show(getFragmentManager(), null);
                }
            } else {// 请求返回 errorcode
                ViewTool.showToastMsg(this, data.getString("errordesc"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ViewTool.showToastMsg(this, "数据异常");
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Submit checks fields in order and stops at the first failure with a toast; values
        // already written to passenger before the failing check stay on it.
        switch (v.getId()) {
            case R.id.add_button_submit: {// 提交旅客
                if (passenger == null) {
                    passenger = new Passenger();
                }
                // Product type comes from the "goproductType" extra.
                passenger.setSercicetype(productType);

                // The selected passenger type code is one of ADT, CHD or INF, by spinner position.
                int position = passengerTypeSpinner.getSelectedItemPosition();
                KeyValue typeKv = (KeyValue) passengerTypeAdapter.getItem(position);
                String type = typeKv.getValue().toString();
                passenger.setPsgtype(type);

                // Names are trimmed and upper-cased before any check, so "Zhang" is checked and
                // stored as "ZHANG".
                String lastName = lastNameEdit.getText().toString().trim().toUpperCase();
                String firstName = firstNameEdit.getText().toString()
                        .trim().toUpperCase();
                if (TextUtils.isEmpty(lastName) || TextUtils.isEmpty(firstName)) {
                    ViewTool.showToastMsg(PassengerAddNew6.this, "旅客姓名不能为空");
                    return;
                }
                // Passport names must be Latin letters only; "ZHANG SAN" fails because of the
                // space.
                if ("PP".equals(idTypeCode)) {// 证件类型为护照
                    if (!lastName.matches("[A-Za-z]+") || !firstName.matches("[A-Za-z]+")) {
                        ViewTool.showToastMsg(PassengerAddNew6.this, "护照姓名必须为英文");
                        return;
                    }
                }
                // If either part contains a Latin letter the stored name is "LAST/FIRST", for
                // example "ZHANG/SAN"; otherwise the parts are joined with no separator, as in
                // "张三". onCreate and onDataSelected split on that slash.
                if (lastName.matches(".*[a-zA-Z]+.*") || firstName.matches(".*[a-zA-Z]+.*")) {// 英文名加 "/"
                    passenger.setName(lastName + "/" + firstName);
                } else {// 中文名不加 "/"
                    passenger.setName(lastName + firstName);
                }
                passenger.setFirstname(firstName);
                passenger.setLastname(lastName);
                // Infants have no gender spinner, so their sex keeps whatever value the passenger
                // already had.
                if (!type.equals("INF")) { // 性别(非婴儿)
                    String sex = ((KeyValue) genderAdapter.getItem(sexSpinner.getSelectedItemPosition()))
                            .getValue().toString();
                    passenger.setSex(sex);
                }
                // The birthday text is the yyyyMMdd string written by onDateSet or loaded from a
                // saved passenger.
                String birthday = birthdayView.getText().toString().trim();
                if (TextUtils.isEmpty(birthday)) {
                    ViewTool.showToastMsg(PassengerAddNew6.this, "出生年月不能为空");
                    return;
                }
                Date birthDate = DateUtils.parseStringToDate(birthday, "yyyyMMdd");
                Calendar birthCalendar = Calendar.getInstance();
                Calendar todayCalendar = Calendar.getInstance();
                birthCalendar.setTime(birthDate);
                // A birth date later than now is rejected.
                if (birthCalendar.after(todayCalendar)) {
                    ViewTool.showToastMsg(PassengerAddNew6.this, "出生年月输入不正确");
                    return;
                }
                // 按去程日期判断年龄段： 0 成人  1 儿童  2 婴儿
                birthCalendar.setTime(DateUtils.parseStringToDate((Integer.parseInt(birthday.substring(0, 4)) + 12) + birthday.substring(4), "yyyyMMdd"));
                // Age is judged on the outbound date from the "godate" extra, while birthCalendar
                // now holds the 12th birthday.
                todayCalendar.setTime(DateUtils.parseStringToDate(goDate, "yyyyMMdd"));
                int ageState;
                // The passenger is under 12 when the 12th birthday falls after the outbound date;
                // for birthday 20150310 and outbound 20270309 the 12th birthday 20270310 is later,
                // so this branch runs.
                if (!birthCalendar.before(todayCalendar) && !birthCalendar.equals(todayCalendar)) {// 未满12岁
                    // Same string trick for the 2nd birthday: 2015 + 2 gives 20170310.
                    birthCalendar.setTime(DateUtils.parseStringToDate((Integer.parseInt(birthday.substring(0, 4)) + 2) + birthday.substring(4), "yyyyMMdd"));
                    // A 2nd birthday on or before the outbound date makes the passenger a child
                    // (ageState 1); in the example 20170310 is before 20270309.
                    if (birthCalendar.before(todayCalendar) || birthCalendar.equals(todayCalendar)) {
                        ageState = 1;
                    } else {
                        // 出生后14天
                        long afterTime = DateUtils.parseStringToDate(birthday, "yyyyMMdd").getTime() + 1000 * 60 * 60 * 24 * 14;
                        // The 14-day offset is 1,209,600,000 ms, which still fits in an int;
                        // infant status (2) needs birth + 14 days strictly before the outbound
                        // date, and anything younger falls to 0.
                        birthCalendar.setTime(new Date(afterTime));
                        if (birthCalendar.before(todayCalendar)) {
                            ageState = 2;
                        } else {
                            ageState = 0;
                        }
                    }
                } else {
                    // Twelve or older on the outbound date gives 0; ADT is not checked against
                    // ageState, so only CHD and INF are limited by age.
                    ageState = 0;
                }
                // For example, a CHD born 20250310 flying 20270309 has not reached its 2nd
                // birthday, gets ageState 2, and is refused here.
                if (type.equals("CHD") && ageState != 1) {
                    ViewTool.showToastMsg(PassengerAddNew6.this,
                            "出生年月不正确， 儿童年月应在2-12岁之间");
                    return;
                }
                if (type.equals("INF") && ageState != 2) {
                    ViewTool.showToastMsg(PassengerAddNew6.this,
                            "出生年月不正确， 婴儿年龄应在14天-2岁之间");
                    return;
                }
                passenger.setBirthday(birthday);

                // The code sent comes from the spinner position, while the checks below use
                // idTypeCode set by the spinner listener; both follow the same spinner.
                position = idTypeSpinner.getSelectedItemPosition(); // 证件类型
                KeyValue kv = (KeyValue) idTypeAdapter.getItem(position);
                String idType = kv.getValue().toString();
                passenger.setIdtype(idType);

                String idNo = idNoEdit.getText().toString().trim(); // 证件号码
                if (TextUtils.isEmpty(idNo)) {
                    ViewTool.showToastMsg(PassengerAddNew6.this, "证件号码不能为空");
                    return;
                }
                if ("PP".equals(idTypeCode)) {// 证件类型为护照
                    // A passport number must be 5 to 15 letters or digits; "E1234" passes and
                    // "E12-34" fails.
                    if (!idNo.matches("[0-9A-Za-z]{5,15}")) {
                        ViewTool.showToastMsg(PassengerAddNew6.this, "护照由5-15位数字或字母组成");
                        return;
                    }
                } else if ("NI".equals(idTypeCode)) {// 证件类型为身份证
                    // An NI number is checked only for a length of 18; other ID types only need to
                    // be non-empty.
                    if (idNo.length() != 18) {
                        ViewTool.showToastMsg(PassengerAddNew6.this, "身份证号码必须是18位");
                        return;
                    }
                }
                passenger.setIdno(idNo);

                // Phone and email are required for ADT and CHD only, because those fields are
                // hidden for infants.
                if (!type.equals("INF")) {// 手机号 (非婴儿)
                    String mobilephone = mobileEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(mobilephone)) {
                        ViewTool.showToastMsg(PassengerAddNew6.this, "手机号不能为空");
                        return;
                    }
                    if (!Utils.isPhoneNum(mobilephone)) {
                        ViewTool.showToastMsg(PassengerAddNew6.this, "请输入正确的手机号!");
                        return;
                    }
                    passenger.setMobilephone(mobilephone);
                }
                // An infant needs a companion picked from the adult list; other types get an empty
                // parent value.
                if (type.equals("INF")) { // 婴儿陪同者
                    String parentName = parentView.getText().toString().trim();
                    if (TextUtils.isEmpty(parentName)) {
                        ViewTool.showToastMsg(PassengerAddNew6.this, "婴儿陪伴者不能为空");
                        return;
                    }
                    passenger.setParent(parentName);
                } else {
                    passenger.setParent("");
                }

                if (!type.equals("INF")) {// 邮箱 (非婴儿)
                    String email = emailEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(email)) {
                        ViewTool.showToastMsg(PassengerAddNew6.this, "邮箱不能为空");
                        return;
                    }
                    if (!Utils.isEmail(email)) {
                        ViewTool.showToastMsg(PassengerAddNew6.this, "邮箱格式错误!");
                        return;
                    }
                    passenger.setEmail(email);
                }

                // The bank step runs at most once per screen, and only for non-infants whose
                // services include code "ACCDELAYINS" while bank or account number is empty;
                // bankInfoDone is set before the dialog returns, so if the dialog brings no data,
                // the next submit skips this step.
                if (!type.equals("INF") && !bankInfoDone) {// 注意： 婴儿不用判断, 编辑银行信息只需要一次
                    boolean hasDelayService = false;
                    for (int i = 0; i < services.size(); i++) {
                        if (services.get(i).getCode().equals("ACCDELAYINS")) {
                            hasDelayService = true;
                            break;
                        }
                    }
                    if (hasDelayService) {// 延误险需要编辑银行信息
                        if (TextUtils.isEmpty(passenger.getBank()) || TextUtils.isEmpty(passenger.getBankno())) {
                            BankInfoDialog dialog = new BankInfoDialog();
                            dialog.show(getFragmentManager(), null);
                            submitAfterBankInfo = true;
                            bankInfoDone = true;
                            return;
                        }
                    }
                }
                // The same services list object is attached, so later changes from
                // onServiceChecked are visible through passenger.
                passenger.setService(services);// 附加服务

                // Expiry, issuing country and nationality are read and checked only for passports;
                // other types keep any values the passenger already had.
                if ("PP".equals(idTypeCode)) {// 证件类型为护照
                    String expiry = expiryView.getText().toString().trim(); // 证件有效期
                    if (TextUtils.isEmpty(expiry)) {
                        ViewTool.showToastMsg(PassengerAddNew6.this, "证件有效期不能为空");
                        return;
                    }
                    Date expiryDate;
                    // Accepts the dashed form yyyy-MM-dd as well as the yyyyMMdd form the date
                    // picker writes.
                    if (expiry.contains("-") && expiry.length() == 10) {// 长度为10，且包含“-”
                        expiryDate = DateUtils.parseStringToDate(expiry, "yyyy-MM-dd");
                    } else {
                        expiryDate = DateUtils.parseStringToDate(expiry, "yyyyMMdd");
                    }
                    // Whole days from now, truncated by integer division with 86,400,000 ms per
                    // day; an expiry 9.5 days away gives 9 and is refused.
                    long days = (expiryDate.getTime() - new Date().getTime()) / (24 * 60 * 60 * 1000);
                    if (days < 10) {// 证件有效期不足10天
                        ViewTool.showToastMsg(PassengerAddNew6.this, "证件有效期不足10天，无法购票");
                        return;
                    }
                    // 有效期比行程结束时间少6个月则提示
                    Date lastTravelDateDate = DateUtils.parseStringToDate(lastTravelDate, "yyyyMMdd");
                    // Days from the last travel date (the "lastOfAllDate" extra) to expiry; under
                    // 180 asks the user to continue or change the document instead of refusing
                    // outright.
                    days = (expiryDate.getTime() - lastTravelDateDate.getTime()) / (24 * 60 * 60 * 1000);
                    if (days < 180) {
                        // The continue button sets expiry, issuing country and nationality and
                        // returns the result exactly as the normal path below does, so changes to
                        // one path must be mirrored in the other.
                        new AlertDialog.Builder(PassengerAddNew6.this)
                                .setMessage("您的证件有效期至旅行结束日不足6个月，请更新证件后再预订机票")
                                .setPositiveButton("继续购票", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        passenger.setPie(expiry);// 证件有效期
                                        int position = issueCountrySpinner.getSelectedItemPosition();// 签发国
                                        String issuecountry = ((KeyValue) issueCountryAdapter
                                                .getItem(position)).getValue().toString();
                                        passenger.setIssuecountry(issuecountry);
                                        position = nationalitySpinner.getSelectedItemPosition();// 国籍
                                        String nationlity = ((KeyValue) nationalityAdapter
                                                .getItem(position)).getValue().toString();
                                        passenger.setNationlity(nationlity);
                                        Intent intent = new Intent();
                                        intent.putExtra("passenger", new Gson().toJson(passenger));
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                }).setNegativeButton("更改证件", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).show();
                        // Returning keeps the screen open until the user picks a button; the
                        // change button only closes the dialog.
                        return;
                    }
                    // Reached when the passport is valid at least 180 days past the last travel
                    // date.
                    passenger.setPie(expiry);// 证件有效期
                    position = issueCountrySpinner.getSelectedItemPosition();// 签发国
                    String issuecountry = ((KeyValue) issueCountryAdapter.getItem(position)).getValue().toString();
                    passenger.setIssuecountry(issuecountry);
                    position = nationalitySpinner.getSelectedItemPosition();// 国籍
                    String nationlity = ((KeyValue) nationalityAdapter.getItem(position)).getValue().toString();
                    passenger.setNationlity(nationlity);
                }
                // The caller receives the passenger as Gson JSON under the "passenger" extra with
                // RESULT_OK.
                Intent intent = new Intent();
                intent.putExtra("passenger", new Gson().toJson(passenger));
                setResult(RESULT_OK, intent);
                finish();
                break;
            }
            // Opens the birth date picker on the date 20 years ago with today as the latest
            // choice; the result arrives in this activity's onDateSet.
            case R.id.add_textview_inf: {// 出生日期
                Calendar calendar = Calendar.getInstance();
                // 默认显示20年前的日期
                calendar.add(Calendar.YEAR, -20);
                birthDatePickerDialog = new DatePickerDialog(this, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                //只能选择今天之前的日期
                Calendar maxDateCalendar = Calendar.getInstance();
                birthDatePickerDialog.getDatePicker().setMaxDate(maxDateCalendar.getTimeInMillis());
                birthDatePickerDialog.show();
                break;
            }
            // The expiry picker starts today and cannot go earlier; the picked date is written as
            // zero-padded yyyyMMdd, so year 2030, month index 0, day 5 becomes "20300105".
            case R.id.add_textview_expiry: {// 证件有效期
                Calendar calendar = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                month = month + 1;
                                String strMon = ""; // 月份带0
                                if (month > 9) {
                                    strMon += month;
                                } else {
                                    strMon = "0" + month;
                                }
                                String strDay = ""; // 日期带0
                                if (day > 9) {
                                    strDay += day;
                                } else {
                                    strDay = "0" + day;
                                }
                                String date = year + strMon + strDay;
                                expiryView.setText(date);
                            }
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                // 只能选择今天及以后的日期
                datePickerDialog.getDatePicker().setMinDate(calendar.getTime().getTime());
                datePickerDialog.show();
                break;
            }
            // Posts the common parameters plus OP=Q as JSON to memberUrl; the "getmembers" flag
            // sends the response to handlePostedJsonRs.
            case R.id.add_button_member: {// 去常用乘机人列表
                Map<String, Object> params = ViewTool.getParamsCon();
                params.put("OP", "Q");
                Gson gson = ViewTool.getGsonInstance();
                progressDialog = ViewTool.showLayerMask(this);
                BasicAsyncTask task = new BasicAsyncTask(this, 1, "getmembers");
                task.execute(memberUrl, gson.toJson(params).toString());
                break;
            }
            // Offers as companions only the ADT entries in PassengerInfoActivity.passengers; tag
            // "inf" sends the choice to the companion branch of onDataSelected.
            case R.id.add_textview_parent: {// 选择婴儿同伴成人
                List<Passenger> passengers = PassengerInfoActivity.passengers;
                List<Passenger> adults = new ArrayList<Passenger>();
                for (int i = 0; i < passengers.size(); i++) {
                    Passenger p = passengers.get(i);
                    if (p.getPsgtype().equals("ADT")) {
                        adults.add(p);
                    }
                }
                String jsonString = ViewTool.getGsonInstance().toJson(adults);
                try {
                    JSONArray array = new JSONArray(jsonString);
                    DataSelectDialog myDialog = new DataSelectDialog();
                    myDialog.setItems(array);
                    myDialog.setDisplayKey("name");
                    myDialog.setCallbackTag("inf");
                    myDialog.show(getFragmentManager(), null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup order matters: views and adapters are bound first, then Intent extras may change
        // selections, then edit-mode values fill the form, and the services fragments are added
        // last with the final passenger.
        super.onCreate(savedInstanceState);
        ActionBarUtils.setAll(this, "添加旅客");
        setContentView(R.layout.my_passenger_add);
        slidingMenu = SlidingMenuTool.setSlidingMenu(this);
        passengerTypeSpinner = (Spinner) findViewById(R.id.add_spinner_type);
        lastNameEdit = (EditText) findViewById(R.id.add_edit_lastname);
        firstNameEdit = (EditText) findViewById(R.id.add_edit_firstname);
        memberButton = (Button) findViewById(R.id.add_button_member);
        sexSpinner = (Spinner) findViewById(R.id.add_spinner_sex);
        birthdayView = (TextView) findViewById(R.id.add_textview_inf);
        idTypeSpinner = (Spinner) findViewById(R.id.add_spinner_idtype);
        idNoEdit = (EditText) findViewById(R.id.add_edit_idno);
        mobileEdit = (EditText) findViewById(R.id.add_edit_mobile);
        emailEdit = (EditText) findViewById(R.id.add_edit_email);
        parentView = (TextView) findViewById(R.id.add_textview_parent);
        infantFieldsView = findViewById(R.id.add_layout_infant);
        adultFieldsView = findViewById(R.id.add_layout_adult);
        servicesContainer = findViewById(R.id.layout_fragments_container);
        submitButton = (Button) findViewById(R.id.add_button_submit);
        expiryView = (TextView) findViewById(R.id.add_textview_expiry);
        issueCountrySpinner = (Spinner) findViewById(R.id.add_spinner_issuecountry);
        nationalitySpinner = (Spinner) findViewById(R.id.add_spinner_nationalitu);
        passportLayout = (LinearLayout) findViewById(R.id.add_layout_passport);

        // 签发国家，国籍（数据来源于缓存）
        countryItems = new ArrayList<KeyValue>();
        // Countries come from the application-wide cache; when it is null or empty both country
        // spinners are left without adapters.
        List<KeyValue> list = JApplication.keyValues;

        if (list != null && list.size() > 0) {
            countryItems.clear();
            countryItems.addAll(JApplication.keyValues);
            issueCountryAdapter = new BasicAdapter(this, countryItems);
            issueCountrySpinner.setAdapter(issueCountryAdapter);
            nationalityAdapter = new BasicAdapter(this, countryItems);
            nationalitySpinner.setAdapter(nationalityAdapter);
        }
        // 性别
        sexItems = new ArrayList<KeyValue>();
        // Labels are shown and the codes "M" and "F" are what gets stored.
        KeyValue sex = new KeyValue("男", "M");
        KeyValue sex2 = new KeyValue("女", "F");
        sexItems.add(sex);
        sexItems.add(sex2);
        genderAdapter = new BasicAdapter(this, sexItems);
        sexSpinner.setAdapter(genderAdapter);
        // 旅客类型
        passengerTypeItems = new ArrayList<KeyValue>();

        // Positions 0, 1 and 2 here are the positions onItemSelected and the edit-mode mapping
        // below use for ADT, CHD and INF.
        KeyValue kv = new KeyValue("成人≥12岁", "ADT");
        KeyValue kv2 = new KeyValue("2岁≤儿童＜12岁", "CHD");
        KeyValue kv3 = new KeyValue("婴儿＜2岁", "INF");
        passengerTypeItems.add(kv);
        passengerTypeItems.add(kv2);
        passengerTypeItems.add(kv3);
        passengerTypeAdapter = new BasicAdapter(this, passengerTypeItems);
        passengerTypeSpinner.setAdapter(passengerTypeAdapter);
        // 证件类型
        idTypeItems = new ArrayList<KeyValue>();
        // This order must match the code-to-position mapping used when editing, from NI at 0 to OT
        // at 9.
        kv = new KeyValue("身份证", "NI");
        kv2 = new KeyValue("护照", "PP");
        kv3 = new KeyValue("军官证", "MI");

        KeyValue kv4 = new KeyValue("港澳通行证", "HK");
        KeyValue kv5 = new KeyValue("回乡证", "OR");
        KeyValue kv6 = new KeyValue("台胞证", "TW");
        KeyValue kv7 = new KeyValue("国际海员证", "SE");
        KeyValue kv8 = new KeyValue("港澳台居民居住证", "SX");
        KeyValue kv9 = new KeyValue("外国人永久居留身份证", "RP");
        KeyValue kv10 = new KeyValue("其他", "OT");

        idTypeItems.add(kv);
        idTypeItems.add(kv2);
        idTypeItems.add(kv3);
        idTypeItems.add(kv4);
        idTypeItems.add(kv5);
        idTypeItems.add(kv6);
        idTypeItems.add(kv7);
        idTypeItems.add(kv8);
        idTypeItems.add(kv9);
        idTypeItems.add(kv10);
        idTypeAdapter = new BasicAdapter(this, idTypeItems);
        idTypeSpinner.setAdapter(idTypeAdapter);
        // 选择证件显示或隐藏护照信息
        idTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Keeps idTypeCode in step with the spinner and shows the passport block only for
            // "PP".
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                KeyValue kv = idTypeItems.get(i);
                idTypeCode = kv.getValue().toString();
                if ("PP".equals(idTypeCode)) {// 证件类型为护照
                    passportLayout.setVisibility(View.VISIBLE);
                } else {// 其他证件类型
                    passportLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        birthdayView.setOnClickListener(this);
        expiryView.setOnClickListener(this);
        parentView.setOnClickListener(this);
        memberButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Passenger type changes go to this activity's onItemSelected, which checks for an adult
        // and switches the visible field groups.
        passengerTypeSpinner.setOnItemSelectedListener(this);

        // Extras used by the checks: "godate" for age, "lastOfAllDate" for the passport margin,
        // "isGJ" for international rules, and "jpassenger" for an existing passenger to edit.
        Intent intent = getIntent();
        productType = intent.getStringExtra("goproductType");
        goDate = intent.getStringExtra("godate");
        String jsonPassenger = intent.getStringExtra("jpassenger");
        isGjFlight = intent.getBooleanExtra("isGJ", false);
        lastTravelDate = intent.getStringExtra("lastOfAllDate");
        // International trips force index 1, the passport entry, and lock the spinner.
        if (isGjFlight) {// 只能使用护照
            idTypeSpinner.setSelection(1, true);
            idTypeSpinner.setEnabled(false);
        }
        // Edit mode: the incoming passenger and its service list fill the form.
        if (jsonPassenger != null) {// 编辑已有旅客信息
            passenger = ViewTool.getGsonInstance().fromJson(jsonPassenger, Passenger.class);
            String type = passenger.getPsgtype();
            // From here onServiceChecked edits the edited passenger's own service list.
            services = passenger.getService();
            int position = 0;
            // Maps the type code to the positions used when the type list was built.
            if (type.equals("ADT")) {
                position = 0;
            }
            if (type.equals("CHD")) {
                position = 1;
            }
            if (type.equals("INF")) {
                position = 2;
            }
            // 旅客类型
            passengerTypeSpinner.setSelection(position, true);
            try {
                // 旅客姓名
                String name = passenger.getName();

                // An empty name clears both name fields.
                if (TextUtils.isEmpty(name)) {
                    lastNameEdit.setText("");
                    firstNameEdit.setText("");
                } else {
                    String lastName;
                    String firstName;
                    // "ZHANG/SAN" gives last ZHANG and first SAN; with no slash the first
                    // character is the last name, so "张三" gives 张 and 三; "ZHANG/" splits into one
                    // element, throws, and clears both fields.
                    if (name.contains("/")) {
                        String[] nameGroup = name.split("/");
                        lastName = nameGroup[0];
                        firstName = nameGroup[1];
                    } else {
                        lastName = name.substring(0, 1);
                        firstName = name.substring(1);
                    }
                    lastNameEdit.setText(lastName);
                    firstNameEdit.setText(firstName);
                }
            } catch (Exception e) {
                e.printStackTrace();
                lastNameEdit.setText("");
                firstNameEdit.setText("");
            }

            // 证件有效期
            expiryView.setText(passenger.getPie());

            // 签发国
            String issuecountry = passenger.getIssuecountry();
            // 国籍
            String nationality = passenger.getNationlity();
            // Country codes not found leave index 0; if a code appears twice the last match wins.
            int issueCountryIndex = 0;
            int nationalityIndex = 0;
            for (int i = 0; i < countryItems.size(); i++) {
                KeyValue k = countryItems.get(i);
                String string = (String) k.getValue();
                if (string.equals(issuecountry)) {
                    issueCountryIndex = i;
                }
                if (string.equals(nationality)) {
                    nationalityIndex = i;
                }
            }
            issueCountrySpinner.setSelection(issueCountryIndex, true);
            nationalitySpinner.setSelection(nationalityIndex, true);
            // 邮箱
            emailEdit.setText(passenger.getEmail());
            // 出生年月
            String birthday = passenger.getBirthday();
            // Only the first eight characters, the yyyyMMdd part, are shown.
            birthdayView.setText(birthday.substring(0, 8));
            String idType = passenger.getIdtype();
            // An unmatched ID code leaves position at the passenger type index set above.
            if (idType.equals("NI")) {
                position = 0;
            }
            if (idType.equals("PP")) {
                position = 1;
            }
            if (idType.equals("MI")) {
                position = 2;
            }
            if (idType.equals("HK")) {
                position = 3;
            }
            if (idType.equals("OR")) {
                position = 4;
            }
            if (idType.equals("TW")) {
                position = 5;
            }
            if (idType.equals("SE")) {
                position = 6;
            }
            if (idType.equals("SX")) {
                position = 7;
            }
            if (idType.equals("RP")) {
                position = 8;
            }
            if (idType.equals("OT")) {
                position = 9;
            }
            // Changing the selection here also sets idTypeCode and passport visibility through the
            // spinner listener.
            idTypeSpinner.setSelection(position, true);
            String idno = passenger.getIdno(); // 证件号码
            idNoEdit.setText(idno);
            // Sex and phone are filled only for non-infants; infants get their companion text
            // instead.
            if (!type.equals("INF")) { // 非婴儿才有
                String sexCode = passenger.getSex(); // 性别
                // An unmatched sex code keeps the position from the ID type step.
                if (sexCode.equals("M")) {
                    position = 0;
                }
                if (sexCode.equals("F")) {
                    position = 1;
                }
                sexSpinner.setSelection(position, true);
                String mobilephone = passenger.getMobilephone(); // 手机号
                if (mobilephone != null) {
                    mobileEdit.setText(mobilephone);
                }
            } else {
                // 父母
                String parent = passenger.getParent();
                parentView.setText(parent);
            }
        } else {
            passenger = new Passenger();
        }
        // 加载去程附加服务
        FragmentManager fm = getFragmentManager();
        // The outbound services panel is always added; a second panel for the return flight is
        // added when tripState is 1.
        FragmentTransaction transaction = fm.beginTransaction();
        ServicesFragment fragment1 = new ServicesFragment();
        fragment1.setFlightInfo(PassengerInfoActivity.goFlight);
        if (passenger != null) {
            fragment1.setPassenger(passenger);
        }
        transaction.add(R.id.layout_fragments_container, fragment1);

        // The return fragment also receives tripState as its direction.
        if (PassengerInfoActivity.tripState == 1) {// 往返
            ServicesFragment fragment2 = new ServicesFragment();
            fragment2
                    .setFlightInfo(PassengerInfoActivity.returnFlight);
            fragment2.setFlightDirection(PassengerInfoActivity.tripState);
            if (passenger != null) {
                fragment2.setPassenger(passenger);
            }
            transaction.add(R.id.layout_fragments_container,
                    fragment2);

        }
        transaction.commit();
    }

    /**
     * 设定日期
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Pushes the chosen date back into the stored birth date dialog's picker.
        birthDatePickerDialog.onDateChanged(view, year, month, day);
        // The picker's month is zero-based; year 2015, month index 2, day 9 becomes "20150309".
        month = month + 1;
        String strMon = ""; // 月份带0
        if (month > 9) {
            strMon += month;
        } else {
            strMon = "0" + month;
        }
        String strDay = ""; // 日期带0
        if (day > 9) {
            strDay += day;
        } else {
            strDay = "0" + day;
        }
        String date = year + strMon + strDay;
        birthdayView.setText(date);
    }

    /**
     * 拦截儿童、婴儿的添加
     */
    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                               long arg3) {
        // 查看是否有成人、儿童
        List<Passenger> passengers = PassengerInfoActivity.passengers;
        // Counts each type in the shared passenger list; only the adult count affects the outcome.
        int adultCount = 0;
        int childCount = 0;
        int infantCount = 0;
        for (int i = 0; i < passengers.size(); i++) {
            Passenger p = passengers.get(i);
            if (p.getPsgtype().equals("ADT")) {
                adultCount++;
            }
            if (p.getPsgtype().equals("CHD")) {
                childCount++;
            }
            if (p.getPsgtype().equals("INF")) {
                infantCount++;
            }
        }
        int position = arg2;
        if (position == 0) {// 选择 成人
        }
        // A child or infant needs at least one ADT already in the shared list; otherwise the
        // spinner is reset to adult.
        if (position == 1 || position == 2) {// 选择儿童 、婴儿
            if (adultCount <= 0) {// 还未添加成人, 不能添加儿童  婴儿
                ViewTool.showToastMsg(this, "请先添加成人旅客");
                passengerTypeSpinner.setSelection(0, true);// 选择成人
                return;
            }
        }
        // Infants hide the member button, the adult fields and the services; other types show them
        // again.
        if (position == 2) {// 选择婴儿
            memberButton.setVisibility(View.GONE);
            infantFieldsView.setVisibility(View.VISIBLE);
            adultFieldsView.setVisibility(View.GONE);
            servicesContainer.setVisibility(View.GONE);
        } else {// 选择 成人、 儿童
            memberButton.setVisibility(View.VISIBLE);
            infantFieldsView.setVisibility(View.GONE);
            adultFieldsView.setVisibility(View.VISIBLE);
            servicesContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    /**
     * Returns the working passenger, which may be only partly filled if a submit stopped early.
     */
    public Passenger getPassenger() {
        return passenger;
    }

    /**
     * 选择列表数据的回调
     */
    @Override
    public void onDataSelected(JSONObject data, String callbackTag) {
        // Tag "inf" comes from the companion dialog: international trips store the adult's ID
        // number, others the adult's name.
        if (callbackTag.equals("inf")) {// 选择 婴儿父母
            try {
                String name;
                if (isGjFlight) {// isGJ 时使用证件号
                    name = data.getString("idno");
                } else {// 其他机票用姓名
                    name = data.getString("name");
                }
                parentView.setText(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        // Any other pick replaces the whole working passenger with the contact, dropping bank data
        // already entered, while the services list is kept.
        passenger = ViewTool.getGsonInstance().fromJson(data.toString(),
                Passenger.class);
        // 旅客姓名
        try {
            // The first slash segment ends up in the last name field, as in onCreate: "ZHANG/SAN"
            // shows ZHANG and SAN, and "张三" shows 张 and 三.
            String name = passenger.getName();
            String lastName;
            String firstName;
            if (TextUtils.isEmpty(name)) {
                lastNameEdit.setText("");
                firstNameEdit.setText("");
            } else {
                if (name.contains("/")) {
                    String[] nameGroup = name.split("/");
                    firstName = nameGroup[0];
                    lastName = nameGroup[1];
                } else {
                    firstName = name.substring(0, 1);
                    lastName = name.substring(1);
                }
                lastNameEdit.setText(firstName);
                firstNameEdit.setText(lastName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            lastNameEdit.setText("");
            firstNameEdit.setText("");
        }

        // 证件有效期
        String enddate = passenger.getEnddate();
        // Dashed dates of length 10 are rewritten as yyyyMMdd, for example "2030-01-05" to
        // "20300105"; other dashed values, and undashed values not 8 long, clear the field.
        String expiry = "";
        if (enddate.contains("-")) {
            if (enddate.length() == 10) {
                try {
                    String[] dateStrs = enddate.split("-");
                    String joined = "";
                    for (String str : dateStrs) {
                        joined += str;
                    }
                    expiry = joined;
                } catch (Exception e) {
                }
            }
            expiryView.setText(expiry);
        } else if (enddate.length() == 8) {
            expiryView.setText(enddate);
        } else {
            expiryView.setText("");
        }

        // 签发国
        String issuecountry = passenger.getIssuecountry();
        // 国籍
        String nationality = passenger.getNationlity();
        // Same lookup as in onCreate: index 0 when not found, and the last match wins.
        int issueCountryIndex = 0;
        int nationalityIndex = 0;
        for (int i = 0; i < countryItems.size(); i++) {
            KeyValue k = countryItems.get(i);
            String string = (String) k.getValue();
            if (string.equals(issuecountry)) {
                issueCountryIndex = i;
            }
            if (string.equals(nationality)) {
                nationalityIndex = i;
            }
        }
        issueCountrySpinner.setSelection(issueCountryIndex, true);
        nationalitySpinner.setSelection(nationalityIndex, true);

        // 邮箱
        emailEdit.setText(passenger.getEmail());
        // 性别
        String sex = passenger.getSex();
        // Unlike onCreate, gender and ID type use findValueIndex, so unknown codes fall back to
        // position 0.
        int position = findValueIndex(sexItems, sex);
        sexSpinner.setSelection(position);

        // 出生年月
        String birthday = passenger.getBirthday();
        // As in edit mode, only the yyyyMMdd prefix of the stored birthday is shown.
        birthdayView.setText(birthday.substring(0, 8));
        // 证件类型
        String idType = passenger.getIdtype();
        position = findValueIndex(idTypeItems, idType);
        idTypeSpinner.setSelection(position);
        // 证件号码
        String idno = passenger.getIdno();
        idNoEdit.setText(idno);
        // 手机号
        String mobilephone = passenger.getMobilephone(); // 手机号
        mobileEdit.setText(mobilephone);
    }

    /**
     * Returns the index of the first entry whose value equals the given code, or 0 when none does,
     * including when the code is null.
     */
    private int findValueIndex(List<KeyValue> listKV, String value) {
        int position = 0;
        for (int i = 0; i < listKV.size(); i++) {
            if (listKV.get(i).getValue().equals(value)) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * 附加服务点击事件
     */
    @Override
    public int onServiceChecked(Service service, Boolean isSelected) {
        // Checking adds the service only if no entry has the same code and flight number;
        // unchecking removes entries matching on both.
        if (isSelected) {
            boolean selected = false;
            for (int j = 0; j < services.size(); j++) {
                Service s = services.get(j);
                if (service.getCode().equals(s.getCode())
                        && service.getFlightno().equals(s.getFlightno())) {
                    selected = true;
                    break;
                }
            }
            if (!selected) {
                services.add(service);
            }
            Log.e("测试", "添加追加服务");
        } else {
            for (int j = 0; j < services.size(); j++) {
                Service s = services.get(j);
                if (service.getCode().equals(s.getCode())
                        && service.getFlightno().equals(s.getFlightno())) {
                    services.remove(s);
                    Log.e("测试", "移除追加服务");
                }
            }
        }
        // Always returns 0.
        return 0;
    }
}
