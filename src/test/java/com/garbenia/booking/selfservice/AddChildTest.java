/*
 * Drives the add-child flow screen by screen under Robolectric. It logs in from home, looks up the
 * trip, and enters the child's details after two validation refusals. It then chooses a meal
 * amount, opens the seat page first with the server unreachable and then reachable, picks seat 2A,
 * ticks the agreement box and pays by card. Every screen is built from the intent the previous one
 * started, so the steps follow the app's screen order. The server's order detail must then show a
 * paid child ticket with that seat and the meals. It also overrides shownCaptcha, which reads the
 * captcha by redrawing candidate characters and counting pixel mismatches.
 */
package com.garbenia.booking.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.config.ApiConfig;
import com.garbenia.booking.tools.Utils;
import com.garbenia.booking.ui.additional.AddChild_CheckTripActivity;
import com.garbenia.booking.ui.additional.AddChild_FlightSelectSeatActivity;
import com.garbenia.booking.ui.additional.AddChild_InputChildInfoActivity;
import com.garbenia.booking.ui.additional.AddChild_OrderInfoActivity;
import com.garbenia.booking.ui.additional.AddChild_SelectSeatActivity;
import com.garbenia.booking.ui.additional.AddChild_SelectServiceActivity;
import com.garbenia.booking.ui.additional.AddChild_SelectTripActivity;
import com.garbenia.booking.ui.home.MainActivity2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/** Adding a child to a booked order, as an order of its own that is paid; the captcha read from the picture shown. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddChildTest extends SelfServiceTest {

    @Test
    public void addsAChildToTheBookedTripAndPaysForTheTicket() throws Exception {
        // Home2's 添加儿童 asks for the login, then opens the trip screen (the user allowed what Home2 asks)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity2 home = Robolectric.buildActivity(MainActivity2.class).setup().get();
        home.findViewById(R.id.add_child_button).performClick();
        // The click starts the login screen rather than the trip screen; its intent is kept so the
        // login result below can be returned to it.
        Intent login = shadowOf(home).getNextStartedActivity();
        loggedIn("zhangsan", "Passw0rd01");
        // Returning RESULT_OK for that login intent, after loggedIn has set the account, is what
        // lets the home screen go on to start the trip check screen.
        shadowOf(home).receiveResult(login, Activity.RESULT_OK, null);
        Intent trip = started(home);
        assertEquals(AddChild_CheckTripActivity.class.getName(), trip.getComponent().getClassName());
        Activity input = Robolectric.buildActivity(AddChild_CheckTripActivity.class, trip).setup().get();
        // findTrips is given this screen's own field and button ids, and its result is the intent
        // that opens the trip list.
        AddChild_SelectTripActivity trips = Robolectric.buildActivity(AddChild_SelectTripActivity.class,
                findTrips(input, R.id.xing, R.id.ming, R.id.idNumber, R.id.phone, R.id.sms_code, R.id.send_code_button,
                        R.id.captcha, R.id.query_button)).setup().get();
        tapRow(trips.findViewById(R.id.add_child_trip_list), 0);

        AddChild_InputChildInfoActivity child = Robolectric.buildActivity(AddChild_InputChildInfoActivity.class,
                started(trips)).setup().get();
        // Submitting the untouched form must be refused with the empty-name toast.
        child.findViewById(R.id.submit_button).performClick();
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        type(child, R.id.last_name_input, "赵");
        type(child, R.id.first_name_input, "小六");
        // This ID has 17 characters, one short, so the next submit gets the 18-digit toast; the
        // line after it types the 18-character one.
        type(child, R.id.idnum_input, "44010120180601001");
        child.findViewById(R.id.submit_button).performClick();
        assertEquals("身份证号码必须是18位", ShadowToast.getTextOfLatestToast());
        type(child, R.id.idnum_input, "440101201806010019");
        // The month is passed as 5 and the field must read 20180601, so pickDate takes the
        // zero-based month that Android date pickers use; the wait allows for the text being set
        // after the pick.
        pickDate(child.findViewById(R.id.birthday_text), 2018, 5, 1);
        TextView birthdayText = child.findViewById(R.id.birthday_text);
        waitFor("the birthday", () -> birthdayText.getText().toString().equals("20180601"));
        child.findViewById(R.id.submit_button).performClick();

        AddChild_SelectServiceActivity services = Robolectric.buildActivity(AddChild_SelectServiceActivity.class,
                started(child)).setup().get();
        ViewGroup offered = services.findViewById(R.id.add_child_go_container);
        waitFor("the services offered", () -> offered.getChildCount() > 1);
        Spinner meals = null;
        for (int i = 0; i < offered.getChildCount() && meals == null; i++) {
            if (offered.getChildAt(i) instanceof ListView) {
                // The loop takes the first ListView child and builds its row 1 with a null
                // convertView to reach that row's amount spinner.
                meals = ((ListView) offered.getChildAt(i)).getAdapter().getView(1, null, offered).findViewById(R.id.amount_spinner);
            }
        }
        // Calling the spinner's listener directly stands for the user choosing position 2; the
        // order detail at the end expects amount 2 for the meal.
        meals.getOnItemSelectedListener().onItemSelected(meals, null, 2, 2);
        services.findViewById(R.id.add_child_submit_button).performClick();

        Intent toSeats = started(services);
        // with the server out of reach the seat page says so
        String reachable = ApiConfig.baseUrl;
        // Port 1 on the loopback address has nothing listening, so every request fails;
        // ApiConfig.baseUrl is static and shared, so the finally block must restore it or the
        // later steps would fail too.
        ApiConfig.baseUrl = "http://127.0.0.1:1/app";
        try {
            Robolectric.buildActivity(AddChild_FlightSelectSeatActivity.class, toSeats).setup();
            waitFor("the failure", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && Utils.NETWORKERROR.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        } finally {
            ApiConfig.baseUrl = reachable;
        }
        // The seat page is built a second time from the same intent, now with the server
        // reachable, because the first one only showed the network error.
        AddChild_FlightSelectSeatActivity seats = Robolectric.buildActivity(AddChild_FlightSelectSeatActivity.class,
                toSeats).setup().get();
        ViewGroup flights = seats.findViewById(R.id.add_child_flight_container);
        waitFor("the flights", () -> flights.getChildCount() > 0);
        ListView passengers = (ListView) flights.getChildAt(0);
        passengers.getAdapter().getView(1, null, passengers).findViewById(R.id.add_child_psg_choose_seat).performClick();
        Intent pick = started(seats);
        assertEquals(AddChild_SelectSeatActivity.class.getName(), pick.getComponent().getClassName());
        AddChild_SelectSeatActivity seatMap = Robolectric.buildActivity(AddChild_SelectSeatActivity.class, pick).setup().get();
        ListView map = seatMap.findViewById(R.id.SEAT_LIST);
        waitFor("the seat map", () -> map.getAdapter() != null);
        seat(map, "2A").performClick();
        // Clicking 2A sets the seat map's result, and handing it back to the seat page stands for
        // returning from the map with that seat chosen.
        shadowOf(seats).receiveResult(pick, Activity.RESULT_OK, shadowOf(seatMap).getResultIntent());
        assertEquals("￥50", text(seats, R.id.add_child_seat_price_total));
        // The prefix stripped here has no colon, while the order screen is compared with 订单总价：
        // plus this value, so the two labels differ by that full-width colon.
        String total = text(seats, R.id.add_child_order_price_total).substring("订单总价".length());
        seats.findViewById(R.id.add_child_choose_seat).performClick();
        // Without the agreement box ticked the button only shows this toast; once it is ticked the
        // same click moves on to the order screen.
        assertEquals("请在购票前确认已阅读相关规定！", ShadowToast.getTextOfLatestToast());
        ((CheckBox) seats.findViewById(R.id.add_child_agree_checkbox)).setChecked(true);
        seats.findViewById(R.id.add_child_choose_seat).performClick();

        AddChild_OrderInfoActivity order = Robolectric.buildActivity(AddChild_OrderInfoActivity.class,
                started(seats)).setup().get();
        String orderid = ((TextView) order.findViewById(R.id.orderno_text)).getText().toString().substring("订单编号：".length());
        waitFor("the total", () -> text(order, R.id.ticketprice_text).equals("订单总价：" + total));
        payByCard(order, R.id.card_pay);
        String detail = detail(orderid, "赵小六");
        // (?s) lets .* cross line breaks and [^]]* cannot pass a closing bracket, so paystatus Y
        // must sit inside the pays list; the fields must also appear in the order psgtype, seatno,
        // pays.
        assertTrue(detail, detail.matches("(?s).*\"psgtype\":\"CHD\".*\"seatno\":\"2A\".*\"pays\":\\[\\{[^]]*\"paystatus\":\"Y\".*"));
        assertTrue(detail, detail.matches("(?s).*\"services\":\\[\\{[^]]*\"中式套餐\"[^]]*\"amount\":2.*"));
    }

    /** The code read from the picture the screen shows: at each place, the letter whose drawing, as stubs/server draws the code, matches it best. */
    @Override
    String shownCaptcha(Activity a) {
        ImageView captcha = a.findViewById(R.id.image);
        waitFor("the captcha", captcha::isEnabled);
        Bitmap shown = ((BitmapDrawable) captcha.getDrawable()).getBitmap();
        String code = "";
        // Four characters are read greedily from left to right: the characters already found are
        // redrawn with each candidate appended, so the candidate lands where its counterpart sits
        // in the shown picture.
        for (int i = 0; i < 4; i++) {
            char best = 0;
            int fewest = Integer.MAX_VALUE;
            for (char c : "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".toCharArray()) {
                // A new TYPE_INT_RGB image starts all black and has the shown bitmap's size, so
                // every pixel has a counterpart; the text is drawn white, bold, monospaced, size
                // 20, on a baseline at x 10, y 22.
                BufferedImage drawn = new BufferedImage(shown.getWidth(), shown.getHeight(), BufferedImage.TYPE_INT_RGB);
                Graphics2D g = drawn.createGraphics();
                g.setColor(Color.WHITE);
                g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 20));
                g.drawString(code + c, 10, 22);
                int differ = 0;
                for (int x = 0; x < drawn.getWidth(); x++) {
                    for (int y = 0; y < drawn.getHeight(); y++) {
                        // Only the low byte, the blue channel, is compared, and a pixel agrees
                        // when the drawn one is bright exactly where the shown one is dark; a
                        // white drawn pixel over a shown 40 adds 0, over a shown 200 adds 1.
                        // Positions not yet drawn add the same count for every candidate, so they
                        // don't change the winner.
                        differ += ((drawn.getRGB(x, y) & 0xff) > 128) == ((shown.getPixel(x, y) & 0xff) < 128) ? 0 : 1;
                    }
                }
                if (differ < fewest) {
                    fewest = differ;
                    best = c;
                }
            }
            code += best;
        }
        return code;
    }
}
