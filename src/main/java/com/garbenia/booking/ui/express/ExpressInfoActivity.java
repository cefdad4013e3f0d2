/*
 * Collects the recipient's name, phone, three-level region and street address for the passengers
 * handed in by the intent, then posts them as one JSON order to "/createMiOrd" and opens
 * ExpressInvoiceActivity with the reply. The lists provinces, cities and areas run in parallel:
 * index i is the same province in all three, and index j inside cities.get(i) and areas.get(i) is
 * the same city. The region picker's callback depends on that alignment. On submit, the checks run
 * in order and the first failed one ends the submission. The form values are then copied into
 * ExpressCommitParams and serialized with Gson.
 */
package com.garbenia.booking.ui.express;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.garbenia.booking.R;
import com.garbenia.booking.model.ExpressCommitParams;
import com.garbenia.booking.model.JsonBean;
import com.garbenia.booking.model.PassengerExpressInfo;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.AsyncHttpUtils;
import com.garbenia.booking.tools.EditTextVerifyUtils;
import com.garbenia.booking.tools.GestureDetectorHolder;
import com.garbenia.booking.tools.GetJsonDataUtil;
import com.garbenia.booking.tools.ParameterizedTypeImpl;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.StringPatternUtil;
import com.garbenia.booking.tools.Utils;
import com.garbenia.booking.tools.ViewTool;
import com.garbenia.booking.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpressInfoActivity extends BaseActivity {
    private EditText nameEdit;
    private EditText phoneEdit;
    private RadioButton expressYesButton;
    private RadioButton expressNoButton;
    private RadioButton otherYesButton;
    private RadioButton otherNoButton;
    private TextView provinceView;
    private TextView cityView;
    private TextView districtView;
    private EditText addressEdit;
    private EditText remarkEdit;
    private Button submitButton;
    /**
     * Set to "Y" when the yes button is checked and to an empty string when the no button is
     * checked. If neither button is checked, the field keeps its earlier value, which is null on
     * the first submit. otherSth below follows the same rule.
     */
    private String expressSth;
    private String otherSth;
    private String contactName;
    private String contactPhone;
    private String area;
    private String addressDetail;
    private String remark;
    /**
     * The raw passenger JSON from the "psg" extra. It is forwarded unchanged as the "result" extra
     * so the next screen can rebuild the same list.
     */
    private String passengerJson;
    private String randomStr;
    /**
     * Holds one sn per entry of passengers, in the same order, and is sent as the order's
     * passenger list.
     */
    private List<String> passengerSns = new ArrayList<>();
    /**
     * This list and the two below are filled only by initCityData and must keep the same province
     * order. The picker indexes all three with the same positions.
     */
    private ArrayList<JsonBean> provinces = new ArrayList<>();
    private ArrayList<ArrayList<String>> cities = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> areas = new ArrayList<>();
    List<PassengerExpressInfo> passengers = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express_info);
        ActionBarUtils.setAll(this, "收件信息");
        slidingMenu = SlidingMenuTool.setSlidingMenu(this);
        // Runs loadIntentData before the submit listener exists, so passengerSns and randomStr are
        // set before any order can be built. Runs initCityData first too, so showCityPicker always
        // sees the filled tables.
        initViews();
        loadIntentData();
        initCityData();
        setListeners();
    }

    private void setListeners() {
        provinceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GestureDetectorHolder.hide_keyboard_from(ExpressInfoActivity.this, provinceView);
                showCityPicker();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Checks the network before any field, so nothing is validated or sent while
                    // offline.
                    if (!Utils.isNetWorkAvailable(ExpressInfoActivity.this)) {
                        ViewTool.buildAlertDialog(ExpressInfoActivity.this, Utils.NETWORKERROR);
                        return;
                    }
                    // Each verifier returns true when its field fails, and that return ends the
                    // click. The order is name, phone present, phone format, the three region
                    // fields, then the street address.
                    if(EditTextVerifyUtils.hasUserNameNull(nameEdit)){
                        return;
                    }
                    if(EditTextVerifyUtils.hasNull(phoneEdit)){
                        return;
                    }
                    if(EditTextVerifyUtils.notPhone(phoneEdit)){
                        return;
                    }
                    // The province, city and district views are filled only by the picker, so this
                    // check also covers the case where the picker was never used.
                    if(EditTextVerifyUtils.hasUserAddress(new TextView[]{provinceView,cityView,districtView})){
                        return;
                    }
                    if(EditTextVerifyUtils.hasUserAddress(new EditText[]{addressEdit})){
                        return;
                    }
                    if(otherYesButton.isChecked()) {
                        otherSth = "Y";
                    }
                    if(otherNoButton.isChecked()) {
                        otherSth = "";
                    }

                    if(expressYesButton.isChecked()) {
                        expressSth = "Y";
                    }
                    if(expressNoButton.isChecked()) {
                        expressSth = "";
                    }
                    contactName = nameEdit.getText().toString().trim();
                    contactPhone = phoneEdit.getText().toString().trim();
                    area = provinceView.getText().toString().trim()+cityView.getText().toString().trim()+districtView.getText().toString().trim();
                    addressDetail = addressEdit.getText().toString().trim();
                    remark = remarkEdit.getText().toString().trim();
                    ExpressCommitParams expressCommitParams = new ExpressCommitParams();
                    expressCommitParams.setPsgs(passengerSns);
                    expressCommitParams.setContact(contactName);
                    expressCommitParams.setCtp(contactPhone);
                    expressCommitParams.setCta(area+addressDetail);
                    expressCommitParams.setCtr(remark);
                    expressCommitParams.setRandomStr(randomStr);
                    expressCommitParams.setExpSth(expressSth);
                    expressCommitParams.setOthSth(otherSth);
                    Gson paramsGson = new Gson();
                    String jsonParams = paramsGson.toJson(expressCommitParams);
                    // Encodes the body as UTF-8 so non-ASCII names and addresses keep their
                    // characters.
                    StringEntity jsonEntity = new StringEntity(jsonParams,"UTF-8");
                    // The callback uses copies of the contact fields taken here, so the next screen
                    // receives the details that were sent with this order.
                    final String sentName = contactName;
                    final String sentPhone = contactPhone;
                    final String sentArea = area;
                    final String sentAddress = addressDetail;
                    final String sentRemark = remark;
                    // The post returns at once; the handler below runs later, after the server
                    // replies.
                    AsyncHttpUtils.post(ExpressInfoActivity.this, "/createMiOrd", jsonEntity, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            try {
                                // org.json's getString throws when "oid" is missing. The catch
                                // then shows the whole reply in a dialog instead of opening the
                                // next screen.
                                String oid = response.getString("oid");
                                Intent intent = new Intent(ExpressInfoActivity.this,ExpressInvoiceActivity.class);
                                intent.putExtra("oid",oid);
                                intent.putExtra("response",response.toString());
                                intent.putExtra("result",passengerJson);
                                intent.putExtra("name",sentName);
                                intent.putExtra("phone",sentPhone);
                                intent.putExtra("area",sentArea);
                                intent.putExtra("address",sentAddress);
                                intent.putExtra("remark",sentRemark);
                                startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ViewTool.buildAlertDialog(ExpressInfoActivity.this,response.toString());
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Splits the parsed provinces into the city-name and area-name tables the three-column picker
     * needs. If parsing yields nothing, both tables stay empty.
     */
    private void initCityData() {
        String provinceJsonData = new GetJsonDataUtil().getJson(this, "province.json");
        ArrayList<JsonBean> jsonBean1 = parseProvinceJson(provinceJsonData);
        provinces = jsonBean1;
        /**
         * 添加城市
         */
        for (int i=0;i< jsonBean1.size();i++) {
            ArrayList<String> cityList = new ArrayList<>();
            ArrayList<ArrayList<String>> provinceAreaList = new ArrayList<>();
            for (int j=0;j<jsonBean1.get(i).getCityList().size();j++) {
                String cityName = jsonBean1.get(i).getCityList().get(j).getName();
                cityList.add(cityName);
                ArrayList<String> cityAreaList = new ArrayList<>();

                // A city with a null or empty area list gets a single "" entry, so the third
                // column always has an item at index 0. For example, a province whose second city
                // has no areas gives [[a1, a2], [""]].
                if (jsonBean1.get(i).getCityList().get(j).getArea() == null
                        ||jsonBean1.get(i).getCityList().get(j).getArea().size()==0) {
                    cityAreaList.add("");
                }else {
                    cityAreaList.addAll(jsonBean1.get(i).getCityList().get(j).getArea());
                }
                provinceAreaList.add(cityAreaList);
            }

            cities.add(cityList);
            areas.add(provinceAreaList);
        }
    }

    private void initViews() {
        nameEdit = (EditText) findViewById(R.id.contact_name_edit);
        phoneEdit = (EditText) findViewById(R.id.contact_phone_edit);
        provinceView = (TextView) findViewById(R.id.contact_province_edit);
        cityView = (TextView) findViewById(R.id.contact_city_edit);
        districtView = (TextView) findViewById(R.id.contact_district_edit);
        addressEdit = (EditText) findViewById(R.id.contact_addr_edit);
        remarkEdit = (EditText) findViewById(R.id.contact_remark_edit);
        submitButton = (Button) findViewById(R.id.express_submit_btn);
        otherYesButton = (RadioButton) findViewById(R.id.tv_status_yes);
        otherNoButton = (RadioButton) findViewById(R.id.tv_status_no);
        expressYesButton = (RadioButton) findViewById(R.id.tv_sth_yes);
        expressNoButton = (RadioButton) findViewById(R.id.tv_sth_no);
        StringPatternUtil.setTextViewMaxLength(30,nameEdit);
        StringPatternUtil.setTextViewMaxLength(50,addressEdit);
        StringPatternUtil.setTextViewMaxLength(50,remarkEdit);

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(StringPatternUtil.isSpecialChar(nameEdit.getText().toString().trim())){
                    nameEdit.setError("不可输入特殊字符");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Builds a new three-level picker on each click, from the tables filled in onCreate.
     */
    private void showCityPicker() {
        OptionsPickerBuilder pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String opt1tx = provinces.get(options1).getPickerViewText();

                // The three selected positions index the same parallel lists in turn. This works
                // only while cities and areas keep the province and city order of provinces.
                String opt2tx = cities.get(options1).get(option2);

                provinceView.setText(opt1tx);
                cityView.setText(opt2tx);
                // For a city with no areas, the stored "" is chosen, so the district view is left
                // empty.
                districtView.setText(areas.get(options1).get(option2).get(options3));
            }
        });

        OptionsPickerView pvOptions1 = pvOptions.setTitleText("城市选择").setDividerColor(Color.BLACK).setTextColorCenter(Color.BLACK).setContentTextSize(20).build();
        pvOptions1.setPicker(provinces, cities,areas);//二级选择器，三级选择
        pvOptions1.show();
    }

    /**
     * Parses each array element with Gson into a JsonBean. Any exception, such as malformed JSON
     * or a non-object element for which optJSONObject returns null, is printed. The method then
     * returns the entries parsed up to that point, which may be none.
     */
    public ArrayList<JsonBean> parseProvinceJson(String result) {
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return detail;
    }

    private void loadIntentData() {
        passengerJson = getIntent().getStringExtra("psg");
        randomStr = getIntent().getStringExtra("randomStr");
        // passengerSns is filled from the parsed passengers in the same order, one sn each.
        passengers = parseList(passengerJson,PassengerExpressInfo.class);
        for(int i = 0;i<passengers.size();i++){
            String sn = passengers.get(i).getSn();
            passengerSns.add(sn);
        }
    }

    /**
     * Gson parses json against the type that ParameterizedTypeImpl builds from clazz. The result
     * is returned through an unchecked conversion to List<T>, so T must match clazz.
     */
    public <T> List<T> parseList(String json,Class clazz) {
        ParameterizedTypeImpl type = new ParameterizedTypeImpl(clazz);
        return new Gson().fromJson(json, type);
    }
}
