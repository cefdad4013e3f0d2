/*
 * Drives the older booking screens end to end against the test server. Each activity is built from
 * the intent its predecessor started, and the tests wait for its network answers. Most tests first
 * log in through HttpClientUtil, whose static sessionId then carries the servlet session to later
 * requests. Helpers stand in for steps the screens would take: detail() opens an order's detail,
 * pickDate() and tapDay() answer calendars, and payByCard() completes a card payment. draft() and
 * twoPassengerOrder() create orders by posting what the booking screens post. Assertions read
 * screen text, toasts, dialogs and result intents.
 */
package com.garbenia.booking.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.ServerTest;
import com.garbenia.booking.model.Order;
import com.garbenia.booking.model.ReplaceOrder;
import com.garbenia.booking.model.ReplaceOrderInfo;
import com.garbenia.booking.tools.ConversionObjectUtils;
import com.garbenia.booking.tools.ConversionOrderObjectUtils;
import com.garbenia.booking.tools.HttpClientUtil;
import com.garbenia.booking.ui.AddServicesBakActivity;
import com.garbenia.booking.ui.CalendarSelectActivity;
import com.garbenia.booking.ui.ChangeFltSelectActivity;
import com.garbenia.booking.ui.ChangeNameActivity;
import com.garbenia.booking.ui.ChangeTimeActivity;
import com.garbenia.booking.ui.OrderDetailActivity;
import com.garbenia.booking.ui.OrderInfoActivity;
import com.garbenia.booking.ui.OrderListActivity;
import com.garbenia.booking.ui.PassengerAddNew6;
import com.garbenia.booking.ui.PassengerInfoActivity;
import com.garbenia.booking.ui.RefundMoneyActivity;
import com.garbenia.booking.ui.RefundTicketActivity;
import com.garbenia.booking.ui.XYKPayActivity;
import com.garbenia.booking.ui.rescheduling.CalendarActivity;
import com.garbenia.booking.ui.rescheduling.ReschedulingResultActivity;
import com.garbenia.booking.ui.rescheduling.SelectRescheduleingTripActivity;
import com.garbenia.booking.ui.rescheduling.ServiceListActivity;
import com.garbenia.booking.ui.rescheduling.TripListActivity;
import com.garbenia.booking.ui.rescheduling.UnusualFlightRechedulingInputActivity;
import com.google.gson.Gson;
import com.roomorama.caldroid.CaldroidFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import hirondelle.date4j.DateTime;

/**
 * The older screens against stubs/server: the member's orders and order detail, refund,
 * voluntary and irregular-flight date change, name change and services added to an order.
 */
public class OrdersTest extends ServerTest {

    /** The member's servlet session, as the login screen leaves it. */
    private void login(String uid, String pwd) {
        // Clearing sessionId first makes the Login request begin a new session instead of reusing
        // one left by an earlier test.
        HttpClientUtil.sessionId = "";
        Map<String, Object> p = new HashMap<>();
        p.put("op", "lg");
        p.put("uid", uid);
        p.put("pwd", pwd);
        // An Activity that is built but not set up serves as the request's context argument.
        JSONObject r = HttpClientUtil.queryJsonRs(HttpClientUtil.BASEURL + "/Login", p,
                Robolectric.buildActivity(Activity.class).get());
        // The login counts as successful only when the answer has no errorcode; the JSON text
        // becomes the failure message.
        assertTrue(r.toString(), r.isNull("errorcode"));
    }

    /**
     * Checks the started intent's class, then builds and sets up that activity from the same
     * intent, so its extras arrive as they would in a real start.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent i = started(from);
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /** The order detail as the order list opens it. */
    private RefundTicketActivity detail(String oid) {
        // payid is the oid with -1 appended; for example, O20000002 gives O20000002-1.
        Intent i = new Intent().putExtra("oid", oid).putExtra("payid", oid + "-1");
        RefundTicketActivity rt = Robolectric.buildActivity(RefundTicketActivity.class, i).setup().get();
        // The tests treat the passenger panel becoming visible as the sign that the order's answer
        // has been applied.
        waitFor("order " + oid, () -> rt.findViewById(R.id.panelRefundTicketPassengers).getVisibility() == View.VISIBLE);
        return rt;
    }

