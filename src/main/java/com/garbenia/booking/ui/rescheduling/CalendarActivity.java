/*
 * Lets the user pick a new flight date on a calendar, or, in multiple mode, a two-date range, and
 * either queries rescheduling options or returns the chosen dates to the caller. onCreate reads
 * the intent extras and attaches a custom calendar fragment whose listener receives every day tap.
 * In single mode a tap restyles the chosen cell, runs two date checks against the old flight date
 * and then calls queryChangeFlight, which opens the trip selection screen with the server's reply.
 * In multiple mode taps fill two parallel lists kept in date order, and the action bar's right
 * button returns them as result extras.
 */
package com.garbenia.booking.ui.rescheduling;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import com.garbenia.booking.R;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.AsyncHttpUtils;
import com.garbenia.booking.tools.DateUtils;
import com.garbenia.booking.tools.JudgeTimeInOneWeekUtil;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.Utils;
import com.garbenia.booking.tools.ViewTool;
import com.garbenia.booking.ui.BaseActivity;
import com.garbenia.booking.ui.CustomCalendarFragment;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.roomorama.caldroid.WeekdayArrayAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarActivity extends BaseActivity {
	
	private String firstTitle;
	private String secondTitle;
	private CaldroidFragment calendarFragment;
	/**
	 * Parallel with selectedViews: index i of each list holds the same tapped day, earliest date
	 * first, with at most two entries. Both lists are only allocated when multiple is true.
	 */
	private List<Date> selectedDates;
	private List<View> selectedViews;
	/**
	 * Single-mode cell that is currently painted as selected, so the next tap can repaint it back.
	 */
	private View selectedView;
	/**
	 * Text color the selected cell had before it was repainted, restored when another cell is
	 * chosen.
	 */
	private int selectedTextColor=Color.WHITE;
	/**
	 * Copied from the intent in onCreate, where a missing extra gives true, and also passed to the
	 * fragment through its extra data.
	 */
	private boolean selectable=false;
	private boolean multiple=false;
	private String orderId;
	private String oldFlightNo;
	private String oldFlightDate;
	private String userName;
	private String idNo;
	private String newFlightDate;
	/**
	 * Results of the two date checks run on each single-mode tap; a check that throws leaves its
	 * field with the value from the previous tap.
	 */
	private Boolean withinWeek = false;
	private Boolean isOlderDay = false;
	/**
	 * Builds the calendar fragment and reads the launch extras. The fragment is added in an
	 * asynchronous commit, so the listener set just after it is already in place when the fragment
	 * reports its view as created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar);
		ActionBarUtils.setAll(this, "选择变更日期");
		this.slidingMenu = SlidingMenuTool
				.setSlidingMenu(CalendarActivity.this);
		calendarFragment = new CustomCalendarFragment();

		Bundle args = new Bundle();

		// 设置可点击禁用日期
		args.putBoolean("enableClickOnDisabledDates", true);
		calendarFragment.setArguments(args);
		// Static field, so it must be set before the fragment draws its weekday header.
		CustomCalendarFragment.weekdayTextColor = getResources().getColor(R.color.blue_font);
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		t.add(R.id.calendar1, calendarFragment);
		t.commit();

		// Setup phase

		calendarFragment.setCaldroidListener(calendarListener);

		Intent intent = this.getIntent();
		this.selectable=intent.getBooleanExtra("selectable", true);
		// The extra key is read as "multible"; a caller must use that exact spelling to turn on
		// two-date mode.
		this.multiple=intent.getBooleanExtra("multible", false);
		this.orderId = intent.getStringExtra("orderid");
		this.oldFlightNo = intent.getStringExtra("oldflightno");
		this.oldFlightDate = intent.getStringExtra("oldflightdate");
		this.userName = intent.getStringExtra("username");
		this.idNo = intent.getStringExtra("idno");
		if (multiple) {
			this.firstTitle=intent.getStringExtra("title1");
			this.secondTitle=intent.getStringExtra("title2");
			ActionBarUtils.setTitle(this, "请选择"+firstTitle);
			this.getTitleView().setTextSize(12);
			selectedDates=new ArrayList<Date>();
			selectedViews=new ArrayList<View>();
			this.getRightButton().setImageResource(R.drawable.ic_select);
			// Returns the chosen dates as "date1", "date2" in list order, earliest first, each
			// formatted "yyyy-MM-dd E". With no date chosen it shows a prompt and stays open.
			this.getRightButton().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (selectedDates.size()>0) {
						Intent intent=new Intent();
						for(int i=0;i<selectedDates.size();i++){
							intent.putExtra("date"+(i+1),DateUtils.parseDateToString(selectedDates.get(i), "yyyy-MM-dd E"));
						}
						CalendarActivity.this.setResult(RESULT_OK, intent);
						CalendarActivity.this.finish();
					}else {
						ViewTool.showToastMsg(CalendarActivity.this, "请选择"+firstTitle);
					}
					
				}
			});
		}
		// Set after the intent is read so the fragment sees the caller's value when refreshView
		// redraws the cells.
		calendarFragment.getExtraData().put("selectable",selectable);
		calendarFragment.refreshView();
	}
	// 设置选中日期的样式
	private void resetDayView(View dayView){
		dayView.setBackgroundColor(getResources().getColor(R.color.blue_font));
		(((TextView)dayView)).setTextColor(getResources().getColor(R.color.white2color));
	}
	// 恢复未选中日期的样式，非当前月份的日期使用不同文字颜色
	private void styleDayView(View dayView,Date date){
		TextView textView=(TextView)dayView;
		dayView.setBackgroundColor(getResources().getColor(R.color.white2color));
		Calendar curYMCalendar=Calendar.getInstance();
		Calendar dayYMCalendar=Calendar.getInstance();
		dayYMCalendar.setTime(date);
		TextView txtSelectMonth=calendarFragment.getMonthTitleTextView();
		String str=txtSelectMonth.getText().toString();
		int selectMonth=-1;
		try {
			int s=str.indexOf("年");
			int e=str.indexOf("月");
			String strM=str.substring(s+1,e).trim();
			selectMonth=Integer.parseInt(strM);
		} catch (Exception e) {
		}
		if (selectMonth!=(dayYMCalendar.get(Calendar.MONTH)+1)) {
			textView.setTextColor(getResources().getColor(R.color.blue_font));
		} else {
			textView.setTextColor(getResources().getColor(R.color.gray));
		}
		Date today=new Date();
		if (DateUtils.parseDateToString(date, "yyyyMMdd").equals(DateUtils.parseDateToString(today, "yyyyMMdd"))) {
			textView.setBackgroundColor(getResources().getColor(R.color.lightgray));
		}
	}
	private final CaldroidListener calendarListener = new CaldroidListener() {
		@Override
		public void onSelectDate(Date date, View view) {
			// When days are not selectable, taps on earlier days are ignored. The yyyyMMdd
			// comparison lets any time on today's day through, even one earlier than the present
			// moment.
			if (!selectable) {
				Calendar curCalendar = Calendar.getInstance();
				Calendar dayCalendar = Calendar.getInstance();
				dayCalendar.setTime(date);
				if (!DateUtils.parseDateToString(curCalendar.getTime(), "yyyyMMdd")
								.equals(DateUtils.parseDateToString(date, "yyyyMMdd"))
						&& dayCalendar.before(curCalendar)) {
					return;
				}
			}
			// Repaints the previously chosen cell with its saved text color before the new cell's
			// default color is captured and overwritten.
			if (selectedView!=null&&!multiple) {
				selectedView.setBackgroundColor(getResources().getColor(R.color.white2color));
				((TextView)selectedView).setTextColor(selectedTextColor);
			}
			if(!multiple){
				selectedView=view;
				selectedTextColor=((TextView)view).getTextColors().getDefaultColor();
				view.setBackgroundColor(getResources().getColor(R.color.blue_font));
				((TextView)view).setTextColor(getResources().getColor(R.color.white2color));
				// newFlightDate is kept as yyyyMMdd; the query is sent only if the date passes the
				// week check against oldFlightDate and IsOlderDay returns false, and otherwise a
				// toast explains the rejection.
				newFlightDate = DateUtils.parseDateToString(date, "yyyyMMdd");
				try {
					withinWeek = JudgeTimeInOneWeekUtil.daysOfTwo(newFlightDate,oldFlightDate);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!withinWeek) {
					Toast.makeText(CalendarActivity.this, "请选择当前航班前后七天内的日期", Toast.LENGTH_SHORT)
							.show();
				} else {
					try {
						isOlderDay = JudgeTimeInOneWeekUtil.IsOlderDay(newFlightDate);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (!isOlderDay) {
						queryChangeFlight(orderId, oldFlightNo, oldFlightDate, newFlightDate);
					}else {
						Toast.makeText(CalendarActivity.this, "请选择今天以后的航班日期",Toast.LENGTH_SHORT).show();
					}
				}
			}else{
				// listSize is read once before any list is changed, so each tap runs exactly one
				// of the three size branches even though the lists grow inside them.
				int listSize=selectedDates.size();
				if (listSize==0) {
					selectedDates.add(date);
					selectedViews.add(view);
					resetDayView(view);
					String firstDate = DateUtils.formatString2(DateUtils.parseDateToString(date, "yyyyMMdd"));
					ActionBarUtils.setTitle(CalendarActivity.this, firstTitle + ": " + firstDate);
					CalendarActivity.this.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewTool.dip2px(CalendarActivity.this, 7));
				}
				if (listSize==1) {
					Date lastDate=selectedDates.get(0);
					View lastView=selectedViews.get(0);
					Calendar nowCal = Calendar.getInstance();
					Calendar lastCal=Calendar.getInstance();
					nowCal.setTime(date);
					lastCal.setTime(lastDate);
					// Keeps the lists in date order: if the earlier pick is later than this tap,
					// the new date goes first.
					if (lastCal.after(nowCal)) {
						selectedDates=null;
						selectedDates=new ArrayList<Date>();
						selectedDates.add(date);
						selectedDates.add(lastDate);
						
						selectedViews=null;
						selectedViews=new ArrayList<View>();
						selectedViews.add(view);
						selectedViews.add(lastView);
					}else{
						selectedDates.add(date);
						selectedViews.add(view);
					}
					resetDayView(view);
					
					Date firstD=selectedDates.get(0);
					Date secondD=selectedDates.get(1);
					String firstDate = DateUtils.formatString2(DateUtils.parseDateToString(firstD, "yyyyMMdd"));
					String secondDate = DateUtils.formatString2(DateUtils.parseDateToString(
							secondD, "yyyyMMdd"));
					String dateStr=firstTitle+":"+firstDate+"\n"+secondTitle+":"+secondDate;
					ActionBarUtils.setTitle(CalendarActivity.this, dateStr);
					CalendarActivity.this.getTitleView().setTextSize(12);
				}
				if (listSize==2) {
					Date firstD=selectedDates.get(0);
					Date secondD=selectedDates.get(1);
					View firstView=selectedViews.get(0);
					View secondView=selectedViews.get(1);
					Calendar nowCalendar=Calendar.getInstance();
					nowCalendar.setTime(date);
					Calendar firstCal=Calendar.getInstance();
					firstCal.setTime(firstD);
					Calendar secondCal=Calendar.getInstance();
					secondCal.setTime(secondD);
					
					//当前日期是否在最后一个日期之后
					if (nowCalendar.after(secondCal)||nowCalendar.equals(firstCal)) {
						styleDayView(secondView,secondD);
						selectedDates=null;
						selectedDates=new ArrayList<Date>();
						selectedDates.add(firstD);
						selectedDates.add(date);
						
						selectedViews=null;
						selectedViews=new ArrayList<View>();
						selectedViews.add(firstView);
						selectedViews.add(view);
					}
					
					//当前日期是否在第一个日期之前
					if (nowCalendar.before(firstCal)||nowCalendar.equals(secondCal)) {
						styleDayView(firstView,firstD);
						selectedDates=null;
						selectedDates=new ArrayList<Date>();
						selectedDates.add(date);
						selectedDates.add(secondD);
						
						selectedViews=null;
						selectedViews=new ArrayList<View>();
						selectedViews.add(view);
						selectedViews.add(secondView);
					}
					
					
					//当前日期是否在第一个和最后一个日期之间，如果是，则判断当前日期是距离哪个日期间隔较少，并设置样式
					if (nowCalendar.after(firstCal)&&nowCalendar.before(secondCal)) {
						// For a tap strictly inside the range, the midpoint in milliseconds
						// decides which end moves. With the ends 10 and 20 days past some base,
						// the center is day 15. A tap on day 12 replaces the first date. A tap on
						// day 15 or day 17 replaces the second date.
						long center=((secondCal.getTimeInMillis()-firstCal.getTimeInMillis())/2)+firstCal.getTimeInMillis();
						Calendar centerCal=Calendar.getInstance();
						centerCal.setTimeInMillis(center);
						if (!centerCal.before(nowCalendar)&&!centerCal.equals(nowCalendar)) {
							styleDayView(firstView,firstD);
							selectedDates=null;
							selectedDates=new ArrayList<Date>();
							selectedDates.add(date);
							selectedDates.add(secondD);
							
							selectedViews=null;
							selectedViews=new ArrayList<View>();
							selectedViews.add(view);
							selectedViews.add(secondView);
						}else{
							styleDayView(secondView,secondD);
							selectedDates=null;
							selectedDates=new ArrayList<Date>();
							selectedDates.add(firstD);
							selectedDates.add(date);
							
							selectedViews=null;
							selectedViews=new ArrayList<View>();
							selectedViews.add(firstView);
							selectedViews.add(view);
						}
					}
					// After any replacement, both kept cells are repainted as selected and the
					// title shows both labels on two lines.
					Date firstDate=selectedDates.get(0);
					Date secondDate=selectedDates.get(1);
					View removeView=selectedViews.get(0);
					View addView=selectedViews.get(1);
					resetDayView(removeView);
					resetDayView(addView);
					String firstDate1 = DateUtils.formatString2(DateUtils.parseDateToString(
							firstDate, "yyyyMMdd"));
					String secondDate2 = DateUtils.formatString2(DateUtils.parseDateToString(
							secondDate, "yyyyMMdd"));
					String dateStr2=firstTitle+":"+firstDate1+"\n"+secondTitle+":"+secondDate2;
					ActionBarUtils.setTitle(CalendarActivity.this,dateStr2);
					CalendarActivity.this.getTitleView().setTextSize(12);
				}
			}
		}

		@Override
		public void onCaldroidViewCreated() {
			// Makes the month title a button that opens a year-and-month picker starting at the
			// current month.
			TextView txtSelectMonth=calendarFragment.getMonthTitleTextView();
			txtSelectMonth.setTextColor(getResources().getColor(R.color.blue_font));
			txtSelectMonth.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						Calendar calendar=Calendar.getInstance();
						int currentYear=calendar.get(Calendar.YEAR);
						int currentMonth=calendar.get(Calendar.MONTH);
						DatePickerDialog dialog=new DatePickerDialog(CalendarActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, null, currentYear, currentMonth, 1);
						dialog.setTitle("选择年月");
						// 隐藏日期选择，只保留年和月
						DatePicker datePicker=dialog.getDatePicker();
						// Digs into the picker's nested layouts and hides their third child. Any
						// cast or index failure here is caught, and then no dialog is shown.
						ViewGroup viewGroup= (ViewGroup) datePicker.getChildAt(0);
						ViewGroup viewGroup2=(ViewGroup)viewGroup.getChildAt(0);
						viewGroup2.getChildAt(2).setVisibility(View.GONE);
						dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", dialogClickListener);
						dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", dialogClickListener);
						dialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		// Shared by both dialog buttons. OK moves the calendar to the picked year and month; the
		// day stays 1 unless changed. Cancel just closes.
		private DialogInterface.OnClickListener dialogClickListener =new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					DatePickerDialog pickerDialog=(DatePickerDialog)dialog;
					int day=pickerDialog.getDatePicker().getDayOfMonth();
					int month=pickerDialog.getDatePicker().getMonth();
					int year=pickerDialog.getDatePicker().getYear();
					Calendar mCalendar=Calendar.getInstance();
					mCalendar.set(year, month, day);
					calendarFragment.moveToDate(mCalendar.getTime());
					dialog.dismiss();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
					break;
				default:
					break;
				}
			}
		};
	};

	/**
	 * Sends one GET request to QueryChgFlight with flag=Y, after checking that a network is
	 * available; with no network an alert is shown and nothing is sent.
	 */
	private void queryChangeFlight(String orderId, final String oldFlightNo,
			final String oldFlightDate, final String newFlightDate) {
		try {
			if (!Utils.isNetWorkAvailable(this)) {
				ViewTool.buildAlertDialog(CalendarActivity.this,
						Utils.NETWORKERROR);
				return;
			}
			AsyncHttpUtils.get("/QueryChgFlight?orderid=" + orderId
					+ "&oldflightno=" + oldFlightNo + "&oldflightdate="
					+ oldFlightDate + "&newflightdate=" + newFlightDate
					+ "&flag=Y", new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						// getString throws if "orderid" is absent, and the catch then shows the
						// raw reply as a toast instead of opening the next screen.
						String str_orderid = response.getString("orderid");
						Intent intent = new Intent(CalendarActivity.this,
								SelectRescheduleingTripActivity.class);
						// The whole reply is passed on as the "trips" string together with the old
						// and new flight data and the user fields taken from this screen's own
						// intent.
						intent.putExtra("trips", response.toString());
						intent.putExtra("orderid", str_orderid);
						intent.putExtra("oldflightno", oldFlightNo);
						intent.putExtra("oldflightdate", oldFlightDate);
						intent.putExtra("newflightdate", newFlightDate);
						intent.putExtra("username", userName);
						intent.putExtra("idno", idNo);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(CalendarActivity.this,
								response.toString(), Toast.LENGTH_SHORT).show();
					}
				}

				// Replies that arrive as a JSON array are ignored.
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONArray errorResponse) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
