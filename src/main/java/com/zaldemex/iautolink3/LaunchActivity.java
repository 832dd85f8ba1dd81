/*
 * Main launcher screen. Once the link service is bound and the user is certified, it shows a
 * two-page pager: a grid of apps from the apps XML, and a list of installed apps whose XML version
 * is newer than the installed one. Startup starts in onCreate, in RequestListener when the service
 * connects later, or in onActivityResult after login, and the certified paths end in
 * initLauncherPage. That method binds the sync and download services, inflates layouts chosen by
 * screen size, registers the broadcast receivers and starts a background update check. Background
 * results reach the UI through MyHandler messages, and download-finished broadcasts become sync
 * missions on the bound SyncService.
 */
package com.zaldemex.iautolink3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldemex.accountsync.util.AndroidAppUtil;
import com.zaldemex.iautolink.aidl.AbstractNetStatusListener;
import com.zaldemex.iautolink.aidl.AutoLinkServiceIF;
import com.zaldemex.iautolink.aidl.CertificationInfo;
import com.zaldemex.iautolink3.nfc.NfcActivity;
import com.zaldemex.iautolinkpro.appmanager.AppUpdateInfo;
import com.zaldemex.iautolinkpro.appmanager.AppUpdateMgr;
import com.zaldemex.iautolinkpro.appmanager.AppsInfoXmlMgr;
import com.zaldemex.iautolinkpro.appmanager.AppsXmlAppItemInfo;
import com.zaldemex.iautolinkpro.appmanager.PackageChangeReceiver;
import com.zaldemex.iautolinkpro.common.CertificateManager;
import com.zaldemex.iautolinkpro.database.IAutoUpdateDBManager;
import com.zaldemex.iautolinkpro.database.dto.AppDownloadInfoDTO;
import com.zaldemex.iautolinkpro.database.dto.PfmDownloadInfoDTO;
import com.zaldemex.iautolinkpro.service.DownService;
import com.zaldemex.iautolinkpro.service.SyncService;
import com.zaldemex.iautolinkpro.util.HttpCommunication;
import com.zaldemex.iautolinkpro.util.IAutoUtils;
import com.zaldemex.iautolinkpro.util.ImageProcess;
import com.zaldemex.iautolinkpro.util.Logger;
import com.zaldemex.iautolinkpro.websocket.WebSocketSyncManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself with AppLauncherApp in onCreate and removes itself in onDestroy, so finishAll
 * in the exit dialog can close it along with the other registered activities.
 */
public class LaunchActivity extends Activity
{
	private final static String TAG = "LaunchActivity";

	/**
	 * Created in onCreate as a MyHandler; the update-check thread and SyncPfmReceiver post
	 * messages to it so dialogs and toasts are shown from handleMessage.
	 */
	private Handler mHandler;

	private LayoutInflater gridviewinflater;
	private LayoutInflater listinflater;

	private PackageManager pm;

	private RequestListener mRequestListener;
	private AppUpdateInfo iAutoLinkUpdateInfo;
	/**
	 * Reused by every grid item's touch listener to receive the button's on-screen bounds during
	 * ACTION_MOVE, so no new Rect is made per event.
	 */
	private Rect rect = new Rect();

	/**
	 * Message codes dispatched in MyHandler.handleMessage.
	 */
	private final static int REFRESH_APP_INFO = 0;
	private final static int SHOW_APP_UPDATE_DIALOG = 1;
	private final static int SHOW_TOAST_MSG = 2;

	/**
	 * A set flag is consumed by onResume, which calls refreshUpdateList and clears it, so each
	 * request causes one refresh.
	 */
	public static boolean isNeedRefresh = false;

	private SyncService syncService;
	DownService mDownService;
	protected IntentFilter mFilter;
	protected BroadcastReceiver mReceiver;

	private DownloadAppStatusReceiver appStatusReceiver;
	private DownloadPfmStatusReceiver pfmStatusReceiver;
	private SyncPfmReceiver syncPfmReceiver;
	private PackageChangeReceiver packageChangeReceiver;
	/**
	 * Actions of the status broadcasts handled by DownloadAppStatusReceiver and
	 * DownloadPfmStatusReceiver.
	 */
	public static final String ACTION_BRO_APP_STATUS = "com.zaldemex.iautolinkpro.downservice.appstatus";
	public static final String ACTION_BRO_PFM_STATUS = "com.zaldemex.iautolinkpro.downservice.pfmstatus";
	private IntentFilter appStatusFilter;
	private IntentFilter pfmStatusFilter;
	private IntentFilter syncPfmFilter;

	// global static object
	public static LaunchActivity launcher;

	/* for Pager and Adapter */
	private ViewPager viewPager;
	private ImageView pageBar;
	/**
	 * Half the screen width in pixels, set in setContentView(); it is both the width of the page
	 * indicator bar and how far the bar slides between the two pages.
	 */
	private int pageBarMoveMax;

	/* view of types of apps */
	private View gridViewRL;

	private View updateListViewRL;

	/* for ActionBar */
	private Button appBtn;
	private Button updateBtn;

	private AppInfoAdapter gridViewAdapter;
	private ListViewAdapter listViewAdapter;
	private GridView mGridView;

	private TextView helloText;

	private static final String APP_SHOW_NUM = "iAutoUpdate";

	/**
	 * These two values double as ViewPager page indices: page 0 is the app grid and page 1 the
	 * update page.
	 */
	private int SHOW_APPS_TYPE_ALL = 0;
	private int SHOW_APPS_TYPE_UPDATE = 1;

	/**
	 * Counts that the adapters report from getCount; refreshAppsInfo sets them right after
	 * swapping in the lists, so they match the list sizes.
	 */
	private int mAppCount = 0;
	private int mUpdateCount = 0;
	private int mShowAppsType = SHOW_APPS_TYPE_ALL;

	/**
	 * Replaced as a whole by refreshAppsInfo; adapters and click listeners always index into
	 * whichever list is current at the time they run.
	 */
	private List<AppsXmlAppItemInfo> mAppInfoList = new ArrayList<AppsXmlAppItemInfo>();;
	private List<AppsXmlAppItemInfo> mAppUpdateList = new ArrayList<AppsXmlAppItemInfo>();;

	/**
	 * Default layout ids; setContentView() overwrites the grid, list and dialog ids by screen
	 * category before initLauncherPage inflates anything.
	 */
	private int gridViewL = R.layout.launchergridview;
	private int screenL = R.layout.launcherscreen_default;
	private int updateListViewL = R.layout.launcherupdatelistview;
	/**
	 * Top margin of the page bar in dip, converted with getPixels; setContentView() raises it to
	 * 120 for screens between 480 and 720 dip wide.
	 */
	private int actionBarTop = 80;
	private int warnDialogR = R.layout.warn_dialog;
	private int confirm_exit_dialog = R.layout.confrim_exit_dialog;
	private int confirmDialogR = R.layout.confrim_dialog;

