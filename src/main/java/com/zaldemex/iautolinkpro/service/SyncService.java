/*
 * Runs an Android bound service that keeps a websocket session to the connected in-vehicle device
 * and pushes downloaded app packages and a platform package to it. Link callbacks from
 * AutoLinkServiceIF open, drop or restart that session. Once it opens, a chain of requests reads
 * device info, reports pending sync results, pulls unsynced records and collects installed apps,
 * with the handler of one reply sending the next request. Queued work is then uploaded one package
 * at a time in 64 KiB blobs, and each reply triggers the next blob, end or install step. State
 * lives in public fields shared by all callbacks, is reset by cleanConnectionInfo, and is
 * published through three broadcast actions.
 */
package com.zaldemex.iautolinkpro.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.util.LongSparseArray;

import com.google.protobuf.ByteString;
import com.zaldemex.iautolink.aidl.AbstractNetStatusListener;
import com.zaldemex.iautolink.aidl.AutoLinkServiceIF;
import com.zaldemex.iautolink.aidl.CertificationInfo;
import com.zaldemex.iautolink.aidl.DeviceInfo;
import com.zaldemex.iautolinkpro.database.IAutoUpdateDBManager;
import com.zaldemex.iautolinkpro.database.dto.AppDownloadInfoDTO;
import com.zaldemex.iautolinkpro.database.dto.AppSyncInfoDTO;
import com.zaldemex.iautolinkpro.database.dto.DeviceSyncInfoDTO;
import com.zaldemex.iautolinkpro.database.dto.PfmDownloadInfoDTO;
import com.zaldemex.iautolinkpro.service.sync.ConnectedDeviceInfo;
import com.zaldemex.iautolinkpro.service.sync.InstalledDownloadAppInfo;
import com.zaldemex.iautolinkpro.service.sync.InstalledSysAppInfo;
import com.zaldemex.iautolinkpro.util.Logger;
import com.zaldemex.iautolinkpro.util.WebApiHelper;
import com.zaldemex.iautolinkpro.websocket.WebSocketConnectionHandler;
import com.zaldemex.iautolinkpro.websocket.WebSocketSyncManager;
import com.zaldemex.iautolinkpro.websocket.protobuf.NCAppMart;
import com.zaldemex.iautolinkpro.websocket.protobuf.NCIpcCmdJava;
import com.zaldemex.iautolinkpro.websocket.request.UploadAppBeginRequest;
import com.zaldemex.iautolinkpro.websocket.request.UploadAppDataRequest;
import com.zaldemex.iautolinkpro.websocket.request.UploadPfmBeginRequest;
import com.zaldemex.iautolinkpro.websocket.request.UploadPfmDataRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步服务
 * 用于接收连车设备连接，与手机端完成websocket连接，实现软件同步功能
 */
public class SyncService extends Service {

    /**
     * Log tag for this class; the websocket handler's switch logs with the same literal text.
     */
    public static final String TAG = "SyncService";

    // 应用同步状态广播
    public static final String APP_SYNC_STATUS_ACTION = "iauto.update.action.APP_SYNC_STATUS_ACTION";
    // 平台同步状态广播
    public static final String PFM_SYNC_STATUS_ACTION = "iauto.update.action.PFM_SYNC_STATUS_ACTION";
    // 链接状态广播
    public static final String CONNECTION_STATUS_ACTION = "iauto.update.action.CONNECTION_STATUS_ACTION";

    /**
     * Values sent in the "code" extra of CONNECTION_STATUS_ACTION broadcasts: 0 after device info
     * is parsed, 1 from every cleanConnectionInfo call (including the one at socket open), 2 once
     * installed-app info is complete, and 3 when a sync task is added before that info exists.
     */
    public static final int CONNECTION_CODE_GET_DEVICE_INFO = 0;
    public static final int CONNECTION_CODE_DISCONNECTED_DEVICE = 1;
    public static final int CONNECTION_CODE_GET_APP_INTSTALLED_INFO = 2;
    public static final int CONNECTION_CODE_NO_APP_INTSTALLED_INFO_ERROR = 3;

    /**
     * Values sent in the "code" extra of PFM_SYNC_STATUS_ACTION broadcasts. App broadcasts carry
     * appId, pkgStatus and downloadTaskStatus but no code.
     */
    public static final int PFM_SYNC_CODE_SYNCING = 0;
    public static final int PFM_SYNC_CODE_PKG_EXIST = 1;
    public static final int PFM_SYNC_CODE_SYNCED = 2;
    public static final int PFM_SYNC_CODE_UPDATED = 3;

    // 同步blob大小上限
    public static final int APPUPDATE_BLOB_SIZE = 64 * 1024;

    // 设备返回值
    public static final int NCAPPUPDATE_SERVICE_GET_DEVICEINFO = 1;
    /**
     * Reply identifiers matched against NCAppMart.Res.getResId() in onBinaryMessage; 1 to 4 make
     * up the start-up chain, 5 to 8 the app upload and install steps, and 9 to 11 the platform
     * upload steps.
     */
    public static final int NCAPPUPDATE_SERVICE_SET_SYNCRESULTS = 2;
    public static final int NCAPPUPDATE_SERVICE_GET_UNSYNCINFOS = 3;
    public static final int NCAPPUPDATE_SERVICE_GET_INSTALLED = 4;
    public static final int NCAPPUPDATE_SERVICE_UPLOAD_APP_BEGIN = 5;
    public static final int NCAPPUPDATE_SERVICE_UPLOAD_APP_DATA = 6;
    public static final int NCAPPUPDATE_SERVICE_UPLOAD_APP_END = 7;
    public static final int NCAPPUPDATE_SERVICE_INSTALL_APP_END = 8;
    public static final int NCAPPUPDATE_SERVICE_UPLOAD_PFM_BEGIN = 9;
    public static final int NCAPPUPDATE_SERVICE_UPLOAD_PFM_DATA = 10;
    public static final int NCAPPUPDATE_SERVICE_UPLOAD_PFM_END = 11;

    /**
     * Read only in onClose: true makes a closed socket reconnect to the current device IP.
     * reconnectDevice sets it, while disconnectDevice and an empty device IP clear it.
     */
    public boolean isReconnectDevice = false;
    /**
     * Set only by setAutoSync and never cleared here; when true, a complete installed-app reply
     * queues every pending app and platform package.
     */
    public boolean isAutoSync = false;

    /* sync info */
    // 连车设备链接状态
    public boolean isConnectedDevice = false;
    // 是否获取已安装软件信息
    public boolean isInstalledInfoGot = false;
    // 是否正在同步软件包中
    public boolean isUploading = false;
    // 同步文件数据Blob大小
    public int uploadTotalBlob = 0;
    /**
     * 1-based index of the blob being sent, paired with uploadTotalBlob. App and platform uploads
     * share both counters, which works because isUploading keeps only one upload running at a
     * time.
     */
    public int uploadBlobNum = 0;
    // 安装中软件的downloadId
    public Long installingDownloadId = 0L;
    // 最后安装结束返回消息的downloadId
    public Long lastInstalledDownloadId = 0L;
    // 同步应用列表
    public LongSparseArray<AppDownloadInfoDTO> syncAppInfoList = new LongSparseArray<>();
    // 同步平台包信息
    public PfmDownloadInfoDTO syncPfmInfo = new PfmDownloadInfoDTO();
    // 连车设备信息
    public ConnectedDeviceInfo connectedDeviceInfo = new ConnectedDeviceInfo();
    // 连车已安装应用列表信息
    public LongSparseArray<InstalledDownloadAppInfo> installedDownloadAppInfoList = new LongSparseArray<>();
    // 连车已安装系统应用列表信息
    public Map<String, InstalledSysAppInfo> installedSysAppInfoList = new HashMap<>();

    /**
     * Set in onCreate; almost every callback reads or writes sync records through it, so it must
     * exist before any link or socket event arrives.
     */
    private IAutoUpdateDBManager dbManager;

    /**
     * Same binder instance returned for every bind.
     */
    private final IBinder mBinder = new SyncBinder();

