/*
 * Shows flight status results received from the query screen. onCreate parses the string extra
 * "data" and takes its foc array. It then either hides the list container, leaving the no-data
 * view, or binds an ExpandableAdapter over that array. Each flight is one group showing flight
 * number, departure and arrival, with one child showing its date, times and further details.
 * Expanding a group collapses every other one, so at most one is open.
 */
package com.garbenia.booking.ui;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicInfoShow extends BaseActivity
{
    /**
     * m_exlistview is hidden when there are no results and m_nodata when there are; on a parse
     * error neither view is changed.
     */
    private View m_exlistview,m_nodata;
    private ExpandableListView m_expandable;
    private ExpandableAdapter m_exAdapter;
    /**
     * The foc array that the adapter reads. It stays null if the key is absent, and the adapter is
     * only created when the array holds at least one entry, so getGroupCount never sees null.
     */
    private JSONArray m_jdatas=null;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
       
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_show);
        // 设置标题栏
        ActionBarUtils.setAll(this, "航班动态");
        // 加载侧拉菜单
        slidingMenu = SlidingMenuTool.setSlidingMenu(this);
        
        m_exlistview=findViewById(R.id.dynamic_expandable);
        m_nodata=findViewById(R.id.dynamic_show_nodata);
        m_expandable=(ExpandableListView)findViewById(R.id.dynamic_show_datas);
        m_expandable.setGroupIndicator(null);
        m_expandable.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
        {

            @Override
            public void onGroupExpand(int groupPosition)
            {
                // Closing all other groups keeps at most one flight's details open at a time.
                for(int i=0;i<m_exAdapter.getGroupCount();i++)
                {
                    if(i!=groupPosition)
                    {
                        m_expandable.collapseGroup(i);
                    }
                }
                
            }
        });

        Intent it=this.getIntent();
        JSONObject l_jdata;
        try
        {
            l_jdata = new JSONObject(it.getStringExtra("data"));
            // isNull is true both for a missing key and for a JSON null; in either case m_jdatas
            // stays null and only the no-data view remains visible.
            if(!l_jdata.isNull("foc"))
            {
                m_jdatas=l_jdata.getJSONArray("foc");
            }
            if(m_jdatas==null || m_jdatas.length()<=0)
            {
                m_exlistview.setVisibility(View.GONE);
            }
            else
            {
                m_nodata.setVisibility(View.GONE);
                m_exAdapter=new ExpandableAdapter();
                m_expandable.setAdapter(m_exAdapter);
                // A single result is expanded right away so its details show without a tap.
                if(m_jdatas.length()==1)
                {
                    m_expandable.expandGroup(0);
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    private class ExpandableAdapter  extends BaseExpandableListAdapter
    {

        /**
         * Ignores childPosition: since each group has one child, the child is the same flight
         * object as the group; a JSON error returns null.
         */
        @Override
        public JSONObject getChild(int groupPosition, int childPosition)
        {
            JSONObject jsonObject = null;
            try
            {
                jsonObject = m_jdatas.getJSONObject(groupPosition);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition)
        {
            // Always 0, since getChildrenCount gives each group a single child.
            return childPosition;
        }

        /**
         * Builds a new row on every call, ignoring convertView. Times use optString, which gives
         * an empty string when a key is missing. flightdate, d_or_i and delay_bussiness_cause use
         * getString, so a missing key throws and leaves that field and every later one unset; for
         * example, without d_or_i the delay reason is not filled either.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent)
        {
            JSONObject l_jdata=this.getChild(groupPosition, childPosition);
            View l_chd=inflater.inflate(R.layout.dynamic_item, null);
            TextView l_fltdate=(TextView)l_chd.findViewById(R.id.dynamic_chd_fltdate);
            TextView l_std=(TextView)l_chd.findViewById(R.id.dynamic_chd_std);
            TextView l_etd=(TextView)l_chd.findViewById(R.id.dynamic_chd_etd);
            TextView l_sta=(TextView)l_chd.findViewById(R.id.dynamic_chd_sta);
            TextView l_eta=(TextView)l_chd.findViewById(R.id.dynamic_chd_eta);
            TextView l_ata=(TextView)l_chd.findViewById(R.id.dynamic_chd_ata);
            TextView l_bz=(TextView)l_chd.findViewById(R.id.dynamic_chd_bz);
            TextView l_reson=(TextView)l_chd.findViewById(R.id.dynamic_delay_reson);
            try
            {
                l_fltdate.setText(l_jdata.getString("flightdate"));
                l_std.setText(l_jdata.optString("std"));
                l_etd.setText(l_jdata.optString("etd"));
                l_sta.setText(l_jdata.optString("sta"));
                l_eta.setText(l_jdata.optString("eta"));
                l_ata.setText(l_jdata.optString("ata"));
                l_bz.setText(l_jdata.getString("d_or_i"));
                l_reson.setText(l_jdata.getString("delay_bussiness_cause"));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return l_chd;
        }

        @Override
        public int getChildrenCount(int groupPosition)
        {
            // Each flight has exactly one child row holding its details.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition)
        {
            JSONObject jsonObject = null;
            try
            {
                jsonObject = m_jdatas.getJSONObject(groupPosition);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public int getGroupCount()
        {
            return m_jdatas.length();
        }

        @Override
        public long getGroupId(int groupPosition)
        {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent)
        {
            // Builds a fresh row on each call, like getChildView; if flightno is missing,
            // departure and arrival are left unset as well.
            JSONObject l_jdata=(JSONObject)this.getGroup(groupPosition);
            
            View l_group=inflater.inflate(R.layout.dynamic_group_item, null);
            TextView l_no=(TextView)l_group.findViewById(R.id.group_no);
            TextView l_ori=(TextView)l_group.findViewById(R.id.group_ori);
            TextView l_dest=(TextView)l_group.findViewById(R.id.group_dest);
            try
            {
                l_no.setText(l_jdata.getString("flightno"));
                l_ori.setText(l_jdata.getString("departure"));
                l_dest.setText(l_jdata.getString("arrival"));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return l_group;
        }

        @Override
        public boolean hasStableIds()
        {
            // Ids are plain positions, so they are not tied to particular flights.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            // Detail rows cannot be selected.
            return false;
        }
        
    }
}
