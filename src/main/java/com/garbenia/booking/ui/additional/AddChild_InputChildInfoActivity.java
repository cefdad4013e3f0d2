/*
 * Collects a child or infant passenger's details for an existing order and passes them to the
 * service-selection screen. onCreate finds the views, attaches listeners, then fills the spinners
 * from fixed option lists and the shared country list. The spinner and date listeners write
 * straight into one Passenger object as the user picks values. The submit handler checks the name
 * and ID fields in order, stops at the first failure with a toast, and fills the remaining
 * Passenger fields. Choosing a passport shows the visa block and makes expiry, issuing country and
 * nationality required; other ID types blank those fields.
 */
package com.garbenia.booking.ui.additional;

import android.app.DatePickerDialog;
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

import com.garbenia.booking.R;
import com.garbenia.booking.config.JApplication;
import com.garbenia.booking.model.KeyValue;
import com.garbenia.booking.model.Passenger;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.BasicAdapter;
import com.garbenia.booking.tools.EditTextVerifyUtils;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.ViewTool;
import com.garbenia.booking.ui.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 填写儿童旅客信息
 */
public class AddChild_InputChildInfoActivity extends BaseActivity implements
        BasicAdapter.ListItemViewProvider {

    /**
     * These come from the launching intent. orderId, psgName and tripType are forwarded on submit;
     * goDate is used only to check the birthday against the passenger type.
     */
    private String orderId;
    private String psgName;
    private String goDate;
    private String tripType;
    private TextView nameLabel;// 姓名
    private EditText lastNameInput;// 姓
    private EditText firstNameInput;// 名
    private Spinner sexSpinner;// 性别
    private Spinner psgTypeSpinner;// 旅客类型
    private Spinner issueCountrySpinner;// 签发国家
    private Spinner nationalitySpinner;// 旅客国籍
    private TextView birthdayView;// 生日
    private TextView expiryView;// 有效期
    private Spinner idTypeSpinner;// 证件类型
    private EditText idNoInput;// 证件号码
    private Button submitButton;// 提交按钮
    // 默认值
    private int defaultYear;
    /**
     * Start date for the birthday picker: today minus ten years at first, then the last chosen
     * birthday. Month is zero-based, as Calendar and DatePicker use it.
     */
    private int defaultMonth;
    private int defaultDay;
    // 提交选择的选项值
    private String selectedIdType = "";
    // 布局控制
    private LinearLayout visaLayout;

    /**
     * Each list's order matches its spinner's adapter positions, so the selection listeners index
     * these lists directly with the selected position.
     */
    private List<KeyValue> sexOptions;// 男0，女1
    private List<KeyValue> psgTypeOptions;// 儿童0，婴儿1
    private List<KeyValue> idTypeOptions;
    private List<KeyValue> issueCountryOptions;// 国籍信息
    /**
     * Both country adapters wrap the same issueCountryOptions list. They stay null when the shared
     * country list is null or empty, which the submit handler checks before reading a passport's
     * countries.
     */
    private BasicAdapter issueCountryAdapter;
    private BasicAdapter nationalityAdapter;

    /**
     * One Passenger is filled in place by the listeners and the submit handler, so a second submit
     * overwrites the fields of the same object.
     */
    private Passenger passenger;

    public AddChild_InputChildInfoActivity() {
        passenger = new Passenger();
    }

    /**
     * 定义一般文字下拉列表选项的呈现形式
     */
    @Override
    public View defineItemView(Object item, View convertView,
                               ViewGroup parent, String tag) {
        // convertView is not reused, so every call inflates a new spinner_item row, shows the
        // option's key as its text and sets a 50dp row height converted to pixels.
        KeyValue temp = (KeyValue) item;
        TextView text = (TextView) inflater.inflate(R.layout.spinner_item,
                null);
        text.setText(temp.getKey());
        text.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, ViewTool.dip2px(this, 50.0F)));

        return text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarUtils.setAll(this, "填写旅客信息");
        setContentView(R.layout.new_inputchildactivity);
        slidingMenu = SlidingMenuTool.setSlidingMenu(this);

        // Order matters: views must be found before listeners are attached, and listeners are
        // attached before loadIntentData sets the adapters and the trip-type selection, so those
        // first selections reach the Passenger through the listeners.
        findViews();
        bindListeners();
        loadIntentData();
    }

    private void loadIntentData() {

        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderid");
        psgName = intent.getStringExtra("psgname");
        goDate = intent.getStringExtra("godate");
        tripType = intent.getStringExtra("tt");

        // The adult's name is shown as the label and stored as the child's parent.
        nameLabel.setText(psgName);
        // 加入成人的身份信息
        this.passenger.setParent(psgName);

        sexOptions = new ArrayList<KeyValue>();
        // The key is the label shown in the spinner and the value is the code stored on the
        // Passenger; male is at position 0.
        KeyValue male = new KeyValue("男", "M");
        KeyValue female = new KeyValue("女", "F");
        sexOptions.add(male);
        sexOptions.add(female);

        psgTypeOptions = new ArrayList<KeyValue>();
        KeyValue baby = new KeyValue("婴儿＜2岁", "INF");
        KeyValue child = new KeyValue("2岁≤儿童＜12岁", "CHD");
        // Child is added before infant, so position 0 is CHD and position 1 is INF.
        psgTypeOptions.add(child);
        psgTypeOptions.add(baby);

        idTypeOptions = new ArrayList<KeyValue>();
        KeyValue ni = new KeyValue("身份证", "NI");
        KeyValue ot = new KeyValue("其他", "OT");
        KeyValue pp = new KeyValue("护照", "PP");
        KeyValue mi = new KeyValue("军官证", "MI");
        KeyValue hk = new KeyValue("港澳通行证", "HK");
        KeyValue or = new KeyValue("回乡证", "OR");
        KeyValue tw = new KeyValue("台胞证", "TW");
        KeyValue se = new KeyValue("国际海员证", "SE");
        KeyValue sx = new KeyValue("港澳台居民居住证", "SX");
        KeyValue rp = new KeyValue("外国人永久居留身份证", "RP");
        // Position 2 is PP. The trip-type branch below selects by that index, so reordering this
        // list changes which type is forced.
        idTypeOptions.add(ni);
        idTypeOptions.add(ot);
        idTypeOptions.add(pp);
        idTypeOptions.add(mi);
        idTypeOptions.add(hk);
        idTypeOptions.add(or);
        idTypeOptions.add(tw);
        idTypeOptions.add(se);
        idTypeOptions.add(sx);
        idTypeOptions.add(rp);

        // 对Spinner进行初始化
        BasicAdapter sexAdapter = new BasicAdapter(this, sexOptions);
        sexSpinner.setAdapter(sexAdapter);
        BasicAdapter psgType = new BasicAdapter(this, psgTypeOptions);
        psgTypeSpinner.setAdapter(psgType);
        BasicAdapter idType = new BasicAdapter(this, idTypeOptions);
        idTypeSpinner.setAdapter(idType);

        issueCountryOptions = new ArrayList<KeyValue>();
        // With no loaded country list, the two country spinners get no adapter and both adapters
        // stay null.
        if (JApplication.keyValues != null && JApplication.keyValues.size() > 0) {
            issueCountryOptions.clear();
            issueCountryOptions.addAll(JApplication.keyValues);

            issueCountryAdapter = new BasicAdapter(this, issueCountryOptions);
            issueCountrySpinner.setAdapter(issueCountryAdapter);
            nationalityAdapter = new BasicAdapter(this, issueCountryOptions);
            nationalitySpinner.setAdapter(nationalityAdapter);
        }


        // For trip type "I" the ID type is fixed to passport (index 2), and the spinner is
        // disabled so it cannot be changed.
        if ("I".equals(tripType)) {
            idTypeSpinner.setSelection(2, true);
            idTypeSpinner.setEnabled(false);
        }

    }

    // 绑定事件监听器
    private void bindListeners() {
        // 初始化默认值
        Calendar calendar = Calendar.getInstance();
        defaultYear = calendar.get(Calendar.YEAR) - 10;
        defaultMonth = calendar.get(Calendar.MONTH);
        defaultDay = calendar.get(Calendar.DAY_OF_MONTH);

        expiryView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker opens on today, and setMinDate with the current time blocks earlier
                // days, so an expiry date cannot lie in the past.
                Calendar ca = Calendar.getInstance();
                DatePickerDialog dpd = new DatePickerDialog(AddChild_InputChildInfoActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker arg0, int arg1,
                                                  int arg2, int arg3) {
                                String year = arg1 + "";
                                // DatePicker months are zero-based, hence the +1. Month and day
                                // are zero-padded to two digits, so month index 2 and day 5 give
                                // the year followed by "0305".
                                int month = arg2 + 1;
                                String month2 = "";
                                if (month > 9) {
                                    month2 = month + "";
                                } else {
                                    month2 = "0" + month;
                                }

                                String day2 = "";
                                if (arg3 > 9) {
                                    day2 = arg3 + "";
                                } else {
                                    day2 = "0" + arg3;
                                }
                                String dates = year + month2 + day2;

                                // The expiry date is kept only as this view's text; submit reads
                                // it back from here.
                                expiryView.setText(dates);
                            }
                        }, ca.get(Calendar.YEAR),
                        ca.get(Calendar.MONTH),
                        ca.get(Calendar.DAY_OF_MONTH));

                dpd.getDatePicker().setMinDate(ca.getTime().getTime());
                dpd.show();
            }
        });

        birthdayView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DatePickerDialog dpd = new DatePickerDialog(AddChild_InputChildInfoActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker arg0, int arg1,
                                                  int arg2, int arg3) {
                                // Builds the same yyyyMMdd layout as the expiry picker.
                                StringBuffer buffer = new StringBuffer();
                                buffer.append(arg1);
                                if ((arg2 + 1) < 10) {
                                    buffer.append("0").append((arg2 + 1));
                                } else {
                                    buffer.append((arg2 + 1));
                                }
                                if (arg3 < 10) {
                                    buffer.append("0").append((arg3));
                                } else {
                                    buffer.append((arg3));
                                }

                                birthdayView.setText(buffer.toString());
                                // The birthday goes onto the Passenger at once; submit passes it
                                // to the birthday/type check.
                                passenger.setBirthday(buffer.toString());
                                // 注意这里month默认从0开始
                                defaultYear = arg1;
                                defaultMonth = arg2;
                                defaultDay = arg3;
                            }
                        }, defaultYear, defaultMonth, defaultDay);
                dpd.show();
            }
        });

        sexSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long arg3) {
                // Stores the selected option's code, M or F, on the Passenger.
                passenger
                        .setSex((String) sexOptions.get(position).getValue());
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        psgTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long arg3) {
                // Stores CHD or INF; on submit, notRightBirthDay compares this against the
                // birthday.
                passenger.setPsgtype((String) psgTypeOptions.get(position)
                        .getValue());
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        idTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long arg3) {
                KeyValue keyValue = (KeyValue) idTypeOptions.get(position);
                // selectedIdType drives submit's passport and ID-card branches, while the same
                // code stored on the Passenger drives the later ID-number check.
                selectedIdType = keyValue.getValue().toString();

                // 当选择护照时，需要录入签发国家、国籍、有效期
                if ("PP".equals(selectedIdType)) {
                    // visaLayout holds the passport-only inputs.
                    visaLayout.setVisibility(LinearLayout.VISIBLE);
                } else {
                    visaLayout.setVisibility(LinearLayout.GONE);
                }
                // 设置证件类型
                passenger.setIdtype((String) idTypeOptions.get(position)
                        .getValue());
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Names are trimmed and upper-cased before any check, so the letters-only passport
                // rule is tested on uppercase text.
                String inputLastName = lastNameInput.getText().toString().trim().toUpperCase();
                String inputFirstName = firstNameInput.getText().toString().trim().toUpperCase();
                if (TextUtils.isEmpty(inputLastName) || TextUtils.isEmpty(inputFirstName)) {
                    ViewTool.showToastMsg(AddChild_InputChildInfoActivity.this, "姓名不能为空");
                    return;
                }

                // For a passport, both name parts must be letters only; spaces, digits or Chinese
                // characters fail.
                if ("PP".equals(selectedIdType) && (!inputLastName.matches("[A-Za-z]+") || !inputFirstName.matches("[A-Za-z]+"))) {
                    ViewTool.showToastMsg(AddChild_InputChildInfoActivity.this, "护照姓名必须为英文");
                    return;
                }

                // Any Latin letter in either part gives "LAST/FIRST", so "zhang" and "san" become
                // "ZHANG/SAN". Otherwise the two parts are joined with no separator.
                if (inputLastName.matches(".*[a-zA-Z]+.*")
                        || inputFirstName.matches(".*[a-zA-Z]+.*")) {
                    passenger.setName(inputLastName + "/"
                            + inputFirstName);
                } else {
                    passenger.setName(inputLastName + inputFirstName);
                }

                passenger.setFirstname(inputFirstName);
                passenger.setLastname(inputLastName);

                String idNo = idNoInput.getText().toString().trim();
                if (TextUtils.isEmpty(idNo)) {
                    ViewTool.showToastMsg(AddChild_InputChildInfoActivity.this, "证件号不能为空");
                    return;
                }
                if ("PP".equals(selectedIdType)) {
                    // Passport numbers must be 5 to 15 ASCII letters or digits. ID cards only need
                    // exactly 18 characters here, and notIDNum checks their content later. Other
                    // ID types only need to be non-empty.
                    if (!idNo.matches("[0-9A-Za-z]{5,15}")) {
                        ViewTool.showToastMsg(AddChild_InputChildInfoActivity.this, "护照由5-15位数字或字母组成");
                        return;
                    }
                } else if ("NI".equals(selectedIdType)) {
                    if (idNo.length() != 18) {
                        ViewTool.showToastMsg(AddChild_InputChildInfoActivity.this, "身份证号码必须是18位");
                        return;
                    }
                }
                passenger.setIdno(idNo);

                // Ends the submit when this utility reports an empty required Passenger field.
                if (EditTextVerifyUtils.hasNull(
                        AddChild_InputChildInfoActivity.this, passenger)) {
                    return;
                }

                // 其他证件无需录入签发国家、国籍、有效期
                if ("PP".equals(selectedIdType)) {
                    // The expiry text is empty when the expiry picker was never used.
                    if (TextUtils.isEmpty(expiryView.getText().toString().trim())) {
                        ViewTool.showToastMsg(AddChild_InputChildInfoActivity.this,
                                "证件有效期不能为空");
                        return;
                    }

                    if (issueCountryAdapter == null || nationalityAdapter == null) {
                        ViewTool.showToastMsg(AddChild_InputChildInfoActivity.this,
                                "签发国家和国籍不能为空");
                        return;
                    }

                    // 证件到期时间
                    passenger.setPie(expiryView.getText().toString().trim());
                    // Reads the selected item through the adapter, so the spinner position maps
                    // into the shared country list; its value is the code stored.
                    KeyValue ki = (KeyValue) issueCountryAdapter
                            .getItem(issueCountrySpinner
                                    .getSelectedItemPosition());
                    String issuecountry = ki.getValue().toString();
                    // 签发国家
                    passenger.setIssuecountry(issuecountry);
                    KeyValue kn = (KeyValue) nationalityAdapter
                            .getItem(nationalitySpinner
                                    .getSelectedItemPosition());
                    String nationlity = kn.getValue().toString();
                    // 国籍
                    passenger.setNationlity(nationlity);
                } else {
                    // Non-passport IDs clear any passport values left on the Passenger by an
                    // earlier passport submit.
                    passenger.setPie("");
                    passenger.setIssuecountry("");
                    passenger.setNationlity("");
                }

                // 验证身份证号码
                if (passenger.getIdtype().equals("NI")) {
                    if (EditTextVerifyUtils.notIDNum(idNoInput)) {
                        return;
                    }
                }

                // 验证出生日期和旅客类型的匹配
                if (EditTextVerifyUtils.notRightBirthDay(
                        AddChild_InputChildInfoActivity.this,
                        passenger.getBirthday(), goDate,
                        passenger.getPsgtype())) {
                    // Reached when the birthday does not fit CHD or INF, judged against goDate.
                    return;
                }

                Log.d("----", passenger.toString());

                // The Passenger travels as the "child" extra; order id, adult name and trip type
                // pass along unchanged.
                Intent intent = new Intent(AddChild_InputChildInfoActivity.this,
                        AddChild_SelectServiceActivity.class);
                intent.putExtra("orderid", orderId);
                intent.putExtra("psgname", psgName);
                intent.putExtra("child", passenger);
                intent.putExtra("tt", tripType);
                startActivity(intent);
            }
        });
    }

    private void findViews() {
        // All views come from new_inputchildactivity, so this must run after setContentView.
        nameLabel = (TextView) findViewById(R.id.name_label);
        lastNameInput = (EditText) findViewById(R.id.last_name_input);
        firstNameInput = (EditText) findViewById(R.id.first_name_input);
        sexSpinner = (Spinner) findViewById(R.id.sex_spinner);
        issueCountrySpinner = (Spinner) findViewById(R.id.issuecountry_spinner);
        nationalitySpinner = (Spinner) findViewById(R.id.nationality_spinner);
        psgTypeSpinner = (Spinner) findViewById(R.id.psgtype_spinner);
        birthdayView = (TextView) findViewById(R.id.birthday_text);
        expiryView = (TextView) findViewById(R.id.expiry_text);
        idTypeSpinner = (Spinner) findViewById(R.id.idtype_spinner);
        idNoInput = (EditText) findViewById(R.id.idnum_input);
        submitButton = (Button) findViewById(R.id.submit_button);
        // 布局
        visaLayout = (LinearLayout) findViewById(R.id.visa_layout);
    }

}
