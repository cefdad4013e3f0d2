/*
 * Shows the results of a flight status query, passed in the "data" extra as a JSON string.
 * onCreate reads that string's "foc" array into focArray, which the inner adapter reads on every
 * call. Each array element becomes one group row (flight number, origin, arrival, status) with
 * exactly one child row holding the same element's times and notes. Expanding a group collapses
 * all others, and a single result is expanded at once.
 */
package com.garbenia.booking.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.ui.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 航班动态结果
 */
public class DynamicInfoShow extends BaseActivity {

    private View resultContainer;
    private View noDataView;
    private ExpandableListView resultList;
    private ExpandableFlightAdapter flightAdapter;

    /**
     * Stays null when the reply has no "foc" key; the adapter is created only when this array is
     * non-empty.
     */
    private JSONArray focArray = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_info_show);

        ActionBarUtils.setAll(this, "航班动态");
        slidingMenu = SlidingMenuTool.setSlidingMenu(this);

        resultContainer = findViewById(R.id.flightResult);
        noDataView = findViewById(R.id.noFlightData);
        resultList = (ExpandableListView) findViewById(R.id.focList);
        resultList.setGroupIndicator(null);
        // Keeps at most one flight open, because expanding a group collapses every other group.
        // flightAdapter is set before any group exists, so it is non-null whenever this fires.
        resultList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                for (int i = 0; i < flightAdapter.getGroupCount(); i++) {
                    if (i != groupPosition) {
                        resultList.collapseGroup(i);
                    }
                }
            }
        });

        Intent intent = getIntent();

        try {
            String jsonStr = intent.getStringExtra("data");
            JSONObject jo = new JSONObject(jsonStr);
            if (!jo.isNull("foc")) {
                focArray = jo.getJSONArray("foc");
            }

            // Empty or missing results hide the result container and leave the no-data view
            // showing; results hide the no-data view instead. On a JSONException neither call
            // runs, so both views keep their layout state.
            if (focArray != null && focArray.length() > 0) {
                noDataView.setVisibility(View.GONE);
                flightAdapter = new ExpandableFlightAdapter();
                resultList.setAdapter(flightAdapter);
                // A lone flight is expanded straight away, so its details show without a tap.
                if (focArray.length() == 1) {
                    resultList.expandGroup(0);
                }
            } else {
                resultContainer.setVisibility(View.GONE);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private class ExpandableFlightAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return focArray.length();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Each flight has exactly one child: the detail row.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            try {
                return focArray.getJSONObject(groupPosition);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public JSONObject getChild(int groupPosition, int childPosition) {
            try {
                return focArray.getJSONObject(groupPosition);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Ids are plain positions, and hasStableIds returns false to match.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            JSONObject jo = (JSONObject) getGroup(groupPosition);
            // A new view is inflated on every call instead of reusing convertView.
            convertView = inflater.inflate(R.layout.group_item_foc, null);
            TextView flightNo = (TextView) convertView
                    .findViewById(R.id.flightNo);
            TextView ori = (TextView) convertView.findViewById(R.id.ori);
            TextView dest = (TextView) convertView.findViewById(R.id.dest);
            TextView status = (TextView) convertView.findViewById(R.id.status);
            try {
                flightNo.setText(jo.getString("flightno"));
                ori.setText(jo.getString("departure"));
                dest.setText(jo.getString("arrival"));
                // Delay is checked first, so a record flagged "D" in flg_delay and "C" in flg_cs
                // shows the delayed label. A record with neither flag gets " - ". A missing key
                // throws and leaves the status text as inflated.
                String flg_cs = jo.getString("flg_delay");
                if(flg_cs.equals("D")) {
                    status.setText("延误");
                }else {
                    String flg_cancel = jo.getString("flg_cs");
                    if (flg_cancel.equals("C")) {
                        status.setText("取消");
                    } else{
                        status.setText(" - ");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            JSONObject jo = getChild(groupPosition, childPosition);
            convertView = inflater.inflate(R.layout.item_dynamic_info_show,
                    null);
            TextView std = (TextView) convertView.findViewById(R.id.std);
            TextView etd = (TextView) convertView.findViewById(R.id.etd);
            TextView atd = (TextView) convertView.findViewById(R.id.atd);
            TextView sta = (TextView) convertView.findViewById(R.id.sta);
            TextView eta = (TextView) convertView.findViewById(R.id.eta);
            TextView ata = (TextView) convertView.findViewById(R.id.ata);
            TextView note = (TextView) convertView.findViewById(R.id.note);
            TextView delayTime = (TextView) convertView.findViewById(R.id.delay_time);

            try {
                // optString yields an empty string for a missing time, so absent times show blank
                // instead of throwing.
                std.setText(jo.optString("std"));
                etd.setText(jo.optString("etd"));
                atd.setText(jo.optString("atd"));
                sta.setText(jo.optString("sta"));
                eta.setText(jo.optString("eta"));
                ata.setText(jo.optString("ata"));
                // These two flags use getString, so if either is missing, the note and the delay
                // cause are left unset.
                String flag = jo.getString("flg_cs");
                String flagD = jo.getString("flg_delay");
                String desc="";
                // The local-time note appears only for cancelled or delayed flights; other flights
                // get an empty note.
                if("C".equals(flag)){
                    desc="航班时间为当地时间";
                }else if("D".equals(flagD)){
                    desc="航班时间为当地时间";
                }else {
                    desc="";
                }
                note.setText(desc);
                // delay_bussiness_cause is shown as is; a missing key throws and leaves the delay
                // text unset.
                desc = jo.getString("delay_bussiness_cause");
                delayTime.setText(desc);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Detail rows cannot be selected.
            return false;
        }

    }
}
