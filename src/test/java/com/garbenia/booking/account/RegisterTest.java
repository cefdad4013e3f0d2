/*
 * Runs the two registration screens end to end against the test server. The newer form uses an
 * image captcha and an SMS code; its test continues through the automatic login and a booking. The
 * older form checks each field as it loses focus and picks title, birthday and country from
 * dialogs. fill() and enter() are the input helpers for the two forms, and keyValueList() finds
 * the picker dialog the older form shows.
 */
package com.garbenia.booking.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.garbenia.booking.R;
import com.garbenia.booking.ServerTest;
import com.garbenia.booking.booking.BookOrderTest;
import com.garbenia.booking.tools.DateUtils;
import com.garbenia.booking.ui.CalendarSelectActivity;
import com.garbenia.booking.ui.KeyValueListDialog;
import com.garbenia.booking.ui.ModifyBaseInfo;
import com.garbenia.booking.ui.PassengerAddNew6;
import com.garbenia.booking.ui.PassengerInfoActivity;
import com.garbenia.booking.ui.WRegisterActivity;
import com.garbenia.booking.ui.login.LoginActivity;
import com.garbenia.booking.ui.login.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.GregorianCalendar;

/** Registration. */
public class RegisterTest extends ServerTest {

    /**
     * Fills every field except the codes, with the same password in both fields and an email built
     * from the user name, so only the codes or a clash with an existing member can fail.
     */
    private WRegisterActivity fill(Intent intent, String uid, String phone) {
        WRegisterActivity w = Robolectric.buildActivity(WRegisterActivity.class, intent).setup().get();
        type(w, R.id.edit_user_name, uid);
        type(w, R.id.edit_phone_number, phone);
        type(w, R.id.edit_password, "Regist3r_pw");
        type(w, R.id.edit_re_password, "Regist3r_pw");
        type(w, R.id.edit_email_info, uid + "@example.com");
        return w;
    }

