package com.garbenia.booking.current;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.webkit.WebView;
import android.widget.EditText;

import com.garbenia.booking.R;
import com.garbenia.booking.activity.BrowserActivity;
import com.garbenia.booking.activity.H5Activity;
import com.garbenia.booking.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** H5Activity opens the typed address; BrowserActivity loads pages and answers the bridge's native actions. */
public class BrowserJobsTest extends SessionJobs {

    private static WebView web(Activity browser) {
        return browser.findViewById(R.id.browser_webview);
    }

    /** The page calls the bridge as the H5 does: a jsbridge:// address it navigates to. */
    private static boolean call(BrowserActivity browser, String method, int id, String params) {
        WebView web = web(browser);
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "jsbridge://9air_bridge:" + id + "/" + method + "?" + params);
    }

    /** What the bridge last handed to the page's JSBridge._handleMessageFromNative. */
    private static String answer(BrowserActivity browser) {
        // The reply is posted to the main looper, so it is run before the last loaded url is read.
        idle();
        return shadowOf(web(browser)).getLastLoadedUrl();
    }

    @Test
    public void h5ScreenOpensTheTypedAddressOrItsTestPage() {
        H5Activity h5 = Robolectric.buildActivity(H5Activity.class).setup().get();
        String typed = h5("/book/flightResultGo?tripType=OW");
        ((EditText) h5.findViewById(R.id.edit_url)).setText(typed);
        h5.findViewById(R.id.entry_h5_btn).performClick();
        Intent opened = next(h5, BrowserActivity.class);
        // The typed address travels unchanged as the url extra and is the page BrowserActivity
        // loads.
        assertEquals(typed, opened.getStringExtra("url"));
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, opened).setup().get();
        assertEquals(typed, shadowOf(web(browser)).getLastLoadedUrl());

        ((EditText) h5.findViewById(R.id.edit_url)).setText("");
        h5.findViewById(R.id.entry_h5_btn).performClick();
        // An empty box falls back to the server's test page.
        assertEquals(System.getProperty("booking.server") + "/#/test?ak=YOUR_AK", next(h5, BrowserActivity.class).getStringExtra("url"));
    }

    @Test
    public void bridgeLoginRequestAnswersThePageWithIsLogin() {
        start();
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
                new Intent().putExtra("url", h5("/ss/loginRequired?selfServiceType=food"))).setup().get();
        // The login call returns false from shouldOverrideUrlLoading and starts LoginActivity for
        // result code 80.
        assertEquals(false, call(browser, "login", 7, "{}"));
        ShadowActivity.IntentForResult asked = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(80, asked.requestCode);
        assertEquals(LoginActivity.class.getName(), asked.intent.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked.intent).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_password)).setText("Passw0rd01");
        login.findViewById(R.id.login_submit).performClick();
        waitFor("the login", login::isFinishing);
        // The login screen's own result code and intent are handed to the browser, as when a
        // result returns.
        shadowOf(browser).receiveResult(asked.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        String js = answer(browser);
        assertTrue(js, js.startsWith("javascript:JSBridge._handleMessageFromNative({"));
        // The reply carries the call's id 7 and code 200 for a completed login.
        assertTrue(js, js.contains("\"responseId\":7") && js.contains("\"code\":200"));

        // a login the user leaves answers 400
        call(browser, "login", 8, "{}");
        asked = shadowOf(browser).getNextStartedActivityForResult();
        login = Robolectric.buildActivity(LoginActivity.class, asked.intent).setup().get();
        // Leaving the login with back gives the result that the browser answers with code 400.
        login.onBackPressed();
        shadowOf(browser).receiveResult(asked.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        js = answer(browser);
        assertTrue(js, js.contains("\"responseId\":8") && js.contains("\"code\":400"));
    }

    @Test
    public void bridgeImageAndContactPicksAnswerThePage() {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
                new Intent().putExtra("url", h5("/pc/myAccout/info"))).setup().get();
        call(browser, "selectImage", 3, "{}");
        ShadowActivity.IntentForResult asked = shadowOf(browser).getNextStartedActivityForResult();
        // The image pick uses request code 64 with ACTION_PICK.
        assertEquals(64, asked.requestCode);
        assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/1");
        // An 8×8 PNG registered as that uri's content gives the browser real image bytes to read
        // and encode.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(browser.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(browser).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(picture));
        String js = answer(browser);
        // The slash appears as \/ in the reply's JSON, so the test looks for the escaped form.
        assertTrue(js, js.contains("\"responseId\":3") && js.contains("data:image\\/png;base64,"));

        call(browser, "selectContact", 4, "{}");
        asked = shadowOf(browser).getNextStartedActivityForResult();
        // The contact pick uses request code 48.
        assertEquals(48, asked.requestCode);
        Uri contact = Uri.parse("content://com.android.contacts/data/phones/1");
        shadowOf(browser.getContentResolver()).setCursor(contact, new OneContact("王五", "138-0000-0009"));
        shadowOf(browser).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(contact));
        js = answer(browser);
        // The dashes in 138-0000-0009 are dropped, giving phoneNum 13800000009.
        assertTrue(js, js.contains("\"responseId\":4") && js.contains("王五") && js.contains("\"phoneNum\":\"13800000009\""));
    }

    @Test
    public void calendarPageHandsThePickedDateBackAsResult101() {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
                new Intent().putExtra("url", h5("/home/calendar?type=go"))).setup().get();
        // selectDate on the calendar page returns the date instead of replying to the page: the
        // browser finishes with result 101.
        call(browser, "selectDate", 2, "{\"date\":\"12月20日\",\"dateStr\":\"2026-12-20\"}");
        assertTrue(browser.isFinishing());
        assertEquals(101, shadowOf(browser).getResultCode());
        // Both dateStr and date are copied from the call's params into the result.
        assertEquals("2026-12-20", shadowOf(browser).getResultIntent().getStringExtra("dateStr"));
        assertEquals("12月20日", shadowOf(browser).getResultIntent().getStringExtra("date"));
    }

    /** The contacts provider's answer for the picked phone row. */
    private static class OneContact extends BaseCursor {
        /**
         * Column 0 holds the name and column 1 the number.
         */
        private final String[] row;
        /**
         * Starts before the first row so the first moveToNext lands on it.
         */
        private int position = -1;

        OneContact(String name, String number) {
            row = new String[]{name, number};
        }

        @Override
        public boolean moveToNext() {
            // The first call takes position from -1 to 0 and answers true; any later call answers
            // false, so the cursor has exactly one row.
            return ++position == 0;
        }

        @Override
        public int getColumnIndex(String column) {
            // DISPLAY_NAME maps to column 0; any other column name maps to the number at 1.
            return ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME.equals(column) ? 0 : 1;
        }

        @Override
        public String getString(int column) {
            return row[column];
        }

        @Override
        public void close() {
        }
    }
}
