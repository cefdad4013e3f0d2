/*
 * Helpers shared by the booking tests, built on ServerTest. pickCity taps a city in the line
 * picker dialog. monthOf, dayIndex, pickDay and dayCell find and use a day in a Caldroid month
 * grid. days, ymd and day turn a day offset into a date or a string. shown and all look up
 * fragments and views. pickDay and dayCell both go through monthOf and then dayIndex on the same
 * adapter, so the day must sit in a grid that belongs to its month.
 */
package com.garbenia.booking.booking;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.ServerTest;
import com.garbenia.booking.ui.CitySelectorDialog2;
import com.roomorama.caldroid.CaldroidGridAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** What the booking tests share: the line picker, dates, view lookups. */
abstract class BookingTest extends ServerTest {

    /** Taps the city named in the line picker (CitySelectorDialog2) the screen shows. */
    static void pickCity(Activity screen, String name) {
        // The picker must already be shown; with none, shown returns null and this line fails.
        CitySelectorDialog2 dialog = shown(screen, CitySelectorDialog2.class);
        ListView list = dialog.getView().findViewById(R.id.list_city);
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            View rowView = list.getAdapter().getView(row, null, list);
            // Each row holds up to four cells tagged grid_item_0 to grid_item_3. Hidden cells are
            // skipped, so blank slots in a short last row never match.
            for (int i = 0; i < 4; i++) {
                ViewGroup cell = rowView.findViewWithTag("grid_item_" + i);
                if (cell.getVisibility() == View.VISIBLE
                        && name.equals(((TextView) cell.getChildAt(0)).getText().toString())) {
                    cell.performClick();
                    idle();
                    return;
                }
            }
        }
        throw new AssertionError("no city " + name);
    }

    /** The month grid of the calendar screen that shows the day (yyyy-MM-dd). */
    static GridView monthOf(Activity screen, String ymd) {
        // The whole window is searched, because the calendar screen can hold several month grids.
        for (GridView grid : all(screen.getWindow().getDecorView(), GridView.class)) {
            if (grid.getAdapter() instanceof CaldroidGridAdapter) {
                CaldroidGridAdapter a = (CaldroidGridAdapter) grid.getAdapter();
                // A grid also lists days of the neighbouring months, so one day can appear in two
                // grids. The cell at index 15 stands for the grid's own month, which keeps a day
                // shown at the edge of another month's grid from matching there.
                if (dayIndex(a, ymd) >= 0 && a.getDatetimeList().get(15).format("YYYY-MM").equals(ymd.substring(0, 7))) {
                    return grid;
                }
            }
        }
        throw new AssertionError("the calendar does not show " + ymd);
    }

    /**
     * Returns the first index whose text equals ymd, or -1. The DateTime pattern "YYYY-MM-DD"
     * gives the same text as ymd's "yyyy-MM-dd".
     */
    static int dayIndex(CaldroidGridAdapter adapter, String ymd) {
        for (int i = 0; i < adapter.getDatetimeList().size(); i++) {
            if (adapter.getDatetimeList().get(i).format("YYYY-MM-DD").equals(ymd)) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the day in the calendar screen. */
    static void pickDay(Activity calendar, Date day) {
        GridView grid = monthOf(calendar, ymd(day));
        int pos = dayIndex((CaldroidGridAdapter) grid.getAdapter(), ymd(day));
        // The view for the item click comes from the adapter, and pos is used as both position and
        // id.
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
    }

    /** The text of the day's cell in the calendar screen. */
    static String dayCell(Activity calendar, Date day) {
        GridView grid = monthOf(calendar, ymd(day));
        int pos = dayIndex((CaldroidGridAdapter) grid.getAdapter(), ymd(day));
        // The day cell is expected to be a TextView whose text holds the day and, once loaded, its
        // price.
        return ((TextView) grid.getAdapter().getView(pos, null, grid)).getText().toString();
    }

    /**
     * n can be zero or negative, and months roll over: days(2) on 31 December falls on 2 January.
     */
    static Date days(int n) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, n);
        return c.getTime();
    }

    static String ymd(Date d) {
        // Locale.US keeps the digits ASCII, so the text compares equal to the intent extras and
        // calendar cells.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(d);
    }

    /** yyyy-MM-dd E of the day n days from today, as the date pickers hand it on. */
    static String day(int n) {
        // The weekday follows the default locale. Callers take substring(0, 10) for the date, or
        // (5, 10) for MM-dd.
        return new SimpleDateFormat("yyyy-MM-dd E", Locale.getDefault()).format(days(n));
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T shown(Activity a, Class<T> type) {
        // Runs idle() before looking; it returns the first fragment of the type, or null, which
        // callers check repeatedly through waitFor.
        idle();
        for (Fragment f : a.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        return null;
    }

    /** The views of the given class under root, in layout order. */
    static <T extends View> List<T> all(View root, Class<T> type) {
        // The search is depth first with a parent before its children, so get(0) is the outermost
        // and first match.
        List<T> out = new ArrayList<>();
        collect(root, type, out);
        return out;
    }

    private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
    }
}