    private static void tapDay(FragmentActivity calendar, int calendarId, LocalDate day) {
        CaldroidFragment f = (CaldroidFragment) calendar.getSupportFragmentManager().findFragmentById(calendarId);
        // Only the first pager page's day list is searched. A day not in it would run pos past the
        // end and throw.
        List<DateTime> days = f.getDatePagerAdapters().get(0).getDatetimeList();
        int pos = 0;
        // The DateTime is built from LocalDate's ISO text, such as 2030-01-05, and compared by day
        // only.
        while (!days.get(pos).isSameDayAs(new DateTime(day.toString()))) {
            pos++;
        }
        GridView grid = f.getFragments().get(0).getGridView();
        // Calls the fragment's item listener directly with a freshly made cell view rather than
        // clicking the grid; pos serves as both position and id.
        f.getDateItemClickListener().onItemClick(grid, grid.getAdapter().getView(pos, null, grid), pos, pos);
    }

    private static String passengerName(RefundTicketActivity detail) {
        // Reads the first name view inside the tickets panel, so with several passengers this is
        // the first one's name.
        return ((TextView) detail.findViewById(R.id.panelRefundForTickets).findViewById(R.id.name)).getText().toString();
    }

    /** Taps the day in CalendarSelectActivity and hands its result back to the screen that asked. */
    private static void pickDate(Activity caller, LocalDate day) {
        // The caller's latest started intent must be its calendar request. It is used both to
        // build the calendar and as the request that receiveResult answers.
        Intent asked = shadowOf(caller).getNextStartedActivity();
        CalendarSelectActivity cal = Robolectric.buildActivity(CalendarSelectActivity.class, asked).setup().get();
        tapDay(cal, R.id.frame_calendar, day);
        // Delivers the calendar's result code and intent to the caller's onActivityResult, in
        // place of the return that finishing the calendar would give.
        shadowOf(caller).receiveResult(asked, shadowOf(cal).getResultCode(), shadowOf(cal).getResultIntent());
    }

    /** Pays what the pay screen shows by card (XYKPayActivity) and opens the order detail it leads to. */
    private static RefundTicketActivity payByCard(OrderInfoActivity oi) {
        oi.findViewById(R.id.cardpaybutton).performClick();
        XYKPayActivity card = next(oi, XYKPayActivity.class);
        // Waits until the saved card's number is shown, so the later fields and the pay tap act on
        // a loaded card.
        waitFor("saved card", () -> text(card, R.id.xyk_num).length() > 0);
        // Tapping the expiry opens a dialog, which confirm() accepts.
        card.findViewById(R.id.xyk_exp).performClick();
        confirm();
        // xyk_name receives an ID number, the same value as the second field of the cardinfo that
        // twoPassengerOrder sends.
        type(card, R.id.xyk_name, "440101198805120011");
        type(card, R.id.xyk_phone, "13800000001");
        type(card, R.id.xyk_phone_cvv, "123");
        card.findViewById(R.id.btn_xyk_pay).performClick();
        // A successful payment opens the order detail directly; the wait below is the same one
        // detail() uses.
        RefundTicketActivity rt = next(card, RefundTicketActivity.class);
        waitFor("paid order", () -> rt.findViewById(R.id.panelRefundTicketPassengers).getVisibility() == View.VISIBLE);
        return rt;
    }