    /**
     * Registered in onCreate and unregistered in onDestroy, so link events only reach this service
     * while it is alive.
     */
    private RequestListener mRequestListener;

    /**
     * IP of the open websocket, or empty when none is open. onReceiveDeviceInfo compares it with
     * the reported IP so that a repeat of the same address does not restart the connection.
     */
    private String curIP = "";

    /**
     * Every client gets mBinder; a local client casts it to SyncBinder and calls getService to use
     * the public methods directly.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Logger.getLogger().d(TAG, "-------------bind sync service--------------------");

        return mBinder;
    }

    /**
     * Binder that gives bound clients the live service instance, so they read its public fields
     * and call methods such as addAppSyncMissionList without any IPC marshalling.
     */
    public class SyncBinder extends Binder {
        // 返回一个service
        public SyncService getService() {
            Logger.getLogger().d(TAG, "-------------get sync service--------------------");
            return SyncService.this;
        }
    }

    /**
     * Creates the database manager before registering the listener, because the first link
     * callback can already reach code that uses dbManager.
     */
    @Override
    public void onCreate() {
        Logger.getLogger().d(TAG, "-------------create sync service--------------------");
        super.onCreate();

        dbManager = IAutoUpdateDBManager.getInstance(this);
        mRequestListener = new RequestListener();
        AutoLinkServiceIF.registerNetStateListener(mRequestListener);
    }

    /**
     * Unregisters the same listener instance registered in onCreate; the websocket itself is not
     * closed here.
     */
    @Override
    public void onDestroy() {
        AutoLinkServiceIF.unregisterNetListener(mRequestListener);
        super.onDestroy();
    }

    /**
     * Turns AutoLink link events into websocket actions: certification decides whether to connect,
     * reconnect or drop, and device-IP changes decide whether to switch targets.
     */
    class RequestListener extends AbstractNetStatusListener {

        /**
         * A failed certification or an empty device IP drops the link without reconnecting. A
         * certified link with an IP either opens a socket, or, if one is already open, calls
         * reconnectDevice so the socket closes and onClose reopens it to the current IP.
         */
        @Override
        public void onCertifiedResult(CertificationInfo info) {
            String ip = AutoLinkServiceIF.getDeviceInfo().getDeviceIP();
            if (!info.isCertifiedOK()) {
                Logger.getLogger().d(null, "-------------disconnect device--------------------");
                disconnectDevice();
            } else {
                if (!ip.isEmpty()) {
                    if (!WebSocketSyncManager.getInstance().isConnected()) {
                        Logger.getLogger().d(null,"-------------onServiceConnected sync service connect websocket--------------------");
                        connectDevice(ip);
                    } else {
                        reconnectDevice();
                    }
                } else {
                    Logger.getLogger().d(null, "-------------disconnect device--------------------");
                    disconnectDevice();
                }
            }
        }

        /**
         * 当连接到连车设备时，接收到连车设备IP地址
         *
         * @param deviceInfo - 连车设备IP地址信息
         */
        @Override
        public void onReceiveDeviceInfo(DeviceInfo deviceInfo) {
            // An empty IP clears the reconnect flag before closing, so onClose does not reopen the
            // socket. A new IP different from curIP switches the connection; the same IP is
            // ignored. Any exception, such as a null IP, is logged and swallowed.
            Logger.getLogger().d(TAG, "------------get device ip" + deviceInfo.getDeviceIP() + "--------------------");
            try {
                if (deviceInfo.getDeviceIP().isEmpty()) {
                    isReconnectDevice = false;
                    if (WebSocketSyncManager.getInstance().isConnected()) {
                        WebSocketSyncManager.getInstance().disconnectWebSocket();
                    }
                } else {
                    if (!deviceInfo.getDeviceIP().equals(curIP)) {
                        Logger.getLogger().d(TAG, "------------websocket connect " + deviceInfo.getDeviceIP() + "--------------------");
                        connectDevice(deviceInfo.getDeviceIP());
                    }
                }
            } catch (Exception ex) {
                Logger.getLogger().e(TAG, "onReceiveDeviceInfo failed", ex);
            }
        }
    }

    // 连接socket
    public void connectDevice(String IP) {
        // Any open socket is closed first, so at most one connection is driven at a time. The
        // handler below is the only place replies are received, and it routes them to the on*
        // methods of this service.
        try {
            if (WebSocketSyncManager.getInstance() != null) {
                if (WebSocketSyncManager.getInstance().isConnected()) {
                    WebSocketSyncManager.getInstance().disconnectWebSocket();
                }
                Logger.getLogger().d(TAG, "------------start websocket connect " + IP + "--------------------");
                WebSocketSyncManager.getInstance().connectSocket(IP, new WebSocketConnectionHandler() {

                    // Resets all per-connection state and then asks for device info, which starts
                    // the start-up chain. curIP is taken from AutoLinkServiceIF at this moment,
                    // not from the IP argument.
                    @Override
                    public void onOpen() {
                        Logger.getLogger().d(TAG, "------------open websocket connect --------------------");
                        cleanConnectionInfo();
                        getDeviceInfo();
                        curIP = AutoLinkServiceIF.getDeviceInfo().getDeviceIP();
                    }

                    @Override
                    public void onTextMessage(String payload) {
                        // string message like json
                        // ignore
                    }

                    @Override
                    public void onRawTextMessage(byte[] payload) {
                        // text message
                        // ignore
                    }

                    // Each frame is an NCIpcCmd envelope whose protoBuf field holds an
                    // NCAppMart.Res. Parse errors, and any exception thrown by a handler, are
                    // logged and the frame is dropped.
                    @Override
                    public void onBinaryMessage(byte[] byteList) {
                        try {
                            NCIpcCmdJava.NCIpcCmd ipcBean = NCIpcCmdJava.NCIpcCmd.parseFrom(byteList);

                            ByteString receiveProto = ipcBean.getProtoBuf();
                            NCAppMart.Res receiveBean = NCAppMart.Res.parseFrom(receiveProto);

                            // The first four replies drive the start-up chain: device info, then
                            // sync results, unsync infos, then installed infos. A reply with an
                            // empty JSON string is dropped and the chain stops there. Unknown
                            // resIds are ignored.
                            switch (receiveBean.getResId()) {
                                // setSyncResult runs even when onGetDeviceInfo fails, but it does
                                // nothing unless isConnectedDevice became true, so the chain stops
                                // after a bad status or unparsable JSON.
                                case NCAPPUPDATE_SERVICE_GET_DEVICEINFO:
                                    if (receiveBean.getResGetDeviceInfo() != null && receiveBean.getResGetDeviceInfo().length() > 0) {
                                        onGetDeviceInfo(receiveBean.getResStatus(), receiveBean.getResGetDeviceInfo());
                                        setSyncResult();
                                    }
                                    break;
                                case NCAPPUPDATE_SERVICE_SET_SYNCRESULTS:
                                    // response
                                    Logger.getLogger().d("SyncService", "------------getResSetSyncResults " + receiveBean.getResSetSyncResults() + "--------------------");
                                    if (receiveBean.getResSetSyncResults() != null && receiveBean.getResSetSyncResults().length() > 0) {
                                        // Once the results are handled the chain continues with
                                        // the unsync infos.
                                        onSetSyncResult(receiveBean.getResStatus(), receiveBean.getResSetSyncResults());
                                        getUnsyncInfos();
                                    }
                                    break;
                                // getInstalledAppInfos is sent after onGetUnsyncInfos returns,
                                // whatever resStatus that reply carried.
                                case NCAPPUPDATE_SERVICE_GET_UNSYNCINFOS:
                                    // response
                                    Logger.getLogger().d("SyncService", "------------getResGetUnsyncInfos " + receiveBean.getResGetUnsyncInfos() + "--------------------");
                                    if (receiveBean.getResGetUnsyncInfos() != null && receiveBean.getResGetUnsyncInfos().length() > 0) {
                                        onGetUnsyncInfos(receiveBean.getResStatus(), receiveBean.getResGetUnsyncInfos());
                                        getInstalledAppInfos();
                                    }
                                    break;
                                case NCAPPUPDATE_SERVICE_GET_INSTALLED:
                                    // response
                                    if (receiveBean.getResGetInstalledAppInfos() != null && receiveBean.getResGetInstalledAppInfos().length() > 0) {
                                        onGetInstalledAppInfos(receiveBean.getResStatus(), receiveBean.getResGetInstalledAppInfos());
                                    }
                                    break;
                                // The app and platform replies below carry only a status; each
                                // handler works on the item at the head of syncAppInfoList or on
                                // syncPfmInfo.
                                case NCAPPUPDATE_SERVICE_UPLOAD_APP_BEGIN:
                                    // response
                                    onUploadAppBegin(receiveBean.getResStatus());
                                    break;
                                case NCAPPUPDATE_SERVICE_UPLOAD_APP_DATA:
                                    // response
                                    onUploadAppData(receiveBean.getResStatus());
                                    break;
                                case NCAPPUPDATE_SERVICE_UPLOAD_APP_END:
                                    // response
                                    onUploadAppEnd(receiveBean.getResStatus());
                                    break;
                                case NCAPPUPDATE_SERVICE_INSTALL_APP_END:
                                    // response
                                    onInstallApp(receiveBean.getResStatus(), receiveBean.getResInstallAppResult());
                                    break;
                                case NCAPPUPDATE_SERVICE_UPLOAD_PFM_BEGIN:
                                    // response
                                    onUploadPfmBegin(receiveBean.getResStatus());
                                    break;
                                case NCAPPUPDATE_SERVICE_UPLOAD_PFM_DATA:
                                    // response
                                    onUploadPfmData(receiveBean.getResStatus());
                                    break;
                                case NCAPPUPDATE_SERVICE_UPLOAD_PFM_END:
                                    // reponse
                                    onUploadPfmEnd(receiveBean.getResStatus());
                                    break;
                            }
                        } catch (Exception ex) {
                            Logger.getLogger().e(TAG, "onBinaryMessage failed", ex);
                        }
                    }

                    // Clears state and broadcasts a disconnect, then reconnects only if
                    // isReconnectDevice is still true. Clearing curIP afterwards lets the next
                    // onReceiveDeviceInfo with any non-empty IP connect again.
                    @Override
                    public void onClose(int code, String reason) {
                        cleanConnectionInfo();
                        // 是否重连
                        if (isReconnectDevice) {
                            autoConnectDevice();
                        }
                        curIP = "";
                    }
                });
            }
        } catch (Exception ex) {
            Logger.getLogger().e(TAG, "----------connect device failed----------", ex);
        }
    }

