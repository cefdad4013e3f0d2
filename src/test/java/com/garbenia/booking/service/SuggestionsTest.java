/*
 * Covers the feedback area. A notice must be agreed to before the four feedback kinds open. A
 * praise carries one picture chosen from a fake media store, while a complaint and an opinion need
 * station choices from LTEditSpinner drop-downs. Intents passed between the picture screens go
 * through parceled so they arrive as rebuilt copies. Station fields are driven through the
 * spinner's private popup and data fields by reflection, so these tests depend on those field
 * names.
 */
package com.garbenia.booking.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.Switch;

import com.garbenia.booking.PictureStore;
import com.garbenia.booking.R;
import com.garbenia.booking.ui.PreviewImageActivity;
import com.garbenia.booking.ui.SelectImageActivity;
import com.garbenia.booking.ui.suggestions.ComplainNoticeActivity;
import com.garbenia.booking.ui.suggestions.NewComplaintActivity;
import com.garbenia.booking.ui.suggestions.OpinionActivity;
import com.garbenia.booking.ui.suggestions.PraiseActivity;
import com.garbenia.booking.ui.suggestions.QuestionnaireActivity;
import com.garbenia.booking.ui.suggestions.ResultActivity;
import com.garbenia.booking.ui.suggestions.SuggestionInputActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import cn.lognteng.editspinner.lteditspinner.LTEditSpinner;

/** The notice, the four kinds of feedback, pictures picked from the phone, and the result. */
public class SuggestionsTest extends ServiceTestBase {

    /** The intent as another screen receives it: a copy, as Android passes it between screens. */
    private static Intent parceled(Intent intent) {
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        // Rewinds to the start so the read sees what was just written; without it createFromParcel
        // reads past the data.
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        // The copy no longer needs the parcel, which goes back to the pool.
        p.recycle();
        return copy;
    }

    /** Chooses the entry of a station field from its drop-down. */
    private static void pickStation(Activity a, int id, int position) throws Exception {
        LTEditSpinner<?> s = a.findViewById(id);
        ((android.view.ViewGroup) s).getChildAt(1).performClick();
        Field popup = LTEditSpinner.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        ListPopupWindow list = (ListPopupWindow) popup.get(s);
        // position counts from 0 in the drop-down's list.
        list.performItemClick(position);
    }

