package com.garbenia.booking.selfservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.ServerTest;
import com.garbenia.booking.ui.RefundTicketActivity;
import com.garbenia.booking.ui.XYKPayActivity;
import com.garbenia.booking.ui.checkin.CheckingTripActivity;
import com.garbenia.booking.ui.checkin.ChekingInputActivity;
import com.garbenia.booking.ui.additional.OrderPayActivity;

import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** What the self-service jobs share: the captcha and SMS code, seat maps, the add-on payment. */
public abstract class SelfServiceTest extends ServerTest {

    /** Types the captcha the screen shows and asks for the SMS code; returns the code sent. */
    String smsCode(Activity a, String phone, int phoneId, int captchaId, int sendId) {
        String shown = shownCaptcha(a);
        type(a, phoneId, phone);
        type(a, captchaId, shown);
        a.findViewById(sendId).performClick();
        return waitForSms(phone);
    }

    /** The captcha the screen shows: the one the server drew for the app's session. */
    String shownCaptcha(Activity a) {
        waitForCaptcha();
        return captcha();
    }

    /** The seat cell of a seat map list whose hidden "sn" text starts with the seat number. */
    static View seat(ListView list, String sno) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            for (int j = 0; j < row.getChildCount(); j++) {
                TextView sn = (TextView) row.getChildAt(j).findViewWithTag("sn");
                if (sn != null && sn.getText().toString().startsWith(sno + "&")) {
                    return row.getChildAt(j);
                }
            }
        }
        return null;
    }

    /** Finds a passenger's check-in trips on the check-in input screen. */
    CheckingTripActivity checkInTrips(String phone, String surname, String givenName, String id) {
        ChekingInputActivity input = Robolectric.buildActivity(ChekingInputActivity.class).setup().get();
        String code = smsCode(input, phone, R.id.check_in_phone, R.id.check_in_verify_code, R.id.check_in_verify_send);
        type(input, R.id.check_in_surname, surname);
        type(input, R.id.check_in_given_name, givenName);
        type(input, R.id.check_in_id_number, id);
        type(input, R.id.check_in_send_code, code);
        ((CheckBox) input.findViewById(R.id.check_in_agreement_cb)).setChecked(true);
        input.findViewById(R.id.check_in_submit).performClick();
        return Robolectric.buildActivity(CheckingTripActivity.class, started(input)).setup().get();
    }

    /** Finds the trips of 赵六 (O29000002, AQ1011 tomorrow) on an input screen of the add-on screens. */
    Intent findTrips(Activity input) {
        return findTrips(input, R.id.surname, R.id.given_name, R.id.id_number, R.id.phone_number, R.id.checkCode,
                R.id.sendCheckCode, R.id.telCode, R.id.submit);
    }

    /** The same on a screen whose inputs, in the order above, have these ids. */
    Intent findTrips(Activity input, int... ids) {
        String code = smsCode(input, "13800000004", ids[3], ids[4], ids[5]);
        type(input, ids[0], "赵");
        type(input, ids[1], "六");
        type(input, ids[2], "440101199001010055");
        type(input, ids[6], code);
        input.findViewById(ids[7]).performClick();
        return started(input);
    }

    /** What adoptDetail answers for the passenger of the order. */
    String detail(String orderid, String psgname) throws Exception {
        String url = System.getProperty("booking.server") + "/app/adoptDetail?orderid=" + orderid + "&psgname="
                + URLEncoder.encode(psgname, "UTF-8");
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Pays what the add-on order owes by credit card from the order payment screen. */
    void payByCard(OrderPayActivity pay) {
        payByCard(pay, R.id.orderpay_cardpay_layout);
    }

    /** The same from a screen whose card button has this id. */
    void payByCard(Activity pay, int cardButton) {
        pay.findViewById(cardButton).performClick();
        XYKPayActivity card = Robolectric.buildActivity(XYKPayActivity.class, shadowOf(pay).getNextStartedActivity()).setup().get();
        Spinner gateways = card.findViewById(R.id.paywaygw);
        waitFor("the gateways", () -> gateways.getAdapter() != null && gateways.getAdapter().getCount() > 0);
        type(card, R.id.xyk_num, "6225880000000000");
        type(card, R.id.xyk_name, "440101199001010055");
        type(card, R.id.xyk_phone, "13800000004");
        type(card, R.id.xyk_idtv, "赵六");
        type(card, R.id.xyk_phone_cvv, "123");
        card.findViewById(R.id.xyk_exp).performClick();
        card.onDateSet(null, java.time.LocalDate.now().getYear() + 2, 5, 1);
        card.findViewById(R.id.btn_xyk_pay).performClick();
        waitForToast("支付成功");
        assertEquals(RefundTicketActivity.class.getName(), started(card).getComponent().getClassName());
    }

}
