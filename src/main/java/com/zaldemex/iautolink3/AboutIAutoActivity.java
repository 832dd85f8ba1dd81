/*
 * Shows the About screen: the version name read from AppLauncherApp, plus three items that each
 * open GerneralXmlActivity with a screen constant stored under SCREEN_PRM. BaseActivity.onCreate
 * calls setContentView before initControl, so the views already exist when they are looked up
 * here.
 */
package com.zaldemex.iautolink3;

import android.os.Bundle;
import android.widget.TextView;

public class AboutIAutoActivity extends BaseActivity {

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_aboutiauto);
    }

    @Override
    protected void initControl() {
        AppLauncherApp app = AppLauncherApp.getAppContext();
        String ver = app.getVersionName();

        //display version
        TextView view = (TextView) findViewById(R.id.versionText);
        // The version name is passed as a format argument to the version string resource, so the
        // resource decides the wording around it.
        String verStr = this.getResources().getString(R.string.version, ver);

        view.setText(verStr);

        //display Service Terms
        registerItemClickListener(R.id.ServiceTerms, GerneralXmlActivity.SCREEN_SERVICE_TERM);

        //display Privacy Policy
        registerItemClickListener(R.id.PrivacyPolicy, GerneralXmlActivity.SCREEN_PRIVACY_POLICY);

        //display Copyright statement
        registerItemClickListener(R.id.CopyrightStatement, GerneralXmlActivity.SCREEN_LEGAL_NOTICES);
    }

    /**
     * Each item gets its own Bundle. startActivityOnClick attaches a bundle only when it is
     * non-empty, and this one always holds the screen int.
     */
    private void registerItemClickListener(int id, final int value){
        Bundle bundle = new Bundle();
        bundle.putInt(GerneralXmlActivity.SCREEN_PRM, value);
        startActivityOnClick(id, GerneralXmlActivity.class, bundle);
    }

}
