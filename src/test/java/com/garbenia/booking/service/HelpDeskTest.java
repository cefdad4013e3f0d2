/*
 * Runs several help-desk screens under Robolectric against the server: the chat robot, the health
 * declaration by flight, the older complaint form and the feedback form. Each test opens its
 * screen directly, fills it in, and checks refusals shown as toasts before it checks the success.
 * Results arrive asynchronously, so the tests wait on the list size, a toast or an alert dialog.
 * The complaint test turns on real spinner selection only around its own picks and turns it off
 * again in a finally block.
 */
package com.garbenia.booking.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.garbenia.booking.R;
import com.garbenia.booking.ui.ComplianceActivity;
import com.garbenia.booking.ui.chat.ChatActivity;
import com.garbenia.booking.ui.home.EpidemicDeclareActivity;
import com.garbenia.booking.ui.home.EpidemicFlightActivity;
import com.garbenia.booking.ui.home.EpidemicInfoActivity;
import com.garbenia.booking.ui.suggestions.ComplaintActivity;
import com.garbenia.booking.ui.suggestions.ResultActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

/** The chat robot, the health declaration, the older complaint and feedback forms. */
public class HelpDeskTest extends ServiceTestBase {

    @Test
    public void theRobotAnswersAQuestion() {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        ListView list = chat.findViewById(R.id.lv_chatActivity_chat);
        // The list may already hold greeting rows, so the count is measured first.
        int before = list.getAdapter().getCount();
        type(chat, R.id.et_chatActivity_input, "怎么退票");
        chat.findViewById(R.id.btn_chatActivity_send).performClick();
        // Sending adds two rows, the question and the robot's answer, so the count must grow by
        // exactly 2.
        waitFor("the answer", () -> list.getAdapter().getCount() == before + 2);
        assertTrue(text(chat), text(chat).contains("按客票规定收取手续费后原路退款"));
    }

    @Test
    public void aPassengerDeclaresHisHealthForAFlight() {
        EpidemicInfoActivity info = Robolectric.buildActivity(EpidemicInfoActivity.class).setup().get();
        type(info, R.id.epidemic_info_number, "440101199001010055");
        info.findViewById(R.id.epidemic_info_submit).performClick();
        // The ID number alone is rejected on the device because the flight number is empty.
        assertEquals("航班号不能为空", toast());
        type(info, R.id.epidemic_flight_number, "AQ1011");
        info.findViewById(R.id.epidemic_info_submit).performClick();
        // With the date left untouched, the server finds no flight for this passenger.
        waitForToast("未查询到该旅客的航班");
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        // getMonthValue counts from 1, but the month is passed here counting from 0, so for
        // example March (3) is passed as 2.
        pickDate(info.findViewById(R.id.epidemic_info_date), tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());
        info.findViewById(R.id.epidemic_info_submit).performClick();

        EpidemicFlightActivity flights = Robolectric.buildActivity(EpidemicFlightActivity.class, started(info)).setup().get();
        // A flight with no declaration yet is listed as "待申报".
        assertTrue(text(flights).contains("待申报"));
        ListView list = flights.findViewById(R.id.epidemic_flight_listview);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent declare = started(flights);
        // The tapped flight reaches the declaration screen inside the "postString" extra.
        assertTrue(declare.getStringExtra("postString").contains("AQ1011"));
        // Only setting up the declaration screen with that Intent is checked. Nothing is submitted
        // there.
        Robolectric.buildActivity(EpidemicDeclareActivity.class, declare).setup();
    }

    @Test
    public void theOlderComplaintFormIsSent() {
        ComplaintActivity complaint = Robolectric.buildActivity(ComplaintActivity.class).setup().get();
        Spinner[] stations = {complaint.findViewById(R.id.firstStationSpinner), complaint.findViewById(R.id.secondStationSpinner),
                complaint.findViewById(R.id.thirdStationSpinner)};
        // The station lists load from the server, so the test waits until the third spinner has
        // more than one entry.
        waitFor("the stations", () -> stations[2].getAdapter() != null && stations[2].getAdapter().getCount() > 1);
        text(complaint);
        type(complaint, R.id.nameEditText, "王五");
        type(complaint, R.id.idEditText, "440101198501010033");
        type(complaint, R.id.phoneEditText, "AQ1001");
        type(complaint, R.id.subjectEditText, "13800000003");
        type(complaint, R.id.descriptionEditText, "行李破损");
        complaint.findViewById(R.id.dateEditText).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date picker's positive button accepts the date it shows, and idle() then runs the
        // work it queued.
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        complaint.findViewById(R.id.submitButton).performClick();
        // Without chosen stations the form is refused before anything is sent.
        assertEquals("请选择航站！", toast());
        // the first station of the list, picked as on a device, where picking the entry shown fires nothing
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            for (Spinner s : stations) {
                // getPosition finds "广州白云" in each adapter, and the same station is chosen in all
                // three spinners.
                s.setSelection(((ArrayAdapter<String>) s.getAdapter()).getPosition("广州白云"));
            }
            idle();
        } finally {
            // The property is cleared even if a selection throws, so later tests keep
            // Robolectric's default spinner behaviour.
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
        text(complaint);
        complaint.findViewById(R.id.submitButton).performClick();
        // A successful submit starts ResultActivity, which reports the complaint as sent.
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, started(complaint)).setup().get();
        assertTrue(text(result).contains("投诉提交成功"));
    }

    @Test
    public void feedbackNeedsAMobileNumberAndIsSent() {
        ComplianceActivity feedback = Robolectric.buildActivity(ComplianceActivity.class).setup().get();
        type(feedback, R.id.suggestion_edittext, "希望增加夜间航班");
        ((CheckBox) feedback.findViewById(R.id.compliance_suggestion_layout).findViewWithTag("cbox9")).setChecked(true);
        type(feedback, R.id.compliance_contact_name, "王五");
        type(feedback, R.id.compliance_contact, "12345");
        tapText(feedback.getWindow().getDecorView(), "提交");
        // "12345" is rejected on the device as not a mobile number, before any request is sent.
        assertEquals("请输入正确的手机号", toast());
        type(feedback, R.id.compliance_contact, "13800000003");
        tapText(feedback.getWindow().getDecorView(), "提交");
        // Success is shown as an alert dialog message rather than a toast, so the test waits for
        // that dialog and its text.
        waitFor("the answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "建议提交成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }
}