    @Test
    public void orderListFiltersByFlightDateAndOpensTheOrderDetail() {
        login("zhangsan", "Passw0rd01");
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        ListView orders = list.findViewById(R.id.orderList);
        waitFor("orders", () -> orders.getAdapter() != null);
        // The member has two orders before any filter is applied.
        assertEquals(2, orders.getAdapter().getCount());

        // Search is tapped before and after the date pick. The list shrinks to one order only
        // after the second tap, which applies the picked date.
        list.findViewById(R.id.searchButton).performClick();
        list.findViewById(R.id.flightStartDate).performClick();
        // A flight date five days ahead leaves only O20000001 in the list.
        pickDate(list, LocalDate.now().plusDays(5));
        list.findViewById(R.id.searchButton).performClick();
        waitFor("filtered", () -> orders.getAdapter().getCount() == 1);
        TextView row = (TextView) orders.getAdapter().getView(0, null, orders).findViewById(R.id.orderItemText);
        assertTrue(row.getText().toString(), row.getText().toString().contains("O20000001"));
        // a round trip whose flight numbers have no "AQ" carrier prefix
        Order partner = new Gson().fromJson("{oid:'O9',status:'1',cur:'CNY',psgname:'张三',round:'R',flightno:'8801\\r\\n8802',"
                + "datetravel:'20300101',datereturn:'20300105',oricn:'广州',destcn:'北京'}", Order.class);
        // Calls defineItemView directly with the parsed order, so the row layout is checked
        // without a server round trip.
        ViewGroup lines = list.defineItemView(partner, null, orders, null).findViewById(R.id.orderFlightInfo);
        assertEquals("去程        8801    2030-01-01    广州—北京", ((TextView) lines.getChildAt(0)).getText().toString());
        // The return line swaps origin and destination and uses datereturn; 20300105 is shown as
        // 2030-01-05.
        assertEquals("回程        8802    2030-01-05    北京—广州", ((TextView) lines.getChildAt(1)).getText().toString());
        List<ReplaceOrderInfo> legs = new ArrayList<>();
        // Called in this order, the forward conversion fills index 0 with the outbound leg and the
        // reverse one fills index 1 with the return leg. The ReplaceOrder pair below is checked
        // the same way.
        ConversionOrderObjectUtils.conversionObject(0, Collections.singletonList(partner), legs);
        ConversionOrderObjectUtils.conversionObjectReverse(0, Collections.singletonList(partner), legs);
        assertEquals("8801", legs.get(0).getFlightno());
        assertEquals("8802", legs.get(1).getFlightno());
        List<ReplaceOrder> seatLegs = new ArrayList<>();
        ConversionObjectUtils.conversionObject(0, Collections.singletonList(partner), seatLegs);
        ConversionObjectUtils.conversionObjectReverse(0, Collections.singletonList(partner), seatLegs);
        assertEquals("8801", seatLegs.get(0).getFlightno());
        assertEquals("8802", seatLegs.get(1).getFlightno());

        // Clicking row 0 of the filtered list opens that order's detail.
        shadowOf(orders).performItemClick(0);
        RefundTicketActivity rt = next(list, RefundTicketActivity.class);
        waitFor("order", () -> text(rt, R.id.textViewRefundOrderId).length() > 0);
        assertEquals("未支付", text(rt, R.id.textViewRefundStatus));
        assertEquals(View.VISIBLE, rt.findViewById(R.id.buttonGoToOrderDetail).getVisibility());
    }

    @Test
    public void refundIsComputedAndRecordedByTheServerAndTheOrderShowsIt() {
        login("zhangsan", "Passw0rd01");
        RefundTicketActivity rt = detail("O20000002");
        // tapText finds the refund entry by its shown text and taps it.
        tapText(rt.getWindow().getDecorView(), "机票退费");
        RefundMoneyActivity rm = next(rt, RefundMoneyActivity.class);
        waitFor("quote", () -> text(rm, R.id.orderid).length() > 0);
        // fare 01 (540, 640 on Fridays and Sundays) refunds at 50%
        DayOfWeek departs = LocalDate.now().plusDays(3).getDayOfWeek();
        // Worked numbers: 50% of 540 is 270, and 50% of 640 is 320. The weekday is that of the day
        // three days ahead, the departure checked here.
        boolean dearer = departs == DayOfWeek.FRIDAY || departs == DayOfWeek.SUNDAY;
        assertEquals(dearer ? "￥320" : "￥270", text(rm, R.id.refund_fee));
        // The split test shows a fresh refund form reads its button as submit. Here the first tap
        // opens the form, and the second submits it empty, which the contact check refuses with a
        // toast.
        rm.findViewById(R.id.apply_btn).performClick();
        rm.findViewById(R.id.apply_btn).performClick();
        assertEquals("请输入联系人", ShadowToast.getTextOfLatestToast());
        type(rm, R.id.contact_name, "张三");
        type(rm, R.id.contact_tel, "13800000001");
        rm.findViewById(R.id.apply_btn).performClick();
        // confirm() accepts the confirmation dialog, after which the server records the refund.
        confirm();
        // After the refund a new detail screen opens, and it reads the order as refunded.
        RefundTicketActivity after = next(rm, RefundTicketActivity.class);
        assertEquals("操作成功，已退款", ShadowToast.getTextOfLatestToast());
        waitFor("order", () -> text(after, R.id.textViewRefundOrderId).length() > 0);
        assertEquals("已退票", text(after, R.id.textViewRefundStatus));
    }

