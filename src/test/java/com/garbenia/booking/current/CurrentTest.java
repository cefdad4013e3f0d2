package com.garbenia.booking.current;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.garbenia.booking.ServerTest;
import com.garbenia.booking.activity.MainActivity;
import com.garbenia.booking.activity.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The current version's start for the job tests: a later run (consent given) from the splash. */
abstract class CurrentTest extends ServerTest {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Consent given on an earlier run; storage granted. */
    static void agreed() {
        app().getSharedPreferences("launch", Context.MODE_PRIVATE).edit().putBoolean("agree", true).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The splash of a later run, until it opens the main screen; answers that intent. */
    static Intent welcome() {
        agreed();
        WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        return started(w);
    }

    /**
     * The main screen while the splash's city and route tables arrive (both downloads broadcast),
     * as on a later run where the main screen opens before the tables are in.
     */
    static MainActivity mainWithTables() {
        agreed();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final boolean[] done = new boolean[1];
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                done[0] |= "true".equals(intent.getStringExtra("citydownload")) && "true".equals(intent.getStringExtra("airlinedownload"));
            }
        }, new IntentFilter("com.city.broadcastereceiver"));
        WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor("the city tables", () -> done[0] && w.isFinishing());
        // The splash's own start of the main screen: this one stands for it.
        while (next(main) != null) {
            continue;
        }
        return main;
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static String target(Intent i) {
        return i.getComponent().getClassName();
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
        idle();
    }

    /** Hands the started activity's result back to the screen that started it. */
    static void answer(Activity from, Intent started, int resultCode, Intent data) {
        shadowOf(from).receiveResult(started, resultCode, data);
        idle();
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** The main screen's tab of that class. */
    static <T> T tab(MainActivity main, Class<T> type) {
        for (Object f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no tab " + type);
    }

    /** Taps a view of a tab by its id. */
    static void tap(android.support.v4.app.Fragment f, int id) {
        f.getView().findViewById(id).performClick();
        idle();
    }

    static String text(android.support.v4.app.Fragment f, int id) {
        return ((android.widget.TextView) f.getView().findViewById(id)).getText().toString();
    }

    /** Taps the view of that id in the list row that shows the text. */
    static void tapInRow(android.support.v7.widget.RecyclerView list, String text, int id) {
        View v = findText(list, text);
        while (v.getParent() != list) {
            v = (View) v.getParent();
        }
        v.findViewById(id).performClick();
        idle();
    }
}
