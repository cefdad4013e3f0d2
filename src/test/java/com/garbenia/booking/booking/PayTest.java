/*
 * Drives a booked order through two ways of paying, under Robolectric. Both tests begin with
 * BookOrderTest.book(), which yields the order screen. The Alipay button must only produce the
 * failure toast and start no screen. The card button's intent builds the card payment screen; the
 * test completes its form and submits it, expects the success toast, then opens the detail screen
 * that payment started and expects its status to read as issued.
 */
package com.garbenia.booking.booking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.ui.OrderInfoActivity;
import com.garbenia.booking.ui.RefundTicketActivity;
import com.garbenia.booking.ui.XYKPayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Paying a new order from the order screen, by Alipay and by card. */
public class PayTest extends BookingTest {

    @Test
    public void alipayAnswersUnpaidAndTheOrderScreenSaysSo() {
        OrderInfoActivity order = BookOrderTest.book();
        order.findViewById(R.id.alibutton).performClick();
        // Waiting for the failure toast first means the payment answer has arrived, so the check
        // below sees the final state rather than a not-yet-started screen.
        waitForToast("支付失败！");
        // peek leaves the queue untouched; null means the failed payment opened nothing.
        assertEquals(null, shadowOf(order).peekNextStartedActivity());
    }

    @Test
    public void cardPaymentIsRecordedAndTheOrderShowsPaid() {
        OrderInfoActivity order = BookOrderTest.book();
        order.findViewById(R.id.cardpaybutton).performClick();
        Intent payIntent = shadowOf(order).getNextStartedActivity();
        // The pay screen is built from the exact intent the order screen started, so every order
        // extra reaches it as in the app.
        XYKPayActivity pay = Robolectric.buildActivity(XYKPayActivity.class, payIntent).setup().get();
        // the saved card of the member fills the form
        waitFor("the saved card", () -> ((EditText) pay.findViewById(R.id.xyk_num)).getText().length() > 0);
        ((EditText) pay.findViewById(R.id.xyk_name)).setText("440101198805120011");
        ((EditText) pay.findViewById(R.id.xyk_phone)).setText("13800000001");
        ((EditText) pay.findViewById(R.id.xyk_phone_cvv)).setText("123");
        // Two years past the current year keeps the expiry in the future whenever the test runs.
        pickDate(pay.findViewById(R.id.xyk_exp), Calendar.getInstance().get(Calendar.YEAR) + 2, 11, 1);
        pay.findViewById(R.id.btn_xyk_pay).performClick();
        // Waiting for any toast and then comparing its text shows a wrong message in the assertion
        // instead of as a timeout.
        waitFor("the payment", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());

        // The detail screen is built from the intent the pay screen started after the success
        // toast.
        RefundTicketActivity detail = Robolectric.buildActivity(RefundTicketActivity.class,
                shadowOf(pay).getNextStartedActivity()).setup().get();
        TextView status = detail.findViewById(R.id.textViewRefundStatus);
        // The status text is filled by an asynchronous answer, so the test waits until it is
        // non-empty before comparing.
        waitFor("the order detail", () -> status.getText().length() > 0);
        assertEquals("已出票", status.getText().toString());
    }
}
