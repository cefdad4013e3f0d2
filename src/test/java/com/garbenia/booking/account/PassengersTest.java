/*
 * Exercises the frequent-passenger screens: the member-center list and its add form, an older
 * combined list screen, and two booking forms that fill their fields from a saved passenger.
 * Results are checked in the UI and on the server. The server check is stored(), which queries
 * /MemberContact with the app's own HttpClientUtil after loggedIn. The booking forms open on the
 * static fields of PassengerInfoActivity, which booking() sets up and which must be set before
 * those forms are built.
 */
package com.garbenia.booking.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.ServerTest;
import com.garbenia.booking.model.FlightInfo;
import com.garbenia.booking.model.KeyValue;
import com.garbenia.booking.tools.HttpClientUtil;
import com.garbenia.booking.ui.DataSelectDialog;
import com.garbenia.booking.ui.PassengerAddActivity;
import com.garbenia.booking.ui.PassengerAddNew;
import com.garbenia.booking.ui.PassengerInfoActivity;
import com.garbenia.booking.ui.PersonalCenterActivity;
import com.garbenia.booking.ui.PersonalMemberAdd6;
import com.garbenia.booking.ui.PersonalMembers;
import com.garbenia.booking.ui.PersonalMembers6;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Frequent passengers. */
public class PassengersTest extends ServerTest {

    /** The member's saved passengers as the server holds them. */
    private static JSONArray stored(Activity a) throws Exception {
        // A null parameter map sends no fields, so the server answers for the member of the
        // current session.
        JSONObject o = HttpClientUtil.queryJsonRs(HttpClientUtil.BASEURL + "/MemberContact", (java.util.Map<String, ?>) null, a);
        // A missing or JSON-null contact entry counts as no passengers, so callers can index into
        // the result without a null check.
        return o.isNull("contact") ? new JSONArray() : o.getJSONArray("contact");
    }

    private static void select(Spinner s, String label) {
        // Matches on the KeyValue key shown as the label, not on a position, so the test does not
        // depend on the order the server returns.
        for (int i = 0; i < s.getAdapter().getCount(); i++) {
            if (label.equals(((KeyValue) s.getAdapter().getItem(i)).getKey())) {
                s.setSelection(i);
                // Idles so any reaction to the new selection has run before the next step.
                idle();
                return;
            }
        }
        // No row carries the label; the failure message names it.
        throw new AssertionError(label);
    }

    @Test
    public void members6AddsAPassportPassengerAndDeletesOne() throws Exception {
        loggedIn("zhangsan", "Passw0rd01");
        PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        tapText(center.getWindow().getDecorView(), "常用乘机人");
        ActivityController<PersonalMembers6> c = Robolectric.buildActivity(PersonalMembers6.class,
                shadowOf(center).getNextStartedActivity()).setup();
        PersonalMembers6 list6 = c.get();
        ListView list = list6.findViewById(R.id.contactList);
        waitFor("passengers", () -> list.getAdapter() != null);
        // The first test member starts with exactly one saved passenger.
        assertEquals(1, list.getAdapter().getCount());

        // The title bar's right-hand text opens the add form.
        list6.getRightText().performClick();
        Intent add = shadowOf(list6).getNextStartedActivity();
        PersonalMemberAdd6 a = Robolectric.buildActivity(PersonalMemberAdd6.class, add).setup().get();
        Spinner nationality = a.findViewById(R.id.nationalitySpinner);
        // The country list comes from the server; selecting a nationality before the spinner has
        // an adapter would throw.
        waitFor("countries", () -> nationality.getAdapter() != null);
        select(a.findViewById(R.id.idTypeSpinner), "护照");
        type(a, R.id.idInput, "E12345678");
        type(a, R.id.surNameInput, "Smith");
        type(a, R.id.nameInput, "John");
        type(a, R.id.mobilePhoneInput, "13900000021");
        type(a, R.id.emailInput, "john@example.com");
        // pickDate takes a zero-based month as Calendar does: month 1 is February, so this is
        // stored as 1980-02-03 below.
        pickDate(a.findViewById(R.id.idBirthdayInput), 1980, 1, 3);
        pickDate(a.findViewById(R.id.idExpiryInput), 2035, 6, 1);
        select(nationality, "美国");
        select(a.findViewById(R.id.issueCountrySpinner), "美国");
        a.findViewById(R.id.submitButton).performClick();
        waitForToast("证件添加成功");
        assertTrue(a.isFinishing());
        // The new passenger follows the one already stored; its name is stored in upper case,
        // surname first with a slash, and the country label as a three-letter code.
        JSONObject john = stored(a).getJSONObject(1);
        assertEquals("SMITH/JOHN", john.getString("name"));
        assertEquals("USA", john.getString("nationality"));
        assertEquals("1980-02-03", john.getString("birthday"));

        // Cycling the activity back to resume is what makes the list reload after the add form has
        // finished.
        c.pause().stop().restart().start().resume();
        waitFor("list of 2", () -> list.getAdapter().getCount() == 2);
        // Row 0 is the older passenger, so deleting it must leave the new one as the only row.
        list.getAdapter().getView(0, null, list).findViewById(R.id.delImage).performClick();
        confirm();
        waitForToast("删除成功");
        waitFor("list of 1", () -> list.getAdapter().getCount() == 1);
        assertEquals("SMITH/JOHN", ((JSONObject) list.getAdapter().getItem(0)).getString("name"));
    }

