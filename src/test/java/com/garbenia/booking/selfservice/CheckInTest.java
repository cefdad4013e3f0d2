/*
 * Walks two check-in paths against the stub server. The newer screens look up trips, pick a seat
 * from the map, confirm, and read the boarding pass. A second check-in is then refused, and the
 * check-in is cancelled from the refreshed trip list. The old single form queries by ID and name,
 * checks in, takes the assigned seat from the success toast, and cancels. Each of the newer
 * screens is built from the intent the previous one started.
 */
package com.garbenia.booking.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.ui.CheckInActivity;
import com.garbenia.booking.ui.checkin.CheckingConfirmActivity;
import com.garbenia.booking.ui.checkin.CheckingResultActivity;
import com.garbenia.booking.ui.checkin.CheckingSeatActivity;
import com.garbenia.booking.ui.checkin.CheckingTripActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Online check-in by phone and SMS code (the *U paths) and the old form (the Dcs* paths). */
public class CheckInTest extends SelfServiceTest {

    @Test
    public void checksInOnAChosenSeatAndShowsTheBoardingPass() {
        // checkInTrips is given the phone number, surname, given name and ID, and returns the trip
        // list screen.
        CheckingTripActivity trips = checkInTrips("13800000004", "赵", "六", "440101199001010055");
        ListView tripList = trips.findViewById(R.id.lv_trips);
        View trip = tripList.getAdapter().getView(0, null, tripList);
        // Before check-in the first trip reads 未值机; its boarding-pass button then starts the seat
        // screen.
        assertEquals("未值机", ((TextView) trip.findViewById(R.id.tv_status)).getText().toString());
        trip.findViewById(R.id.btn_boardingPass).performClick();
        Intent seatsIntent = started(trips);

        CheckingSeatActivity seats = Robolectric.buildActivity(CheckingSeatActivity.class, seatsIntent).setup().get();
        ListView map = seats.findViewById(R.id.checking_seat_list);
        // 3C is held by another passenger: drawn but not to be chosen; both outer columns are drawn
        assertNull(seat(map, "3C"));
        assertNotNull(seat(map, "3F"));
        seat(map, "3A").performClick();
        // Clicking a free seat starts the confirm screen at once, carrying the seat number as the
        // sno extra.
        Intent confirmIntent = shadowOf(seats).getNextStartedActivity();
        assertEquals("3A", confirmIntent.getStringExtra("sno"));

        CheckingConfirmActivity confirm = Robolectric.buildActivity(CheckingConfirmActivity.class, confirmIntent).setup().get();
        confirm.findViewById(R.id.tv_confirmCheckingActivity_checkin).performClick();
        CheckingResultActivity result = Robolectric.buildActivity(CheckingResultActivity.class,
                started(confirm)).setup().get();
        TextView seatText = result.findViewById(R.id.tv_checkingResultActivity_seat);
        // The result screen fills in after it opens, so the wait watches for the seat line before
        // the flight number and departure time are read.
        waitFor("the boarding pass", () -> seatText.getText().toString().equals("座位：3A"));
        assertEquals("AQ1011", ((TextView) result.findViewById(R.id.tv_checkingResultActivity_flightno)).getText().toString());
        assertEquals("09:15", ((TextView) result.findViewById(R.id.tv_checkingResultActivity_departtime)).getText().toString());
        // checked in already: the refusal is shown and no result screen opens
        confirm.findViewById(R.id.tv_confirmCheckingActivity_checkin).performClick();
        waitFor("the refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("该航班已办理值机"));
        // Null means the refused second check-in started no screen after the result screen already
        // taken.
        assertNull(shadowOf(confirm).getNextStartedActivity());

        // back to the trips, now checked in: the check-in is cancelled
        result.findViewById(R.id.btn_checkingResultActivity_refresh).performClick();
        // The refresh button starts the trip list again, and that intent rebuilds it with the
        // current statuses.
        trips = Robolectric.buildActivity(CheckingTripActivity.class, started(result)).setup().get();
        ListView again = trips.findViewById(R.id.lv_trips);
        View checkedIn = again.getAdapter().getView(0, null, again);
        TextView status = checkedIn.findViewById(R.id.tv_status);
        assertEquals("已值机", status.getText().toString());
        checkedIn.findViewById(R.id.tv_cancel).performClick();
        // confirm is called to accept the prompt that the cancel click raises; the status changes
        // only once the server replies, hence the wait.
        confirm();
        waitFor("the cancel", () -> status.getText().toString().equals("取消值机"));
        // drawn again, the row stays cancelled and offers check-in
        View redrawn = again.getAdapter().getView(0, checkedIn, again);
        assertEquals("取消值机", ((TextView) redrawn.findViewById(R.id.tv_status)).getText().toString());
        assertEquals("立即值机", ((TextView) redrawn.findViewById(R.id.btn_boardingPass)).getText().toString());
    }

    @Test
    public void theOldFormChecksInAndCancelsAndShowsTheServersRefusal() {
        CheckInActivity form = Robolectric.buildActivity(CheckInActivity.class).setup().get();
        form.findViewById(R.id.query_checkin_flight).performClick();
        // Querying with every field empty is refused first with the ID toast.
        assertEquals("证件号码不能为空", ShadowToast.getTextOfLatestToast());
        type(form, R.id.id_number, "440101199001010055");
        type(form, R.id.first_name, "钱");
        type(form, R.id.last_name, "七");
        form.findViewById(R.id.query_checkin_flight).performClick();
        // A name with no bookable flight gets the no-flight toast.
        waitForToast("未查询到可值机的航班");

        type(form, R.id.first_name, "赵");
        type(form, R.id.last_name, "六");
        form.findViewById(R.id.query_checkin_flight).performClick();
        Spinner flights = form.findViewById(R.id.flight_selector);
        waitFor("the flights", () -> flights.getAdapter() != null);
        waitFor("the check-in button", () -> form.findViewById(R.id.checkin_flight_btn).getVisibility() == View.VISIBLE);
        form.findViewById(R.id.checkin_flight_btn).performClick();
        waitFor("the check-in", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("值机成功"));
        // The seat number is whatever follows the success prefix, which ends in a full-width
        // comma, a space and the seat label; it must match the seat shown on the form.
        String sno = ShadowToast.getTextOfLatestToast().substring("值机成功， 座位号为 ".length());
        waitFor("the cancel button", () -> form.findViewById(R.id.cancel_checkin_btn).getVisibility() == View.VISIBLE);
        assertEquals(sno, ((TextView) form.findViewById(R.id.checkin_seat_number)).getText().toString());
        form.findViewById(R.id.cancel_checkin_btn).performClick();
        // Cancelling ends with its own success toast.
        waitForToast("取消值机成功");
    }
}
