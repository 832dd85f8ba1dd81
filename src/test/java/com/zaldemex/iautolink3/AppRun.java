package com.zaldemex.iautolink3;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldemex.stubs.AndroidHost;

/** Test steps shared by the tests: a person's way through the app's screens. */
public final class AppRun {

    public static final String USER = "driver01";
    public static final String PASSWORD = "drive2024";

    private AppRun() {
    }

    /** Starts the app and waits for its login screen. */
    public static AndroidHost startAtLogin() {
        AndroidHost host = new AndroidHost();
        host.launch();
        host.waitFor("login screen", 10000, () -> host.front() instanceof LoginActivity);
        return host;
    }

    /** Types the user and password on the login screen and taps Log in. */
    public static void logIn(AndroidHost host, String user, String password) {
        LoginActivity login = (LoginActivity) host.front();
        ((EditText) login.findViewById(R.id.UserNameEditText)).setText(user);
        ((EditText) login.findViewById(R.id.PasswordEditText)).setText(password);
        login.findViewById(R.id.LoginButton).performClick();
    }

    /** Starts the app, logs in as the stand-in's user and waits for the launcher page. */
    public static AndroidHost startLoggedIn() {
        AndroidHost host = startAtLogin();
        logIn(host, USER, PASSWORD);
        host.waitFor("launcher page", 15000, () -> host.front() instanceof LaunchActivity
                && host.front().findViewById(R.id.HelloText) != null
                && USER.equals(((TextView) host.front().findViewById(R.id.HelloText)).getText().toString()));
        return host;
    }

    /** Taps the launcher grid's entry whose title reads app. */
    public static void tapGridApp(AndroidHost host, String app) {
        gridItem(host.front().getWindow().getDecorView(), app).findViewById(R.id.image).performClick();
    }

    private static View gridItem(View v, String app) {
        if (v.getId() == R.id.title && app.equals(((TextView) v).getText().toString())) {
            return (View) v.getParent();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = gridItem(((ViewGroup) v).getChildAt(i), app);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
