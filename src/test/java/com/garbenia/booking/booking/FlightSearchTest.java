/*
 * Drives the search forms that lead to the flight list: the home form of MainActivity2 with its
 * line picker and calendar, and QueryFlightActivity for a one-way search. Each test picks cities
 * and days, hands the calendar's result back to the form by hand, and checks the extras of the
 * flight list intent the form starts. The other tests check the form's refusals and the home
 * screen's start-up: login with the saved ticket, the country list, the update offer, and dropping
 * a ticket the server refuses.
 */
package com.garbenia.booking.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.config.JApplication;
import com.garbenia.booking.ui.CalendarSelectActivity;
import com.garbenia.booking.ui.CitySelectorDialog2;
import com.garbenia.booking.ui.home.MainActivity2;
import com.garbenia.booking.ui.home.NewFlightListActivity;
import com.garbenia.booking.ui.home.QueryFlightActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The older home screen's search form, with its city and date pickers. */
public class FlightSearchTest extends BookingTest {

    static MainActivity2 home() {
        return Robolectric.buildActivity(MainActivity2.class).setup().get();
    }

    @Test
    public void roundTripSearchFromTheHomeFormOpensTheFlightList() {
        MainActivity2 home = home();
        // the origin picker opens once the flight lines have come
        waitFor("the flight lines", () -> {
            // The click is repeated inside the condition, because the picker shows only after the
            // lines have arrived.
            home.findViewById(R.id.origin_button).performClick();
            return shown(home, CitySelectorDialog2.class) != null;
        });
        // The cities are picked by name, and the intent later carries their codes, CAN and PEK.
        pickCity(home, "广州");
        home.findViewById(R.id.destination_button).performClick();
        pickCity(home, "北京");
        assertEquals("北京", ((TextView) home.findViewById(R.id.destination_text)).getText().toString());

        home.findViewById(R.id.flight_date_button).performClick();
        Intent calIntent = shadowOf(home).getNextStartedActivity();
        CalendarSelectActivity cal = Robolectric.buildActivity(CalendarSelectActivity.class, calIntent).setup().get();
        // The first tap is the departure and the second the return, which makes the search a round
        // trip, tripState 1.
        pickDay(cal, days(2));
        pickDay(cal, days(5));
        // The right button confirms the two days, and then the calendar's result is handed back to
        // the home form.
        cal.getRightButton().performClick();
        shadowOf(home).receiveResult(calIntent, Activity.RESULT_OK, shadowOf(cal).getResultIntent());

        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(NewFlightListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("CAN", list.getStringExtra("oriCode"));
        assertEquals("PEK", list.getStringExtra("destCode"));
        assertEquals(1, list.getIntExtra("tripState", -1));
        assertEquals(ymd(days(2)), list.getStringExtra("startTime").substring(0, 10));
        assertEquals(ymd(days(5)), list.getStringExtra("backTime").substring(0, 10));
    }

    @Test
    public void oneWaySearchFromTheFlightQueryScreenStartsAtTheLocalAirport() {
        QueryFlightActivity query = Robolectric.buildActivity(QueryFlightActivity.class).setup().get();
        TextView origin = query.findViewById(R.id.start_city);
        // The origin is filled in by the screen itself, so the test waits until it reads 广州.
        waitFor("the local airport", () -> "广州".contentEquals(origin.getText()));
        // One-way is chosen before the date, so only a departure day is asked for.
        query.findViewById(R.id.oneway_btn).performClick();
        query.findViewById(R.id.destination_city).performClick();
        pickCity(query, "上海");
        query.findViewById(R.id.go_date_layout).performClick();
        Intent calIntent = shadowOf(query).getNextStartedActivity();
        CalendarSelectActivity cal = Robolectric.buildActivity(CalendarSelectActivity.class, calIntent).setup().get();
        pickDay(cal, days(3));
        shadowOf(query).receiveResult(calIntent, Activity.RESULT_OK, shadowOf(cal).getResultIntent());
        query.findViewById(R.id.search_flight_btn).performClick();

        Intent list = shadowOf(query).getNextStartedActivity();
        assertEquals(NewFlightListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("CAN", list.getStringExtra("oriCode"));
        // The destination picked as 上海 goes out as PVG.
        assertEquals("PVG", list.getStringExtra("destCode"));
        assertEquals(0, list.getIntExtra("tripState", -1));
        assertEquals(ymd(days(3)), list.getStringExtra("startTime").substring(0, 10));
    }

    @Test
    public void theHomeFormRefusesAnIncompleteSearchAndAReturnBeforeTheDeparture() {
        MainActivity2 home = home();
        // Searching with no origin is refused first.
        home.findViewById(R.id.search_button).performClick();
        assertEquals("请选择出发城市", ShadowToast.getTextOfLatestToast());

        home.findViewById(R.id.return_date_button).performClick();
        Intent calIntent = shadowOf(home).getNextStartedActivity();
        CalendarSelectActivity cal = Robolectric.buildActivity(CalendarSelectActivity.class, calIntent).setup().get();
        // Today is refused as the return day, and the return text keeps its one-way placeholder.
        pickDay(cal, days(0));
        shadowOf(home).receiveResult(calIntent, Activity.RESULT_OK, shadowOf(cal).getResultIntent());
        assertEquals("回程日期应当不小于出发日期", ShadowToast.getTextOfLatestToast());
        assertEquals("单程可不选", ((TextView) home.findViewById(R.id.return_date_text)).getText().toString());
    }

    @Test
    public void theHomeScreenLogsInWithTheSavedTicketLoadsCountriesAndOffersANewerVersion() {
        loggedIn("zhangsan", "Passw0rd01");
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE);
        // needlogin is set and the country list cleared, so the start-up has to log in and load
        // the countries again.
        prefs.edit().putBoolean("needlogin", true).commit();
        JApplication.keyValues.clear();
        // The test server is set to offer version 99.0, which the dialog title is checked for
        // below.
        server.release("99.0", "1.0");
        MainActivity2 home = home();
        // needlogin turns false once the saved ticket has logged in.
        waitFor("the ticket login", () -> !prefs.getBoolean("needlogin", true));
        // The list counts as loaded with more than four entries, and 中国 is its first key.
        waitFor("the countries", () -> JApplication.keyValues.size() > 4);
        assertEquals("中国", JApplication.keyValues.get(0).getKey());
        waitFor("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().startsWith("发现新版本99.0"));
    }

    @Test
    public void anExpiredTicketIsDroppedAndLoginIsAskedAgain() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE);
        // A ticket the server refuses: the home screen removes "tck" and sets needlogin back to
        // true.
        prefs.edit().putString("tck", "expired").putBoolean("needlogin", false).commit();
        home();
        waitFor("the refused ticket", () -> prefs.getString("tck", null) == null);
        assertTrue(prefs.getBoolean("needlogin", false));
    }
}
