/*
 * Opens three pages around booking directly with Robolectric, each test independent of the others:
 * the international rules list leading to the transport conditions web page, the logged-in
 * member's saved passengers, and the fare-class explanation. The rules test builds the expected
 * URL from the booking.server system property and also fetches it over the network to check its
 * text.
 */
package com.garbenia.booking.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.ui.PersonalMembers6;
import com.garbenia.booking.ui.Rules;
import com.garbenia.booking.ui.WebViewActivity;
import com.garbenia.booking.ui.additional.ExplainDiffServiceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The pages around booking: the rules, the saved passengers, the fare-class explanation. */
public class BookingPagesTest extends BookingTest {

    @Test
    public void theRulesOfSeatSelectionOpenTheTransportConditionsPage() throws Exception {
        // isGJ set to true selects the international list, whose first row is its passenger
        // notice.
        Rules rules = Robolectric.buildActivity(Rules.class, new Intent().putExtra("isGJ", true)).setup().get();
        ListView list = rules.findViewById(R.id.about_list);
        assertEquals("旅客须知(国际)", list.getAdapter().getItem(0));
        // Row 1 starts WebViewActivity with the page address in the "linkurl" extra.
        tapRow(list, 1);
        Intent page = shadowOf(rules).getNextStartedActivity();
        String url = page.getStringExtra("linkurl");
        assertEquals(System.getProperty("booking.server") + "/yunshu_in.html", url);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        // Robolectric's WebView only records the URL it is asked to load.
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        // Because the WebView only records the URL, the page's content is checked by fetching the
        // URL directly.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("运输总条件(国际)"));
        }
    }

    @Test
    public void theSavedPassengersOfTheMemberAreListed() {
        loggedIn("zhangsan", "Passw0rd01");
        PersonalMembers6 members = Robolectric.buildActivity(PersonalMembers6.class).setup().get();
        ListView list = members.findViewById(R.id.contactList);
        // The list has no adapter until the saved passengers have been loaded.
        waitFor("the saved passengers", () -> list.getAdapter() != null);
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("张小明", ((TextView) row.findViewById(R.id.nameView)).getText().toString());
        assertEquals("身份证", ((TextView) row.findViewById(R.id.idTypeView)).getText().toString());
    }

    @Test
    public void theFareClassExplanationShowsEachClassAndCloses() {
        ExplainDiffServiceActivity page = Robolectric.buildActivity(ExplainDiffServiceActivity.class).setup().get();
        assertTrue(((TextView) page.findViewById(R.id.allText)).getText().toString().contains("无免费托运行李额度"));
        assertTrue(((TextView) page.findViewById(R.id.group)).getText().toString().contains("免费托运行李额度40KG"));
        // The back button finishes the page.
        page.findViewById(R.id.payment_btn_back).performClick();
        assertTrue(page.isFinishing());
    }
}
