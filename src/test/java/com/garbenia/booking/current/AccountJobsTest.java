/*
 * Exercises the Me tab of MainActivity and the account screens against the test server: password
 * and SMS logins, refused logins, rows gated on login or on a verified name, sign-in and avatar
 * changes that survive a reload, the once-a-day real-name prompt, document links, settings and
 * feedback. Tests take a controller from start() and use pause().resume() after a login or logout
 * to make the tab reload its member info. Results are read from the url extra of the next started
 * screen, toast texts, dialogs and view texts, with waitFor covering each asynchronous server
 * answer.
 */
package com.garbenia.booking.current;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.activity.BrowserActivity;
import com.garbenia.booking.activity.FeedbackActivity;
import com.garbenia.booking.activity.LoginActivity;
import com.garbenia.booking.activity.MainActivity;
import com.garbenia.booking.activity.SetActivity;
import com.garbenia.booking.global.GarbeniaApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Login and logout, the Me tab's rows, sign-in, avatar and prompts, settings, feedback. */
public class AccountJobsTest extends SessionJobs {

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both answer false.
     */
    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** A new start from the launcher, on the Me tab, waiting for its member info answer. */
    private MainActivity restartOnMe() {
        // Each call builds a new MainActivity, so whatever it shows must come from the stored
        // login, not from an earlier instance.
        MainActivity main = start().get();
        main.findViewById(R.id.rb_me).performClick();
        // The grade text stays empty until the member info answer arrives, so a non-empty grade
        // marks the tab as loaded.
        waitFor("the Me tab's answer", () -> ((TextView) main.findViewById(R.id.tv_grade)).length() > 0);
        return main;
    }

    @Test
    public void passwordLoginLastsToTheNextStartAndLogOutInSettingsEndsIt() {
        ActivityController<MainActivity> c = start();
        MainActivity main = c.get();
        main.findViewById(R.id.rb_me).performClick();
        // Before any login the tab offers the login row and hides the member block.
        assertTrue(shown(main, R.id.ll_to_login));
        assertFalse(shown(main, R.id.ll_user_info));

        logIn(c, "zhangsan", "Passw0rd01");
        waitFor("the member info", () -> "三哥".equals(text(main, R.id.tv_name)));
        assertEquals("银卡会员", text(main, R.id.tv_grade));
        assertEquals("128.50元", text(main, R.id.tv_balance));
        assertEquals("3500", text(main, R.id.tv_integrate));
        // The unpaid badge arrives in its own answer, after the member info, so it gets a separate
        // wait.
        waitFor("the unpaid badge", () -> shown(main, R.id.tv_unpaid));
        assertEquals("待支付1", text(main, R.id.tv_unpaid));
        assertFalse(shown(main, R.id.ll_to_login));

        // A fresh start still shows the name, proving the password login outlives the activity.
        assertEquals("三哥", text(restartOnMe(), R.id.tv_name));

        main.findViewById(R.id.iv_set).performClick();
        SetActivity set = Robolectric.buildActivity(SetActivity.class, next(main, SetActivity.class)).setup().get();
        set.findViewById(R.id.tv_quit).performClick();
        // The settings screen finishes once the logout answer is handled, so its finishing marks
        // the logout as done.
        waitFor("the logout", set::isFinishing);
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        // The pause and resume cycle makes the Me tab reread the login state, which now shows the
        // login row again.
        c.pause().resume();
        assertTrue(shown(main, R.id.ll_to_login));
        assertFalse(shown(main, R.id.ll_user_info));
        // a login-gated row asks for the login again
        main.findViewById(R.id.ll_order).performClick();
        // The order row is gated, so while logged out it starts LoginActivity instead of its page.
        next(main, LoginActivity.class);

        MainActivity later = restartOnMe();
        // A new start after the logout also shows the login/register prompt, so the logout was
        // stored and not only shown.
        assertNotNull(findText(later.findViewById(R.id.ll_to_login), "登录/注册"));
        assertFalse(shown(later, R.id.ll_user_info));
    }

