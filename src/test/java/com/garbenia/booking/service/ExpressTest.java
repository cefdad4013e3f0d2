/*
 * Walks the express-mail itinerary flow under Robolectric against the server. The flow runs from
 * choosing a passenger on InvoiceInputActivity to an address on ExpressInfoActivity, then a
 * confirmation with its order number, then ExpressPayActivity, and finally a card payment. lookUp
 * fills and submits the passenger dialog that every path starts with, using either the server's
 * current captcha or a given code. One test follows a successful order through payment, and then a
 * second payment attempt that is refused. The other checks that a bad captcha or an unknown ticket
 * is reported inside the dialog itself.
 */
package com.garbenia.booking.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.ui.RefundTicketActivity;
import com.garbenia.booking.ui.XYKPayActivity;
import com.garbenia.booking.ui.express.ExpressInfoActivity;
import com.garbenia.booking.ui.express.ExpressInvoiceActivity;
import com.garbenia.booking.ui.express.ExpressPayActivity;
import com.garbenia.booking.ui.express.InvoiceInputActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The itinerary by express mail, from the ticket to the mailing order and its card payment. */
public class ExpressTest extends ServiceTestBase {

    /** The passenger dialog of the first screen, its ticket looked up; answers its view. */
    private View lookUp(InvoiceInputActivity invoice, String ticket, String code) {
        invoice.findViewById(R.id.addbutton).performClick();
        text(invoice);
        // The add button shows the passenger dialog as a DialogFragment under the tag
        // "dialog_fragment", and its view holds every input used below.
        DialogFragment dialog = (DialogFragment) invoice.getFragmentManager().findFragmentByTag("dialog_fragment");
        View v = dialog.getView();
        waitForCaptcha();
        type(v, R.id.surnameInput, "王");
        type(v, R.id.givenNameInput, "五");
        type(v, R.id.ticketNumberInput, ticket);
        // A null code means the server's current captcha is typed. Any other value, such as
        // "WRONG", is typed as given so it gets refused.
        type(v, R.id.passengerVerifyEdit, code == null ? captcha() : code);
        v.findViewById(R.id.submitBtn).performClick();
        // The dialog view is returned so callers can read its error text and submit again.
        return v;
    }

    @Test
    public void aTicketIsMailedAndPaidByCard() {
        InvoiceInputActivity invoice = Robolectric.buildActivity(InvoiceInputActivity.class).setup().get();
        invoice.findViewById(R.id.next_button).performClick();
        // With no passenger chosen yet, "next" is refused with a toast and no new screen starts.
        assertEquals("请选择邮寄旅客", toast());
        lookUp(invoice, "902-2900000101", null);
        ListView list = invoice.findViewById(R.id.mypaslistview);
        // The lookup fills the passenger list in the background, so the test waits for exactly one
        // row.
        waitFor("the passenger", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertTrue(text(invoice).contains("王五"));
        invoice.findViewById(R.id.next_button).performClick();

        ExpressInfoActivity info = Robolectric.buildActivity(ExpressInfoActivity.class,
                shadowOf(invoice).getNextStartedActivity()).setup().get();
        type(info.getWindow().getDecorView(), R.id.contact_name_edit, "王五");
        type(info.getWindow().getDecorView(), R.id.contact_phone_edit, "13800000003");
        // The province field opens a picker dialog. Tapping "确定" accepts what it shows, and the
        // field must then be non-empty.
        info.findViewById(R.id.contact_province_edit).performClick();
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertTrue(((TextView) info.findViewById(R.id.contact_province_edit)).getText().length() > 0);
        type(info.getWindow().getDecorView(), R.id.contact_addr_edit, "机场路1号");
        info.findViewById(R.id.express_submit_btn).performClick();

        ExpressInvoiceActivity confirm = Robolectric.buildActivity(ExpressInvoiceActivity.class, started(info)).setup().get();
        String shown = text(confirm);
        // The confirmation shows the address typed above and an order number that starts with
        // "MI".
        assertTrue(shown, shown.contains("机场路1号") && shown.contains("订单号：MI"));
        // The passenger line is pipe-separated: name, ID label, ID number, ticket label, ticket
        // number.
        assertTrue(shown, shown.contains("王五|证件号|440101198501010033|票号|902-2900000101|"));
        confirm.findViewById(R.id.express_rcv_pay).performClick();

        ExpressPayActivity pay = Robolectric.buildActivity(ExpressPayActivity.class,
                shadowOf(confirm).getNextStartedActivity()).setup().get();
        TextView countdown = pay.findViewById(R.id.tvCountdown1);
        // The countdown text includes "分" only once the screen has the time left to pay.
        waitFor("the time left", () -> countdown.getText().toString().contains("分"));
        pay.findViewById(R.id.xyk_pay_button).performClick();
        Intent card = shadowOf(pay).getNextStartedActivity();
        // The card screen is started with a "flag" extra set to true. getBooleanExtra defaults to
        // false, so the check fails if the extra is missing.
        assertTrue(card.getBooleanExtra("flag", false));

        XYKPayActivity xyk = Robolectric.buildActivity(XYKPayActivity.class, card).setup().get();
        waitFor("the gateways", () -> ((android.widget.Spinner) xyk.findViewById(R.id.paywaygw)).getAdapter() != null);
        View root = xyk.getWindow().getDecorView();
        type(root, R.id.xyk_num, "6222000000000001");
        type(root, R.id.xyk_name, "440101198501010033");
        type(root, R.id.xyk_phone, "13800000003");
        type(root, R.id.xyk_idtv, "王五");
        type(root, R.id.xyk_phone_cvv, "123");
        pickDate(xyk.findViewById(R.id.xyk_exp), 2030, 11, 1);
        text(xyk);
        xyk.findViewById(R.id.btn_xyk_pay).performClick();
        Intent paid = started(xyk);
        // started(xyk) returns only after the payment has gone through, so the success toast can
        // be read at once.
        assertEquals("支付成功", toast());
        assertEquals(RefundTicketActivity.class.getName(), paid.getComponent().getClassName());

        // The same order is submitted again from the same card screen, and the server refuses it
        // as already paid.
        xyk.findViewById(R.id.btn_xyk_pay).performClick();
        waitForToast("订单已支付");
    }

    @Test
    public void aWrongCaptchaOrAnUnknownTicketIsShownOnTheDialog() {
        InvoiceInputActivity invoice = Robolectric.buildActivity(InvoiceInputActivity.class).setup().get();
        View dialog = lookUp(invoice, "902-2900000101", "WRONG");
        TextView error = dialog.findViewById(R.id.errorText);
        // A bad captcha is reported in the dialog's errorText view rather than as a toast, and the
        // dialog stays open.
        waitFor("the refusal", () -> error.getText().toString().contains("验证码"));
        type(dialog, R.id.ticketNumberInput, "902-9999999999");
        // After the refusal, the server's current captcha is typed, so the unknown ticket rather
        // than the captcha is what gets refused.
        type(dialog, R.id.passengerVerifyEdit, captcha());
        dialog.findViewById(R.id.submitBtn).performClick();
        // The refusal may either repeat the ticket number or say nothing was found, and either
        // wording is accepted.
        waitFor("the refusal", () -> error.getText().toString().contains("902-9999999999") || error.getText().toString().contains("未查询"));
    }
}
