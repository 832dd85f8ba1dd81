/*
 * Process-wide Application object. onCreate stores the instance in the static appContext and loads
 * AppConfig. If the configured server URL differs from the built-in default, it points
 * HttpCommunication at that URL, then installs the crash handler. The class also lazily caches
 * device identifiers and package version data, and wraps private SharedPreferences reads and
 * writes. It answers network and Wi-Fi queries. It keeps the list of live activities that
 * BaseActivity adds in onCreate and removes in onDestroy, so finishAll can close them together.
 * The static helpers rely on onCreate having run.
 */
package com.zaldemex.iautolink3;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.zaldemex.accountsync.AppConfig;
import com.zaldemex.accountsync.AppConstant;
import com.zaldemex.iautolinkpro.launcher.app.CrashHandler;
import com.zaldemex.iautolinkpro.util.HttpCommunication;
import com.zaldemex.iautolinkpro.util.Logger;
import com.zaldemex.iautolinkpro.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

public class AppLauncherApp extends Application {

	private static final String TAG = "AppLauncherApp";
	
	/**
	 * Null until onCreate assigns it, so getAppContext and the static network checks fail before
	 * then.
	 */
	private static AppLauncherApp appContext; 
	
	public final static String CLIENT_ID = "YOUR_CLIENT_ID";
	public final static String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
	
	public final static String DEVICE_INFO = "DEVICE_INFO";
	public final static String DEVICE_ID = "DEVICE_ID";

	// device id
	private String deviceId;
	
	// android id
	private String androidId;

	private String versionName;
	private int versionCode;

	/**
	 * Holds the activities passed to add; add checks contains first, so an activity appears at
	 * most once.
	 */
	private ArrayList<Activity> mList = new ArrayList<Activity>();

	// 展示界面是否需要刷新
	private static boolean needRefresh = false;
	

	
	/**
	 * Get device id.
	 * @return
	 */
	public String getDeviceId_2() {
		
		// The id is resolved in order: the cached field, then the telephony id if READ_PHONE_STATE
		// is granted, then the stored DEVICE_INFO value, then a new random UUID that is saved
		// back. For example, with the permission denied and empty preferences, a UUID is generated
		// and committed, and later launches read that same value at the preferences step.
		if(StringUtil.isEmpty(this.deviceId)) {
			// read device id
			if (ActivityCompat.checkSelfPermission(this,
					Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				Logger.getLogger().w(TAG, "Can not get READ_PHONE_STATE permission for deviceid");
			} else {
				TelephonyManager tm = (TelephonyManager) getSystemService(this.TELEPHONY_SERVICE);
				this.deviceId = tm.getDeviceId();
			}

			// Also covers a granted permission where the telephony id comes back null or empty.
			if(StringUtil.isEmpty(this.deviceId)) {
				// The two-argument overload defaults to "", so a missing key still fails the
				// isEmpty check below.
				this.deviceId = this.getSharedPreferencesString(DEVICE_INFO, DEVICE_ID);
				Logger.getLogger().d(TAG, "from share deviceId is:" + this.deviceId);
				if(StringUtil.isEmpty(this.deviceId)) {
					// generate random for device id
					UUID uuid = UUID.randomUUID();
					this.deviceId = uuid.toString();
					// save to share preference
					this.setSharedPreferencesString(DEVICE_INFO, DEVICE_ID, this.deviceId);
					
				}
			}
		}

		Logger.getLogger().d(TAG, "deviceId is:" + this.deviceId );
		return this.deviceId;
	}

	/**
	 * Get android id.
	 * @return
	 */
	public String getAndroidId() {
		// Only a non-null result is cached; if the lookup returns null, the next call queries
		// again.
		if(androidId == null) {
			// get AndroidID
			androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);;
		}

		return androidId;

	}

	/**
	 * 获取应用版本名称
	 * @return
	 */
	public String getVersionName() {
		// If the package lookup throws, versionName stays null and the next call retries.
		if(this.versionName == null) {
			PackageInfo pInfo;
			try {
				pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
				this.versionName = pInfo.versionName;
			} catch (Exception e) {
				Logger.getLogger().e(TAG, "get package version failed", e);
			}
		}

		return this.versionName;
	}