    @Test
    public void smsCodeLogsInAndAnswersIsLogin() {
        ActivityController<MainActivity> c = start();
        MainActivity main = c.get();
        main.findViewById(R.id.rb_me).performClick();
        main.findViewById(R.id.ll_to_login).performClick();
        // The login screen is built from the intent the login row started, as the app would open
        // it.
        ActivityController<LoginActivity> lc = Robolectric.buildActivity(LoginActivity.class, next(main, LoginActivity.class)).setup();
        LoginActivity login = lc.get();
        login.findViewById(R.id.login_tab_sms).performClick();
        ((EditText) login.findViewById(R.id.login_phone)).setText("13800000002");
        login.findViewById(R.id.login_get_code).performClick();
        waitForToast("验证码已发送");
        ((EditText) login.findViewById(R.id.login_code)).setText(server.smsCode("13800000002"));
        login.findViewById(R.id.login_submit).performClick();
        waitFor("the login", login::isFinishing);
        // The result handed back to the caller carries isLogin true.
        assertTrue(shadowOf(login).getResultIntent().getBooleanExtra("isLogin", false));

        // Resuming the main screen reloads the tab with the member that just logged in by SMS.
        c.pause().resume();
        waitFor("the member info", () -> "李四".equals(text(main, R.id.tv_name)));
        assertEquals("普通会员", text(main, R.id.tv_grade));
        // An unverified member sees the prompt to verify instead of a growth value.
        assertEquals("去认证", text(main, R.id.tv_growInfo));
        assertEquals("李四", text(restartOnMe(), R.id.tv_name));
    }

