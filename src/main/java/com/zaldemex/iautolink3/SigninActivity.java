package com.zaldemex.iautolink3;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * Account registration: shows SignInFragment, then SendMailFragment once the account is made. The
 * fragments fill the activity's content view, so no layout of its own is needed.
 */
public class SigninActivity extends Activity {

	/**
	 * Set by SignInFragment after a successful registration and read by SendMailFragment; the
	 * password is already the md5 of what the user typed.
	 */
	String emailAddr = "";
	String password = "";
	String userName = "";

	private int warnDialogR = R.layout.warn_dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLauncherApp app = (AppLauncherApp) getApplicationContext();
		app.add(this);
		warnDialogR = DialogStyle.getAlertView(this);

		// After a restart the fragment manager restores the fragment that was showing.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(android.R.id.content, new SignInFragment()).commit();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppLauncherApp app = (AppLauncherApp) getApplicationContext();
		app.remove(this);
	}

	/**
	 * Replaces the sign-in form; Back then leaves the activity.
	 */
	public void showSendMailFragment() {
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new SendMailFragment()).commit();
	}

	/**
	 * 显示错误对话框
	 */
	public void showWarnDialog(String msg) {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		//设置对话框布局
		window.setContentView(warnDialogR);
		TextView tv = (TextView) window.findViewById(R.id.text);
		tv.setText(msg);
		Button ok = (Button) window.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}
}
