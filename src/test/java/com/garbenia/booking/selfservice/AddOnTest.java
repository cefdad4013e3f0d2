/*
 * Covers the add-ons bought for a booked trip: extra baggage that is paid and then locked, and an
 * unpaid baggage add-on met again when the trip is reopened, then either cleared or paid. It also
 * covers meals bought up to their limit, and the add-service chain that sells a meal and a seat
 * together. Each flow walks the screens in order, building every screen from the intent the
 * previous one started, pays by card, and then checks the server's order detail text with regular
 * expressions. orderBaggage is the shared first half: it leaves the baggage unpaid and records the
 * intents that later steps replay to reopen screens.
 */
package com.garbenia.booking.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.config.ApiConfig;
import com.garbenia.booking.ui.additional.AddFoodInputActivity_AddService;
import com.garbenia.booking.ui.additional.AddService_CheckTripActivity;
import com.garbenia.booking.ui.additional.AddService_FlightSelectSeatActivity;
import com.garbenia.booking.ui.additional.AddService_OrderInfoActivity;
import com.garbenia.booking.ui.additional.AddService_SelectSeatActivity;
import com.garbenia.booking.ui.additional.AddService_SelectServiceActivity;
import com.garbenia.booking.ui.additional.AddService_SelectTripActivity;
import com.garbenia.booking.ui.additional.AddFoodOrderActivity_AddService;
import com.garbenia.booking.ui.additional.AddFoodSelectActivity_AddService;
import com.garbenia.booking.ui.additional.AddFoodSelectTripActivity_AddService;
import com.garbenia.booking.ui.additional.AddPackageInputActivity_AddService;
import com.garbenia.booking.ui.additional.AddPackageOrderActivity_AddService;
import com.garbenia.booking.ui.additional.AddPackageSelectActivity_AddService;
import com.garbenia.booking.ui.additional.AddPackageSelectTripActivity_AddService;
import com.garbenia.booking.ui.additional.OrderPayActivity;
import com.garbenia.booking.ui.additional.PayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Extra baggage, meals and the differentiated services bought for a booked trip. */
public class AddOnTest extends SelfServiceTest {

    /**
     * The trip list intent from the baggage lookup, kept so unpaidChoice can open the trip list
     * again with the same query.
     */
    private Intent baggageTrips;
    /**
     * The intent to the baggage selection screen, kept so a test can reopen that screen after
     * paying. Both fields are set only by orderBaggage, so it must run before either is read;
     * JUnit makes a new instance for each test, so they never carry over between tests.
     */
    private Intent baggageSelect;

    /** Orders 10KG of extra baggage from the baggage input screen up to its payment screen. */
    private OrderPayActivity orderBaggage() {
        // The input screen is built without an intent; findTrips fills it using this screen's
        // field and button ids.
        Activity input = Robolectric.buildActivity(AddPackageInputActivity_AddService.class).setup().get();
        baggageTrips = findTrips(input, R.id.surname_edit, R.id.given_name_edit, R.id.id_number_edit, R.id.user_phone_edit,
                R.id.captcha_edit, R.id.send_code_button, R.id.sms_code_edit, R.id.submit_button);
        AddPackageSelectTripActivity_AddService trips = Robolectric.buildActivity(AddPackageSelectTripActivity_AddService.class,
                baggageTrips).setup().get();
        tapRow(trips.findViewById(R.id.dp_list), 0);

        baggageSelect = started(trips);
        AddPackageSelectActivity_AddService select = Robolectric.buildActivity(AddPackageSelectActivity_AddService.class,
                baggageSelect).setup().get();
        ViewGroup services = select.findViewById(R.id.additional_service_container);
        waitFor("the baggage on sale", () -> services.getChildCount() > 0);
        // Committing before any choice must be refused with the choose-baggage toast.
        select.findViewById(R.id.additional_commit_button).performClick();
        assertEquals("请选择行李额度！", ShadowToast.getTextOfLatestToast());
        ListView bags = (ListView) services.getChildAt(0);
        // Row 1, not row 0, is the 10KG option; its name is checked before its select control is
        // clicked.
        android.view.View bag = bags.getAdapter().getView(1, null, bags);
        assertEquals("10KG行李", ((TextView) bag.findViewById(R.id.additional_service_text_name)).getText().toString());
        bag.findViewById(R.id.additional_select_parcel_service).performClick();
        select.findViewById(R.id.additional_commit_button).performClick();

        AddPackageOrderActivity_AddService order = Robolectric.buildActivity(AddPackageOrderActivity_AddService.class,
                started(select)).setup().get();
        order.findViewById(R.id.confirm_order).performClick();
        // The payment screen is returned unpaid, so each caller decides whether and how to pay.
        return Robolectric.buildActivity(OrderPayActivity.class, started(order)).setup().get();
    }