    @Test
    public void refusedLoginsSayWhy() {
        start();
        // The login screen is built with no intent, as a bare start.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An empty submit is refused on the screen itself, so its toast is checked at once without
        // a wait.
        login.findViewById(R.id.login_submit).performClick();
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.login_account)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.login_password)).setText("wrong");
        login.findViewById(R.id.login_submit).performClick();
        // A wrong password comes back as a support AlertDialog; its message is read from the
        // standard android.R.id.message view.
        waitFor("the refusal", () -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertEquals("用户名或密码错误", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // The refusal leaves the login screen open.
        assertFalse(login.isFinishing());

        login.findViewById(R.id.login_tab_sms).performClick();
        ((EditText) login.findViewById(R.id.login_phone)).setText("1380000");
        login.findViewById(R.id.login_get_code).performClick();
        // A seven-digit phone is refused locally before any code is requested.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // a phone that no member has: the code is sent, the login says why it is refused
        ((EditText) login.findViewById(R.id.login_phone)).setText("13900000099");
        login.findViewById(R.id.login_get_code).performClick();
        waitForToast("验证码已发送");
        ((EditText) login.findViewById(R.id.login_code)).setText(server.smsCode("13900000099"));
        login.findViewById(R.id.login_submit).performClick();
        waitForToast("该手机号未注册");
        // The shared sLoginInfo still reports logged out after the refused SMS login.
        assertFalse(GarbeniaApplication.sLoginInfo.isLogin());

        login.onBackPressed();
        // The default of true makes this pass only when the back press really stores isLogin
        // false.
        assertFalse(shadowOf(login).getResultIntent().getBooleanExtra("isLogin", true));
    }

    @Test
    public void rowsAskForTheLoginThenForAVerifiedName() {
        ActivityController<MainActivity> c = start();
        MainActivity main = c.get();
        main.findViewById(R.id.rb_me).performClick();
        // The message row is not gated: even logged out it opens its H5 page.
        main.findViewById(R.id.ll_message).performClick();
        assertEquals(h5("/pc/myAccout/myMessage"), next(main, BrowserActivity.class).getStringExtra("url"));
        main.findViewById(R.id.ll_passenger).performClick();
        // The passenger and card rows are gated and start LoginActivity while logged out.
        next(main, LoginActivity.class);
        main.findViewById(R.id.ll_card).performClick();
        next(main, LoginActivity.class);

        logIn(c, "lisi", "Passw0rd02");
        waitFor("the member info", () -> "李四".equals(text(main, R.id.tv_name)));
        main.findViewById(R.id.ll_passenger).performClick();
        assertEquals(h5("/pc/myAccout/commonPassengerList"), next(main, BrowserActivity.class).getStringExtra("url"));
        main.findViewById(R.id.ll_unpaid).performClick();
        assertEquals(h5("/pc/orderControl/orderList?orderType=paymentOrder"), next(main, BrowserActivity.class).getStringExtra("url"));
        // For an unverified member, the card, wallet and growth rows all lead to identity
        // verification instead of their own pages.
        String verify = h5("/pc/userCenter/IdentityVerification");
        for (int row : new int[]{R.id.ll_card, R.id.ll_purse, R.id.tv_growInfo}) {
            main.findViewById(row).performClick();
            assertEquals(verify, next(main, BrowserActivity.class).getStringExtra("url"));
        }
        // The sign button shows its label only after the sign-in state answer, so the tap waits
        // for it.
        waitFor("the sign-in state", () -> "签到".equals(text(main, R.id.btn_sign)));
        main.findViewById(R.id.btn_sign).performClick();
        // Signing in is also gated on a verified name.
        assertEquals(verify, next(main, BrowserActivity.class).getStringExtra("url"));
    }

    @Test
    public void verifiedMemberSignsInChangesTheAvatarAndOpensTheMemberPages() {
        ActivityController<MainActivity> c = start();
        MainActivity main = c.get();
        logIn(c, "zhangsan", "Passw0rd01");
        // The growth label is present only for a verified member, so it shows that the member info
        // has loaded.
        waitFor("the member info", () -> "成长值1200>".equals(text(main, R.id.tv_growInfo)));
        main.findViewById(R.id.ll_card).performClick();
        assertEquals(h5("/pc/userCenter/userCard"), next(main, BrowserActivity.class).getStringExtra("url"));
        main.findViewById(R.id.ll_purse).performClick();
        assertEquals(h5("/pc/userCenter/wallet"), next(main, BrowserActivity.class).getStringExtra("url"));
        main.findViewById(R.id.tv_growInfo).performClick();
        assertEquals(h5("/pc/userManage/growUp"), next(main, BrowserActivity.class).getStringExtra("url"));

        waitFor("the sign-in state", () -> "签到".equals(text(main, R.id.btn_sign)));
        main.findViewById(R.id.btn_sign).performClick();
        // A sign-in takes growth from 1200 to 1210, and the button changes to its signed-in label.
        waitFor("the sign-in", () -> "已签到".equals(text(main, R.id.btn_sign)));
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        assertEquals("成长值1210>", text(main, R.id.tv_growInfo));
        main.findViewById(R.id.sign_detail).performClick();
        // The sign detail address is built from booking.server plus the /native/#/ path, not
        // through h5().
        assertEquals(System.getProperty("booking.server") + "/native/#/pc/userCenter/assignedDetail",
                next(main, BrowserActivity.class).getStringExtra("url"));

        main.findViewById(R.id.iv_faces).performClick();
        Dialog faces = ShadowDialog.getLatestDialog();
        // The avatar dialog marks the current avatar, face 3, as selected.
        assertEquals(View.VISIBLE, faces.findViewById(R.id.face3_selected).getVisibility());
        faces.findViewById(R.id.face7).performClick();
        faces.findViewById(R.id.btn_select_sure).performClick();
        // The toast confirms that the server accepted avatar 7.
        waitForToast("设置成功");

        // what the server stored: the tab's next load (its texts blanked first) shows the sign-in and avatar 7
        ((TextView) main.findViewById(R.id.btn_sign)).setText("");
        ((TextView) main.findViewById(R.id.tv_name)).setText("");
        c.pause().resume();
        waitFor("the reload", () -> !text(main, R.id.btn_sign).isEmpty() && !text(main, R.id.tv_name).isEmpty());
        // The signed-in label and the face 7 mark both come back from the server, so both choices
        // were stored.
        assertEquals("已签到", text(main, R.id.btn_sign));
        main.findViewById(R.id.iv_faces).performClick();
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.face7_selected).getVisibility());
    }

    @Test
    public void realNamePromptShowsOnceADayAndOpensTheVerification() {
        ActivityController<MainActivity> c = start();
        MainActivity main = c.get();
        // Waits until app start has written the first-entry flag into the IsShowVerified
        // preferences.
        waitFor("the first-entry flag", () -> !main.getSharedPreferences("IsShowVerified", 0).getString("IsFirstEnter", "").isEmpty());
        logIn(c, "lisi", "Passw0rd02");
        // Leaving the Me tab and returning loads the member info again, which brings up the prompt
        // for the unverified member.
        main.findViewById(R.id.rb_main).performClick();
        main.findViewById(R.id.rb_me).performClick();
        waitFor("the prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.verified_jump_button) != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.verified_jump_button).performClick();
        assertEquals(h5("/pc/userCenter/IdentityVerification"), next(main, BrowserActivity.class).getStringExtra("url"));
        // Jumping to the verification page also closes the prompt.
        assertFalse(prompt.isShowing());

        // a later start the same day sets the first-entry flag again, as WelcomeActivity does: no second prompt
        main.getSharedPreferences("IsShowVerified", 0).edit().putString("IsFirstEnter", "true").commit();
        main.findViewById(R.id.rb_main).performClick();
        main.findViewById(R.id.rb_me).performClick();
        // The tab gives no signal when no prompt is due, so the test waits 1.5 s of wall-clock
        // time for the member info to return.
        long answered = System.currentTimeMillis() + 1500;
        waitFor("the member info again", () -> System.currentTimeMillis() > answered);
        assertFalse(prompt.isShowing());
    }

    @Test
    public void airportCounterDocumentAndStatuteFilesOpen() throws Exception {
        ActivityController<MainActivity> c = start();
        MainActivity main = c.get();
        main.findViewById(R.id.rb_me).performClick();
        main.findViewById(R.id.airportInfo).performClick();
        // The document screen is started only after an asynchronous step, so the test waits for it
        // before taking the intent.
        waitFor("the document", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent doc = next(main, BrowserActivity.class);
        String url = doc.getStringExtra("url");
        assertEquals(System.getProperty("booking.server") + "/emp/agreement/AIRPORT_COUNTER_INFO.html", url);
        // web_title is passed as a boolean extra set to true.
        assertTrue(doc.getBooleanExtra("web_title", false));
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, doc).setup().get();
        // BrowserActivity loads the url it was given into its WebView.
        assertEquals(url, shadowOf((WebView) browser.findViewById(R.id.browser_webview)).getLastLoadedUrl());
        // Fetches the file from the test server over a real connection to check that its content
        // is the airport counter page.
        assertTrue(new String(new java.net.URL(url).openStream().readAllBytes(), "UTF-8").contains("机场柜台信息"));

        main.findViewById(R.id.statuteFile).performClick();
        assertEquals(h5("/pc/userCenter/statuteFile"), next(main, BrowserActivity.class).getStringExtra("url"));
    }

    @Test
    public void settingsClearTheCacheShowTheVersionAndRefuseALogoutWhenLoggedOut() throws Exception {
        ActivityController<MainActivity> c = start();
        MainActivity main = c.get();
        main.findViewById(R.id.rb_me).performClick();
        main.findViewById(R.id.iv_set).performClick();
        // 4096 bytes in the cache directory give 4096 / 1024 = 4.00K, the size the settings screen
        // reads when it opens.
        File cached = new File(main.getCacheDir(), "page.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        SetActivity set = Robolectric.buildActivity(SetActivity.class, next(main, SetActivity.class)).setup().get();
        assertEquals("清理缓存（4.00K）", text(set, R.id.tv_del));
        // The settings screen shows version 1.0.
        assertEquals("1.0", text(set, R.id.set_version));
        set.findViewById(R.id.re_del).performClick();
        assertEquals("为您清理了4.00K缓存", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());
        // After clearing, the label switches to its own 0kB format, and the file is gone.
        assertEquals("清理缓存（0kB）", text(set, R.id.tv_del));

        set.findViewById(R.id.tv_quit).performClick();
        // While logged out, quitting is refused with a toast and the settings screen stays open.
        assertEquals("您尚未登陆", ShadowToast.getTextOfLatestToast());
        assertFalse(set.isFinishing());
    }

    @Test
    public void feedbackPageLoadsAndItsSubmitClosesIt() throws Exception {
        ActivityController<MainActivity> c = start();
        MainActivity main = c.get();
        main.findViewById(R.id.rb_me).performClick();
        main.findViewById(R.id.ll_feedback).performClick();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, next(main, FeedbackActivity.class)).setup().get();
        WebView page = feedback.findViewById(R.id.epidemic_webView);
        // trim() removes whitespace around the loaded address before comparing.
        assertEquals(System.getProperty("booking.server") + "/qc/", shadowOf(page).getLastLoadedUrl().trim());
        // The page's bridge object is registered as appContainer; openCop is called by reflection,
        // as the page's script would call it, with an empty JSON object.
        Object app = shadowOf(page).getJavascriptInterface("appContainer");
        assertNotNull(app);
        app.getClass().getMethod("openCop", String.class).invoke(app, "{}");
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        // The submit answer shows its toast and closes the feedback screen.
        assertTrue(feedback.isFinishing());
    }
}
