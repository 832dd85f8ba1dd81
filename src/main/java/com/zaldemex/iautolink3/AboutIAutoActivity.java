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
        // ver is null if the package lookup in getVersionName failed.
        String verStr = this.getResources().getString(R.string.version, ver);

        view.setText(verStr);

        //display Service Terms
        registItemClickListener(R.id.ServiceTerms, 1);

        //display Privacy Policy
        registItemClickListener(R.id.PrivacyPolicy, 2);

        //display Copyright statement
        registItemClickListener(R.id.CopyrightStatement, 3);
    }

    private void registItemClickListener(int id, final int value){
        Bundle bundle = new Bundle();
        bundle.putInt("screen", value);
        startActivityOnClick(id, GerneralXmlActivity.class, bundle);
    }

}