    // 清空连接信息
    private void cleanConnectionInfo() {
        // Resets every per-connection field to its start value, including the upload counters and
        // queue, so an upload in progress at disconnect is abandoned rather than resumed. It also
        // resets the sync status rows in the database and always ends with a
        // CONNECTION_CODE_DISCONNECTED_DEVICE broadcast, even when called from onOpen.
        isUploading = false;
        isInstalledInfoGot = false;
        // 未连接
        isConnectedDevice = false;
        uploadTotalBlob = 0;
        uploadBlobNum = 0;
        installingDownloadId = 0L;
        syncAppInfoList.clear();
        dbManager.initAllSyncStatusByUserNameAndDeviceNo();
        syncPfmInfo = new PfmDownloadInfoDTO();
        connectedDeviceInfo = new ConnectedDeviceInfo();
        cleanInstalledInfo();

        Intent connectionIntent = new Intent();
        connectionIntent.setAction(CONNECTION_STATUS_ACTION);
        connectionIntent.putExtra("code", CONNECTION_CODE_DISCONNECTED_DEVICE);
        sendBroadcast(connectionIntent);
    }

    /**
     * Empties both installed-app maps and marks the info as not yet received; add*Sync* methods
     * refuse work until a complete reply sets the flag again.
     */
    private void cleanInstalledInfo() {
        isInstalledInfoGot = false;
        installedDownloadAppInfoList.clear();
        installedSysAppInfoList.clear();
    }

    // 自动重连设备
    public void autoConnectDevice() {
        // Reads the IP again from AutoLinkServiceIF rather than reusing curIP; an empty IP means
        // no device, so nothing is attempted.
        String ip = AutoLinkServiceIF.getDeviceInfo().getDeviceIP();
        if (!ip.isEmpty())
            connectDevice(ip);
    }

    // 断开设备连接
    public void disconnectDevice() {
        // Clearing the flag before closing means the onClose that follows does not reconnect.
        isReconnectDevice = false;
        cleanConnectionInfo();
        WebSocketSyncManager.getInstance().disconnectWebSocket();
    }

    // 重新连接
    public void reconnectDevice() {
        // Setting the flag before closing makes onClose call autoConnectDevice, so the socket is
        // dropped and reopened to the current device IP.
        isReconnectDevice = true;
        cleanConnectionInfo();
        WebSocketSyncManager.getInstance().disconnectWebSocket();
    }

    // 获取连车设备信息
    public void getDeviceInfo() {
        // First request of the start-up chain; its reply (resId 1) lands in onGetDeviceInfo.
        WebSocketSyncManager.getInstance().getDeviceInfo();
    }

    // 处理结果错误
    public void onWebsocketError(int resStatus) {
        // Called with the non-zero status of a failed reply. Only the listed status acts; every
        // other value is just logged, and the caller does its own failure handling.
        Logger.getLogger().d(TAG, "------------onWebsocketError:" + resStatus + "--------------------");
        switch (resStatus) {
            // 该状态需要重新连接设备
            case 17:
                reconnectDevice();
                break;
        }
    }

    // 获取连车设备信息回调
    private void onGetDeviceInfo(int resStatus, String jsonRes) {
        // A non-zero status restarts the link through reconnectDevice. On success it stores the
        // device number and platform version in the database and in connectedDeviceInfo, sets
        // isConnectedDevice, broadcasts code 0 and starts the device-platform web sync. A missing
        // key throws JSONException, which is logged and leaves isConnectedDevice false.
        Logger.getLogger().d(TAG, "------------websocket onGetDeviceInfo:" + jsonRes + "--------------------");
        try {
            if (resStatus != 0) {
                Logger.getLogger().e(TAG, "get device info failed");
                reconnectDevice();
            } else {
                JSONObject deviceInfo = new JSONObject(jsonRes).getJSONObject("deviceInfo");

                // 保存手机连接设备信息
                DeviceSyncInfoDTO deviceSyncInfo = new DeviceSyncInfoDTO();
                deviceSyncInfo.deviceNo = deviceInfo.getString("deviceNo");
                deviceSyncInfo.platformVersion = deviceInfo.getString("platformVersion");
                dbManager.addDeviceSyncInfo(deviceSyncInfo);

                connectedDeviceInfo.deviceNo = deviceInfo.getString("deviceNo");
                connectedDeviceInfo.platformVersion = deviceInfo.getString("platformVersion");
                // The device number is the fallback alias; it is replaced only by a non-empty
                // alias stored for the certified user.
                connectedDeviceInfo.deviceAlias = connectedDeviceInfo.deviceNo;

                // 获取连车设备别名
                CertificationInfo certificationInfo = AutoLinkServiceIF.getCertificationInfo();
                if (certificationInfo.isCertifiedOK()) {
                    String userName = certificationInfo.getUserName();
                    dbManager.initAllSyncStatusByUserNameAndDeviceNo();
                    String deviceAlias = dbManager.getDeviceAliasByDeviceNoAndUserName(connectedDeviceInfo.deviceNo, userName);
                    if (deviceAlias != null && !deviceAlias.isEmpty()) {
                        connectedDeviceInfo.deviceAlias = deviceAlias;
                    }
                }

                isConnectedDevice = true;

                Intent connectionIntent = new Intent();
                connectionIntent.setAction(CONNECTION_STATUS_ACTION);
                connectionIntent.putExtra("code", CONNECTION_CODE_GET_DEVICE_INFO);
                sendBroadcast(connectionIntent);

                new WebApiHelper(this).syncDevicePlatform();
            }
        } catch (JSONException ex) {
            Logger.getLogger().e(TAG, "onGetDeviceInfo failed", ex);
        }
    }

