/*
 * Collects a username and password, checks them on a background thread, and on success saves the
 * login and sends the user wherever the launching intent asked. onCreate reads the launch extras
 * and restores the last saved login. The login button starts an authentication worker and a
 * 20-second watchdog. Either of them reports failure by posting messages to MyHandler, so the
 * dialogs change on the main thread. The activity stays registered with AppLauncherApp for its
 * lifetime, and the back key offers to quit the whole app instead of closing this screen.
 */
package com.zaldemex.iautolink3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldemex.iautolink.aidl.AutoLinkServiceIF;
import com.zaldemex.iautolinkpro.authentication.Authentication;
import com.zaldemex.iautolinkpro.util.AESUtil;
import com.zaldemex.iautolinkpro.util.Logger;
import com.zaldemex.iautolinkpro.util.WebApiHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends Activity {
	/**
	 * 20 * 1000 = 20000 ms, the time the watchdog thread sleeps before checking whether
	 * authentication is still running.
	 */
	private static final int LOGIN_TIMEOUT = 20 * 1000;

	/**
	 * Message codes handled by MyHandler. The failure path sends STOP_LOADING_DIALOG before
	 * SHOW_LOGIN_FAILED, so the spinner is gone before the warning appears.
	 */
	private static final int STOP_LOADING_DIALOG = 0;
	private static final int SHOW_LOGIN_FAILED = 1;

	public static final String PRM_APP_TO_START = "AppToStart";
	public static final String StartForm = "StartForm";

	/**
	 * Compared with the StartForm extra after a successful login; a value of 1 sends the task to
	 * the back instead of launching anything.
	 */
	public static int START_FROM_SERVICE = 1;
	public static final String ActionName = "ActionName";
	public static final String SubApp = "SubApp";

	private static final String TAG = "LoginActivity";
	private String appToStartPackageName;
	/**
	 * These layout ids start as defaults and are replaced in setContentView() according to
	 * DialogStyle and the screen width.
	 */
	private int confirm_exit_dialog = R.layout.confrim_exit_dialog;
	private int mStartFrom = 0;
	private String mActionName;
	private int warnDialogR = R.layout.warn_dialog;
	private int loginL = R.layout.activity_login_default;
	private boolean mIsSubApp;
	private Handler mHandler;

	/**
	 * Both constants are 100, so onActivityResult can compare the returned result code against the
	 * request constant.
	 */
	public static final int START_FIND_PW_REQ = 100;
	public static final int SEND_FIND_PW_RES = 100;

	/**
	 * Read from the "resultCode" extra, 0 when absent, and handed back through setResult after a
	 * successful login.
	 */
	private int resCode;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is tested, so any result of 100 shows the password-recovery message
		// whatever the request code was.
		if (START_FIND_PW_REQ == resultCode) {
			// 找回密码成功之后，显示提示信息；
            showFindPasswordMsg();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

    private void showFindPasswordMsg() {
        // p.s. 这里暂时做统一处理，显示找回密码成功信息；
        Toast.makeText(this, R.string.findPassMsg, Toast.LENGTH_LONG).show();
    }

    /**
     * Runs only for presses the activity itself receives, i.e. ones no view consumed, and hides
     * the soft keyboard for them; manager is set in onCreate.
     */
    @Override
	public boolean onTouchEvent(MotionEvent event) { // 触屏事件
		if (event.getAction() == MotionEvent.ACTION_DOWN) { // 按下
			if (this.getCurrentFocus() != null) { // 当前视图不为空

				if (this.getCurrentFocus().getWindowToken() != null) // 视图 Token不为空
					manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

			}
		}
		return super.onTouchEvent(event);
	}


	@Override
	@RequiresApi(api = Build.VERSION_CODES.M)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Permissions are requested first, before the layout is built; the request is asynchronous
		// and nothing below waits for its answer.
		openPermission();

		// The handler is created here on the main thread, so messages posted by the worker and
		// watchdog threads are handled on it.
		mHandler = new MyHandler(this);
		manager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

		resCode = getIntent().getIntExtra("resultCode", 0);

		// Auto link starting
		if (!AutoLinkServiceIF.isBindService()) {
			AutoLinkServiceIF.startIAutoLinkKit(this);
		}

		// Registration lets finishAll() in the exit dialog close this activity along with the
		// others; onDestroy removes it again.
		AppLauncherApp app = (AppLauncherApp) getApplicationContext();
		// 将当前activity添加到List中统一进行处理
		app.add(this);
		
		Intent intent = getIntent();

		Bundle extras = null;
		if (intent != null) {
			extras = intent.getExtras();
		}

		// Absent keys keep the defaults (null package and action, StartForm 0, SubApp false),
		// which after login selects the startAction branch.
		if (extras != null) {
			appToStartPackageName = extras.getString(PRM_APP_TO_START);
			mStartFrom = extras.getInt(StartForm);
			mActionName = extras.getString(ActionName);
			mIsSubApp = extras.getBoolean(SubApp);
		}

		// Order matters: the layout must be inflated before findView looks up its widgets, and
		// initUserNamePassword writes into those widgets.
		setContentView();

		findView();

		initUserNamePassword();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The loading dialog is null until login has been pressed; a dialog still showing is
		// dismissed so its window does not outlive the activity.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		AppLauncherApp app = (AppLauncherApp) getApplicationContext();
		// 将当前activity从List移除
		app.remove(this);
	}

	/**
	 * Shows the quit prompt; the body is replaced after show() with the layout chosen in
	 * setContentView().
	 */
	private void showConfirmDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		// *** 主要就是在这里实现这种效果的.
		window.setContentView(confirm_exit_dialog);
		TextView tv = (TextView) window.findViewById(R.id.text);
		tv.setText(R.string.confirm_exit);
		tv.setGravity(Gravity.CENTER);
		Button ok = (Button) window.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();

				// 按确认退出时，关闭所有已打开app；
				AppLauncherApp app = (AppLauncherApp)getApplicationContext();
				// finishAll closes the activities registered with the application, then
				// System.exit(0) ends the process.
				app.finishAll();
				System.exit(0);
			}
		});
		Button cancel = (Button) window.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		// Back is consumed here and turned into the quit prompt.
		case KeyEvent.KEYCODE_BACK:
			showConfirmDialog();
			flag = true;
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	private void setContentView() {
		confirm_exit_dialog = DialogStyle.getConfirmView(this);
		warnDialogR = DialogStyle.getAlertView(this);

		// Width in density-independent units picks the layout: 1280 px at density 2.0 gives 640,
		// at least 480, so the 480x800 layout is used; 720 px at density 2.0 gives 360 and keeps
		// the default.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		if ((dm.widthPixels / dm.density) >= 480) {
			loginL = R.layout.activity_login_density_480x800;
		}
		setContentView(loginL);
	}

	private void findView() {
		userNameEditText = (EditText) findViewById(R.id.UserNameEditText);
		passwordEditText = (EditText) findViewById(R.id.PasswordEditText);
		loginButton = (Button) findViewById(R.id.LoginButton);
		loginButton.setOnClickListener(loginButtonListener);
		registerButton = (Button) findViewById(R.id.RegisterButton);
		registerButton.setOnClickListener(registerButtonListener);
		// 密码遗忘事件监听；
        forgotPasswordButton = (Button) findViewById(R.id.ForgotPassowrdButton);
        forgotPasswordButton.setOnClickListener(forgotPasswordButtonListener);
	}

	/**
	 * Fills the fields from the "LOGIN_USER_PASSWORD" preferences written after the last
	 * successful login. An empty stored password is not decrypted and leaves the field empty. The
	 * cursor is placed after the username.
	 */
	private void initUserNamePassword() {
		String lastUserName = "";
		String lastPassword = "";
		SharedPreferences settings = this.getSharedPreferences("LOGIN_USER_PASSWORD",
				Activity.MODE_PRIVATE);
		if (settings != null) {
			lastUserName = settings.getString("LAST_USERNAME", "");
			String lastPasswordEnc = settings.getString("LAST_PASSWORD", "");
			if ((lastPasswordEnc != null) && (!lastPasswordEnc.equals(""))) {
				lastPassword = AESUtil.decrypt(lastPasswordEnc);
			}
		}
		userNameEditText.setText(lastUserName);
		userNameEditText.setSelection(lastUserName.length());
		passwordEditText.setText(lastPassword);

	}

	/**
	 * True for a missing view or empty text; text of only spaces counts as filled in.
	 */
	private boolean checkEditTextIsEmpty(EditText et) {
		if ((et == null) || (et.getText() == null) || (et.getText().toString() == null)
				|| (et.getText().toString().equals(""))) {
			return true;
		}
		return false;
	}

	private EditText userNameEditText;
	private EditText passwordEditText;
	private Button loginButton;
	private Button registerButton;
    private Button forgotPasswordButton;
	private LoadingDialog loadingDialog;
	private InputMethodManager manager = null;

	/**
	 * Returns false only for a null or blank action; otherwise it returns true, even when
	 * startActivity throws and the exception is logged.
	 */
	private boolean startAction(String actionName) {
		if (actionName == null || actionName.trim().length() == 0)
			return false;
		Intent it;
		try {
			it = new Intent();
			it.setAction(actionName);
			startActivity(it);
		} catch (Exception e) {
			Logger.getLogger().e(TAG, "startAction faield", e);
		}

		return true;
	}


	/**
	 * The NEW_TASK, CLEAR_TOP, SINGLE_TOP and REORDER_TO_FRONT flags bring an existing instance of
	 * the app forward instead of stacking a new one; false is returned only for a null or blank
	 * package name.
	 */
	private boolean startApl(String packageName, String className) {
		if (packageName == null || packageName.trim().length() == 0)
			return false;

		Intent it;
		try {
			it = this.getPackageManager().getLaunchIntentForPackage(packageName);

			it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

			startActivity(it);
		} catch (Exception e) {
			Logger.getLogger().e(TAG, "startApl failed", e);
		}

		return true;
	}

	@RequiresApi(api = Build.VERSION_CODES.M)
	private void openPermission() {
		List<String> mPermissionList = new ArrayList<>();
		addPermission(mPermissionList, "android.permission.ACCESS_WIFI_STATE");
		addPermission(mPermissionList, "android.permission.CHANGE_WIFI_STATE");
		addPermission(mPermissionList, "android.permission.CHANGE_NETWORK_STATE");
		addPermission(mPermissionList, "android.permission.INTERNET");
		addPermission(mPermissionList, "android.permission.ACCESS_NETWORK_STATE");
		addPermission(mPermissionList, "android.permission.READ_PHONE_STATE");
		addPermission(mPermissionList, "android.permission.WRITE_EXTERNAL_STORAGE");
		addPermission(mPermissionList, "android.permission.GET_TASKS");
		addPermission(mPermissionList, "android.permission.WAKE_LOCK");
		addPermission(mPermissionList, "android.permission.RECEIVE_BOOT_COMPLETED");
		addPermission(mPermissionList, "android.permission.MOUNT_UNMOUNT_FILESYSTEMS");
		addPermission(mPermissionList, "android.permission.BLUETOOTH");
		addPermission(mPermissionList, "android.permission.BLUETOOTH_ADMIN");
		addPermission(mPermissionList, "android.permission.NFC");
		addPermission(mPermissionList, "android.permission.WRITE_SETTINGS");
		addPermission(mPermissionList, "android.permission.PACKAGE_USAGE_STATS");

		// Only permissions not yet granted were collected, so nothing is requested when all are
		// held; the request code is 1.
		int size = mPermissionList.size();
		if (size > 0) {
			String[] permissions = new String[size];
			mPermissionList.toArray(permissions);
			ActivityCompat.requestPermissions(this, permissions, 1);
		}
	}

	private void addPermission(List<String> permissionList, String permissionName) {
		if (ContextCompat.checkSelfPermission(this, permissionName) != PackageManager.PERMISSION_GRANTED) {
			permissionList.add(permissionName);
		}
	}

	/**
	 * Checks that both fields are filled, shows the loading dialog, then runs authentication on
	 * its own thread next to a watchdog thread.
	 */
	View.OnClickListener loginButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if (checkEditTextIsEmpty(userNameEditText) || checkEditTextIsEmpty(passwordEditText)) {
				showWarnDialog(getString(R.string.usre_or_password_empty_warn));
				return;
			}

			loadingDialog = new LoadingDialog(LoginActivity.this,
					getString(R.string.in_login_dialog_text));
			// Touches outside the dialog do not close it while authentication runs.
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.show();

			final Thread authenticationThread = new Thread(authenticationRunnable);
			authenticationThread.start();

			// 20秒后，停止登录校验
			final Thread checkTimeOut = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(LOGIN_TIMEOUT);
					} catch (InterruptedException e) {
						Logger.getLogger().e(TAG, "sleep failed", e);
					}
					// A worker still running after 20000 ms is interrupted. Failure is shown only
					// if the service does not already report certification OK; a worker that
					// finished in time reports its own result.
					if (authenticationThread.isAlive()) {
						authenticationThread.interrupt();
						if (!AutoLinkServiceIF.getCertificationInfo().isCertifiedOK()) {
							mHandler.obtainMessage(STOP_LOADING_DIALOG).sendToTarget();
							mHandler.obtainMessage(SHOW_LOGIN_FAILED).sendToTarget();
						}
					}

				}

			});
			checkTimeOut.start();

		}

	};

	Runnable authenticationRunnable = new Runnable() {
		@Override
		public void run() {
			// Runs on the worker thread; an exception from doAuthentication leaves login_result
			// false and falls through to the failure branch.
			boolean login_result = false;
			String imei = AppLauncherApp.getAppContext().getDeviceId_2();
			try {
				login_result = Authentication.getInstance().doAuthentication(
						userNameEditText.getText().toString(), passwordEditText.getText()
								.toString(), imei);
				Logger.getLogger().d(TAG, "login result: " + login_result);
			} catch (Exception e) {
				Logger.getLogger().e(TAG, "login failed", e);
			}
			if (login_result) {
				// 同步平台
                WebApiHelper helper = new WebApiHelper(LoginActivity.this);
                helper.syncDevicePlatform();
                // 同步AppSyncInfo
                helper.syncAppSyncInfo();
                // 获取DeviceInfo
                helper.getUserDeviceInfo();

				SharedPreferences settings = getSharedPreferences(
						"LOGIN_USER_PASSWORD", Activity.MODE_PRIVATE);
				Editor editor = settings.edit();
				// Clearing first leaves only the two keys below in the file. The password is
				// stored through AESUtil.encrypt and read back with AESUtil.decrypt in
				// initUserNamePassword.
				editor.clear().commit();
				editor.putString("LAST_USERNAME", userNameEditText.getText().toString());
				editor.putString("LAST_PASSWORD",
						AESUtil.encrypt(passwordEditText.getText().toString()));
				editor.commit();
				// The next step comes from the launch extras. StartForm equal to 1 sends the task
				// to the back, SubApp launches appToStartPackageName, and otherwise the ActionName
				// extra is started as an intent action.
				if (mStartFrom == START_FROM_SERVICE) {
					moveTaskToBack(true);
				} else if (mIsSubApp) {
					startApl(appToStartPackageName, null);
					Logger.getLogger().d("Test", "start package:" + appToStartPackageName);
				} else {
					startAction(mActionName);
					Logger.getLogger().d("Test", "start action:" + mActionName);
				}

				// 返回isLoginEnter参数设置为true，表示登录成功
				Intent intent = new Intent();
				intent.putExtra("isLoginEnter", true);

				// The caller gets resCode with isLoginEnter set to true, then this screen closes.
				setResult(resCode, intent);

				finish();

			} else {
				// Dismiss is queued before the warning, and MyHandler handles them in that order.
				mHandler.obtainMessage(STOP_LOADING_DIALOG).sendToTarget();
				mHandler.obtainMessage(SHOW_LOGIN_FAILED).sendToTarget();
			}
		}
	};

	View.OnClickListener registerButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, SigninActivity.class);
			startActivity(intent);
		}
	};

	// 忘记密码监听器
    View.OnClickListener forgotPasswordButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(LoginActivity.this, ForgotPasswordActivity.class);
            // The result comes back through onActivityResult, which shows the recovery message for
            // result code 100.
            startActivityForResult(intent, START_FIND_PW_REQ);
        }

    };

	/**
	 * Holds the activity only weakly, so queued messages do not keep a destroyed activity alive;
	 * messages that arrive after it has been collected are dropped.
	 */
	static class MyHandler extends Handler {
		private WeakReference<LoginActivity> mOuter;
		public MyHandler(LoginActivity outer) {
			mOuter = new WeakReference<LoginActivity>(outer);
		}

	    @Override
	    public void handleMessage(Message msg) {
	    	LoginActivity outer = mOuter.get();
	    	if (outer != null) {
	    		switch (msg.what) {
		        case STOP_LOADING_DIALOG:
		            if (outer.loadingDialog.isShowing()) {
		            	outer.loadingDialog.dismiss();
		            }
		            break;
		        case SHOW_LOGIN_FAILED:
		        	outer.showWarnDialog(outer.getString(R.string.login_failed_warn));
		        	break;
	            default:
	                super.handleMessage(msg);
	                break;
		        }
	    	}
	    }
	}

	/**
	 * Follows the same custom-body pattern as showConfirmDialog, using warnDialogR and a single OK
	 * button that only closes the dialog.
	 */
	private void showWarnDialog(String message) {
		final AlertDialog dlg = new AlertDialog.Builder(LoginActivity.this).create();
		dlg.show();
		Window window = dlg.getWindow();

		// *** 主要就是在这里实现这种效果的.

		window.setContentView(warnDialogR);

		TextView tv = (TextView) window.findViewById(R.id.text);
		tv.setGravity(Gravity.CENTER);
		tv.setText(message);
		Button ok = (Button) window.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}

}
