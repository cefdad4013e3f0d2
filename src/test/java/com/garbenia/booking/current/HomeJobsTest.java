/*
 * Exercises Home's search form, its banners and low-price cards, and the Area tab, mostly from a
 * main screen built by mainWithTables so the city tables are in. Every tap that leads to a web
 * page is checked through opened, which takes the next started intent, asserts it targets
 * BrowserActivity and returns its url extra. pick drives the city picker and hands its answer back
 * to the main screen. One test shows the searched form outlives its MainActivity by building a
 * fresh one, and the banner test checks that the auto-scroll stops with the activity.
 */
package com.garbenia.booking.current;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.garbenia.booking.R;
import com.garbenia.booking.activity.BrowserActivity;
import com.garbenia.booking.activity.CitySelectActivity;
import com.garbenia.booking.activity.MainActivity;
import com.garbenia.booking.fragment.AreaFragment;
import com.garbenia.booking.fragment.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.HashSet;
import java.util.Set;

/** Home's search form; Home's banners and low-price cards, the Area tab. */
public class HomeJobsTest extends CurrentTest {

    /** The H5 page the tap opened: its address. */
    private static String opened(MainActivity main) {
        // next removes the intent from the queue, so each call checks the latest unread start; a
        // second call for the same tap would get null and fail in target.
        Intent i = next(main);
        assertEquals(BrowserActivity.class.getName(), target(i));
        return i.getStringExtra("url");
    }

    /**
     * The picker answers with result code 100; answer also idles, so the fragment's fields are
     * updated before the next assertion.
     */
    private static void pick(MainActivity main, Intent started, String city) {
        CitySelectActivity c = CityJobsTest.picker(started);
        tapText(c.findViewById(R.id.cp_city_recyclerview), city);
        answer(main, started, 100, CityJobsTest.picked(c));
    }