    // 回传未同步软件安装结果
    public void setSyncResult() {
        // Needs both a certified user and a parsed device. Stored results for this device and user
        // go to the device in one request, whose reply continues the chain; with none stored it
        // skips ahead to getUnsyncInfos.
        CertificationInfo certificationInfo = AutoLinkServiceIF.getCertificationInfo();
        if (certificationInfo.isCertifiedOK() && isConnectedDevice) {
            String userName = certificationInfo.getUserName();

            List<AppSyncInfoDTO> unsyncInfoList =
                    dbManager.getDeviceToSyncAppSyncInfoListByUserName(connectedDeviceInfo.deviceNo, userName);
            if (unsyncInfoList.size() > 0) {
                WebSocketSyncManager.getInstance().setSyncResults(unsyncInfoList);
            } else {
                getUnsyncInfos();
            }
        }
    }

    // 回传未同步软件安装结果回调
    private void onSetSyncResult(int resStatus, String jsonRes) {
        // The device echoes the downloadIds it accepted in "syncResults", and those rows are
        // deleted locally so they are not sent again. An empty array deletes nothing; a non-zero
        // status goes to onWebsocketError.
        Logger.getLogger().d(TAG, "------------websocket onSetSyncResult:" + jsonRes + "--------------------");
        try {
            if (resStatus == 0) {
                JSONArray appDownloadIdListObj = new JSONObject(jsonRes).getJSONArray("syncResults");
                List<Long> downloadIdList = new ArrayList<>();
                for (int j = 0; j < appDownloadIdListObj.length(); j++) {
                    downloadIdList.add(appDownloadIdListObj.getLong(j));
                }
                if (downloadIdList.size() > 0) {
                    dbManager.deleteAppSyncInfoList(downloadIdList);
                }
            } else {
                onWebsocketError(resStatus);
                Logger.getLogger().e(TAG, "set sync info failed");
            }
        } catch (JSONException ex) {
            Logger.getLogger().e(TAG, "onSetSyncResult failed", ex);
        }
    }

    // 获取未同步软件安装信息
    private void getUnsyncInfos() {
        // Third request of the chain; its reply (resId 3) lands in onGetUnsyncInfos.
        WebSocketSyncManager.getInstance().getUnsyncInfos();
    }

    // 获取未同步软件安装信息回调
    private void onGetUnsyncInfos(int resStatus, String jsonRes) {
        // Copies every record in "unsyncInfos" into AppSyncInfoDTO rows and stores them in one
        // batch. A reply without that key stores nothing, and one missing field in any entry
        // throws, so the whole batch is skipped.
        Logger.getLogger().d(TAG, "------------websocket onGetUnsyncInfos:" + jsonRes + "--------------------");
        try {
            if (resStatus == 0) {
                JSONObject responseJson = new JSONObject(jsonRes);
                if (responseJson.has("unsyncInfos")) {
                    JSONArray unSyncInfoListObj = responseJson.getJSONArray("unsyncInfos");
                    List<AppSyncInfoDTO> unsyncInfoList = new ArrayList<>();

                    for (int j = 0; j < unSyncInfoListObj.length(); j++) {
                        AppSyncInfoDTO unsyncInfo = new AppSyncInfoDTO();
                        JSONObject unsyncInfoObj = unSyncInfoListObj.getJSONObject(j);
                        unsyncInfo.downloadId = unsyncInfoObj.getLong("downloadId");
                        unsyncInfo.appId = unsyncInfoObj.getLong("appId");
                        unsyncInfo.appVersionId = unsyncInfoObj.getLong("appVersionId");
                        unsyncInfo.userName = unsyncInfoObj.getString("userName");
                        unsyncInfo.deviceNo = unsyncInfoObj.getString("deviceNo");
                        unsyncInfo.installationTimes = unsyncInfoObj.getInt("installTimes");
                        unsyncInfo.uninstallTimes = unsyncInfoObj.getInt("uninstallTimes");
                        unsyncInfo.operationIndex = unsyncInfoObj.getInt("operationIndex");
                        unsyncInfo.lastOperation = unsyncInfoObj.getString("lastOperation");
                        unsyncInfoList.add(unsyncInfo);
                    }
                    if (unsyncInfoList.size() > 0) {
                        dbManager.addAppSyncInfoList(unsyncInfoList);
                    }
                }
            } else {
                Logger.getLogger().e(TAG, "set sync info failed");
                onWebsocketError(resStatus);
            }
        } catch (JSONException ex) {
            Logger.getLogger().e(TAG, "onGetUnsyncInfos failed", ex);
        }
    }

    // 获取连车设备软件安装信息
    public void getInstalledAppInfos() {
        // The maps are cleared only here, before the request, because the replies may arrive in
        // several batches that are all added to the same maps.
        cleanInstalledInfo();
        WebSocketSyncManager.getInstance().getInstalledAppInfos();
    }

    // 获取连车设备软件安装信息回调
    private void onGetInstalledAppInfos(int resStatus, String jsonRes) {
        // Adds this batch to the two installed-app maps. Download apps are keyed by appId and
        // system apps by sysPackageId, so a repeated key keeps the last entry. Absent or null
        // arrays count as empty. endFlag 0 means more batches follow; any other value completes
        // the list and runs auto sync, the file check and the code 2 broadcast.
        Logger.getLogger().d(TAG, "------------websocket onGetInstalledAppInfos:" + jsonRes + "--------------------");
        try {
            if (resStatus == 0) {
                JSONObject responseJson = new JSONObject(jsonRes);
                // application
                JSONArray installedDownloadAppInfoListObj = new JSONArray();
                // 系统应用
                JSONArray installedSysAppInfoListObj = new JSONArray();

                if (responseJson.has("installedAppInfos") && !responseJson.isNull("installedAppInfos")) {
                    installedDownloadAppInfoListObj = responseJson.getJSONArray("installedAppInfos");
                }
                if (responseJson.has("installedSysAppInfos") && !responseJson.isNull("installedSysAppInfos")) {
                    installedSysAppInfoListObj = responseJson.getJSONArray("installedSysAppInfos");
                }

                for (int j = 0; j < installedDownloadAppInfoListObj.length(); j++) {
                    InstalledDownloadAppInfo installedDownloadAppInfo = new InstalledDownloadAppInfo();
                    JSONObject installedDownloadAppInfoObj = installedDownloadAppInfoListObj.getJSONObject(j);
                    installedDownloadAppInfo.appId = installedDownloadAppInfoObj.getLong("appId");
                    installedDownloadAppInfo.appVersionId = installedDownloadAppInfoObj.getLong("appVersionId");
                    installedDownloadAppInfo.userName = installedDownloadAppInfoObj.getString("userName");
                    installedDownloadAppInfo.deviceNo = installedDownloadAppInfoObj.getString("deviceNo");

                    installedDownloadAppInfoList.put(installedDownloadAppInfo.appId, installedDownloadAppInfo);
                }

                for (int j = 0; j < installedSysAppInfoListObj.length(); j++) {
                    InstalledSysAppInfo installedSysAppInfo = new InstalledSysAppInfo();
                    JSONObject installedSysAppInfoObj = installedSysAppInfoListObj.getJSONObject(j);
                    installedSysAppInfo.sysVersionCode = installedSysAppInfoObj.getInt("sysVersionCode");
                    installedSysAppInfo.sysPackageId = installedSysAppInfoObj.getString("sysPackageId");
                    installedSysAppInfoList.put(installedSysAppInfo.sysPackageId, installedSysAppInfo);
                }

                // For example, two replies with endFlag 0 and then 1 give one map holding all
                // three batches, and only the third reply unlocks sync tasks.
                if (responseJson.getInt("endFlag") == 0) {
                    isInstalledInfoGot = false;
                } else {
                    isInstalledInfoGot = true;
                    if (isAutoSync) {
                        // 开始同步应用及平台
                        startAutoSyncAppAndPfm();
                    }

                    // 检查是否存在对应未同步文件
                    checkDownloadedFile();

                    // 广播通知连车已安装信息
                    Intent connectionIntent = new Intent();
                    // Sent after auto sync and the file check, so receivers see database statuses
                    // those steps have already updated.
                    connectionIntent.setAction(CONNECTION_STATUS_ACTION);
                    connectionIntent.putExtra("code", CONNECTION_CODE_GET_APP_INTSTALLED_INFO);
                    sendBroadcast(connectionIntent);

                }
            } else {
                Logger.getLogger().e(TAG, "set sync info failed");
                onWebsocketError(resStatus);
            }
        } catch (JSONException ex) {
            Logger.getLogger().e(TAG, "onGetInstalledAppInfos failed", ex);
        }
    }