    @Test
    public void theNoticeLeadsToTheFourKindsAndTheQuestionnaire() {
        ComplainNoticeActivity notice = Robolectric.buildActivity(ComplainNoticeActivity.class).setup().get();
        notice.findViewById(R.id.complaint_notice_confrim).performClick();
        // Without the agreement switch on, confirming is refused with a toast and nothing starts.
        assertEquals("请阅读并遵守投诉须知", toast());
        ((Switch) notice.findViewById(R.id.swi_agree)).setChecked(true);
        notice.findViewById(R.id.complaint_notice_confrim).performClick();
        Intent input = shadowOf(notice).getNextStartedActivity();
        SuggestionInputActivity kinds = Robolectric.buildActivity(SuggestionInputActivity.class, input).setup().get();
        int[] rows = {R.id.complaint_layout, R.id.praise_layout, R.id.opinion_layout, R.id.questionnaire_layout};
        Class<?>[] screens = {NewComplaintActivity.class, PraiseActivity.class, OpinionActivity.class, QuestionnaireActivity.class};
        // rows[i] pairs with screens[i]; each click on the one input screen pops just its own
        // launch.
        for (int i = 0; i < rows.length; i++) {
            kinds.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(kinds).getNextStartedActivity().getComponent().getClassName());
        }
        QuestionnaireActivity q = Robolectric.buildActivity(QuestionnaireActivity.class).setup().get();
        q.findViewById(R.id.questionnaire_btn).performClick();
        // Pressing the button must leave the web view visible.
        assertEquals(View.VISIBLE, q.findViewById(R.id.web_view).getVisibility());
    }

    /** The phone's pictures, as the media store lists them. */
    public static class Pictures extends PictureStore {
        /**
         * Set by the test before the provider is queried; every row points at this file.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{path, "boarding.png"});
            return c;
        }
    }

    @Test
    public void aPraiseWithAPictureIsSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A real 4 by 4 PNG in the cache dir, so the picker's path points at a file that decodes.
        File png = new File(app.getCacheDir(), "boarding.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        Pictures.path = png.getAbsolutePath();
        // Media store queries now reach Pictures instead of the platform provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Pictures());
        // Both storage permissions are granted up front for the picker's permission checks.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        PraiseActivity praise = Robolectric.buildActivity(PraiseActivity.class).setup().get();
        praise.findViewById(R.id.add_image_button).performClick();
        Intent pick = shadowOf(praise).getNextStartedActivity();
        // The pick intent is parceled as it would be when crossing to another screen.
        SelectImageActivity select = Robolectric.buildActivity(SelectImageActivity.class, parceled(pick)).setup().get();
        RecyclerView grid = select.findViewById(R.id.multi_picker_image_selector_image_grid);
        // The grid loads asynchronously; text(select) then lays it out so child 0 exists.
        waitFor("the pictures", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        text(select);
        grid.getChildAt(0).findViewById(R.id.image_checkbox).performClick();
        select.findViewById(R.id.multi_picker_image_selector_preview).performClick();
        PreviewImageActivity preview = Robolectric.buildActivity(PreviewImageActivity.class,
                shadowOf(select).getNextStartedActivity()).setup().get();
        // "1/1" is the first of one selected picture.
        assertTrue(text(preview).contains("1/1"));
        // Tapping the selected count closes the picker with its result, which is parceled before
        // praise receives it, as on a device.
        select.findViewById(R.id.selected_count).performClick();
        shadowOf(praise).receiveResult(pick, shadowOf(select).getResultCode(), parceled(shadowOf(select).getResultIntent()));
        RecyclerView chosen = praise.findViewById(R.id.select_image_list);
        // Exactly one picture, the only row Pictures returns, reaches the praise form.
        assertEquals(1, chosen.getAdapter().getItemCount());

        praise.findViewById(R.id.submit_button).performClick();
        // The first empty submit flags the name field with an error rather than a toast.
        assertEquals("必填项！", ((EditText) praise.findViewById(R.id.edit_name)).getError().toString());
        type(praise, R.id.edit_name, "王五");
        type(praise, R.id.edit_phone, "AQ1001");
        type(praise, R.id.edit_idNumber, "440101198501010033");
        type(praise, R.id.edit_company, "13800000003");
        type(praise, R.id.remarkEdit, "值机柜台");
        type(praise, R.id.edit_content, "服务周到");
        praise.findViewById(R.id.submit_button).performClick();
        // With every text filled the date is still missing, and that is refused with a toast.
        assertEquals("请选择日期！", toast());
        pickDate(praise.findViewById(R.id.edit_date), 2026, 5, 3);
        praise.findViewById(R.id.submit_button).performClick();
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, started(praise)).setup().get();
        assertTrue(text(result).contains("表扬提交成功"));
        result.findViewById(R.id.back_button).performClick();
        // Back from the result returns to the input screen with the four kinds, not to the praise
        // form.
        assertEquals(SuggestionInputActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aComplaintNeedsItsStationsAndIsSent() throws Exception {
        NewComplaintActivity complaint = Robolectric.buildActivity(NewComplaintActivity.class).setup().get();
        // Waits until the id type spinner has its adapter, which is set once the dictionaries
        // arrive.
        waitFor("the dictionaries", () -> ((android.widget.Spinner) complaint.findViewById(R.id.complaint_id_type)).getAdapter() != null);
        type(complaint, R.id.complaint_people, "王五");
        type(complaint, R.id.id_no, "440101198501010033");
        type(complaint, R.id.flight_no, "AQ1001");
        type(complaint, R.id.complaint_phone, "13800000003");
        type(complaint, R.id.complaint_passage, "航班延误未通知");
        type(complaint, R.id.complaint_content, "请改进");
        pickDate(complaint.findViewById(R.id.complaint_data), 2026, 5, 3);
        complaint.findViewById(R.id.complaint_submit).performClick();
        // Everything but the stations is filled, so this refusal is for the stations alone.
        assertEquals("请选择航站！", toast());
        // The three station fields take positions 0, 1 and 0, so the drop-downs must hold at least
        // one, two and one entries.
        pickStation(complaint, R.id.ltEditSpinner, 0);
        pickStation(complaint, R.id.ltEditSpinner_dest, 1);
        pickStation(complaint, R.id.ltEditSpinner_station, 0);
        complaint.findViewById(R.id.complaint_submit).performClick();
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, started(complaint)).setup().get();
        assertTrue(text(result).contains("投诉提交成功"));
    }

    @Test
    public void anOpinionIsSent() throws Exception {
        OpinionActivity opinion = Robolectric.buildActivity(OpinionActivity.class).setup().get();
        // Polls the private mData list of the third station field until it holds entries; any
        // reflection failure counts as not ready and the wait goes on.
        waitFor("the stations", () -> {
            try {
                Field data = LTEditSpinner.class.getDeclaredField("mData");
                data.setAccessible(true);
                return !((java.util.List<?>) data.get(opinion.findViewById(R.id.thirdStationSpinner))).isEmpty();
            } catch (Exception e) {
                return false;
            }
        });
        type(opinion, R.id.nameInput, "王五");
        type(opinion, R.id.idNumberInput, "440101198501010033");
        type(opinion, R.id.phoneInput, "AQ1001");
        type(opinion, R.id.field5Input, "13800000003");
        type(opinion, R.id.remarkInput, "希望增加航班");
        pickDate(opinion.findViewById(R.id.dateInput), 2026, 5, 3);
        pickStation(opinion, R.id.firstStationSpinner, 0);
        pickStation(opinion, R.id.secondStationSpinner, 1);
        // Positions 0, 1 and 2 need at least one, two and three entries in their lists.
        pickStation(opinion, R.id.thirdStationSpinner, 2);
        opinion.findViewById(R.id.submitButton).performClick();
        // Lets the submit's work finish before the started intent is read.
        idle();

        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, started(opinion)).setup().get();
        assertTrue(text(result).contains("建议提交成功"));
    }
}
