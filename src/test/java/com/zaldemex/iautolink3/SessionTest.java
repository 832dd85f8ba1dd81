package com.zaldemex.iautolink3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldemex.iautolink.aidl.AutoLinkServiceIF;
import com.zaldemex.iautolinkpro.util.HttpCommunication;
import com.zaldemex.stubs.AndroidHost;
import com.zaldemex.stubs.WebApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The logged-in session: logout from the settings menu, token refresh. Each case ends logged out. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /**
     * Logout from the settings menu brings the login screen back, filled with the last user; the
     * launcher then greets whoever logs in next, not the old user.
     */
    @Test
    public void logoutReturnsToLoginWithLastUser() throws Exception {
        WebApiServer webApi = WebApiServer.start(WebApiServer.DEFAULT_PORT);
        try {
            AndroidHost host = AppRun.startLoggedIn();
            Activity launcher = host.front();
            logOut(host, launcher);
            assertFalse(AutoLinkServiceIF.getCertificationInfo().isCertifiedOK());
            assertEquals(AppRun.USER, ((EditText) host.front().findViewById(R.id.UserNameEditText)).getText().toString());
            assertEquals(AppRun.PASSWORD, ((EditText) host.front().findViewById(R.id.PasswordEditText)).getText().toString());

            AppRun.logIn(host, "driver02", "secondcar");
            host.waitFor("launcher page of driver02", 15000, () -> host.front() == launcher
                    && "driver02".equals(((TextView) launcher.findViewById(R.id.HelloText)).getText().toString()));
            // Logged out again, so the class's other case starts at the login screen.
            logOut(host, launcher);
        } finally {
            webApi.stop();
        }
    }

    /** Settings, Log out, Yes: waits for the login screen. */
    private static void logOut(AndroidHost host, Activity launcher) {
        launcher.findViewById(R.id.Setting).performClick();
        host.waitFor("settings menu", 5000, () -> host.front() instanceof MenuSetting);
        host.front().findViewById(R.id.Logout).performClick();
        host.dialog().findViewById(R.id.btn_ok).performClick();
        host.waitFor("login screen", 5000, () -> host.front() instanceof LoginActivity);
    }

    /**
     * The service renews the token at the Web API, also after a refresh that met a server error; a
     * refresh token the Web API no longer knows logs out.
     */
    @Test
    public void refreshRenewsTokenAndRefusedRefreshLogsOut() throws Exception {
        WebApiServer webApi = WebApiServer.start(WebApiServer.DEFAULT_PORT);
        try {
            AppRun.startLoggedIn();
            String token = AutoLinkServiceIF.getCertificationInfo().getAccessToken();
            AutoLinkServiceIF.refreshAuthenticationSync();
            assertTrue(AutoLinkServiceIF.getCertificationInfo().isCertifiedOK());
            assertNotEquals(token, AutoLinkServiceIF.getCertificationInfo().getAccessToken());

            // The server errs once (no such path answers 404); the next refresh renews the token.
            String serverUrl = HttpCommunication.SERVER_URL;
            HttpCommunication.SERVER_URL = serverUrl + "/down";
            AutoLinkServiceIF.refreshAuthenticationSync();
            HttpCommunication.SERVER_URL = serverUrl;
            AutoLinkServiceIF.refreshAuthenticationSync();
            assertTrue(AutoLinkServiceIF.getCertificationInfo().isCertifiedOK());
            assertNotNull(AutoLinkServiceIF.getCertificationInfo().getAccessToken());

            // A server that no longer knows the session refuses the refresh token.
            webApi.stop();
            webApi = WebApiServer.start(WebApiServer.DEFAULT_PORT);
            AutoLinkServiceIF.refreshAuthenticationSync();
            assertFalse(AutoLinkServiceIF.getCertificationInfo().isCertifiedOK());
        } finally {
            webApi.stop();
        }
    }
}
