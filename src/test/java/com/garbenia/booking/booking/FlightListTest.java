/*
 * Tests the flight list screens against the test server. search builds the intent of a CAN to PEK
 * search two days ahead, list opens NewFlightListActivity from it and waits for flights, and
 * chooseFare taps a fare and buys it from the rule dialog; BookOrderTest reuses these three. The
 * tests follow a round trip from the outbound list through the return list to passenger entry, and
 * check the layout of the three fares and the detail page with its login step. They also cover the
 * day strip, both price calendars, and the expandable list with its product dialog, including what
 * a screen recreation keeps.
 */
package com.garbenia.booking.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.ui.NewFlightDetailDialog;
import com.garbenia.booking.ui.NewFlightItemDetailActivity;
import com.garbenia.booking.ui.PassengerInfoActivity;
import com.garbenia.booking.ui.ProductDetailFragment;
import com.garbenia.booking.ui.calendar.RoundTripPriceCalendar;
import com.garbenia.booking.ui.calendar.SingleTripPriceCalendar;
import com.garbenia.booking.ui.home.FlightListActivity;
import com.garbenia.booking.ui.home.NewFlightListActivity;
import com.garbenia.booking.ui.login.LoginActivity;
import com.garbenia.booking.ui.widget.FlightProductListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The flight list of a search, its fares and fare rules, and the choice of a fare. */
public class FlightListTest extends BookingTest {

    /**
     * tripState 1 is the round trip: search(1, "go") leaves on day(2) and comes back on day(4),
     * while any other tripState gets an empty backTime.
     */
    static Intent search(int tripState, String state) {
        Intent i = new Intent();
        i.putExtra("oriCode", "CAN");
        i.putExtra("destCode", "PEK");
        i.putExtra("tripState", tripState);
        i.putExtra("startTime", day(2));
        i.putExtra("backTime", tripState == 1 ? day(4) : "");
        i.putExtra("oriCnName", "广州");
        i.putExtra("destCnName", "北京");
        i.putExtra("state", state);
        return i;
    }

