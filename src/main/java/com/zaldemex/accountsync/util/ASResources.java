/*
 * Holds the button and dialog texts shown to the user, with English defaults in the fields.
 * initASResources builds one instance, replaces the OK, Cancel, login and offline texts with
 * string resources read from the given activity, and hands the instance to AppConfig. The install
 * and quit messages keep their field defaults.
 */
package com.zaldemex.accountsync.util;

import android.app.Activity;
import android.content.res.Resources;

import com.zaldemex.accountsync.AppConfig;
import com.zaldemex.iautolink3.R;

public final class ASResources {

    String btnOK = "OK";

    String btnCancel = "Cancel";

    String loginDialogMsg = "you need to login before use,wheter login now?";

    String installDialogMsg = "iautoLink not installed,install it now?";

    String quitDialogMsg = "Are you sure to quit the application?";

    String offlineMsg = "The network is current offline,this application can not be used.";

    public String getBtnOK() {
        return btnOK;
    }

    public void setBtnOK(String btnOK) {
        this.btnOK = btnOK;
    }

    public String getBtnCancel() {
        return btnCancel;
    }

    public void setBtnCancel(String btnCancel) {
        this.btnCancel = btnCancel;
    }

    public String getLoginDialogMsg() {
        return loginDialogMsg;
    }

    public void setLoginDialogMsg(String loginDialogMsg) {
        this.loginDialogMsg = loginDialogMsg;
    }

    public String getInstallDialogMsg() {
        return installDialogMsg;
    }

    public void setInstallDialogMsg(String installDialogMsg) {
        this.installDialogMsg = installDialogMsg;
    }

    public String getQuitDialogMsg() {
        return quitDialogMsg;
    }

    public void setQuitDialogMsg(String quitDialogMsg) {
        this.quitDialogMsg = quitDialogMsg;
    }

    public String getOfflineMsg() {
        return offlineMsg;
    }

    public void setOfflineMsg(String offlineMsg) {
        this.offlineMsg = offlineMsg;
    }

    /**
     * Strings come from activity.getResources(), so they follow that activity's resource
     * configuration, such as its locale. Each call builds a fresh instance, so setter changes made
     * on an earlier instance are not carried over.
     */
    public static void initASResources(Activity activity) {
        ASResources asr = new ASResources();
        Resources res = activity.getResources();
        asr.setBtnOK(res.getString(R.string.ok));
        asr.setBtnCancel(res.getString(R.string.cancel));
        asr.setLoginDialogMsg(res.getString(R.string.loginDialogMsg));
        asr.setOfflineMsg(res.getString(R.string.offlineMsg));

        AppConfig.initASResources(asr);
    }
}
