/*
 * Drives the login screen and the screens that lead to it through Robolectric against the server
 * that ServerTest provides. Each test checks what the user sees and the private "login"
 * preferences. Those preferences hold the state the tests share: a needlogin flag and a ticket
 * under tck. Some tests write these directly to fake a lost session or an expired ticket. Each
 * test builds its own activities, clicks views, then waits for the asynchronous server reply
 * before it asserts.
 */
package com.garbenia.booking.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.ServerTest;
import com.garbenia.booking.tools.HttpClientUtil;
import com.garbenia.booking.ui.PersonalCenterActivity;
import com.garbenia.booking.ui.home.MainActivity2;
import com.garbenia.booking.ui.home.MoreActivity;
import com.garbenia.booking.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Log in and out, reset of a forgotten password. */
public class LoginTest extends ServerTest {

    /**
     * Reads the application's private "login" preferences, which RegisterTest also uses; every
     * assertion on needlogin and tck holds only if the app keeps its login state in this same
     * file.
     */
    static SharedPreferences login() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE);
    }

    @Test
    public void passwordLoginRemembersTheNameAndKeepsTheTicket() {
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be filled before the click.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.loginUserEdit)).setText("zhangsan");
        ((EditText) a.findViewById(R.id.loginPassEdit)).setText("Passw0rd01");
        ((CheckBox) a.findViewById(R.id.loginRemember)).setChecked(true);
        a.findViewById(R.id.loginButton).performClick();
        // The login reply arrives asynchronously, so the test waits for the activity to finish
        // itself instead of asserting right after the click.
        waitFor("login", a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The default of true makes this fail when the flag was never written, not only when it
        // was written as true.
        assertFalse(login().getBoolean("needlogin", true));
        assertNotNull(login().getString("tck", null));
        // A fresh LoginActivity must show the remembered name because the remember box was
        // checked; the old instance is not reused, so the value has to come from storage.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("zhangsan", ((EditText) again.findViewById(R.id.loginUserEdit)).getText().toString());
    }

    @Test
    public void wrongPasswordIsRefusedAndEmptyFieldsAreNotSent() {
        // Here the login must fail, so the test waits on the message view rather than on the
        // screen finishing.
        LoginActivity a = logIn("zhangsan", "wrongpass1");
        TextView message = a.findViewById(R.id.loginMessageView);
        waitFor("refusal", () -> message.getText().length() > 0);
        assertEquals("用户名或密码错误", message.getText().toString());
        // The default of false means this passes only if needlogin is actually stored as true
        // after the refusal.
        assertTrue(login().getBoolean("needlogin", false));
        assertFalse(a.isFinishing());

        logIn("zhangsan", "");
        // The toast is read without waiting, so the empty-field check has to run on the click
        // itself.
        assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeLogsInWithTheSavedTicketAndForgetsAnExpiredOne() {
        // A real login stores a valid ticket; clearing the session id and raising needlogin then
        // leaves that ticket as the only way back in.
        loggedIn("lisi", "Passw0rd02");
        String tck = login().getString("tck", null);
        HttpClientUtil.sessionId = "";
        login().edit().putBoolean("needlogin", true).commit();
        Robolectric.buildActivity(MainActivity2.class).setup();
        // The home screen is expected to log in again with the stored ticket, which shows as
        // needlogin turning false while the ticket stays unchanged.
        waitFor("auto-login", () -> !login().getBoolean("needlogin", true));
        assertEquals(tck, login().getString("tck", null));

        // A ticket the server does not know is refused, and the home screen must then remove tck
        // and set needlogin again.
        login().edit().putString("tck", "expired").commit();
        Robolectric.buildActivity(MainActivity2.class).setup();
        waitFor("expiry", () -> login().getBoolean("needlogin", false));
        assertNull(login().getString("tck", null));
    }

    @Test
    public void homePersonCenterAsksForLoginFirst() {
        MainActivity2 home = Robolectric.buildActivity(MainActivity2.class).setup().get();
        home.findViewById(R.id.person_center).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // The request code is pinned so a change in how the home screen asks for a login fails
        // here.
        assertEquals(101, started.requestCode);
        // The login screen is built from the captured intent so it runs with whatever extras the
        // home screen passed; a mobile number is used in place of a user name.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
        ((EditText) a.findViewById(R.id.loginUserEdit)).setText("13800000001");
        ((EditText) a.findViewById(R.id.loginPassEdit)).setText("Passw0rd01");
        a.findViewById(R.id.loginButton).performClick();
        waitFor("login", a::isFinishing);
        // Robolectric does not deliver activity results on its own, so the login's code and intent
        // are handed back, after which the home screen should open the member center.
        shadowOf(home).receiveResult(started.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        assertEquals(PersonalCenterActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sideMenuLoginEntryOpensLogin() {
        PersonalCenterActivity a = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        a.getWindow().getDecorView().findViewById(R.id.slidingmenu_login).performClick();
        // Only the started intent is checked; no login takes place.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void moreLogsOutAndOpensLogin() {
        loggedIn("zhangsan", "Passw0rd01");
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.registylogin).performClick();
        // These checks run without waiting, so logging out must be synchronous and must reset
        // needlogin, tck and the HTTP session id before LoginActivity is started.
        assertTrue(login().getBoolean("needlogin", false));
        assertNull(login().getString("tck", null));
        assertEquals("", HttpClientUtil.sessionId);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(more).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.findViewById(R.id.forgotPwdLink).performClick();
        // The dialog is shown through a fragment transaction, which runs only once the main looper
        // is idled; until then the tag lookup finds nothing.
        idle();
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("findPwdFragment");
        View v = f.getView();
        // The captcha image loads in the background and must be there before a code can be
        // requested.
        waitForCaptcha();
        ((EditText) v.findViewById(R.id.mpEt)).setText("13800000002");
        ((EditText) v.findViewById(R.id.captachaET)).setText("wrong");
        // A wrong image code is sent first, so the server's refusal is seen before any SMS goes
        // out.
        v.findViewById(R.id.codeBtn).performClick();
        waitForToast("图形验证码错误");
        v.findViewById(R.id.captchaView).performClick();
        // The wait relies on the captcha view being enabled again once the new image has loaded.
        waitFor("new captcha", v.findViewById(R.id.captchaView)::isEnabled);
        ((EditText) v.findViewById(R.id.captachaET)).setText(captcha());
        v.findViewById(R.id.codeBtn).performClick();
        waitForSms("13800000002");
        ((EditText) v.findViewById(R.id.pwdEt)).setText("NewPassw0rd");
        ((EditText) v.findViewById(R.id.repwdEt)).setText("NewPassw0rd");
        ((EditText) v.findViewById(R.id.ckcodeEt)).setText("000000".equals(server.smsCode("13800000002")) ? "111111" : "000000");
        v.findViewById(R.id.modBtn).performClick();
        waitForToast("短信验证码错误");
        ((EditText) v.findViewById(R.id.ckcodeEt)).setText(server.smsCode("13800000002"));
        v.findViewById(R.id.modBtn).performClick();
        waitForToast("密码修改成功,请牢记!");
        // Success must also dismiss the dialog, so it is no longer added to its activity.
        assertFalse(f.isAdded());
        // The password was reset for 13800000002, and the member logged in here must own that
        // number for this login to pass.
        loggedIn("lisi", "NewPassw0rd");
    }
}
