/*
 * Drives a one-way booking through the real screens under Robolectric. draft opens a flight list
 * search, buys a fare and builds the passenger screen from the intent the list started. addMember
 * fills the passenger form and hands its result back by hand. commit fills the contact, moves on
 * to seat selection and confirms into the order screen. book runs passengerEntry, addMember and
 * commit in that order, because each step builds its next screen from the intent the previous
 * screen started. The tests check the committed order number and total, the charge for an extra
 * service and a seat, and the refusals the form and the server give along the way.
 */
package com.garbenia.booking.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.ui.DataSelectDialog;
import com.garbenia.booking.ui.GoSelectSeat;
import com.garbenia.booking.ui.OrderInfoActivity;
import com.garbenia.booking.ui.PassengerAddNew6;
import com.garbenia.booking.ui.PassengerInfoActivity;
import com.garbenia.booking.ui.SelectSeatActivity;
import com.garbenia.booking.ui.home.NewFlightListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Passenger entry, seats and order creation; the order screen shows the committed order. */
public class BookOrderTest extends BookingTest {

    /**
     * The login has to come before draft, because the wait in draft includes a contact name that
     * is already filled in.
     */
    static PassengerInfoActivity passengerEntry() {
        loggedIn("zhangsan", "Passw0rd01");
        return draft();
    }

    /** The passenger screen of a one-way draft with a chosen fare, as the flight list opens it to the member logged in. */
    public static PassengerInfoActivity draft() {
        // search(0, "go") is a one-way search; fare row 1 of the first flight is the one bought.
        NewFlightListActivity list = FlightListTest.list(FlightListTest.search(0, "go"));
        FlightListTest.chooseFare(list, 0, 1);
        // The passenger screen is built from the intent that buying the fare started, so it
        // carries the draft's extras.
        PassengerInfoActivity psg = Robolectric.buildActivity(PassengerInfoActivity.class,
                started(list)).setup().get();
        ViewGroup flights = psg.findViewById(R.id.flight_info_container);
        EditText contact = psg.findViewById(R.id.contact_name1);
        // The condition calls idle() on every check and passes only when the flight container has
        // a child and the contact name has text, so neither half of the screen is read while it is
        // still empty.
        waitFor("the draft order and the member", () -> {
            idle();
            return flights.getChildCount() > 0 && contact.getText().length() > 0;
        });
        return psg;
    }

    /** Adds the logged-in member as passenger through PassengerAddNew6. */
    static void addMember(PassengerInfoActivity psg, String service) {
        psg.findViewById(R.id.btn_add_passenger).performClick();
        // This intent is kept so that the form's result can be delivered later against the same
        // request.
        Intent addIntent = shadowOf(psg).getNextStartedActivity();
        PassengerAddNew6 add = Robolectric.buildActivity(PassengerAddNew6.class, addIntent).setup().get();
        // The form opens with the last name already filled in from the member's data.
        assertEquals("张", ((EditText) add.findViewById(R.id.add_edit_lastname)).getText().toString());
        ((EditText) add.findViewById(R.id.add_edit_email)).setText("zhangsan@example.com");
        // With a null service, the service list is never touched.
        if (service != null) {
            idle();
            boolean found = false;
            // Each CheckBox is paired with the service_box_value label of its parent. Only the
            // first label that starts with the service text is ticked, so a second matching
            // service stays unchecked.
            for (CheckBox box : all(add.findViewById(R.id.layout_fragments_container), CheckBox.class)) {
                TextView name = ((View) box.getParent()).findViewById(R.id.service_box_value);
                if (!found && name.getText().toString().startsWith(service)) {
                    box.performClick();
                    found = true;
                }
            }
            assertTrue("service " + service + " is offered", found);
        }
        add.findViewById(R.id.add_button_submit).performClick();
        // The form finishes only when it accepts its input; when it refuses, the latest toast text
        // goes into the failure message.
        assertTrue("passenger form refused: " + ShadowToast.getTextOfLatestToast(), add.isFinishing());
        // The two activities were built separately, so the form's result intent is handed to the
        // passenger screen by hand with RESULT_OK, and idle() then lets the screen take it in.
        shadowOf(psg).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        idle();
    }

