/*
 * Drives the older app start, the service hall, both flight status screens, the More screen and
 * the rules list. Each test builds one activity, clicks its views, then builds the next activity
 * from the intent the click started. Started intents are read with getNextStartedActivity, which
 * removes them from the queue, so a test that clicks several times on one screen checks each
 * launch in turn. Some screens load their data asynchronously, so waitFor guards the reads that
 * depend on it.
 */
package com.garbenia.booking.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.Spinner;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.garbenia.booking.PrivacyAgreementActivity;
import com.garbenia.booking.R;
import com.garbenia.booking.ui.AdsActivity;
import com.garbenia.booking.ui.BxDetailActivity;
import com.garbenia.booking.ui.BxListActivity;
import com.garbenia.booking.ui.MainActivity3;
import com.garbenia.booking.ui.NewDynamicInfoQuery;
import com.garbenia.booking.ui.Rules;
import com.garbenia.booking.ui.ShareThroughtScan;
import com.garbenia.booking.ui.WebViewActivity;
import com.garbenia.booking.ui.certificate.FlightCertificateActivity;
import com.garbenia.booking.ui.express.InvoiceInputActivity;
import com.garbenia.booking.ui.home.About9Air;
import com.garbenia.booking.ui.home.DynamicInfoQuery;
import com.garbenia.booking.ui.home.DynamicInfoShow;
import com.garbenia.booking.ui.home.EpidemicDeclareActivity;
import com.garbenia.booking.ui.home.MainActivity2;
import com.garbenia.booking.ui.home.MoreActivity;
import com.garbenia.booking.ui.home.ServiceActivity;
import com.garbenia.booking.ui.home.SplashActivity;
import com.garbenia.booking.ui.login.LoginActivity;
import com.garbenia.booking.ui.unusual.BzcZmSerActivity;
import com.garbenia.booking.ui.verification.TicketVerificationWaysActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The older start, the service hall, flight status and the More screen's tiles. */
public class ServiceHallTest extends ServiceTestBase {

