/*
 * Runs the launcher with no active network and a local Web API server up. After login the launcher
 * page must show its offline warning. Once that is dismissed, tapping the AccountSync entry must
 * leave the launcher in front and raise a network error toast.
 */
package com.zaldemex.iautolink3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.zaldemex.stubs.AndroidHost;
import com.zaldemex.stubs.WebApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LauncherOfflineTest {

    /** With no network the launcher page warns, and AccountSync stays closed and says why. */
    @Test
    public void offlineLauncherWarns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This is set before the app starts, so the app never sees an active network during the
        // run.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        WebApiServer webApi = WebApiServer.start(WebApiServer.DEFAULT_PORT);
        try {
            AndroidHost host = AppRun.startLoggedIn();
            assertTrue(host.screenTexts().contains(app.getString(R.string.Launcher_offline_warn)));
            // Closes the warning before the grid is tapped.
            host.dialog().findViewById(R.id.btn_ok).performClick();
            AppRun.tapGridApp(host, "AccountSync");
            host.pump(300);
            assertTrue(host.front() instanceof LaunchActivity);
            assertEquals("Network Error!Failed to connect to server.", ShadowToast.getTextOfLatestToast());
        } finally {
            webApi.stop();
        }
    }
}