    // 检查下载文件是否存在
    private void checkDownloadedFile() {
        // Marks local packages whose files are gone with pkgStatus "06106": an app when its .cpk
        // file is missing, not a regular file or zero bytes long, and the platform package only
        // when its status is "06104" and its .BIN file is missing. The platform package is only
        // checked for existence.
        CertificationInfo certificationInfo = AutoLinkServiceIF.getCertificationInfo();
        if (certificationInfo.isCertifiedOK()) {
            String userName = certificationInfo.getUserName();

            List<AppDownloadInfoDTO> appList = dbManager.getUnsyncAppDownloadInfoListByUserNameAndDeviceNo(
                    userName, connectedDeviceInfo.deviceNo);

            if (appList != null && appList.size() > 0) {
                for (int i = 0; i < appList.size(); i++) {
                    AppDownloadInfoDTO appInfo = appList.get(i);
                    File uploadFile = new File(appInfo.filePath, appInfo.pkgType + appInfo.appPkgId + ".cpk");
                    if (!uploadFile.exists() || !uploadFile.isFile() || uploadFile.length() == 0L) {
                        appInfo.pkgStatus = "06106";
                        dbManager.updateUserAppDevDownloadInfo(appInfo);
                    }
                }
            }

            PfmDownloadInfoDTO pfm = dbManager.getPfmDownloadInfoByDeviceNoAndUserName(
                    userName, connectedDeviceInfo.deviceNo);
            if (pfm != null) {
                if (pfm.verPkgId != null) {
                    // 已下载待同步
                    if (pfm.pkgStatus.equals("06104")) {
                        File uploadFile = new File(pfm.filePath, pfm.pkgType + pfm.verPkgId + ".BIN");
                        if (!uploadFile.exists()) {
                            pfm.pkgStatus = "06106";
                            dbManager.updateUserPfmDevDownloadInfo(pfm);
                        }
                    }
                }
            }
        }
    }

    // 自动同步应用及平台
    public void startAutoSyncAppAndPfm() {
        // Queues every unsynced app of this user and device, and the platform package when its
        // status is "06104". When reached from onGetInstalledAppInfos this runs before
        // checkDownloadedFile, so it reads the database as it stood before that check.
        CertificationInfo certificationInfo = AutoLinkServiceIF.getCertificationInfo();
        if (certificationInfo.isCertifiedOK()) {
            String userName = certificationInfo.getUserName();

            List<AppDownloadInfoDTO> appList = dbManager.getUnsyncAppDownloadInfoListByUserNameAndDeviceNo(
                    userName, connectedDeviceInfo.deviceNo);
            if (appList != null && appList.size() > 0) {
                addAppSyncMissionList(appList);
            }

            PfmDownloadInfoDTO pfm = dbManager.getPfmDownloadInfoByDeviceNoAndUserName(
                    userName, connectedDeviceInfo.deviceNo);
            if (pfm != null) {
                if (pfm.verPkgId != null) {
                    // 已下载待同步
                    if (pfm.pkgStatus.equals("06104")) {
                        addPfmSyncMission(pfm);
                    }
                }
            }
        }
    }

    // 添加应用同步任务列表
    public void addAppSyncMissionList(List<AppDownloadInfoDTO> toSyncAppList) {
        // Does nothing but broadcast code 3 until installed-app info is complete. Each app is then
        // skipped if already queued, or marked as already installed when the device reports the
        // same or a higher version, or else flagged as an update. It is then set to "A2006",
        // broadcast and queued, and an upload starts if none is running.
        Logger.getLogger().d(TAG, "------------addAppSyncMissionList start:" + toSyncAppList.size() + "--------------------");
        if (!isInstalledInfoGot) {
            Intent connectionIntent = new Intent();
            connectionIntent.setAction(CONNECTION_STATUS_ACTION);
            connectionIntent.putExtra("code", CONNECTION_CODE_NO_APP_INTSTALLED_INFO_ERROR);
            sendBroadcast(connectionIntent);
        } else {
            for (AppDownloadInfoDTO appInfo : toSyncAppList) {
                // 已待更新
                if (syncAppInfoList.indexOfKey(appInfo.appId) > -1) {
                    // This also drops a second entry with the same appId in the same list, because
                    // the first one is already in syncAppInfoList.
                    continue;
                }

                // 连车设备已安装
                if (installedDownloadAppInfoList.indexOfKey(appInfo.appId) >= 0) {
                    // 版本低，更新安装
                    InstalledDownloadAppInfo insInfo = installedDownloadAppInfoList.get(appInfo.appId);
                    // For example, with appVersionId 12 installed, a package of version 10 or 12
                    // is marked "06105" and skipped, while version 15 continues with isUpdate set.
                    if (insInfo.appVersionId >= appInfo.appVersionId) {
                        // 已安装该版本或更高版本
                        appInfo.pkgStatus = "06105";
                        dbManager.updateUserAppDevDownloadInfo(appInfo);
                        Intent syncAppStatusIntent = new Intent();
                        syncAppStatusIntent.setAction(APP_SYNC_STATUS_ACTION);
                        syncAppStatusIntent.putExtra("appId", appInfo.appId);
                        syncAppStatusIntent.putExtra("pkgStatus", appInfo.pkgStatus);
                        syncAppStatusIntent.putExtra("downloadTaskStatus", appInfo.downloadTaskStatus);
                        sendBroadcast(syncAppStatusIntent);
                        continue;
                    } else {
                        // 需要更新
                        // 设置更新安装标识
                        appInfo.isUpdate = true;
                    }
                }

                // System apps are matched by packageId and compared by sysVersionCode against
                // appVersionCode, not by appVersionId; an app present in both maps must pass both
                // checks to be queued.
                if (installedSysAppInfoList.containsKey(appInfo.packageId)) {
                    // 版本低，更新安装
                    if (installedSysAppInfoList.get(appInfo.packageId).sysVersionCode >= appInfo.appVersionCode) {
                        // 已安装该版本或更高版本
                        appInfo.pkgStatus = "06105";
                        dbManager.updateUserAppDevDownloadInfo(appInfo);
                        Intent syncAppStatusIntent = new Intent();
                        syncAppStatusIntent.setAction(APP_SYNC_STATUS_ACTION);
                        syncAppStatusIntent.putExtra("appId", appInfo.appId);
                        syncAppStatusIntent.putExtra("pkgStatus", appInfo.pkgStatus);
                        syncAppStatusIntent.putExtra("downloadTaskStatus", appInfo.downloadTaskStatus);
                        sendBroadcast(syncAppStatusIntent);
                        continue;
                    } else {
                        // 需要更新
                        // 设置更新安装标识
                        appInfo.isUpdate = true;
                    }
                }

                // Only apps that passed both checks get here; the status is saved before queueing
                // so a broadcast receiver reading the database sees the same value.
                appInfo.downloadTaskStatus = "A2006";
                dbManager.updateUserAppDevDownloadInfo(appInfo);
                Intent syncAppStatusIntent = new Intent();
                syncAppStatusIntent.setAction(APP_SYNC_STATUS_ACTION);
                syncAppStatusIntent.putExtra("appId", appInfo.appId);
                syncAppStatusIntent.putExtra("pkgStatus", appInfo.pkgStatus);
                syncAppStatusIntent.putExtra("downloadTaskStatus", appInfo.downloadTaskStatus);
                sendBroadcast(syncAppStatusIntent);

                // The queue is keyed by appId and LongSparseArray keeps keys sorted, so valueAt(0)
                // in doUpload is the lowest appId and not the first one added.
                syncAppInfoList.put(appInfo.appId, appInfo);
            }

            // A running upload picks up new entries itself when it calls doUpload after finishing
            // its current package.
            if (!isUploading) {
                doUpload();
            }
            Logger.getLogger().d(TAG, "------------addAppSyncMissionList end:" + toSyncAppList.size() + "--------------------");
        }
    }