	/* Button for settings */
	private Button btnSetting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.getLogger().i(TAG, "LaunchActivity onCreate");
		super.onCreate(savedInstanceState);

		// Registering with the application lets finishAll in the exit dialog close this activity
		// with the others.
		AppLauncherApp app = (AppLauncherApp) getApplicationContext();
		app.add(this);

		// The handler must exist before initLauncherPage starts the update-check thread, which
		// posts SHOW_APP_UPDATE_DIALOG to it.
		mHandler = new MyHandler(this);
		launcher = this;
		WebSocketSyncManager.getInstance();
		AppsInfoXmlMgr.updateAppInfo();
		CertificateManager.getInstance().asyncDownloadAPICertificate();
		// The splash layout stays until initLauncherPage sets the launcher screen through
		// setContentView().
		setContentView(R.layout.splash);
		mRequestListener = new RequestListener();

		confirm_exit_dialog = DialogStyle.getConfirmView(this);

		// Registered before the binding check so that a connection completing later still reaches
		// RequestListener.onConnectIAutoLinkService, which continues startup.
		AutoLinkServiceIF.registerNetStateListener(mRequestListener);


		//Check whether iAutoLink has started.
		if (!AutoLinkServiceIF.isBindService()) {
			// Not bound yet: the kit is started here and the rest of startup waits for
			// RequestListener.onConnectIAutoLinkService.
			Logger.getLogger().d("start", "----------------------start no service------------------");
			AutoLinkServiceIF.startIAutoLinkKit(LaunchActivity.this);
		} else {
			Logger.getLogger().d("start", "----------------------start with service------------------");
			if( AutoLinkServiceIF.getCertificationInfo().isCertifiedOK() )
				initLauncherPage();
			else {
				Logger.getLogger().d(TAG, "start login from  Launcher oncreate");

				// if user does not certified, start the login activity.
				Intent intent = new Intent();
				// After login, a result code of 201 makes onActivityResult call initLauncherPage.
				intent.putExtra("resultCode", 201);
				intent.setClass(LaunchActivity.this, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				startActivityForResult(intent, 201);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.getLogger().d("YSH", "onResume");
		if(isNeedRefresh)
		{
			refreshUpdateList();
			isNeedRefresh = false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		super.onKeyDown(keyCode, event);
		// Every key is reported as handled (true) except Back when it pops a fragment from the
		// back stack.
		boolean bReturn = true;

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// On the update page, Back first unwinds the fragment back stack and asks to exit only
			// when the stack is empty; on the app grid it always asks.
			if (null != viewPager && viewPager.getCurrentItem() == 1)
			{
				if(getFragmentManager().getBackStackEntryCount() == 0){
					showConfirmDialog();
				}
				else
				{
					getFragmentManager().popBackStack();
					bReturn = false;
				}
				 
			}
			else {
				showConfirmDialog();
			}

		}

		return bReturn;
	}

	private void showConfirmDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(LaunchActivity.this)
				.create();
		// The dialog is shown before setContentView because AlertDialog builds its own content
		// when first shown; replacing the window content afterwards keeps the custom layout.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(confirm_exit_dialog);

		// set text info
		TextView tv = (TextView) window.findViewById(R.id.text);
		tv.setText(R.string.confirm_exit);
		tv.setGravity(Gravity.CENTER);

		// set "确定"Button
		Button ok = (Button) window.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				AppLauncherApp app = (AppLauncherApp) getApplicationContext();
				// finishAll closes the activities registered with the application, then
				// System.exit(0) ends the whole process.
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

	private void showToastMsg(Message msg) {
		// arg1 carries a string resource id, as set by SyncPfmReceiver.
		Toast.makeText(LaunchActivity.this, msg.arg1, Toast.LENGTH_LONG).show();
	}

	private void refreshUpdateList() {
		// helloText is only non-null after initLauncherPage has run, so before that this does
		// nothing; the fragment is looked up in the launcher screen layout.
		if (null != helloText) {
			if (AutoLinkServiceIF.isBindService()
					&& AutoLinkServiceIF.getCertificationInfo().isCertifiedOK()) {
				helloText.setText(AutoLinkServiceIF.getCertificationInfo()
						.getUserName());

				PagerRightFragment pagerRightFrag = (PagerRightFragment) getFragmentManager()
						.findFragmentById(R.id.pagerRightfragment);
				pagerRightFrag.refreshDeviceListPage();
			}
		}
	}

	/**
	 * Converts dip to whole pixels; applyDimension returns a float that the cast truncates, e.g. 8
	 * dip at density 1.5 gives 12 px, and at density 1.33 gives 10.64 and so 10 px.
	 */
	private int getPixels(int dipValue) {
		Resources r = getResources();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dipValue, r.getDisplayMetrics());
	}

	/**
	 * Full setup of the launcher screen, reached from onCreate and RequestListener when the user
	 * is certified, and from onActivityResult when login returns 201.
	 */
	private void initLauncherPage() {
		// Both services are bound with BIND_AUTO_CREATE; syncService and mDownService are filled
		// asynchronously in onServiceConnected and stay null until then.
		Intent it = new Intent(LaunchActivity.this, SyncService.class);
		bindService(it, syncServiceConnection, Context.BIND_AUTO_CREATE);

		Intent itD = new Intent(LaunchActivity.this, DownService.class);
		bindService(itD, mDownConnection, Context.BIND_AUTO_CREATE);

		// Must run before any findViewById below: it picks the layouts, pageBarMoveMax and
		// actionBarTop, then sets the launcher content view.
		setContentView();

		if (!HttpCommunication.isConnectNetwork(this)) {
			showOfflineDialog();
		}

		// get view
		helloText = (TextView) findViewById(R.id.HelloText);
		helloText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setSelected(false);
				v.setSelected(true);
			}
		});
		helloText.setText(AutoLinkServiceIF.getCertificationInfo().getUserName());
		pm = this.getPackageManager();
		btnSetting = ( Button ) findViewById( R.id.Setting );
		btnSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LaunchActivity.this, MenuSetting.class);
				startActivityForResult(intent, 200);
			}
		});

		// Listens for an app-changed broadcast; it is registered further down with the other
		// receivers.
		mFilter = new IntentFilter();
		mFilter.addAction("com.pset.extscreenevent.app.AppsChanged");
		mFilter.addCategory("android.intent.category.AppsChanged");

		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				for (int i = 0; i < mAppInfoList.size(); i++) {
					String strPckName = mAppInfoList.get(i).getPackageName();
					PackageInfo packageInfo = null;

					try {
						packageInfo = pm.getPackageInfo(strPckName, 0);
					} catch (PackageManager.NameNotFoundException e) {

					}

					boolean isInstalled = packageInfo == null ? false : true;
					if (isInstalled != mAppInfoList.get(i).isInstalled())
					{
						// need call refreshAppsInfo
						break;
					}
				}

				// Rebuilds both lists and counts from the apps XML and the package manager, then
				// redraws the grid.
				refreshAppsInfo();
			}
		};

		// The indicator bar is half the screen width, 8 dip tall and actionBarTop dip from the
		// top; e.g. a 1280 px wide screen gives a 640 px bar.
		pageBar = (ImageView) findViewById(R.id.actionBar);
		RelativeLayout.LayoutParams sp_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		sp_params.width = pageBarMoveMax;
		sp_params.height = getPixels(8);
		sp_params.topMargin = getPixels(actionBarTop);
		pageBar.setLayoutParams(sp_params);

		viewPager = (ViewPager) findViewById(R.id.guidePages);

		LayoutInflater inflater = getLayoutInflater();
		// Both pages are inflated once without a parent; GuidePageAdapter adds these same view
		// objects to the pager.
		gridViewRL = inflater.inflate(gridViewL, null);

		updateListViewRL = inflater.inflate(updateListViewL, null);

		GuidePageAdapter mAdapter = new GuidePageAdapter();
		viewPager.setAdapter(mAdapter);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());

		/* for installed applications' view */
		mGridView = (GridView) gridViewRL.findViewById(R.id.MyGridView);
		// A transparent selector hides the GridView's own highlight; the item buttons give touch
		// feedback through their background alpha instead.
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		gridViewAdapter = new AppInfoAdapter(this);
		mGridView.setAdapter(gridViewAdapter);

		/* for tabBtns */
		appBtn = (Button) findViewById(R.id.Application);
		appBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tab moves the pager only when it is not already on that page; onPageSelected
				// then updates the tab colours.
				if( mShowAppsType != SHOW_APPS_TYPE_ALL) {
					mShowAppsType = SHOW_APPS_TYPE_ALL;
					viewPager.setCurrentItem(SHOW_APPS_TYPE_ALL);
				}
			}
		});

		updateBtn = (Button) findViewById(R.id.Update);
		updateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CertificationInfo certificationInfo = AutoLinkServiceIF
						.getCertificationInfo();
				// Switching to the update page needs certification info to exist; building that
				// page then either shows it or starts login.
				if (null != certificationInfo) {
					if( mShowAppsType != SHOW_APPS_TYPE_UPDATE) {
						mShowAppsType = SHOW_APPS_TYPE_UPDATE;
						viewPager.setCurrentItem(SHOW_APPS_TYPE_UPDATE);
					}
				}
			}
		});
		// Starts with the app tab highlighted, to match page 0.
		setTabBtnStatus(SHOW_APPS_TYPE_ALL);

		registerReceiver(mReceiver, mFilter);

		// package broadcasts reach only receivers registered at run time (target SDK 26+)
		packageChangeReceiver = new PackageChangeReceiver();
		// The package filter needs the "package" data scheme because these broadcasts carry
		// package URIs.
		IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		packageFilter.addDataScheme("package");
		registerReceiver(packageChangeReceiver, packageFilter);

		appStatusReceiver = new DownloadAppStatusReceiver();
		appStatusFilter = new IntentFilter(ACTION_BRO_APP_STATUS);
		registerReceiver(appStatusReceiver, appStatusFilter);

		pfmStatusReceiver = new DownloadPfmStatusReceiver();
		pfmStatusFilter = new IntentFilter(ACTION_BRO_PFM_STATUS);
		registerReceiver(pfmStatusReceiver, pfmStatusFilter);

		syncPfmReceiver = new SyncPfmReceiver();
		syncPfmFilter = new IntentFilter("iauto.update.action.PFM_SYNC_STATUS_ACTION");
		registerReceiver(syncPfmReceiver, syncPfmFilter);

		// First fill of the grid; it relies on pm and gridViewAdapter, which are set above.
		refreshAppsInfo();

		// The connected toast needs all three: the service bound, the websocket state reported as
		// connected, and the DensityUtil user flag set.
		if( true == AutoLinkServiceIF.isBindService() && AutoLinkServiceIF.WEBSOCKET_CONNECTED == AutoLinkServiceIF.getServiceConenctState()
				&& true == DensityUtil.bUserConnectedFlag )
		{
			Toast.makeText(getApplicationContext(), R.string.launcher_device_connected_alert, Toast.LENGTH_LONG).show();
		}

		// The update check runs off the main thread; when an update exists, its info is stored in
		// iAutoLinkUpdateInfo and a message brings showUpdateDialog onto the handler.
		Thread appUpdateCheck = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean needUpdate = AppUpdateMgr.checkAppNeedUpdate(LaunchActivity.this);
				if (needUpdate) {
					iAutoLinkUpdateInfo = AppUpdateMgr.getAppUpdateInfo(LaunchActivity.this);
					if (null != iAutoLinkUpdateInfo) {
						mHandler.obtainMessage(SHOW_APP_UPDATE_DIALOG).sendToTarget();
					}
				}
			}
		});
		appUpdateCheck.start();
	}

	/**
	 * Sets install and update state for every XML entry. Sub-apps count as installed with no
	 * update, and packages the package manager cannot find count as not installed with no update.
	 * Installed packages need an update only when compareVersion(xml, installed) is positive, e.g.
	 * 2.1 in the XML against 2.0.5 installed gives 1.
	 */
	private void refreshAppsInfo() {

		List<AppsXmlAppItemInfo> appInfoList = new ArrayList<AppsXmlAppItemInfo>();
		List<AppsXmlAppItemInfo> appUpdateList = new ArrayList<AppsXmlAppItemInfo>();

		appInfoList.clear();
		appUpdateList.clear();

		// The lists built above are replaced by the XML manager's list, so the flags set in the
		// loop land on the items it returns.
		appInfoList = AppsInfoXmlMgr.getmAppsXmlInfo().getApps();

		for (int i = 0; i < appInfoList.size(); i++)
		{
			PackageInfo packageInfo = null;
			String packagename = appInfoList.get(i).getPackageName();
			String version = appInfoList.get(i).getAppVersion();
            if (appInfoList.get(i).isSubApp()) {
                appInfoList.get(i).setNeedUpdate(false);
                appInfoList.get(i).setInstalled(true);
            }
            else {
                try {
                    packageInfo = pm.getPackageInfo(packagename, 0);
                } catch (PackageManager.NameNotFoundException e) {

                }

                if (packageInfo == null) {
                    appInfoList.get(i).setNeedUpdate(false);
                    appInfoList.get(i).setInstalled(false);

                } else {
                    appInfoList.get(i).setInstalled(true);
                    // A result of -2 from compareVersion, for null or non-numeric versions, also
                    // counts as no update.
                    if (compareVersion(version, packageInfo.versionName) > 0) {
                        appInfoList.get(i).setNeedUpdate(true);
                        appUpdateList.add(appInfoList.get(i));
                    } else {
                        appInfoList.get(i).setNeedUpdate(false);
                    }
                    // For the entry named iAutoUpdate, the count of app and platform packages is
                    // stored in shared preferences under IAUTO_UPDATE_UPDATE_NUM.
                    if (appInfoList.get(i).getAppName().equals(APP_SHOW_NUM)) {
                        int newNum = AppsInfoXmlMgr.getAppAndPlatformNumber();
                        IAutoUtils.putShareInt(getApplicationContext(), "IAUTO_UPDATE_UPDATE_NUM", newNum);
                    }
                }
            }
		}

		// Lists and counts are swapped in together before notifying, so getCount and getView read
		// matching data.
		mAppInfoList = appInfoList;
		mAppUpdateList = appUpdateList;
		mAppCount = mAppInfoList.size();
		mUpdateCount = mAppUpdateList.size();

		// Only the grid adapter is notified here.
		showApps(SHOW_APPS_TYPE_ALL);
	}

	private void goToUrl(String url) {
		// Opens the URL with whatever app handles ACTION_VIEW for it; if no app handles it,
		// startActivity throws ActivityNotFoundException.
		Uri uri = Uri.parse(url);
		Intent intent = new Intent("android.intent.action.VIEW", uri);
		startActivity(intent);
	}

	/**
	 * Reads an asset as one string. Line breaks are dropped, since readLine strips them and
	 * nothing is added between lines. Any failure is logged and gives an empty string.
	 */
	public String getFromAssets(String fileName) {
		try (BufferedReader bufReader = new BufferedReader(new InputStreamReader(
					getResources().getAssets().open(fileName)))) {
			String line = "";
			StringBuffer result = new StringBuffer();
			while ((line = bufReader.readLine()) != null)
				result.append(line);
			return result.toString();
		} catch (Exception e) {
			Logger.getLogger().e(TAG, "getFromAssets failed", e);
		}
		return "";
	}

	private void showApps(int showType) {
		// Notifies the adapter that matches showType; any value other than SHOW_APPS_TYPE_ALL goes
		// to listViewAdapter.
		if (showType == SHOW_APPS_TYPE_ALL) {
			gridViewAdapter.notifyDataSetChanged();
		} else {
			listViewAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each receiver below is unregistered only if initLauncherPage created it, because
		// unregistering a receiver that was never registered throws IllegalArgumentException.
		AutoLinkServiceIF.unregisterNetListener(mRequestListener);
		AutoLinkServiceIF.stopIAutoLinkKit(LaunchActivity.this);

		if (null != mReceiver)
			unregisterReceiver(mReceiver);

		if (null != packageChangeReceiver)
			unregisterReceiver(packageChangeReceiver);

		if (null != appStatusReceiver)
			unregisterReceiver(appStatusReceiver);

		if (null != pfmStatusReceiver)
			unregisterReceiver(pfmStatusReceiver);

		if (null != syncPfmReceiver)
			unregisterReceiver(syncPfmReceiver);

		if (null != mReceiver) { // initLauncherPage bound them
			unbindService(mDownConnection);
			unbindService(syncServiceConnection);
		}

		AppLauncherApp app = (AppLauncherApp) getApplicationContext();
		app.remove(this);
	}

	/**
	 * Warning with a single OK button, shown by initLauncherPage when HttpCommunication reports no
	 * network; its layout comes from DialogStyle.getAlertView in setContentView().
	 */
	private void showOfflineDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(LaunchActivity.this)
				.create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(warnDialogR);

		// set text info
		TextView tv = (TextView) window.findViewById(R.id.text);
		tv.setText(R.string.Launcher_offline_warn);
		tv.setGravity(Gravity.CENTER);

		// set "OK"Button
		Button ok = (Button) window.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}

	/**
	 * Shown through SHOW_APP_UPDATE_DIALOG after the update thread has set iAutoLinkUpdateInfo;
	 * the text inserts its version, and OK opens its update URL in a viewer.
	 */
	private void showUpdateDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(LaunchActivity.this)
				.create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(confirmDialogR);
		TextView tv = (TextView) window.findViewById(R.id.text);

		tv.setText(String.format(
				getResources().getString(R.string.app_update_warn_text),
				iAutoLinkUpdateInfo.getVersion()));
		tv.setGravity(Gravity.CENTER);

		Button ok = (Button) window.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(iAutoLinkUpdateInfo.getUpdateUrl());
				Intent it = new Intent("android.intent.action.VIEW", uri);
				startActivity(it);
				dlg.dismiss();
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

	/**
	 * Click handler for an install prompt: copies the named APK from assets to storage and opens
	 * the system installer on the copy.
	 */
	class installAppClickListener implements View.OnClickListener {

		private String mUrl;
		private AlertDialog dialog;

		public installAppClickListener(String url, AlertDialog dlg) {
			this.mUrl = url;
			this.dialog = dlg;
		}

		@Override
		public void onClick(View arg0) {
			dialog.cancel();
			String dirPath = getFilesDir().getAbsolutePath();
			Logger.getLogger().d("internal storage", dirPath);

			String s = getFilesDir().getPath() + "/files/" + mUrl;

			String path;
			boolean has_sd = Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED);
			// With external storage mounted, the APK goes to its root directory; otherwise it goes
			// into this app's files directory.
			if (has_sd) {
				path = Environment.getExternalStorageDirectory() + "/" + mUrl;
			} else {
				path = getFilesDir().getAbsolutePath() + "/" + mUrl;
			}
			boolean b = copyApkFromAssets(LaunchActivity.this, mUrl, path);
			if (b) {
				// Mode 666 lets other processes, such as the package installer opened below, read
				// the copied file; an IOException from exec is only logged.
				String permission = "666";// 权限
				String command = "chmod " + permission + " " + path;
				Runtime runtime = Runtime.getRuntime();
				try {
					runtime.exec(command);
				} catch (IOException e) {
					Logger.getLogger().e(TAG, "command chmod failed", e);
				}

				Intent intent = new Intent(Intent.ACTION_VIEW);
				// NEW_TASK starts the installer in its own task; the file URI points at the copy
				// made above.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.parse("file://" + path),
						"application/vnd.android.package-archive");
				startActivity(intent);
			}
		}
	}

	/**
	 * Compares dotted numeric versions field by field. Returns 1 when version1 is newer, -1 when
	 * older, 0 when equal and -2 for null or non-numeric input. E.g. 1.2.3 vs 1.2 returns 1 at the
	 * third field, because version2 has run out. 1.2 vs 1.2.1 returns -1 after the loop, because
	 * version1 is shorter. 1.2.0 vs 1.2 returns 1.
	 */
	private int compareVersion(String version1, String version2) {
		int iRet = -2;
		if (null == version1 || null == version2)
			return iRet;

		// Equal strings return before any parsing, so 1.a vs 1.a gives 0 while 1.a vs 1.b gives
		// -2.
		if (version1.equals(version2))
			return 0;

		try {
			String[] arrayVersion1 = version1.split("\\.");
			String[] arrayVersion2 = version2.split("\\.");

			if (arrayVersion1.length == 0 || arrayVersion2.length == 0)
				return iRet;

			for (int i = 0; i < arrayVersion1.length; i++) {
				if (i > arrayVersion2.length -1)
					return 1;

				// Integer.valueOf throws NumberFormatException for a non-numeric field, and the
				// catch below turns that into -2.
				int version1SubValue = Integer.valueOf(arrayVersion1[i]);
				int version2SubValue = Integer.valueOf(arrayVersion2[i]);
				if(version1SubValue > version2SubValue)
					return 1;
				else if(version1SubValue < version2SubValue)
					return -1;
			}

			iRet = arrayVersion1.length < arrayVersion2.length ? -1:0;
		}catch(Exception e) {
			iRet = -2;
		}

		return iRet;
	}


	/**
	 * Chooses the dialog, grid and list layouts for the DensityUtil screen category, sets
	 * pageBarMoveMax to half the width in pixels, and finally sets the launcher screen content.
	 */
	private void setContentView() {
		confirm_exit_dialog = DialogStyle.getConfirmView(this);
		warnDialogR = DialogStyle.getAlertView(this);

		DensityUtil du = new DensityUtil();
		int iScreenDisplay = du.getDefaultDisplay(this);

		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// E.g. widthPixels 1280 gives pageBarMoveMax 640.
		pageBarMoveMax = dm.widthPixels / 2;
		Logger.getLogger().d("density", "------------------------density:" + dm.density);
		Logger.getLogger().d("density", "------------------------densityDpi:" + dm.densityDpi);
		Logger.getLogger().d("density", "------------------------xdpi:" + dm.xdpi);
		Logger.getLogger().d("density", "------------------------ydpi:" + dm.ydpi);
		Logger.getLogger().d("density", "------------------------widthPixels:" + dm.widthPixels);
		Logger.getLogger().d("density", "------------------------heightPixels:" + dm.heightPixels);

		switch (iScreenDisplay) {
		case DensityUtil.LANDSCAPE_800: // 720x480
			gridViewL = R.layout.launchergridview;
			updateListViewL = R.layout.launcherupdatelistview;
			confirmDialogR = R.layout.confrim_dialog;
			break;
		case DensityUtil.LANDSCAPE_854: // 854x480
			gridViewL = R.layout.launchergridview_854x480;
			updateListViewL = R.layout.launcherupdatelistview;
			confirmDialogR = R.layout.confrim_dialog_854x480;
			break;
		case DensityUtil.LANDSCAPE_960: // 960x540
			gridViewL = R.layout.launchergridview_960x540;
			updateListViewL = R.layout.launcherupdatelistview;
			confirmDialogR = R.layout.confrim_dialog_960x540;
			break;
		case DensityUtil.LANDSCAPE_1280: // 1280x720
			gridViewL = R.layout.launchergridview_1280x720;
			updateListViewL = R.layout.launcherupdatelistview;
			confirmDialogR = R.layout.confrim_dialog_1280x720;
			break;
		case DensityUtil.LANDSCAPE_1184: // 1184x720
			gridViewL = R.layout.launchergridview_1184x720;
			updateListViewL = R.layout.launcherupdatelistview;
			confirmDialogR = R.layout.confrim_dialog_1184x720;
			break;
		case DensityUtil.LANDSCAPE_1920: // 1920x1080
			gridViewL = R.layout.launchergridview_default;
			updateListViewL = R.layout.launcherupdatelistview;
			confirmDialogR = R.layout.confrim_dialog_1920x1080;
			break;
		case DensityUtil.LANDSCAPE_1794: // 1794x1080
			gridViewL = R.layout.launchergridview_1794x1080;
			updateListViewL = R.layout.launcherupdatelistview;
			confirmDialogR = R.layout.confrim_dialog_1794x1080;
			break;
		default:
			gridViewL = R.layout.launchergridview_default;
			updateListViewL = R.layout.launcherupdatelistview;
			confirmDialogR = R.layout.confrim_dialog_1280x720;
			break;
		}

		// Width in dip picks the narrow layout: 854 px at density 1.5 is about 569 dip, inside
		// [480, 720), so actionBarTop becomes 120 and the 480x800 screen layout is used. 1280 px
		// at density 1.0 keeps the defaults.
		final float dipWidth = (dm.widthPixels / dm.density);
		// for 480*854, 480*800
		if (dipWidth >= 480 && dipWidth < 720) {
			actionBarTop = 120;
			screenL = R.layout.launcherscreen_density_480x800;
		}

		// Calls the framework setContentView(int) overload, not this no-argument method, so there
		// is no recursion.
		setContentView(screenL);
	}

	/**
	 * Row layout for the update list, chosen by the same screen categories as setContentView();
	 * unknown categories fall back to the 1280x720 variant.
	 */
	private int getListItemView() {
		int iViewID = R.layout.launcherlistitem;

		DensityUtil du = new DensityUtil();
		int iScreenDisplay = du.getDefaultDisplay(this);
		switch (iScreenDisplay) {
		case DensityUtil.LANDSCAPE_800:// 720x480
			iViewID = R.layout.launcherlistitem;
			break;
		case DensityUtil.LANDSCAPE_854:// 854x480
			iViewID = R.layout.launcherlistitem_854x480;
			break;
		case DensityUtil.LANDSCAPE_960:// 960x540
			iViewID = R.layout.launcherlistitem_960x540;
			break;
		case DensityUtil.LANDSCAPE_1280:// 1280x720
			iViewID = R.layout.launcherlistitem_1280x720;
			break;
		case DensityUtil.LANDSCAPE_1184:// 1184x720
			iViewID = R.layout.launcherlistitem_1184x720;
			break;
		case DensityUtil.LANDSCAPE_1920:// 1920x1080
			iViewID = R.layout.launcherlistitem_1920x1080;
			break;
		case DensityUtil.LANDSCAPE_1794:// 1794x1080
			iViewID = R.layout.launcherlistitem_1794x1080;
			break;
		default:
			iViewID = R.layout.launcherlistitem_1280x720;
			break;
		}

		return iViewID;
	}

	/**
	 * Item layout for the app grid; 1920x1080 and unknown categories both use the default variant.
	 */
	private int getGridItemView() {
		int iGridViewID = R.layout.launcherlistitem;

		DensityUtil du = new DensityUtil();
		int iScreenDisplay = du.getDefaultDisplay(this);
		switch (iScreenDisplay) {
		case DensityUtil.LANDSCAPE_800:// 720x480
			iGridViewID = R.layout.launchereidtitem;
			break;
		case DensityUtil.LANDSCAPE_854:// 854x480
			iGridViewID = R.layout.launchereidtitem_854x480;
			break;
		case DensityUtil.LANDSCAPE_960:// 960x540
			iGridViewID = R.layout.launchereidtitem_960x540;
			break;
		case DensityUtil.LANDSCAPE_1280:// 1280x720
			iGridViewID = R.layout.launchereidtitem_1280x720;
			break;
		case DensityUtil.LANDSCAPE_1184:// 1184x720
			iGridViewID = R.layout.launchereidtitem_1184x720;
			break;
		case DensityUtil.LANDSCAPE_1920:// 1920x1080
			iGridViewID = R.layout.launchereidtitem_default;
			break;
		case DensityUtil.LANDSCAPE_1794:// 1794x1080
			iGridViewID = R.layout.launchereidtitem_1794x1080;
			break;
		default:
			iGridViewID = R.layout.launchereidtitem_default;
			break;
		}

		return iGridViewID;
	}

	/**
	 * The selected tab gets one text colour and the other tab the second; values other than the
	 * two page indices leave both unchanged.
	 */
	void setTabBtnStatus(int selectBtn) {
		if (selectBtn == SHOW_APPS_TYPE_ALL) {
			appBtn.setTextColor(0xFF4BE4FF);
			updateBtn.setTextColor(0xFFCBFAFF);
		} else if (selectBtn == SHOW_APPS_TYPE_UPDATE) {
			appBtn.setTextColor(0xFFCBFAFF);
			updateBtn.setTextColor(0xFF4BE4FF);
		}
	}

	/**
	 * Pager with exactly two pages, built from the views inflated in initLauncherPage; pages are
	 * matched by identity, and destroyItem removes nothing.
	 */
	class GuidePageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View view = null;

			if ( position == SHOW_APPS_TYPE_ALL) {
				((ViewPager) container).addView(gridViewRL);
				view = gridViewRL;
			} else if ( position == SHOW_APPS_TYPE_UPDATE ) {
				// The update page is added only when the user is certified. Otherwise login starts
				// with request 200 and null is returned for this page; a result code of 200 from
				// login then makes onActivityResult refresh.
				if ( AutoLinkServiceIF.getCertificationInfo().isCertifiedOK() ) {
					((ViewPager)container).addView(updateListViewRL);
					view = updateListViewRL;

					// The right-hand fragment is switched to its device list each time this page
					// is built.
					PagerRightFragment pagerRightFrag = (PagerRightFragment) getFragmentManager()
							.findFragmentById(R.id.pagerRightfragment);
					pagerRightFrag.goToDeviceListPage();
				} else {
				    Logger.getLogger().d(TAG, "start Login from GuidePageAdapter");
					Intent intent = new Intent();
					intent.putExtra("resultCode", 200);
					intent.setClass(LaunchActivity.this, LoginActivity.class);
					startActivityForResult(intent, 200);
				}
			}

			return view;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so restoreState has nothing to restore.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		/**
		 * Slides the indicator with the swipe. From page 0 the bar sits at pageBarMoveMax times
		 * the offset, e.g. 640 and offset 0.25 give 160 px. Resting on page 1 (offset 0) puts it
		 * at pageBarMoveMax.
		 */
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			float xStation = 0;
			if (position == 0) {
				xStation = pageBarMoveMax * positionOffset;
			} else if (position == 1) {
				xStation = pageBarMoveMax * (1 - positionOffset);
			}
			pageBar.setX(xStation);
		}

		@Override
		public void onPageSelected(int position) {
			setTabBtnStatus(position);
			mShowAppsType = position;
		}
	}

	/**
	 * Holds the activity only weakly so pending messages do not keep it alive; messages that
	 * arrive after it has been collected are dropped.
	 */
	static class MyHandler extends Handler {

		private WeakReference<LaunchActivity> mOuter;

		public MyHandler(LaunchActivity outer) {
			mOuter = new WeakReference<LaunchActivity>(outer);
		}

		@Override
		public void handleMessage(Message msg) {
			LaunchActivity outer = mOuter.get();
			if (null != outer) {
				switch (msg.what) {
				case REFRESH_APP_INFO:
					outer.refreshAppsInfo();
					break;

				case SHOW_APP_UPDATE_DIALOG:
					outer.showUpdateDialog();
					break;

				case SHOW_TOAST_MSG:
					outer.showToastMsg(msg);
					break;
				default:
					super.handleMessage(msg);
					break;
				}
			}
		}
	};


	/* for download Apps adapter */
	class GridViewHolder {
		public TextView title;
		public ImageButton image;
		public TextView num;
	}

	/**
	 * Cached child views of an update row, stored as the row's tag.
	 */
	class ListViewHolder {
		public TextView version;
		public ImageButton image;
		public Button update;
	}

	/**
	 * Adapter for the app grid; it reads mAppInfoList and mAppCount from the activity, and its
	 * constructor sets the shared gridviewinflater field.
	 */
	class AppInfoAdapter extends BaseAdapter {

		public AppInfoAdapter(Context context) {
			gridviewinflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Returns mAppCount rather than the list size; refreshAppsInfo sets the two together.
			return mAppCount;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridViewHolder viewHolder = null;

			// The icon string is decoded into a Bitmap on every bind, including when a view is
			// reused.
			String strBitmap = mAppInfoList.get(position).getIconResource();
			Bitmap myBitmap = ImageProcess.stringToBitmap(strBitmap);

			// A recycled view reuses the holder stored in its tag; a new one inflates the
			// screen-specific grid item layout.
			if (convertView == null) {
				convertView = gridviewinflater.inflate(getGridItemView(), null);
				viewHolder = new GridViewHolder();
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.title);
				viewHolder.image = (ImageButton) convertView
						.findViewById(R.id.image);
				viewHolder.num = (TextView) convertView.findViewById(R.id.num);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (GridViewHolder) convertView.getTag();
			}

			viewHolder.title.setText(mAppInfoList.get(position).getAppName());

			// setBackground exists from API 16; older versions use setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				viewHolder.image.setBackground(new BitmapDrawable(
						getResources(), myBitmap));
			} else {
				viewHolder.image.setBackgroundDrawable(new BitmapDrawable(
						getResources(), myBitmap));
			}

			if (mAppInfoList.get(position).getAppName().equals(APP_SHOW_NUM)) {

				int newNum = AppsInfoXmlMgr.getAppAndPlatformNumber();

				// The badge shows only for the iAutoUpdate entry, when it is installed and the
				// count is not 0; other items always hide it, so recycled views do not keep an old
				// badge.
				if (newNum == 0 || mAppInfoList.get(position).isInstalled() == false)
				{
					viewHolder.num.setVisibility(View.GONE);
				}
				else
				{
					viewHolder.num.setVisibility(View.VISIBLE);
					viewHolder.num.setText(String.valueOf(newNum));
				}
			} else {
				viewHolder.num.setVisibility(View.GONE);
			}

			// The position is stored on the button so the shared click listener can find its item;
			// it is read against the current mAppInfoList at click time.
			viewHolder.image.setTag(position);
			viewHolder.image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int itemNum = Integer.valueOf(v.getTag().toString());
					String appName = mAppInfoList.get(itemNum).getAppName();
					Logger.getLogger().d("Launcher", appName);

					// The activity to launch is chosen by app name; names not listed here do
					// nothing on click, and AccountSync also needs a network connection.
					if (appName.equals("POITransfer")) {
						Intent intent = new Intent();
						intent.setClass(LaunchActivity.this, POITransferActivity.class);
						startActivity(intent);
					} else if( appName.equals("WhiteList") ) {
						Intent intent = new Intent();
						intent.setClass(LaunchActivity.this, WhiteListActivity.class);
						startActivity(intent);
					}  else if( appName.equals("AccountSync") ) {
						if( !AndroidAppUtil.isNetworkConnected(LaunchActivity.this) ) {
							Toast.makeText(LaunchActivity.this, "Network Error!Failed to connect to server.", Toast.LENGTH_LONG).show();
						} else {
							Intent it = new Intent(LaunchActivity.this, com.zaldemex.accountsync.MainActivity.class );
							startActivity(it);
						}

					} else if (appName.equals("NFC")) {
						Intent intent = new Intent();
						intent.setClass(LaunchActivity.this, NfcActivity.class);
						startActivity(intent);
					}
				}
			});

			// Returns true for every event, so this listener handles the touches itself. Pressing
			// dims the icon to alpha 150, release restores 255 and calls performClick, and moving
			// outside the button's on-screen rect restores full alpha.
			viewHolder.image.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent me) {
					switch (me.getAction()) {
					case MotionEvent.ACTION_DOWN:
						v.getBackground().setAlpha(150);
						v.invalidate();
						break;
					case MotionEvent.ACTION_UP:
						v.getBackground().setAlpha(255);
						v.invalidate();
						v.performClick();
						break;
					case MotionEvent.ACTION_MOVE:
						Point globalOffset = new Point();
						v.getGlobalVisibleRect(rect, globalOffset);
						if (!rect.contains((int) me.getRawX(),
								(int) me.getRawY())) {
							v.getBackground().setAlpha(255);
							v.invalidate();
						}
						break;
					default:
						v.getBackground().setAlpha(255);
						v.invalidate();
						break;
					}
					return true;
				}
			});

			return convertView;
		}

	}

	/*
	 * for update Apps list view
	 */
	class ListViewAdapter extends BaseAdapter {

		/**
		 * Sets the shared listinflater field that getView inflates rows with.
		 */
		public ListViewAdapter(Context context) {
			listinflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mUpdateCount;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ListViewHolder viewHolder = null;

			if (convertView == null) {
				convertView = listinflater.inflate(getListItemView(), null);
				viewHolder = new ListViewHolder();
				viewHolder.version = (TextView) convertView
						.findViewById(R.id.Update_Version);
				viewHolder.image = (ImageButton) convertView
						.findViewById(R.id.Update_image);
				viewHolder.update = (Button) convertView
						.findViewById(R.id.UpdateBtn);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ListViewHolder) convertView.getTag();
			}

			// Row content comes from mAppUpdateList, which refreshAppsInfo fills only with
			// installed apps whose XML version is newer.
			String strBitmap = mAppUpdateList.get(position).getIconResource();
			Bitmap myBitmap = ImageProcess.stringToBitmap(strBitmap);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				viewHolder.image.setBackground(new BitmapDrawable(
						getResources(), myBitmap));
			} else {
				viewHolder.image.setBackgroundDrawable(new BitmapDrawable(
						getResources(), myBitmap));
			}

			// Shows the version from the XML entry, that is, the newer version available.
			viewHolder.version.setText(getString(R.string.launcher_ver_text)
					+ mAppUpdateList.get(position).getAppVersion());
			viewHolder.update.setText(R.string.launcher_update_btn_text);

			// Clicking Update opens the item's market URL through goToUrl, looked up by the
			// position stored in the tag.
			viewHolder.update.setTag(position);
			viewHolder.update.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int itemNum = Integer.valueOf(v.getTag().toString());
					goToUrl(mAppUpdateList.get(itemNum).getMarketURL());

				}
			});
			return convertView;
		}


	}

	/**
	 * Receives link-service events registered in onCreate; on connect it makes the same choice as
	 * onCreate between initLauncherPage and login with code 201.
	 */
	class RequestListener extends AbstractNetStatusListener {
		@Override
		public void onConnectIAutoLinkService() {
			Logger.getLogger().d(TAG, "RequestListener onConnectIAutoLinkService");
			if( AutoLinkServiceIF.getCertificationInfo().isCertifiedOK() ) {
				initLauncherPage();
			} else {
                Logger.getLogger().d(TAG, "start login from launcher connect service");
				Intent intent = new Intent();
				intent.putExtra("resultCode", 201);
				intent.setClass(LaunchActivity.this, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				startActivityForResult(intent, 201);
			}
		}

		@Override
		public void onDisonnectIAutoLinkService() {
			Logger.getLogger().d(TAG, "RequestListener onDisconnectIAutoLink");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on the result code, not the request code: 200 refreshes the user name and
		// device list, 201 runs the full launcher setup, and other codes do nothing here.
		Logger.getLogger().d("TEST", "result code:" + resultCode);

		if( 200 == resultCode )
			refreshUpdateList();
		else if( 201 == resultCode )
			initLauncherPage();

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Streams an asset to path in 1024-byte chunks and returns true only when the whole copy has
	 * finished. Any IOException, such as a missing asset or an unwritable path, is logged and
	 * gives false. An existing file at path is overwritten.
	 */
	public boolean copyApkFromAssets(Context context, String fileName,
			String path) {
		boolean copyIsFinish = false;
		try (InputStream is = context.getAssets().open(fileName)) {
			File file = new File(path);
			file.createNewFile();
			try (FileOutputStream fos = new FileOutputStream(file)) {
				byte[] temp = new byte[1024];
				int i = 0;
				while ((i = is.read(temp)) > 0) {
					fos.write(temp, 0, i);
				}
			}
			copyIsFinish = true;
		} catch (IOException e) {
			Logger.getLogger().e(TAG, "copyApkFromAssets failed", e);
		}
		return copyIsFinish;
	}

    /**
     * Stores the DownService once it is bound, so getDownService can return it.
     */
    private ServiceConnection mDownConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.getLogger().d(TAG, "bind download service");
            DownService.DownBinder binder = (DownService.DownBinder) service;
            mDownService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        };
    };

    /**
     * On bind, stores the SyncService and connects it to the device IP from the link service, or
     * disconnects it when that IP is empty.
     */
    private ServiceConnection syncServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.getLogger().d(null, "-------------onServiceConnected sync service--------------------");

            SyncService.SyncBinder binder = (SyncService.SyncBinder) service;
            syncService = binder.getService();

            String ip = AutoLinkServiceIF.getDeviceInfo().getDeviceIP();
            if (ip.isEmpty()) {
                Logger.getLogger().d(null, "-------------disconnect device--------------------");
                syncService.disconnectDevice();
            } else {
                Logger.getLogger().d(null, "-------------onServiceConnected sync service connect websocket--------------------");
                syncService.connectDevice(ip);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Returns null until the matching service connection has fired.
     */
    public DownService getDownService() {
        return mDownService;
    }

    public SyncService getSyncService() {
        return syncService;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

	/**
	 * Handles ACTION_BRO_APP_STATUS for a certified user. The sync service must be bound, have
	 * installed info and report a connected device number. A package whose two status extras match
	 * the fixed codes is looked up for that user and device, then queued for sync when its
	 * appPkgId is positive.
	 */
	public class DownloadAppStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            CertificationInfo certificationInfo = AutoLinkServiceIF
                    .getCertificationInfo();

            if (certificationInfo.isCertifiedOK()) {
                String userName = certificationInfo.getUserName();

                // Broadcasts without appPkgId are ignored; Long.parseLong throws on a non-numeric
                // id.
                if ( intent .hasExtra( "appPkgId")) {
                    String appPkgId = intent.getStringExtra("appPkgId");
                    String pkgStatus = intent.getStringExtra("pkgStatus");
                    String downloadTaskStatus = intent
                            .getStringExtra("downloadTaskStatus");

                    if (syncService != null && syncService.hasInstalledInfo()
                            && syncService.getConnectedDeviceInfo() != null
                            && syncService.getConnectedDeviceInfo().deviceNo != null) {
                        if (pkgStatus.equals("06104")
                                && downloadTaskStatus.equals("A2004")) {
                            IAutoUpdateDBManager dbManager = IAutoUpdateDBManager
                                    .getInstance(context);
                            String deviceNo = syncService
                                    .getConnectedDeviceInfo().deviceNo;

                            AppDownloadInfoDTO dto = dbManager
                                                .getAppDownloadInfoByAppPkgId(
                                                        Long.parseLong(appPkgId),userName,deviceNo);

                            if (dto != null && dto.appPkgId != null
                                    && dto.appPkgId > 0)
                            {
                                List<AppDownloadInfoDTO> appInfos = new ArrayList<AppDownloadInfoDTO>();
                                appInfos.add(dto);
                                syncService.addAppSyncMissionList(appInfos);
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Handles ACTION_BRO_PFM_STATUS with the same checks as the app receiver. The database gives
     * one platform package per user and device, and it is queued only when its verPkgId equals the
     * broadcast's verPkgId.
     */
    public class DownloadPfmStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            CertificationInfo certificationInfo = AutoLinkServiceIF
                    .getCertificationInfo();
            if (certificationInfo.isCertifiedOK()) {
                String userName = certificationInfo.getUserName();
                String verPkgId = intent.getStringExtra("verPkgId");
                String pkgStatus = intent.getStringExtra("pkgStatus");
                String downloadTaskStatus = intent
                        .getStringExtra("downloadTaskStatus");

                if (syncService != null && syncService.hasInstalledInfo()
                        && syncService.getConnectedDeviceInfo() != null
                        && syncService.getConnectedDeviceInfo().deviceNo != null) {
                    if (pkgStatus.equals("06104")
                            && downloadTaskStatus.equals("A2004")) {
                        IAutoUpdateDBManager dbManager = IAutoUpdateDBManager
                                .getInstance(context);
                        String deviceNo = syncService.getConnectedDeviceInfo().deviceNo;
                        PfmDownloadInfoDTO plmInfo = dbManager
                                .getPfmDownloadInfoByDeviceNoAndUserName(
                                        userName,deviceNo);
                        if (plmInfo != null && plmInfo.verPkgId != null
                                && plmInfo.verPkgId > 0) {
                            // Long.equals compares values, so the stored id matches the parsed
                            // one, e.g. 42 equals 42L.
                            if (plmInfo.verPkgId.equals(Long
                                    .parseLong(verPkgId))) {
                                syncService.addPfmSyncMission(plmInfo);
                            }
                        }
                    }
                }
            }
        }

	}

	/**
	 * Turns sync status codes into toasts through SHOW_TOAST_MSG; -1 means the code extra is
	 * missing, and codes other than synced and package-exists are ignored.
	 */
	public class SyncPfmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            int code = intent.getIntExtra("code", -1);

            if (code != -1) {
                if (code == SyncService.PFM_SYNC_CODE_SYNCED) {
                    Message msg = mHandler.obtainMessage(SHOW_TOAST_MSG);
                    msg.arg1 = R.string.pfmSyncEnd;
                    msg.sendToTarget();
                } else if (code == SyncService.PFM_SYNC_CODE_PKG_EXIST) {
                    Message msg = mHandler.obtainMessage(SHOW_TOAST_MSG);
                    msg.arg1 = R.string.pkgExiste;
                    msg.sendToTarget();
                }
            }

        }
    }

}
