package com.zaldemex.iautolink3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.zaldemex.iautolink.aidl.AutoLinkServiceIF;
import com.zaldemex.stubs.AndroidHost;
import com.zaldemex.stubs.WebApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The link service's client stopped before the service answers keeps no binding and no
     * receiver; a fresh start binds the link service, shows the splash, then the login screen.
     */
    @Test
    public void freshStartReachesLogin() throws Exception {
        WebApiServer webApi = WebApiServer.start(WebApiServer.DEFAULT_PORT);
        try {
            AndroidHost host = new AndroidHost();
            Application app = RuntimeEnvironment.getApplication();
            AutoLinkServiceIF.startIAutoLinkKit(app);
            AutoLinkServiceIF.stopIAutoLinkKit(app);
            AutoLinkServiceIF.startIAutoLinkKit(app); // the service exists now: this bind's answer waits
            AutoLinkServiceIF.stopIAutoLinkKit(app);
            assertEquals(shadowOf(app).getBoundServiceConnections(), shadowOf(app).getUnboundServiceConnections());
            assertFalse(shadowOf(app).hasReceiverForIntent(
                    new Intent("com.zaldemex.iautolink.BindFilter").addCategory("android.intent.category.BindFilter")));
            host.launch();
            host.waitFor("login screen", 10000, () -> host.front() instanceof LoginActivity);
            assertTrue(host.front().findViewById(R.id.LoginButton).isShown());
        } finally {
            webApi.stop();
        }
    }
}
