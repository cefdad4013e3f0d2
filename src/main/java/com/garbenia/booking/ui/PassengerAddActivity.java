/*
 * Collects one passenger's details on a form and returns them to the calling activity as Gson JSON
 * under the "passenger" extra. Fixed-choice fields open a KeyValueListDialog: onClick records the
 * target EditText in currentEdit, and onKeyValueSelected writes the chosen label into it and the
 * matching code into the shared passenger object. When the intent carries "jpassenger" the form is
 * prefilled from it and that passenger is edited; otherwise a new one is built. One
 * ServicesFragment for the outbound flight, plus one for the return flight when tripState is 1,
 * reports ticked extras through onServiceChecked. Saved contacts are fetched once by selectPsgs
 * and kept in a static list.
 */
package com.garbenia.booking.ui;

import android.app.DatePickerDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garbenia.booking.R;
import com.garbenia.booking.model.Passenger;
import com.garbenia.booking.model.Service;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.HttpClientUtil;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.ViewTool;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 添加乘客
 */
public class PassengerAddActivity extends BaseActivity implements
		KeyValueListDialog.OnKeyValueSelectedListener, View.OnClickListener,
		ServicesFragment.ServiceCheckListener, DatePickerDialog.OnDateSetListener {
	private View fragmentContainer;
	private View passengerTypeGroup;
	private EditText nameEdit;
	private View sexRow;
	private EditText sexEdit;
	private View birthdayRow;
	private EditText birthdayEdit;
	private View psgtypeRow;
	private EditText psgtypeEdit;
	private View parentRow;
	private EditText parentEdit;
	private View idtypeRow;
	private EditText idtypeEdit;
	private EditText idnoEdit;
	private View idnoRow;
	private View mobileRow;
	private EditText mobileEdit;
	private FragmentManager fragmentManager;
	private Button submitButton;
	/**
	 * Set by onClick just before a KeyValueListDialog is shown; onKeyValueSelected reads its id to
	 * decide which passenger property receives the selected code.
	 */
	private EditText currentEdit;
	private DatePickerDialog datePickerDialog;
	/**
	 * Accumulates every selection; replaced wholesale when an existing passenger is prefilled in
	 * onCreate or when a saved contact is picked.
	 */
	private Passenger passenger = new Passenger();
	// 是否必填陪同者
	private boolean parentRequired = false;
	// 性别选项
	private String[] sexLabels = { "男", "女" };
	/**
	 * Parallel to sexLabels: the label at index i is shown, the code at the same index is stored
	 * on the passenger.
	 */
	private String[] sexCodes = { "M", "F" };
	// 旅客类型
	private String[] psgtypeLabels = { "成人≥12岁", "2岁≤儿童＜12岁", "婴儿＜2岁" };
	/**
	 * Parallel to psgtypeLabels by index; these codes are also what the submit count and
	 * onKeyValueSelected compare against.
	 */
	private String[] psgtypeCodes = { "ADT", "CHD", "INF" };
	// 证件类型
	private String[] idtypeLabels = { "身份证", "护照", "军官证", "港澳通行证", "回乡证", "台胞证",
			"国际海员证", "港澳台居民居住证", "外国人永久居留身份证", "其他" };
	/**
	 * Parallel to idtypeLabels by index; both arrays must keep the same length and order.
	 */
	private String[] idtypeCodes = { "NI", "PP", "MI", "HK", "OR", "TW", "SE",
			"SX", "RP", "OT" };
	private String contactUrl = HttpClientUtil.BASEURL + "/MemberContact";
	private ProgressDialog progressDialog;
	/**
	 * Static, so once filled it outlives this activity instance and later selectPsgs calls reuse
	 * it without a network request.
	 */
	private static List<Passenger> contactPassengers;
	/**
	 * Tells onKeyValueSelected that the dialog result is a contact seqno rather than a value for
	 * currentEdit.
	 */
	private boolean selectingContact = false;

	/**
	 * Non-null means edit mode; it also stops the submit check from counting the passenger as an
	 * extra child or infant.
	 */
	private String jsonPassenger = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Expects a "date" extra of at least 11 characters; it keeps the first 11 and removes
		// hyphens before showing it as the birthday.
		if (resultCode == RESULT_OK) {
			// 出生日期
			String birthday = data.getStringExtra("date").substring(0, 11)
					.replaceAll("\\-", "");
			birthdayEdit.setText(birthday);
		}
	}

	@Override
	public void onClick(View v) {
		FragmentManager fragmentManager = getFragmentManager();
		String[] keys;
		String[] values;
		KeyValueListDialog keyValueDialog;
		switch (v.getId()) {
		// Each label id and its edit id share a case, so tapping either view opens the same
		// dialog.
		case R.id.passenger_edit_parent_label:
		case R.id.passenger_edit_parent_edit:
			List<Passenger> adultPassengers;
			// Only adults already in PassengerInfoActivity's static list can be chosen as the
			// companion.
			adultPassengers = PassengerInfoActivity.passengers;
			List<Passenger> adults = new ArrayList<Passenger>();
			for (int i = 0; i < adultPassengers.size(); i++) {
				Passenger p = adultPassengers.get(i);
				if (p.getPsgtype().equals("ADT"))
					adults.add(p);
			}
			// With no adult yet, the user gets a toast and no dialog opens.
			if (adults.size() == 0) {
				Toast.makeText(PassengerAddActivity.this, "还未添加成人旅客",
						Toast.LENGTH_SHORT).show();
				return;
			}
			keys = new String[adults.size()];
			for (int i = 0; i < adults.size(); i++) {
				keys[i] = adults.get(i).getName();
			}
			keyValueDialog = new KeyValueListDialog();
			keyValueDialog.setKeys(keys);
			// Keys and values are both names; onKeyValueSelected only puts the name into
			// parentEdit, and submit copies it to the passenger from there.
			keyValueDialog.setValues(keys);
			keyValueDialog.show(fragmentManager, null);
			currentEdit = parentEdit;
			break;
		case R.id.passenger_add_submit:// 保存
			// Checks run in the order name, birthday, ID number, companion (only when
			// parentRequired); the first failure toasts and returns, leaving the form open. Mobile
			// is optional.
			String name = nameEdit.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(this, "乘客姓名不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			String birthday = birthdayEdit.getText().toString().trim();
			if (TextUtils.isEmpty(birthday)) {
				Toast.makeText(this, "出生年月不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			String idno = idnoEdit.getText().toString().trim();
			if (TextUtils.isEmpty(idno)) {
				Toast.makeText(this, "证件号码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			String parent = parentEdit.getText().toString().trim();
			if (TextUtils.isEmpty(parent) && parentRequired) {
				Toast.makeText(this, "婴儿陪伴者不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			String mobile = mobileEdit.getText().toString().trim();

			// Stores the birthday as digits only, e.g. "2015-03-07" becomes "20150307".
			birthday = birthday.replaceAll("\\-", "");
			passenger.setName(name);
			passenger.setBirthday(birthday);
			passenger.setIdno(idno);
			passenger.setMobilephone(mobile);
			passenger.setParent(parent);
			String psgtype = passenger.getPsgtype();
			// Counts passengers already in PassengerInfoActivity.passengers, plus a new one being
			// saved.
			if(psgtype.equals("INF") || psgtype.equals("CHD")){
				int adtsize = 0;
				int chdsize = 0;
				int infsize = 0;
				for (int i = 0; i < PassengerInfoActivity.passengers.size(); i++) {
					Passenger p = PassengerInfoActivity.passengers.get(i);
					if(p.getPsgtype().equals("ADT"))
						adtsize++;
					else if(p.getPsgtype().equals("CHD"))
						chdsize++;
					else if(p.getPsgtype().equals("INF"))
						infsize++;
				}
				
				// In edit mode nothing is added, so the edited passenger counts only with the type
				// already stored in the list.
				if (jsonPassenger == null) {
					if (psgtype.equals("CHD"))
						chdsize++;
					else
						infsize++;
				}
				if (adtsize == 0) {
					Toast.makeText(this, "请至少选择1位成人旅客", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Example: the list holds 2 ADT and 1 CHD and a new INF is saved, giving 1 + 1 =
				// 2, not above 2, so it is accepted; with a second CHD already listed the sum
				// becomes 3 and it is rejected.
				if(chdsize + infsize > adtsize){
					Toast.makeText(this, "您已选择 " + adtsize + "位成人旅客，" + chdsize + "位儿童旅客，" + infsize +"位婴儿旅客, " +
							"儿童数加婴儿数不能超过成人数", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			
			Intent result = new Intent();
			// The whole passenger is serialized, including services collected through
			// onServiceChecked and the service type set in onCreate.
			result.putExtra("passenger", new Gson().toJson(passenger));
			setResult(RESULT_OK, result);
			this.finish();
			break;
		case R.id.passenger_add_select_sex_label:
		case R.id.passenger_add_select_sex_edit:
			keys = sexLabels;
			values = sexCodes;
			keyValueDialog = new KeyValueListDialog();
			keyValueDialog.setKeys(keys);
			keyValueDialog.setValues(values);
			keyValueDialog.show(fragmentManager, null);
			currentEdit = sexEdit;
			break;

		case R.id.passenger_add_select_birthday_label:
		case R.id.passenger_add_select_birthday_edit:
			// 取得系统时间。
			Calendar calendar = Calendar.getInstance();
			datePickerDialog = new DatePickerDialog(this, this,
					calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			datePickerDialog.show();

			break;
		case R.id.passenger_add_select_psgtype_label:
		case R.id.passenger_add_select_psgtype_edit:
			keys = psgtypeLabels;
			values = psgtypeCodes;
			keyValueDialog = new KeyValueListDialog();
			keyValueDialog.setKeys(keys);
			keyValueDialog.setValues(values);
			keyValueDialog.show(fragmentManager, null);
			currentEdit = psgtypeEdit;

			break;
		case R.id.passenger_add_select_idtype_label:
		case R.id.passenger_add_select_idtype_edit:
			keys = idtypeLabels;
			values = idtypeCodes;
			keyValueDialog = new KeyValueListDialog();
			keyValueDialog.setKeys(keys);
			keyValueDialog.setValues(values);
			keyValueDialog.show(fragmentManager, null);
			currentEdit = idtypeEdit;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before any findViewById call below.
		ActionBarUtils.setAll(this, "添加旅客");
		setContentView(R.layout.passenger_add);
		slidingMenu = SlidingMenuTool.setSlidingMenu(this);
		Intent intent = getIntent();
		String productType = intent.getStringExtra("goproductType");
		// For edit mode the deserialized passenger replaces this object further down, so this
		// value only sticks for new passengers.
		passenger.setSercicetype(productType);
		jsonPassenger = intent.getStringExtra("jpassenger");
		fragmentContainer = (View) findViewById(R.id.passenger_add_fragment_container);
		passengerTypeGroup = (View) findViewById(R.id.passenger_add_passenger_type);

		nameEdit = (EditText) findViewById(R.id.passenger_add_name);

		// The row views use the *_edit ids and the EditTexts the *_label ids; onClick handles
		// both, so either view opens its dialog.
		sexRow = (View) findViewById(R.id.passenger_add_select_sex_edit);
		sexEdit = (EditText) findViewById(R.id.passenger_add_select_sex_label);
		birthdayRow = (View) findViewById(R.id.passenger_add_select_birthday_edit);
		birthdayEdit = (EditText) findViewById(R.id.passenger_add_select_birthday_label);

		psgtypeRow = (View) findViewById(R.id.passenger_add_select_psgtype_edit);
		psgtypeEdit = (EditText) findViewById(R.id.passenger_add_select_psgtype_label);
		parentRow = (View) findViewById(R.id.passenger_edit_parent_edit);
		parentEdit = (EditText) findViewById(R.id.passenger_edit_parent_label);

		idtypeRow = (View) findViewById(R.id.passenger_add_select_idtype_edit);
		idtypeEdit = (EditText) findViewById(R.id.passenger_add_select_idtype_label);
		idnoEdit = (EditText) findViewById(R.id.passenger_add_idno);
		idnoRow = (View) findViewById(R.id.passenger_add_idno_container);

		mobileRow = (View) findViewById(R.id.passenger_add_mobile_container);
		mobileEdit = (EditText) findViewById(R.id.passenger_add_mobile);

		submitButton = (Button) findViewById(R.id.passenger_add_submit);

		sexRow.setOnClickListener(this);
		birthdayRow.setOnClickListener(this);
		psgtypeRow.setOnClickListener(this);
		idtypeRow.setOnClickListener(this);
		parentRow.setOnClickListener(this);

		submitButton.setOnClickListener(this);
		// TYPE_NULL keeps the soft keyboard away, so these fields change only through dialogs.
		sexEdit.setInputType(InputType.TYPE_NULL);
		birthdayEdit.setInputType(InputType.TYPE_NULL);
		psgtypeEdit.setInputType(InputType.TYPE_NULL);
		idtypeEdit.setInputType(InputType.TYPE_NULL);

		sexEdit.setOnClickListener(this);
		birthdayEdit.setOnClickListener(this);
		psgtypeEdit.setOnClickListener(this);
		idtypeEdit.setOnClickListener(this);
		parentEdit.setOnClickListener(this);

		// Codes from the stored passenger are turned back into display labels, and an infant makes
		// the companion field required again.
		if (jsonPassenger != null) {// 修改Passenger
			passenger = ViewTool.getGsonInstance().fromJson(jsonPassenger,
					Passenger.class);
			nameEdit.setText(passenger.getName());

			sexEdit.setText(labelForCode(passenger.getSex(), sexLabels,
					sexCodes));

			birthdayEdit.setText(passenger.getBirthday());
			psgtypeEdit.setText(labelForCode(passenger.getPsgtype(),
					psgtypeLabels, psgtypeCodes));

			idnoEdit.setText(passenger.getIdno());

			idtypeEdit.setText(labelForCode(passenger.getIdtype(),
					idtypeLabels, idtypeCodes));

			mobileEdit.setText(passenger.getMobilephone());
			parentEdit.setText(passenger.getParent());
			parentRequired = "INF".equals(passenger.getPsgtype());
		}

		// Both fragments go into the same container in a single transaction committed at the end;
		// in edit mode each one receives the passenger being edited.
		fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();

		ServicesFragment servicef = new ServicesFragment();
		servicef.setFlightInfo(PassengerInfoActivity.goFlight);
		if (jsonPassenger != null)
			servicef.setPassenger(passenger);
		fragmentTransaction.add(R.id.passenger_add_fragment_container, servicef);

		if (PassengerInfoActivity.tripState == 1) {
			servicef = new ServicesFragment();
			servicef.setFlightInfo(PassengerInfoActivity.returnFlight);
			servicef.setFlightDirection(PassengerInfoActivity.tripState);
			if (jsonPassenger != null)
				servicef.setPassenger(passenger);
			fragmentTransaction.add(R.id.passenger_add_fragment_container,
					servicef);
		}
		fragmentTransaction.commit();

	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// Forwards the picked date to the dialog's own onDateChanged before formatting it.
		datePickerDialog.onDateChanged(view, year, monthOfYear, dayOfMonth);
		String birthday;
		// monthOfYear is zero-based; month and day are zero-padded, e.g. year 2015, monthOfYear 2,
		// day 7 gives "20150307".
		int month = (monthOfYear + 1);

		if (month > 9) {
			birthday = "" + year + month;
		} else {
			birthday = "" + year + "0" + month;
		}

		if (dayOfMonth > 9)
			birthday += "" + dayOfMonth;
		else
			birthday += "0" + dayOfMonth;

		birthdayEdit.setText(birthday);
	}

	@Override
	public void onKeyValueSelected(String label, String key) {
		// Contact mode: the flag is cleared first so the next dialog result goes back to the field
		// branch.
		if (selectingContact) {
			selectingContact = false;
			for (int i = 0; i < contactPassengers.size(); i++) {
				Passenger p = contactPassengers.get(i);
				if (p.getSeqno().equals(key)) {
					// A Gson round trip copies the contact, so later edits do not alter the cached
					// entry; if no seqno matches, the passenger stays as it was.
					passenger = new Gson().fromJson(new Gson().toJson(p), Passenger.class);
					break;
				}
			}
			nameEdit.setText(passenger.getName());
			sexEdit.setText(labelForCode(passenger.getSex(), sexLabels,
					sexCodes));
			birthdayEdit.setText(passenger.getBirthday());
			psgtypeEdit.setText(labelForCode(passenger.getPsgtype(),
					psgtypeLabels, psgtypeCodes));
			idnoEdit.setText(passenger.getIdno());
			idtypeEdit.setText(labelForCode(passenger.getIdtype(),
					idtypeLabels, idtypeCodes));
			mobileEdit.setText(passenger.getMobilephone());
		} else {
			// The label goes into the field; the key is the code stored on the passenger.
			currentEdit.setText(label);
			int editId = currentEdit.getId();
			switch (editId) {
			case R.id.passenger_add_select_idtype_label:// 证件类型
				passenger.setIdtype(key);
				break;
			case R.id.passenger_add_select_sex_label:// 性别
				passenger.setSex(key);
				break;
			case R.id.passenger_add_select_psgtype_label:// 旅客类型
				passenger.setPsgtype(key);
				// An infant hides the ID, mobile, services and type-group views and shows the
				// companion row; any other type reverses all six.
				if (key.equals("INF")) {
					parentRequired = true;
					parentRow.setVisibility(View.VISIBLE);
					idtypeRow.setVisibility(View.GONE);
					idnoRow.setVisibility(View.GONE);
					mobileRow.setVisibility(View.GONE);
					fragmentContainer.setVisibility(View.GONE);
					passengerTypeGroup.setVisibility(View.GONE);
				} else {
					parentRequired = false;
					parentRow.setVisibility(View.GONE);
					idtypeRow.setVisibility(View.VISIBLE);
					idnoRow.setVisibility(View.VISIBLE);
					mobileRow.setVisibility(View.VISIBLE);
					fragmentContainer.setVisibility(View.VISIBLE);
					passengerTypeGroup.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * params[0] is the URL and params[1] the JSON body. A "timeout" key in the response means a
	 * network failure. Any other exception closes the mask and shows an alert instead of a list.
	 */
	class ContactLoadTask extends AsyncTask<Object, Void, JSONObject> {

		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			// Runs on the UI thread; the mask is dismissed before any outcome is handled.
			progressDialog.dismiss();
			Gson gson = new Gson();
			Type contactPassengersType = new TypeToken<ArrayList<Passenger>>() {
			}.getType();
			try {
				if (!jsonObject.isNull("timeout")) {
					// On a failure the flag is reset so a later dialog result is not taken as a
					// contact pick.
					selectingContact = false;
					ViewTool.buildAlertDialog(PassengerAddActivity.this,
							"网络异常");
					return;
				}
				// Filling the static cache here means later selectPsgs calls show the list without
				// a request.
				contactPassengers = gson.fromJson(
						jsonObject.getJSONArray("contact").toString(),
						contactPassengersType);

				// selectingContact is still true, so the seqno chosen here goes to the contact
				// branch of onKeyValueSelected.
				KeyValueListDialog dialog = new KeyValueListDialog();
				String[] keys = new String[contactPassengers.size()];
				String[] values = new String[contactPassengers.size()];
				for (int i = 0; i < contactPassengers.size(); i++) {
					Passenger p = contactPassengers.get(i);
					keys[i] = p.getName();
					values[i] = p.getSeqno();
				}
				dialog.setKeys(keys);
				dialog.setValues(values);
				dialog.show(fragmentManager, null);
			} catch (Exception e) {
				selectingContact = false;
				ViewTool.buildAlertDialog(PassengerAddActivity.this, "网络异常");
			}
		}

		@Override
		protected JSONObject doInBackground(Object... params) {

			// The HTTP call runs off the UI thread; its result is handed to onPostExecute.
			return HttpClientUtil.queryJsonRs((String) params[0],
					(String) params[1], PassengerAddActivity.this);
		}

	}

	public void selectPsgs(View v) {
		// Does nothing while the form is for an infant.
		if (parentRequired)
			return;
		// Set before either path so the eventual dialog result is read as a contact seqno.
		selectingContact = true;
		if (contactPassengers != null) {
			KeyValueListDialog dialog = new KeyValueListDialog();
			String[] keys = new String[contactPassengers.size()];
			String[] values = new String[contactPassengers.size()];
			for (int i = 0; i < contactPassengers.size(); i++) {
				Passenger p = contactPassengers.get(i);
				keys[i] = p.getName();
				values[i] = p.getSeqno();
			}
			dialog.setKeys(keys);
			dialog.setValues(values);
			dialog.show(fragmentManager, null);
		} else {
			// With no cache yet, the request body is {"OP":"Q"} and a mask is shown until
			// ContactLoadTask finishes.
			Map<String, String> params = new HashMap<String, String>();
			params.put("OP", "Q");
			String jsonParams = new Gson().toJson(params);
			progressDialog = ViewTool.showLayerMask(this);
			new ContactLoadTask().execute(contactUrl, jsonParams);
		}
	}

	/**
	 * Linear search; an unmatched or null code falls back to index 0, e.g. an unknown sex code
	 * shows the first label.
	 */
	private String labelForCode(String code, String[] labels, String[] codes) {
		int position = 0;
		for (int i = 0; i < codes.length; i++) {
			if (codes[i].equals(code)) {
				position = i;
				break;
			}
		}

		return labels[position];
	}

	@Override
	public int onServiceChecked(Service service, Boolean checked) {
		// A ticked service is appended; an unticked one removes entries whose code and flight
		// number both match. The return value is always 0.
		if (checked) {
			String seatcode = service.getParentcode();
			String flightno = service.getFlightno();
			passenger.getService().add(service);
		} else {
			List<Service> list = passenger.getService();
			for (int i = 0; i < list.size(); i++) {
				Service ele = list.get(i);
				if (service.getCode().equals(ele.getCode())
						&& service.getFlightno().equals(ele.getFlightno()))
					list.remove(ele);
			}
		}
		return 0;
	}
}