    @Test
    public void memberAdd6RefusesBadIdentityInput() {
        loggedIn("zhangsan", "Passw0rd01");
        PersonalMemberAdd6 a = Robolectric.buildActivity(PersonalMemberAdd6.class).setup().get();
        // With the default identity type, the name and birthday fields are shown.
        assertTrue(a.findViewById(R.id.nameInput).isShown() && a.findViewById(R.id.idBirthdayInput).isShown());
        type(a, R.id.mobilePhoneInput, "13900000021");
        type(a, R.id.emailInput, "li@example.com");
        type(a, R.id.idInput, "1234");
        a.findViewById(R.id.submitButton).performClick();
        // The toast is read without waiting, so the length check of the ID number runs on the
        // click itself.
        assertEquals("身份证号码必须是18位", ShadowToast.getTextOfLatestToast());
        select(a.findViewById(R.id.idTypeSpinner), "护照");
        type(a, R.id.idInput, "E1234567");
        // A passport needs a Latin name, so Chinese text is refused; the birthday is filled so
        // that it is not the field that fails.
        type(a, R.id.surNameInput, "李");
        type(a, R.id.nameInput, "雷");
        pickDate(a.findViewById(R.id.idBirthdayInput), 1980, 1, 3);
        a.findViewById(R.id.submitButton).performClick();
        assertEquals("护照姓名必须为英文", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oldMembersScreenAddsAndDeletes() throws Exception {
        loggedIn("lisi", "Passw0rd02");
        PersonalMembers m = Robolectric.buildActivity(PersonalMembers.class).setup().get();
        // The second test member has no saved passengers, so the empty-state view shows first.
        waitFor("no passengers", () -> m.findViewById(R.id.members_nodata).getVisibility() == View.VISIBLE);
        type(m, R.id.members_xm, "王五");
        type(m, R.id.members_phone, "13900000031");
        type(m, R.id.members_idno, "110101199001010055");
        // Month 0 is January, stored as 1990-01-01.
        pickDate(m.findViewById(R.id.members_birth), 1990, 0, 1);
        m.findViewById(R.id.members_add).performClick();
        waitForToast("证件添加成功");
        ListView list = m.findViewById(R.id.members_datas);
        // Setting the adapter and filling it may happen in separate steps, so the wait checks
        // both.
        waitFor("list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("1990-01-01", stored(m).getJSONObject(0).getString("birthday"));
        // The only row is deleted and confirmed, which must bring back the empty-state view.
        list.getChildAt(0).findViewById(R.id.itm_mem_del).performClick();
        confirm();
        waitForToast("删除成功");
        waitFor("empty", () -> m.findViewById(R.id.members_nodata).getVisibility() == View.VISIBLE);
    }

    /** What the booking screen (PassengerInfoActivity) holds when it opens the passenger forms. */
    private static void booking() {
        // The fields are static, so each call replaces whatever an earlier test left in them.
        PassengerInfoActivity.passengers = new ArrayList<>();
        PassengerInfoActivity.goFlight = new FlightInfo();
        PassengerInfoActivity.goFlight.setFltno("GB1001");
        PassengerInfoActivity.tripState = 0;
    }

    @Test
    public void bookingScreensFillTheFormFromASavedPassenger() {
        loggedIn("zhangsan", "Passw0rd01");
        booking();
        PassengerAddNew n = Robolectric.buildActivity(PassengerAddNew.class).setup().get();
        n.findViewById(R.id.wadd_image).performClick();
        // The saved passengers load from the server before the DataSelectDialog appears.
        waitFor("saved passengers", () -> n.getFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DataSelectDialog));
        ListView choices = (ListView) n.getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DataSelectDialog).findFirst().get().getView();
        // The dialog's view is itself the list; picking row 0 takes the first saved passenger.
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        assertEquals("张小明", ((EditText) n.findViewById(R.id.wadd_pname)).getText().toString());
        assertEquals("440101201001010022", ((EditText) n.findViewById(R.id.wadd_idno)).getText().toString());
        // The chosen passenger's birthday is shown without separators, as yyyyMMdd.
        assertEquals("20100101", ((TextView) n.findViewById(R.id.wadd_birth)).getText().toString());

        PassengerAddActivity p = Robolectric.buildActivity(PassengerAddActivity.class).setup().get();
        ArrayList<View> button = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case.
        p.getWindow().getDecorView().findViewsWithText(button, "选择常用乘机人", View.FIND_VIEWS_WITH_TEXT);
        button.get(0).performClick();
        // The dialog is found by having a ListView as its view, whatever its class.
        waitFor("saved passengers", () -> p.getFragmentManager().getFragments().stream().anyMatch(f -> f.getView() instanceof ListView));
        ListView names = (ListView) p.getFragmentManager().getFragments().stream().filter(f -> f.getView() instanceof ListView).findFirst().get().getView();
        names.performItemClick(names.getChildAt(0), 0, 0);
        assertEquals("张小明", ((EditText) p.findViewById(R.id.passenger_add_name)).getText().toString());
        // This form also takes the saved passenger's mobile number.
        assertEquals("13800000011", ((EditText) p.findViewById(R.id.passenger_add_mobile)).getText().toString());
    }

    @Test
    public void aMemberWithoutSavedPassengersIsTold() {
        loggedIn("lisi", "Passw0rd02");
        booking();
        PassengerAddNew n = Robolectric.buildActivity(PassengerAddNew.class).setup().get();
        n.findViewById(R.id.wadd_image).performClick();
        // The second test member has no saved passengers, so the same tap only shows a toast.
        waitForToast("您目前还未添加常用乘机人!");
    }
}
