/*
 * Flight status query screen. onCreate fills the query-type and date spinners, wires their
 * listeners and requests the route list. handlePostedJsonRs turns that list into distinct origins,
 * and picking an origin rebuilds the destination spinner from the stored routes. The button's
 * onClick checks input, builds parameters for a city query or a flight-number query and sends them
 * to the second endpoint. Both requests report back to handlePostedJsonRs, which tells them apart
 * by the flag given to BasicAsyncTask ("line" or "queryfoc"). It hands a successful query response
 * to DynamicInfoShow as a string.
 */
package com.garbenia.booking.ui;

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
import com.garbenia.booking.config.ApiConfig;
import com.garbenia.booking.model.KeyValue;
import com.garbenia.booking.model.LineInfo;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.BasicAdapter;
import com.garbenia.booking.tools.BasicAsyncTask;
import com.garbenia.booking.tools.DateUtils;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.ViewTool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicInfoQuery extends BaseActivity implements BasicAdapter.ListItemViewProvider,
        BasicAsyncTask.OnPostedJsonRsListener,View.OnClickListener
{
    /**
     * Route list endpoint, requested once from onCreate under the flag "line".
     */
    private String url=ApiConfig.url("http://www.booking.example/app/GetFlightLine");
    /**
     * Flight status endpoint, requested on each button click under the flag "queryfoc".
     */
    private String url2=ApiConfig.url("http://www.booking.example/app/QueryFoc");
    
    private Spinner m_qtype,m_ori,m_dest,m_date;
    /**
     * Containers for the city form and the flight-number form; the query-type listener shows one
     * and hides the other.
     */
    private View m_city,m_fltno;
    private EditText m_no;
    private Button m_btn;
    /**
     * m_oriadapter stays null until a route list with at least one route arrives, and
     * m_destadapter stays null until an origin is selected; getSelectedValue returns null for a
     * spinner whose adapter is still null.
     */
    private BaseAdapter m_qadapter,m_oriadapter,m_destadapter,m_dateadpater;
    
    /**
     * Every route from the route-list response, appended in handlePostedJsonRs; the origin
     * listener filters it to build destination entries.
     */
    private List<LineInfo> allLines=new ArrayList<LineInfo>();
    
    /**
     * Progress dialog that onClick creates before each query and that is dismissed when any
     * response reaches handlePostedJsonRs; it is null until the first query.
     */
    private ProgressDialog layerMask=null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
       
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic);

        // 设置标题栏
        ActionBarUtils.setAll(this, "航班动态");
        // 加载侧拉菜单
        slidingMenu = SlidingMenuTool.setSlidingMenu(this);

        m_qtype=(Spinner)findViewById(R.id.dynamic_querytype);
        m_city=findViewById(R.id.dynamic_cityname);
        m_fltno=findViewById(R.id.dynamic_fltno);
        m_ori=(Spinner)findViewById(R.id.dynamic_ori);
        m_dest=(Spinner)findViewById(R.id.dynamic_dest);
        m_no=(EditText)findViewById(R.id.dynamic_no);
        m_date=(Spinner)findViewById(R.id.dynamic_date);
        m_btn=(Button)findViewById(R.id.dynamic_btn);
        
        // Query types are told apart by spinner position, not by their values: position 0 is by
        // city and 1 is by flight number, which both the selection listener and onClick assume.
        List<KeyValue> l_query=new ArrayList<KeyValue>();
        KeyValue l_city=new KeyValue("按城市名","1");
        KeyValue l_flt=new KeyValue("按航班号","2");
        l_query.add(l_city);
        l_query.add(l_flt);
        m_qadapter=new BasicAdapter(this,l_query);
        m_qtype.setAdapter(m_qadapter);
        
        List<KeyValue> l_dates=new ArrayList<KeyValue>();
        
        // One Calendar is shifted in steps to get offsets 0, -1, +1 and +2 days from today: -1
        // from today, then +2 reaches tomorrow, then +1 reaches the day after. Each value is
        // formatted as yyyyMMdd, and today is added first so it is the spinner's first entry.
        Calendar c = Calendar.getInstance();
        KeyValue l_today=new KeyValue("今天",DateUtils.parseDateToString(c.getTime(), "yyyyMMdd"));
        c.add(Calendar.DAY_OF_MONTH, -1);
        KeyValue l_prev=new KeyValue("昨天",DateUtils.parseDateToString(c.getTime(), "yyyyMMdd"));
        c.add(Calendar.DAY_OF_MONTH, 2);
        KeyValue l_next=new KeyValue("明天",DateUtils.parseDateToString(c.getTime(), "yyyyMMdd"));
        c.add(Calendar.DAY_OF_MONTH, 1);
        KeyValue l_nnext=new KeyValue("后天",DateUtils.parseDateToString(c.getTime(), "yyyyMMdd"));
        
        l_dates.add(l_today);l_dates.add(l_prev);l_dates.add(l_next);l_dates.add(l_nnext);

        m_dateadpater=new BasicAdapter(this,l_dates);
        m_date.setAdapter(m_dateadpater);
        
        m_btn.setOnClickListener(this);
        
        m_qtype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3)
            {
                // Position 0 shows the city form and hides the flight-number form; position 1 does
                // the reverse, and other positions change nothing.
                if(position==0)
                {
                    m_fltno.setVisibility(View.GONE);
                    m_city.setVisibility(View.VISIBLE);  
                }
                if(position==1)
                {
                    m_city.setVisibility(View.GONE);  
                    m_fltno.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {
                
            }
        });
        
        
        m_ori.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3)
            {
                KeyValue kv=(KeyValue)m_oriadapter.getItem(position);
                String oriCode=kv.getValue().toString();
                String oriCname=kv.getKey();
                
                // Every destination list starts with an all entry whose value is empty, matching
                // the leading entry of the origin list that TextUtils.isEmpty detects below.
                List<KeyValue> destdatas=new ArrayList<KeyValue>();
                KeyValue l_kv=new KeyValue("所有","");
                destdatas.add(l_kv);
                
                //如果ORI的key为所有时,dest返回所有的目的城市
                if(TextUtils.isEmpty(oriCode))
                {

                    // Collects distinct destination codes across all routes, keeping the first
                    // name seen for each: routes A to B, C to B and A to D give all, B, D. Each
                    // route is compared with every entry already collected.
                    for(int idx=0;idx<allLines.size();idx++)
                    {
                        LineInfo line=allLines.get(idx);
                        boolean existed=false;
                        for(int i=0;i<destdatas.size();i++)
                        {
                            KeyValue tmp=destdatas.get(i);
                            if(tmp.getValue().equals(line.getDest()))
                            {
                                existed=true;
                                break;
                            }
                        }
                        if(!existed)
                        {
                            destdatas.add(new KeyValue(line.getDestcname(),line.getDest()));
                        }
                    }
                }
                else
                {
                    //否则只返回该出发城市的目的城市
                    
                    for(int i=0;i<allLines.size();i++)
                    {
                        LineInfo line=allLines.get(i);
                        if(line.getOri().equals(oriCode))
                        {
                            destdatas.add(new KeyValue(line.getDestcname(),line.getDest()));
                        }
                    }
                }
            
                
                // A new adapter replaces the old one on every origin change, so the destination
                // list always follows the current origin.
                m_destadapter=new BasicAdapter(DynamicInfoQuery.this,destdatas,"list");
                m_dest.setAdapter(m_destadapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {
            }
        });
    
        // Started after all listeners are set; its response reaches handlePostedJsonRs with the
        // flag "line".
        BasicAsyncTask btask=new BasicAsyncTask(this,"line");
        btask.execute(url);
    }

    /**
     * Row builder that BasicAdapter calls for each spinner item: it inflates a fresh TextView on
     * every call, ignoring the recycled view, shows the entry's key and fixes the row height at
     * 50dp converted to pixels.
     */
    @Override
    public View defineItemView(Object arg0, View arg1, ViewGroup arg2, String arg3)
    {
        KeyValue l_kv=(KeyValue)arg0;
        TextView v_view=(TextView)this.inflater.inflate(R.layout.spinner_item3, null);
        v_view.setText(l_kv.getKey());
        v_view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewTool.dip2px(this, 50.0F)));
        return v_view;
    }

    @Override
    public void handlePostedJsonRs(JSONObject result, String sflag)
    {
        try
        {
            {
               // Dismissed first for every response; for the route-list request it is normally
               // still null, since only onClick creates it.
               if(this.layerMask!=null)
               {
                   this.layerMask.dismiss();
               } 
            }
            
            // There are three outcomes: a non-null timeout key means a network failure, a missing
            // or null errorcode means success, and anything else shows the server's errordesc.
            if (!result.isNull("timeout"))
                {
                   ViewTool.buildAlertDialog(this,"网络异常");
                }
            else if (result.isNull("errorcode"))
            {
                if(sflag.equals("line"))
                {JSONArray array=result.getJSONArray("line");
                List<KeyValue> oridatas=new ArrayList<KeyValue>();
                KeyValue l_kv=new KeyValue("所有","");
                oridatas.add(l_kv);
                // With an empty route array no origin adapter is set, so m_oriadapter stays null
                // and a city query sends null origin and destination.
                if(array.length()>0)
                {
                    for(int i=0;i<array.length();i++)
                    {
                        JSONObject obj=array.getJSONObject(i);
                        LineInfo info=parseJSONObject(obj);
                        allLines.add(info);
                        
                        // Origins are deduplicated by code the same way destinations are, keeping
                        // the first name seen; every route, repeated or not, still goes into
                        // allLines.
                        boolean existed=false;
                        for(int idx=0;idx<oridatas.size();idx++)
                        {
                            KeyValue line=oridatas.get(idx);
                            if(line.getValue().equals(info.getOri()))
                            {
                                existed=true;
                                break;
                            }
                        }
                        if(!existed)
                        {
                            oridatas.add(new KeyValue(info.getOricname(),info.getOri()));
                        }
                    }
                    
                    m_oriadapter=new BasicAdapter(this,oridatas,"list");
                    
                    m_ori.setAdapter(m_oriadapter);
                }
                }
                else if(sflag.equals("queryfoc"))
                {
                    // The whole response goes to DynamicInfoShow as a string under the extra
                    // "data", and that screen reads its foc array.
                    Intent it=new Intent(this,DynamicInfoShow.class);
                    it.putExtra("data", result.toString());
                    this.startActivity(it);
                }
            }
            else
            {
                ViewTool.showToastMsg(this,result.getString("errordesc"));
            }
        }
        catch (Exception e)
        {
            // Only JSON parsing errors produce a message; any other exception is caught and
            // ignored.
            if(e instanceof JSONException)
            {
                ViewTool.showToastMsg(this,"数据解析异常");
            }
        }
    }

    /**
     * Each of the six keys is read with getString, so one missing key throws JSONException out of
     * the loop in handlePostedJsonRs: routes parsed before it stay in allLines, but the origin
     * adapter is not set.
     */
    private LineInfo parseJSONObject(JSONObject obj) throws JSONException
    {
        LineInfo info=new LineInfo();
        info.setOri(obj.getString("ori"));
        info.setOricname(obj.getString("oricname"));
        info.setOriename(obj.getString("oriename"));
        info.setDest(obj.getString("dest"));
        info.setDestcname(obj.getString("destcname"));
        info.setDestename(obj.getString("destename"));
        return info;
    }

    @Override
    public void onClick(View arg0)
    {
        String l_ori = "";
        String l_dest ="";
        
        //当查询类别为按航班号查询，则校验航班号
        int l_position = m_qtype.getSelectedItemPosition();
        String l_flightno ="";
        // Only a flight-number query needs input: a blank or whitespace-only number shows a
        // message and returns before any request or progress dialog.
        if(l_position==1)
        {
            l_flightno = m_no.getText().toString().trim();
            if(TextUtils.isEmpty(l_flightno))
            {
                ViewTool.showToastMsg(this,"请输入航班号再查询");
                return;
            }
        }
        
        String l_flightdate=this.getSelectedValue(m_date, m_dateadpater);
       
        //以上条件全部满足，即进行查询
            l_ori = getSelectedValue(m_ori,m_oriadapter);
            l_dest = getSelectedValue(m_dest,m_destadapter);
            
            Map<String,Object> l_params = ViewTool.getParamsCon();
            l_params.put("flightdate", l_flightdate);
            // Both query types send all three keys, with the unused ones empty: a city query sends
            // an empty flightno, and a flight-number query sends empty ori and dest.
            if(l_position==0)
            {
                l_params.put("ori", l_ori);
                l_params.put("dest", l_dest);
                l_params.put("flightno", "");
            }
            
            if(l_position==1)
            {
                l_params.put("ori","");
                l_params.put("dest","");
                l_params.put("flightno", l_flightno);
            }
            
            // The progress dialog is shown before the request starts and is dismissed in
            // handlePostedJsonRs.
            layerMask=ViewTool.showLayerMask(this);
            BasicAsyncTask btask=new BasicAsyncTask(this,"queryfoc");
            btask.execute(url2,l_params);
    }
    
    /**
     * Returns the value of the selected entry as a string, or null when the adapter is null.
     */
    private String getSelectedValue(Spinner spinner,BaseAdapter bs)
    {
        String l_value = null;
        if(bs==null)
        {
            return l_value;
        }
        
        int l_position =spinner.getSelectedItemPosition();
        KeyValue l_kv = (KeyValue)bs.getItem(l_position);
        
        l_value = l_kv.getValue().toString();
        
        return l_value;
    }
}
