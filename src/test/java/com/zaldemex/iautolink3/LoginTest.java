/*
 * Logs in against a local Web API server and checks that the user's name appears on the launcher
 * page. It also checks that no value stored in the CERTIFICATION_INFO preferences equals the
 * password's MD5.
 */
package com.zaldemex.iautolink3;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zaldemex.iautolinkpro.util.Md5;
import com.zaldemex.stubs.AndroidHost;
import com.zaldemex.stubs.WebApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void loginReachesLauncherPage() throws Exception {
        WebApiServer webApi = WebApiServer.start(WebApiServer.DEFAULT_PORT);
        try {
            AndroidHost host = AppRun.startLoggedIn();
            assertTrue(host.screenTexts().contains(AppRun.USER));
            // The stored session keeps the password (the md5 that the Web API takes) only encrypted.
            assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("CERTIFICATION_INFO",
                    Context.MODE_PRIVATE).getAll().containsValue(Md5.md5(AppRun.PASSWORD)));
        } finally {
            // Stopped in finally so the server never outlives the test, even when an assertion
            // fails.
            webApi.stop();
        }
    }
}
