/*
 * Drives the flight certificate query and the abnormal-flight proof query under Robolectric, then
 * follows each to the PDF the server generates. The @Config shadows replace PdfRenderer and its
 * pages, so the viewers can put a page image on screen inside the JVM. pdfNames reads a saved file
 * back and checks its header and that it contains a given text. Storage is reported as mounted
 * before each test, because the proof viewer saves its file there. The captcha helpers come from
 * the base class, and each submit needs the captcha currently drawn.
 */
package com.garbenia.booking.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.garbenia.booking.R;
import com.garbenia.booking.ui.FlightInfoActivity;
import com.garbenia.booking.ui.PdfActivity;
import com.garbenia.booking.ui.certificate.FlightCertificateActivity;
import com.garbenia.booking.ui.certificate.FlightCertificateInfoActivity;
import com.garbenia.booking.ui.certificate.WatchPDFActivity;
import com.garbenia.booking.ui.unusual.BzcZmSerActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/** The flight certificate and the abnormal-flight proof, whose PDFs the server makes. */
@Config(shadows = {PdfRendererShadow.class, PdfRendererShadow.PageShadow.class})
public class CertificateTest extends ServiceTestBase {

    /** The phone has its storage, where the viewers save the PDF. */
    @Before
    public void mountStorage() {
        // Robolectric lets the test set this state, and code that checks the external storage
        // state before writing then sees it as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The saved file is the server's PDF naming the text. */
    private static boolean pdfNames(File f, String text) throws Exception {
        // ISO-8859-1 maps every byte to exactly one char, so any byte of the PDF survives into the
        // string and can be searched.
        String pdf = new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
        StringBuilder hex = new StringBuilder();
        // The text is searched in UTF-16BE bytes written as uppercase hex, two digits per byte.
        // For example "A" is the bytes 00 41, which gives "0041".
        for (byte b : text.getBytes("UTF-16BE")) {
            hex.append(String.format("%02X", b & 0xff));
        }
        // Both conditions must hold: the file begins with the PDF header, and the hex form of the
        // text appears somewhere inside it.
        return pdf.startsWith("%PDF") && pdf.contains(hex);
    }

    @Test
    public void aPassengerGetsTheCertificateAndItsPdf() throws Exception {
        FlightCertificateActivity query = Robolectric.buildActivity(FlightCertificateActivity.class).setup().get();
        // The captcha arrives from the server after the screen opens, so the test waits for it
        // before typing.
        waitForCaptcha();
        type(query, R.id.lastNameEdit, "王");
        type(query, R.id.firstNameEdit, "五");
        type(query, R.id.idNumberEdit, "440101198501010033");
        type(query, R.id.ticketNumberEdit, "902-2900000101");
        type(query, R.id.captchaEdit, "WRONG");
        query.findViewById(R.id.submitButton).performClick();
        // The captcha is recorded before the refusal, so the next wait can tell when the server
        // has drawn a different one.
        String shown = captcha();
        waitFor("the refusal", () -> toast() != null && toast().contains("验证码错误"));
        // A refused captcha is replaced. The second submit must use the new one, or it would be
        // refused again.
        waitFor("a new captcha", () -> captcha() != null && !captcha().equals(shown));
        type(query, R.id.captchaEdit, captcha());
        query.findViewById(R.id.submitButton).performClick();
        FlightCertificateInfoActivity info = Robolectric.buildActivity(FlightCertificateInfoActivity.class, started(query)).setup().get();
        String list = text(info);
        assertTrue(list, list.contains("AQ1001") && list.contains("王五"));

        ListView rows = info.findViewById(R.id.certificate_list);
        // getChildAt reads a row already laid out on screen, unlike getAdapter().getView, so the
        // row's download button belongs to the live list.
        rows.getChildAt(0).findViewById(R.id.download_certificate).performClick();
        Intent pdf = shadowOf(info).getNextStartedActivity();
        // The viewer is told which certificate to fetch through the "etno" extra, which carries
        // the ticket number typed above.
        assertEquals("902-2900000101", pdf.getStringExtra("etno"));
        WatchPDFActivity watch = Robolectric.buildActivity(WatchPDFActivity.class, pdf).setup().get();
        File file = new File(watch.getCacheDir(), "certificate.pdf");
        // The viewer downloads into its cache directory in the background, so the test waits until
        // the file has content.
        waitFor("the PDF", () -> file.length() > 0);
        assertTrue(pdfNames(file, "902-2900000101"));
        // The page image comes from the shadowed renderer, and a drawable shows that a page was
        // rendered from the saved file.
        assertNotNull(((ImageView) watch.findViewById(R.id.image)).getDrawable());
        assertFalse(watch.isFinishing());
    }

    @Test
    public void aDelayedFlightGetsItsProofAndPdf() throws Exception {
        BzcZmSerActivity query = Robolectric.buildActivity(BzcZmSerActivity.class).setup().get();
        waitForCaptcha();
        // An empty form is stopped on the device, before any server call: the surname field gets
        // an error set on it.
        query.findViewById(R.id.bzczm_query_submit_button).performClick();
        assertNotNull(((EditText) query.findViewById(R.id.bzczm_query_username_edit)).getError());
        type(query, R.id.bzczm_query_username_edit, "王");
        type(query, R.id.bzczm_query_firstname_edit, "五");
        type(query, R.id.bzczm_query_id_edit, "440101198501010033");
        type(query, R.id.bzczm_query_ticketno_edit, "902-2900000101");
        type(query, R.id.bzczm_query_captcha_edit, captcha());
        query.findViewById(R.id.bzczm_query_submit_button).performClick();
        FlightInfoActivity flights = Robolectric.buildActivity(FlightInfoActivity.class, started(query)).setup().get();
        String shown = text(flights);
        assertTrue(shown, shown.contains("AQ1001") && shown.contains("航班延误"));

        RecyclerView list = flights.findViewById(R.id.rv_list);
        // Tapping the first flight's item starts the PDF viewer. The Intent carries both the
        // screen to open and the proof number.
        list.getChildAt(0).findViewById(R.id.rl_item).performClick();
        Intent pdf = shadowOf(flights).getNextStartedActivity();
        assertEquals(PdfActivity.class.getName(), pdf.getComponent().getClassName());
        PdfActivity viewer = Robolectric.buildActivity(PdfActivity.class, pdf).setup().get();
        // PdfActivity saves into external storage, which works only because mountStorage ran
        // first.
        File file = new File(Environment.getExternalStorageDirectory(), "garbenia/certify.pdf");
        waitFor("the PDF", () -> file.length() > 0);
        assertTrue(pdfNames(file, "AQ1001"));
        // The page image is set after the download, so it is awaited separately from the file.
        waitFor("the page", () -> ((ImageView) viewer.findViewById(R.id.image)).getDrawable() != null);
        assertFalse(viewer.isFinishing());

        String proofNo = pdf.getStringExtra("abpno");
        // The proof number from the "abpno" extra starts with "AB" and is printed in the PDF
        // itself.
        assertTrue(proofNo, proofNo.startsWith("AB") && pdfNames(file, proofNo));
        String old = captcha();
        // Switching to the booking-reference tab draws a new captcha. The previous one is
        // remembered so the test waits for the change before typing.
        query.findViewById(R.id.pnr_tab).performClick();
        waitFor("a new captcha", () -> !old.equals(captcha()));
        // The proof number from the PDF is used as the lookup key, and it must find the same
        // delayed flight.
        type(query, R.id.bzczm_query_pnr_edit, proofNo);
        type(query, R.id.bzczm_query_captcha_edit, captcha());
        query.findViewById(R.id.bzczm_query_submit_button).performClick();
        shown = text(Robolectric.buildActivity(FlightInfoActivity.class, started(query)).setup().get());
        assertTrue(shown, shown.contains("AQ1001") && shown.contains("航班延误"));
    }
}
