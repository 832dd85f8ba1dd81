package com.zaldemex.iautolinkpro.authentication;

import android.content.Context;
import android.content.Intent;

import com.zaldemex.iautolink.aidl.AutoLinkServiceIF;
import com.zaldemex.iautolink.aidl.CertificationInfo;
import com.zaldemex.iautolink3.AppLauncherApp;
import com.zaldemex.iautolink3.LaunchActivity;
import com.zaldemex.iautolink3.LoginActivity;
import com.zaldemex.iautolinkpro.util.HttpCommunication;
import com.zaldemex.iautolinkpro.util.JsonUtil;
import com.zaldemex.iautolinkpro.util.Logger;
import com.zaldemex.iautolinkpro.util.Md5;

import org.json.JSONObject;

/**
 * Logs the user in and out. The result is handed to the link service through AutoLinkServiceIF,
 * which stores it and tells every registered screen.
 */
public class Authentication {

    private static final String TAG = "Authentication";

    public static final String WEB_API_LOGIN_IN = "/auth/oauth/v2.0/token";

    private static Authentication instance = new Authentication();

    private Authentication() {
    }

    public static Authentication getInstance() {
        return instance;
    }

    /**
     * Asks the Web API for a token with the user name and the md5 of the password. Only code
     * "1000" counts as success; request errors are thrown to the caller.
     */
    public boolean doAuthentication(String userName, String password, String deviceId) throws Exception {
        String md5Password = Md5.md5(password);
        HttpCommunication communication = new HttpCommunication();
        communication.setRequestUrl(WEB_API_LOGIN_IN);
        communication.addParameter("client_id", AppLauncherApp.CLIENT_ID);
        communication.addParameter("client_secret", AppLauncherApp.CLIENT_SECRET);
        communication.addParameter("grant_type", "password");
        communication.addParameter("username", userName);
        communication.addParameter("password", md5Password);
        communication.addParameter("device_no", deviceId);
        JSONObject json = communication.doHttpPostResponseJSON();
        if (json != null && "1000".equals(JsonUtil.getString(json, "code"))) {
            CertificationInfo cerInfo = new CertificationInfo();
            cerInfo.setUserName(userName);
            cerInfo.setPassWord(md5Password);
            cerInfo.setAccessToken(JsonUtil.getString(json, "access_token"));
            cerInfo.setRefreshToken(JsonUtil.getString(json, "refresh_token"));
            cerInfo.setExpiresIn(JsonUtil.getString(json, "expires_in"));
            cerInfo.setCertifiedStatus(true);
            AutoLinkServiceIF.setCertificationInfo(cerInfo);
            return true;
        }
        Logger.getLogger().w(TAG, "login refused for " + userName);
        return false;
    }

    /**
     * Stores an uncertified CertificationInfo and brings up the login screen. May be called from a
     * worker thread, so the screen is started from the application context in a new task.
     */
    public void logout(Context context) {
        Logger.getLogger().i(TAG, "logout");
        AutoLinkServiceIF.setCertificationInfo(new CertificationInfo());
        // The launcher page behind the login screen still greets the old user: it reloads the
        // greeting and the update list for whoever logs in next when it comes back to the front.
        LaunchActivity.isNeedRefresh = true;

        // A fragment that is already detached hands in null.
        Context appContext = (context != null) ? context.getApplicationContext() : AppLauncherApp.getAppContext();
        Intent intent = new Intent(appContext, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }
}