    @Test
    public void voluntaryDateChangeRebooksTheFlight() {
        login("zhangsan", "Passw0rd01");
        RefundTicketActivity rt = detail("O20000002");
        rt.findViewById(R.id.buttonChangeRefundOrder).performClick();
        ChangeTimeActivity ct = next(rt, ChangeTimeActivity.class);
        ct.findViewById(R.id.chgflt_confirm_Btn).performClick();
        ct.findViewById(R.id.ctaf_link_selectFlt).performClick();
        // With no date picked, the flight list is refused; with no flight chosen, the change is
        // refused. Each refusal is checked by its toast.
        assertEquals("请先选择航班日期", ShadowToast.getTextOfLatestToast());
        ct.findViewById(R.id.ctaf_btn_submit_change).performClick();
        assertEquals("请先选择改期航班", ShadowToast.getTextOfLatestToast());
        ct.findViewById(R.id.ctaf_link_selectTime).performClick();
        LocalDate day = LocalDate.now().plusDays(4);
        pickDate(ct, day);
        ct.findViewById(R.id.ctaf_link_selectFlt).performClick();
        // Same request-and-result pattern as pickDate: the request intent builds
        // ChangeFltSelectActivity and is then answered with its result.
        Intent asked = shadowOf(ct).getNextStartedActivity();
        ChangeFltSelectActivity sel = Robolectric.buildActivity(ChangeFltSelectActivity.class, asked).setup().get();
        ListView flights = sel.findViewById(R.id.rsf_list_flts);
        waitFor("flights", () -> flights.getAdapter() != null);
        // The first flight offered is taken, and the detail later shows AQ1002.
        shadowOf(flights).performItemClick(0);
        shadowOf(ct).receiveResult(asked, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
        ct.findViewById(R.id.ctaf_btn_submit_change).performClick();
        OrderDetailActivity od = next(ct, OrderDetailActivity.class);
        // orderDate can be null until the detail's view is built from the answer, so the wait
        // checks for the view itself rather than its text length.
        waitFor("order", () -> od.findViewById(R.id.orderDate) != null);
        assertEquals(day.toString(), text(od, R.id.orderDate));
        assertEquals("AQ1002", text(od, R.id.orderFlight));
        // dateView shows a date ten days back, while orderDate shows the newly chosen day.
        assertEquals(LocalDate.now().minusDays(10).toString(), text(od, R.id.dateView));
        // The refund button leads back to the detail screen for the same order id.
        od.findViewById(R.id.refundButton).performClick();
        RefundTicketActivity back = next(od, RefundTicketActivity.class);
        waitFor("order", () -> "O20000002".equals(text(back, R.id.textViewRefundOrderId)));
    }

    @Test
    public void irregularFlightIsRescheduledForOnePassenger() {
        // the servlet session the older app holds from its start
        HttpClientUtil.sessionId = "";
        // The cast selects the map overload of queryJsonRs, called here with no parameters.
        HttpClientUtil.queryJsonRs(HttpClientUtil.BASEURL + "/GetFlightLine", (Map<String, ?>) null,
                Robolectric.buildActivity(Activity.class).get());
        UnusualFlightRechedulingInputActivity in = Robolectric.buildActivity(UnusualFlightRechedulingInputActivity.class).setup().get();
        // The captcha must be loaded before its value is typed. The SMS code is fetched for the
        // phone number after the send tap.
        waitForCaptcha();
        type(in, R.id.ui_unusal_resche_name_last, "李");
        type(in, R.id.ui_unusual_resche_name_first, "四");
        type(in, R.id.ui_onlinecheckin_ticket_serial, "440101199203030044");
        type(in, R.id.ui_onlinecheckin_phone, "13800000002");
        type(in, R.id.ui_unusal_resche_code, captcha());
        in.findViewById(R.id.ui_onlinecheckin_send_verify_bt).performClick();
        type(in, R.id.ui_unusal_resche_phonecode, waitForSms("13800000002"));
        in.findViewById(R.id.ui_unusual_resche_search_bt).performClick();
        TripListActivity trips = next(in, TripListActivity.class);

        // The current dialog is remembered so the wait below can tell when a new one, the split
        // question, takes its place.
        Dialog smsSent = ShadowDialog.getLatestDialog();
        shadowOf((ListView) trips.findViewById(R.id.lv_orders)).performItemClick(0);
        waitFor("split question", () -> ShadowDialog.getLatestDialog() != smsSent);
        // Accepting the split question opens the calendar.
        confirm();
        CalendarActivity cal = next(trips, CalendarActivity.class);
        LocalDate day = LocalDate.now().plusDays(1);
        // Tomorrow is tapped. The result screen shows it in BASIC_ISO_DATE form; for example,
        // 2030-01-05 becomes 20300105.
        tapDay(cal, R.id.calendar1, day);
        SelectRescheduleingTripActivity sel = next(cal, SelectRescheduleingTripActivity.class);
        ListView flights = sel.findViewById(R.id.listFlights);
        // The select button is reached through a row view made from the adapter, not through the
        // laid-out list.
        flights.getAdapter().getView(0, null, flights).findViewById(R.id.btnSelect).performClick();
        sel.findViewById(R.id.btnConfirm).performClick();
        ReschedulingResultActivity res = next(sel, ReschedulingResultActivity.class);
        waitFor("order", () -> text(res, R.id.tvStatus).length() > 0);
        assertEquals("已出票", text(res, R.id.tvStatus));
        assertEquals(day.format(DateTimeFormatter.BASIC_ISO_DATE), text(res, R.id.tvNewFlightDate));
        assertEquals("李四", text(res, R.id.tvUsername));
        res.findViewById(R.id.tvServiceDetail).performClick();
        next(res, ServiceListActivity.class);
    }

    @Test
    public void nameChangeIsPaidAndApplied() {
        login("zhangsan", "Passw0rd01");
        // The data extra is the JSON the pay screen opens with: the order id, the price p and the
        // pay id.
        OrderInfoActivity ticket = Robolectric.buildActivity(OrderInfoActivity.class, new Intent().putExtra("data",
                "{\"oid\":\"O20000001\",\"p\":\"830\",\"paytid\":\"O20000001-1\"}")).setup().get();
        // The order is paid first, and the rename is then started from its detail.
        payByCard(ticket);
        RefundTicketActivity rt = detail("O20000001");
        rt.findViewById(R.id.buttonCga).performClick();
        ChangeNameActivity cn = next(rt, ChangeNameActivity.class);
        waitFor("passengers", () -> cn.findViewById(R.id.rnc_btn_confirm) != null);
        // Submitting with no name entered raises the empty-name toast.
        cn.findViewById(R.id.rnc_btn_confirm).performClick();
        assertEquals("名字不能为空", ShadowToast.getTextOfLatestToast());
        // Only the first-name field is typed. The expected result keeps the old family name and
        // adds the new first name.
        type(cn, R.id.rnc_edit_fname, "山");
        cn.findViewById(R.id.rnc_btn_confirm).performClick();
        OrderInfoActivity oi = next(cn, OrderInfoActivity.class);
        // The rename costs 100 and is paid like any order; afterwards the detail shows the new
        // name.
        assertEquals("订单总价：￥100", text(oi, R.id.totalpricecontext));
        RefundTicketActivity after = payByCard(oi);
        assertEquals("张山", passengerName(after));
    }

    @Test
    public void aSavedCardPaysWithItsStoredExpiry() {
        login("zhangsan", "Passw0rd01");
        OrderInfoActivity oi = Robolectric.buildActivity(OrderInfoActivity.class, new Intent().putExtra("data",
                "{\"oid\":\"O20000001\",\"p\":\"830\",\"paytid\":\"O20000001-1\"}")).setup().get();
        oi.findViewById(R.id.cardpaybutton).performClick();
        XYKPayActivity card = next(oi, XYKPayActivity.class);
        waitFor("saved card", () -> text(card, R.id.xyk_num).length() > 0);
        // The stored expiry is shown as soon as the card loads, so unlike payByCard this test
        // opens no expiry dialog.
        assertEquals("2028-12", text(card, R.id.xyk_exp));
        type(card, R.id.xyk_name, "440101198805120011");
        type(card, R.id.xyk_phone, "13800000001");
        type(card, R.id.xyk_phone_cvv, "123");
        card.findViewById(R.id.btn_xyk_pay).performClick();
        next(card, RefundTicketActivity.class);
    }

    @Test
    public void servicesAddedToAnOrderArePaidAndStored() {
        login("zhangsan", "Passw0rd01");
        RefundTicketActivity rt = detail("O20000002");
        rt.findViewById(R.id.buttonBuyRefundTools).performClick();
        AddServicesBakActivity as = next(rt, AddServicesBakActivity.class);
        // isselected stays null until the service list has been built.
        waitFor("services", () -> as.findViewById(R.id.isselected) != null);
        as.findViewById(R.id.submitbuyservicesid).performClick();
        // Submitting with nothing checked is refused by a toast.
        assertEquals("您还没有勾选服务", ShadowToast.getTextOfLatestToast());
        ((CheckBox) as.findViewById(R.id.isselected)).setChecked(true);
        as.findViewById(R.id.submitbuyservicesid).performClick();
        OrderInfoActivity oi = next(as, OrderInfoActivity.class);
        assertEquals("订单编号：O20000002", text(oi, R.id.ordernocontext));
        RefundTicketActivity after = payByCard(oi);
        // After payment the detail shows the service price of 30, and the order is still issued.
        assertEquals("￥30", text(after, R.id.textViewRefundSerPrice));
        assertEquals("已出票", text(after, R.id.textViewRefundStatus));
    }

    @Test
    public void refusedAfterSaleActionsShowTheirMessage() {
        login("zhangsan", "Passw0rd01");
        // fare 01 may not be renamed
        RefundTicketActivity rt = detail("O20000002");
        rt.findViewById(R.id.buttonCga).performClick();
        // waitForToast is used because the refusal arrives with the server's answer, not at the
        // moment of the tap.
        waitForToast("当前订单状态无法执行此操作");
        // another member's order
        RefundTicketActivity other = Robolectric.buildActivity(RefundTicketActivity.class,
                new Intent().putExtra("oid", "O20000003")).setup().get();
        waitForToast("订单不存在");
        // an unpaid order has no refund quote
        RefundMoneyActivity rm = Robolectric.buildActivity(RefundMoneyActivity.class,
                new Intent().putExtra("orderid", "O20000001")).setup().get();
        // The refund screen finishes itself when no quote comes back, so the toast is read once it
        // is finishing. The expected text ends with a space.
        waitFor("answer", rm::isFinishing);
        assertEquals("获取订单数据失败! ", ShadowToast.getTextOfLatestToast());
    }

    /** A draft order on AQ1001 (fare 02) in six days, as the flight list leaves it. */
    private static String draft(Activity a) throws Exception {
        // Sends two requests. GetFlight creates the order and returns its id, then ChangeFlt puts
        // outbound AQ1001 with fare code 02 on it; the empty back fields leave it one-way.
        Map<String, Object> p = new HashMap<>();
        p.put("ori", "CAN");
        p.put("dest", "PEK");
        p.put("traveldate", LocalDate.now().plusDays(6).toString());
        p.put("currency", "CNY");
        String oid = HttpClientUtil.queryJsonRs(HttpClientUtil.BASEURL + "/GetFlight", p, a).getString("orderid");
        p.clear();
        p.put("orderid", oid);
        p.put("goflightno", "AQ1001");
        p.put("gocode", "02");
        p.put("backflightno", "");
        p.put("backcode", "");
        HttpClientUtil.queryJsonRs(HttpClientUtil.BASEURL + "/ChangeFlt", p, a);
        return oid;
    }

    /** A paid order of two adults on AQ1001 in six days, booked and paid as the booking screens send it. */
    private String twoPassengerOrder() throws Exception {
        // A built but not set-up activity is the context for each request. The login's sessionId
        // must already be in place.
        Activity a = Robolectric.buildActivity(Activity.class).get();
        String url = HttpClientUtil.BASEURL;
        String oid = draft(a);
        Map<String, Object> p = new HashMap<>();
        String psg = "{\"name\":\"%s\",\"psgtype\":\"ADT\",\"idtype\":\"NI\",\"idno\":\"%s\"}";
        // ChangePsg takes a raw JSON string rather than a map: one contact plus two adult
        // passengers filled from the psg template.
        HttpClientUtil.queryJsonRs(url + "/ChangePsg", "{\"orderid\":\"" + oid + "\",\"contact1\":\"张三\",\"contact_phone1\":\"13800000001\",\"psg\":["
                + String.format(psg, "张三", "440101198805120011") + "," + String.format(psg, "张小明", "440101201001010022") + "]}", a);
        p.clear();
        p.put("orderid", oid);
        // CommitOrder answers with the paytid that SyncPay needs as its payid.
        JSONObject c = HttpClientUtil.queryJsonRs(url + "/CommitOrder", p, a);
        p.clear();
        p.put("orderid", oid);
        p.put("payid", c.getString("paytid"));
        p.put("paygw", "工商银行");
        // cardinfo is pipe-separated. Its fields hold card number, ID number, expiry, phone, a 0,
        // an empty field, the holder's name and the CVV.
        p.put("cardinfo", "6222020000001234|440101198805120011|2812|13800000001|0||张三|123");
        JSONObject r = HttpClientUtil.queryJsonRs(url + "/SyncPay", p, a);
        assertTrue(r.toString(), r.isNull("errorcode"));
        return oid;
    }

    @Test
    public void refundOfOnePassengerSplitsTheOrderFirst() throws Exception {
        login("zhangsan", "Passw0rd01");
        String oid = twoPassengerOrder();
        RefundTicketActivity rt = detail(oid);
        rt.findViewById(R.id.buttonRepayRefundTools).performClick();
        RefundMoneyActivity rm = next(rt, RefundMoneyActivity.class);
        waitFor("quote", () -> text(rm, R.id.orderid).length() > 0);
        rm.findViewById(R.id.apply_btn).performClick();
        // Runs the main looper so the passenger-pick dialog is shown before it is read.
        idle();
        Dialog pick = ShadowDialog.getLatestDialog();
        assertNotNull(findText(pick.getWindow().getDecorView(), "选择乘机人"));
        // Confirming with nobody checked is refused.
        pick.findViewById(R.id.confirm).performClick();
        assertEquals("请选择乘机人", ShadowToast.getTextOfLatestToast());
        ListView psgs = pick.findViewById(R.id.selectedPassengers);
        ((CheckBox) psgs.getAdapter().getView(1, null, psgs).findViewById(R.id.isChecked)).setChecked(true);
        pick.findViewById(R.id.confirm).performClick();
        confirm();
        // Confirming the split opens a refund screen for the new order.
        RefundMoneyActivity split = next(rm, RefundMoneyActivity.class);
        waitFor("split order", () -> text(split, R.id.orderid).length() > 0);
        // the split-off order opens with its form shown
        assertEquals("提交", text(split, R.id.apply_btn));
        type(split, R.id.contact_name, "张三");
        type(split, R.id.contact_tel, "13800000001");
        split.findViewById(R.id.apply_btn).performClick();
        confirm();
        RefundTicketActivity refunded = next(split, RefundTicketActivity.class);
        waitFor("order", () -> text(refunded, R.id.textViewRefundOrderId).length() > 0);
        assertEquals("已退票", text(refunded, R.id.textViewRefundStatus));
        assertEquals("张小明", passengerName(refunded));
        // Reopening the original id shows the remaining passenger, still issued.
        RefundTicketActivity kept = detail(oid);
        assertEquals("已出票", text(kept, R.id.textViewRefundStatus));
        assertEquals("张三", passengerName(kept));
    }

    /**
     * Searches the view tree depth first for a service_checkbox whose sibling service_box_value
     * label starts with name; the label is looked up in the checkbox's parent. Returns the first
     * match in child order, or null when none matches, in which case the caller's setChecked
     * throws.
     */
    private static CheckBox serviceBox(View root, String name) {
        if (root instanceof CheckBox && root.getId() == R.id.service_checkbox) {
            TextView label = ((View) root.getParent()).findViewById(R.id.service_box_value);
            return label.getText().toString().startsWith(name) ? (CheckBox) root : null;
        }
        // A checkbox of another service returns null from the branch above, and the loop goes on
        // to its siblings.
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                CheckBox c = serviceBox(((android.view.ViewGroup) root).getChildAt(i), name);
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }

    @Test
    public void delayInsuranceChosenWithAPassengerAsksForTheBankAccount() throws Exception {
        login("zhangsan", "Passw0rd01");
        String oid = draft(Robolectric.buildActivity(Activity.class).get());
        // goproduct 02 is the fare code draft() set; with tripState 0 and the order id, the screen
        // opens the passenger form for that draft.
        PassengerInfoActivity info = Robolectric.buildActivity(PassengerInfoActivity.class, new Intent()
                .putExtra("goproduct", "02").putExtra("tripState", 0).putExtra("orderid", oid)).setup().get();
        waitFor("flight", () -> ((android.view.ViewGroup) info.findViewById(R.id.flight_info_container)).getChildCount() > 0);
        info.findViewById(R.id.btn_add_passenger).performClick();
        PassengerAddNew6 add = next(info, PassengerAddNew6.class);
        // Runs the main looper so the add-passenger screen has built its service boxes before they
        // are searched.
        idle();
        // Checking the delay insurance brings up the bank account dialog.
        serviceBox(add.getWindow().getDecorView(), "航班延误险").setChecked(true);
        idle();
        Dialog bank = ShadowDialog.getLatestDialog();
        ((Spinner) bank.findViewById(R.id.province_spinner)).setSelection(1);
        ((Spinner) bank.findViewById(R.id.bank_spinner)).setSelection(1);
        ((EditText) bank.findViewById(R.id.bank_account)).setText("62220200");
        // An eight-digit account is refused because 16 to 19 digits are required; the 16-digit
        // account below passes.
        bank.findViewById(R.id.bank_confirm).performClick();
        assertEquals("银行账号长度不对，应该是16位-19位", ShadowToast.getTextOfLatestToast());
        ((EditText) bank.findViewById(R.id.bank_account)).setText("6222020000001234");
        bank.findViewById(R.id.bank_confirm).performClick();

        type(add, R.id.add_edit_lastname, "张");
        type(add, R.id.add_edit_firstname, "三");
        // This tap opens a dialog, which confirm() accepts before the ID number is typed.
        add.findViewById(R.id.add_textview_inf).performClick();
        confirm();
        type(add, R.id.add_edit_idno, "440101198805120011");
        type(add, R.id.add_edit_mobile, "13800000001");
        type(add, R.id.add_edit_email, "zhangsan@example.com");
        add.findViewById(R.id.add_button_submit).performClick();
        // The passenger comes back as JSON in the result's passenger extra, carrying the bank
        // number and the chosen service code.
        JSONObject psg = new JSONObject(shadowOf(add).getResultIntent().getStringExtra("passenger"));
        assertEquals("6222020000001234", psg.getString("bankno"));
        assertEquals("ACCDELAYINS", psg.getJSONArray("service").getJSONObject(0).getString("code"));
        // add.getIntent() is passed as the request that the add screen was started with.
        shadowOf(info).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // Runs the main looper so the total is recomputed before it is read: 780 plus 50 plus 15
        // makes 845.
        idle();
        // fare 780, tax 50 and the insurance 15
        assertEquals("订单总价 ￥845", text(info, R.id.show_price));
    }
}
