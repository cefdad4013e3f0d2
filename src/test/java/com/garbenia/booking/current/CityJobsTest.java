/*
 * Tests CitySelectActivity on the city and route tables. From the home tab, the departure picker
 * offers hot cities and lists, and the arrival picker is narrowed to routes from the chosen city.
 * Search matches spellings and names, the side index bar shows the tables' letters, and an
 * international tab switches lists. A pick ends the picker with result 100 and a cityCode, which
 * answer() feeds back to the caller. Pull-to-refresh downloads the tables, and a loopback
 * HttpServer checks that refused or failed downloads show a toast and clear the loading text.
 */
package com.garbenia.booking.current;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.garbenia.booking.R;
import com.garbenia.booking.activity.CitySelectActivity;
import com.garbenia.booking.activity.FlightStatusActivity;
import com.garbenia.booking.activity.MainActivity;
import com.garbenia.booking.fragment.AreaFragment;
import com.garbenia.booking.fragment.HomeFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** Picking a city from the tables the splash downloaded (queryAirport, getAirline). */
public class CityJobsTest extends CurrentTest {

    /** Opens the picker the tap started and waits for its list. */
    static CitySelectActivity picker(Intent started) {
        // The tap must have started the picker itself.
        assertEquals(CitySelectActivity.class.getName(), target(started));
        CitySelectActivity c = Robolectric.buildActivity(CitySelectActivity.class, started).setup().get();
        RecyclerView list = c.findViewById(R.id.cp_city_recyclerview);
        // Waits for laid-out rows as well as adapter items, because findText and tapText search
        // the rows actually shown.
        waitFor("the city list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        return c;
    }

    /**
     * A pick finishes the picker with result code 100 and the chosen city in the result intent.
     */
    static Intent picked(CitySelectActivity c) {
        assertTrue(c.isFinishing());
        assertEquals(100, shadowOf(c).getResultCode());
        return shadowOf(c).getResultIntent();
    }

    @Test
    public void homeDepartureFromHotCitiesAndArrivalFromItsRoutes() {
        MainActivity main = mainWithTables();
        HomeFragment home = tab(main, HomeFragment.class);
        tap(home, R.id.tv_departCity);
        Intent started = next(main);
        // The departure tap marks the picker with CityType Outsett.
        assertEquals("Outsett", started.getStringExtra("CityType"));
        CitySelectActivity depart = picker(started);
        View hot = depart.findViewById(R.id.city_list_hot_grid);
        assertNotNull(findText(hot, "上海"));
        // Cities with no route from them are not offered.
        assertNull(findText(hot, "海口"));
        tapText(hot, "北京");
        Intent result = picked(depart);
        assertEquals("BJS", result.getStringExtra("cityCode"));
        // Delivers the picker's result to the main screen for the request it started.
        answer(main, started, 100, result);
        assertEquals("北京", text(home, R.id.tv_departCity));

        tap(home, R.id.tv_arriveCity);
        started = next(main);
        // The arrival picker receives the departure code BJS and lists only its routes.
        assertEquals("BJS", started.getStringExtra("CityCode"));
        CitySelectActivity arrive = picker(started);
        RecyclerView list = arrive.findViewById(R.id.cp_city_recyclerview);
        // The routes from Beijing: Guangzhou and Shanghai.
        assertEquals(2, list.getAdapter().getItemCount());
        assertNotNull(findText(list, "上海"));
        tapText(list, "广州");
        result = picked(arrive);
        assertEquals("CAN", result.getStringExtra("cityCode"));
        answer(main, started, 100, result);
        assertEquals("广州", text(home, R.id.tv_arriveCity));
    }

    @Test
    public void searchBySpellOrNameAndCancel() {
        MainActivity main = mainWithTables();
        tap(tab(main, HomeFragment.class), R.id.tv_departCity);
        CitySelectActivity c = picker(next(main));
        EditText box = c.findViewById(R.id.city_search_box);
        RecyclerView found = c.findViewById(R.id.city_recyclerview_search);
        // Spelled "zhangsha" by the server, kept as "changsha".
        box.setText("ch");
        // "ch" matches two cities: Changsha, stored as changsha, and Chengdu.
        waitFor("the results", () -> found.getChildCount() == 2);
        assertNotNull(findText(found, "长沙"));
        assertNotNull(findText(found, "成都"));
        box.setText("广");
        waitFor("the results", () -> found.getChildCount() == 1);
        // Cancel hides the results and shows the full list again.
        click(c, R.id.city_cancel);
        assertEquals(View.GONE, found.getVisibility());
        assertEquals(View.VISIBLE, c.findViewById(R.id.city_show_list).getVisibility());
        box.setText("changsha");
        // The full spelling leaves one match, which picks CSX.
        waitFor("the results", () -> found.getChildCount() == 1);
        tapText(found, "长沙");
        assertEquals("CSX", picked(c).getStringExtra("cityCode"));
    }

    @Test
    public void indexBarHasTheTablesLettersAndTheInternationalTab() {
        MainActivity main = mainWithTables();
        tap(tab(main, HomeFragment.class), R.id.tv_departCity);
        CitySelectActivity c = picker(next(main));
        // The top of the bar gives B and the bottom gives X, the first and last of the sorted
        // letters.
        assertEquals("B", touchIndex(c, 0.01f));
        // The departures' letters sorted: B C G L S X.
        assertEquals("X", touchIndex(c, 0.99f));

        ((android.view.ViewGroup) c.findViewById(R.id.segmentview)).getChildAt(1).performClick();
        RecyclerView list = c.findViewById(R.id.cp_city_recyclerview);
        waitFor("the international list", () -> findText(list, "曼谷") != null);
        // The hot cities' row and the one international departure.
        assertEquals(2, list.getAdapter().getItemCount());
        // With one international letter, the middle of the bar gives M.
        assertEquals("M", touchIndex(c, 0.5f));
        tapText(list, "曼谷");
        assertEquals("BKK", picked(c).getStringExtra("cityCode"));
    }

    /** Touches the index bar at that fraction of its height; answers the letter it shows. */
    private static String touchIndex(CitySelectActivity c, float at) {
        View bar = c.findViewById(R.id.city_side_index_bar);
        long t = SystemClock.uptimeMillis();
        // Touches at the bar's centre line, at the given fraction of its height; for example, 0.5
        // is its middle.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() * at, 0));
        // The overlay is read between down and up, while it still shows the touched letter.
        String letter = ((android.widget.TextView) c.findViewById(R.id.cp_overlay)).getText().toString();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() * at, 0));
        // idle() runs anything the release posted before the next step.
        idle();
        return letter;
    }

    @Test
    public void pullingDownLoadsTheTablesFromTheServer() {
        // agreed() without tables leaves the picker nothing to show locally.
        agreed();
        Intent i = new Intent(app(), CitySelectActivity.class).putExtra("CityType", "Outsett").putExtra("CityCode", "");
        CitySelectActivity c = Robolectric.buildActivity(CitySelectActivity.class, i).setup().get();
        RecyclerView list = c.findViewById(R.id.cp_city_recyclerview);
        idle();
        // No tables yet: only the (empty) hot cities' row.
        assertEquals(1, list.getAdapter().getItemCount());
        pullDown(c);
        // After the download the list holds 8 items.
        waitFor("the downloaded cities", () -> list.getAdapter().getItemCount() == 8);
        tapText(list, "西安");
        assertEquals("SIA", picked(c).getStringExtra("cityCode"));
    }

    /**
     * Drags from y 20 to 420 over 150 ms, far enough to trigger a refresh.
     */
    private static void pullDown(CitySelectActivity c) {
        View layout = c.findViewById(R.id.city_refreshLayout);
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 120, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 420, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 420, 0));
    }

    @Test
    public void aRefusedOrFailedRefreshSaysSoAndClosesTheLoadingMask() throws Exception {
        agreed();
        // A server that refuses the cities, then one that gives none and refuses the routes,
        // then none at all.
        String[] refused = {"queryAirport"};
        // Port 0 takes a free loopback port; the url below reads the actual port back.
        HttpServer stub = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        stub.createContext("/", x -> {
            // A path containing the refused name gets ok false; any other path gets ok true with
            // empty city lists.
            byte[] body = (x.getRequestURI().getPath().contains(refused[0]) ? "{\"ok\":false}"
                    : "{\"ok\":true,\"domestic\":{\"cities\":[],\"hotCities\":[]},\"international\":{\"cities\":[],\"hotCities\":[]}}")
                    .getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        stub.start();
        // Every request the picker makes now goes to the stub.
        System.setProperty("booking.server", "http://127.0.0.1:" + stub.getAddress().getPort());
        // The three steps are: the cities refused; the cities empty and the routes refused; and
        // the stub stopped, so the connection fails.
        for (String step : new String[] {"queryAirport", "getAirline", "no server"}) {
            refused[0] = step;
            if (step.equals("no server")) {
                stub.stop(0);
            }
            // Clearing toasts keeps an earlier step's message from satisfying this step's wait.
            ShadowToast.reset();
            Intent i = new Intent(app(), CitySelectActivity.class).putExtra("CityType", "Outsett").putExtra("CityCode", "");
            CitySelectActivity c = Robolectric.buildActivity(CitySelectActivity.class, i).setup().get();
            RecyclerView list = c.findViewById(R.id.cp_city_recyclerview);
            waitFor("the local list", () -> list.getAdapter() != null);
            pullDown(c);
            // The loading text appears as soon as the pull is released.
            assertNotNull(findText(root(c), "正在加载..."));
            waitForToast("获取失败，请下拉重试！");
            // The step is the assertion message, so a failure names the step whose loading text
            // stayed.
            assertNull(step, findText(root(c), "正在加载..."));
        }
    }
}
