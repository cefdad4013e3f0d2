/*
 * Covers the member center's rows — profile, contact details, identity documents and password —
 * plus a forgotten-password captcha that fails to load and a guest who is refused. row() logs in,
 * taps a row by its label, checks which screen it starts and builds that screen from the started
 * intent. Each row test therefore begins on the loaded screen of a logged-in member. Each change
 * is checked by waiting for the server's toast, then for the list or a freshly opened form to show
 * it.
 */
package com.garbenia.booking.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.ServerTest;
import com.garbenia.booking.ui.ModifyBaseInfo;
import com.garbenia.booking.ui.ModifyContact;
import com.garbenia.booking.ui.ModifyCredentals;
import com.garbenia.booking.ui.ModifyPwdActivity;
import com.garbenia.booking.ui.PersonalCenterActivity;
import com.garbenia.booking.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Member center and its rows, change of password. */
public class PersonalCenterTest extends ServerTest {

    /** Logs in as zhangsan and opens the member center's row. */
    private <T extends Activity> T row(String label, Class<T> screen) {
        loggedIn("zhangsan", "Passw0rd01");
        PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        // The row is found by its visible text.
        tapText(center.getWindow().getDecorView(), label);
        Intent next = shadowOf(center).getNextStartedActivity();
        // The target class is checked before the screen is built, so a label that leads elsewhere
        // fails with a clear message.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Building from the captured intent passes on whatever extras the center put in it.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static void confirmDelete(ListView list, int position) {
        // On these screens, tapping a row is what offers deletion; the position is also passed as
        // the row id.
        list.performItemClick(list.getChildAt(position), position, position);
        confirm();
    }