    @Test
    public void wRegisterWithSmsCodeThenLoginLogsInAndBooks() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.loginRegisterLink).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        // The form is built from the intent the login screen started for a result, so its result
        // can later be handed back.
        WRegisterActivity w = fill(started.intent, "wangwu", "13900000003");
        // The image captcha must be loaded and solved before the SMS code is requested; waitForSms
        // returns the code that was sent, which goes straight into the form.
        waitForCaptcha();
        type(w, R.id.edit_validate_code, captcha());
        w.findViewById(R.id.btn_get_activation_code).performClick();
        type(w, R.id.edit_activation_code, waitForSms("13900000003"));
        w.findViewById(R.id.btn_register).performClick();
        waitFor("registration", w::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());

        // The login screen gets the registration result by hand and is expected to log in on its
        // own after a delay, which the three-second advance covers.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(w).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor("automatic login", login::isFinishing);
        assertFalse(LoginTest.login().getBoolean("needlogin", true));

        // the member, without birthday or ID, books: the add button opens an empty form
        assertEquals(WRegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        PassengerInfoActivity psg = BookOrderTest.draft();
        psg.findViewById(R.id.btn_add_passenger).performClick();
        Intent addIntent = shadowOf(psg).getNextStartedActivity();
        PassengerAddNew6 add = Robolectric.buildActivity(PassengerAddNew6.class, addIntent).setup().get();
        // Concatenating the two fields checks both in one assertion: text in either makes the
        // result non-empty.
        assertEquals("", text(add, R.id.add_edit_lastname) + text(add, R.id.add_edit_idno));
        type(add, R.id.add_edit_lastname, "王");
        type(add, R.id.add_edit_firstname, "五");
        pickDate(add.findViewById(R.id.add_textview_inf), 1990, 0, 1);
        type(add, R.id.add_edit_idno, "440101199001010011");
        type(add, R.id.add_edit_mobile, "13900000003");
        type(add, R.id.add_edit_email, "wangwu@example.com");
        add.findViewById(R.id.add_button_submit).performClick();
        // The form's result is handed back by hand, and idling lets the booking screen take the
        // new passenger in before the order is placed.
        shadowOf(psg).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        idle();
        // The order-number line must hold its label followed by at least one character.
        assertTrue(text(BookOrderTest.commit(psg, null), R.id.ordernocontext).matches("订单编号：.+"));
    }

    @Test
    public void wRegisterRefusesATakenAccountAndAWrongCode() {
        WRegisterActivity w = fill(new Intent(), "zhangsan", "13900000004");
        type(w, R.id.edit_activation_code, "123456");
        w.findViewById(R.id.btn_register).performClick();
        // The taken-account message comes first, even though the code is also wrong.
        waitForToast("用户名、手机号或邮箱已被注册");

        type(w, R.id.edit_user_name, "zhaoliu");
        type(w, R.id.edit_email_info, "zhaoliu@example.com");
        w.findViewById(R.id.btn_register).performClick();
        // With a fresh name and email the clash is gone, so the wrong SMS code is what the server
        // refuses, and the form stays open.
        waitForToast("短信验证码错误");
        assertFalse(w.isFinishing());
    }

    private static void enter(Activity a, int id, String text) {
        EditText e = a.findViewById(id);
        // Focus is given and then moved to the repeat-password field, which is what sets off the
        // form's check of the field just left.
        e.requestFocus();
        e.setText(text);
        a.findViewById(R.id.register_repwd).requestFocus();
        Dialog mask = ShadowDialog.getLatestDialog();
        // The wait ends when the latest dialog is gone or there was none; a dismissed dialog left
        // over from an earlier step lets it pass at once.
        waitFor("check of " + text, () -> mask == null || !mask.isShowing());
    }

    @Test
    public void registerChecksTheNamePicksTitleAndBirthday() {
        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        EditText uid = r.findViewById(R.id.register_uid_edit);
        enter(r, R.id.register_uid_edit, "lisi");
        // A taken name is refused by clearing the field and putting the reason in its hint.
        assertEquals("该用户名已注册", uid.getHint().toString());
        assertEquals("", uid.getText().toString());

        enter(r, R.id.register_uid_edit, "sunqi");
        enter(r, R.id.register_mobile_edit, "13900000005");
        enter(r, R.id.register_email, "sunqi@example.com");
        enter(r, R.id.register_namecn, "孙七");
        enter(r, R.id.register_idcard, "110101199005120033");
        type(r, R.id.register_pwd, "Sunqi_2020");
        type(r, R.id.register_repwd, "Sunqi_2020");

        r.findViewById(R.id.register_title).performClick();
        idle();
        ListView list = keyValueList(r);
        // Picking row 1 of the title dialog fills the field with the second title.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("女士", ((EditText) r.findViewById(R.id.register_title)).getText().toString());

        r.findViewById(R.id.register_birthday).performClick();
        ShadowActivity.IntentForResult cal = shadowOf(r).getNextStartedActivityForResult();
        assertEquals(CalendarSelectActivity.class.getName(), cal.intent.getComponent().getClassName());
        // The calendar's reply is formatted yyyy-MM-dd E, and month 4 is May; the form must show
        // it as 1990/05/12 with a trailing space.
        String date = DateUtils.parseDateToString(new GregorianCalendar(1990, 4, 12).getTime(), "yyyy-MM-dd E");
        shadowOf(r).receiveResult(cal.intent, Activity.RESULT_OK, new Intent().putExtra("date", date));
        assertEquals("1990/05/12 ", ((EditText) r.findViewById(R.id.register_birthday)).getText().toString());

        // the country is picked last, so the registration reply must not be taken for the country list
        r.findViewById(R.id.register_country).performClick();
        // The country list comes from the server, so the wait is for its dialog to appear.
        waitFor("country list", () -> keyValueList(r) != null);
        tapRow(keyValueList(r), 0);
        idle();

        r.findViewById(R.id.submitRegisterButton).performClick();
        waitFor("registration", r::isFinishing);
        // The result carries the new user name under "name".
        assertEquals("sunqi", shadowOf(r).getResultIntent().getStringExtra("name"));
        // The new member can log in with the mobile number and the password.
        loggedIn("13900000005", "Sunqi_2020");
        // the birthday picked is the member's
        ModifyBaseInfo info = Robolectric.buildActivity(ModifyBaseInfo.class).setup().get();
        waitFor("profile", () -> text(info, R.id.userIdInput).length() > 0);
        // The birthday shown on the form as 1990/05/12 is stored and reloaded as 1990-05-12.
        assertEquals("1990-05-12", text(info, R.id.birthDateText));
    }

    /** The list of the KeyValueListDialog the screen shows, or null. */
    private static ListView keyValueList(Activity a) {
        // Only KeyValueListDialog fragments count, and each one's view is the list; null means no
        // such dialog is showing.
        return a.getFragmentManager().getFragments().stream().filter(f -> f instanceof KeyValueListDialog)
                .map(f -> (ListView) f.getView()).findFirst().orElse(null);
    }
}
