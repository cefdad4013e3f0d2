/*
 * Drives the seat pre-selection screens under Robolectric against the booking server, and checks
 * the result through the server's adoptDetail answer. pickSeat walks from the input screen through
 * the trip list and the seat map to the confirmation screen, and each test then submits that
 * confirmation. A paid seat leads to the order payment and card screens and then drops out of the
 * other passenger's check-in seat map. A free seat is saved with nothing to pay and can later be
 * changed only for a seat of the same price. Both tests change the seats of order O29000002 on the
 * server, so each sees what earlier steps left there.
 */
package com.garbenia.booking.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.ui.additional.OrderPayActivity;
import com.garbenia.booking.ui.home.MainActivity2;
import com.garbenia.booking.ui.checkin.CheckingSeatActivity;
import com.garbenia.booking.ui.checkin.CheckingTripActivity;
import com.garbenia.booking.ui.additional.PreSelectSeatActivity;
import com.garbenia.booking.ui.additional.PreSelectSeatConfirmOrderActivity;
import com.garbenia.booking.ui.additional.PreSelectSeatInputActivity_AddService;
import com.garbenia.booking.ui.additional.PreSelectSeatTripActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;


/** Seat pre-selection, and the add-on payment it ends in. */
public class SeatTest extends SelfServiceTest {

    /** Picks the seat on 赵六's seat map, from the pre-selection input screen, and opens its confirmation. */
    private PreSelectSeatConfirmOrderActivity pickSeat(String sno) {
        // findTrips types the captcha, the SMS code and the passenger's details on this screen,
        // submits it, and returns the Intent it started, which opens the trip list.
        Activity input = Robolectric.buildActivity(PreSelectSeatInputActivity_AddService.class).setup().get();
        PreSelectSeatTripActivity trips = Robolectric.buildActivity(PreSelectSeatTripActivity.class, findTrips(input)).setup().get();
        ListView tripList = trips.findViewById(R.id.preselect_seat_trip_listview);
        // getView builds a fresh row for the first trip from the adapter. Clicking its seat
        // control starts the seat map, whose Intent started(trips) then picks up.
        tripList.getAdapter().getView(0, null, tripList).findViewById(R.id.preselect_seat_seat).performClick();

        PreSelectSeatActivity seats = Robolectric.buildActivity(PreSelectSeatActivity.class, started(trips)).setup().get();
        ListView map = seats.findViewById(R.id.seating_lv);
        // The seat map's adapter is set only once the server answers. Without this wait, seat()
        // would read a null adapter.
        waitFor("the seat map", () -> map.getAdapter() != null);
        // seat() returns null when no cell's "sn" text starts with "3C&", so this checks that 3C
        // is left off the map while 2F is offered.
        assertNull(seat(map, "3C"));
        assertNotNull(seat(map, "2F"));
        seat(map, sno).performClick();
        // Clicking the seat cell started the confirmation screen, and its Intent is taken from the
        // seat map's shadow.
        return Robolectric.buildActivity(PreSelectSeatConfirmOrderActivity.class, shadowOf(seats).getNextStartedActivity()).setup().get();
    }

    @Test
    public void buysAPaidSeatThatAnotherPassengerDoesNotHoldAndPaysForIt() throws Exception {
        PreSelectSeatConfirmOrderActivity confirm = pickSeat("2A");
        // Seat 2A is priced, so the confirmation shows a seat charge of 50.00.
        assertEquals("50.00", ((TextView) confirm.findViewById(R.id.seat_money)).getText().toString());
        confirm.findViewById(R.id.submit).performClick();
        // A non-zero charge makes submit start the order payment screen, whose total must include
        // the 50.
        OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class, started(confirm)).setup().get();
        assertTrue(((TextView) pay.findViewById(R.id.orderpay_totalPrice)).getText().toString().contains("50"));
        // payByCard fills the card form, waits for the "支付成功" toast and checks that the card
        // screen moves on to RefundTicketActivity.
        payByCard(pay);
        String detail = detail("O29000002", "赵六");
        // (?s) lets .* run across line breaks. [^]]* cannot pass a ']', so "2A" and
        // "paystatus":"Y" must both come before the first ']' after the opening "seats":[{.
        assertTrue(detail, detail.matches("(?s).*\"seats\":\\[\\{[^]]*\"2A\"[^]]*\"paystatus\":\"Y\".*"));

