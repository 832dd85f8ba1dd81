package com.zaldemex.iautolink3;

import static org.junit.Assert.assertTrue;

import com.zaldemex.stubs.AndroidHost;
import com.zaldemex.stubs.WebApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void loginReachesLauncherPage() throws Exception {
        WebApiServer webApi = WebApiServer.start(WebApiServer.DEFAULT_PORT);
        try {
            AndroidHost host = AppRun.startLoggedIn();
            assertTrue(host.screenTexts().contains(AppRun.USER));
        } finally {
            webApi.stop();
        }
    }
}