    // 添加平台同步任务
    public void addPfmSyncMission(PfmDownloadInfoDTO toSyncPfm) {
        if (!isInstalledInfoGot) {
            Intent connectionIntent = new Intent();
            connectionIntent.setAction(CONNECTION_STATUS_ACTION);
            connectionIntent.putExtra("code", CONNECTION_CODE_NO_APP_INTSTALLED_INFO_ERROR);
            sendBroadcast(connectionIntent);
        } else {
            // Accepts the package only if its fromPfmVerAll starts with the same two characters as
            // the device platformVersion and ends with characters 4 to 7 of it. For example,
            // "AB12WXYZ" against "AB99WXYZ" passes, because both give "AB" and "WXYZ".
            // platformVersion must be at least eight characters long.
            if (toSyncPfm == null || toSyncPfm.fromPfmVerAll == null ||
                    !toSyncPfm.fromPfmVerAll.substring(0, 2)
                            .equals(connectedDeviceInfo.platformVersion.substring(0, 2)) ||
                    !toSyncPfm.fromPfmVerAll.substring(toSyncPfm.fromPfmVerAll.length() - 4)
                            .equals(connectedDeviceInfo.platformVersion.substring(4, 8))) {
                // 不符合安装要求
                toSyncPfm.pkgStatus = "06105";
                // A rejected package is saved with pkgStatus "06105" and announced with
                // PFM_SYNC_CODE_UPDATED; it is never queued.
                dbManager.updateUserPfmDevDownloadInfo(toSyncPfm);
                Intent syncPfmStatusIntent = new Intent();
                syncPfmStatusIntent.setAction(PFM_SYNC_STATUS_ACTION);
                syncPfmStatusIntent.putExtra("code", PFM_SYNC_CODE_UPDATED);
                syncPfmStatusIntent.putExtra("verPkgId", toSyncPfm.verPkgId);
                syncPfmStatusIntent.putExtra("pkgStatus", toSyncPfm.pkgStatus);
                syncPfmStatusIntent.putExtra("downloadTaskStatus", toSyncPfm.downloadTaskStatus);
                sendBroadcast(syncPfmStatusIntent);
            } else {
                // An accepted package replaces any earlier syncPfmInfo, so only one platform
                // package is held at a time.
                toSyncPfm.downloadTaskStatus = "A2006";
                dbManager.updateUserPfmDevDownloadInfo(toSyncPfm);
                Intent syncPfmStatusIntent = new Intent();
                syncPfmStatusIntent.setAction(PFM_SYNC_STATUS_ACTION);
                syncPfmStatusIntent.putExtra("code", PFM_SYNC_CODE_SYNCING);
                syncPfmStatusIntent.putExtra("verPkgId", toSyncPfm.verPkgId);
                syncPfmStatusIntent.putExtra("pkgStatus", toSyncPfm.pkgStatus);
                syncPfmStatusIntent.putExtra("downloadTaskStatus", toSyncPfm.downloadTaskStatus);
                sendBroadcast(syncPfmStatusIntent);

                syncPfmInfo = toSyncPfm;
                if (!isUploading) {
                    doUpload();
                }
            }
        }
    }

    // app&pfm上传同步
    public void doUpload() {
        // Sets isUploading before choosing work so that add* calls made meanwhile do not start a
        // second pipeline. Apps always go first, and the platform package is sent only once the
        // app queue is empty. With nothing left the flag drops back to false.
        isUploading = true;
        if (syncAppInfoList.size() > 0) {
            UploadAppBeginRequest uploadAppBegin = new UploadAppBeginRequest();
            // The file size sent is the size on disk now, or 0 if the file is missing;
            // onUploadAppBegin checks the file again when the reply arrives.
            AppDownloadInfoDTO appInfo = syncAppInfoList.valueAt(0);
            File uploadFile = new File(appInfo.filePath, appInfo.pkgType + appInfo.appPkgId + ".cpk");
            Long fileSize = 0L;
            if (uploadFile.exists()) {
                fileSize = uploadFile.length();
            }
            uploadAppBegin.appId = appInfo.appId;
            uploadAppBegin.appTitle = appInfo.appTitle;
            uploadAppBegin.appVersionId = appInfo.appVersionId;
            uploadAppBegin.appVersion = appInfo.appVersion;
            uploadAppBegin.deviceNo = appInfo.deviceNo;
            uploadAppBegin.downloadId = appInfo.downloadId;
            uploadAppBegin.pkgFileSize = fileSize;
            uploadAppBegin.userName = appInfo.userName;
            uploadAppBegin.compressedFiles = appInfo.compressedFiles;
            uploadAppBegin.isUpdate = appInfo.isUpdate;
            uploadAppBegin.pkgName = appInfo.pkgType + appInfo.appPkgId + ".cpk";
            Logger.getLogger().d(TAG, "------------doUpload app:" + uploadAppBegin.appId + "--------------------");
            WebSocketSyncManager.getInstance().uploadAppBegin(uploadAppBegin);
        } else if (syncPfmInfo.verPkgId != null) {
            // Unlike apps, the platform begin request uses pkgFileSize from the database record
            // instead of measuring the file.
            UploadPfmBeginRequest uploadPfmBegin = new UploadPfmBeginRequest();
            uploadPfmBegin.verPkgId = syncPfmInfo.verPkgId;
            uploadPfmBegin.pkgFileSize = syncPfmInfo.pkgFileSize;
            uploadPfmBegin.updateKey = syncPfmInfo.updateKey;
            uploadPfmBegin.verPkgType = syncPfmInfo.verPkgType;
            uploadPfmBegin.platformVersion = syncPfmInfo.platformVersion;
            uploadPfmBegin.estimatedTime = syncPfmInfo.estimatedTime;
            uploadPfmBegin.pkgMD5 = syncPfmInfo.pkgMD5;
            WebSocketSyncManager.getInstance().uploadPfmBegin(uploadPfmBegin);
        } else {
            // Only this branch clears the flag, so the pipeline stays busy from the first begin
            // request until both queues are empty.
            isUploading = false;
        }
    }

    // 应用同步失败
    private void onUploadAppFailed() {
        // Handles the failure of the head app: saves "A2099", broadcasts it, removes the app from
        // the queue and moves on, so one bad package does not block the others.
        AppDownloadInfoDTO uploadInfo = syncAppInfoList.valueAt(0);
        uploadInfo.downloadTaskStatus = "A2099";
        dbManager.updateUserAppDevDownloadInfo(uploadInfo);
        Intent syncAppStatusIntent = new Intent();
        syncAppStatusIntent.setAction(APP_SYNC_STATUS_ACTION);
        syncAppStatusIntent.putExtra("appId", uploadInfo.appId);
        syncAppStatusIntent.putExtra("pkgStatus", uploadInfo.pkgStatus);
        syncAppStatusIntent.putExtra("downloadTaskStatus", uploadInfo.downloadTaskStatus);
        sendBroadcast(syncAppStatusIntent);
        // Removing before doUpload is required; otherwise valueAt(0) would pick the same failed
        // app again.
        syncAppInfoList.removeAt(0);
        doUpload();
    }