    /** Books one passenger on a one-way flight up to the order screen. */
    static OrderInfoActivity book() {
        return book(null, null);
    }

    /** As book(), buying the named service and choosing the seat when not null. */
    static OrderInfoActivity book(String service, String seat) {
        PassengerInfoActivity psg = passengerEntry();
        addMember(psg, service);
        return commit(psg, seat);
    }

    /** Enters the contact, commits the passengers and confirms the order with the seat when not null. */
    public static OrderInfoActivity commit(PassengerInfoActivity psg, String seat) {
        ((EditText) psg.findViewById(R.id.contact_name1)).setText("张三");
        ((EditText) psg.findViewById(R.id.contact_phone1)).setText("13800000001");
        // Finishing the passenger screen starts seat selection, and GoSelectSeat is built from
        // that started intent.
        psg.findViewById(R.id.btn_finish).performClick();
        GoSelectSeat seats = Robolectric.buildActivity(GoSelectSeat.class, started(psg)).setup().get();
        // The total line begins with "订单总价￥" only once the order has reached the seat screen.
        waitFor("the order in seat selection", () -> ((TextView) seats.findViewById(R.id.ordertotal)).getText().toString().startsWith("订单总价￥"));
        if (seat != null) {
            chooseSeat(seats, seat);
        }
        ((CheckBox) seats.findViewById(R.id.agrreCheckBox)).setChecked(true);
        // Confirm is tapped only after the agreement box is ticked.
        seats.findViewById(R.id.confirm).performClick();
        OrderInfoActivity order = Robolectric.buildActivity(OrderInfoActivity.class, started(seats)).setup().get();
        // A countdown that contains "分" shows that the committed order has reached the order
        // screen.
        waitFor("the payment countdown", () -> ((TextView) order.findViewById(R.id.countdowncontext)).getText().toString().contains("分"));
        return order;
    }

    /** Opens the seat map of the first flight for the first passenger and taps the seat. */
    static void chooseSeat(GoSelectSeat seats, String seat) {
        // Only the first ListView in the container, the first flight, is used; its row 0 is the
        // first passenger.
        ListView psgs = all(seats.findViewById(R.id.flightcontainer), ListView.class).get(0);
        // The passenger row is made through the adapter without a convert view, and its chooseseat
        // button is clicked directly; the click starts the seat map.
        psgs.getAdapter().getView(0, null, psgs).findViewById(R.id.chooseseat).performClick();
        Intent mapIntent = shadowOf(seats).getNextStartedActivity();
        SelectSeatActivity map = Robolectric.buildActivity(SelectSeatActivity.class, mapIntent).setup().get();
        ListView rows = map.findViewById(R.id.select_seat_listview);
        // The seat map has rows only once its adapter is set.
        waitFor("the seat map", () -> rows.getAdapter() != null);
        for (int r = 0; r < rows.getAdapter().getCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getAdapter().getView(r, null, rows);
            for (int i = 0; i < row.getChildCount(); i++) {
                // Each cell's seat text is found by the tag "sn"; cells without that tag give null
                // and are skipped.
                TextView sn = row.getChildAt(i).findViewWithTag("sn");
                // The seat is matched as the prefix seat + "&", so "1A" matches "1A&…" but not
                // "11A&…".
                if (sn != null && sn.getText().toString().startsWith(seat + "&")) {
                    row.getChildAt(i).performClick();
                    // Only the first matching cell is tapped, and the map's result goes back to
                    // seat selection against the map's own intent.
                    shadowOf(seats).receiveResult(mapIntent, Activity.RESULT_OK, shadowOf(map).getResultIntent());
                    return;
                }
            }
        }
        // This is reached only when no cell in any row carries the seat.
        throw new AssertionError("seat " + seat + " is not offered");
    }

    @Test
    public void aMemberBooksAFlightAndTheOrderScreenShowsTheCommittedOrder() {
        OrderInfoActivity order = book();
        // The order number must not be empty after its label, and the total must start with a
        // digit from 1 to 9, so an empty total or a total of 0 fails.
        assertTrue(((TextView) order.findViewById(R.id.ordernocontext)).getText().toString().matches("订单编号：.+"));
        assertTrue(((TextView) order.findViewById(R.id.totalpricecontext)).getText().toString().matches("订单总价：￥[1-9][0-9]*"));
    }

