package com.garbenia.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.garbenia.booking.activity.CitySelectActivity;
import com.garbenia.booking.activity.LauncherActivity;
import com.garbenia.booking.activity.MainActivity;
import com.garbenia.booking.activity.PrivacyActivity;
import com.garbenia.booking.activity.WelcomeActivity;
import com.garbenia.booking.global.GarbeniaApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the program as a user starts it, from the manifest's launcher, against stubs/server.
 * Each screen's visible text is printed and its picture saved under target/screens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartTest extends ServerTest {

    @Test
    public void firstRunAgreesThenTouchesTheServerAndALaterRunShowsTheFourTabs() throws Exception {
        // the user allows the storage permission that the consent and welcome screens ask for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent privacyIntent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), privacyIntent.getComponent().getClassName());
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, privacyIntent).setup().get();
        show(privacy.getWindow(), "privacy");
        privacy.findViewById(R.id.agree).performClick();
        MainActivity main = welcomeToMain(shadowOf(privacy).getNextStartedActivity());
        // the city and route tables came in on this same run: no prompt over Home, the city picker opens
        View root = main.getWindow().getDecorView();
        waitFor("the city tables", () -> findText(root, "正在加载...") == null);
        show(main.getWindow(), "first-home");
        main.findViewById(R.id.tv_departCity).performClick();
        assertEquals(CitySelectActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // the next start: the consent is kept, so the launcher opens the welcome screen's touch
        launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        main = welcomeToMain(shadowOf(launcher).getNextStartedActivity());
        int[] tabs = {R.id.rb_main, R.id.rb_service, R.id.rb_area, R.id.rb_me};
        String[] names = {"home", "service", "area", "me"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            waitFor("the tab to settle", () -> true);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            show(main.getWindow(), names[i]);
        }
    }

    /** The welcome screen of that intent touches the server and opens MainActivity, which this starts. */
    private MainActivity welcomeToMain(Intent welcomeIntent) throws Exception {
        GarbeniaApplication.session.sessionKey = null;
        assertEquals(WelcomeActivity.class.getName(), welcomeIntent.getComponent().getClassName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, welcomeIntent).setup().get();
        show(welcome.getWindow(), "welcome");
        Intent mainIntent = started(welcome);
        assertTrue(GarbeniaApplication.session.sessionKey.length() > 0);
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
    }
}
