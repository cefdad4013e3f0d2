/*
 * Drives the flight-status screens end to end on top of the shared start helpers. open taps Home's
 * status button and builds the FlightStatusActivity it started, and list builds the
 * FlightStatusListActivity the search started and waits for its adapter. The route test fills the
 * form through the city picker and the calendar bridge before searching, and the flight-number
 * test checks the refusals that keep a search from starting. The rebinding test builds the list
 * straight from extras. Each step passes a started intent to the next screen, so next must be read
 * in the order the screens start them.
 */
package com.garbenia.booking.current;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.activity.BrowserActivity;
import com.garbenia.booking.activity.CitySelectActivity;
import com.garbenia.booking.activity.FlightStatusActivity;
import com.garbenia.booking.activity.FlightStatusListActivity;
import com.garbenia.booking.activity.MainActivity;
import com.garbenia.booking.fragment.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** Flight status by route and by flight number, from Home's [dynamic]. */
public class FlightStatusJobsTest extends CurrentTest {

    /**
     * Each screen is built from the very intent its caller started, so extras set by the caller
     * reach the new screen as they would on a device.
     */
    private static FlightStatusActivity open(MainActivity main) {
        tap(tab(main, HomeFragment.class), R.id.dynamic);
        Intent i = next(main);
        assertEquals(FlightStatusActivity.class.getName(), target(i));
        return Robolectric.buildActivity(FlightStatusActivity.class, i).setup().get();
    }

    /** The list the search opened, once its answer is in: the rows' flight lines. */
    private static RecyclerView list(FlightStatusActivity status) {
        // Takes the intent the search button started; next removes it from the queue, so it must
        // be read before anything else starts from the status screen.
        Intent i = next(status);
        assertEquals(FlightStatusListActivity.class.getName(), target(i));
        FlightStatusListActivity l = Robolectric.buildActivity(FlightStatusListActivity.class, i).setup().get();
        // The view and its adapter are looked up again on each poll because the adapter is only
        // set once the answer is in; the idle afterwards lets layout create the row views that row
        // reads by child index.
        waitFor("the flights", () -> ((RecyclerView) l.findViewById(R.id.flight_status_recyclerview)) != null
                && ((RecyclerView) l.findViewById(R.id.flight_status_recyclerview)).getAdapter() != null);
        RecyclerView rv = l.findViewById(R.id.flight_status_recyclerview);
        idle();
        return rv;
    }

    /**
     * Reads a laid-out child, not an adapter position, so it only works for rows already on screen
     * after list's idle.
     */
    private static String row(RecyclerView rv, int i) {
        return ((TextView) rv.getChildAt(i).findViewById(R.id.flight_flight_name)).getText().toString();
    }

    @Test
    public void byRouteWithACalendarDate() {
        MainActivity main = mainWithTables();
        FlightStatusActivity status = open(main);
        // The departure field starts on the main screen's city, and the arrival picker receives
        // that city's code, CAN, as CityCode.
        assertEquals("广州", ((TextView) status.findViewById(R.id.flight_go)).getText().toString());
        status.findViewById(R.id.flight_arrive).performClick();
        Intent started = next(status);
        assertEquals("CAN", started.getStringExtra("CityCode"));
        CitySelectActivity c = CityJobsTest.picker(started);
        tapText(c.findViewById(R.id.cp_city_recyclerview), "北京");
        // The picker's answer goes back with result code 100, the same code pick uses in
        // HomeJobsTest.
        shadowOf(status).receiveResult(started, 100, CityJobsTest.picked(c));

        click(status, R.id.flight_departTime);
        Intent calendar = next(status);
        BrowserActivity page = Robolectric.buildActivity(BrowserActivity.class, calendar).setup().get();
        WebView web = page.findViewById(R.id.browser_webview);
        // The day is computed from today so the depDate check below matches what the bridge sent;
        // the field shows the label 明天, while the search sends dateStr.
        String day = LocalDate.now().plusDays(1).toString();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "jsbridge://9air_bridge:2/selectDate?{\"date\":\"明天\",\"dateStr\":\"" + day + "\"}");
        // The page's own result code and intent are passed on unchanged, so the path the status
        // screen reads is the real one, not a hand-made result.
        shadowOf(status).receiveResult(calendar, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals("明天", ((TextView) status.findViewById(R.id.flight_time)).getText().toString());

        click(status, R.id.flight_search);
        // peek leaves the intent queued so list can still take it with next; the extras prove the
        // picked BJS and the bridge's date reached the search.
        Intent search = shadowOf(status).peekNextStartedActivity();
        assertEquals("BJS", search.getStringExtra("dstCode"));
        assertEquals(day, search.getStringExtra("depDate"));
        RecyclerView rv = list(status);
        assertEquals(2, rv.getAdapter().getItemCount());
        // Each row reads flight number, four spaces, then the route.
        assertEquals("AQ1001    广州 - 北京", row(rv, 0));
        assertEquals("AQ1003    广州 - 北京", row(rv, 1));
    }

    @Test
    public void aRowReboundFromADelayedFlightToAPunctualOneLosesTheRedBackground() {
        agreed();
        Intent i = new Intent(app(), FlightStatusListActivity.class).putExtra("orgCode", "CAN").putExtra("dstCode", "BJS")
                .putExtra("depDate", LocalDate.now().toString());
        FlightStatusListActivity l = Robolectric.buildActivity(FlightStatusListActivity.class, i).setup().get();
        RecyclerView rv = l.findViewById(R.id.flight_status_recyclerview);
        // Waits for two laid-out children: position 0 is the delayed flight and position 1 the
        // punctual one, as the status labels show.
        waitFor("the flights", () -> rv.getAdapter() != null && rv.getChildCount() == 2);
        assertEquals("延误", status(rv, 0).getText().toString());
        // What the list does when it recycles the delayed row for the punctual flight.
        ((RecyclerView.Adapter) rv.getAdapter()).bindViewHolder(rv.findViewHolderForAdapterPosition(0), 1);
        // Binding position 1 into position 0's holder reuses a view last styled as delayed; the
        // text must switch and the orange drawable must come back, so a bind has to reset the
        // delayed styling.
        assertEquals("正常", status(rv, 0).getText().toString());
        assertEquals(R.drawable.btn_orange_bg, shadowOf(status(rv, 0).getBackground()).getCreatedFromResId());
    }

    private static TextView status(RecyclerView rv, int i) {
        return rv.getChildAt(i).findViewById(R.id.flight_status);
    }

    @Test
    public void byFlightNumberAndEmptyFieldsAreRefused() {
        agreed();
        // Built without an intent, so no arrival city is set for the route search.
        FlightStatusActivity status = Robolectric.buildActivity(FlightStatusActivity.class).setup().get();
        // By route without an arrival.
        click(status, R.id.flight_search);
        assertEquals("请选择到达地！", ShadowToast.getTextOfLatestToast());
        ((ViewGroup) status.findViewById(R.id.segmentview)).getChildAt(1).performClick();
        click(status, R.id.flight_search);
        // Child 1 of the segment view switches to flight-number mode, where an empty number gets
        // its own toast; assertNull confirms neither refusal started the list.
        assertEquals("请输入正确的航班号！", ShadowToast.getTextOfLatestToast());
        assertNull(next(status));

        ((EditText) status.findViewById(R.id.flight_flight_code)).setText("aq1002");
        // The lower-case entry is accepted and finds the one flight.
        click(status, R.id.flight_search);
        RecyclerView rv = list(status);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("AQ1002    北京 - 广州", row(rv, 0));
    }
}
