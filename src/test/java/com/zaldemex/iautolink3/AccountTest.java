/*
 * Tests the login screen's paths that end without a login, each against a Web API stub started on
 * the default port and stopped in finally. Each test drives the UI by setting field texts and
 * clicking views, then waits with a timeout for a dialog, a screen change or a toast. Dialog
 * checks go through waitForDialog, which turns a string resource into the text the front activity
 * shows.
 */
package com.zaldemex.iautolink3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.zaldemex.iautolink.aidl.AutoLinkServiceIF;
import com.zaldemex.stubs.AndroidHost;
import com.zaldemex.stubs.WebApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The login screen's ways that do not log in: a refused login, registering, a forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** An empty field is caught on the screen; a wrong password is refused by the Web API. */
    @Test
    public void wrongPasswordShowsLoginFailed() throws Exception {
        WebApiServer webApi = WebApiServer.start(WebApiServer.DEFAULT_PORT);
        try {
            AndroidHost host = AppRun.startAtLogin();
            // An empty password must be refused on the screen, before any request reaches the Web
            // API.
            AppRun.logIn(host, AppRun.USER, "");
            waitForDialog(host, R.string.usre_or_password_empty_warn);
            // The warning is closed with its own OK button so the next login attempt is not
            // blocked by the dialog.
            host.dialog().findViewById(R.id.btn_ok).performClick();
            AppRun.logIn(host, AppRun.USER, "wrong-password");
            waitForDialog(host, R.string.login_failed_warn);
            assertTrue(host.front() instanceof LoginActivity);
            // After the refused login the certification info must still not report a certified
            // state.
            assertFalse(AutoLinkServiceIF.getCertificationInfo().isCertifiedOK());
        } finally {
            webApi.stop();
        }
    }

    /** An existing user name is refused with its message; a new one reaches the send-mail page. */
    @Test
    public void registerReachesSendMailPage() throws Exception {
        WebApiServer webApi = WebApiServer.start(WebApiServer.DEFAULT_PORT);
        try {
            AndroidHost host = AppRun.startAtLogin();
            host.front().findViewById(R.id.RegisterButton).performClick();
            host.waitFor("sign-up screen", 5000, () -> host.front() instanceof SigninActivity);
            // The sign-up activity is kept because its views are read and clicked after dialogs
            // have come and gone.
            Activity signin = host.front();
            ((CheckBox) signin.findViewById(R.id.terms_check_box)).setChecked(true);
            ((EditText) signin.findViewById(R.id.MailEditText)).setText("newdriver@example.com");
            ((EditText) signin.findViewById(R.id.UserNameEditText)).setText(AppRun.USER);
            ((EditText) signin.findViewById(R.id.PasswordEditText)).setText("secret99");
            signin.findViewById(R.id.sign_in_btn).performClick();
            waitForDialog(host, R.string.sign_in_username_exist);

            host.dialog().findViewById(R.id.btn_ok).performClick();
            ((EditText) signin.findViewById(R.id.UserNameEditText)).setText("newdriver");
            signin.findViewById(R.id.sign_in_btn).performClick();
            // The send-mail page appears within the same activity, and findViewById returns null
            // until its button is there.
            host.waitFor("send-mail page", 5000, () -> signin.findViewById(R.id.sendMailBtn) != null);

            signin.findViewById(R.id.sendMailBtn).performClick();
            // Success shows only as a toast, so the wait compares the latest toast text with
            // send_mail_succ.
            host.waitFor("mail sent", 5000, () -> signin.getString(R.string.send_mail_succ).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            webApi.stop();
        }
    }

    /** A wrong captcha shows captchaErrMsg and brings a new one; the right one sends the mail. */
    @Test
    public void forgotPasswordSendsMail() throws Exception {
        WebApiServer webApi = WebApiServer.start(WebApiServer.DEFAULT_PORT);
        try {
            AndroidHost host = AppRun.startAtLogin();
            host.front().findViewById(R.id.ForgotPassowrdButton).performClick();
            host.waitFor("forgot-password screen", 5000, () -> host.front() instanceof ForgotPasswordActivity);
            Activity forgot = host.front();
            ImageView captcha = forgot.findViewById(R.id.code);
            // The captcha image arrives asynchronously; its drawable stays null until it is set.
            host.waitFor("captcha", 5000, () -> captcha.getDrawable() != null);
            // The stub's last captcha text is saved so that a newly issued captcha can be told
            // apart from this one.
            String first = webApi.lastCaptchaText();

            ((EditText) forgot.findViewById(R.id.UserNameMailEditText)).setText(AppRun.USER);
            ((EditText) forgot.findViewById(R.id.et_verifycode)).setText("WRONG");
            forgot.findViewById(R.id.send).performClick();
            waitForDialog(host, R.string.captchaErrMsg);
            // A new captcha counts only when the image is present and the stub's text differs from
            // the first.
            host.waitFor("new captcha", 5000, () -> captcha.getDrawable() != null && !first.equals(webApi.lastCaptchaText()));

            host.dialog().findViewById(R.id.btn_ok).performClick();
            ((EditText) forgot.findViewById(R.id.et_verifycode)).setText(webApi.lastCaptchaText());
            forgot.findViewById(R.id.send).performClick();
            host.waitFor("back at login", 5000, () -> host.front() instanceof LoginActivity);
            assertEquals(forgot.getString(R.string.findPassMsg), ShadowToast.getTextOfLatestToast());
        } finally {
            webApi.stop();
        }
    }

    /**
     * Resolves the resource text on the front activity and waits up to 5000 ms until a dialog is
     * open and that text is on screen.
     */
    private static void waitForDialog(AndroidHost host, int message) {
        String text = host.front().getString(message);
        host.waitFor(text, 5000, () -> host.dialog() != null && host.screenTexts().contains(text));
    }
}
