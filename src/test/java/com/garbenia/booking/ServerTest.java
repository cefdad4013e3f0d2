package com.garbenia.booking;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenia.booking.server.BookingServer;
import com.garbenia.booking.tools.AsyncHttpUtils;
import com.garbenia.booking.tools.HttpClientUtil;
import com.garbenia.booking.ui.login.LoginActivity;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests that run the program against stubs/server: one server for the run, on the port
 * that booking.server names (the app keeps the addresses it reads), with its state dropped and
 * seeded again before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    private static BookingServer running;
    private static int port;

    protected BookingServer server;
    private int shot;

    @Before
    public void startServer() throws Exception {
        if (running == null) {
            running = new BookingServer();
            port = running.start(0);
        } else {
            running.reset();
        }
        server = running;
        System.setProperty("booking.server", "http://127.0.0.1:" + port);
        // each test is a fresh start of the app: no servlet session of an earlier test
        HttpClientUtil.sessionId = "";
        AsyncHttpUtils.client.removeHeader("Cookie");
        ((DefaultHttpClient) AsyncHttpUtils.client.getHttpClient()).getCookieStore().clear();
    }

    /** Runs the main looper until the condition holds: network answers arrive on other threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Runs what the main looper has due. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen the activity opened, waiting for a network answer to open it. */
    protected static Intent started(Activity a) {
        waitFor("the next screen of " + a.getClass().getSimpleName(), () -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** The picture captcha the server last drew for the app's session (either HTTP client). */
    protected String captcha() {
        List<String> ids = new ArrayList<>();
        ids.add(HttpClientUtil.sessionId);
        for (Cookie c : ((DefaultHttpClient) AsyncHttpUtils.client.getHttpClient()).getCookieStore().getCookies()) {
            if ("JSESSIONID".equals(c.getName())) {
                ids.add(c.getValue());
            }
        }
        for (String id : ids) {
            String code = id == null ? null : server.captcha(id);
            if (code != null) {
                return code;
            }
        }
        return null;
    }

    protected void waitForCaptcha() {
        waitFor("the captcha", () -> captcha() != null);
    }

    /** Waits for the SMS code the server sent to the phone; answers it. */
    protected String waitForSms(String phone) {
        waitFor("the SMS code", () -> server.smsCode(phone) != null);
        return server.smsCode(phone);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitForToast(String text) {
        waitFor("the toast " + text, () -> text.equals(toast()));
    }

    /** Types the text into the screen's field of that id. */
    protected static void type(Activity a, int id, String text) {
        type(a.getWindow().getDecorView(), id, text);
    }

    /** The same in a view (a dialog's, a list row's). */
    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The text of the screen's view of that id. */
    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps row position of a list, with the row view its adapter makes. */
    protected static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Taps the date field and sets the day in the date dialog it opens (month from 0). */
    protected static void pickDate(View field, int year, int month, int day) {
        field.performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.getDatePicker().updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The first shown TextView under root whose text is the given one, or null. */
    protected static TextView findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = findText(g.getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Taps the shown text (or the row holding it that listens for taps); a button the code finds by no id. */
    protected static void tapText(View root, String text) {
        View v = findText(root, text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" shown");
        }
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    /** Taps OK in the dialog the screen shows. */
    protected static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Logs in through the older screens' LoginActivity as the user does; answers the screen. */
    protected static LoginActivity logIn(String uid, String pwd) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.loginUserEdit)).setText(uid);
        ((EditText) a.findViewById(R.id.loginPassEdit)).setText(pwd);
        a.findViewById(R.id.loginButton).performClick();
        return a;
    }

    /** The same, until the login screen closes on the server's yes. */
    protected static void loggedIn(String uid, String pwd) {
        waitFor("the login", logIn(uid, pwd)::isFinishing);
    }

    /** Prints the window's visible text and saves its picture under target/screens (needs GraphicsMode NATIVE). */
    protected void show(Window window, String name) throws Exception {
        View root = window.getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== screen " + name + ": " + String.join(" | ", texts));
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
