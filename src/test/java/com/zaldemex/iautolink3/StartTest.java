package com.zaldemex.iautolink3;

import static org.junit.Assert.assertTrue;

import com.zaldemex.stubs.AndroidHost;
import com.zaldemex.stubs.WebApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** A fresh start binds the link service, shows the splash, then the login screen. */
    @Test
    public void freshStartReachesLogin() throws Exception {
        WebApiServer webApi = WebApiServer.start(WebApiServer.DEFAULT_PORT);
        try {
            AndroidHost host = new AndroidHost();
            host.launch();
            host.waitFor("login screen", 10000, () -> host.front() instanceof LoginActivity);
            assertTrue(host.front().findViewById(R.id.LoginButton).isShown());
        } finally {
            webApi.stop();
        }
    }
}
