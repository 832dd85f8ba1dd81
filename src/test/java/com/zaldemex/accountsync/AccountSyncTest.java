/*
 * Drives the account sync screen end to end under Robolectric, against a local Web API stub that
 * is started first and stopped in a finally block, so a failed assertion does not leave its port
 * held. The single test takes the screen through being offline, not logged in, logged in and
 * reopened. At each stage it checks the dialog texts on screen, which activity is in front and the
 * URL the WebView was last told to load. The page's JavaScript bridge is called by reflection
 * through clickOnAndroid, and each reply is read back as a javascript: URL on the shadow WebView.
 */
package com.zaldemex.accountsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import com.zaldemex.iautolink.aidl.AutoLinkServiceIF;
import com.zaldemex.iautolink3.AppRun;
import com.zaldemex.iautolink3.LoginActivity;
import com.zaldemex.iautolink3.R;
import com.zaldemex.stubs.AndroidHost;
import com.zaldemex.stubs.WebApiServer;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AccountSyncTest {

    /**
     * Offline the screen says so and closes; not logged in it asks to log in (Cancel leaves), and
     * after the login its page gets the token, server, user and version through the bridge (another site
     * gets no token); opened when logged in, it loads the page at once.
     */
    @Test
    public void accountSyncScreen() throws Exception {
        WebApiServer webApi = WebApiServer.start(WebApiServer.DEFAULT_PORT);
        try {
            AndroidHost host = AppRun.startAtLogin();
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // The real network info is kept so it can be put back before the online part; with
            // null set, getActiveNetworkInfo reports no network, which the screen must show as
            // offline.
            NetworkInfo network = cm.getActiveNetworkInfo();
            shadowOf(cm).setActiveNetworkInfo(null);
            host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
            assertTrue(host.screenTexts().contains(host.front().getString(R.string.offlineMsg)));
            ((AlertDialog) host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The offline dialog's positive button must close the screen and leave the login
            // activity in front; pump gives the queued activity change time to run before the
            // check.
            host.pump(200);
            assertTrue(host.front() instanceof LoginActivity);

            shadowOf(cm).setActiveNetworkInfo(network);
            host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
            ((AlertDialog) host.dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            // Cancel on the login question must leave this screen, so the wait ends once any other
            // activity is in front, or fails after 3000 ms.
            host.waitFor("left account sync", 3000, () -> !(host.front() instanceof MainActivity));
            // opened again, the page comes to this screen, not to the first one
            host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
            assertTrue(host.screenTexts().contains(host.front().getString(R.string.loginDialogMsg)));
            // A second start over the already open screen must still end with a single login
            // dialog whose positive button opens the login activity.
            host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)); // and once more over it
            ((AlertDialog) host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            host.waitFor("login screen", 3000, () -> host.front() instanceof LoginActivity);

            AppRun.logIn(host, AppRun.USER, AppRun.PASSWORD);
            // The longer limit covers the login round trip to the stub; both the front activity
            // and the loaded asset URL must match before the wait ends.
            host.waitFor("account sync page", 15000, () -> host.front() instanceof MainActivity
                    && "file:///android_asset/accountsync/index.html".equals(page(host).getLastLoadedUrl()));
            // web is kept from here on, so the later checks expect the refresh to reload this same
            // WebView rather than a new one.
            ShadowWebView web = page(host);
            Object demo = web.getJavascriptInterface("demo");
            Method click = demo.getClass().getMethod("clickOnAndroid", String.class);
            // setAccessible lets the reflective call through even when the bridge class or its
            // method is not public.
            click.setAccessible(true);
            click.invoke(demo, "fillClientVersion"); // the page's own order: the version, then the token
            host.pump(200);
            String version = host.front().getPackageManager().getPackageInfo(host.front().getPackageName(), 0).versionName;
            // With versionName "1.2", the expected URL is
            // javascript:auth3rd.fillClientVersion('1.2').
            assertEquals("javascript:auth3rd.fillClientVersion('" + version + "')", web.getLastLoadedUrl());

            click.invoke(demo, "fetch token");
            host.pump(200);
            String token = AutoLinkServiceIF.getCertificationInfo().getAccessToken();
            assertTrue(token.length() > 0);
            assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().matches(
                    "javascript:auth3rd\\.saveConfigFromAndroid\\('\\Q" + token + "\\E','\\d+','http://127\\.0\\.0\\.1:"
                            + webApi.getPort() + "/accountsync','" + AppRun.USER + "'\\)"));
            click.invoke(demo, "login"); // the page's "Refresh login": it is loaded again and fetches the new token
            // The wait needs both a changed token and the page loaded again, so a token change
            // without the reload still times out.
            host.waitFor("page with the new token", 5000, () -> !token.equals(AutoLinkServiceIF.getCertificationInfo().getAccessToken())
                    && "file:///android_asset/accountsync/index.html".equals(web.getLastLoadedUrl()));
            // The bridge object is fetched again because the reload may register a new one.
            Object reloaded = web.getJavascriptInterface("demo");
            click.invoke(reloaded, "fetch token");
            host.pump(200);
            assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith("javascript:auth3rd.saveConfigFromAndroid('"
                    + AutoLinkServiceIF.getCertificationInfo().getAccessToken() + "','"));
            // File pages must not get universal access from file URLs.
            assertFalse(((WebView) host.front().findViewById(R.id.webView)).getSettings().getAllowUniversalAccessFromFileURLs());
            ((WebView) host.front().findViewById(R.id.webView)).loadUrl("https://example.com/"); // another site gets no token
            click.invoke(demo, "fetch token");
            host.pump(200);
            // No javascript: URL may be loaded while another site is shown, so the last URL stays
            // the site's own.
            assertEquals("https://example.com/", web.getLastLoadedUrl());

            click.invoke(demo, "session ended"); // asks to log in again, on this very screen
            host.pump(200);
            Context owner = host.dialog().getContext();
            // The dialog's context may be wrapped several times; unwrapping stops at the first
            // Activity, which must be the screen in front.
            while (!(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            assertSame(host.front(), owner);
            host.dialog().dismiss();

            // After leaving and opening again while logged in, the page must load at once with no
            // login dialog.
            host.back();
            host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
            assertEquals("file:///android_asset/accountsync/index.html", page(host).getLastLoadedUrl());
        } finally {
            webApi.stop();
        }
    }

    /**
     * Reads the shadow of the WebView in whatever activity is in front when called, so it follows
     * screen changes.
     */
    static ShadowWebView page(AndroidHost host) {
        return shadowOf((WebView) host.front().findViewById(R.id.webView));
    }
}
