/*
 * Walks one wheelchair request end to end. identify fills the identity screen and submits it, and
 * the order list opens from the intent that submit started. The apply screen's result is handed
 * back to the list, whose first row is then checked. The revoke is tried once with
 * ApiConfig.baseUrl pointed out of reach, to see the progress mask close on failure, then again
 * for real.
 */
package com.garbenia.booking.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garbenia.booking.R;
import com.garbenia.booking.config.ApiConfig;
import com.garbenia.booking.ui.unusual.TeshuSerActivity;
import com.garbenia.booking.ui.unusual.TeshuSerListActivity;
import com.garbenia.booking.ui.unusual.TeshuSerMsgActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A wheelchair application, from the passenger's identity to the apply and its revoke. */
public class SpecialServiceTest extends ServiceTestBase {

    /**
     * The same number receives the SMS code and is used to look that code up, so the two must
     * agree.
     */
    private static final String PHONE = "13800000004";

    /**
     * A null smsCode submits the code the server issued for PHONE; any other value, e.g. "000000",
     * is typed as is. The captcha must be loaded before it is read, and the SMS toast awaited
     * before the code is entered.
     */
    private TeshuSerActivity identify(String smsCode) {
        TeshuSerActivity query = Robolectric.buildActivity(TeshuSerActivity.class).setup().get();
        waitForCaptcha();
        type(query, R.id.et_phone, PHONE);
        type(query, R.id.et_verify_code, captcha());
        query.findViewById(R.id.btn_send_code).performClick();
        waitForToast("短信验证码已发，请稍等");
        type(query, R.id.et_surname, "赵");
        type(query, R.id.et_given_name, "六");
        type(query, R.id.et_id_number, "440101199001010055");
        type(query, R.id.et_confirm_number, smsCode == null ? server.smsCode(PHONE) : smsCode);
        query.findViewById(R.id.btn_submit).performClick();
        return query;
    }

    private static View row(TeshuSerListActivity list) {
        RecyclerView rv = list.findViewById(R.id.rv_order_list);
        // Lays the list out so its first row exists; rows are looked up afresh after each change
        // because the adapter may rebind them.
        text(list);
        return rv.getChildAt(0);
    }

    @Test
    public void aPassengerAppliesForAWheelchairAndRevokesIt() {
        TeshuSerActivity query = identify(null);
        TeshuSerListActivity list = Robolectric.buildActivity(TeshuSerListActivity.class, started(query)).setup().get();
        assertTrue(text(list).contains("订单号：O29000002"));

        row(list).findViewById(R.id.btn_view).performClick();
        Intent apply = shadowOf(list).getNextStartedActivity();
        TeshuSerMsgActivity msg = Robolectric.buildActivity(TeshuSerMsgActivity.class, apply).setup().get();
        msg.findViewById(R.id.btn_submit).performClick();
        // Checks run in order: an empty reason is refused first, then a malformed companion ticket
        // number such as "902", while an empty one is accepted.
        assertEquals("请输入申请原因", toast());
        type(msg, R.id.et_reason, "行动不便");
        type(msg, R.id.et_ticket_number, "902");
        msg.findViewById(R.id.btn_submit).performClick();
        waitForToast("陪同人客票号格式错误");
        type(msg, R.id.et_ticket_number, "");
        msg.findViewById(R.id.btn_submit).performClick();
        waitFor("the application", msg::isFinishing);
        assertEquals("申请成功", toast());
        // Hands the apply screen's result back to the list, after which its first row must show
        // the revoke control.
        shadowOf(list).receiveResult(apply, shadowOf(msg).getResultCode(), shadowOf(msg).getResultIntent());

        View revoke = row(list).findViewById(R.id.tv_revoke_text);
        assertEquals(View.VISIBLE, revoke.getVisibility());
        // with the server out of reach the revoke fails, and its mask closes
        String reachable = ApiConfig.baseUrl;
        // Port 1 on the loopback address gets no answer, so the revoke fails; baseUrl is static
        // and shared, hence restored in finally.
        ApiConfig.baseUrl = "http://127.0.0.1:1/app";
        try {
            revoke.performClick();
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            Dialog mask = ShadowDialog.getLatestDialog();
            assertTrue(mask instanceof ProgressDialog);
            waitFor("the failed revoke", () -> !mask.isShowing());
        } finally {
            ApiConfig.baseUrl = reachable;
        }
        // With the real address back, confirming the revoke succeeds and the row returns to its
        // apply button.
        revoke.performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("撤销成功");
        assertEquals(View.VISIBLE, row(list).findViewById(R.id.btn_view).getVisibility());
        assertFalse(row(list).findViewById(R.id.tv_revoke_text).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aWrongSmsCodeIsRefused() {
        TeshuSerActivity query = identify("000000");
        waitForToast("短信验证码错误");
        // A refused code starts no screen.
        assertEquals(null, shadowOf(query).getNextStartedActivity());
    }
}
