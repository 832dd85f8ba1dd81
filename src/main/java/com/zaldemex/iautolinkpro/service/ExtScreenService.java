/*
 * Runs a background Android service that starts the discovery, hotspot, Bluetooth, display and
 * white-list managers and exposes an IServiceCtrl binder to client apps. SSDP discovery hands each
 * found server to WebSocketManager, and websocket events come back as connection-state and
 * device-info callbacks. Those callbacks are broadcast to every registered client. Certification
 * info is cached in a static field, persisted in SharedPreferences and refreshed with an HTTP
 * token request, and each save is broadcast to clients as well. The static binder, device info,
 * certification cache and mCallBackLock are shared by the service methods and the binder's
 * methods. onDestroy stops every manager and then ends the whole process.
 */
package com.zaldemex.iautolinkpro.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.zaldemex.iautolink.aidl.CertificationInfo;
import com.zaldemex.iautolink.aidl.DeviceInfo;
import com.zaldemex.iautolink.aidl.IRemoteCall;
import com.zaldemex.iautolink.aidl.IServiceCtrl;
import com.zaldemex.iautolink3.LoginActivity;
import com.zaldemex.iautolink3.nfc.common.BTManager;
import com.zaldemex.iautolinkpro.common.AutoLinkDisplayManager;
import com.zaldemex.iautolinkpro.common.HotspotManager;
import com.zaldemex.iautolinkpro.download.WhiteListManager;
import com.zaldemex.iautolinkpro.ssdp.SSDPManager;
import com.zaldemex.iautolinkpro.util.AESUtil;
import com.zaldemex.iautolinkpro.util.HttpCommunication;
import com.zaldemex.iautolinkpro.util.JsonUtil;
import com.zaldemex.iautolinkpro.util.Logger;
import com.zaldemex.iautolinkpro.util.StringUtil;
import com.zaldemex.iautolinkpro.websocket.WebSocketManager;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class ExtScreenService extends Service {
    private static final String TAG = "ExtScreenService";

    /**
     * This is the cached certification state: getCertificationInfo fills it lazily from
     * SharedPreferences, setCertificationInfo replaces it, and notifyCertifiedResult sends it to
     * clients.
     */
    public static CertificationInfo mCertificationInfo;

    /**
     * This is the single binder returned to every client by onBind; it is created only if still
     * null and set back to null in onDestroy after its callbacks are killed.
     */
    private static IIRemoteServiceWrapper mService;

    /**
     * This is the number of onBind calls minus onUnbind calls, and it is used only in log
     * messages.
     */
    private static int s_count = 0;

    /**
     * These are the action and category of the broadcast sent at the end of onCreate, once every
     * manager has been started.
     */
    private static final String mBindFilterAction = "com.zaldemex.iautolink.BindFilter";
    private static final String mBindFilterCategory = "android.intent.category.BindFilter";

    public static String strHostIP = null;
    /**
     * Holds the latest device info from the websocket; it starts empty and is reset to an empty
     * DeviceInfo on disconnect. The white-list listener reads its device number.
     */
    private static DeviceInfo mDeviceInfo = new DeviceInfo();

    /**
     * This zero-length array serves only as a monitor. Every register, unregister and broadcast
     * over the callback list holds it, so no two beginBroadcast/finishBroadcast pairs overlap;
     * RemoteCallbackList rejects a nested beginBroadcast.
     */
    static byte[] mCallBackLock = new byte[0];
    /**
     * Created in onCreate and registered with WhiteListManager, then unregistered in onDestroy.
     */
    private WhiteListManager.WhiteListListener whiteListListener;
    /**
     * Registered in onCreate; onDestroy unregisters it and sets it to null so it is not
     * unregistered twice.
     */
    private NetworkReceiver networkReceiver = new NetworkReceiver();
    boolean bWifiDispStatus = false;

    /**
     * The binder must exist before the websocket listener runs, because that listener reaches
     * clients through mService.getCallBack(). After that the listeners are registered and the
     * managers are started.
     */
    @Override
    public void onCreate() {
        Logger.getLogger().i(TAG, "ExtScreenService onCreate");
        super.onCreate();
        if (mService == null) {
            mService = new IIRemoteServiceWrapper();
        }

        // register listener for websocket events
        WebSocketManager.getInstance().registerListener(new WebSocketManager.WebSocketListener() {

            // Reports state 1 to every client and starts the foreground-app monitor;
            // onDisconnected and onDestroy stop it.
            @Override
            public void onConnected() {
                // 1: connected
                notifyStatus(1, "");
                FrontAplMonitor.getInstance().start();
            }

            @Override
            public void onDisconnected() {
                // First pushes an empty DeviceInfo through this listener's own update method, so
                // the cache and every client are cleared before the disconnect state is sent.
                this.onDeviceInfoUpdated(new DeviceInfo());
                // 2: disconnected
                notifyStatus(2, "socket error");
                FrontAplMonitor.getInstance().stop();
            }

            @Override
            public void onDeviceInfoUpdated(DeviceInfo deviceInfo) {
                // The cache is written before the broadcast, so a client calling getDeviceInfo
                // from its callback already sees the new value.
                mDeviceInfo = deviceInfo;
                RemoteCallbackList<IRemoteCall> callBack = mService.getCallBack();
                synchronized (mCallBackLock) {
                    // beginBroadcast takes a snapshot of the live callbacks and returns how many
                    // there are; finishBroadcast must follow inside the same lock.
                    int N = callBack.beginBroadcast();
                    for (int i = 0; i < N; i++) {
                        try {
                            callBack.getBroadcastItem(i).onReceiveDeviceInfo(deviceInfo);
                        } catch (RemoteException e) {
                            Logger.getLogger().e(TAG, "onReceiveDeviceInfo failed: " + i, e);
                        }
                    }
                    callBack.finishBroadcast();
                }
            }
        });

        // register listener to connect websocket
        SSDPManager.getInstance().registerServerInfoListener(new SSDPManager.ServerInfoListener() {

            @Override
            public void onServerInfoFound(final SSDPManager.ServerInfo serverInfo) {
                // Connects to every server SSDP reports, passing false; startToConnectSocket
                // passes true for the one server it matches by MAC address.
                WebSocketManager.getInstance().connectSocket(serverInfo, false);
            }
        });

        SSDPManager.getInstance().start();

        HotspotManager.getInstance().start();

        BTManager.getInstance().start();
        BTManager.getInstance().registerReceiver(this);

        // start manager of auto link display
        AutoLinkDisplayManager.getInstance().start();

        if (whiteListListener == null) {
            whiteListListener = new WhiteListManager.WhiteListListener() {

                @Override
                public void onWhiteListUpdated(String region, String whiteListString) {
                    // The region argument is ignored; the list is sent together with the cached
                    // device number, which is null-safe only while mDeviceInfo is non-null.
                    WebSocketManager.getInstance().sendWhiteList(mDeviceInfo.getDeviceNo(), whiteListString);
                }
            };
        }

        WhiteListManager.getInstance().registerListener(whiteListListener);

        networkReceiver.registerReceiver(this);

        // Sent last, after every listener and manager is in place.
        Intent intent_start = new Intent();
        intent_start.setAction(mBindFilterAction);
        intent_start.addCategory(mBindFilterCategory);
        sendBroadcast(intent_start);
    }

    /**
     * With a MAC address, this adds a one-time SSDP listener that connects only to the server
     * whose reported MAC equals deviceMac upper-cased in the default locale. For example, "aa:bb"
     * is compared as "AA:BB". With null, it only restarts SSDP, and the listener from onCreate
     * still connects to any server it finds.
     */
    public void startToConnectSocket(String deviceMac) {
        if (deviceMac != null) {
            final String macAddress = deviceMac.toUpperCase(Locale.getDefault());
            SSDPManager.ServerInfoListener serverInfoListener = new SSDPManager.ServerInfoListener() {

                @Override
                public void onServerInfoFound(SSDPManager.ServerInfo serverInfo) {
                    if (StringUtil.equals(macAddress, serverInfo.getMacAddress())) {
                        WebSocketManager.getInstance().connectSocket(serverInfo, true);
                        // unregister SSDP listener
                        SSDPManager.getInstance().unregisterServerInfoListener(this);
                    }
                }
            };
            SSDPManager.getInstance().registerServerInfoListener(serverInfoListener);
        }
        // Runs whether or not a MAC address was given.
        SSDPManager.getInstance().start();
    }

    /**
     * Runs the token refresh on a new thread so the calling binder thread is not held up by the
     * HTTP request.
     */
    public void onrefreshAuthenticationASync() {
        Runnable authenticationRunnable = new Runnable() {

            @Override
            public void run() {
                onrefreshAuthenticationSync(ExtScreenService.this);
            }
        };
        new Thread(authenticationRunnable).start();
    }

    /**
     * Refreshes the tokens only when the cached info is certified and has a non-empty refresh
     * token; otherwise nothing is sent or saved. The result is saved through
     * mService.setCertificationInfo, which persists it and notifies clients. The context parameter
     * is not used.
     */
    public void onrefreshAuthenticationSync(Context context) {
        CertificationInfo cerInfoOld = new CertificationInfo();
        try {
            cerInfoOld = mService.getCertificationInfo();
        } catch (RemoteException e) {
            Logger.getLogger().e(TAG, "getCertificationInfo failed", e);
        }

        if (cerInfoOld != null) {
            // An uncertified state, for example after a logout, ends the refresh here and leaves
            // the stored info unchanged.
            if (!cerInfoOld.isCertifiedOK()) {
                Logger.getLogger().e(TAG, "onrefreshAuthenticationSync: Certified is NG, maybe user has logout");
            } else {
                String refreshTokenOld = cerInfoOld.getRefreshToken();
                if ((refreshTokenOld != null) && (!refreshTokenOld.equals(""))) {
                    // refresh the access token with the refresh token
                    HttpCommunication communication = new HttpCommunication();
                    communication.setRequestUrl("/auth/oauth/v2.0/token");
                    communication.addParameter("client_id", "YOUR_CLIENT_ID");
                    communication.addParameter("client_secret", "YOUR_CLIENT_SECRET");
                    communication.addParameter("grant_type", "refresh_token");
                    communication.addParameter("refresh_token", refreshTokenOld);
                    // http do post get returen
                    try {
                        // The new info keeps the old user name and password and starts
                        // uncertified; only the success branch and the two fallback branches set
                        // it back to certified.
                        CertificationInfo cerInfoNew = new CertificationInfo();
                        cerInfoNew.setUserName(cerInfoOld.getUserName());
                        cerInfoNew.setPassWord(cerInfoOld.getPassWord());
                        cerInfoNew.setCertifiedStatus(false);
                        JSONObject json = communication.doHttpPostResponseJSON();
                        if (json != null) {
                            String code = JsonUtil.getString(json, "code");
                            // For example, code "1000" stores the returned access token, refresh
                            // token and expiry and sets certified to true. Code "1013" clears all
                            // three tokens and leaves certified false. Any other code, or a null
                            // response, keeps the old refresh token and expiry, clears the access
                            // token and stays certified.
                            if ("1000".equals(code)) {
                                // authenticate true
                                cerInfoNew.setAccessToken(JsonUtil.getString(json, "access_token"));
                                cerInfoNew.setRefreshToken(JsonUtil.getString(json, "refresh_token"));
                                cerInfoNew.setExpiresIn(JsonUtil.getString(json, "expires_in"));
                                cerInfoNew.setCertifiedStatus(true);
                            } else if ("1013".equals(code)) {
                                // maybe refresh_token has expried
                                cerInfoNew.setAccessToken(null);
                                cerInfoNew.setRefreshToken(null);
                                cerInfoNew.setExpiresIn(null);
                            } else {
                                // maybe network errors: stays certified, so a later refresh retries
                                cerInfoNew.setAccessToken(null);
                                cerInfoNew.setRefreshToken(cerInfoOld.getRefreshToken());
                                cerInfoNew.setExpiresIn(cerInfoOld.getExpiresIn());
                                cerInfoNew.setCertifiedStatus(true);
                            }
                        } else {
                            // maybe network errors: stays certified, so a later refresh retries
                            cerInfoNew.setAccessToken(null);
                            cerInfoNew.setRefreshToken(cerInfoOld.getRefreshToken());
                            cerInfoNew.setExpiresIn(cerInfoOld.getExpiresIn());
                            cerInfoNew.setCertifiedStatus(true);
                        }
                        // Saving through the binder method writes SharedPreferences and broadcasts
                        // onCertifiedResult in a single step.
                        mService.setCertificationInfo(cerInfoNew);
                    } catch (Exception e) {
                        // Any failure in the request or the save is logged here and not passed to
                        // the caller.
                        Logger.getLogger().e(TAG, "onrefreshAuthenticationSync failed", e);
                    }
                }
            }
        }
    }

    private void startToDisconnectSocket() {
        WebSocketManager.getInstance().disconnectWebSocket();
    }

    /**
     * Sends a state id to every client; 1 means connected and 2 means disconnected. The outer
     * catch also absorbs the exception thrown when mService is already null after onDestroy.
     */
    public void notifyStatus(int id, String strMessage) {
        try {
            RemoteCallbackList<IRemoteCall> callBack = mService.getCallBack();
            synchronized (mCallBackLock) {
                int N = callBack.beginBroadcast();
                for (int i = 0; i < N; i++) {
                    try {
                        callBack.getBroadcastItem(i).onReceiveServiceConnectState(id, strMessage);
                    } catch (RemoteException e) {
                        Logger.getLogger().e(TAG, "onReceiveServiceConnectState failed", e);
                    }
                }
                callBack.finishBroadcast();
            }
        } catch (Exception e) {
            Logger.getLogger().e(TAG, "notifyStatus failed", e);
        }
    }

    /**
     * Static, so it can be called without a service instance; the package name and version are
     * passed to the websocket unchanged.
     */
    public static void sendForegroundAppInfo(String packageName, String version) {
        WebSocketManager.getInstance().sendForegroundAppInfo(packageName, version);
    }

    /**
     * Sends the static mCertificationInfo, so it must be called only after that field is set, as
     * setCertificationInfo does.
     */
    public void notifyCertifiedResult() {
        RemoteCallbackList<IRemoteCall> callBack = mService.getCallBack();
        synchronized (mCallBackLock) {
            // 开始调用之前先执行此方法
            int N = callBack.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    callBack.getBroadcastItem(i).onCertifiedResult(mCertificationInfo);
                } catch (RemoteException e) {
                    Logger.getLogger().e(TAG, "onCertifiedResult failed: " + i, e);
                }
            }
            // 调用结束最后执行此方法
            callBack.finishBroadcast();
        }
    }

    /**
     * Implements the binder interface given to clients. It keeps each callback in a
     * RemoteCallbackList, which drops the callbacks of dead clients, and in a map keyed by package
     * name so a callback can be found by package.
     */
    public class IIRemoteServiceWrapper extends IServiceCtrl.Stub {

        final RemoteCallbackList<IRemoteCall> mServiceCallBack = new RemoteCallbackList<IRemoteCall>();
        /**
         * One entry per package: if the same package registers again, the map keeps only the
         * newest callback while the list keeps both.
         */
        final HashMap<String, IRemoteCall> mHashMapCallback = new HashMap<String, IRemoteCall>();

        @Override
        public void registerCallback(IRemoteCall cb, String pkgName) throws RemoteException {
            synchronized (mCallBackLock) {
                // The package name is stored as the callback's cookie.
                mServiceCallBack.register(cb, pkgName);
                mHashMapCallback.put(pkgName, cb);
            }
        }

        @Override
        public void unregisterCallback(IRemoteCall cb, String packageName) throws RemoteException {
            synchronized (mCallBackLock) {
                mServiceCallBack.unregister(cb);
                mHashMapCallback.remove(packageName);
            }
        }

        /**
         * Removes a client's callback by package name alone; a null or unknown name does nothing.
         */
        public void removeCallbackofExitProcess(String exitPkgName) throws RemoteException {
            if (exitPkgName != null) {
                synchronized (mCallBackLock) {
                    IRemoteCall cb = mHashMapCallback.get(exitPkgName);
                    if (cb != null) {
                        mServiceCallBack.unregister(cb);
                        mHashMapCallback.remove(exitPkgName);
                    }
                }
            }
        }

        /**
         * Returns the live list itself, so every broadcast must hold mCallBackLock, as the
         * service's methods do.
         */
        public RemoteCallbackList<IRemoteCall> getCallBack() {
            synchronized (mCallBackLock) {
                return mServiceCallBack;
            }
        }

        @Override
        public void startApp(String packageName) throws RemoteException {
        }

        @Override
        public void sendPOIInfoToNavi(String poiInfo) throws RemoteException {
            // The string is sent unchanged as a websocket text message.
            WebSocketManager.getInstance().sendTextMessage(poiInfo);
        }

        @Override
        public void connectSocket(String deviceMac) throws RemoteException {
            startToConnectSocket(deviceMac);
        }

        @Override
        public void disconnectSocket() throws RemoteException {
            startToDisconnectSocket();
        }

        @Override
        public int getSocketConenctState() throws RemoteException {
            // 1: connected, 2: disconnected
            int state = 2;
            if (WebSocketManager.getInstance().isConnected()) {
                state = 1;
            }
            return state;
        }

        @Override
        public void notifyDownLoadWhiteList() throws RemoteException {
            WhiteListManager.getInstance().downLoadWhiteList();
        }

        /**
         * Synchronized on the binder, so concurrent first calls load the data once. The first call
         * reads the "CERTIFICATION_INFO" preferences: missing strings become "" and a missing
         * status becomes false. The password is decrypted with AESUtil. Later calls return the
         * same cached object.
         */
        @Override
        public synchronized CertificationInfo getCertificationInfo() throws RemoteException {
            if (mCertificationInfo == null) {
                mCertificationInfo = new CertificationInfo();
                SharedPreferences certInfoFromFile = getSharedPreferences("CERTIFICATION_INFO", MODE_PRIVATE);
                if (certInfoFromFile != null) {
                    mCertificationInfo.setUserName(certInfoFromFile.getString("USERNAME", ""));
                    mCertificationInfo.setPassWord(AESUtil.decrypt(certInfoFromFile.getString("PASSWORD", "")));
                    mCertificationInfo.setAccessToken(certInfoFromFile.getString("ACCESSTOKEN", ""));
                    mCertificationInfo.setRefreshToken(certInfoFromFile.getString("REFRESHTOKEN", ""));
                    mCertificationInfo.setExpiresIn(certInfoFromFile.getString("EXPRIESIN", ""));
                    mCertificationInfo.setCertifiedStatus(certInfoFromFile.getBoolean("CERTSTATUS", false));
                }
            }
            return mCertificationInfo;
        }

        @Override
        public DeviceInfo getDeviceInfo() throws RemoteException {
            return mDeviceInfo;
        }

        @Override
        public void setCertificationInfo(CertificationInfo info) throws RemoteException {
            // The cache is replaced before the write, so getCertificationInfo returns the new info
            // even if the save below fails.
            mCertificationInfo = info;
            SharedPreferences certInfoFromFile = getSharedPreferences("CERTIFICATION_INFO",
                    MODE_PRIVATE + MODE_MULTI_PROCESS);
            SharedPreferences.Editor certInfoEditor = certInfoFromFile.edit();
            // The clear is committed first, so the file ends up with exactly the six keys written
            // below. These keys must match the ones read in getCertificationInfo, including
            // "EXPRIESIN".
            certInfoEditor.clear().commit();
            certInfoEditor.putString("USERNAME", info.getUserName());
            certInfoEditor.putString("PASSWORD", AESUtil.encrypt(info.getPassWord()));
            certInfoEditor.putString("ACCESSTOKEN", info.getAccessToken());
            certInfoEditor.putString("REFRESHTOKEN", info.getRefreshToken());
            certInfoEditor.putString("EXPRIESIN", info.getExpiresIn());
            certInfoEditor.putBoolean("CERTSTATUS", info.isCertifiedOK());
            certInfoEditor.commit();
            // Clients are notified only after the second commit, so what they receive matches what
            // was stored.
            notifyCertifiedResult();
        }

        @Override
        public void refreshAuthenticationASync() throws RemoteException {
            onrefreshAuthenticationASync();
        }

        @Override
        public void startIAutoLauncherCertification() throws RemoteException {
            Intent intent = new Intent(ExtScreenService.this, LoginActivity.class);
            // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        @Override
        public void setUserConnectedFlag(boolean bIsUserConnect) throws RemoteException {
        }

        @Override
        public void refreshAuthenticationSync() throws RemoteException {
            // Runs on the caller's binder thread and blocks it for the whole HTTP round trip,
            // unlike refreshAuthenticationASync.
            onrefreshAuthenticationSync(ExtScreenService.this);
        }

        @Override
        public String getServerUrl() throws RemoteException {
            return HttpCommunication.SERVER_URL;
        }

        @Override
        public int[] getBTDeviceConnectedProfiles(String macAddress) throws RemoteException {
            return BTManager.getInstance().getDeviceConnectedProfiles(macAddress);
        }

        @Override
        public void connectBTWithRetry(String macAddress, long timeout, long retryInterval) {
            BTManager.getInstance().connectWithRetry(macAddress, timeout, retryInterval);
        }

        @Override
        public boolean isHotspotEnabled() {
            return HotspotManager.getInstance().isHotspotEnabled();
        }

        @Override
        public boolean isHotspotDeviceConnected(String macAddress) {
            return HotspotManager.getInstance().isDeviceConnected(macAddress);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public IBinder onBind(Intent intent) {
        s_count++;
        Logger.getLogger().d(TAG, "onBind, binded clients: " + s_count);
        // Every client receives the same binder object.
        return mService;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        s_count--;
        Logger.getLogger().d(TAG, "onUnbind, binded clients: " + s_count);
        // Returning true asks Android to call onRebind for later binds.
        return true;
    }

    @Override
    public void onDestroy() {
        // kill unregisters every callback and disables the list; setting mService to null makes
        // the next onCreate build a new binder.
        if (mService != null) {
            mService.getCallBack().kill();
            mService = null;
        }

        if (networkReceiver != null) {
            networkReceiver.unregisterReceiver(this);
            networkReceiver = null;
        }

        FrontAplMonitor.getInstance().stop();
        AutoLinkDisplayManager.getInstance().stop();
        SSDPManager.getInstance().stop();
        WebSocketManager.getInstance().disconnectWebSocket();
        HotspotManager.getInstance().stop();
        BTManager.getInstance().unregisterReceiver(this);
        BTManager.getInstance().stop();
        if (whiteListListener != null) {
            WhiteListManager.getInstance().unregisterListener(whiteListListener);
        }
        super.onDestroy();
        // Ends the whole process after the service's teardown, which discards all static state,
        // including the cached certification and device info.
        System.exit(0);
    }
}