    @Test
    public void aCaptchaOfTheForgottenPasswordThatFailsToLoadWaitsForATap() {
        PausedExecutorService background = new PausedExecutorService();
        // AsyncTasks go to a paused executor, so the captcha load is held back until the network
        // has been removed.
        ShadowPausedAsyncTask.overrideExecutor(background);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgotPwdLink).performClick();
        idle();
        // With no active network, the held captcha load has to fail.
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // runAll runs the held task, and idling delivers its outcome to the main thread.
        background.runAll();
        idle();
        // The failed load must not queue another background attempt by itself.
        assertFalse(background.hasQueuedTasks());
        // The captcha view is left enabled, so a tap can ask for it again.
        assertTrue(login.getSupportFragmentManager().findFragmentByTag("findPwdFragment").getView().findViewById(R.id.captchaView).isEnabled());
    }

    @Test
    public void baseInfoIsLoadedAndSaved() {
        ModifyBaseInfo info = row("基本资料修改", ModifyBaseInfo.class);
        EditText first = info.findViewById(R.id.firstNameInput);
        // The profile comes from the server; the first-name field filling up marks its arrival.
        waitFor("profile", () -> first.getText().length() > 0);
        assertEquals("zhangsan", ((EditText) info.findViewById(R.id.userIdInput)).getText().toString());
        first.setText("山");
        ((Spinner) info.findViewById(R.id.titleSpinner)).setSelection(1);
        pickDate(info.findViewById(R.id.birthDateText), 1989, 5, 1);
        // Month 5 is zero-based June, so the field reads 1989-06-01.
        assertEquals("1989-06-01", ((TextView) info.findViewById(R.id.birthDateText)).getText().toString());
        info.findViewById(R.id.updateButton).performClick();
        waitForToast("修改成功");

        // A fresh screen reloads from the server, proving the change was saved and not just kept
        // in the old views.
        ModifyBaseInfo again = Robolectric.buildActivity(ModifyBaseInfo.class).setup().get();
        EditText first2 = again.findViewById(R.id.firstNameInput);
        waitFor("profile", () -> first2.getText().length() > 0);
        assertEquals("山", first2.getText().toString());
        assertEquals(1, ((Spinner) again.findViewById(R.id.titleSpinner)).getSelectedItemPosition());
        assertEquals("1989-06-01", ((TextView) again.findViewById(R.id.birthDateText)).getText().toString());
    }

    @Test
    public void contactsAreAddedCheckedAndDeleted() {
        ModifyContact contact = row("联系信息", ModifyContact.class);
        ListView list = contact.findViewById(R.id.modify_contact_listview);
        waitFor("bound contacts", () -> list.getAdapter() != null);
        // The first test member starts with two bound contacts.
        assertEquals(2, list.getAdapter().getCount());
        EditText input = contact.findViewById(R.id.modify_contact_edit);
        input.setText("12345");
        contact.findViewById(2131296471).performClick();
        // Read without waiting, so the mobile-format check runs on the click itself.
        assertEquals("手机格式不正确", ShadowToast.getTextOfLatestToast());
        input.setText("13800000001");
        // This number is already bound to the member, so the server refuses it.
        contact.findViewById(2131296471).performClick();
        waitForToast("该联系方式已存在");
        input.setText("13912345678");
        contact.findViewById(2131296471).performClick();
        waitForToast("联系方式添加成功");
        waitFor("list of 3", () -> list.getAdapter().getCount() == 3);
        confirmDelete(list, 0);
        waitForToast("删除成功");
        waitFor("list of 2", () -> list.getAdapter().getCount() == 2);
        // After row 0 is deleted, the number just added is expected in row 1.
        assertEquals("13912345678", ((TextView) list.getChildAt(1).findViewById(R.id.query_res_adapter_tv_psgrid)).getText().toString());
    }

    @Test
    public void identityDocumentsAreAddedAndDeleted() {
        ModifyCredentals ids = row("修改证件", ModifyCredentals.class);
        ListView list = ids.findViewById(R.id.modify_checkmsg_listview);
        waitFor("documents", () -> list.getAdapter() != null);
        // The member starts with one identity document.
        assertEquals(1, list.getAdapter().getCount());
        ((Spinner) ids.findViewById(R.id.modify_checkmsg_type)).setSelection(1);
        ((EditText) ids.findViewById(R.id.modify_checkmsg_number)).setText("E12345678");
        // Month 0 is January; the list shows this expiry compactly as 20310115.
        pickDate(ids.findViewById(R.id.modify_checkmsg_calender), 2031, 0, 15);
        ids.findViewById(R.id.modify_checkmsg_submit).performClick();
        waitForToast("证件添加成功");
        waitFor("list of 2", () -> list.getAdapter().getCount() == 2);
        TextView expiry = list.getChildAt(1).findViewById(2131296789);
        assertEquals("20310115", expiry.getText().toString());
        // Position 1 is the document just added.
        confirmDelete(list, 1);
        waitForToast("删除成功");
        waitFor("list of 1", () -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void passwordIsChangedThenLoginAgain() {
        ModifyPwdActivity pwd = row("修改密码", ModifyPwdActivity.class);
        ((EditText) pwd.findViewById(R.id.modify_et_oldpwd)).setText("Wrong_pass1");
        ((EditText) pwd.findViewById(R.id.modify_et_newpwd)).setText("Changed_01");
        ((EditText) pwd.findViewById(R.id.modify_et_newpwdagain)).setText("Changed_01");
        pwd.findViewById(R.id.modify_btn_confirm).performClick();
        // A wrong old password is refused by the server before the right one is tried.
        waitForToast("原密码错误");
        ((EditText) pwd.findViewById(R.id.modify_et_oldpwd)).setText("Passw0rd01");
        pwd.findViewById(R.id.modify_btn_confirm).performClick();
        waitForToast("密码修改成功， 请重新登录");
        // The login screen is started only after a delay, so the main looper's clock is advanced
        // three seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(LoginActivity.class.getName(), shadowOf(pwd).getNextStartedActivity().getComponent().getClassName());
        // Logging in with the new password proves the server stored it.
        loggedIn("zhangsan", "Changed_01");
    }

    @Test
    public void rowsRefuseAGuest() {
        // Nothing in this test logs in, so opening a row screen directly must only show the login
        // prompt.
        Robolectric.buildActivity(ModifyBaseInfo.class).setup();
        waitForToast("请先登录");
    }
}