    @Test
    public void aServiceAndASeatChosenWhileBookingAreChargedWithTheOrder() {
        OrderInfoActivity plain = book();
        // All non-digits are stripped from the total, so "订单总价：￥880" gives 880.
        int fare = Integer.parseInt(((TextView) plain.findViewById(R.id.totalpricecontext)).getText().toString().replaceAll("[^0-9]", ""));
        // This second booking starts a new draft for the same member, with the service and seat
        // 1A.
        OrderInfoActivity withExtras = book("5KG行李", "1A");
        // The expected total is the plain total plus 30 and 50; a plain 880 gives "订单总价：￥960".
        assertEquals("订单总价：￥" + (fare + 30 + 50), ((TextView) withExtras.findViewById(R.id.totalpricecontext)).getText().toString());
    }

    @Test
    public void thePassengerFormRefusesAnEmptyNameAndAShortIdNumberAndTakesASavedPassenger() {
        PassengerInfoActivity psg = passengerEntry();
        psg.findViewById(R.id.btn_add_passenger).performClick();
        PassengerAddNew6 add = Robolectric.buildActivity(PassengerAddNew6.class, shadowOf(psg).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.add_edit_lastname)).setText("");
        add.findViewById(R.id.add_button_submit).performClick();
        assertEquals("旅客姓名不能为空", ShadowToast.getTextOfLatestToast());

        // The member button shows a DataSelectDialog of saved passengers, and tapping row 0 fills
        // the form's first name and id number from it.
        add.findViewById(R.id.add_button_member).performClick();
        waitFor("the saved passengers", () -> shown(add, DataSelectDialog.class) != null);
        ListView saved = (ListView) shown(add, DataSelectDialog.class).getView();
        tapRow(saved, 0);
        assertEquals("小明", ((EditText) add.findViewById(R.id.add_edit_firstname)).getText().toString());
        assertEquals("440101201001010022", ((EditText) add.findViewById(R.id.add_edit_idno)).getText().toString());

        ((EditText) add.findViewById(R.id.add_edit_idno)).setText("44010120100101002");
        add.findViewById(R.id.add_button_submit).performClick();
        assertEquals("身份证号码必须是18位", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void passengerEntryRefusesNoPassengerABadContactPhoneAndAnIdTheServerRejects() {
        PassengerInfoActivity psg = passengerEntry();
        TextView perKg = psg.findViewById(R.id.tv_extra_bag_price);
        // Finish is first tapped only after the baggage price line has appeared, so the screen has
        // finished its first load.
        waitFor("the airport baggage price", () -> perKg.getText().toString().matches("￥[0-9]+/公斤.*"));
        // With no passenger added yet, the screen refuses before any request.
        psg.findViewById(R.id.btn_finish).performClick();
        assertEquals("请添加乘客信息", ShadowToast.getTextOfLatestToast());

        psg.findViewById(R.id.btn_add_passenger).performClick();
        Intent addIntent = shadowOf(psg).getNextStartedActivity();
        PassengerAddNew6 add = Robolectric.buildActivity(PassengerAddNew6.class, addIntent).setup().get();
        ((EditText) add.findViewById(R.id.add_edit_email)).setText("zhangsan@example.com");
        ((EditText) add.findViewById(R.id.add_edit_idno)).setText("440101198813450011");
        add.findViewById(R.id.add_button_submit).performClick();
        shadowOf(psg).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        idle();

        ((EditText) psg.findViewById(R.id.contact_phone1)).setText("12345");
        psg.findViewById(R.id.btn_finish).performClick();
        assertEquals("请输入正确的手机号!", ShadowToast.getTextOfLatestToast());

        ((EditText) psg.findViewById(R.id.contact_phone1)).setText("13800000001");
        psg.findViewById(R.id.btn_finish).performClick();
        // The latest toast still shows the phone message until the server answers, so the wait
        // lasts until some other text replaces it.
        waitFor("the server's answer", () -> !"请输入正确的手机号!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("张三的身份证号码格式错误", ShadowToast.getTextOfLatestToast());
        // No screen is started, so the refused order never reaches seat selection.
        assertEquals(null, shadowOf(psg).getNextStartedActivity());
    }
}
