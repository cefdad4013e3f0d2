/*
 * Exercises the launch screens without start(): the consent screen's document links and its
 * disagree button, WelcomeActivity's routing with and without stored consent, the update dialog
 * for optional and forced releases, and the offline panel with its retry. Each update test sets
 * the release on the test server before WelcomeActivity is built, then waits for the dialog its
 * check shows. Results are read from the next started intent, from toasts, dialogs and files, and
 * from the "launch" shared preferences.
 */
package com.garbenia.booking.current;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.activity.BrowserActivity;
import com.garbenia.booking.activity.MainActivity;
import com.garbenia.booking.activity.PrivacyActivity;
import com.garbenia.booking.activity.WelcomeActivity;
import com.garbenia.booking.global.GarbeniaApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Consent (disagree, the documents), the later run's touch, the update dialog, no network. */
public class StartJobsTest extends CurrentTest {

    @Test
    public void privacyDocumentsOpenAndDisagreeCloses() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        // The two rows get click listeners only once the agreements have loaded; clicking earlier
        // would start nothing and next() would return null.
        waitFor("the agreements", () -> privacy.findViewById(R.id.ll_to_detail).hasOnClickListeners()
                && privacy.findViewById(R.id.ll_to_cookie).hasOnClickListeners());
        click(privacy, R.id.ll_to_detail);
        Intent doc = next(privacy);
        assertEquals(BrowserActivity.class.getName(), target(doc));
        assertTrue(doc.getStringExtra("url").endsWith("/emp/agreement/app_privacy_clause.html"));
        click(privacy, R.id.ll_to_cookie);
        assertTrue(next(privacy).getStringExtra("url").endsWith("/emp/agreement/app_cookie.html"));

        // Disagreeing must finish the screen without starting anything and leave the agree flag
        // false. Because false is also the default when the key is absent, this shows only that no
        // true was written.
        click(privacy, R.id.disagree);
        assertTrue(privacy.isFinishing());
        assertNull(next(privacy));
        assertFalse(app().getSharedPreferences("launch", Context.MODE_PRIVATE).getBoolean("agree", false));
    }

    @Test
    public void laterRunTouchRefreshesTheSessionAndOpensMain() {
        // A stale key is stored and the in-memory one is cleared, so the checks below can tell
        // that the welcome touch fetched a new key rather than reusing the stored one.
        app().getSharedPreferences("launch", Context.MODE_PRIVATE).edit().putString("sessionKey", "stale").commit();
        GarbeniaApplication.session.sessionKey = null;
        Intent main = welcome();
        assertEquals(MainActivity.class.getName(), target(main));
        assertNotNull(GarbeniaApplication.session.sessionKey);
        // The new key must be neither empty nor the stale value, and the user stays logged out.
        assertFalse(GarbeniaApplication.session.sessionKey.isEmpty() || "stale".equals(GarbeniaApplication.session.sessionKey));
        assertFalse(GarbeniaApplication.sLoginInfo.isLogin());
        // turned, the main screen shows one tab, not the restored ones beside the new ones
        MainActivity turned = Robolectric.buildActivity(MainActivity.class, main).setup().recreate().get();
        assertEquals(1, turned.getSupportFragmentManager().getFragments().stream().filter(f -> !f.isHidden()).count());
    }

    @Test
    public void laterRunWithoutConsentGoesToPrivacy() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Unlike the other launches here, agreed() is not called, so no consent is recorded and
        // WelcomeActivity goes to PrivacyActivity.
        WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(PrivacyActivity.class.getName(), target(started(w)));
    }

    /**
     * version is the release offered and minVersion the lowest allowed; both are set on the server
     * before WelcomeActivity runs its check. agreed() keeps the consent screen out of the way.
     */
    private WelcomeActivity updateDialog(String version, String minVersion) {
        server.release(version, minVersion);
        agreed();
        WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return w;
    }

    @Test
    public void updateLaterGoesOnToMain() {
        // Offering 1.1 with a minimum of 1.0 makes the update optional, so the dialog keeps its
        // negative button.
        WelcomeActivity w = updateDialog("1.1", "1.0");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本，是否现在更新？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the main looper so the step queued after the dismissal starts MainActivity before
        // the intent is read.
        idle();
        assertEquals(MainActivity.class.getName(), target(next(w)));
    }

    @Test
    public void mustUpdateOnlyUpdatesAndStartsTheInstall() throws Exception {
        // A minimum equal to the offered version forces the update, so the negative button is
        // gone.
        WelcomeActivity w = updateDialog("2.0", "2.0");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // The downloaded package carries this app's name and signature.
        File apk = new File(w.getExternalFilesDir(null), "garbenia.apk");
        // The installed package's own PackageInfo is given a signature and registered as the
        // archive info for the download path, so the downloaded file reports the same package and
        // signature. The next test leaves this out and the install is refused.
        PackageInfo installed = shadowOf(w.getPackageManager()).getInternalMutablePackageInfo(w.getPackageName());
        installed.signatures = new android.content.pm.Signature[]{new android.content.pm.Signature("0102030405")};
        shadowOf(w.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), installed);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent install = started(w);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // A non-empty file shows the download was written before the install intent was started.
        assertTrue(apk.length() > 0);
        assertEquals("新版本下载完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateOfAnotherSignatureIsNotInstalled() {
        // No archive info is registered here, so the download cannot match the app. The test
        // expects a failure toast, a dismissed dialog, no started screen and the file removed.
        WelcomeActivity w = updateDialog("1.1", "1.0");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("下载失败，请退出重试或到应用市场下载！");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(next(w));
        assertFalse(new File(w.getExternalFilesDir(null), "garbenia.apk").exists());
    }

    @Test
    public void noNetworkShowsTheErrorAndRetryGoesOn() {
        agreed();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Advances the main looper two seconds so that work the welcome screen posts with a delay
        // has run before the panel is checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, w.findViewById(R.id.ll_net_error).getVisibility());
        assertEquals("连接失败！", ((TextView) w.findViewById(R.id.tv_title)).getText().toString());
        assertNull(next(w));

        // A connected Wi-Fi network is restored before the retry tap, so the same activity goes on
        // to MainActivity.
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        click(w, R.id.img_refresh);
        assertEquals(MainActivity.class.getName(), target(started(w)));
    }
}