    // 应用上传同步开始回调
    private void onUploadAppBegin(int resStatus) {
        Logger.getLogger().d(TAG, "------------websocket onUploadAppBegin:" + resStatus + "--------------------");
        // Resetting this value lets onInstallApp accept the install reply for this upload even if
        // an earlier package used the same downloadId.
        lastInstalledDownloadId = 0L;
        // The head app was selected in doUpload and stays at index 0 until it succeeds or fails.
        AppDownloadInfoDTO uploadInfo = syncAppInfoList.valueAt(0);
        uploadInfo.downloadTaskStatus = "A2005";
        dbManager.updateUserAppDevDownloadInfo(uploadInfo);

        File uploadFile = new File(uploadInfo.filePath, uploadInfo.pkgType + uploadInfo.appPkgId + ".cpk");
        Long fileSize = 0L;
        // The file is checked again here; if it is missing or not a regular file, the app fails
        // without consulting onWebsocketError.
        if (uploadFile.exists() && uploadFile.isFile()) {
            fileSize = uploadFile.length();

            if (resStatus == 0 && fileSize > 0) {

                // 上传文件BLOB数量
                uploadTotalBlob = Integer.parseInt(String.valueOf(((fileSize - 1) / APPUPDATE_BLOB_SIZE) + 1));
                // Blob numbers start at 1; onUploadAppData compares the incremented value against
                // uploadTotalBlob + 1 to detect the end.
                uploadBlobNum = 1;
                uploadAppData();

                Intent syncAppStatusIntent = new Intent();
                syncAppStatusIntent.setAction(APP_SYNC_STATUS_ACTION);
                syncAppStatusIntent.putExtra("appId", uploadInfo.appId);
                syncAppStatusIntent.putExtra("pkgStatus", uploadInfo.pkgStatus);
                syncAppStatusIntent.putExtra("downloadTaskStatus", uploadInfo.downloadTaskStatus);
                sendBroadcast(syncAppStatusIntent);
            } else {
                onWebsocketError(resStatus);
                onUploadAppFailed();
            }
        } else {
            onUploadAppFailed();
        }
    }

    // 应用上传同步
    private void uploadAppData() {
        // The request names the file and the 1-based blob index, with offset sent as 0. The path
        // is built by plain string concatenation, so filePath is used here exactly as stored.
        AppDownloadInfoDTO uploadInfo = syncAppInfoList.valueAt(0);

        UploadAppDataRequest uploadAppData = new UploadAppDataRequest();
        uploadAppData.totalBlobNum = uploadTotalBlob;
        uploadAppData.blobNum = uploadBlobNum;
        uploadAppData.offset = 0;
        uploadAppData.downloadId = uploadInfo.downloadId;
        uploadAppData.filePath = uploadInfo.filePath + uploadInfo.pkgType + uploadInfo.appPkgId + ".cpk";
        WebSocketSyncManager.getInstance().uploadAppData(uploadAppData);
    }

    // 应用上传同步回调
    private void onUploadAppData(int resStatus) {
        // Each success advances the counter and either sends the next blob after a progress
        // broadcast or sends the end request. For example, with 3 blobs the counter goes 2, 3, 4,
        // and 4 triggers uploadAppEnd. Any failure abandons the app.
        Logger.getLogger().d(TAG, "------------websocket onUploadAppData:" + resStatus + " blob:" + uploadBlobNum + "--------------------");
        if (resStatus == 0) {
            uploadBlobNum++;
            if (uploadBlobNum < uploadTotalBlob + 1) {
                AppDownloadInfoDTO uploadInfo = syncAppInfoList.valueAt(0);
                Intent syncAppStatusIntent = new Intent();
                syncAppStatusIntent.setAction(APP_SYNC_STATUS_ACTION);
                syncAppStatusIntent.putExtra("appId", uploadInfo.appId);
                syncAppStatusIntent.putExtra("pkgStatus", uploadInfo.pkgStatus);
                syncAppStatusIntent.putExtra("downloadTaskStatus", uploadInfo.downloadTaskStatus);
                sendBroadcast(syncAppStatusIntent);

                uploadAppData();
            } else {
                // The end request names the head app's downloadId; its reply arrives in
                // onUploadAppEnd.
                WebSocketSyncManager.getInstance().uploadAppEnd(syncAppInfoList.valueAt(0).downloadId);
            }
        } else {
            onWebsocketError(resStatus);
            onUploadAppFailed();
        }
    }

    // 应用上传同步结束回调
    private void onUploadAppEnd(int resStatus) {
        Logger.getLogger().d(TAG, "------------websocket onUploadAppEnd:" + resStatus + "--------------------");
        if (resStatus == 0) {
            // The app stays at the head of the queue after the end reply; only the install reply
            // with this downloadId removes it.
            installingDownloadId = syncAppInfoList.valueAt(0).downloadId;
        } else {
            installingDownloadId = 0L;
            onWebsocketError(resStatus);
            onUploadAppFailed();
        }
    }

    /**
     * Acts only on an install result whose downloadId equals installingDownloadId and has not been
     * handled already. For example, with 42 installing, the first result for 42 is processed and a
     * repeated one is ignored. A reply without installAppResult.downloadId counts as a failure of
     * the head app.
     */
    private void onInstallApp(int resStatus, String jsonRes) {
        Logger.getLogger().d(TAG, "------------websocket onInstallApp:" + resStatus + "--------------------");
        try {
            JSONObject responseJson = new JSONObject(jsonRes);
            if (responseJson.has("installAppResult")
                    && responseJson.getJSONObject("installAppResult").has("downloadId")) {
                Long downloadId = responseJson.getJSONObject("installAppResult").getLong("downloadId");
                // Results for other downloadIds are dropped silently, and the head app stays
                // queued until a matching result arrives.
                if (installingDownloadId.equals(downloadId) && !lastInstalledDownloadId.equals(downloadId)) {
                    lastInstalledDownloadId = downloadId;
                    if (resStatus == 0) {
                        AppDownloadInfoDTO unuseAppDownloadInfo = syncAppInfoList.valueAt(0);
                        unuseAppDownloadInfo.pkgStatus = "06105";
                        dbManager.updateUserAppDevDownloadInfo(unuseAppDownloadInfo);

                        // The local package file is deleted only when the database count for its
                        // appPkgId is zero; otherwise it is kept.
                        int linknum = dbManager.getDeviceNumByAppPkgId(unuseAppDownloadInfo.appPkgId);
                        if (linknum == 0) {
                            File unuseFile = new File(unuseAppDownloadInfo.filePath, unuseAppDownloadInfo.pkgType + unuseAppDownloadInfo.appPkgId + ".cpk");
                            if (unuseFile.exists()) {
                                unuseFile.delete();
                            }
                        }
                        // Removed only after it is marked installed, so doUpload below starts the
                        // next app or the platform package.
                        syncAppInfoList.removeAt(0);

                        Intent syncAppStatusIntent = new Intent();
                        syncAppStatusIntent.setAction(APP_SYNC_STATUS_ACTION);
                        syncAppStatusIntent.putExtra("appId", unuseAppDownloadInfo.appId);
                        syncAppStatusIntent.putExtra("pkgStatus", unuseAppDownloadInfo.pkgStatus);
                        syncAppStatusIntent.putExtra("downloadTaskStatus", unuseAppDownloadInfo.downloadTaskStatus);
                        sendBroadcast(syncAppStatusIntent);

                        doUpload();
                    } else {
                        onWebsocketError(resStatus);
                        onUploadAppFailed();
                    }
                }
            } else {
                // A malformed install result ends the head app through the failure path, so the
                // queue keeps moving.
                onUploadAppFailed();
            }
        } catch (JSONException ex) {
            Logger.getLogger().e(TAG, "onInstallApp failed", ex);
        }
    }

