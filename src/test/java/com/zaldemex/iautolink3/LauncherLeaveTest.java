/*
 * Starts the app at its login screen with a local Web API server running, asks the application
 * object to finish all activities, and checks that the launcher held in LaunchActivity's static
 * field ends up destroyed.
 */
package com.zaldemex.iautolink3;

import static org.junit.Assert.assertTrue;

import com.zaldemex.stubs.AndroidHost;
import com.zaldemex.stubs.WebApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherLeaveTest {

    /** Leaving from the login screen closes the launcher, which never bound its page's services. */
    @Test
    public void leaveFromLoginScreen() throws Exception {
        WebApiServer webApi = WebApiServer.start(WebApiServer.DEFAULT_PORT);
        try {
            AndroidHost host = AppRun.startAtLogin();
            ((AppLauncherApp) host.front().getApplicationContext()).finishAll();
            // Gives the finish calls time to run before the check.
            host.pump(200);
            assertTrue(LaunchActivity.launcher.isDestroyed());
        } finally {
            webApi.stop();
        }
    }
}