        // the seat is taken for the other passenger of the flight when she checks in
        CheckingTripActivity checkIn = checkInTrips("13800000005", "钱", "七", "440101199202020066");
        // checkInTrips signs the other passenger in on the check-in input screen, which leads to
        // her trip list.
        ListView checkInList = checkIn.findViewById(R.id.lv_trips);
        // The first trip's boarding-pass button opens the check-in seat map, captured by
        // started(checkIn).
        checkInList.getAdapter().getView(0, null, checkInList).findViewById(R.id.btn_boardingPass).performClick();
        CheckingSeatActivity checkInSeats = Robolectric.buildActivity(CheckingSeatActivity.class, started(checkIn)).setup().get();
        ListView checkInMap = checkInSeats.findViewById(R.id.checking_seat_list);
        // 2A is now missing from her map while its neighbour 2B is still there, so the seat is
        // withheld rather than the map being empty.
        assertNull(seat(checkInMap, "2A"));
        assertNotNull(seat(checkInMap, "2B"));
    }

    @Test
    public void aFreeSeatIsKeptWithNothingToPayAndChangedForOneOfTheSamePrice() throws Exception {
        // Seat 20B carries no charge, so the order total on the confirmation screen is zero.
        PreSelectSeatConfirmOrderActivity confirm = pickSeat("20B");
        assertEquals("订单总价￥0.00", ((TextView) confirm.findViewById(R.id.order_money)).getText().toString());
        confirm.findViewById(R.id.submit).performClick();
        // With nothing to pay, submit skips the payment screen and returns straight to
        // MainActivity2.
        assertEquals(MainActivity2.class.getName(), started(confirm).getComponent().getClassName());
        // showedToast looks through every toast shown so far, not only the latest one.
        assertTrue(ShadowToast.showedToast("提交座位成功，请返回重新获取验证码更新查询"));
        String detail = detail("O29000002", "赵六");
        assertTrue(detail, detail.matches("(?s).*\"seats\":\\[\\{[^]]*\"20B\"[^]]*\"paystatus\":\"Y\".*"));

        // the kept seat is changed later, for one of the same price only
        Activity input = Robolectric.buildActivity(PreSelectSeatInputActivity_AddService.class).setup().get();
        PreSelectSeatTripActivity trips = Robolectric.buildActivity(PreSelectSeatTripActivity.class, findTrips(input)).setup().get();
        ListView tripList = trips.findViewById(R.id.preselect_seat_trip_listview);
        // The first trip row now shows the seat saved by the submission above, so this check
        // depends on that step.
        TextView kept = tripList.getAdapter().getView(0, null, tripList).findViewById(R.id.preselect_seat_seat);
        assertEquals("20B", kept.getText().toString());
        kept.performClick();
        PreSelectSeatActivity seats = Robolectric.buildActivity(PreSelectSeatActivity.class, started(trips)).setup().get();
        ListView map = seats.findViewById(R.id.seating_lv);
        waitFor("the seat map", () -> map.getAdapter() != null);
        // 2A costs 50.00 while the kept 20B was free, so picking it is refused with a toast and no
        // confirmation starts.
        seat(map, "2A").performClick();
        assertEquals("尊敬的客户，您好，变更座位只能选择同等价格的座位！", ShadowToast.getTextOfLatestToast());
        // 21C is accepted as a same-priced choice, and the Intent it starts opens the
        // confirmation.
        seat(map, "21C").performClick();
        confirm = Robolectric.buildActivity(PreSelectSeatConfirmOrderActivity.class, started(seats)).setup().get();
        confirm.findViewById(R.id.submit).performClick();
        assertEquals(MainActivity2.class.getName(), started(confirm).getComponent().getClassName());
        // A change reports a different toast from a first pick, and getTextOfLatestToast sees only
        // the most recent toast.
        assertEquals("变更座位成功，请返回重新获取验证码更新查询", ShadowToast.getTextOfLatestToast());
        detail = detail("O29000002", "赵六");
        assertTrue(detail, detail.matches("(?s).*\"seats\":\\[\\{[^]]*\"21C\"[^]]*\"paystatus\":\"Y\".*"));
    }
}