    /**
     * Saves "A2099" for the platform package, broadcasts it with PFM_SYNC_CODE_SYNCING, and
     * replaces syncPfmInfo with a new object so doUpload does not send this package again.
     */
    private void onUploadPfmFailed() {
        syncPfmInfo.downloadTaskStatus = "A2099";
        dbManager.updateUserPfmDevDownloadInfo(syncPfmInfo);
        Intent syncPfmStatusIntent = new Intent();
        syncPfmStatusIntent.setAction(PFM_SYNC_STATUS_ACTION);
        syncPfmStatusIntent.putExtra("code", PFM_SYNC_CODE_SYNCING);
        syncPfmStatusIntent.putExtra("verPkgId", syncPfmInfo.verPkgId);
        syncPfmStatusIntent.putExtra("pkgStatus", syncPfmInfo.pkgStatus);
        syncPfmStatusIntent.putExtra("downloadTaskStatus", syncPfmInfo.downloadTaskStatus);
        sendBroadcast(syncPfmStatusIntent);
        syncPfmInfo = new PfmDownloadInfoDTO();
        doUpload();
    }

    // 平台包上传开始回调
    private void onUploadPfmBegin(int resStatus) {
        // Status 0 with a package present starts the blob loop, using the recorded pkgFileSize to
        // count blobs. Status 15 broadcasts PFM_SYNC_CODE_PKG_EXIST and then ends this package
        // through the failure path. Any other status goes to onWebsocketError first.
        if (resStatus == 0 && syncPfmInfo.verPkgId != null) {
            syncPfmInfo.downloadTaskStatus = "A2005";
            dbManager.updateUserPfmDevDownloadInfo(syncPfmInfo);
            // 上传文件BLOB数量
            uploadTotalBlob = (syncPfmInfo.pkgFileSize.intValue() - 1) / APPUPDATE_BLOB_SIZE + 1;
            // Same 1-based counting as apps. For example, a pkgFileSize of 131072 gives (131071 /
            // 65536) + 1 = 2 blobs.
            uploadBlobNum = 1;
            uploadPfmData();

            Intent syncPfmStatusIntent = new Intent();
            syncPfmStatusIntent.setAction(PFM_SYNC_STATUS_ACTION);
            syncPfmStatusIntent.putExtra("code", PFM_SYNC_CODE_SYNCING);
            syncPfmStatusIntent.putExtra("verPkgId", syncPfmInfo.verPkgId);
            syncPfmStatusIntent.putExtra("pkgStatus", syncPfmInfo.pkgStatus);
            syncPfmStatusIntent.putExtra("downloadTaskStatus", syncPfmInfo.downloadTaskStatus);
            sendBroadcast(syncPfmStatusIntent);
        } else if (resStatus == 15) {
            // This broadcast is followed at once by the failure broadcast from onUploadPfmFailed,
            // so receivers get two events for this status.
            Intent syncPfmStatusIntent = new Intent();
            syncPfmStatusIntent.setAction(PFM_SYNC_STATUS_ACTION);
            syncPfmStatusIntent.putExtra("code", PFM_SYNC_CODE_PKG_EXIST);
            syncPfmStatusIntent.putExtra("verPkgId", syncPfmInfo.verPkgId);
            syncPfmStatusIntent.putExtra("pkgStatus", syncPfmInfo.pkgStatus);
            syncPfmStatusIntent.putExtra("downloadTaskStatus", syncPfmInfo.downloadTaskStatus);
            sendBroadcast(syncPfmStatusIntent);
            onUploadPfmFailed();
        } else {
            onWebsocketError(resStatus);
            onUploadPfmFailed();
        }
    }

    /**
     * Like uploadAppData, it sends the blob index and a concatenated .BIN path with offset 0; the
     * counters must already be set by onUploadPfmBegin.
     */
    private void uploadPfmData() {
        UploadPfmDataRequest uploadPfmData = new UploadPfmDataRequest();
        uploadPfmData.totalBlobNum = uploadTotalBlob;
        uploadPfmData.blobNum = uploadBlobNum;
        // The offset is always 0; the request identifies the position only through blobNum.
        uploadPfmData.offset = 0;
        uploadPfmData.verPkgId = syncPfmInfo.verPkgId;
        uploadPfmData.filePath = syncPfmInfo.filePath + syncPfmInfo.pkgType + syncPfmInfo.verPkgId + ".BIN";
        WebSocketSyncManager.getInstance().uploadPfmData(uploadPfmData);
    }

    /**
     * Same loop as onUploadAppData: each success advances the counter, then either broadcasts
     * progress and sends the next blob or, past the last blob, sends the end request.
     */
    private void onUploadPfmData(int resStatus) {
        if (resStatus == 0) {
            uploadBlobNum++;
            if (uploadBlobNum < uploadTotalBlob + 1) {
                Intent syncPfmStatusIntent = new Intent();
                syncPfmStatusIntent.setAction(PFM_SYNC_STATUS_ACTION);
                syncPfmStatusIntent.putExtra("code", PFM_SYNC_CODE_SYNCING);
                syncPfmStatusIntent.putExtra("verPkgId", syncPfmInfo.verPkgId);
                syncPfmStatusIntent.putExtra("pkgStatus", syncPfmInfo.pkgStatus);
                syncPfmStatusIntent.putExtra("downloadTaskStatus", syncPfmInfo.downloadTaskStatus);
                sendBroadcast(syncPfmStatusIntent);
                uploadPfmData();
            } else {
                // The end reply goes to onUploadPfmEnd; there is no separate install step for the
                // platform package.
                WebSocketSyncManager.getInstance().uploadPfmEnd(syncPfmInfo.verPkgId);
            }
        } else {
            onWebsocketError(resStatus);
            onUploadPfmFailed();
        }
    }

    /**
     * A successful end marks the platform package "06105", broadcasts PFM_SYNC_CODE_SYNCED, clears
     * syncPfmInfo and calls doUpload, which with both queues empty resets isUploading.
     */
    private void onUploadPfmEnd(int resStatus) {
        if (resStatus == 0) {
            syncPfmInfo.pkgStatus = "06105";
            dbManager.updateUserPfmDevDownloadInfo(syncPfmInfo);
            Intent syncPfmStatusIntent = new Intent();
            syncPfmStatusIntent.setAction(PFM_SYNC_STATUS_ACTION);
            syncPfmStatusIntent.putExtra("code", PFM_SYNC_CODE_SYNCED);
            syncPfmStatusIntent.putExtra("verPkgId", syncPfmInfo.verPkgId);
            syncPfmStatusIntent.putExtra("pkgStatus", syncPfmInfo.pkgStatus);
            syncPfmStatusIntent.putExtra("downloadTaskStatus", syncPfmInfo.downloadTaskStatus);
            sendBroadcast(syncPfmStatusIntent);
            syncPfmInfo = new PfmDownloadInfoDTO();
            doUpload();
        } else {
            onWebsocketError(resStatus);
            onUploadPfmFailed();
        }
    }

    /**
     * Returns the percentage of blobs acknowledged for the current upload, using integer division.
     * For example, with 3 blobs and uploadBlobNum 2 it returns 1 * 100 / 3 = 33. Once the counter
     * has passed the total (4 of 3) it is capped at 2 * 100 / 3 = 66. It returns 0 when no upload
     * counters are set.
     */
    public int getSyncProgress() {
        if (uploadBlobNum == 0 || uploadTotalBlob == 0) {
            return 0;
        } else {
            if (uploadBlobNum > uploadTotalBlob) {
                return (uploadTotalBlob - 1) * 100 / uploadTotalBlob;
            } else {
                return (uploadBlobNum - 1) * 100 / uploadTotalBlob;
            }
        }
    }

    /**
     * True only after an installed-app reply with a non-zero endFlag, and reset by every reconnect
     * or new installed-info request.
     */
    public boolean hasInstalledInfo() {
        return isInstalledInfoGot;
    }

    /**
     * Returns the live object, which cleanConnectionInfo replaces; a caller holding it across a
     * reconnect keeps the old device data.
     */
    public ConnectedDeviceInfo getConnectedDeviceInfo() {
        return connectedDeviceInfo;
    }

    /**
     * Takes effect at the next complete installed-app reply, not for one already handled.
     */
    public void setAutoSync() {
        isAutoSync = true;
    }
}
