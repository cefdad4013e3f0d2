/*
 * Checks ticket verification on both tabs and on the older screen. Each test waits for the captcha
 * to load, fills a tab's fields, submits and builds the result screen from the started intent. The
 * refused cases follow the order of the checks: missing name, malformed ticket number, then a
 * wrong captcha.
 */
package com.garbenia.booking.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.garbenia.booking.R;
import com.garbenia.booking.ui.CheckTicketInfo;
import com.garbenia.booking.ui.TicketCheckActivity;
import com.garbenia.booking.ui.verification.TicketInfoActivity;
import com.garbenia.booking.ui.verification.TicketVerificationWaysActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Ticket verification, both tabs and the older screen. */
public class VerificationTest extends ServiceTestBase {

    @Test
    public void theFirstTabVerifiesATicketAndShowsItsFlights() {
        TicketVerificationWaysActivity ways = Robolectric.buildActivity(TicketVerificationWaysActivity.class).setup().get();
        waitForCaptcha();
        // Ticket numbers are three digits, a hyphen and ten digits, as the refusal message's
        // example shows; the same number without the hyphen is refused below.
        type(ways, R.id.et_ticket_verification_ticketno, "902-2900000101");
        type(ways, R.id.et_ticket_verification_firstname, "王");
        type(ways, R.id.et_ticket_verification_lastname, "五");
        type(ways, R.id.et_ticket_verification_code, captcha());
        ways.findViewById(R.id.bt_ticket_verification_submit).performClick();
        Intent info = started(ways);
        TicketInfoActivity shown = Robolectric.buildActivity(TicketInfoActivity.class, info).setup().get();
        String text = text(shown);
        // The text is the failure message, so a mismatch shows what the screen did display.
        assertTrue(text, text.contains("AQ1001") && text.contains("王五"));
    }

    @Test
    public void theSecondTabVerifiesWithItsOwnCaptcha() {
        TicketVerificationWaysActivity ways = Robolectric.buildActivity(TicketVerificationWaysActivity.class).setup().get();
        waitForCaptcha();
        String first = captcha();
        // Switching to the second tab loads a new captcha; waiting until captcha() differs ensures
        // the typed value is the second tab's, not the stale first one.
        ways.findViewById(R.id.bt_ticket_verification_second).performClick();
        waitFor("the second captcha", () -> !first.equals(captcha()));
        type(ways, R.id.et_ticket_verification_ticketnumber, "902-2000000201");
        type(ways, R.id.et_ticket_verification_first_name, "张");
        type(ways, R.id.et_ticket_verification_last_name, "三");
        type(ways, R.id.et_ticket_verification_code2, captcha());
        ways.findViewById(R.id.bt_ticket_verification_submit).performClick();
        TicketInfoActivity shown = Robolectric.buildActivity(TicketInfoActivity.class, started(ways)).setup().get();
        assertTrue(text(shown).contains("张三"));
    }

    @Test
    public void refusedInputsShowTheirMessages() {
        TicketVerificationWaysActivity ways = Robolectric.buildActivity(TicketVerificationWaysActivity.class).setup().get();
        waitForCaptcha();
        // An empty form is refused at the name first, as an error on the first name field.
        ways.findViewById(R.id.bt_ticket_verification_submit).performClick();
        assertEquals("请先填写乘机人姓名！", ((EditText) ways.findViewById(R.id.et_ticket_verification_firstname)).getError().toString());
        type(ways, R.id.et_ticket_verification_firstname, "王");
        type(ways, R.id.et_ticket_verification_lastname, "五");
        type(ways, R.id.et_ticket_verification_ticketno, "9022900000101");
        type(ways, R.id.et_ticket_verification_code, captcha());
        ways.findViewById(R.id.bt_ticket_verification_submit).performClick();
        // The hyphenless ticket number is refused at once with a toast.
        assertEquals("请输入正确的电子票号，如902-0123456789", toast());
        type(ways, R.id.et_ticket_verification_ticketno, "902-2900000101");
        type(ways, R.id.et_ticket_verification_code, "WRONG");
        ways.findViewById(R.id.bt_ticket_verification_submit).performClick();
        // A wrong captcha is answered asynchronously, hence waitForToast; the code field is then
        // emptied for a fresh entry, and no screen starts.
        waitForToast("信息输入有误，请重新输入！");
        assertEquals("", ((EditText) ways.findViewById(R.id.et_ticket_verification_code)).getText().toString());
        assertNull(shadowOf(ways).getNextStartedActivity());
    }

    @Test
    public void theOlderCheckScreenShowsTheTicketOrTheServersMessage() {
        TicketCheckActivity check = Robolectric.buildActivity(TicketCheckActivity.class).setup().get();
        // The older screen also loads a captcha before its fields can be checked.
        waitForCaptcha();
        type(check, R.id.ticketNoInput, "902-2900000101");
        type(check, R.id.surnameInput, "王");
        type(check, R.id.nameInput, "五");
        type(check, R.id.checkCodeInput, "WRONG");
        check.findViewById(R.id.submitButton).performClick();
        // A wrong code first shows the refusal toast; the right one from captcha() then opens
        // CheckTicketInfo.
        waitForToast("验证码错误");
        type(check, R.id.checkCodeInput, captcha());
        check.findViewById(R.id.submitButton).performClick();
        CheckTicketInfo info = Robolectric.buildActivity(CheckTicketInfo.class, started(check)).setup().get();
        String text = text(info);
        // The shown screen must carry the full name, the ticket number and the flight.
        assertTrue(text, text.contains("王五") && text.contains("902-2900000101") && text.contains("AQ1001"));
    }
}
