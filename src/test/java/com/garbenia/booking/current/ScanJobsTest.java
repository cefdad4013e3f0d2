/*
 * Runs the scanner's pick-from-photos path on a real PNG. picture draws a QR code with ZXing (or a
 * filled square when there is no content), writes it to the app's external files folder and makes
 * it the single row of an in-memory images table served by the Pictures provider. scanPicked
 * starts the scanner through its SCAN action as the package manager resolves it, opens
 * PhotoActivity, taps the first grid item and hands its result back. Native graphics mode makes
 * the bitmaps hold real pixels. The tests check that an address opens UriActivity and that a
 * picture without a code gives a toast.
 */
package com.garbenia.booking.current;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.garbenia.booking.PictureStore;
import com.garbenia.booking.R;
import com.garbenia.booking.activity.MainActivity;
import com.garbenia.booking.activity.PhotoActivity;
import com.garbenia.booking.activity.ScanActivity;
import com.garbenia.booking.activity.UriActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mylhyl.zxing.scanner.result.URIResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** The scanner by its SCAN action; a QR picture picked in PhotoActivity is decoded. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanJobsTest extends CurrentTest {

    /** The phone's picture store: the pictures' files, as MediaStore lists them. */
    public static class Pictures extends PictureStore {
        /**
         * One in-memory database shared by every provider instance and by picture, which writes
         * its rows directly; being static, it outlives each provider.
         */
        static final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            // if not exists is needed because onCreate runs each time picture sets the provider
            // up, while the static table is kept.
            db.execSQL("create table if not exists images (_id integer primary key, _data text, _display_name text, description text)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Passes projection, selection and order through and ignores the URI, so any URI sent
            // here reads this table.
            return db.query("images", projection, selection, args, null, null, sortOrder);
        }
    }

    /** A picture of a QR code holding the text, stored as the phone's only picture. */
    private static File picture(String name, String content) throws Exception {
        // The image and the encoded matrix are both 200 pixels square, so each matrix cell maps to
        // exactly one pixel, black where it is set.
        BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        if (content != null) {
            BitMatrix m = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 200, 200);
            for (int x = 0; x < 200; x++) {
                for (int y = 0; y < 200; y++) {
                    img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xffffff);
                }
            }
        } else {
            // Without content, fillRect paints the whole picture in the graphics' current colour,
            // leaving no code to find.
            img.getGraphics().fillRect(0, 0, 200, 200);
        }
        File f = new File(app().getExternalFilesDir(null), name);
        ImageIO.write(img, "png", f);
        // The provider is registered under the media authority, the one MediaStore addresses use.
        Robolectric.setupContentProvider(Pictures.class, "media");
        ContentValues v = new ContentValues();
        v.put("_data", f.getAbsolutePath());
        v.put("_display_name", name);
        // Clearing first leaves the new file as the only row, so the grid's first child is this
        // picture.
        Pictures.db.delete("images", null, null);
        Pictures.db.insert("images", null, v);
        return f;
    }

    /** Opens the scanner as the app does (its SCAN action), picks the photo; answers the scanner. */
    private static ScanActivity scanPicked() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ScanActivity.gotoActivity(main, false, 2, 1, false, false, false);
        Intent scan = next(main);
        // The SCAN intent names no class; resolving it proves the manifest maps the action to
        // ScanActivity, and the class is then set so Robolectric can build it.
        ResolveInfo r = main.getPackageManager().resolveActivity(scan, 0);
        assertEquals(ScanActivity.class.getName(), r.activityInfo.name);
        ScanActivity s = Robolectric.buildActivity(ScanActivity.class, scan.setClassName(main, r.activityInfo.name)).setup().get();

        click(s, R.id.tv_photo);
        Intent photos = next(s);
        assertEquals(PhotoActivity.class.getName(), target(photos));
        PhotoActivity p = Robolectric.buildActivity(PhotoActivity.class, photos).setup().get();
        RecyclerView grid = p.findViewById(R.id.recycleview);
        waitFor("the pictures", () -> grid.getChildCount() > 0);
        grid.getChildAt(0).findViewById(R.id.iv_photo).performClick();
        // PhotoActivity answers a tap with code 100, and that result is passed to the scanner,
        // which decodes the picked file.
        assertEquals(100, shadowOf(p).getResultCode());
        shadowOf(s).receiveResult(photos, 100, shadowOf(p).getResultIntent());
        idle();
        return s;
    }

    @Test
    public void aPickedQrPictureWithAnAddressOpensUriActivity() throws Exception {
        agreed();
        picture("qr.png", "https://m.booking.example/native/#/strategyList");
        ScanActivity s = scanPicked();
        Intent uri = next(s);
        assertEquals(UriActivity.class.getName(), target(uri));
        assertEquals("https://m.booking.example/native/#/strategyList", ((URIResult) uri.getSerializableExtra("SCAN_RESULT")).getUri());
        // A decoded address reaches UriActivity in SCAN_RESULT as a URIResult, the scanner
        // finishes, and UriActivity stays open.
        assertTrue(s.isFinishing());
        assertFalse(Robolectric.buildActivity(UriActivity.class, uri).setup().get().isFinishing());
    }

    @Test
    public void aPictureWithoutACodeSaysSo() throws Exception {
        agreed();
        picture("blank.png", null);
        ScanActivity s = scanPicked();
        // Without a code the scanner shows a toast and still finishes.
        assertEquals("未发现二维码", ShadowToast.getTextOfLatestToast());
        assertTrue(s.isFinishing());
    }
}
