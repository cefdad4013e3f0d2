/*
 * Runs the flight status search screen. onCreate fills fixed query-type and date spinners and
 * starts a "line" request. handlePostedJsonRs turns that route list into lineList and the origin
 * spinner, and the origin listener rebuilds the destination spinner from lineList on each pick.
 * onClick reads the selected values and sends a "queryfoc" request. The same handler, keyed by the
 * tag string, then forwards the raw JSON reply to DynamicInfoShow. Position 0 of the query-type
 * spinner searches by cities and position 1 by flight number.
 */
package com.garbenia.booking.ui.home;

import android.app.ProgressDialog;
import android.content.Intent;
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
import com.garbenia.booking.ui.BaseActivity;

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
public class DynamicInfoQuery extends BaseActivity implements
        BasicAdapter.ListItemViewProvider, BasicAsyncTask.OnPostedJsonRsListener, View.OnClickListener {

    private Spinner queryTypeSpinner;
    private View cityLayout;
    private View flightNoLayout;
    private Spinner oriSpinner;
    private Spinner destSpinner;
    private EditText flightNoEdit;
    private Spinner dateSpinner;
    private Button queryButton;

    private String lineUrl = HttpClientUtil.BASEURL + "/GetFlightLine";
    private String focUrl = HttpClientUtil.BASEURL + "/QueryFoc";

    private BaseAdapter queryTypeAdapter;
    private BaseAdapter oriAdapter;
    private BaseAdapter destAdapter;
    private BaseAdapter dateAdapter;

    /**
     * Holds every route parsed from the "line" reply, in response order; the origin listener reads
     * it to derive destinations.
     */
    private List<LineInfo> lineList = new ArrayList<LineInfo>();

    /**
     * Created only in onClick for the "queryfoc" request, so it stays null while the initial route
     * list loads.
     */
    private ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_info_query);

        ActionBarUtils.setAll(this, "航班动态");
        slidingMenu = SlidingMenuTool.setSlidingMenu(this);

        queryTypeSpinner = (Spinner) findViewById(R.id.queryTypeSpinner);
        cityLayout = findViewById(R.id.cityLayout);
        flightNoLayout = findViewById(R.id.flightNoLayout);
        oriSpinner = (Spinner) findViewById(R.id.oriSpinner);
        destSpinner = (Spinner) findViewById(R.id.destSpinner);
        flightNoEdit = (EditText) findViewById(R.id.flightNoEdit);
        dateSpinner = (Spinner) findViewById(R.id.dateSpinner);
        queryButton = (Button) findViewById(R.id.queryButton);

        // Only the list positions of these two entries drive behaviour, because the listener and
        // onClick compare positions 0 and 1; their values are never sent.
        List<KeyValue> list = new ArrayList<KeyValue>();
        KeyValue kv1 = new KeyValue("按城市名", "1");
        KeyValue kv2 = new KeyValue("按航班号", "2");
        list.add(kv1);
        list.add(kv2);
        queryTypeAdapter = new BasicAdapter(this, list);
        queryTypeSpinner.setAdapter(queryTypeAdapter);

        List<KeyValue> dList = new ArrayList<KeyValue>();
        // The calendar is shifted in place, so each add is relative to the previous one: -1 gives
        // yesterday, +2 from there gives tomorrow, and +1 more gives the day after. The spinner
        // order is therefore today, yesterday, tomorrow, day after, and each value is a yyyyMMdd
        // string sent as flightdate.
        Calendar calendar = Calendar.getInstance();
        KeyValue today = new KeyValue("今天", DateUtils.parseDateToString(
                calendar.getTime(), "yyyyMMdd"));
        calendar.add(Calendar.DATE, -1);
        KeyValue yester = new KeyValue("昨天", DateUtils.parseDateToString(
                calendar.getTime(), "yyyyMMdd"));
        calendar.add(Calendar.DATE, 2);
        KeyValue tomorrow = new KeyValue("明天", DateUtils.parseDateToString(
                calendar.getTime(), "yyyyMMdd"));
        calendar.add(Calendar.DATE, 1);
        KeyValue nextTomorrow = new KeyValue("后天", DateUtils.parseDateToString(
                calendar.getTime(), "yyyyMMdd"));
        dList.add(today);dList.add(yester);dList.add(tomorrow);dList.add(nextTomorrow);
        dateAdapter = new BasicAdapter(this,dList);
        dateSpinner.setAdapter(dateAdapter);

        queryButton.setOnClickListener(this);

        queryTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // Only one of the two input blocks is visible at a time, matching the chosen mode.
                if(position==0) {
                    flightNoLayout.setVisibility(View.GONE);
                    cityLayout.setVisibility(View.VISIBLE);
                }

                if(position==1){
                    cityLayout.setVisibility(View.GONE);
                    flightNoLayout.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        oriSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The chosen origin's value is its code; the leading "所有" entry has an empty
                // value, meaning any origin.
                KeyValue kv = (KeyValue) oriAdapter.getItem(position);
                String ori = kv.getValue().toString();
                String name = kv.getKey();

                // Destination choices start with the "所有" entry, whose empty value means any
                // destination. Example with routes A→B, A→C and D→B: an empty origin gives 所有, B,
                // C; origin A gives 所有, B, C; origin D gives 所有, B.
                List<KeyValue> list = new ArrayList<KeyValue>();
                KeyValue allCity = new KeyValue("所有","");
                list.add(allCity);

                // For any origin, destinations are deduplicated by code with a linear scan over
                // the list built so far, so each city appears once in first-seen order.
                if(TextUtils.isEmpty(ori)) {
                    for (int i = 0; i < lineList.size(); i++) {
                        LineInfo line = lineList.get(i);
                        boolean isExits = false;
                        for (int j = 0; j < list.size(); j++) {
                            KeyValue keyValue = list.get(j);
                            if (keyValue.getValue().equals(line.getDest())) {
                                isExits = true;
                                break;
                            }
                        }
                        if(!isExits) {
                            KeyValue city = new KeyValue(line.getDestcname(),line.getDest());
                            list.add(city);
                        }
                    }
                }else{
                    // For a specific origin, every matching route adds its destination directly,
                    // with no duplicate check.
                    for (int i = 0; i < lineList.size(); i++) {
                        LineInfo line = lineList.get(i);
                        if(line.getOri().equals(ori)){
                            KeyValue kv1 = new KeyValue(line.getDestcname(),line.getDest());
                            list.add(kv1);
                        }
                    }
                }

                // destAdapter is created only here, so it stays null until the origin spinner has
                // data and reports a selection.
                destAdapter = new BasicAdapter(DynamicInfoQuery.this,list,"list");
                destSpinner.setAdapter(destAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The tag "line" comes back to handlePostedJsonRs and selects the route branch there.
        new BasicAsyncTask(this, "line").execute(lineUrl);
    }

    @Override
    public View defineItemView(Object data, View convertView,
                               ViewGroup viewGroup, String tag) {
        // Builds a fresh row on each call. Only the KeyValue key is shown, and the row height is
        // 50dp converted to pixels.
        KeyValue kv = (KeyValue) data;
        TextView label = (TextView) inflater.inflate(R.layout.item_dynamic_info, null);
        label.setText(kv.getKey());
        AbsListView.LayoutParams lbLp = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, ViewTool.dip2px(this, 50.0F));
        label.setLayoutParams(lbLp);
        return label;
    }

    @Override
    public void handlePostedJsonRs(JSONObject jo, String tag) {
        try {
            // The dialog is dismissed first, so the mask closes on every outcome, including
            // timeout and error replies.
            if (progressDialog != null)
                progressDialog.dismiss();

            // A non-null "timeout" key marks a failed network call; nothing else is read from such
            // a reply.
            if (!jo.isNull("timeout")) {
                ViewTool.buildAlertDialog(this, "网络异常");
                return;
            }
            // An absent or null "errorcode" means success; otherwise "errordesc" is shown as a
            // toast.
            if (jo.isNull("errorcode")) {
                if (tag.equals("line")) {
                    JSONArray lineArray = jo.getJSONArray("line");
                    List<KeyValue> list = new ArrayList<KeyValue>();
                    KeyValue allCity = new KeyValue("所有","");
                    list.add(allCity);

                    // With an empty route array, oriAdapter stays null. Neither the origin nor the
                    // destination spinner gets items, and city queries send null codes.
                    if (lineArray.length() > 0) {
                        for (int i = 0; i < lineArray.length(); i++) {
                            JSONObject lo = lineArray.getJSONObject(i);
                            LineInfo lineInfo = parseLineInfo(lo);
                            lineList.add(lineInfo);

                            // Origins are deduplicated by code after the "所有" entry, and the first
                            // occurrence wins. Example: routes A→B, A→C and D→B give 所有, A, D.
                            boolean isExits = false;
                            for (int j = 0; j < list.size(); j++) {
                                KeyValue keyValue = list.get(j);
                                if (keyValue.getValue().equals(lineInfo.getOri())) {
                                    isExits = true;
                                    break;
                                }
                            }
                            if(!isExits) {
                                KeyValue city = new KeyValue(lineInfo.getOricname(),lineInfo.getOri());
                                list.add(city);
                            }
                        }
                        oriAdapter = new BasicAdapter(this,list,"list");
                        oriSpinner.setAdapter(oriAdapter);
                    }
                }else if(tag.equals("queryfoc")){
                    Intent intent = new Intent(this,DynamicInfoShow.class);
                    // The whole reply is passed on as a string; DynamicInfoShow reads its "foc"
                    // array.
                    intent.putExtra("data",jo.toString());
                    startActivity(intent);
                }
            } else {
                String errordesc = jo.getString("errordesc");
                ViewTool.showToastMsg(this, errordesc);
            }
        } catch (Exception e) {
            // A JSONException, such as a missing field in parseLineInfo, stops the loop part way
            // and shows a parse-error toast; lineList keeps the routes added before it.
            if (e instanceof JSONException) {
                ViewTool.showToastMsg(this, "数据解析异常");
            }
        }
    }

    /**
     * Each of the six fields is read with getString, so any missing key throws JSONException to
     * the caller.
     */
    private LineInfo parseLineInfo(JSONObject lo) throws JSONException {
        LineInfo lineInfo = new LineInfo();
        lineInfo.setOri(lo.getString("ori"));
        lineInfo.setOricname(lo.getString("oricname"));
        lineInfo.setOriename(lo.getString("oriename"));
        lineInfo.setDest(lo.getString("dest"));
        lineInfo.setDestcname(lo.getString("destcname"));
        lineInfo.setDestename(lo.getString("destename"));
        return lineInfo;
    }

    /**
     * Returns null when the adapter has not been built yet; otherwise returns the value of the
     * selected KeyValue.
     */
    private String selectedValueOf(Spinner spinner,BaseAdapter adapter){
        if(adapter==null) return null;
        KeyValue query = (KeyValue) adapter.getItem(spinner.getSelectedItemPosition());
        String val = query.getValue().toString();
        return val;
    }

    @Override
    public void onClick(View v) {
        String flightNo = "";
        // Flight number mode needs a non-blank, trimmed flight number before any request is made.
        int queryType = queryTypeSpinner.getSelectedItemPosition();
        if(queryType==1){
            flightNo = flightNoEdit.getText().toString().trim();
            if(TextUtils.isEmpty(flightNo)){
                ViewTool.showToastMsg(this,"请输入航班号再查询");
                return;
            }
        }

        // All three values are read in both modes, but ori and dest are sent only in city mode.
        String flightdate = selectedValueOf(dateSpinner,dateAdapter);
        String ori = selectedValueOf(oriSpinner,oriAdapter);
        String dest = selectedValueOf(destSpinner,destAdapter);

        Map<String,Object> map = ViewTool.getParamsCon();
        map.put("flightdate",flightdate);
        // City mode sends the selected codes (empty for "所有") with an empty flightno. Flight mode
        // sends empty ori and dest with the typed number.
        if(queryType==0) {
            map.put("ori", ori);
            map.put("dest", dest);
            map.put("flightno", "");
        }

        if(queryType==1){
            map.put("ori", "");
            map.put("dest", "");
            map.put("flightno", flightNo);
        }

        // The mask is shown before the request and closed again in handlePostedJsonRs.
        progressDialog = ViewTool.showLayerMask(this);
        new BasicAsyncTask(this,"queryfoc").execute(focUrl,map);
    }
}
