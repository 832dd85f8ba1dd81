/*
 * Walks a logged-in launcher page through its grid, where each entry must open its own screen and
 * Back must return to the launcher. The settings button must open MenuSetting, and no update offer
 * may appear. After a rotation the page must keep its greeting and tabs, and the Back key must
 * raise an exit confirmation that Cancel closes.
 */
package com.zaldemex.iautolink3;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zaldemex.iautolink3.nfc.NfcActivity;
import com.zaldemex.stubs.AndroidHost;
import com.zaldemex.stubs.WebApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /** Logged in, the launcher greets the user, its grid opens each app, it stays whole
     * when the phone is turned, and Back asks to exit. */
    @Test
    public void gridOpensEachApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With NFC reported present, the NFC grid entry is expected to open NfcActivity.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        WebApiServer webApi = WebApiServer.start(WebApiServer.DEFAULT_PORT);
        try {
            AndroidHost host = AppRun.startLoggedIn();
            open(host, "POITransfer", POITransferActivity.class);
            open(host, "WhiteList", WhiteListActivity.class);
            open(host, "AccountSync", com.zaldemex.accountsync.MainActivity.class);
            open(host, "NFC", NfcActivity.class);
            host.front().findViewById(R.id.Setting).performClick();
            host.waitFor("settings", 5000, () -> host.front() instanceof MenuSetting);
            host.back();
            // the stand-in holds this very version: no update dialog was shown
            String offer = app.getString(R.string.app_update_warn_text, "3.0.0");
            // Every dialog shown so far is checked, and one whose text view reads the update offer
            // for that version fails the test.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView text = d.findViewById(R.id.text);
                assertFalse(text != null && offer.contentEquals(text.getText()));
            }

            host.rotate(); // the new screen alone answers the link service
            String texts = host.screenTexts();
            assertTrue(texts, texts.contains(AppRun.USER) && texts.contains(app.getString(R.string.settings))
                    && texts.contains(app.getString(R.string.tab_apps)) && texts.contains(app.getString(R.string.tab_updates)));

            // The key goes to the activity's onKeyDown rather than through host.back(), so the
            // launcher's own Back handling is what raises the dialog.
            host.front().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(host.screenTexts().contains(app.getString(R.string.confirm_exit)));
            host.dialog().findViewById(R.id.btn_cancel).performClick();
            host.pump(100);
            // Cancel must close the dialog without finishing the launcher.
            assertNull(host.dialog());
            assertTrue(host.front() instanceof LaunchActivity);
        } finally {
            webApi.stop();
        }
    }

    /**
     * Each call starts and ends on the launcher page: it taps the entry, waits up to 5 s for the
     * expected screen, goes back, and waits for the launcher again.
     */
    private static void open(AndroidHost host, String app, Class<? extends Activity> screen) {
        AppRun.tapGridApp(host, app);
        host.waitFor(app, 5000, () -> screen.isInstance(host.front()));
        host.back();
        host.waitFor("launcher page", 5000, () -> host.front() instanceof LaunchActivity);
    }
}
