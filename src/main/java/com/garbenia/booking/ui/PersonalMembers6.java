/*
 * Shows the signed-in member's saved traveller contacts and lets the user delete one. onStart
 * requests the list each time the screen becomes visible, so new contacts appear after returning
 * from the add screen. handlePostedJsonRs gives the returned JSON array to a BasicAdapter, which
 * calls defineItemView once per contact object. The delete icon confirms in a dialog, posts the
 * row's sequence number with operation "R", and requests the list again when that succeeds.
 */
package com.garbenia.booking.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garbenia.booking.R;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.BasicAdapter;
import com.garbenia.booking.tools.BasicAsyncTask;
import com.garbenia.booking.tools.HttpClientUtil;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.ViewTool;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalMembers6 extends BaseActivity implements BasicAsyncTask.OnPostedJsonRsListener, BasicAdapter.ListItemViewProvider {

    private TextView emptyView;
    private ListView contactList;
    private BaseAdapter contactAdapter;

    private String memberContactUrl = HttpClientUtil.BASEURL + "/MemberContact";

    /**
     * Inflates a fresh row on each call, filling it from the contact's "name", "idno", "seqno" and
     * "idtype" fields; any other tag returns null.
     */
    @Override
    public View defineItemView(Object data, View convertView, ViewGroup parent, String tag) {
        View v = null;
        if (tag.equals("listview")) {
            final JSONObject jsonObject = (JSONObject) data;
            v = inflater.inflate(R.layout.personal_members_item, null);
            TextView nameView = (TextView) v.findViewById(R.id.nameView);
            TextView idNoView = (TextView) v.findViewById(R.id.idNoView);
            TextView idTypeView = (TextView) v.findViewById(R.id.idTypeView);
            TextView seqNo = (TextView) v.findViewById(R.id.seqNo);
            ImageView deleteImage = (ImageView) v.findViewById(R.id.delImage);
            deleteImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AlertDialog.Builder delAlertDialog = new AlertDialog.Builder(PersonalMembers6.this);
                    delAlertDialog.setTitle("提示");
                    delAlertDialog.setMessage("您确定要删除该联系人信息？");
                    // The row root is the delete icon's parent, so the seqNo view found there
                    // belongs to the same contact as the tapped icon.
                    final View rootView = (View) v.getParent();
                    delAlertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                            String seq = ((TextView) rootView.findViewById(R.id.seqNo)).getText().toString().trim();
                            Map<String, Object> paramsCon = ViewTool.getParamsCon();
                            // The delete request sends OP "R" and the SEQ number, and is tagged
                            // "del" so its reply triggers a reload.
                            paramsCon.put("OP", "R");
                            paramsCon.put("SEQ", seq);
                            Gson gson = ViewTool.getGsonInstance();
                            new BasicAsyncTask(PersonalMembers6.this, 1, "del").execute(memberContactUrl, gson.toJson(paramsCon).toString());
                        }
                    });
                    delAlertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                        }
                    });
                    delAlertDialog.create().show();
                }
            });
            // A missing field throws JSONException, which is printed, and the remaining fields of
            // that row stay unset.
            try {
                nameView.setText(jsonObject.getString("name"));
                idNoView.setText(jsonObject.getString("idno"));
                seqNo.setText(jsonObject.getString("seqno"));
                String idType = jsonObject.getString("idtype");
                String idTypeName = "";
                // The codes match the ID-type list on the add screen; an unknown code leaves the
                // type label empty.
                if ("NI".equals(idType)) {
                    idTypeName = "身份证";
                } else if ("PP".equals(idType)) {
                    idTypeName = "护照";
                } else if ("HK".equals(idType)) {
                    idTypeName = "港澳通行证";
                } else if ("MI".equals(idType)) {
                    idTypeName = "军官证";
                } else if ("OR".equals(idType)) {
                    idTypeName = "回乡证";
                } else if ("TW".equals(idType)) {
                    idTypeName = "台胞证";
                } else if ("SE".equals(idType)) {
                    idTypeName = "国际海员证";
                } else if ("SX".equals(idType)) {
                    idTypeName = "港澳台居民居住证";
                } else if ("RP".equals(idType)) {
                    idTypeName = "外国人永久居留身份证";
                } else if ("OT".equals(idType)) {
                    idTypeName = "其他";
                }
                idTypeView.setText(idTypeName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return v;
    }

    /**
     * A non-null "timeout" shows a network alert, a null "errorcode" means success, and otherwise
     * the server's "errordesc" is shown; exceptions are only printed.
     */
    @Override
    public void handlePostedJsonRs(JSONObject jsonObject, String tag) {
        try {
            if (!jsonObject.isNull("timeout")) {
                ViewTool.buildAlertDialog(this, "网络异常");
                return;
            }

            if (jsonObject.isNull("errorcode")) {
                if (tag.equals("MemberContact")) {
                    // An absent or null "contact" field shows the empty view instead of the list.
                    if (!jsonObject.isNull("contact")) {
                        contactList.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        JSONArray contactArray = jsonObject.getJSONArray("contact");
                        contactAdapter = new BasicAdapter(PersonalMembers6.this, contactArray, "listview");
                        contactList.setAdapter(contactAdapter);
                    } else {
                        contactList.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
                if (tag.equals("del")) {
                    ViewTool.showToastMsg(PersonalMembers6.this, "删除成功");
                    // The list is fetched again after a delete so the removed contact disappears.
                    new BasicAsyncTask(PersonalMembers6.this, "MemberContact").execute(memberContactUrl);
                }
            } else {
                String errordesc = jsonObject.getString("errordesc");
                ViewTool.showToastMsg(PersonalMembers6.this, errordesc);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_members);
        ActionBarUtils.setAll3(this, "常用乘机人", "添加");
        slidingMenu = SlidingMenuTool.setSlidingMenu(PersonalMembers6.this);
        emptyView = (TextView) findViewById(R.id.noMembersView);
        contactList = (ListView) findViewById(R.id.contactList);
    }

    /**
     * Fetching here rather than in onCreate reloads the list each time the screen comes back into
     * view.
     */
    @Override
    protected void onStart() {
        super.onStart();
        new BasicAsyncTask(PersonalMembers6.this, "MemberContact").execute(memberContactUrl);
    }

}
