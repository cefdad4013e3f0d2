/*
 * Works like BasicAdapter, binding a Java list or a JSONArray to a ListView through a provider
 * callback. The difference is that defineItemView also receives the row's position, so the
 * provider can act by index, for example to tell which row a button belongs to. The list takes
 * precedence over the JSONArray whenever both are set. The sflag value set at construction is
 * passed unchanged to every row.
 */
package com.garbenia.booking.tools;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class BasicAdapterWithPosition extends BaseAdapter {
    /*
     * 泛型数组模式
     */
    private List<Object> datas = null;
    /*
     * JSONArray模式
     */
    private JSONArray jdatas;

    /**
     * The nested interface of this class, which differs from BasicAdapter's by its extra position
     * parameter.
     */
    private BasicAdapterWithPosition.ListItemViewProvider provider;

    //视图控制标志
    private String sflag = "";


    /**
     * 泛型集合数据源初始化构造函数；
     *
     * @param viewProvider
     * @param datas        数据集合
     * @param sflag        视图控制标志
     */
    public BasicAdapterWithPosition(BasicAdapterWithPosition.ListItemViewProvider viewProvider, List<?> datas, String sflag) {
        // Keeps the caller's list by reference under an unchecked cast, so later edits show after
        // notifyDataSetChanged.
        this.datas = (List<Object>) datas;
        this.provider = viewProvider;
        this.sflag = sflag;
    }

    /**
     * With no sflag supplied, the flag stays "".
     */
    public BasicAdapterWithPosition(BasicAdapterWithPosition.ListItemViewProvider viewProvider, List<?> datas) {
        this.datas = (List<Object>) datas;
        this.provider = viewProvider;
    }

    /**
     * JSONObject类型数组数据源初始化构造函数；
     *
     * @param viewProvider
     * @param jdatas
     * @param sflag        视图控制标志
     */
    public BasicAdapterWithPosition(BasicAdapterWithPosition.ListItemViewProvider viewProvider, JSONArray jdatas, String sflag) {
        this.jdatas = jdatas;
        this.provider = viewProvider;
        this.sflag = sflag;
    }

    public BasicAdapterWithPosition(BasicAdapterWithPosition.ListItemViewProvider viewProvider, JSONArray jdatas) {
        this.jdatas = jdatas;
        this.provider = viewProvider;
    }

    public int getCount() {
        // If datas is null, jdatas must have been set, or this line throws NullPointerException.
        if (datas != null) return datas.size();
        else return jdatas.length();
    }

    public Object getItem(int position) {
        if (datas != null) {
            return datas.get(position);
        } else {
            try {
                // An index out of range raises JSONException, which is logged; the provider then
                // receives null for that row.
                return jdatas.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public long getItemId(int position) {
        // The id equals the position, so ids change whenever rows shift.
        return position;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        // The same position used for getItem is also passed to the provider, so the item and its
        // index always match.
        return provider.defineItemView(position, getItem(position), convertView, parent, sflag);
    }


    /**
     * <b>二次封装的Adapter回调监听接口</b><br>
     * <p>
     * 通过重写defineItemView方法可定义不同的ListItemView布局
     * </p>
     */
    public static interface ListItemViewProvider {
        /**
         * 定义及自定item视图样式等，相当于原Adapter.getView方法重写
         *
         * @param position
         * @param item
         * @param view
         * @param parent
         * @param sflag  在视图组件显示区别或者其他逻辑判断的标志
         */
        public View defineItemView(int position, Object item, View view, ViewGroup parent, String sflag);
    }


}
