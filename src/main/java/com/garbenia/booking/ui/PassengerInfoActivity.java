/*
 * Collects the passengers and contacts for an existing order and submits them to the server as a
 * passenger change. onCreate starts two requests: LoadOrderTask fetches the order into orderJson,
 * the static goFlight and returnFlight, and the flight fragments, and then starts LoadPriceTask
 * for the per-kilogram baggage price; a BasicAsyncTask tagged "login" looks up the member and may
 * prefill contact 1 and build loginPassenger. Passengers come back from PassengerAddNew6 results
 * (request codes 101 and 222), are kept in the static passengers list, and are each shown as a
 * PassengerInfoFragment; updateTotalPrice prices that list against orderJson. Submitting posts the
 * order id, passengers and contacts to the ChangePsg URL; success opens GoSelectSeat, and error
 * code "0001" opens login and resends the same body when login returns OK.
 */
package com.garbenia.booking.ui;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garbenia.booking.R;
import com.garbenia.booking.model.FlightInfo;
import com.garbenia.booking.model.Passenger;
import com.garbenia.booking.model.Service;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.BasicAsyncTask;
import com.garbenia.booking.tools.DateUtils;
import com.garbenia.booking.tools.HttpClientUtil;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.Utils;
import com.garbenia.booking.tools.ViewTool;
import com.garbenia.booking.ui.login.LoginActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PassengerInfoActivity extends BaseActivity implements
		PassengerInfoFragment.PassengerActionListener, BasicAsyncTask.OnPostedJsonRsListener {

	/**
	 * Queried by LoadPriceTask with the order's ori and dest; the response's "price" field fills
	 * perKgPriceText.
	 */
	private final static String baggagePriceUrl = HttpClientUtil.BASEURL + "/GetOfflinePriceOfBaggagePerKg";
	
	/**
	 * Set by LoadOrderTask from the first entry of "flights" and reset to null in onCreate on a
	 * fresh start; the add button, onSelectPassenger and updateTotalPrice all read it, and the add
	 * button does nothing while it is null.
	 */
	public static FlightInfo goFlight;
	public static FlightInfo returnFlight;
	
	/**
	 * Comes from the "tripState" extra with default 1; the value 1 means a second flight is
	 * loaded, shown, priced and used as the last travel date, while any other value treats the
	 * order as one-way.
	 */
	public static int tripState;

	/**
	 * Posted by SubmitOrderTask, both on submit and again after login returns under request code
	 * 99.
	 */
	private final String changePassengerUrl = HttpClientUtil.BASEURL + "/ChangePsg";

	
	private FragmentManager fragmentManager;


	/**
	 * The "goproduct" extra; passed to PassengerAddNew6, used as the login passenger's service
	 * type and shown as the note on the outbound ticket fragment.
	 */
	private String goProductType;
	private String backProductType;

	/**
	 * The whole GetOrder response, set in LoadOrderTask; it supplies the per-type fare fields
	 * summed by updateTotalPrice, the price info given to each PassengerInfoFragment, and the
	 * orderid forwarded to seat selection.
	 */
	private JSONObject orderJson;

	/**
	 * onCreate appends "?orderid=" plus the order id before LoadOrderTask uses it.
	 */
	private String orderUrl = HttpClientUtil.BASEURL + "/GetOrder";
	private String loginUrl = HttpClientUtil.BASEURL + "/Login?op=gts";

	/**
	 * Shared by every callback: whichever finishes first dismisses the dialog and sets it to null,
	 * so the later callbacks skip it. Only the submit button shows it.
	 */
	private ProgressDialog progressDialog = null;

	private String orderId;
	/**
	 * Set by onSelectPassenger; the request 222 result uses it to find the fragment being
	 * replaced.
	 */
	private String passengerFragmentTag;
	
	/**
	 * Reset to a new empty list in onCreate unless the screen is being recreated. Each entry's
	 * name serves as the key for edit and remove lookups.
	 */
	public static List<Passenger> passengers;
	/**
	 * The list entry chosen in onSelectPassenger; the request 222 result removes it from
	 * passengers by reference before the edited copy is appended.
	 */
	private Passenger editingPassenger = null;
	
	private TextView perKgPriceText;
	private TextView baggagePriceText;
	
	private TextView submitButton;
	private TextView totalPriceText;

	private View addPassengerButton;
	
	/**
	 * An adult built from the login response when the birth date is at least 12 years back; the
	 * add button offers it as a prefill.
	 */
	private Passenger loginPassenger = null;
	
	private EditText contactName1;
	private EditText contactPhone1;
	
	private EditText contactName2;
	private EditText contactPhone2;
	
	private ImageView pickContactButton1;
	private ImageView pickContactButton2;
	
	/**
	 * Kept so that the resubmit after login (request 99) sends exactly the body built on the last
	 * submit.
	 */
	private String submitRequestJson;

	/**
	 * True when the order's "isinternational" is "I"; sent as "isGJ" to PassengerAddNew6 and
	 * GoSelectSeat, and it limits the login prefill to "PP" identity types.
	 */
	private boolean isInternational = false;
	
	/**
	 * Callback from BasicAsyncTask that acts only on the "login" action. It fills contact 1 from
	 * the member's name and mobile binding, picks the member's first identity entry, and builds
	 * loginPassenger when the birth date is old enough, then reprices. Any other action only
	 * closes the dialog.
	 */
	@Override
	public void handlePostedJsonRs(JSONObject jsonObj, String callbackAction) {

		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		if (callbackAction.equals("login")) {
			
			try {
				// A non-null errorcode means the lookup failed; its errordesc is shown and nothing
				// is filled.
				if (!jsonObj.isNull("errorcode")) {
					ViewTool.showToastMsg(this, jsonObj.getString("errordesc"));
				}else {
					
					if (!jsonObj.isNull("name")) {
						String name = jsonObj.getString("name");
						contactName1.setText(name);
					}
					
					String conactPhoneNumber = null;
					
					// member_id ties the binding and identity entries to this member; entries of
					// other members are skipped.
					String memberId = jsonObj.getString("member_id");
					Object bind = jsonObj.get("binding");
					if (bind instanceof JSONArray) {
						JSONArray array = (JSONArray) bind;
						for (int i = 0; i < array.length(); i++) {
							JSONObject j = array.getJSONObject(i);
							
							String bdtype = j.getString("bdtype");
							String memberId2 = j.getString("member_id");
							
							// Only mobile ("MP") bindings of the same member count; if several
							// match, the last one's number stays in the field and in
							// conactPhoneNumber.
							if (bdtype.equals("MP")&&memberId2.equals(memberId)) {
								conactPhoneNumber = j.getString("bdno");
								contactPhone1.setText(j.getString("bdno"));
							}
						}
					}
					
					String idType = null;
					String idNo = null;
					
					if (!jsonObj.isNull("identity")) {
						
						Object idobj = jsonObj.get("identity");
						
						if (idobj!=null&&idobj instanceof JSONArray) {
							JSONArray idarray = (JSONArray) idobj;
							if (idarray.length()>0) {
								// The break keeps the first identity entry of the member, so its
								// idtype and idno pair up.
								for (int i = 0; i < idarray.length(); i++) {
									JSONObject j = idarray.getJSONObject(i);
									String idmemberid = j.getString("member_id");
									if (idmemberid.equals(memberId)) {
										idType = j.getString("idtype");
										idNo = j.getString("idno");
										break;
									}
									
								}
							}
						}
					}
					

					
					if (!jsonObj.isNull("birthdate")) {
						
						// Only the first eight characters are parsed, as yyyyMMdd, so any trailing
						// time part is dropped.
						String birthstring = jsonObj.getString("birthdate").substring(0, 8);
						
						
						
						Date dbirth = DateUtils.parseStringToDate(birthstring, "yyyyMMdd");
						
						Calendar birth = Calendar.getInstance();
						birth.setTime(dbirth);
						
						// The limit is the current moment minus 12 years; a birth at or before it
						// builds an ADT passenger, and a later birth leaves loginPassenger unset.
						Calendar limitcal = Calendar.getInstance();
						limitcal.add(Calendar.YEAR, -12);
						
						if (birth.before(limitcal)||birth.equals(limitcal)) {
							Passenger passenger = new Passenger();
							passenger.setPsgtype("ADT");
							passenger.setName(jsonObj.getString("name"));
							
							passenger.setSercicetype(goProductType);
							passenger.setBirthday(birthstring);
							
							passenger.setIdno(idNo);
							passenger.setIdtype(idType);
							if(!jsonObj.isNull("gender"))
								passenger.setSex(jsonObj.getString("gender"));
							
							passenger.setMobilephone(conactPhoneNumber);
							
							loginPassenger = passenger;
						}

					}
					// Reprices after the login data arrives; the total covers only passengers
					// already in the list.
					updateTotalPrice();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				
			}

		}
	}

	/**
	 * Handles only RESULT_OK and dispatches by request code: 101 adds a passenger, 222 replaces an
	 * edited one, 99 resubmits after login, and 333 or 334 copy a picked contact into contact 1 or
	 * 2.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			if (requestCode == 101) {

				String jpassenger = data.getStringExtra("passenger");
				Gson gson = new Gson();

				Passenger passenger = gson
						.fromJson(jpassenger, Passenger.class);

				// The size is read before the add, so only the first passenger's fragment gets
				// trip type 1.
				int counter = passengers.size();

				passengers.add(passenger);

				PassengerInfoFragment fragment = new PassengerInfoFragment();
				fragment.setPassengerJson(jpassenger);
				fragment.setPriceInfo(orderJson);
				
				if (counter==0) {
					fragment.setTripType(1);
				}

				FragmentManager fm = getSupportFragmentManager();

				FragmentTransaction ft = fm.beginTransaction();
				// A random tag gives each fragment a unique tag, which the fragment later hands
				// back through onSelectPassenger so the edit result can find it.
				ft.add(R.id.passenger_info_container, fragment, UUID
						.randomUUID().toString());
				ft.commit();

				updateTotalPrice();

			}else if (requestCode == 222) {
				
				// The old entry is removed by reference and the edited copy appended at the end,
				// so an edited passenger moves to the end of the list.
				passengers.remove(editingPassenger);
				
				Fragment addFragment = getSupportFragmentManager().findFragmentByTag(passengerFragmentTag);
				
				String jpassenger = data.getStringExtra("passenger");
				
				Gson gson = ViewTool.getGsonInstance();
				
				PassengerInfoFragment removeFragment = new PassengerInfoFragment();
				removeFragment.setPassengerJson(jpassenger);
				removeFragment.setPriceInfo(orderJson);
				
				FragmentManager fm = getSupportFragmentManager();

				FragmentTransaction ft = fm.beginTransaction();
				// The old fragment is removed and its replacement added at the end of the
				// container in one transaction.
				ft.remove(addFragment);
				ft.add(R.id.passenger_info_container, removeFragment, UUID.randomUUID().toString());
				ft.commit();
				
				Passenger passenger = gson.fromJson(jpassenger, Passenger.class);
				
				passengers.add(passenger);
				
				updateTotalPrice();

			}else if (requestCode == 99) {
				// Login came back OK, so the stored request body is sent again; no progress dialog
				// is shown for this retry.
				new SubmitOrderTask().execute(changePassengerUrl,submitRequestJson);
			}else if(requestCode == 333||requestCode == 334) {
				
				Uri result = data.getData();
				ContentResolver contentResolver = getContentResolver();
				// The loop keeps the name and phone of the last row the picked contact URI
				// returns.
				Cursor cursor = contentResolver.query(result, null, null,null, null);
				String contactName="";
				String contactPhone="";
				while (cursor.moveToNext()) {
					contactName = cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
					
					String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
					//根据联系人id获取电话
					Cursor phoneCursor = contentResolver.query(
							Phone.CONTENT_URI, null,
							Phone.CONTACT_ID + "=" + contactId, null, null);
					// 联系人没有电话时不读取
					if (phoneCursor.moveToFirst()) {
						// Only the first phone row of the contact is used.
						contactPhone = phoneCursor.getString(phoneCursor.getColumnIndex(Phone.DATA1));
					}
					
					phoneCursor.close();
				}
				
				cursor.close();
				
				// If either the name or the phone is missing, both fields stay unchanged.
				if (TextUtils.isEmpty(contactName)||TextUtils.isEmpty(contactPhone)) {
					return;
				}
				
				// Spaces are removed and only the last 11 characters are kept; a 14-character
				// number such as one with a "+86" prefix loses those first three characters.
				contactPhone = contactPhone.replace(" ", "");
				
				if (contactPhone.length()>11) {
					contactPhone = contactPhone.substring(contactPhone.length()-11);
				}
				
				if (requestCode == 333) {
					contactName1.setText(contactName);
					contactPhone1.setText(contactPhone);
				}
				
				if (requestCode == 334) {
					contactName2.setText(contactName);
					contactPhone2.setText(contactPhone);
				}
				
			}

		}

	}

	/**
	 * Binds the views and click listeners, resets the static state on a fresh start, then starts
	 * the order load and the login lookup at the same time, so either may finish first.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		ActionBarUtils.setAll(this, "旅客信息");
		
		setContentView(R.layout.passenger_info_activity);
		
		slidingMenu = SlidingMenuTool.setSlidingMenu(this);

		// The static list and flights are kept only when the screen is recreated and the list
		// still exists; otherwise everything starts empty.
		if (savedInstanceState == null || passengers == null) {
			passengers = new ArrayList<Passenger>();
			goFlight = null;
			returnFlight = null;
		}

		Intent intent = getIntent();

		goProductType = intent.getStringExtra("goproduct");
		backProductType = intent.getStringExtra("backproduct");
		tripState = intent.getIntExtra("tripState", 1);
		
		orderId = intent.getStringExtra("orderid");

		getLayoutInflater();

		findViewById(R.id.flight_info_container);
		
		addPassengerButton = findViewById(R.id.btn_add_passenger);

		findViewById(R.id.passenger_info_container);

		contactName1 = (EditText) findViewById(R.id.contact_name1);
		contactPhone1 = (EditText) findViewById(R.id.contact_phone1);
		
		contactName2 = (EditText) findViewById(R.id.contact_name2);
		contactPhone2 = (EditText) findViewById(R.id.contact_mobile2);
		
		totalPriceText = (TextView) findViewById(R.id.show_price);
		
		submitButton = (TextView) findViewById(R.id.btn_finish);
		
		baggagePriceText = (TextView) findViewById(R.id.tv_bag_price);
		perKgPriceText = (TextView) findViewById(R.id.tv_extra_bag_price);
		
		// Placeholder that stays until updateTotalPrice finds a non-zero total.
		totalPriceText.setText("请添加旅客");
		
		fragmentManager = getSupportFragmentManager();
		
		
		
		addPassengerButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Becomes true when a listed passenger has the login passenger's name, so the
				// login data is not offered as a prefill twice.
				boolean exised = false;
				
				for (int i = 0; i < passengers.size(); i++) {
					Passenger he = passengers.get(i);
					
					if (loginPassenger!=null) {
						if (he.getName().equals(loginPassenger.getName())) {
							exised = true;
							break;
						}
					}
					
				}
				
				Intent intent = new Intent(PassengerInfoActivity.this, PassengerAddNew6.class);
				
				intent.putExtra("goproductType", goProductType);
				intent.putExtra("isGJ", isInternational);
				
				// Until the order load has set the outbound flight, and the return flight for a
				// round trip, a tap does nothing.
				if (goFlight == null || (tripState == 1 && returnFlight == null)) {
					return;
				}
				
				// The allowed date window runs from the outbound date to the return date for a
				// round trip; otherwise both ends are the outbound date.
				if (tripState == 1) {
					intent.putExtra("godate", goFlight.getFltdate());
					intent.putExtra("lastOfAllDate", returnFlight.getFltdate());
				}else {
					intent.putExtra("godate", goFlight.getFltdate());
					intent.putExtra("lastOfAllDate", goFlight.getFltdate());
				}
				
				
				if (!exised&&loginPassenger!=null) {
					//国际航班仅在证件类型为PP时预填登录用户信息，否则由用户自己重新选择
					if (!isInternational||"PP".equals(loginPassenger.getIdtype())) {
						Gson gson = ViewTool.getGsonInstance();
						String jpassenger = gson.toJson(loginPassenger);
						intent.putExtra("jpassenger", jpassenger);
					}
				}
				// The result arrives in onActivityResult under request code 101.
				PassengerInfoActivity.this.startActivityForResult(intent, 101);

			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Checks run in this order and stop at the first failure: at least one passenger,
				// contact 1 name, contact 1 phone present and valid, then contact 2 phone if
				// given.
				if (passengers.size()<1) {
					Toast.makeText(PassengerInfoActivity.this, "请添加乘客信息", Toast.LENGTH_SHORT).show();
					return;
				}
				
				String contactname1 = contactName1.getText().toString().trim();
				String contactnumber1 = contactPhone1.getText().toString().trim();
				
				String contactname2 = contactName2.getText().toString().trim();
				String contactnumber2 = contactPhone2.getText().toString().trim();
				
				if (TextUtils.isEmpty(contactname1)) {
					Toast.makeText(PassengerInfoActivity.this, "请添加联系人信息", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if (TextUtils.isEmpty(contactnumber1)) {
					Toast.makeText(PassengerInfoActivity.this, "请添加联系人电话", Toast.LENGTH_SHORT).show();
					return;
				}else {
					if (!Utils.isPhoneNum(contactnumber1)) {
						ViewTool.showToastMsg(PassengerInfoActivity.this, "请输入正确的手机号!");
						return;
					}
				}
				
				// Contact 2 is optional, but a non-empty phone must still pass the same check; its
				// name is sent even when empty.
				if (!TextUtils.isEmpty(contactnumber2)) {
					if (!Utils.isPhoneNum(contactnumber2)) {
						ViewTool.showToastMsg(PassengerInfoActivity.this, "请输入正确的手机号!");
						return;
					}
				}
				
				Map<String, Object> requestMap = new HashMap<String, Object>();
				
				ArrayList<Object> changePsgDtos = new ArrayList<Object>();
				
				requestMap.put("orderid", orderId);
				// Gson writes the passenger list as the "psg" array with whatever fields Passenger
				// holds.
				requestMap.put("psg", passengers);
				requestMap.put("contact1", contactname1);
				requestMap.put("contact_phone1", contactnumber1);
				requestMap.put("contact2", contactname2);
				requestMap.put("contact_phone2", contactnumber2);
				
				Gson gson = new Gson();
				String test = gson.toJson(requestMap);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>");
				System.out.println(test);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>");
				
				// Stored before sending so a login prompt triggered by error "0001" can resend the
				// same body.
				submitRequestJson = gson.toJson(requestMap);
				progressDialog = ViewTool.showLayerMask(PassengerInfoActivity.this);
				
				new SubmitOrderTask().execute(changePassengerUrl,submitRequestJson);
				
			}
		});
		
		pickContactButton1 = (ImageView) findViewById(R.id.pick_contact1);
		pickContactButton2 = (ImageView) findViewById(R.id.pick_contact2);
		
		// Request codes 333 and 334 tell onActivityResult which contact pair receives the picked
		// contact.
		pickContactButton1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent pick = new Intent(
						"android.intent.action.PICK",
						ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(pick, 333);
			}
		});
		
		pickContactButton2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent pick = new Intent(
						"android.intent.action.PICK",
						ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(pick, 334);
			}
		});
		
		Map<String, Object> requestParameters = new HashMap<String, Object>();

		requestParameters.put("orderid", orderId);
		// The order id travels in the query string; LoadOrderTask receives null as its parameter
		// map.
		orderUrl = orderUrl + "?orderid=" + orderId;

		new LoadOrderTask().execute(orderUrl, null);
		new BasicAsyncTask(this, "login").execute(loginUrl);


	}
	
	/**
	 * Sums a unit fare for each passenger from orderJson (price, yq, cn and tax for that type),
	 * plus for ADT and CHD the service prices whose flight number matches the outbound flight, and
	 * the return flight on a round trip. For example, adtprice 800, adtyq 50, adtcn 50 and adttax
	 * 0 give 900, and a "30" service on the outbound flight makes 930. INF adds no services, and
	 * other types add nothing.
	 */
	private void updateTotalPrice() {

		int totalprice = 0;
		
		for (int i = 0; i < passengers.size(); i++) {
			Passenger passenger = passengers.get(i);

			List<Service> serviceList = passenger.getService();

			if (passenger.getPsgtype().equals("ADT")) {

				int adultUnitPrice = 0;
				
				// A missing fare key makes this passenger's unit fare 0 while the loop goes on.
				try {
					int adtprice = orderJson.getInt("adtprice");
					int adtyq = orderJson.getInt("adtyq");
					int adttax = orderJson.getInt("adttax");
					int adtcn = orderJson.getInt("adtcn");
					adultUnitPrice = adtprice + adtyq + adtcn + adttax;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				totalprice += adultUnitPrice;

				
				// Each service price is a string parsed as an int and added only when its flight
				// number equals the outbound flight's number.
				for (int x = 0; x < serviceList.size(); x++) {
					// 去程
					Service service = serviceList.get(x);
					if (service.getFlightno().equals(goFlight.getFltno())) {
						totalprice += Integer.parseInt(service.getPrice());		
					}
				}
				
				if (tripState == 1) {
					for (int x = 0; x < serviceList.size(); x++) {
						// 返程
						Service service = serviceList.get(x);
						if (service.getFlightno().equals(returnFlight.getFltno())) {
							totalprice += Integer.parseInt(service.getPrice());		
						}
					}
				}

				
				
				
			} else if ((passenger.getPsgtype().equals("CHD"))) {

				int childUnitPrice = 0;
				try {
					int chdprice = orderJson.getInt("chdprice");
					int chdyq = orderJson.getInt("chdyq");
					int chdcn = orderJson.getInt("chdcn");
					int chdtax = orderJson.getInt("chdtax");
					childUnitPrice = chdprice + chdyq + chdcn + chdtax;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				totalprice += childUnitPrice;

				for (int x = 0; x < serviceList.size(); x++) {
					// 去程
					Service service = serviceList.get(x);
					if (service.getFlightno().equals(goFlight.getFltno())) {
						totalprice += Integer.parseInt(service.getPrice());		
					}
				}
				
				if (tripState == 1) {
					for (int x = 0; x < serviceList.size(); x++) {
						// 返程
						Service service = serviceList.get(x);
						if (service.getFlightno().equals(returnFlight.getFltno())) {
							totalprice += Integer.parseInt(service.getPrice());		
						}
					}
				}
				
				
			} else if (passenger.getPsgtype().equals("INF")) {
				
				
				int infantUnitPrice = 0;
				try {
					int infyprice = orderJson.getInt("infprice");
					int infyq = orderJson.getInt("infyq");
					int infcn = orderJson.getInt("infcn");
					int inftax = orderJson.getInt("inftax");
					infantUnitPrice = infyprice + infyq + infcn + inftax;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				totalprice += infantUnitPrice;
				
			}
		}

		// A zero total, whether from no passengers or zero fares, shows the placeholder again.
		if (totalprice == 0) {
			totalPriceText.setText("请添加旅客");
		} else {
			totalPriceText.setText("订单总价 ￥" + totalprice);
		}
	}


	/**
	 * Builds a FlightInfo from one flight item plus the order-level fares, with each service's
	 * detail entries as child services tagged with the parent code. A missing key stops the
	 * parsing, and the flight is returned with only the fields set before that key.
	 */
	private FlightInfo parseFlightInfo(JSONObject itemJsonObj, JSONObject orderObj) {

		FlightInfo flight = new FlightInfo();

		try {
			flight.setAdtprice(orderObj.getInt("adtprice"));
			flight.setAdttax(orderObj.getInt("adttax"));

			flight.setChdprice(orderObj.getInt("chdprice"));
			flight.setChdtax(orderObj.getInt("chdtax"));

			flight.setInfprice(orderObj.getInt("infprice"));
			flight.setInftax(orderObj.getInt("inftax"));
			
			flight.setSercicetype(itemJsonObj.getString("sercicetype"));
			flight.setFltno(itemJsonObj.getString("fltno"));
			flight.setFltdate(itemJsonObj.getString("fltdate"));
			flight.setOritime(itemJsonObj.getString("oritime"));
			flight.setDestime(itemJsonObj.getString("desttime"));

			flight.setOritem(itemJsonObj.getString("oritem"));
			flight.setDesttem(itemJsonObj.getString("desttem"));

			flight.setAircrafttype(itemJsonObj.getString("aircrafttype"));

			flight.setOriapcn(itemJsonObj.getString("oriapcn"));
			flight.setDestapcn(itemJsonObj.getString("destapcn"));

			flight.setOri(itemJsonObj.getString("ori"));
			flight.setOricn(itemJsonObj.getString("oricn"));
			flight.setDest(itemJsonObj.getString("dest"));
			flight.setDestcn(itemJsonObj.getString("destcn"));

			flight.setNum(itemJsonObj.getString("num"));
			flight.setStops(itemJsonObj.getString("stops"));

			flight.setStopaircn(itemJsonObj.getString("stopaircn"));
			flight.setStoparrtime(itemJsonObj.getString("stoparrtime"));
			flight.setStopdeptime(itemJsonObj.getString("stopdeptime"));
			flight.setStopportcn(itemJsonObj.getString("stopportcn"));
			flight.setStoptem(itemJsonObj.getString("stoptem"));

			JSONArray serviceArrays = itemJsonObj.getJSONArray("service");

			List<Service> serviceList = new ArrayList<Service>();

			for (int i = 0; i < serviceArrays.length(); i++) {

				Service service = new Service();

				JSONObject obj = serviceArrays.getJSONObject(i);

				service.setCode(obj.getString("code"));
				service.setName(obj.getString("name"));
				service.setDesc(obj.getString("desc"));

				JSONArray detailArray = obj.getJSONArray("detail");

				List<Service> demoList = new ArrayList<Service>();

				for (int j = 0; j < detailArray.length(); j++) {

					// Each detail entry records its parent service's code, such as the "BAG"
					// service whose details the order load scans.
					String parentCode = obj.getString("code");

					Service demoService = new Service();

					JSONObject detailObj = detailArray.getJSONObject(j);

					demoService.setCode(detailObj.getString("code"));
					demoService.setName(detailObj.getString("name"));
					demoService.setPrice(detailObj.getString("price"));

					demoService.setDesc(detailObj.getString("desc"));

					demoService.setParentcode(parentCode);

					demoList.add(demoService);
				}

				service.setDetail(demoList);

				serviceList.add(service);
			}

			flight.setServices(serviceList);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return flight;
	}

	/**
	 * Posts params[1], a JSON string, to the URL in params[0], then opens seat selection on
	 * success or reports the error.
	 */
	class SubmitOrderTask extends AsyncTask<Object, Void, JSONObject> {

		@Override
		protected void onPostExecute(JSONObject result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			try {
				// A non-null "timeout" key in the result is treated as a network failure.
				if (!result.isNull("timeout")) {
					ViewTool.buildAlertDialog(PassengerInfoActivity.this, "网络连接错误");
				} else {

					if (result.isNull("errorcode")) {
						Intent intent = null;
						intent = new Intent(PassengerInfoActivity.this, com.garbenia.booking.ui.GoSelectSeat.class);
						// The order id comes from the loaded order JSON, so a submit that succeeds
						// before the order load ends up in the catch below.
						intent.putExtra("orderid", orderJson.getString("orderid"));
						intent.putExtra("isGJ", isInternational);
						startActivity(intent);

					} else {
						Toast.makeText(PassengerInfoActivity.this, result.getString("errordesc"), Toast.LENGTH_SHORT).show();

						// Error "0001" opens login with request code 99, and onActivityResult
						// resends submitRequestJson when login returns OK.
						if (result.getString("errorcode").equals("0001")) {
							Intent loginIntent = new Intent(PassengerInfoActivity.this, LoginActivity.class);
							PassengerInfoActivity.this.startActivityForResult(loginIntent, 99);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				ViewTool.buildAlertDialog(PassengerInfoActivity.this, "网络连接错误");
			}

		}

		@Override
		protected JSONObject doInBackground(Object... params) {
			String orderUrl = (String) (params[0]);
			String mapJson = (String) (params[1]);
			JSONObject result = HttpClientUtil.queryJsonRs(orderUrl, mapJson,
					PassengerInfoActivity.this);
			return result;
		}
	}

	/**
	 * Fetches the order, keeps it in orderJson, parses the flights into ticket fragments, starts
	 * the baggage price request and shows the 5 kg bag price.
	 */
	class LoadOrderTask extends AsyncTask<Object, Void, JSONObject> {
		@Override
		protected void onPostExecute(JSONObject result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			try {
				if (!result.isNull("timeout")) {
					ViewTool.buildAlertDialog(PassengerInfoActivity.this, "网络异常");
				} else {

					orderJson = result;
					
					
					if ("I".equals(result.getString("isinternational"))) {
						isInternational = true;
					}

					JSONArray flightArray = result.getJSONArray("flights");

					// The first flight is outbound; the second is read only when tripState is 1.
					JSONObject flightJsonobj = flightArray.getJSONObject(0);
					goFlight = parseFlightInfo(flightJsonobj, result);

					FragmentTransaction ft_f = fragmentManager
							.beginTransaction();

					TicketInfoFragment f_go = new TicketInfoFragment();
					f_go.setFlightInfo(goFlight);

					f_go.setNote(goProductType);

					ft_f.add(R.id.flight_info_container, f_go);
					if (tripState == 1) {
						// 往返增加返程

						JSONObject returnFlightJsonobj = flightArray
								.getJSONObject(1);

						returnFlight = parseFlightInfo(returnFlightJsonobj,
								result);

						TicketInfoFragment f = new TicketInfoFragment();
						f.setFlightInfo(returnFlight);

						f.setNote(backProductType);
						f.setDirection(tripState);

						ft_f.add(R.id.flight_info_container, f);
					}
					// The transaction is committed only when the container holds no fragment yet,
					// so a recreated screen that already restored its ticket fragments gets no
					// duplicates.
					if (fragmentManager.findFragmentById(R.id.flight_info_container) == null) {
						ft_f.commit();
					}
					
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("ori", orderJson.getString("ori"));
					map.put("dest", orderJson.getString("dest"));
					// The per-kilogram price needs the order's ori and dest, so it is requested
					// only after the order has loaded.
					new LoadPriceTask().execute(baggagePriceUrl,map);
					
					for (Service service: goFlight.getServices()) {
						if (service.getCode().equals("BAG")) {
							List<Service> bagservices = service.getDetail();
							
							for (Service bagService : bagservices) {
								// Only the detail named "5KG行李" is shown; its first character,
								// "5", gives the weight in the label, for example "￥50/5公斤(单程)"
								// for a price of "50".
								if (bagService.getName().equals("5KG行李")) {
									baggagePriceText.setText("￥"+bagService.getPrice()+"/"+bagService.getName().substring(0, 1)+"公斤(单程)");
									break;
								}
							}
						}
					}
					
				}
			} catch (JSONException e) {

				try {
					ViewTool.showToastMsg(PassengerInfoActivity.this,
							result.getString("errordesc"));
				} catch (Exception e3) {
					e3.printStackTrace();
				}

			}
		}

		@Override
		protected JSONObject doInBackground(Object... params) {
			String url = (String) params[0];
			Map<String, Object> reqMap = (Map<String, Object>) params[1];
			JSONObject base = HttpClientUtil.queryJsonRs(url, reqMap,
					PassengerInfoActivity.this);
			return base;
		}
	}

	/**
	 * Fetches the per-kilogram baggage price for the order's route and shows it as a one-way price
	 * per kilogram.
	 */
	class LoadPriceTask extends AsyncTask<Object, Void, JSONObject> {
		@Override
		protected void onPostExecute(JSONObject result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			try {
				if (!result.isNull("timeout")) {
					ViewTool.buildAlertDialog(PassengerInfoActivity.this, "网络异常");
				} else {
					String priceString = result.getString("price");
					perKgPriceText.setText("￥"+priceString+"/公斤(单程)");
				}

			} catch (JSONException e) {

				try {
					ViewTool.showToastMsg(PassengerInfoActivity.this,
							result.getString("errordesc"));
				} catch (Exception e3) {
					e3.printStackTrace();
				}

			}catch (Exception e2) {
				e2.printStackTrace();
			}
			
			
		}

		@Override
		protected JSONObject doInBackground(Object... params) {
			String url = (String) params[0];
			Map<String, Object> reqMap = (Map<String, Object>) params[1];
			JSONObject base = HttpClientUtil.queryJsonRs(url, reqMap,
					PassengerInfoActivity.this);
			return base;
		}
	}

	/**
	 * Removes the named passenger and its fragment unless removing an adult would leave fewer
	 * adults than children plus infants. With 2 ADT, 1 CHD and 1 INF, removing an adult leaves 1
	 * adult against 2 others, so the removal is refused.
	 */
	@Override
	public void onEditPassenger(PassengerInfoFragment fragment,
			String passengerName) {
		
		
		boolean hit = false;
		int adult = 0;
		int child = 0;
		int baby = 0;
		
		for (int i = 0; i < passengers.size(); i++) {
			Passenger passenger = passengers.get(i);
			
			if (passenger.getPsgtype().equals("ADT")) {
				adult++;
			}
			
			if (passenger.getPsgtype().equals("CHD")) {
				child++;
			}
			
			if (passenger.getPsgtype().equals("INF")) {
				baby++;
			}
			
			// Name and ADT type must both match; even when several adults share the name, only one
			// adult is subtracted.
			if (passenger.getName().equals(passengerName)&&passenger.getPsgtype().equals("ADT")) {
				hit = true;
			}

		}
		
		//校验儿童、婴儿个数和大于成人数
		if (hit){
			adult--;
			if (adult<child+baby) {
				ViewTool.showToastMsg(this, "儿童加婴儿数不能大于成人数");
				return;
			}
		}
		
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		

		ft.remove(fragment);
		
		
		
		// Only the first passenger with this name is removed, whatever its type.
		for (int i = 0; i < passengers.size(); i++) {
			Passenger passenger = passengers.get(i);
			if (passenger.getName().equals(passengerName)) {
				passengers.remove(passenger);
				break;
			}
		}
		
		ft.commit();


		
		updateTotalPrice();

	}

	/**
	 * Opens PassengerAddNew6 to edit the given passenger within the trip's date window and
	 * remembers its fragment tag and list entry; the result is handled under request code 222.
	 */
	@Override
	public void onSelectPassenger(String jpassenger, String passengerFragmentTag) {
		
		Intent intent = new Intent(this, PassengerAddNew6.class);
		
		this.passengerFragmentTag = passengerFragmentTag;
		
		intent.putExtra("jpassenger", jpassenger);
		
		intent.putExtra("godate", goFlight.getFltdate());
		
		if (tripState == 1) {
			intent.putExtra("lastOfAllDate", returnFlight.getFltdate());
		}else {
			intent.putExtra("lastOfAllDate", goFlight.getFltdate());
		}
		
		intent.putExtra("isGJ", isInternational);
		
		Gson gson = ViewTool.getGsonInstance();
		Passenger passengerSelected = gson.fromJson(jpassenger, Passenger.class);
		
		
		
		// No break, so when names repeat the last matching entry becomes editingPassenger; if none
		// match, the previous value stays.
		for (int i = 0; i < passengers.size(); i++) {
			Passenger temp = passengers.get(i);
			if (temp.getName().equals(passengerSelected.getName())) {
				editingPassenger = temp;
			}
		}
		startActivityForResult(intent, 222);
		
	}

}