    @Test
    public void searchOneWayRoundTripSwapAndCalendarDate() {
        MainActivity main = mainWithTables();
        HomeFragment home = tab(main, HomeFragment.class);
        tap(home, R.id.tv_arriveCity);
        pick(main, next(main), "北京");
        // The go date defaults to tomorrow, as goDate in the first address shows; with no return
        // date, backDate is empty and tripType is OW.
        String tomorrow = LocalDate.now().plusDays(1).toString();
        tap(home, R.id.search_flight);
        assertTrue(opened(main).endsWith("/native/#/book/flightResultGo?from=home&num=0&tripType=OW&orgCode=CAN&orgCodeType=CITY&dstCode=BJS"
                + "&dstCodeType=CITY&goDate=" + tomorrow + "&orgCity=广州&dstCity=北京&backDate="));

        // The return date comes back from the H5 calendar through the bridge (result 101).
        tap(home, R.id.tv_back);
        Intent calendar = next(main);
        // The calendar opens as a web page whose address carries the current origin, CAN.
        assertTrue(calendar.getStringExtra("url").contains("/native/#/home/calendar?&orgCode=CAN"));
        BrowserActivity page = Robolectric.buildActivity(BrowserActivity.class, calendar).setup().get();
        WebView web = page.findViewById(R.id.browser_webview);
        String back = LocalDate.now().plusDays(8).toString();
        // A selectDate call through the WebView client is how the page answers: the bridge sets
        // the result and closes the page, which isFinishing confirms.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "jsbridge://9air_bridge:1/selectDate?{\"date\":\"回程日\",\"dateStr\":\"" + back + "\"}");
        assertTrue(page.isFinishing());
        answer(main, calendar, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        // The field shows the bridge's label while the address below carries its dateStr, and with
        // a return date the trip becomes RT.
        assertEquals("回程日", text(home, R.id.tv_arriveTime));
        tap(home, R.id.search_flight);
        assertTrue(opened(main).contains("tripType=RT&orgCode=CAN&orgCodeType=CITY&dstCode=BJS&dstCodeType=CITY&goDate=" + tomorrow
                + "&orgCity=广州&dstCity=北京&backDate=" + back));

        // The swap exchanges both cities; closing the return date hides its clear button and turns
        // the next search back into a one-way with an empty backDate.
        tap(home, R.id.ib_change);
        assertEquals("北京", text(home, R.id.tv_departCity));
        assertEquals("广州", text(home, R.id.tv_arriveCity));
        tap(home, R.id.close_back);
        assertEquals(View.GONE, home.getView().findViewById(R.id.close_back).getVisibility());
        tap(home, R.id.search_flight);
        String url = opened(main);
        assertTrue(url.contains("tripType=OW&orgCode=BJS&orgCodeType=CITY&dstCode=CAN"));
        assertTrue(url.endsWith("&backDate="));
    }

    @Test
    public void searchNeedsAnArrivalAndTheFormIsKept() {
        MainActivity main = mainWithTables();
        HomeFragment home = tab(main, HomeFragment.class);
        tap(home, R.id.ib_change);
        // With no arrival yet, the swap is refused with a toast rather than swapping in an empty
        // city.
        assertEquals("请选择到达城市", ShadowToast.getTextOfLatestToast());
        tap(home, R.id.search_flight);
        assertEquals("到达城市不能为空", ShadowToast.getTextOfLatestToast());
        // Neither refusal starts a screen.
        assertNull(next(main));

        tap(home, R.id.tv_arriveCity);
        pick(main, next(main), "成都");
        tap(home, R.id.search_flight);
        // The started search page is read off and dropped; only the kept form matters here.
        next(main);
        // The next start shows the searched form again.
        HomeFragment again = tab(Robolectric.buildActivity(MainActivity.class).setup().get(), HomeFragment.class);
        // A second MainActivity shows 成都, so the searched form is stored outside the first
        // activity.
        assertEquals("成都", text(again, R.id.tv_arriveCity));
    }

    @Test
    public void homeBannersAndLowPriceCardsOpenTheirPages() {
        MainActivity main = mainWithTables();
        HomeFragment home = tab(main, HomeFragment.class);
        ViewPager banner = home.getView().findViewById(R.id.vp_container1);
        // More than one child means the pager has laid out pages to tap; the addresses go into a
        // set, so a banner shown twice counts once.
        waitFor("the banners", () -> banner.getAdapter() != null && banner.getChildCount() > 1);
        Set<String> links = new HashSet<>();
        for (int i = 0; i < banner.getChildCount(); i++) {
            banner.getChildAt(i).performClick();
            links.add(opened(main));
        }
        // The links are compared against the base in the booking.server system property.
        String base = System.getProperty("booking.server");
        assertEquals(2, links.size());
        assertTrue(links.contains(base + "/emp/agreement/summer_sale.html"));
        assertTrue(links.contains(base + "/native/#/strategyList"));

        RecyclerView cards = home.getView().findViewById(R.id.home_low_price_rv);
        // Four cards are awaited; tapInRow climbs from the text to its row and taps that row's buy
        // button, and the card's route goes out with AIRPORT codes rather than CITY.
        waitFor("the low-price cards", () -> cards.getChildCount() == 4);
        tapInRow(cards, "广州\u21c0成都", R.id.btn_buy);
        assertTrue(opened(main).contains("/native/#/book/flightResultGo?from=home&num=0&tripType=OW&orgCode=CAN&orgCodeType=AIRPORT&dstCode=CTU"));
    }

    @Test
    public void theBannerStopsScrollingWhenTheMainScreenIsDestroyed() {
        agreed();
        // The controller is kept so the activity can be taken through pause, stop and destroy.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager banner = tab(main.get(), HomeFragment.class).getView().findViewById(R.id.vp_container1);
        waitFor("the banners", () -> banner.getAdapter() != null);
        main.pause().stop().destroy();
        // The page is read after destroy, then five seconds of main-looper time are run; an
        // unchanged page shows no scroll step ran.
        int page = banner.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(page, banner.getCurrentItem());
    }

    @Test
    public void areaLowFaresFromAChosenCityRecommendedRoutesAndStrategies() {
        MainActivity main = mainWithTables();
        main.findViewById(R.id.rb_area).performClick();
        AreaFragment area = tab(main, AreaFragment.class);
        RecyclerView fares = area.getView().findViewById(R.id.low_price_city_recycle);
        RecyclerView routes = area.getView().findViewById(R.id.airlines_recycle);
        // Six routes from Guangzhou: all shown, and they can be reshuffled.
        waitFor("the low fares", () -> fares.getChildCount() == 6 && routes.getChildCount() == 4);
        // With six fares the change control is shown, and tapping it keeps all six items.
        assertEquals(View.VISIBLE, area.getView().findViewById(R.id.ll_change).getVisibility());
        tap(area, R.id.ll_change);
        assertEquals(6, fares.getAdapter().getItemCount());

        tapText(routes, "长沙\u21c0海口");
        // A tap on the row's text opens nothing; only the row's buy button opens the search page.
        assertNull(next(main));
        tapInRow(routes, "长沙\u21c0海口", R.id.btn_buy);
        assertTrue(opened(main).contains("/native/#/book/flightResultGo?from=home&num=0&tripType=OW&orgCode=CSX&orgCodeType=AIRPORT&dstCode=HAK"));

        tap(area, R.id.re_city);
        Intent started = next(main);
        // The picker is opened in its Promotion mode, as the CityType extra shows.
        assertEquals("Promotion", started.getStringExtra("CityType"));
        pick(main, started, "北京");
        assertEquals("北京", text(area, R.id.low_price_city));
        // Beijing has two fares, and with that few the change control is hidden.
        waitFor("Beijing's fares", () -> fares.getChildCount() == 2);
        assertEquals(View.GONE, area.getView().findViewById(R.id.ll_change).getVisibility());
        tapText(fares, "北京\u21c0上海");
        assertTrue(opened(main).contains("tripType=OW&orgCode=PEK&orgCodeType=AIRPORT&dstCode=PVG"));

        tap(area, R.id.strategyList);
        assertTrue(opened(main).endsWith("/native/#/strategyList"));
    }
}
