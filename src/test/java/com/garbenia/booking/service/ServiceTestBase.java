package com.garbenia.booking.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenia.booking.ServerTest;
import com.garbenia.booking.tools.AsyncHttpUtils;
import com.garbenia.booking.tools.HttpClientUtil;

import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

/** What the tests of the service screens share: the session's captcha, the text on a screen. */
abstract class ServiceTestBase extends ServerTest {

    /** The picture captcha the server last drew for the app's session (either HTTP client). */
    String captcha() {
        List<String> ids = new ArrayList<>();
        ids.add(HttpClientUtil.sessionId);
        CookieStore cookies = ((DefaultHttpClient) AsyncHttpUtils.client.getHttpClient()).getCookieStore();
        for (Cookie c : cookies.getCookies()) {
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

    void waitForCaptcha() {
        waitFor("the captcha", () -> captcha() != null);
    }

    /** The next screen the activity opened, waiting for a network answer to open it. */
    static Intent next(Activity a) {
        waitFor("the next screen of " + a.getClass().getSimpleName(), () -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void waitForToast(String text) {
        waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps the view that shows the text (a button the code finds by no id). */
    static boolean tap(View v, String label) {
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (tap(((ViewGroup) v).getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Every visible text of the screen, joined. */
    static String text(Activity a) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }
}