    static NewFlightListActivity list(Intent intent) {
        // setClass replaces the component, so an intent started by another screen, such as the
        // return list or a calendar's choice, can be reopened here as the list.
        NewFlightListActivity list = Robolectric.buildActivity(NewFlightListActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), NewFlightListActivity.class)).setup().get();
        ListView flights = list.findViewById(R.id.flightlistview);
        // The wait passes only once the adapter holds at least one flight.
        waitFor("the flights", () -> flights.getAdapter() != null && flights.getAdapter().getCount() > 0);
        return list;
    }

    /** Taps fare row (0..2) of flight row, reads the rule dialog and buys the fare from it. */
    static void chooseFare(NewFlightListActivity list, int flight, int fare) {
        ListView flights = list.findViewById(R.id.flightlistview);
        View row = flights.getAdapter().getView(flight, null, flights);
        FlightProductListView products = row.findViewById(R.id.productList);
        // The fare rows are the first ListView inside the flight row's product view.
        ListView fares = all(products, ListView.class).get(0);
        tapRow(fares, fare);
        waitFor("the fare rule", () -> shown(list, NewFlightDetailDialog.class) != null);
        NewFlightDetailDialog dialog = shown(list, NewFlightDetailDialog.class);
        // The rule dialog must show a title before tv_fare_price is tapped to buy the fare.
        assertTrue(((TextView) dialog.getView().findViewById(R.id.tv_dialog_title)).getText().length() > 0);
        dialog.getView().findViewById(R.id.tv_fare_price).performClick();
    }

    @Test
    public void roundTripListsFaresAndTheChosenFaresOpenPassengerEntry() {
        loggedIn("zhangsan", "Passw0rd01");
        NewFlightListActivity go = list(search(1, "go"));
        ListView flights = go.findViewById(R.id.flightlistview);
        View first = flights.getAdapter().getView(0, null, flights);
        // On the test server's data, the first flight leaves at 08:00.
        assertEquals("08:00", ((TextView) first.findViewById(R.id.oriTime)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.price)).getText().toString().matches("￥[0-9]+"));
        waitFor("the day prices", () -> ((TextView) go.findViewById(R.id.selectedPriceView)).getText().toString().startsWith("￥"));

        chooseFare(go, 0, 1);
        // Buying fare row 1 of the outbound flight starts the return list with state "back" and
        // procode "02".
        Intent backIntent = started(go);
        assertEquals("back", backIntent.getStringExtra("state"));
        assertEquals("02", backIntent.getStringExtra("procode"));

        NewFlightListActivity back = list(backIntent);
        // Buying the return fare opens passenger entry with an orderid, so the draft order is
        // created at this step.
        chooseFare(back, 0, 0);
        Intent psg = started(back);
        assertEquals(PassengerInfoActivity.class.getName(), psg.getComponent().getClassName());
        assertNotNull(psg.getStringExtra("orderid"));
    }

    /**
     * Native graphics and a fixed screen size give real measurements for the layout checks below.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theListShowsAllThreeFaresOfAFlightAndThePremiumFareShowsItsWholeRule() throws Exception {
        NewFlightListActivity list = list(search(0, "go"));
        show(list.getWindow(), "flight-list");
        ListView flights = list.findViewById(R.id.flightlistview);
        ListView fares = all(flights.getChildAt(0).findViewById(R.id.productList), ListView.class).get(0);
        // getChildCount counts rows that have been laid out, so all three fares must really be on
        // screen, not just in the adapter.
        assertEquals(3, fares.getChildCount());
        View premium = fares.getChildAt(2);
        // The premium row must end within the list's height, with none of it cut off.
        assertTrue(premium.getBottom() <= fares.getHeight());
        assertEquals("高端经济舱", ((TextView) premium.findViewById(R.id.textView5)).getText().toString());
        fares.performItemClick(premium, 2, 2);
        waitFor("the fare rule", () -> shown(list, NewFlightDetailDialog.class) != null);
        NewFlightDetailDialog dialog = shown(list, NewFlightDetailDialog.class);
        show(dialog.getDialog().getWindow(), "fare-rule");
        TextView rule = dialog.getView().findViewById(R.id.tv_dialog_title);
        assertTrue(rule.getText().toString().endsWith("可更改姓名。"));
        // The rule's laid-out text must fit inside the view's height minus its padding, so none of
        // the rule is cut off, and the text must start to the right of the return button.
        assertTrue(rule.getLayout().getHeight() <= rule.getHeight() - rule.getPaddingTop() - rule.getPaddingBottom());
        assertTrue(rule.getLeft() >= dialog.getView().findViewById(R.id.ib_return).getRight());
    }

    @Test
    public void theDetailPageOfAFlightShowsItsFaresAndBooksTheChosenOneAfterLogin() {
        NewFlightListActivity list = list(search(0, "go"));
        ListView flights = list.findViewById(R.id.flightlistview);
        // Row 1 of the list opens the flight's detail page.
        tapRow(flights, 1);
        ActivityController<NewFlightItemDetailActivity> detailScreen = Robolectric.buildActivity(NewFlightItemDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup();
        NewFlightItemDetailActivity detail = detailScreen.get();
        ListView fares = detail.findViewById(R.id.lv_farelist);
        View premium = fares.getAdapter().getView(2, null, fares);
        assertEquals("高端经济舱", ((TextView) premium.findViewById(R.id.tv_faretitle)).getText().toString());
        tapRow(fares, 2);
        waitFor("the fare rule", () -> shown(detail, NewFlightDetailDialog.class) != null);
        NewFlightDetailDialog dialog = shown(detail, NewFlightDetailDialog.class);
        assertEquals("高端经济舱", ((TextView) dialog.getView().findViewById(R.id.tv_fare_type)).getText().toString());
        dialog.getView().findViewById(R.id.tv_fare_price).performClick();
        // With no member logged in, buying the fare opens LoginActivity first.
        Intent loginIntent = started(detail);
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        loggedIn("zhangsan", "Passw0rd01");
        // After the login, the result is handed back with RESULT_OK and no data, and the detail
        // page then opens passenger entry.
        shadowOf(detail).receiveResult(loginIntent, Activity.RESULT_OK, null);
        Intent psg = shadowOf(detail).getNextStartedActivity();
        assertEquals(PassengerInfoActivity.class.getName(), psg.getComponent().getClassName());
        assertEquals("高端经济舱", psg.getStringExtra("goproduct"));

        // a rotation recreates the screen; the fare rule, without its listener and data, closes
        assertNotNull(shown(detail, NewFlightDetailDialog.class));
        detailScreen.recreate();
        assertNull(shown(detailScreen.get(), NewFlightDetailDialog.class));
    }

    @Test
    public void theDayStripLoadsTheNextDaysFlights() {
        NewFlightListActivity list = list(search(0, "go"));
        ListView flights = list.findViewById(R.id.flightlistview);
        // The old adapter is kept so the wait can tell when a new one has been set.
        Object before = flights.getAdapter();
        list.findViewById(R.id.nextDayView).performClick();
        // day(3).substring(5, 10) is the next day's MM-dd, which must open the date text.
        assertEquals(day(3).substring(5, 10), ((TextView) list.findViewById(R.id.dateTextView)).getText().toString().substring(0, 5));
        // The next day's flights count only once a different adapter holds at least one row.
        waitFor("the next day's flights", () -> flights.getAdapter() != before && flights.getAdapter().getCount() > 0);
    }

    @Test
    public void theSingleTripPriceCalendarShowsDayFaresAndOpensTheChosenDay() {
        NewFlightListActivity list = list(search(0, "go"));
        ((View) list.findViewById(R.id.dateTextView).getParent()).performClick();
        Intent calIntent = shadowOf(list).getNextStartedActivity();
        SingleTripPriceCalendar cal = Robolectric.buildActivity(SingleTripPriceCalendar.class, calIntent).setup().get();
        Date travel = days(2);
        // A day cell contains "￥" only once the day fares have loaded.
        waitFor("the day fares", () -> dayCell(cal, travel).contains("￥"));
        pickDay(cal, travel);
        Intent chosen = shadowOf(cal).getNextStartedActivity();
        // The calendar hands startTime on as yyyy-MM-dd with no weekday.
        assertEquals(ymd(travel), chosen.getStringExtra("startTime"));
        // Reopening the list from the calendar's intent fails unless that day has flights.
        list(chosen);
    }

    @Test
    public void theRoundTripPriceCalendarListsReturnDatesAndOpensTheChosenPair() {
        NewFlightListActivity list = list(search(1, "go"));
        ((View) list.findViewById(R.id.dateTextView).getParent()).performClick();
        RoundTripPriceCalendar cal = Robolectric.buildActivity(RoundTripPriceCalendar.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ListView pairs = cal.findViewById(R.id.listview);
        // More than one return date is needed, because row 1 is tapped below.
        waitFor("the return dates", () -> pairs.getAdapter() != null && pairs.getAdapter().getCount() > 1);
        View first = pairs.getAdapter().getView(0, null, pairs);
        assertTrue(((TextView) first.findViewById(R.id.price)).getText().toString().matches("￥[0-9]+"));
        tapRow(pairs, 1);
        Intent chosen = shadowOf(cal).getNextStartedActivity();
        // Choosing a pair keeps the outbound day at day(2).
        assertEquals(day(2).substring(0, 10), chosen.getStringExtra("startTime"));
        list(chosen);
    }

    @Test
    public void theExpandableFlightListShowsAFaresProductsAndBooksIt() {
        loggedIn("zhangsan", "Passw0rd01");
        ActivityController<FlightListActivity> listScreen = Robolectric.buildActivity(FlightListActivity.class,
                search(0, "go").setClass(RuntimeEnvironment.getApplication(), FlightListActivity.class)).setup();
        FlightListActivity list = listScreen.get();
        ExpandableListView flights = list.findViewById(R.id.flight_list);
        waitFor("the flights", () -> flights.getExpandableListAdapter() != null && flights.getExpandableListAdapter().getGroupCount() > 0);
        idle();
        // Clicking group 0 expands it, and idle() lets its children be laid out before they are
        // searched.
        flights.performItemClick(flights.getChildAt(0), 0, 0);
        idle();
        List<TextView> labels = new ArrayList<>();
        // The product labels are gathered from every TextView with the id product; the second of
        // them is the standard fare.
        for (TextView t : all(flights, TextView.class)) {
            if (t.getId() == R.id.product) {
                labels.add(t);
            }
        }
        View standard = (View) labels.get(1).getParent();
        assertEquals("标准经济舱", labels.get(1).getText().toString());
        standard.findViewById(R.id.product_detail_button).performClick();
        // The detail button shows a ProductDetailFragment whose view is the product ListView.
        ProductDetailFragment products = shown(list, ProductDetailFragment.class);
        ListView items = (ListView) products.getView();
        assertTrue(items.getAdapter().getCount() > 0);
        View first = items.getAdapter().getView(0, null, items);
        assertTrue(((TextView) first.findViewById(R.id.tag_name)).getText().length() > 0);
        // a row scrolled out is recycled for the next product
        assertEquals("低价改期 (变更收取票面价10%手续费)",
                ((TextView) items.getAdapter().getView(1, first, items).findViewById(R.id.tag_name)).getText().toString());
        // The booking button opens passenger entry with the product's name in "goproduct".
        standard.findViewById(R.id.booking_button).performClick();
        Intent psg = started(list);
        assertEquals(PassengerInfoActivity.class.getName(), psg.getComponent().getClassName());
        assertEquals("标准经济舱", psg.getStringExtra("goproduct"));

        // a rotation recreates the screen; the products dialog, without its products, closes
        assertNotNull(shown(list, ProductDetailFragment.class));
        listScreen.recreate();
        assertNull(shown(listScreen.get(), ProductDetailFragment.class));
    }
}
