package com.garbenia.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: the program as a user starts it, from the manifest's launcher, against stubs/server.
 * Each screen's visible text is printed and its picture saved under target/screens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartTest extends ServerTest {

    private int shot;

    @Test
    public void firstRunAgreesThenTouchesTheServerAndALaterRunShowsTheFourTabs() throws Exception {
        // the user allows the storage permission that the consent and welcome screens ask for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent privacyIntent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), privacyIntent.getComponent().getClassName());
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, privacyIntent).setup().get();
        show(privacy, "privacy");
        privacy.findViewById(R.id.agree).performClick();
        MainActivity main = welcomeToMain(shadowOf(privacy).getNextStartedActivity());
        // the city and route tables came in on this same run: no prompt over Home, the city picker opens
        View root = main.getWindow().getDecorView();
        waitFor("the city tables", () -> findText(root, "正在加载...") == null);
        show(main, "first-home");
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
            show(main, names[i]);
        }
    }

    /** The welcome screen of that intent touches the server and opens MainActivity, which this starts. */
    private MainActivity welcomeToMain(Intent welcomeIntent) throws Exception {
        GarbeniaApplication.session.sessionKey = null;
        assertEquals(WelcomeActivity.class.getName(), welcomeIntent.getComponent().getClassName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, welcomeIntent).setup().get();
        show(welcome, "welcome");
        Intent mainIntent = started(welcome);
        assertTrue(GarbeniaApplication.session.sessionKey.length() > 0);
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
    }

    /** Prints the screen's visible text and saves its picture. */
    private void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== screen " + name + " (" + activity.getClass().getSimpleName() + "): " + String.join(" | ", texts));
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("user.dir"), "target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++shot, name)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
