/*
 * Drives the main screen that start() opens through two flows: tapping each tile of the service
 * grid to see which page it opens, and opening the customer-service popup to see that its phone
 * row starts a dial. A tile that leads to a web page is matched by the url extra of its
 * BrowserActivity intent. A tile that opens a native screen is matched by the started class name.
 */
package com.garbenia.booking.current;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.activity.BrowserActivity;
import com.garbenia.booking.activity.FlightStatusActivity;
import com.garbenia.booking.activity.MainActivity;
import com.garbenia.booking.ui.home.EpidemicDeclareActivity;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

/** The Service tab's tiles, the customer-service popup. */
public class ServiceTabJobsTest extends SessionJobs {

    @Test
    public void eachServiceTileOpensItsPage() {
        MainActivity main = start().get();
        main.findViewById(R.id.rb_service).performClick();
        RecyclerView grid = main.findViewById(R.id.service_recyclerview);
        // The grid fills only after the tab switch, so the loop below would see zero children if
        // it ran before the adapter and its first layout exist.
        waitFor("the tiles", () -> grid.getAdapter() != null && grid.getChildCount() > 0);

        // Keyed by tile title. Each key is removed when its tile is clicked, so whatever is left
        // at the end names tiles that were never shown, listed in insertion order.
        Map<String, String> pages = new LinkedHashMap<>();
        pages.put("航空意外险", h5("/ss/loginRequired?selfServiceType=airInsurance"));
        pages.put("航班动态", FlightStatusActivity.class.getName());
        pages.put("客票验真", h5("/ss/ticketChecked/ticketSearch?selfServiceType=ticketChecked"));
        pages.put("机上餐食", h5("/ss/loginRequired?selfServiceType=food"));
        pages.put("逾重行李", h5("/ss/loginRequired?selfServiceType=luggage"));
        pages.put("客票改名", h5("/ss/loginRequired?selfServiceType=changeTicketName"));
        pages.put("航班改期", h5("/ss/loginRequired?selfServiceType=changeFlightDate"));
        pages.put("健康申报", EpidemicDeclareActivity.class.getName());
        pages.put("报销凭证", h5("/invoice?selfServiceType=invoice"));
        // This counts the adapter's items, while the loop walks only the laid-out children; a tile
        // that is not laid out is caught by the final check.
        assertEquals(pages.size(), grid.getAdapter().getItemCount());
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            String name = ((TextView) tile.findViewById(R.id.service_title)).getText().toString();
            tile.findViewById(R.id.item_service).performClick();
            Intent opened = shadowOf(main).getNextStartedActivity();
            // For a BrowserActivity intent the page is its url extra: h5(path) is the
            // booking.server property, then /native/#, then the path. Any other intent gives its
            // class name.
            String page = opened.getComponent().getClassName().equals(BrowserActivity.class.getName())
                    ? opened.getStringExtra("url") : opened.getComponent().getClassName();
            // remove returns null for an unknown or repeated title, so a duplicate tile fails here
            // instead of matching twice.
            assertEquals(name, pages.remove(name), page);
        }
        assertEquals("tiles not shown: " + pages, 0, pages.size());
    }

    @Test
    public void customerServicePopupDialsTheNumber() {
        MainActivity main = start().get();
        main.findViewById(R.id.ib_online).performClick();
        // The popup is not reached through the activity, so it is read from the application's
        // shadow as the latest one shown.
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.ll_phone).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:4000000000"), dial.getData());
    }
}