    @Test
    public void ordersExtraBaggageAndPaysForIt() throws Exception {
        OrderPayActivity pay = orderBaggage();
        assertTrue(((TextView) pay.findViewById(R.id.orderpay_totalPrice)).getText().toString().contains("110"));
        payByCard(pay);
        // detail yields the server's record of order O29000002 for 赵六 as text; [^]]* keeps the
        // baggage name and paystatus Y inside the same bracketed services list.
        String detail = detail("O29000002", "赵六");
        assertTrue(detail, detail.matches("(?s).*\"services\":\\[\\{[^]]*\"10KG行李\"[^]]*\"paystatus\":\"Y\".*"));

        // the paid baggage is locked when the baggage screen is opened again
        AddPackageSelectActivity_AddService again = Robolectric.buildActivity(AddPackageSelectActivity_AddService.class,
                baggageSelect).setup().get();
        ViewGroup paid = again.findViewById(R.id.additional_service_container);
        waitFor("the baggage on sale", () -> paid.getChildCount() > 0);
        ListView bags = (ListView) paid.getChildAt(0);
        assertFalse(bags.getAdapter().getView(1, null, bags).findViewById(R.id.additional_select_parcel_service).isEnabled());
    }

    /** Opens the baggage trips again with an add-on left unpaid, up to the choice to clear or pay it. */
    private AddPackageSelectTripActivity_AddService unpaidChoice() {
        // The baggage is ordered but not paid, which leaves an unpaid add-on on the order for the
        // trip list to find.
        orderBaggage();
        AddPackageSelectTripActivity_AddService trips = Robolectric.buildActivity(AddPackageSelectTripActivity_AddService.class,
                baggageTrips).setup().get();
        tapRow(trips.findViewById(R.id.dp_list), 0);
        // Only an AlertDialog with a list view ends the wait, so a plain message dialog shown
        // meanwhile does not count as the choice.
        waitFor("the choice to pay", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        return trips;
    }

    @Test
    public void anAddOnLeftUnpaidIsClearedBeforeTheAddPageOpens() throws Exception {
        AddPackageSelectTripActivity_AddService trips = unpaidChoice();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // a clear that fails, the server out of reach, leaves the add page closed
        String reachable = ApiConfig.baseUrl;
        // Port 1 on the loopback address has nothing listening, so the clear request fails; the
        // static baseUrl is restored in finally so the steps after it reach the server again.
        ApiConfig.baseUrl = "http://127.0.0.1:1/app";
        try {
            // With no list item picked, the positive button clears the add-on; the empty services
            // list checked at the end bears this out.
            choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Any dialog newer than the choice is taken as the failure being shown.
            waitFor("the failure", () -> ShadowDialog.getLatestDialog() != choice);
        } finally {
            ApiConfig.baseUrl = reachable;
        }
        // peekNextStartedActivity leaves the queue untouched; null means the failed clear started
        // no screen.
        assertNull(shadowOf(trips).peekNextStartedActivity());
        tapRow(trips.findViewById(R.id.dp_list), 0);
        waitFor("the choice again", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With the server back, the same choice opens the add page, and the order detail then has
        // an empty services list.
        assertEquals(AddPackageSelectActivity_AddService.class.getName(), started(trips).getComponent().getClassName());
        String detail = detail("O29000002", "赵六");
        assertTrue(detail, detail.contains("\"services\":[]"));
    }

    @Test
    public void anAddOnLeftUnpaidIsPaidWhenTheTripIsOpenedAgain() throws Exception {
        AddPackageSelectTripActivity_AddService trips = unpaidChoice();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picking list item 1 before the positive button switches the choice from clearing to
        // paying, so the trip list starts the payment screen instead of the add page.
        choice.getListView().performItemClick(null, 1, 1);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, started(trips)).setup().get();
        // The card option's id is passed because this payment screen differs from the
        // OrderPayActivity that orderBaggage returns.
        payByCard(pay, R.id.orderpay_cardpay_layout);
        String detail = detail("O29000002", "赵六");
        assertTrue(detail, detail.matches("(?s).*\"services\":\\[\\{[^]]*\"10KG行李\"[^]]*\"paystatus\":\"Y\".*"));
    }

    @Test
    public void ordersMealsUpToTheirLimitAndPaysForThem() throws Exception {
        Activity input = Robolectric.buildActivity(AddFoodInputActivity_AddService.class).setup().get();
        AddFoodSelectTripActivity_AddService trips = Robolectric.buildActivity(AddFoodSelectTripActivity_AddService.class,
                findTrips(input, R.id.input_surname, R.id.input_given_name, R.id.input_id_number, R.id.input_phone_number,
                        R.id.input_verify_code, R.id.btn_send_code, R.id.input_tel_code, R.id.step_btn)).setup().get();
        tapRow(trips.findViewById(R.id.lv_orders), 0);

        Intent selectIntent = started(trips);
        AddFoodSelectActivity_AddService select = Robolectric.buildActivity(AddFoodSelectActivity_AddService.class,
                selectIntent).setup().get();
        ViewGroup services = select.findViewById(R.id.layoutServiceContainer);
        waitFor("the meals on sale", () -> services.getChildCount() > 0);
        select.findViewById(R.id.btnSubmit).performClick();
        // Submitting before any meal is added must be refused with the choose-meal toast.
        assertEquals("请选择餐食！", ShadowToast.getTextOfLatestToast());
        ListView meals = (ListView) services.getChildAt(0);
        android.view.View meal = meals.getAdapter().getView(0, null, meals);
        assertEquals("中式套餐", ((TextView) meal.findViewById(R.id.tv_name)).getText().toString());
        // Three presses where the most allowed is two: the third is refused with the
        // maximum-portions toast, and the detail later expects amount 2.
        for (int i = 0; i < 3; i++) {
            meal.findViewById(R.id.btnAdd).performClick();
        }
        assertEquals("尊敬的顾客，您已达到餐食的最大份数！", ShadowToast.getTextOfLatestToast());
        select.findViewById(R.id.btnSubmit).performClick();

        AddFoodOrderActivity_AddService order = Robolectric.buildActivity(AddFoodOrderActivity_AddService.class,
                started(select)).setup().get();
        order.findViewById(R.id.text_confirm).performClick();
        OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class, started(order)).setup().get();
        assertTrue(((TextView) pay.findViewById(R.id.orderpay_totalPrice)).getText().toString().contains("90"));
        payByCard(pay);
        String detail = detail("O29000002", "赵六");
        assertTrue(detail, detail.matches("(?s).*\"services\":\\[\\{[^]]*\"中式套餐\"[^]]*\"amount\":2[^]]*\"paystatus\":\"Y\".*"));

        // the paid meals are locked when the meal screen is opened again
        AddFoodSelectActivity_AddService again = Robolectric.buildActivity(AddFoodSelectActivity_AddService.class,
                selectIntent).setup().get();
        ViewGroup paid = again.findViewById(R.id.layoutServiceContainer);
        waitFor("the meals on sale", () -> paid.getChildCount() > 0);
        ListView paidMeals = (ListView) paid.getChildAt(0);
        assertFalse(paidMeals.getAdapter().getView(0, null, paidMeals).findViewById(R.id.btnAdd).isEnabled());
    }

