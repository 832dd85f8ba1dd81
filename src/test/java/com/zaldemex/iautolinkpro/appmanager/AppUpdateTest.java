/*
 * Checks the in-app update offer. The Web API stub publishes version 3.1.0 under AppUpdateMgr's
 * app name, and after a logged-in start the dialog shows app_update_warn_text filled with that
 * version. Tapping OK sends an ACTION_VIEW intent out of the app.
 */
package com.zaldemex.iautolinkpro.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zaldemex.iautolink3.AppRun;
import com.zaldemex.iautolink3.R;
import com.zaldemex.stubs.AndroidHost;
import com.zaldemex.stubs.WebApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    /** A newer version of the app at the Web API brings the update dialog; OK opens its download. */
    @Test
    public void newerVersionOffersUpdate() throws Exception {
        WebApiServer webApi = WebApiServer.start(WebApiServer.DEFAULT_PORT);
        try {
            webApi.publishAppVersion(AppUpdateMgr.APP_NAME_I_AUTO_LINK, "3.1.0");
            AndroidHost host = AppRun.startLoggedIn();
            String offer = RuntimeEnvironment.getApplication().getString(R.string.app_update_warn_text, "3.1.0");
            host.waitFor("update dialog", 10000, () -> host.screenTexts().contains(offer));
            host.dialog().findViewById(R.id.btn_ok).performClick();
            host.pump(100);
            // The newest outside intent is the one OK sent; its data must end in the Web API's
            // file path for the 3.1.0 apk.
            Intent view = host.outsideIntents.get(host.outsideIntents.size() - 1);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertTrue(view.getDataString(), view.getDataString().endsWith("/files/mb/27002-3.1.0.apk"));
        } finally {
            webApi.stop();
        }
    }
}
