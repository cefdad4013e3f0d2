/*
 * Checks the site search screen. search types the words, waits until a row with the expected text
 * appears and taps it; the caller then reads the started intent. Results open BrowserActivity with
 * an address built on the booking.server base, and searched words are kept as history chips that a
 * fresh SearchActivity shows and the clear button removes.
 */
package com.garbenia.booking.current;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garbenia.booking.R;
import com.garbenia.booking.activity.BrowserActivity;
import com.garbenia.booking.activity.MainActivity;
import com.garbenia.booking.activity.SearchActivity;
import com.garbenia.booking.fragment.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Site search from Home's [re_search]; each result row opens its page. */
public class SearchJobsTest extends CurrentTest {

    /**
     * Results arrive asynchronously, so the row is polled for by its text rather than by position.
     */
    private static void search(SearchActivity s, String words, String row) {
        ((EditText) s.findViewById(R.id.edt_search)).setText(words);
        RecyclerView rows = s.findViewById(R.id.search_rv);
        waitFor("the results", () -> findText(rows, row) != null);
        tapText(rows, row);
    }

    @Test
    public void resultRowsOpenTheirPages() {
        agreed();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(tab(main, HomeFragment.class), R.id.re_search);
        Intent i = next(main);
        assertEquals(SearchActivity.class.getName(), target(i));
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class, i).setup().get();
        String base = System.getProperty("booking.server");

        // The English word flight must find the row titled 航班动态.
        search(s, "flight", "航班动态");
        Intent page = next(s);
        assertEquals(BrowserActivity.class.getName(), target(page));
        assertEquals(base + "/native/#/flightStatus", page.getStringExtra("url"));

        search(s, "隐私", "隐私政策");
        page = next(s);
        assertEquals(base + "/emp/agreement/app_privacy_clause.html", page.getStringExtra("url"));
        // The privacy page is opened with web_title set to true.
        assertTrue(page.getBooleanExtra("web_title", false));
    }

    @Test
    public void historyChipsSearchAgainAndCanBeCleared() {
        agreed();
        // Built without an intent, so the screen starts with an empty box and no prior search.
        SearchActivity first = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Typed letter by letter, and deleted back: only the whole word becomes a chip.
        for (String typed : new String[] {"o", "or", "ord", "orde"}) {
            ((EditText) first.findViewById(R.id.edt_search)).setText(typed);
        }
        // None of the prefixes or the retyped ord may be saved; after order is searched twice,
        // exactly one chip remains, so a repeat does not add a chip.
        search(first, "order", "我的订单");
        ((EditText) first.findViewById(R.id.edt_search)).setText("ord");
        search(first, "order", "我的订单");

        // A new screen reads the saved history, so chips outlive the screen that searched.
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ViewGroup chips = again.findViewById(R.id.flex_box_layout);
        assertEquals(1, chips.getChildCount());
        // Tapping a chip searches again: the result list becomes visible and the row comes back.
        tapText(chips, "order");
        RecyclerView rows = again.findViewById(R.id.search_rv);
        assertEquals(View.VISIBLE, rows.getVisibility());
        waitFor("the results", () -> findText(rows, "我的订单") != null);

        // Clearing empties the chips at once and in storage, as a third fresh screen shows.
        click(again, R.id.tv_clean_history);
        assertEquals(0, chips.getChildCount());
        assertEquals(0, ((ViewGroup) Robolectric.buildActivity(SearchActivity.class).setup().get()
                .findViewById(R.id.flex_box_layout)).getChildCount());
    }
}
