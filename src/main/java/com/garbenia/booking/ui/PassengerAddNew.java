/*
 * Collects one passenger's details on a form, validates them, and returns the passenger as JSON to
 * the calling activity through setResult. When the launching intent carries a "jpassenger" JSON
 * extra, the form is prefilled for editing; otherwise a new Passenger is built. Values arrive
 * through callbacks: the type spinner switches between infant and adult/child views, the date
 * picker writes a yyyyMMdd birthday, the services fragments report checked services into
 * m_services, and dialogs supply a saved contact, an infant's companion or bank details.
 * Submitting may wait for bank details from handleData before finishing, and the passenger list,
 * flights and trip state are read from static fields of PassengerInfoActivity.
 */
package com.garbenia.booking.ui;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garbenia.booking.R;
import com.garbenia.booking.config.ApiConfig;
import com.garbenia.booking.model.KeyValue;
import com.garbenia.booking.model.Passenger;
import com.garbenia.booking.model.Service;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.BasicAdapter;
import com.garbenia.booking.tools.BasicAsyncTask;
import com.garbenia.booking.tools.DateUtils;
import com.garbenia.booking.tools.OnDataSelected;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.ViewTool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加新的旅客界面
 */
public class PassengerAddNew extends BaseActivity implements
		BasicAdapter.ListItemViewProvider, View.OnClickListener,
		BasicAsyncTask.OnPostedJsonRsListener, DataSelectDialog.OnDataSelectedListener,
		AdapterView.OnItemSelectedListener,
		OnDataSelected, DatePickerDialog.OnDateSetListener, ServicesFragment.ServiceCheckListener {

	/**
	 * The three option lists keep the order that spinner positions rely on: the edit branch of
	 * onCreate maps codes to fixed indices, and submit reads getItem at the selected position.
	 */
	private List<KeyValue> m_ptypes;// 旅客类型 数据
	private List<KeyValue> m_idtypes;// 证件类型 数据
	private List<KeyValue> m_sexs;// 性别 数据

	private BasicAdapter m_sex;
	private BasicAdapter m_ptype;
	private BasicAdapter m_idtype;
	private Spinner v_ptype; // 旅客类型
	private EditText v_pname; // 姓名
	private TextView v_birth; // 生日
	private EditText v_phone; // 手机号码
	private EditText v_idno; // 证件号码
	private ImageView v_add;
	private Spinner v_sex;
	private Spinner v_idtype;
	private TextView v_inf; // 婴儿陪护人
	private View v_infs;
	private View v_noinfs;
	private View v_services;
	private DatePickerDialog m_dp; 
 
	private Button v_btn;

	/**
	 * Endpoint for the saved-contacts query; the request body is built in onClick with OP set to
	 * "Q".
	 */
	private String url = ApiConfig.url("https://www.airline.example/app/MemberContact");
	private ProgressDialog v_layerMask; 

	/**
	 * Passenger being built; it is replaced wholesale when editing or when a saved contact is
	 * picked, and serialized into the result on submit.
	 */
	private Passenger m_passenger = new Passenger(); 

	/**
	 * 判断是否是编辑 1:编辑 0：添加 
	 */
	private int flag = 0;
	/**
	 * Product type from the "goproductType" extra, copied onto the passenger as its service type
	 * at submit.
	 */
	private String m_producttype;
	/**
	 * Set together with mBankDialogShowed when the bank dialog opens, so that handleData finishes
	 * the activity once bank details come back.
	 */
	private boolean mShouldFinished = false;
	/**
	 * Keeps the bank dialog from opening more than once; any later submit skips the insurance and
	 * bank check entirely.
	 */
	private boolean mBankDialogShowed = false;
	/**
	 * Flight date in yyyyMMdd from the "godate" extra; age bands are judged on this day, not on
	 * today.
	 */
	private String godate;

	@SuppressWarnings("rawtypes")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBarUtils.setAll(this, "添加旅客");
		setContentView(R.layout.activity_passenger_add_new);
		// 设置滑动菜单栏
		slidingMenu = SlidingMenuTool.setSlidingMenu(this);

		// 查找各个控件
		v_ptype = (Spinner) findViewById(R.id.wadd_spinner_ptype);
		v_pname = (EditText) findViewById(R.id.wadd_pname);
		v_add = (ImageView) findViewById(R.id.wadd_image);
		v_sex = (Spinner) findViewById(R.id.wadd_spinner_sex);
		v_birth = (TextView) findViewById(R.id.wadd_birth);
		v_idtype = (Spinner) findViewById(R.id.wadd_spinner_idtype);
		v_idno = (EditText) findViewById(R.id.wadd_idno);
		v_phone = (EditText) findViewById(R.id.wadd_phone);
		v_inf = (TextView) findViewById(R.id.wadd_inf);
		v_infs = findViewById(R.id.wadd_infs);
		v_noinfs = findViewById(R.id.wadd_noinfs);
		v_services = findViewById(R.id.wadd_services);
		v_btn = (Button) findViewById(R.id.wadd_btn);

		// 设置下拉列表数据
		m_sexs = new ArrayList<KeyValue>();
		KeyValue l_man = new KeyValue("男", "M");
		KeyValue l_woman = new KeyValue("女", "F");
		m_sexs.add(l_man);
		m_sexs.add(l_woman);
		m_sex = new BasicAdapter(PassengerAddNew.this, m_sexs);
		v_sex.setAdapter(m_sex);

		m_ptypes = new ArrayList<KeyValue>();
		KeyValue l_adt = new KeyValue("成人≥12岁", "ADT");
		KeyValue l_chd = new KeyValue("2岁≤儿童＜12岁", "CHD");
		KeyValue l_inf = new KeyValue("婴儿＜2岁", "INF");
		m_ptypes.add(l_adt);
		m_ptypes.add(l_chd);
		m_ptypes.add(l_inf);
		m_ptype = new BasicAdapter(PassengerAddNew.this, m_ptypes);
		v_ptype.setAdapter(m_ptype);

		m_idtypes = new ArrayList<KeyValue>();
		KeyValue l_ni = new KeyValue("身份证", "NI");
		KeyValue l_pp = new KeyValue("护照", "PP");
		KeyValue l_mi = new KeyValue("军官证", "MI");
		KeyValue l_hk = new KeyValue("港澳通行证", "HK");
		KeyValue l_or = new KeyValue("回乡证", "OR");
		KeyValue l_tw = new KeyValue("台胞证", "TW");
		KeyValue l_se = new KeyValue("国际海员证", "SE");
		KeyValue l_rp = new KeyValue("外国人永久居住证", "RP");
		KeyValue l_ot = new KeyValue("其他", "OT");
		m_idtypes.add(l_ni);
		m_idtypes.add(l_pp);
		m_idtypes.add(l_mi);
		m_idtypes.add(l_hk);
		m_idtypes.add(l_or);
		m_idtypes.add(l_tw);
		m_idtypes.add(l_se);
		m_idtypes.add(l_rp);
		m_idtypes.add(l_ot);
		m_idtype = new BasicAdapter(PassengerAddNew.this, m_idtypes);
		v_idtype.setAdapter(m_idtype);

		v_birth.setOnClickListener(this);
		v_inf.setOnClickListener(this);
		v_add.setOnClickListener(this);
		v_btn.setOnClickListener(this);
		v_ptype.setOnItemSelectedListener(this);

		// 判断是添加旅客还是编辑旅客（有无传值）
		Intent l_intent = getIntent();
		m_producttype = l_intent.getStringExtra("goproductType");
		godate = l_intent.getStringExtra("godate");
		String l_jpassenger = l_intent.getStringExtra("jpassenger");
		if (l_jpassenger != null) { // 编辑旅客
			flag = 1; // 判断是编辑旅客还是添加旅客
			Gson gson = ViewTool.getGsonInstance();
			m_passenger = gson.fromJson(l_jpassenger, Passenger.class);

			int l_position = 0;
			String l_psgtype = m_passenger.getPsgtype();
			m_services = m_passenger.getService();
			// Codes map to indices that match the order items were added to m_ptypes above: ADT 0,
			// CHD 1, INF 2.
			if (l_psgtype.equals("ADT"))
				l_position = 0;
			if (l_psgtype.equals("CHD"))
				l_position = 1;
			if (l_psgtype.equals("INF"))
				l_position = 2;
			v_ptype.setSelection(l_position, true);
			String l_pname = m_passenger.getName();
			v_pname.setText(l_pname);
			String l_birthday = m_passenger.getBirthday();
			// Keeps the first eight characters, the yyyyMMdd date; the stored birthday must have
			// at least eight characters.
			v_birth.setText(l_birthday.substring(0, 8));

			// Same mapping for ID types, following the order of m_idtypes from NI at 0 to OT at 8.
			String l_idtype = m_passenger.getIdtype();
			if (l_idtype.equals("NI")) {
				l_position = 0;
			}
			if (l_idtype.equals("PP")) {
				l_position = 1;
			}
			if (l_idtype.equals("MI")) {
				l_position = 2;
			}
			if (l_idtype.equals("HK")) {
				l_position = 3;
			}
			if (l_idtype.equals("OR")) {
				l_position = 4;
			}
			if (l_idtype.equals("TW")) {
				l_position = 5;
			}
			if (l_idtype.equals("SE")) {
				l_position = 6;
			}
			if (l_idtype.equals("RP")) {
				l_position = 7;
			}
			if (l_idtype.equals("OT")) {
				l_position = 8;
			}
			v_idtype.setSelection(l_position, true);
			String l_idno = m_passenger.getIdno();
			v_idno.setText(l_idno);
			// Infants carry no sex or phone on this form; their companion's name is shown instead.
			if (!l_psgtype.equals("INF")) {
				String l_sextype = m_passenger.getSex();
				if (l_sextype.equals("M"))
					l_position = 0;
				if (l_sextype.equals("F"))
					l_position = 1;
				v_sex.setSelection(l_position, true);
				String l_phone = m_passenger.getMobilephone();
				if (l_phone != null)
					v_phone.setText(l_phone);
			} else {
				String l_parent = m_passenger.getParent();
				v_inf.setText(l_parent);
			}
		} else {// 添加旅客
			m_passenger = new Passenger();
		}
		FragmentTransaction l_trransaction = this
				.getFragmentManager().beginTransaction();

		// The outbound services fragment gets the same Passenger instance, so it can show the
		// services already stored on it.
		ServicesFragment l_sf = new ServicesFragment();
		l_sf.setFlightInfo(PassengerInfoActivity.goFlight);
		if (m_passenger != null) {
			l_sf.setPassenger(m_passenger);
		}
		l_trransaction.add(R.id.wadd_services, l_sf);
		// A value of 1 means a return trip, so a second fragment for the return flight goes into
		// the same container after the outbound one.
		if (PassengerInfoActivity.tripState == 1) {
			ServicesFragment l_sf1 = new ServicesFragment();
			l_sf1.setFlightInfo(PassengerInfoActivity.returnFlight);
			l_sf1.setFlightDirection(PassengerInfoActivity.tripState);
			if (m_passenger != null) {
				l_sf1.setPassenger(m_passenger);
			}
			l_trransaction.add(R.id.wadd_services, l_sf1);
		}
		l_trransaction.commit();
	}

	/**
	 * 重设下拉列表项布局
	 */
	@Override
	public View defineItemView(Object data, View convertView, ViewGroup parent,
			String sflag) {
		// Each row shows the KeyValue key, the label, while submit stores the value, the code; the
		// row height is ViewTool.dip2px of 50.
		KeyValue l_kv = (KeyValue) data;
		TextView v_view = (TextView) inflater.inflate(
				R.layout.spinner_item3, null);
		v_view.setText(l_kv.getKey());
		v_view.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewTool.dip2px(this, 50.0F)));
		return v_view;
	}

	/**
	 * 监听控件的点击事件
	 * 
	 * R.id.wadd_btn - 提交按钮 R.id.wadd_image - 加号 R.id.wadd_birth - 出生年月 R.id.wadd_inf
	 * - 选定婴儿旅客
	 */
	@Override
	public void onClick(View view) {
		int l_id = view.getId();
		switch (l_id) {
		// Saved-contacts lookup: a layer mask is shown, the request is posted asynchronously, and
		// the response comes back in handlePostedJsonRs under the tag "getmembers".
		case R.id.wadd_image:
			Map<String, Object> l_params = ViewTool.getParamsCon();
			l_params.put("OP", "Q");

			Gson l_gson = ViewTool.getGsonInstance();

			v_layerMask = ViewTool.showLayerMask(this);

			BasicAsyncTask as = new BasicAsyncTask(this, 1, "getmembers");
			as.execute(url, l_gson.toJson(l_params).toString());
			break;

		// The picker opens twenty years before today and cannot go past today; the chosen date is
		// written by onDateSet.
		case R.id.wadd_birth:
			Calendar c = Calendar.getInstance();
			c.add(Calendar.YEAR, -20);
			m_dp = new DatePickerDialog(this, this, c.get(Calendar.YEAR),
					c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			Calendar c1 = Calendar.getInstance();
			m_dp.getDatePicker().setMaxDate(c1.getTimeInMillis());
			m_dp.show();
			break;
		// The companion chooser offers only ADT passengers already in
		// PassengerInfoActivity.passengers, serialized by Gson into a JSONArray so
		// DataSelectDialog can show each "name"; the "inf" tag routes the choice to the first
		// branch of onDataSelected.
		case R.id.wadd_inf:
			List<Passenger> l_psgs = PassengerInfoActivity.passengers;
			List<Passenger> l_psgs2 = new ArrayList<>();
			for (int i = 0; i < l_psgs.size(); i++) {
				Passenger l_psg = l_psgs.get(i);
				String l_tmpptype = l_psg.getPsgtype();
				if (l_tmpptype.equals("ADT")) {
					l_psgs2.add(l_psg);
				}
			}
			Gson l_gsonp = ViewTool.getGsonInstance();

			JSONArray l_jdatas;
			try {
				l_jdatas = new JSONArray(l_gsonp.toJson(l_psgs2));
				DataSelectDialog l_dialog = new DataSelectDialog();
				l_dialog.setItems(l_jdatas);
				l_dialog.setDisplayKey("name");
				l_dialog.setCallbackTag("inf");
				l_dialog.show(getFragmentManager(), null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		// Each failed check shows a toast and breaks out of the switch, leaving the activity open;
		// fields set before the failing check stay written on m_passenger.
		case R.id.wadd_btn:
			if (m_passenger == null) {
				m_passenger = new Passenger();
			}
			m_passenger.setSercicetype(m_producttype);
			KeyValue l_kv = (KeyValue) m_ptype.getItem(v_ptype
					.getSelectedItemPosition());
			String l_psgtype = l_kv.getValue().toString();
			m_passenger.setPsgtype(l_psgtype);
			String l_name = v_pname.getText().toString().trim();
			if (TextUtils.isEmpty(l_name)) {
				ViewTool.showToastMsg(this, "旅客姓名不能为空");
				break;
			}
			m_passenger.setName(l_name);

			if (!l_psgtype.equals("INF")) {
				KeyValue l_kv1 = (KeyValue) m_sex.getItem(v_sex
						.getSelectedItemPosition());
				String l_sex = l_kv1.getValue().toString();
				m_passenger.setSex(l_sex);
			}

			String l_birthday = v_birth.getText().toString().trim();
			if (TextUtils.isEmpty(l_birthday)) {
				ViewTool.showToastMsg(this, "出生年月不能为空");
				break;
			}
			// The birthday is first checked against today: a date after now is rejected.
			Date l_birhtdate = DateUtils.parseStringToDate(l_birthday, "yyyyMMdd");
			Calendar l_c1 = Calendar.getInstance();
			Calendar l_c2 = Calendar.getInstance();
			l_c1.setTime(l_birhtdate);
			// 出生日期不能晚于当天
			if (l_c1.after(l_c2)) {
				ViewTool.showToastMsg(this, "出生年月输入不正确");
				break;
			}

			// 按航班日期判断年龄段 0:成人 1:儿童 2:婴儿
			int l_flag = 0;

			// Adds 12 to the year and keeps month and day: birthday 20100315 becomes 20220315,
			// which is on or before flight date 20220320, so the band is adult (0). With flight
			// date 20220310 it falls to the two-year test, 20120315, which is earlier, giving
			// child (1).
			int l_itmp = Integer.parseInt(l_birthday.substring(0, 4)) + 12;
			String l_stmp = l_itmp + l_birthday.substring(4);
			Date l_date = DateUtils.parseStringToDate(l_stmp, "yyyyMMdd");
			l_c1.setTime(l_date);
			Date l_fltdate = DateUtils.parseStringToDate(godate, "yyyyMMdd");
			l_c2.setTime(l_fltdate);
			if (l_c1.before(l_c2) || l_c1.equals(l_c2)) {
				l_flag = 0;
			} else {
				l_itmp = Integer.parseInt(l_birthday.substring(0, 4)) + 2;
				l_stmp = l_itmp + l_birthday.substring(4);
				l_date = DateUtils.parseStringToDate(l_stmp, "yyyyMMdd");
				l_c1.setTime(l_date);
				if (l_c1.before(l_c2) || l_c1.equals(l_c2)) {
					l_flag = 1;
				} else {
					// Infant requires birth plus 14 days strictly before the flight date; the int
					// product 1,209,600,000 ms fits below the int maximum before it is added to
					// the long time. If no test passes, l_flag stays 0.
					long tmpTime = DateUtils.parseStringToDate(l_birthday, "yyyyMMdd").getTime() + 14 * 24
							* 3600 * 1000;
					Date tmpDate = new Date(tmpTime);
					l_c1.setTime(tmpDate);
					if (l_c1.before(l_c2)) {
						l_flag = 2;
					}
				}
			}
			// Only CHD and INF selections are compared with the computed band.
			if (l_psgtype.equals("CHD") && l_flag != 1) {
				ViewTool.showToastMsg(this, "出生年月不正确， "
						+ "儿童年月应在2-12岁之间");
				break;
			} else if (l_psgtype.equals("INF") && l_flag != 2) {
				ViewTool.showToastMsg(this, "出生年月不正确， "
						+ "婴儿年龄应在14天-2岁之间");
				break;
			}
			m_passenger.setBirthday(l_birthday);
			l_kv = (KeyValue) m_idtype.getItem(v_idtype
					.getSelectedItemPosition());
			String l_idtype = l_kv.getValue().toString();
			m_passenger.setIdtype(l_idtype);
			String l_idno = v_idno.getText().toString().trim();
			if (TextUtils.isEmpty(l_idno)) {
				ViewTool.showToastMsg(this, "证件号码不能为空");
				break;
			}
			m_passenger.setIdno(l_idno);
			if (!l_psgtype.equals("INF")) {
				String l_phone = v_phone.getText().toString().trim();
				m_passenger.setMobilephone(l_phone);
			}
			// An infant must name a companion chosen through the "inf" dialog; other types get an
			// empty parent.
			if (l_psgtype.equals("INF")) {
				String l_parent = v_inf.getText().toString().trim();

				if (TextUtils.isEmpty(l_parent)) {
					ViewTool.showToastMsg(this, "婴儿陪伴者不能为空");
					break;
				}

				m_passenger.setParent(l_parent);
			} else {
				m_passenger.setParent("");
			}
			
			//儿童和成人，且银行部分信息空，且服务含有保险时：弹出银行信息填写窗口
			if (!l_psgtype.equals("INF") && !mBankDialogShowed) {

				boolean l_bax = false;
				for (int i = 0; i < m_services.size(); i++) {
					String l_sname = m_services.get(i).getCode();
					if (l_sname.equals("ACCDELAYINS")) {
						l_bax = true;
						break;
					}
				}
				if (l_bax && (TextUtils.isEmpty(m_passenger.getBank())||
						TextUtils.isEmpty(m_passenger.getBankno())
						)) {
					BankInfoDialog l_bankDialog = new BankInfoDialog();
					l_bankDialog.show(getFragmentManager(), null);
					mShouldFinished = true;
					mBankDialogShowed = true;
					break;
				}
			} 
			// The passenger with its checked services is serialized with plain Gson under the
			// "passenger" extra; -1 is Activity.RESULT_OK.
			m_passenger.setService(m_services);
			Intent tent = new Intent();
			Gson gson = new Gson();
			String l_passenger = gson.toJson(m_passenger);
			tent.putExtra("passenger", l_passenger);
			setResult(-1, tent);
			finish();

			break;
		default:
			break;
		}

	}

	public Passenger getM_passenger() {
		return m_passenger;
	}

	public void setM_passenger(Passenger m_passenger) {
		this.m_passenger = m_passenger;
	}

	/**
	 * 处理常用乘机人查询的响应结果
	 */
	@Override
	public void handlePostedJsonRs(JSONObject result, String sflag) {
		// The mask shown in onClick is dismissed first, whatever the outcome.
		v_layerMask.dismiss();
		try {
			// A non-null "timeout" means a network failure, an absent "errorcode" means success,
			// and otherwise "errordesc" is shown; any parsing exception ends in a generic failure
			// toast.
			if (!result.isNull("timeout")) {
				ViewTool.buildAlertDialog(this, "网络异常");
			} else if (result.isNull("errorcode")) {
				if (sflag.equals("getmembers")) {
					if (result.isNull("contact")) {
						ViewTool.showToastMsg(this, "您目前还未添加常用乘机人!");
					} else {
						JSONArray l_jdatas = result.getJSONArray("contact");
						// Unlike the companion chooser, no "inf" callback tag is set on this
						// dialog.
						DataSelectDialog l_dialog = new DataSelectDialog();
						l_dialog.setItems(l_jdatas);
						l_dialog.setDisplayKey("name");
						l_dialog.show(getFragmentManager(), null);
					}
				}
			} else {
				ViewTool.showToastMsg(this, result.getString("errordesc"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			ViewTool.showToastMsg(this, "查询常用乘机人失败");
		}

	}

	@Override
	public void onDataSelected(JSONObject jdata, String sflag) {
		// "inf" choices fill only the companion field; any other choice is a saved contact that
		// replaces m_passenger wholesale and refills the form, while m_services, kept separately,
		// keeps the checked services.
		if (sflag.equals("inf")) {
			try {
				String l_name = jdata.getString("name");
				v_inf.setText(l_name);
			} catch (JSONException e) {
				e.printStackTrace(); 
			}
		} else {
			Gson l_gson = ViewTool.getGsonInstance();
			m_passenger = l_gson.fromJson(jdata.toString(), Passenger.class);

			String l_name = m_passenger.getName();
			v_pname.setText(l_name);
			String l_sex = m_passenger.getSex();
			// getIndex falls back to position 0 when the code is not found.
			int l_sexidx = getIndex(m_sexs, l_sex);

			v_sex.setSelection(l_sexidx);
			String l_birthday = m_passenger.getBirthday();
			v_birth.setText(l_birthday.substring(0, 8));

			String l_idtype = m_passenger.getIdtype();
			int l_idtypeidx = getIndex(m_idtypes, l_idtype);
			v_idtype.setSelection(l_idtypeidx);
			String l_idno = m_passenger.getIdno();
			v_idno.setText(l_idno);

			String l_phone = m_passenger.getMobilephone();
			v_phone.setText(l_phone);

		}
	}

	/**
	 * Linear search returning the first position whose value equals the code, or 0 when none
	 * matches or the list is empty.
	 */
	private int getIndex(List<KeyValue> datas, String value) {
		int l_index = 0;
		for (int i = 0; i < datas.size(); i++) {
			KeyValue l_kv = datas.get(i);
			if (l_kv.getValue().equals(value)) {
				l_index = i;
				break;
			}
		}
		return l_index;
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterview, View view,
			int position, long id) {
		// Passengers are counted by type, but only the adult count decides here.
		List<Passenger> l_psgs = PassengerInfoActivity.passengers;
		int l_adts = 0;
		int l_chds = 0;
		int l_infs = 0;
		for (int i = 0; i < l_psgs.size(); i++) {
			Passenger l_psg = l_psgs.get(i);
			if (l_psg.getPsgtype().equals("ADT"))
				l_adts++;
			if (l_psg.getPsgtype().equals("CHD"))
				l_chds++;
			if (l_psg.getPsgtype().equals("INF"))
				l_infs++;
		}

		// An infant (position 2) is allowed only when at least one adult is already in the list;
		// otherwise the spinner reverts to adult with a toast.
		if (position == 2 && l_adts <= 0) {
			ViewTool.showToastMsg(this, "请先添加成人旅客");
			v_ptype.setSelection(0, true);
		} else if (position == 2) {
			v_add.setVisibility(View.GONE);
			v_infs.setVisibility(View.VISIBLE);
			v_noinfs.setVisibility(View.GONE);
			v_services.setVisibility(View.GONE);
		} else {
			v_add.setVisibility(View.VISIBLE);
			v_infs.setVisibility(View.GONE);
			v_noinfs.setVisibility(View.VISIBLE);
			v_services.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapteview) {

	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		m_dp.onDateChanged(view, year, month, day);

		// DatePicker months are zero-based, so month + 1 is used; month and day are padded to two
		// digits, so 1990, 2, 5 gives "19900305", matching the yyyyMMdd parse at submit.
		String tmpM = null;
		if (month + 1 > 9) {
			tmpM = String.valueOf(month + 1);
		} else {
			tmpM = "0" + (month + 1);
		}
		String tmpD = null;
		if (day > 9) {
			tmpD = String.valueOf(day);
		} else {
			tmpD = "0" + day;
		}
		String s = String.valueOf(year) + tmpM + tmpD;
		v_birth.setText(s);
	}

	/**
	 * Services checked in the services fragments, keyed by code plus flight number; it starts
	 * empty, and in edit mode it is replaced by the passenger's stored list.
	 */
	private List<Service> m_services = new ArrayList<>();

 

	@Override
	public int onServiceChecked(Service s,Boolean isChecked) {
		// A checked service is added unless one with the same code and flight number is already
		// held; an unchecked one removes the matching entries. The return value is 0 in every
		// case.
		if (isChecked) {
			boolean existed = false;
			for (int i = 0; i < m_services.size(); i++) {
				Service l_service = m_services.get(i);
				if (s.getCode().equals(l_service.getCode())
						&& s.getFlightno().equals(l_service.getFlightno())
				   ) {
					existed = true;
					break;
				}
			}
			if(!existed) m_services.add(s);
		} else {
			for (int i = 0; i < m_services.size(); i++) {
				Service l_service = m_services.get(i);
				if (s.getCode().equals(l_service.getCode())
						&& s.getFlightno().equals(l_service.getFlightno())
				   ) {
					m_services.remove(l_service);
				}
			}
		}
		return 0;
	}

	@Override
	public void handleData(Map<String, Object> data) {
		// Bank dialog result: the keys "bank", "bankno" and "bankp" must be present and non-null,
		// since toString is called on each.
		String l_bank = data.get("bank").toString();
		String l_bankno = data.get("bankno").toString();
		String l_bankp = data.get("bankp").toString();
		m_passenger.setBank(l_bank);
		m_passenger.setBankno(l_bankno);
		m_passenger.setBankp(l_bankp);
		// Set only when the dialog was opened from submit; the passenger is then returned exactly
		// as the submit path does.
		if(mShouldFinished){
			m_passenger.setService(m_services);
			Intent tent = new Intent();
			Gson gson = new Gson();
			String l_passenger = gson.toJson(m_passenger);
			tent.putExtra("passenger", l_passenger);
			setResult(-1, tent);
			finish();
		}
		
	}
}