    @Test
    public void ordersServicesAndASeatThroughTheAddServiceChainAndPaysForThem() throws Exception {
        Activity input = Robolectric.buildActivity(AddService_CheckTripActivity.class).setup().get();
        AddService_SelectTripActivity trips = Robolectric.buildActivity(AddService_SelectTripActivity.class,
                findTrips(input, R.id.service_apply_psg_surname_edit, R.id.service_apply_psg_name_edit, R.id.addservice_idno_edit,
                        R.id.dp_contact_tel_edit, R.id.dp_sms_code_edit, R.id.dp_send_code_button, R.id.dp_captcha_edit,
                        R.id.dp_query_button)).setup().get();
        tapRow(trips.findViewById(R.id.listview), 0);

        AddService_SelectServiceActivity services = Robolectric.buildActivity(AddService_SelectServiceActivity.class,
                started(trips)).setup().get();
        ViewGroup lists = services.findViewById(R.id.go_service_container);
        waitFor("the services on sale", () -> lists.getChildCount() > 1);
        // The container mixes ListViews and plain views; for a ListView, row 1 is built from its
        // adapter, otherwise the child itself is searched, and only the item holding an amount
        // spinner, the meal, is changed.
        for (int i = 0; i < lists.getChildCount(); i++) {
            android.view.View item = lists.getChildAt(i) instanceof ListView
                    ? ((ListView) lists.getChildAt(i)).getAdapter().getView(1, null, lists) : lists.getChildAt(i);
            Spinner amount = item.findViewById(R.id.amount_spinner);
            if (amount != null) {
                assertEquals("中式套餐", ((TextView) item.findViewById(R.id.tv_name)).getText().toString());
                // Calling the listener stands for the user choosing position 2; the detail later
                // expects amount 2.
                amount.getOnItemSelectedListener().onItemSelected(amount, null, 2, 2);
            }
        }
        services.findViewById(R.id.btn_inform).performClick();

        AddService_FlightSelectSeatActivity flight = Robolectric.buildActivity(AddService_FlightSelectSeatActivity.class,
                started(services)).setup().get();
        ViewGroup flights = flight.findViewById(R.id.flightSeatlayout);
        waitFor("the passengers", () -> flights.getChildCount() > 0);
        ListView passengers = (ListView) flights.getChildAt(0);
        passengers.getAdapter().getView(1, null, passengers).findViewById(R.id.seatText).performClick();
        // This intent is also the one the seat result is later returned to, so it is kept in a
        // variable.
        Intent seatIntent = shadowOf(flight).getNextStartedActivity();
        AddService_SelectSeatActivity seats = Robolectric.buildActivity(AddService_SelectSeatActivity.class, seatIntent).setup().get();
        ListView map = seats.findViewById(R.id.list_view_select_seat);
        waitFor("the seat map", () -> map.getAdapter() != null);
        // 3C must have no choosable seat view and 2F must have one; clicking 2A then sets the seat
        // screen's result.
        assertNull(seat(map, "3C"));
        assertNotNull(seat(map, "2F"));
        seat(map, "2A").performClick();
        // Feeding that result back to the flight screen stands for returning from the seat map
        // with 2A chosen.
        shadowOf(flight).receiveResult(seatIntent, Activity.RESULT_OK, shadowOf(seats).getResultIntent());
        flight.findViewById(R.id.submitButton).performClick();
        // Submitting before the agreement box is ticked only shows this toast.
        assertEquals("请在购票前确认已阅读相关规定！", ShadowToast.getTextOfLatestToast());
        ((CheckBox) flight.findViewById(R.id.agree_checkbox)).setChecked(true);
        flight.findViewById(R.id.submitButton).performClick();

        AddService_OrderInfoActivity order = Robolectric.buildActivity(AddService_OrderInfoActivity.class,
                started(flight)).setup().get();
        // The order total must contain 140 for the meals and seat together.
        assertTrue(((TextView) order.findViewById(R.id.tv_total_price)).getText().toString().contains("140"));
        payByCard(order, R.id.btn_pay_xyk);
        String detail = detail("O29000002", "赵六");
        assertTrue(detail, detail.matches("(?s).*\"services\":\\[\\{[^]]*\"中式套餐\"[^]]*\"amount\":2[^]]*\"paystatus\":\"Y\".*"));
        // Both lists must carry a paid entry: the services list with amount 2 of the meal, and the
        // seats list with seat 2A.
        assertTrue(detail, detail.matches("(?s).*\"seats\":\\[\\{[^]]*\"2A\"[^]]*\"paystatus\":\"Y\".*"));
    }
}
