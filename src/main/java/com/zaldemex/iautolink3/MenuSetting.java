/*
 * Shows the settings menu. Four rows each open another screen, and a logout button appears only
 * when the device is certified. The page and confirm-dialog layouts are picked from DensityUtil's
 * screen class before any view is looked up. onResume rechecks certification on every return to
 * the screen, asking the bound service when there is one and otherwise reading the stored status
 * from shared preferences. The activity is registered with AppLauncherApp from onCreate until
 * onDestroy.
 */
package com.zaldemex.iautolink3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldemex.iautolink.aidl.AutoLinkServiceIF;
import com.zaldemex.iautolinkpro.authentication.Authentication;

public class MenuSetting extends Activity {
	private RelativeLayout btnDevConnect;
	private RelativeLayout btnAbout;
	private RelativeLayout btnDeviceLogout;
	private RelativeLayout btnHelp;
	private Button btnLogout;

	/**
	 * Default only; setContentView() replaces it with the dialog layout that matches the screen.
	 */
	private int confirmDialogR = R.layout.confrim_dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before the findViewById calls, since the layout it inflates holds the rows and
		// the logout button.
		setContentView();

		AppLauncherApp app = (AppLauncherApp) getApplicationContext();
		// 将当前activity添加到List中统一进行处理
		app.add(this);

		btnDevConnect = (RelativeLayout) findViewById(R.id.DevConnectBtn);
		btnDevConnect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MenuSetting.this, DeviceConnectActivity.class);
				startActivity(intent);

			}

		});

		btnAbout = (RelativeLayout) findViewById(R.id.AboutBtn);
		btnAbout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MenuSetting.this, AboutIAutoActivity.class);
				startActivity(intent);
			}
		});

		btnDeviceLogout = (RelativeLayout) findViewById(R.id.DeviceLogoutBtn);
		btnDeviceLogout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MenuSetting.this, DeviceLogoutActivity.class);
				startActivity(intent);
			}
		});

		btnHelp = (RelativeLayout) findViewById(R.id.ConnectHelpBtn);
		btnHelp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MenuSetting.this, HelpActivity.class);
				startActivity(intent);
			}
		});

		btnLogout = (Button) findViewById(R.id.Logout);
		btnLogout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
                showConfirmLogout();
			}

		});

	}

    /**
     * The body is set after show(), replacing the default dialog content with confirmDialogR.
     */
    private void showConfirmLogout() {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        // *** 主要就是在这里实现这种效果的.        
        window.setContentView(confirmDialogR);        
        TextView tv = (TextView)window.findViewById(R.id.text);
        tv.setText(R.string.logout_confirm);    
        tv.setGravity(Gravity.CENTER);        
        Button ok = (Button) window.findViewById(R.id.btn_ok);
        ok.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // Logout completes on the main thread inside this click handler before the dialog
                // is dismissed and the screen finished.
                Authentication.getInstance().logout(MenuSetting.this);
                dlg.dismiss();
                MenuSetting.this.finish();
                AppLauncherApp.getAppContext().setNeedRefresh(false);
            }});
        Button cancel =  (Button) window.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }});      
    
    }

	/**
	 * Maps the DensityUtil screen class to a page and dialog layout pair, e.g. LANDSCAPE_854
	 * selects the 854x480 pair. LANDSCAPE_1920 reuses the default page with the 1920x1080 dialog.
	 * Any other value falls back to the default page with the 1280x720 dialog.
	 */
	private void setContentView() {

		DensityUtil du = new DensityUtil();
		int iScreenDisplay = du.getDefaultDisplay(this);
		switch (iScreenDisplay) {
		case DensityUtil.LANDSCAPE_800: {
			setContentView(R.layout.activity_menu_setting);
			confirmDialogR = R.layout.confrim_dialog;
			break;
		}
		case DensityUtil.LANDSCAPE_854: {
			setContentView(R.layout.activity_menu_setting_854x480);
			confirmDialogR = R.layout.confrim_dialog_854x480;
			break;
		}
		case DensityUtil.LANDSCAPE_960: {
			setContentView(R.layout.activity_menu_setting_960x540);
			confirmDialogR = R.layout.confrim_dialog_960x540;
			break;
		}
		case DensityUtil.LANDSCAPE_1280: {
			setContentView(R.layout.activity_menu_setting_1280x720);
			confirmDialogR = R.layout.confrim_dialog_1280x720;
			break;
		}
		case DensityUtil.LANDSCAPE_1184: {
			setContentView(R.layout.activity_menu_setting_1184x720);
			confirmDialogR = R.layout.confrim_dialog_1184x720;
			break;
		}
		case DensityUtil.LANDSCAPE_1920: {
			setContentView(R.layout.activity_menu_setting_default);
			confirmDialogR = R.layout.confrim_dialog_1920x1080;
			break;
		}
		case DensityUtil.LANDSCAPE_1794: {
			setContentView(R.layout.activity_menu_setting_1794x1080);
			confirmDialogR = R.layout.confrim_dialog_1794x1080;
			break;
		}
		default: {
			setContentView(R.layout.activity_menu_setting_default);
			confirmDialogR = R.layout.confrim_dialog_1280x720;
			break;
		}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

        boolean isCertifiedOK = false;
	    // While the service is bound it answers directly; otherwise the "CERTSTATUS" flag in
	    // "CERTIFICATION_INFO" is read, defaulting to false. MODE_MULTI_PROCESS makes those
	    // preferences reload values written by another process.
	    if(AutoLinkServiceIF.isBindService()){
	        isCertifiedOK = AutoLinkServiceIF.getCertificationInfo().isCertifiedOK(); 
	    } else {
	        SharedPreferences settings = getSharedPreferences("CERTIFICATION_INFO", Context.MODE_MULTI_PROCESS);
		    if( settings != null){
		          isCertifiedOK =  settings.getBoolean("CERTSTATUS", false);
		    }
	    }
	    
        // Shown when certified; hidden again, as the layout has it, when not.
        if (isCertifiedOK) {
            btnLogout.setVisibility(View.VISIBLE);
        } else {
            btnLogout.setVisibility(View.GONE);
        }
	}

	/**
	 * Removes the entry added in onCreate, so the application's list no longer holds this
	 * activity.
	 */
	@Override
    protected void onDestroy() {
        super.onDestroy();
        AppLauncherApp app = (AppLauncherApp) getApplicationContext();
        // 将当前activity从List移除
        app.remove(this);
    }
}