    @Test
    public void firstRunShowsTheWizardToTheHomeScreenLaterRunsTheAdToIt() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewPager pager = splash.findViewById(R.id.viewPager);
        // Index 3 is the fourth page of the wizard; text(splash) then idles and lays the screen
        // out so the page change settles before btn_experience is clicked.
        pager.setCurrentItem(3);
        text(splash);
        splash.findViewById(R.id.btn_experience).performClick();
        assertEquals(MainActivity2.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // A second SplashActivity in the same test acts as a later run: what the first run left
        // behind makes it start AdsActivity instead of the wizard.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent ads = shadowOf(again).getNextStartedActivity();
        assertEquals(AdsActivity.class.getName(), ads.getComponent().getClassName());
        // Built from the splash's own intent so the ad screen receives whatever extras the splash
        // passed.
        AdsActivity ad = Robolectric.buildActivity(AdsActivity.class, ads).setup().get();
        ad.findViewById(R.id.ads_skip).performClick();
        assertEquals(MainActivity2.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
        // the customisable home of the older start (nothing wired on it) opens
        assertNotNull(Robolectric.buildActivity(MainActivity3.class).setup().get().findViewById(android.R.id.content));
    }

    @Test
    public void theServiceHallTilesOpenTheirScreens() {
        ServiceActivity hall = Robolectric.buildActivity(ServiceActivity.class).setup().get();
        // tiles[i] pairs with screens[i], so the two arrays must keep the same order and length.
        String[] tiles = {"行程单邮寄", "航班证明", "不正常航班证明", "航班动态", "机票验真", "疫情防控"};
        Class<?>[] screens = {InvoiceInputActivity.class, FlightCertificateActivity.class, BzcZmSerActivity.class,
                NewDynamicInfoQuery.class, TicketVerificationWaysActivity.class, EpidemicDeclareActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            // Clicks the tile labelled tiles[i]; each iteration then pops only its own launch from
            // the started queue.
            tapText(hall.getWindow().getDecorView(), tiles[i]);
            Intent it = shadowOf(hall).getNextStartedActivity();
            assertEquals(screens[i].getName(), it.getComponent().getClassName());
            // Each target is also started with its intent to show that it opens; asSubclass is
            // needed because the array is typed Class<?>.
            Robolectric.buildActivity(screens[i].asSubclass(Activity.class), it).setup();
        }
    }

    @Test
    public void flightStatusByFlightNumberAndByRoute() {
        NewDynamicInfoQuery query = Robolectric.buildActivity(NewDynamicInfoQuery.class).setup().get();
        Spinner origin = query.findViewById(R.id.dynamicorig);
        // The origin spinner is filled asynchronously; more than one entry is required because
        // setSelection(1) picks the second one later.
        waitFor("the routes", () -> origin.getAdapter() != null && origin.getAdapter().getCount() > 1);
        query.findViewById(R.id.tabflight).performClick();
        // Searching on the flight tab with an empty number is refused with a toast before any
        // screen starts.
        query.findViewById(R.id.search).performClick();
        assertEquals("请输入航班号再查询", toast());
        ((EditText) query.findViewById(R.id.dynamicflightno)).setText("AQ1001");
        query.findViewById(R.id.search).performClick();
        DynamicInfoShow show = Robolectric.buildActivity(DynamicInfoShow.class, started(query)).setup().get();
        String shown = text(show);
        assertTrue(shown, shown.contains("AQ1001"));

        query.findViewById(R.id.tabcity).performClick();
        // On the route tab the origin is chosen first and the screen idled before the destination,
        // so whatever the origin change triggers finishes before dest is set.
        origin.setSelection(1);
        text(query);
        Spinner dest = query.findViewById(R.id.dynamicdest);
        dest.setSelection(1);
        query.findViewById(R.id.search).performClick();
        show = Robolectric.buildActivity(DynamicInfoShow.class, started(query)).setup().get();
        // "AQ100" matches any flight number that starts with it, such as AQ1001 or AQ1002, since
        // the route result is not pinned to one flight.
        assertTrue(text(show).contains("AQ100"));
    }

    @Test
    public void theOlderFlightStatusScreenQueriesByFlightNumber() {
        DynamicInfoQuery query = Robolectric.buildActivity(DynamicInfoQuery.class).setup().get();
        Spinner type = query.findViewById(R.id.queryTypeSpinner);
        // Index 1 is the query type under which flightNoEdit is used; text(query) idles so the
        // selection takes effect before typing.
        type.setSelection(1);
        text(query);
        ((EditText) query.findViewById(R.id.flightNoEdit)).setText("AQ1002");
        query.findViewById(R.id.queryButton).performClick();
        DynamicInfoShow show = Robolectric.buildActivity(DynamicInfoShow.class, started(query)).setup().get();
        assertTrue(text(show).contains("AQ1002"));
    }

    @Test
    public void theMoreTilesOpenAboutInsuranceRulesShareTaxiLogoutAndExit() {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        // All tiles are clicked on this one MoreActivity in turn; each getNextStartedActivity call
        // takes the launch from the click just before it.
        more.findViewById(R.id.mymessage).performClick();
        Intent about = shadowOf(more).getNextStartedActivity();
        assertEquals(About9Air.class.getName(), about.getComponent().getClassName());
        assertTrue(text(Robolectric.buildActivity(About9Air.class, about).setup().get()).contains("九元简介"));

        more.findViewById(R.id.bxinfo).performClick();
        BxListActivity list = Robolectric.buildActivity(BxListActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();
        // The bx_pic2 tile opens BxDetailActivity with the extra sequence set to 2, and that
        // screen sets a background on bxinfo_detail.
        list.findViewById(R.id.bx_pic2).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(2, detail.getIntExtra("sequence", 0));
        BxDetailActivity bx = Robolectric.buildActivity(BxDetailActivity.class, detail).setup().get();
        assertNotNull(bx.findViewById(R.id.bxinfo_detail).getBackground());

        more.findViewById(R.id.about9yundong).performClick();
        Intent rules = shadowOf(more).getNextStartedActivity();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, rules).setup().get();
        // Only the suffix of the loaded URL is checked, so the host part may vary.
        assertTrue(shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/yunshu_inner.html"));

        more.findViewById(R.id.bxapply).performClick();
        Intent share = shadowOf(more).getNextStartedActivity();
        assertEquals(ShareThroughtScan.class.getName(), share.getComponent().getClassName());
        ShareThroughtScan scan = Robolectric.buildActivity(ShareThroughtScan.class, share).setup().get();
        assertNotNull(((android.widget.ImageView) scan.findViewById(R.id.share_qrcode)).getDrawable());

        // LocationClient.setLocation stores a fixed position statically. The taxi link must carry
        // it as fromlat and fromlng, with 23.39 and 113.3 printed as is. The finally block sets it
        // back to null so no later test sees it.
        BDLocation here = new BDLocation();
        here.setLatitude(23.39);
        here.setLongitude(113.3);
        LocationClient.setLocation(here);
        try {
            more.findViewById(R.id.dididache).performClick();
            Intent taxi = started(more);
            assertEquals("滴滴打车", taxi.getStringExtra("title"));
            assertTrue(taxi.getStringExtra("linkurl").contains("fromlat=23.39&fromlng=113.3"));
            Robolectric.buildActivity(WebViewActivity.class, taxi).setup();
        } finally {
            LocationClient.setLocation(null);
        }

        more.findViewById(R.id.registylogin).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
        // Logging out both starts LoginActivity and sets needlogin in the login preferences; the
        // default false makes a missing key fail.
        assertTrue(more.getSharedPreferences("login", 0).getBoolean("needlogin", false));

        more.findViewById(R.id.rjinfo).performClick();
        Intent exit = shadowOf(more).getNextStartedActivity();
        assertEquals(MainActivity2.class.getName(), exit.getComponent().getClassName());
        // The exit tile goes back to MainActivity2 carrying exit set to true.
        assertTrue(exit.getBooleanExtra("exit", false));
    }

    @Test
    public void theRulesListOpensEachPageAndThePrivacyPagesAreLocal() {
        // With isGJ set to true, the second entry of the list leads to /yunshu_in.html.
        Rules rules = Robolectric.buildActivity(Rules.class, new Intent().putExtra("isGJ", true)).setup().get();
        android.widget.ListView list = rules.findViewById(R.id.about_list);
        // The list only has child views after layout, which text(rules) performs; without it
        // getChildAt(1) returns null.
        text(rules);
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent page = shadowOf(rules).getNextStartedActivity();
        assertTrue(page.getStringExtra("linkurl").endsWith("/yunshu_in.html"));

        PrivacyAgreementActivity privacy = Robolectric.buildActivity(PrivacyAgreementActivity.class,
                new Intent().putExtra("title_string", "隐私条款")).setup().get();
        // The privacy page is loaded from the app's assets, so no network is involved.
        assertEquals("file:///android_asset/privacy.html",
                shadowOf((android.webkit.WebView) privacy.findViewById(R.id.yinsi_map_webview)).getLastLoadedUrl());
    }
}