	public int getVersionCode() {
		// Zero doubles as "not loaded yet", so a failed lookup, or a real version code of 0, is
		// re-read on every call.
		if(this.versionCode == 0) {
			PackageInfo pInfo;
			try {
				pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
				this.versionCode = pInfo.versionCode;
			} catch (Exception e) {
				Logger.getLogger().e(TAG, "get package version code failed", e);
			}
		}

		return this.versionCode;
	}

	/**
	 * Gets a shared preference value by name
	 * 
	 * @param name
	 * @param key
	 * @return
	 */
	public String getSharedPreferencesString(String name, String key) {
		
		return AppLauncherApp.getSharedPreferencesString(this, name, key);
	}

	public String getSharedPreferencesString(String name, String key, String defaultValue) {
		return AppLauncherApp.getSharedPreferencesString(this, name, key, defaultValue);
	}

	public void setSharedPreferencesString(String name, String key, String value) {
		AppLauncherApp.setSharedPreferencesString(this, name, key, value);
		return;
	}

	
	public static String getSharedPreferencesString(Context context,
			String name, String key) {
		
		// An empty string is the default when the key is absent.
		return getSharedPreferencesString(context,  name, key , "");
		
	}
	public static String getSharedPreferencesString(Context context,
			String name, String key, String defaultValue) {

		// Each name selects its own private preferences file, so the same key under different
		// names holds separate values.
		SharedPreferences settings = context.getSharedPreferences(name,
				MODE_PRIVATE);
		return settings.getString(key, defaultValue);
	}	
	
	public static void setSharedPreferencesString(Context context,
			String name, String key, String value) {
		
		SharedPreferences settings = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		// commit writes synchronously before returning; its success flag is not checked.
		editor.commit();
		return;

	}


	public static boolean isNetworkConnected(){
		
		// Uses the static appContext, so this only works after onCreate. With no active network it
		// returns false.
		ConnectivityManager cwjManager = (ConnectivityManager)getAppContext().getSystemService(CONNECTIVITY_SERVICE); 
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if (info != null){  
			return info.isAvailable();
		}
		return false;
	}

	/**
	 * Gets wifi connect status
	 * @return true if wifi is associated with a network
	 */
	public static boolean isWIFIConnected() {

		WifiManager wifiManager = (WifiManager) getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		// True only when the supplicant reports COMPLETED, meaning association and authentication
		// are done; having an IP address is not checked.
		if (info != null && info.getSupplicantState() == SupplicantState.COMPLETED) {
			return true;
		}
		return false;
	}

	/**
	 * Gets wifi status.
	 * @return true if wifi enabled
	 */
	public static boolean isWifiEnable() {

		WifiManager wifiManager = (WifiManager) getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}
	
	@Override
	public void onCreate() {
		Logger.getLogger().i(TAG, "Application onCreate");
		super.onCreate();
		// Assigned right after super.onCreate, so everything that runs after it in this method can
		// use the static accessors.
		appContext = this;
		// The Web API address may come from the settings (iauto_server_url); otherwise the default stays.
		AppConfig.initConfig();
		if (!AppConstant.IAUTO_SRV.equals(AppConfig.IAUTO_SERVER_URL)) {
			HttpCommunication.SERVER_URL = AppConfig.IAUTO_SERVER_URL;
		}
		
		Logger.getLogger().d(TAG, "FilesDir: " + this.getFilesDir().getAbsolutePath());
		Logger.getLogger().d(TAG, "PakcageName: " + this.getPackageName());
		
        CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(getApplicationContext());		
	}
	
	@Override
    public void onTerminate() {
        super.onTerminate();
        Logger.getLogger().d(TAG, "Application onTerminate");
    }
	
	public static AppLauncherApp getAppContext() {
		
		
		return appContext;
	}

	public void add(Activity act) {
		// Registering an activity twice keeps a single entry.
		if(!mList.contains(act)){
            mList.add(act);
     	}
	}
	
	public void remove(Activity act) {
		if(mList.contains(act)){
			mList.remove(act);
	 	}
	}
	
	public void finishAll() {
		// Entries are not removed during the loop; each one leaves the list when
		// BaseActivity.onDestroy calls remove.
		Iterator<Activity> ite = mList.iterator();
        while (ite.hasNext()) {
            ite.next().finish();
        }
        return;
	}
	/**
	 * needRefresh is static, so every caller shares the same flag, even though these accessors are
	 * instance methods.
	 */
	public void setNeedRefresh(boolean refresh){
		needRefresh = refresh;
	}
	
	public boolean getNeedRefresh(){
		return needRefresh;
	}
	
}
