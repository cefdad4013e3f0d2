/*
 * Shows the user's saved contacts fetched from one server endpoint, with a form to add a new
 * contact and a delete button on each row. onCreate wires the views, fills two spinners from
 * KeyValue lists and starts a "MemberContact" fetch. Every BasicAsyncTask reports back through
 * handlePostedJsonRs with its flag string, which either rebuilds the list or, after "add" or
 * "del", shows a toast and fetches again. defineItemView draws rows for all three BasicAdapters,
 * chosen by the adapter's flag. onDateSet writes the picked birth date into a text view that the
 * add request later reads.
 */
package com.garbenia.booking.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garbenia.booking.R;
import com.garbenia.booking.config.ApiConfig;
import com.garbenia.booking.model.KeyValue;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.BasicAdapter;
import com.garbenia.booking.tools.BasicAsyncTask;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.ViewTool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalMembers extends BaseActivity implements BasicAsyncTask.OnPostedJsonRsListener, BasicAdapter.ListItemViewProvider, View.OnClickListener, DatePickerDialog.OnDateSetListener, AdapterView.OnItemClickListener
{

	private TextView m_nodata;
	private ListView m_members;
	/**
	 * The fetch, add and delete requests all use this one url; they differ by flag and by whether
	 * a JSON body is passed to execute.
	 */
	private String url =ApiConfig.url("https://www.booking.example/app/MemberContact");
	private Spinner m_typespinner;
	private BaseAdapter m_typesAdapter;
	private List<KeyValue> m_idtypes;

	private Spinner m_sexspinner;
	private BaseAdapter m_sexAdapter;
	private List<KeyValue> m_sexs;

	private EditText m_name;
	private EditText m_phone;
	private EditText m_email;
	private EditText m_idno;
	private TextView m_birth;
	private Button m_btn;
	/**
	 * Kept in a field so onDateSet can reach it; it is only assigned once the birth field has been
	 * clicked.
	 */
	private DatePickerDialog m_dp;
	private BaseAdapter m_listviewAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_members);

		ActionBarUtils.setAll(this, "常用乘机人");
		slidingMenu = SlidingMenuTool.setSlidingMenu(this);

		m_nodata = (TextView) findViewById(R.id.members_nodata);
		m_members = (ListView) findViewById(R.id.members_datas);
		m_typespinner = (Spinner) findViewById(R.id.members_idtypes);
		m_sexspinner = (Spinner) findViewById(R.id.members_sex);
		m_name = (EditText) findViewById(R.id.members_xm);
		m_phone = (EditText) findViewById(R.id.members_phone);
		m_email = (EditText) findViewById(R.id.members_email);
		m_idno = (EditText) findViewById(R.id.members_idno);
		m_birth = (TextView) findViewById(R.id.members_birth);
		m_btn = (Button) findViewById(R.id.members_add);
		m_birth.setOnClickListener(this);
		m_btn.setOnClickListener(this);
		m_members.setOnItemClickListener(this);

		// Each KeyValue holds display text as key and a code as value; defineItemView shows the
		// key and the add request sends the value, so insertion order here is the spinner order
		// and the index used when reading the selection.
		m_idtypes = new ArrayList<KeyValue>();
		KeyValue l_ni = new KeyValue("身份证", "NI");
		KeyValue l_pp = new KeyValue("护照", "PP");
		KeyValue l_hk = new KeyValue("港澳通行证", "HK");
		KeyValue l_mi = new KeyValue("军官证", "MI");
		KeyValue l_or = new KeyValue("回乡证", "OR");
		KeyValue l_tw = new KeyValue("台胞证", "TW");
		KeyValue l_se = new KeyValue("国际海员证", "SE");
		KeyValue l_rp = new KeyValue("外国人永久居住证", "rp");
		KeyValue l_ot = new KeyValue("其他", "OT");
		m_idtypes.add(l_ni);
		m_idtypes.add(l_pp);
		m_idtypes.add(l_hk);
		m_idtypes.add(l_mi);
		m_idtypes.add(l_or);
		m_idtypes.add(l_tw);
		m_idtypes.add(l_se);
		m_idtypes.add(l_rp);
		m_idtypes.add(l_ot);
		m_typesAdapter = new BasicAdapter(this, m_idtypes, "spinner");
		m_typespinner.setAdapter(m_typesAdapter);

		m_sexs = new ArrayList<KeyValue>();
		KeyValue l_man = new KeyValue("男", "M");
		KeyValue l_wman = new KeyValue("女", "F");
		m_sexs.add(l_man);
		m_sexs.add(l_wman);
		m_sexAdapter = new BasicAdapter(this, m_sexs, "spinner");
		m_sexspinner.setAdapter(m_sexAdapter);
		
		
		// The first fetch sends no body; its result arrives in handlePostedJsonRs under the
		// "MemberContact" flag.
		new BasicAsyncTask(this, "MemberContact").execute(url);
	}

	public void handlePostedJsonRs(JSONObject result, String sflag)
	{
		try
		{
			// The timeout check comes before the errorcode check, so a timed-out reply only shows
			// the network alert and stops.
			if (!result.isNull("timeout"))
			{
				ViewTool.buildAlertDialog(this, "网络异常");
				return;
			}

			// A missing errorcode means success for every flag; otherwise the server's errordesc
			// is shown as a toast.
			if (result.isNull("errorcode"))
			{
				if (sflag.equals("MemberContact"))
				{
					// If "contact" is absent or JSON null, the list is hidden and the no-data
					// label shown instead.
					if (!result.isNull("contact"))
					{
						m_members.setVisibility(View.VISIBLE);
						m_nodata.setVisibility(View.GONE);
						JSONArray l_contacts = result.getJSONArray("contact");
						m_listviewAdapter = new BasicAdapter(this, l_contacts, "listview");
						m_members.setAdapter(m_listviewAdapter);
						ViewTool.setListViewHeight(m_members);
					} else
					{
						m_members.setVisibility(View.GONE);
						m_nodata.setVisibility(View.VISIBLE);
					}
				}
				// After a successful add or delete, the list is not edited locally but fetched
				// again, so what is shown always comes from the server.
				if (sflag.equals("add"))
				{
					ViewTool.showToastMsg(this, "证件添加成功");
					new BasicAsyncTask(this, "MemberContact").execute(url);
				}
				if (sflag.equals("del"))
				{
					ViewTool.showToastMsg(this, "删除成功");
					new BasicAsyncTask(this, "MemberContact").execute(url);
				}
			} else
			{
				ViewTool.showToastMsg(this, result.getString("errordesc"));
			}
		} catch (Exception e)
		{
			// do nothing
		}
	}

	public View defineItemView(Object data, View convertView, ViewGroup parent, String sflag)
	{
		View l_view = null;
		// convertView is not reused; a new view is inflated on every call.
		if (sflag.equals("spinner"))
		{
			KeyValue l_kv = (KeyValue) data;
			TextView spinnerView = (TextView) inflater.inflate(R.layout.spinner_item3, null);
			l_view = spinnerView;
			spinnerView.setText(l_kv.getKey());
			// Spinner rows get a fixed height of 50 dp, converted to pixels for this screen.
			spinnerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ViewTool
					.dip2px(this, 50.0F)));
		} else if (sflag.equals("listview"))
		{
			JSONObject l_data = (JSONObject) data;
			l_view = inflater.inflate(R.layout.listview_member_item, null);
			TextView l_tmpname = (TextView) l_view.findViewById(R.id.itm_mem_name);
			TextView l_tmpno = (TextView) l_view.findViewById(R.id.itm_mem_no);
			TextView l_tmpphone = (TextView) l_view.findViewById(R.id.itm_mem_phone);
			TextView l_tmpseq = (TextView) l_view.findViewById(R.id.itm_mem_seqno);
			ImageView l_del = (ImageView) l_view.findViewById(R.id.itm_mem_del);
			l_del.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(PersonalMembers.this);
					builder.setTitle("提示");
					builder.setMessage("您确定要删除该联系人信息？");
					// The seqno is read from the delete icon's parent, so the icon and the
					// itm_mem_seqno view must stay under the same parent in listview_member_item.
					final View l_parent =  (View)view.getParent();
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							TextView l_chd = (TextView)l_parent.findViewById(R.id.itm_mem_seqno);
							String l_seqno = l_chd.getText().toString().trim();
							Map<String, Object> l_params = ViewTool.getParamsCon();
							// Delete sends OP "R" with the row's SEQ; the "del" flag makes
							// handlePostedJsonRs toast and refetch.
							l_params.put("OP", "R");
							l_params.put("SEQ", l_seqno);
							Gson l_gson = ViewTool.getGsonInstance();
							new BasicAsyncTask(PersonalMembers.this, 1, "del").execute(url, l_gson.toJson(l_params).toString());
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			});
			
			// These fields are set in order, so if one key is missing, the fields before it are
			// filled and the rest stay blank.
			try
			{
				l_tmpname.setText(l_data.getString("name"));
				l_tmpno.setText(l_data.getString("idno"));
				l_tmpphone.setText(l_data.getString("mobilephone"));
				l_tmpseq.setText(l_data.getString("seqno"));
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		}
		return l_view;
	}

	public void onClick(View v)
	{
		final int id = v.getId();
		switch (id)
		{
		case R.id.members_birth:
			Calendar c = Calendar.getInstance();
			// The picker opens on today's date.
			m_dp = new DatePickerDialog(PersonalMembers.this, PersonalMembers.this, c.get(Calendar.YEAR),
					c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			m_dp.show();
			Date l_date = new Date();
			// Capping the picker at the current time keeps birth dates from being set in the
			// future.
			m_dp.getDatePicker().setMaxDate(l_date.getTime());
			break;
		case R.id.members_add:
			// Only name, phone and id number are required; email and birth date may be blank and
			// are then sent as empty strings.
			if (TextUtils.isEmpty(m_name.getText().toString().trim()))
			{
				ViewTool.showToastMsg(this, "姓名不能为空");
				break;
			}

			if (TextUtils.isEmpty(m_phone.getText().toString().trim()))
			{
				ViewTool.showToastMsg(this, "手机号不能为空");
				break;
			}

			if (TextUtils.isEmpty(m_idno.getText().toString().trim()))
			{
				ViewTool.showToastMsg(this, "证件号码不能为空");
				break;
			}
			
			Map<String, Object> l_params = ViewTool.getParamsCon();
			// INTS is a list holding a single map with the id number, its type code and FLAG "N".
			List pq = new ArrayList();
			Map<String, String> p = new HashMap<String, String>();
			p.put("IDN", m_idno.getText().toString().trim());
			// The type code is the value of the KeyValue at the spinner's selected position, e.g.
			// position 1 sends "PP".
			p.put("IDT", ((KeyValue) m_typesAdapter.getItem(m_typespinner.getSelectedItemPosition())).getValue().toString());
			p.put("FLAG", "N");
			pq.add(p);
			l_params.put("NAME", m_name.getText().toString().trim());
			l_params.put("INTS", pq);
			l_params.put("BD", m_birth.getText().toString().trim());
			l_params.put("MP", m_phone.getText().toString().trim());
			l_params.put("EMAIL", m_email.getText().toString().trim());
			l_params.put("SEX", ((KeyValue) m_sexAdapter.getItem(m_sexspinner.getSelectedItemPosition())).getValue().toString());
			Gson l_gson = ViewTool.getGsonInstance();
			// The body sent is {"OP":"C","MC":[contact]}, where the contact map holds whatever
			// getParamsCon supplies plus the fields set above.
			List<Object> l_list = new ArrayList<Object>();
			l_list.add(l_params);
			Map<String, Object> l_map = new HashMap<String, Object>();
			l_map.put("OP", "C");
			l_map.put("MC", l_list);
			new BasicAsyncTask(this, 1, "add").execute(url, l_gson.toJson(l_map).toString());
			
			
			break;
		}

	}

	public void onDateSet(DatePicker view, int year, int month, int day)
	{
		// Passes the chosen date on to the stored dialog before it is formatted.
		m_dp.onDateChanged(view, year, month, day);

		// The month is zero-based, so it is incremented first, and values below 10 get a leading
		// zero; e.g. year 1990, month 0, day 5 gives "1990-01-05".
		String monthText = (month + 1) > 9 ? (month + 1) + "" : "0" + (month + 1);
		String dayText = day > 9 ? day + "" : "0" + day;
		final String dateText = year + "-" + monthText + "-" + dayText;
		m_birth.setText(dateText);
	}

	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
	}
}
