/*
 * Runs the flight-status search screen, by route (origin and destination) or by flight number, for
 * yesterday through the day after tomorrow. onCreate builds the date list, the mode tabs and the
 * origin listener, then requests the route list tagged "line". Both server replies come back
 * through handlePostedJsonRs and are told apart by their tag. The "line" reply fills lineList and
 * the origin spinner. Picking an origin rebuilds the destination spinner from lineList. The search
 * button sends a "queryfoc" request whose fields depend on searchByFlightNo, and the reply is
 * passed as a JSON string to DynamicInfoShow.
 */
package com.garbenia.booking.ui;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.model.KeyValue;
import com.garbenia.booking.model.LineInfo;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.BasicAdapter;
import com.garbenia.booking.tools.BasicAsyncTask;
import com.garbenia.booking.tools.DateUtils;
import com.garbenia.booking.tools.HttpClientUtil;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.ViewTool;
import com.garbenia.booking.ui.home.DynamicInfoShow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 航班动态查询
 */
public class NewDynamicInfoQuery extends BaseActivity
        implements
        BasicAdapter.ListItemViewProvider,
        BasicAsyncTask.OnPostedJsonRsListener,View.OnClickListener{


    private Spinner originSpinner,destSpinner,dateSpinner;
    /**
     * originAdapter stays null until a non-empty route list arrives, and destAdapter until an
     * origin is selected; getSelectedValue returns null for a null adapter.
     */
    private BaseAdapter originAdapter,destAdapter,dateAdapter;

    private View cityPanel, flightNoPanel;
    private EditText flightNoInput;
    private TextView cityTab, flightNoTab;
    private Button searchButton;

    private String lineUrl = HttpClientUtil.BASEURL + "/GetFlightLine";
    private String queryUrl = HttpClientUtil.BASEURL + "/QueryFoc";
    /**
     * Holds every route parsed from the "line" reply; the origin listener derives the destination
     * choices from it.
     */
    private List<LineInfo> lineList = new ArrayList<LineInfo>();
    /**
     * Set only when a search starts; the route request runs without a mask.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Toggled only by the two tabs; decides whether a search sends route codes or a flight number.
     */
    private boolean searchByFlightNo = false;
    /**
     * BasicAdapter callback: each row is a fresh TextView showing the KeyValue key, 50dp tall
     * converted to pixels; convertView and type are not used.
     */
    @Override
    public View defineItemView(Object obj, View convertView, ViewGroup parent,
                               String type) {
        KeyValue kv = (KeyValue) obj;
        TextView tv = (TextView) inflater.inflate(
                R.layout.home_spinner_defalut_text, null);
        tv.setText(kv.getKey());
        tv.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewTool.dip2px(this, 50)));
        return tv;
    }

    @Override
    public void handlePostedJsonRs(JSONObject rs, String ctag) {
        try {
            // Dismissed first, so a timeout or error reply also removes the search mask.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (!rs.isNull("timeout")) {
                ViewTool.buildAlertDialog(this,"网络异常");
                return;
            }
            // The presence of "errorcode" marks a failure, and the text shown comes from
            // "errordesc".
            if (!rs.isNull("errorcode")) {

                ViewTool.showToastMsg(this, rs.getString("errordesc"));
                return;
            }
            if (ctag.equals("line")) {

                JSONArray jsonLine = rs.getJSONArray("line");
                List<KeyValue> kvlist = new ArrayList<KeyValue>();
                // An empty value stands for "all origins"; the origin listener treats an empty
                // code as no filter.
                KeyValue kv = new KeyValue("所有", "");
                kvlist.add(kv);
                KeyValue kv1 = null;
                // With an empty array no adapter is set, and originAdapter stays null.
                if (jsonLine.length() > 0) {
                    for (int index = 0; index < jsonLine.length(); index++) {
                        JSONObject job = jsonLine.getJSONObject(index);
                        LineInfo line = parseLineInfo(job);
                        this.lineList.add(line);
                        boolean exist = false;
                        // Keeps one entry per origin code: routes A-B, A-C and B-A give the list
                        // 所有, A, B.
                        for (KeyValue keyVal : kvlist) {
                            if (keyVal.getValue().equals(line.getOri())) {
                                exist = true;
                                break;
                            }
                        }
                        if (!exist) {
                            kv1 = new KeyValue(line.getOricname(), line.getOri());
                            kvlist.add(kv1);
                        }
                    }
                    // Setting the adapter selects position 0, and the spinner reports that to the
                    // origin listener, which builds the first destination list.
                    originAdapter = new BasicAdapter(this, kvlist, "list");
                    originSpinner.setAdapter(originAdapter);

                }
            } else if (ctag.equals("queryfoc")) {
                Intent it = new Intent(this, DynamicInfoShow.class);
                // The whole reply goes to the next screen as a string extra named "data".
                it.putExtra("data", rs.toString());
                startActivity(it);
            }

        } catch (Exception e) {
            // Only JSON parsing failures get a message; other exceptions end the handler with no
            // feedback.
            if (e instanceof JSONException) {
                ViewTool.showToastMsg(this, "数据异常");
            }

        }
    }

    @Override
    public void onClick(View v) {
        //按航班号
        String flightNo="";
        // A flight number is required only in flight-number mode; route mode never reads the
        // input.
        if(searchByFlightNo){
            flightNo=flightNoInput.getText().toString().trim();
            if(TextUtils.isEmpty(flightNo)){
                ViewTool.showToastMsg(this,"请输入航班号再查询");
                return;
            }
        }

        String date=getSelectedValue(dateSpinner, dateAdapter);
        String ori=getSelectedValue(originSpinner, originAdapter);
        // Either value can be null if its spinner has no adapter yet.
        String dest=getSelectedValue(destSpinner, destAdapter);

        // Starts from ViewTool's common parameters and adds the selected yyyyMMdd date.
        Map<String,Object> conditions=ViewTool.getParamsCon();
        conditions.put("flightdate", date);

        // Fields for the inactive mode are sent as empty strings, so the server gets either a
        // route or a flight number but not both.
        if (!searchByFlightNo) {
            conditions.put("ori", ori);
            conditions.put("dest", dest);
            conditions.put("flightno", "");
        }
        if (searchByFlightNo) {
            conditions.put("ori", "");
            conditions.put("dest", "");
            conditions.put("flightno", flightNo);
        }
        // The mask stays until handlePostedJsonRs dismisses it when the reply arrives.
        progressDialog = ViewTool.showLayerMask(this);
        BasicAsyncTask task = new BasicAsyncTask(this, "queryfoc");
        task.execute(queryUrl, conditions);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_dynamic);
        ActionBarUtils.setAll(this, "航班动态");
        this.slidingMenu = SlidingMenuTool.setSlidingMenu(this);
        // 界面初始化
        cityTab = (TextView) findViewById(R.id.tabcity);
        flightNoTab = (TextView) findViewById(R.id.tabflight);

        cityPanel = (View) findViewById(R.id.citepanel);
        flightNoPanel = (View) findViewById(R.id.flightnopanel);

        originSpinner = (Spinner) findViewById(R.id.dynamicorig);
        destSpinner = (Spinner) findViewById(R.id.dynamicdest);
        flightNoInput = (EditText) findViewById(R.id.dynamicflightno);

        dateSpinner =(Spinner) findViewById(R.id.dynamicdate);
        searchButton=(Button)findViewById(R.id.search);
        bindTabListeners();
      //初始化航班号开关选择器
        KeyValue skc = new KeyValue("按城市名", "1");
        KeyValue ska = new KeyValue("按航班号", "2");
        List<KeyValue> skedCategoryList = new ArrayList<KeyValue>();
        skedCategoryList.add(skc);
        skedCategoryList.add(ska);
        BasicAdapter adapterCategory = new BasicAdapter(this, skedCategoryList);
        //初始化日期选择器
        List<KeyValue> kvlist = new ArrayList<KeyValue>();

        // One Calendar is moved step by step: from today T, -1 gives T-1, +2 gives T+1 and +1
        // gives T+2.
        Calendar c = Calendar.getInstance();
        // 今天
        KeyValue kv1 = new KeyValue("今天", DateUtils.parseDateToString(
                c.getTime(), "yyyyMMdd"));
        // 昨天
        c.add(Calendar.DATE, -1);
        KeyValue kv0 = new KeyValue("昨天", DateUtils.parseDateToString(
                c.getTime(), "yyyyMMdd"));
        // 明天
        c.add(Calendar.DATE, 2);
        KeyValue kv2 = new KeyValue("明天", DateUtils.parseDateToString(
                c.getTime(), "yyyyMMdd"));
        // 后天
        c.add(Calendar.DATE, 1);
        KeyValue kv3 = new KeyValue("后天", DateUtils.parseDateToString(
                c.getTime(), "yyyyMMdd"));
        // Today is added first, so it is the default date, even though yesterday appears later in
        // the list.
        kvlist.add(kv1);
        kvlist.add(kv0);
        kvlist.add(kv2);
        kvlist.add(kv3);

        dateAdapter = new BasicAdapter(this, kvlist);

        dateSpinner.setAdapter(dateAdapter);

        searchButton.setOnClickListener(this);
        originSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                KeyValue kv = (KeyValue) originAdapter.getItem(position);
                String selectedCode = kv.getValue().toString();
                String selectedName = kv.getKey();
                List<KeyValue> dataList = new ArrayList<KeyValue>();

                KeyValue tmp = new KeyValue("所有", "");
                dataList.add(tmp);
                boolean misfound = false;
                // An empty code (the "所有" entry) lists every distinct destination in lineList;
                // duplicates are skipped as in the origin list.
                if (TextUtils.isEmpty(selectedCode)) {

                    for (int i = 0; i < lineList.size(); i++) {
                        LineInfo lineInfo = lineList.get(i);
                        misfound = false;
                        for (int j = 0; j < dataList.size(); j++) {
                            KeyValue check = dataList.get(j);
                            if (check.getValue().equals(lineInfo.getDest())) {
                                misfound = true;
                                break;
                            }
                        }
                        if (!misfound) {
                            tmp = new KeyValue(lineInfo.getDestcname(),
                                    lineInfo.getDest());
                            dataList.add(tmp);
                        }
                    }
                } else {
                    // A specific origin lists the destinations of routes that start there, in
                    // lineList order, without removing duplicates.
                    for (int i = 0; i < lineList.size(); i++) {
                        LineInfo lineInfo = lineList.get(i);
                        if (lineInfo.getOri().equals(selectedCode)) {
                            tmp = new KeyValue(lineInfo.getDestcname(),
                                    lineInfo.getDest());
                            dataList.add(tmp);
                        }
                    }

                }
                destAdapter = new BasicAdapter(NewDynamicInfoQuery.this, dataList,
                        "list");
                destSpinner.setAdapter(destAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Started last, after the listeners exist; the reply reaches handlePostedJsonRs tagged
        // "line".
        BasicAsyncTask task = new BasicAsyncTask(this, "line");
        task.execute(lineUrl);

    }

    // 辅助函数
    private LineInfo parseLineInfo(JSONObject jsonlineinfo)
            throws JSONException {
        // All six keys are required: a missing one makes getString throw, which ends the loop in
        // handlePostedJsonRs with routes parsed so far already in lineList.
        LineInfo lineInfo = new LineInfo();
        lineInfo.setOri(jsonlineinfo.getString("ori"));
        lineInfo.setOricname(jsonlineinfo.getString("oricname"));
        lineInfo.setOriename(jsonlineinfo.getString("oriename"));
        lineInfo.setDest(jsonlineinfo.getString("dest"));
        lineInfo.setDestcname(jsonlineinfo.getString("destcname"));
        lineInfo.setDestename(jsonlineinfo.getString("destename"));

        return lineInfo;
    }


    /**
     * Each tab acts only when it switches mode, so tapping the active tab changes nothing.
     */
    private void bindTabListeners(){
        cityTab.setOnClickListener(new View.OnClickListener() {

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {
                if (NewDynamicInfoQuery.this.searchByFlightNo) {
                    cityTab.setBackgroundResource(R.drawable.tabin);
                    flightNoTab.setBackground(null);
                    cityTab.setTextColor(Color.rgb(255, 255, 255));
                    flightNoTab.setTextColor(Color.rgb(250, 125, 8));

                    flightNoPanel.setVisibility(View.GONE);
                    cityPanel.setVisibility(View.VISIBLE);
                    NewDynamicInfoQuery.this.searchByFlightNo = false;
                }
            }
        });
        flightNoTab.setOnClickListener(new View.OnClickListener() {

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {
                if (!NewDynamicInfoQuery.this.searchByFlightNo) {
                    flightNoTab.setBackgroundResource(R.drawable.tabout);
                    cityTab.setBackground(null);
                    flightNoTab.setTextColor(Color.rgb(255, 255, 255));
                    cityTab.setTextColor(Color.rgb(250, 125, 8));
                    // 界面切换
                    cityPanel.setVisibility(View.GONE);
                    flightNoPanel.setVisibility(View.VISIBLE);
                    NewDynamicInfoQuery.this.searchByFlightNo = true;

                }
            }
        });
    }
    /**
     * Returns the value of the selected KeyValue, for example "" for "所有" or a yyyyMMdd date from
     * the date spinner.
     */
    private String getSelectedValue(Spinner spinner,BaseAdapter adapter ){
        if(adapter==null){
            return null;
        }
        int selected=spinner.getSelectedItemPosition();
        String value=((KeyValue)adapter.getItem(selected)).getValue().toString();

        return value;
    }


}
