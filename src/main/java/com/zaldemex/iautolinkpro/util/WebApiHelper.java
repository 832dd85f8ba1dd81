/*
 * Moves update and sync data between the local IAutoUpdateDBManager store and a set of web
 * endpoints, for whichever user AutoLinkServiceIF currently reports as certified. Three
 * fire-and-forget methods each start their own thread to push unsynced platform versions or
 * install records, or to pull the user's device list, and they only log failures. Two synchronous
 * methods fetch per-device platform and app package lists, reconcile each entry against stored
 * download rows, and return UserDeviceUpdateInfo objects whose needUpdateOrSync flag says whether
 * work remains. getUpdateInfo and getUpdateInfoList wrap those calls, fall back to local data when
 * the web call yields null and the web socket is connected, and report the outcome as one of four
 * result codes. Every request sends the access token as a SESSION-TOKEN header, and a response
 * body is parsed only when its code is 99000.
 */
package com.zaldemex.iautolinkpro.util;

import android.content.Context;
import android.support.v4.util.LongSparseArray;

import com.zaldemex.iautolink.aidl.AutoLinkServiceIF;
import com.zaldemex.iautolink.aidl.CertificationInfo;
import com.zaldemex.iautolink.aidl.DeviceInfo;
import com.zaldemex.iautolinkpro.authentication.Authentication;
import com.zaldemex.iautolinkpro.database.IAutoUpdateDBManager;
import com.zaldemex.iautolinkpro.database.dto.AppDownloadInfoDTO;
import com.zaldemex.iautolinkpro.database.dto.AppSyncInfoDTO;
import com.zaldemex.iautolinkpro.database.dto.DeviceSyncInfoDTO;
import com.zaldemex.iautolinkpro.database.dto.PfmDownloadInfoDTO;
import com.zaldemex.iautolinkpro.database.dto.UserDeviceInfoDTO;
import com.zaldemex.iautolinkpro.websocket.WebSocketSyncManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no per-request state beyond the context and the database handle, so any method may be
 * called on any instance. The background methods return at once, while the synchronous ones block
 * the calling thread for the whole HTTP round trip and the database work.
 */
public class WebApiHelper {

    /**
     * Tag passed to Logger for every error logged by this class.
     */
    public static final String TAG = "WebApiHelper";

    /**
     * Handle obtained once in the constructor from IAutoUpdateDBManager.getInstance and shared by
     * every method and background thread of this instance; all reads and writes of sync flags,
     * device rows and download rows go through it.
     */
    private IAutoUpdateDBManager dbManager;
    /**
     * Kept for building the nested helper in getUpdateInfo and getUpdateInfoList and for the
     * logout call made after a second 99005 response.
     */
    private Context context;

    /**
     * Endpoint paths handed to HttpCommunication.setRequestUrl; each is used by the method whose
     * request it names, and WEB_API_GET_ALL_APP_PFM_INFO serves both the all-devices and the
     * single-device fetch.
     */
    public static final String WEB_API_SYNC_APP_INSTALLED_INFO = "/aswapi/syncAppInstalledInfo";
    public static final String WEB_API_SYNC_PLATFORM_VERSION_FOR_PHONE = "/aswapi/syncPlatformVersionForPhone";
    public static final String WEB_API_GET_USER_DEVICE_INFO_LIST = "/aswapi/getUserDeviceInfoList";
    public static final String WEB_API_GET_ALL_APP_PFM_INFO = "/aswapi/getAppsPlatformsInfoListForPhone";
    public static final String WEB_API_GET_DEVICE_APP_LIST = "/aswapi/getDeviceAppList";
    public static final String WEB_API_GET_PREDOWNLOAD_APP_LIST = "/aswapi/getPredownloadAppsInfoListForDevice";
    public static final String WEB_API_GET_UPDATABLE_LIST = "/aswapi/getUpdatableAppsPlatformsInfoListForPhone";

    /**
     * Values compared with an app's appStatusCode. Only APP_STATUS_TO_UPDATE and
     * APP_STATUS_PREDOWNLOAD get their own branch; any other code, including the downloaded,
     * incompatible and unavailable ones, falls into the branch that marks the app with local
     * status 06107.
     */
    public static final String APP_STATUS_PREDOWNLOAD = "41002";
    public static final String APP_STATUS_TO_UPDATE = "41003";
    public static final String APP_STATUS_DOWNLOADED = "41001";
    public static final String APP_STATUS_INCOMPATIBLE = "41004";
    public static final String APP_STATUS_UNAVAILABLE = "41005";

    /**
     * Result codes stored in UserDeviceUpdateInfoList.resultCode: WEB_SUCCESS when the web list
     * was used, LOCAL_SUCCESS when only stored data could be returned, NETWORK_ERROR when neither
     * worked, and TOKEN_ERROR when certification was not OK at the time of the check.
     */
    public static final int WEB_SUCCESS = 0;
    public static final int LOCAL_SUCCESS = 1;
    public static final int NETWORK_ERROR = 2;
    public static final int TOKEN_ERROR = 3;

    /**
     * Stores the context and fetches the database handle; no network or database access happens
     * here.
     */
    public WebApiHelper(Context ct){
        this.context = ct;
        this.dbManager = IAutoUpdateDBManager.getInstance(ct);
    }

    //sync platform info to cloud
    public void syncDevicePlatform(){
        // Everything below runs on a new thread, so the caller learns nothing about success; a
        // certification failure, an empty queue or any exception simply ends the thread.
        Runnable syncDevicePlatformRunnable = new Runnable() {
            @Override
            public void run() {
                CertificationInfo certificationInfo = AutoLinkServiceIF.getCertificationInfo();
                if(certificationInfo.isCertifiedOK()){
                    // Rows still waiting to be pushed; an empty list means no request is sent at
                    // all.
                    List<DeviceSyncInfoDTO> deviceSyncInfoList = dbManager.getUnsyncDeviceSyncInfoList();
                    if(deviceSyncInfoList.size()>0){
                        JSONObject syncInfoObj = new JSONObject();
                        JSONArray syncInfoList = new JSONArray();
                        try{
                            // Builds one JSON object per row with only the device number and
                            // platform version, e.g. two rows give a deviceUpdateInfoList array of
                            // two objects, serialized below as the deviceUpdateInfos form
                            // parameter.
                            for(int i=0; i<deviceSyncInfoList.size(); i++) {
                                JSONObject syncInfo = new JSONObject();
                                DeviceSyncInfoDTO deviceSyncInfo = deviceSyncInfoList.get(i);
                                syncInfo.put("deviceNo", deviceSyncInfo.deviceNo);
                                syncInfo.put("platformVersion", deviceSyncInfo.platformVersion);
                                syncInfoList.put(syncInfo);
                            }
                            syncInfoObj.put("deviceUpdateInfoList", syncInfoList);
                            HttpCommunication communication = new HttpCommunication();
                            communication.setRequestUrl(WEB_API_SYNC_PLATFORM_VERSION_FOR_PHONE);
                            communication.addHeader("SESSION-TOKEN",certificationInfo.getAccessToken());
                            communication.addParameter("languageCode", "02002");
                            communication.addParameter("client_id", "YOUR_CLIENT_ID");
                            communication.addParameter("deviceUpdateInfos", syncInfoObj.toString());
                            // The call blocks this background thread; a null result means no
                            // usable response and the rows stay unflagged.
                            JSONObject json = communication.doHttpPostResponseJSON();
                            if(json != null){
                                String code = JsonUtil.getString(json, "code");
                                // Only the device numbers the server echoes back in deviceNoList
                                // are marked as synced, so rows the server leaves out keep their
                                // state and are not touched here.
                                if("99000".equals(code)){
                                    // A missing deviceNoList key throws a JSONException that the
                                    // catch below logs, and no flag is changed.
                                    JSONArray deviceNoListObj = json.getJSONArray("deviceNoList");
                                    List<String> deviceNoList = new ArrayList<String>();
                                    for(int j=0; j< deviceNoListObj.length(); j++){
                                        deviceNoList.add(deviceNoListObj.getString(j));
                                    }
                                    // An empty echo list skips the database update entirely.
                                    if(deviceNoList.size() > 0){
                                        dbManager.updateDeviceSyncInfoWebSyncFlag(deviceNoList);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Catches JSON building, network and parsing failures alike; nothing
                            // is retried.
                            Logger.getLogger().e(TAG, "syncDevicePlatform failed", e);
                        }
                    }
                }
            }
        };

        // Each call starts a separate unmanaged thread; calls are not serialized against each
        // other.
        Thread syncDevicePlatformThread = new Thread(syncDevicePlatformRunnable);
        syncDevicePlatformThread.start();
    }

    //sync installed application to cloud
    public void syncAppSyncInfo(){
        // Same shape as syncDevicePlatform, but for the certified user's install records; it runs
        // on its own thread and only logs failures.
        Runnable syncAppSyncInfoRunnable = new Runnable() {
            @Override
            public void run() {
                CertificationInfo certificationInfo = AutoLinkServiceIF.getCertificationInfo();
                if(certificationInfo.isCertifiedOK()){
                    String userName = certificationInfo.getUserName();
                    // Rows are selected by the certified user's name, so records of other users on
                    // this phone are not sent.
                    List<AppSyncInfoDTO> appSyncInfoList = dbManager.getWebToSyncAppSyncInfoListByUserName(userName);
                    if(appSyncInfoList.size() > 0){
                        JSONObject syncInfoObj = new JSONObject();
                        JSONArray syncInfoList = new JSONArray();
                        try{
                            for(int i=0; i<appSyncInfoList.size(); i++) {
                                JSONObject syncInfo = new JSONObject();
                                AppSyncInfoDTO appSyncInfo = appSyncInfoList.get(i);
                                // Each record carries its download id, device number, install and
                                // uninstall counts, operation index and last operation, wrapped
                                // under appInstalledInfoList and sent as the appInstalledInfos
                                // parameter.
                                syncInfo.put("downloadId", appSyncInfo.downloadId);
                                syncInfo.put("deviceNo", appSyncInfo.deviceNo);
                                syncInfo.put("installationTimes", appSyncInfo.installationTimes);
                                syncInfo.put("uninstallTimes", appSyncInfo.uninstallTimes);
                                syncInfo.put("operationIndex", appSyncInfo.operationIndex);
                                syncInfo.put("lastOperation", appSyncInfo.lastOperation);
                                syncInfoList.put(syncInfo);
                            }
                            syncInfoObj.put("appInstalledInfoList", syncInfoList);
                            HttpCommunication communication = new HttpCommunication();
                            communication.setRequestUrl(WEB_API_SYNC_APP_INSTALLED_INFO);
                            communication.addHeader("SESSION-TOKEN",certificationInfo.getAccessToken());
                            communication.addParameter("languageCode", "02002");
                            communication.addParameter("client_id", "YOUR_CLIENT_ID");
                            communication.addParameter("appInstalledInfos", syncInfoObj.toString());
                            JSONObject json = communication.doHttpPostResponseJSON();
                            if(json != null){
                                String code = JsonUtil.getString(json, "code");
                                if("99000".equals(code)){
                                    // The server answers with download ids rather than device
                                    // numbers; each is read as a long and only those ids are
                                    // passed to updateAppSyncInfoWebSyncFlag.
                                    JSONArray downloadIdListObj = json.getJSONArray("appDownloadIdList");
                                    List<Long> downloadIdList = new ArrayList<Long>();
                                    for(int j=0; j < downloadIdListObj.length(); j++){
                                        downloadIdList.add(downloadIdListObj.getLong(j));
                                    }
                                    if(downloadIdList.size() > 0){
                                        dbManager.updateAppSyncInfoWebSyncFlag(downloadIdList);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Logger.getLogger().e(TAG, "Sync installed application failed", e);
                        }
                    }
                }
            }
        };

        // Starts the push and returns immediately; the thread is not kept or joined.
        Thread syncAppSyncInfoThread = new Thread(syncAppSyncInfoRunnable);
        syncAppSyncInfoThread.start();
    }

    //save user device info to local db
    public void getUserDeviceInfo(){

        // Runs on its own thread and writes the fetched device list to the database; nothing is
        // returned to the caller.
        Runnable getUserDeviceInfoRunnable = new Runnable() {
            @Override
            public void run() {
                CertificationInfo certificationInfo = AutoLinkServiceIF.getCertificationInfo();
                if(certificationInfo.isCertifiedOK()){
                    String userName = certificationInfo.getUserName();
                    HttpCommunication communication = new HttpCommunication();
                    communication.setRequestUrl(WEB_API_GET_USER_DEVICE_INFO_LIST);
                    communication.addHeader("SESSION-TOKEN",certificationInfo.getAccessToken());
                    communication.addParameter("languageCode", "02002");
                    communication.addParameter("client_id", "YOUR_CLIENT_ID");
                    // Requests page 1 with a page size of 9999, so one request returns at most
                    // 9999 devices and later pages are never fetched.
                    communication.addParameter("pageNum", "1");
                    communication.addParameter("pageSize", "9999");
                    try{
                        JSONObject json = communication.doHttpPostResponseJSON();
                        if (json != null){
                            String code = JsonUtil.getString(json, "code");
                            if ("99000".equals(code)) {
                                // Devices are read from userDevicesPageList.rows; a missing object
                                // or array throws and nothing is saved.
                                JSONArray userDevicesList = json.getJSONObject("userDevicesPageList").getJSONArray("rows");
                                List<UserDeviceInfoDTO> userDeviceInfoList = new ArrayList<UserDeviceInfoDTO>();
                                for(int i=0; i < userDevicesList.length(); i++){
                                    UserDeviceInfoDTO userDeviceInfo = new UserDeviceInfoDTO();
                                    JSONObject userDeviceInfoObj = userDevicesList.getJSONObject(i);
                                    userDeviceInfo.deviceNo = userDeviceInfoObj.getString("deviceNo");
                                    userDeviceInfo.userName = userName;
                                    // deviceAlias is optional and stays unset when absent, while
                                    // deviceNo and bindingStatus are required: a row lacking
                                    // either throws, and because saving happens after the loop,
                                    // the whole batch is dropped.
                                    if(userDeviceInfoObj.has("deviceAlias")){
                                        userDeviceInfo.deviceAlias = userDeviceInfoObj.getString("deviceAlias");
                                    }
                                    userDeviceInfo.bindStatus = userDeviceInfoObj.getString("bindingStatus");
                                    userDeviceInfoList.add(userDeviceInfo);
                                }
                                // An empty rows array leaves the stored device list for the user
                                // untouched, since addUserDeviceInfoList is not called.
                                if(userDeviceInfoList.size() > 0){
                                    dbManager.addUserDeviceInfoList(userDeviceInfoList, userName);
                                }
                            }
                        }
                    } catch (Exception e){
                        // The log entry names the request URL so the failing endpoint can be told
                        // apart.
                        Logger.getLogger().e(TAG, "Request failed: " + communication.getRequestUrl(), e);
                    }
                }
            }
        };

        // Fire-and-forget like the two sync methods; callers that need the saved devices must read
        // them from the database later.
        Thread getUserDeviceInfoThread = new Thread(getUserDeviceInfoRunnable);
        getUserDeviceInfoThread.start();
    }

    /**
     * Fetches platform and app package info for all of the user's devices and merges it with
     * stored download rows, saving device rows and changing download rows along the way. Returns
     * the list on a 99000 response, possibly empty, and null on any other outcome or exception. On
     * 99005 with withRefreshToken true it refreshes authentication and calls itself once with
     * false, so at most two requests are made; a second 99005 logs the user out and returns null.
     */
    public List<UserDeviceUpdateInfo> getUserDeviceUpdateInfoListForIAutoLink(final boolean withRefreshToken) {
        List<UserDeviceUpdateInfo> userDeviceUpdateInfoList = new ArrayList<>();
        try {
            CertificationInfo certificationInfo = AutoLinkServiceIF.getCertificationInfo();
            // When certification is not OK, no request is made and the method falls through to
            // return null.
            if (certificationInfo.isCertifiedOK()) {
                String userName = certificationInfo.getUserName();
                HttpCommunication communication = new HttpCommunication();
                communication.setRequestUrl(WEB_API_GET_ALL_APP_PFM_INFO);
                communication.addHeader("SESSION-TOKEN", certificationInfo.getAccessToken());
                communication.addParameter("languageCode", "02002");
                communication.addParameter("client_id", "YOUR_CLIENT_ID");
                JSONObject json = communication.doHttpPostResponseJSON();
                if (json != null) {
                    String code = JsonUtil.getString(json, "code");
                    // Database writes done before a later exception in this block remain, even
                    // though the method then returns null.
                    if ("99000".equals(code)) {
                        JSONArray appPfmPkgList = json.getJSONArray("appPfmPkgList");
                        // First pass: save every non-null device entry, including those with
                        // binding status 05002, before any reconciliation happens.
                        List<UserDeviceInfoDTO> userDeviceInfoSaveList = new ArrayList<UserDeviceInfoDTO>();
                        for (int i = 0; i < appPfmPkgList.length(); i++) {
                            UserDeviceInfoDTO userDeviceInfo = new UserDeviceInfoDTO();
                            // Array slots that stringify as "null" are skipped in both passes, so
                            // they produce neither a device row nor a result entry.
                            if (!appPfmPkgList.getString(i).equals("null")) {
                                JSONObject userDeviceInfoObj = appPfmPkgList.getJSONObject(i);
                                userDeviceInfo.deviceNo = userDeviceInfoObj.getString("deviceNo");
                                userDeviceInfo.userName = userName;
                                if (userDeviceInfoObj.has("deviceAlias")) {
                                    userDeviceInfo.deviceAlias = userDeviceInfoObj.getString("deviceAlias");
                                }
                                userDeviceInfo.bindStatus = userDeviceInfoObj.getString("bindingStatus");
                                userDeviceInfoSaveList.add(userDeviceInfo);
                            }
                        }
                        if (userDeviceInfoSaveList.size() > 0) {
                            dbManager.addUserDeviceInfoList(userDeviceInfoSaveList, userName);
                        }
                        // Second pass over the same array re-parses each device and builds the
                        // result entries.
                        for (int i = 0; i < appPfmPkgList.length(); i++) {
                            UserDeviceInfoDTO userDeviceInfo = new UserDeviceInfoDTO();
                            if (!appPfmPkgList.getString(i).equals("null")) {
                                JSONObject userDeviceAppPfmInfoObj = appPfmPkgList.getJSONObject(i);
                                userDeviceInfo.deviceNo = userDeviceAppPfmInfoObj.getString("deviceNo");
                                userDeviceInfo.userName = userName;
                                if (userDeviceAppPfmInfoObj.has("deviceAlias")) {
                                    userDeviceInfo.deviceAlias = userDeviceAppPfmInfoObj.getString("deviceAlias");
                                }
                                userDeviceInfo.bindStatus = userDeviceAppPfmInfoObj.getString("bindingStatus");
                                // Devices with binding status 05002 were saved in the first pass
                                // but get no entry in the returned list.
                                if (!userDeviceInfo.bindStatus.equals("05002")) {
                                    UserDeviceUpdateInfo userDevUpdateInfo = new UserDeviceUpdateInfo(userDeviceInfo);
                                    if (userDeviceAppPfmInfoObj.has("pfmInfoList")) {
                                        JSONArray pfmInfoList = userDeviceAppPfmInfoObj.getJSONArray("pfmInfoList");
                                        //only the first platform package of type 18003 is handled
                                        for (int k1 = 0; k1 < pfmInfoList.length(); k1++) {
                                            // Only a package of type 18003 is considered, and the
                                            // break below stops at the first one, so later 18003
                                            // entries in pfmInfoList are ignored.
                                            if (pfmInfoList.getJSONObject(k1).getString("verPkgType").equals("18003")) {
                                                // A matching platform package marks the device as
                                                // needing work up front; only the equal-id case
                                                // below with a stored status of 06105 or 06106
                                                // clears it again.
                                                userDevUpdateInfo.needUpdateOrSync = true;
                                                // The stored row is dereferenced without a null
                                                // test; a row with a null verPkgId stands for no
                                                // stored platform package.
                                                PfmDownloadInfoDTO pfmDownloadInfo = dbManager.getPfmDownloadInfoByDeviceNoAndUserName(userName, userDeviceInfo.deviceNo);
                                                // No stored package: the DTO is filled from the web
                                                // entry with status 06101 and attached to the
                                                // result, but it is not written to the database
                                                // here.
                                                if (pfmDownloadInfo.verPkgId == null) {
                                                    pfmDownloadInfo.verPkgId = pfmInfoList.getJSONObject(k1).getLong("verPkgId");
                                                    pfmDownloadInfo.verPkgType = pfmInfoList.getJSONObject(k1).getString("verPkgType");
                                                    pfmDownloadInfo.platformVersion = pfmInfoList.getJSONObject(k1).getString("fmtPfmVer");
                                                    pfmDownloadInfo.deviceNo = userDeviceInfo.deviceNo;
                                                    pfmDownloadInfo.userName = userName;
                                                    pfmDownloadInfo.pkgStatus = "06101";
                                                    userDevUpdateInfo.pfmDownloadInfo = pfmDownloadInfo;
                                                } else if (pfmDownloadInfo.verPkgId == pfmInfoList.getJSONObject(k1).getLong("verPkgId")) {
                                                    userDevUpdateInfo.pfmDownloadInfo = pfmDownloadInfo;
                                                    if (pfmDownloadInfo.pkgStatus.equals("06105") ||
                                                            pfmDownloadInfo.pkgStatus.equals("06106")) {
                                                        userDevUpdateInfo.needUpdateOrSync = false;
                                                    }
                                                } else {
                                                    // Different id: the old package row is deleted, then
                                                    // the same DTO is refilled from the web entry with
                                                    // status 06101. For example, stored id 7 and web id
                                                    // 9 delete row 7 and return id 9 as pending.
                                                    dbManager.deleteUserPfmDevDownloadInfo(pfmDownloadInfo.verPkgId, userDeviceInfo.deviceNo, userName);
                                                    pfmDownloadInfo.verPkgId = pfmInfoList.getJSONObject(k1).getLong("verPkgId");
                                                    pfmDownloadInfo.verPkgType = pfmInfoList.getJSONObject(k1).getString("verPkgType");
                                                    pfmDownloadInfo.platformVersion = pfmInfoList.getJSONObject(k1).getString("fmtPfmVer");
                                                    pfmDownloadInfo.deviceNo = userDeviceInfo.deviceNo;
                                                    pfmDownloadInfo.userName = userName;
                                                    pfmDownloadInfo.pkgStatus = "06101";
                                                    userDevUpdateInfo.pfmDownloadInfo = pfmDownloadInfo;
                                                }
                                                break;
                                            }
                                        }
                                    }
                                    //merge the app list from the web with local download info
                                    android.support.v4.util.LongSparseArray<AppDownloadInfoDTO> appDownloadInfoSparseArray = new android.support.v4.util.LongSparseArray<>();
                                    // Apps are keyed by appId in a LongSparseArray, so if the web
                                    // list repeats an appId, the later entry replaces the earlier
                                    // one in the result.
                                    if (userDeviceAppPfmInfoObj.has("appInfoList") && userDeviceAppPfmInfoObj.getJSONArray("appInfoList").length() > 0) {
                                        JSONArray appInfoList = userDeviceAppPfmInfoObj.getJSONArray("appInfoList");
                                        for (int k2 = 0; k2 < appInfoList.length(); k2++) {
                                            AppDownloadInfoDTO appInfo = new AppDownloadInfoDTO();
                                            JSONObject appInfoObj = appInfoList.getJSONObject(k2);
                                            // appId, appVersionId, appVersion, logoFileUrl,
                                            // appTitle and appStatusCode are required, and a
                                            // missing one throws and aborts the whole method;
                                            // pkgFileSize is optional and read as an int.
                                            appInfo.appId = appInfoObj.getLong("appId");
                                            appInfo.appVersionId = appInfoObj.getLong("appVersionId");
                                            appInfo.appVersion = appInfoObj.getString("appVersion");
                                            appInfo.logoFileUrl = appInfoObj.getString("logoFileUrl");
                                            appInfo.appTitle = appInfoObj.getString("appTitle");
                                            appInfo.deviceNo = userDeviceInfo.deviceNo;
                                            appInfo.userName = userName;
                                            if (appInfoObj.has("pkgFileSize")) {
                                                appInfo.pkgFileSize = appInfoObj.getInt("pkgFileSize");
                                            }
                                            String appStatus = appInfoObj.getString("appStatusCode");
                                            // To-update apps always use the web entry with status
                                            // 06101 and always set the flag; older version rows
                                            // for this app are removed via
                                            // deleteOldUserAppDevDownloadInfo.
                                            if (appStatus.equals(WebApiHelper.APP_STATUS_TO_UPDATE)) {
                                                appInfo.pkgStatus = "06101";
                                                appDownloadInfoSparseArray.put(appInfo.appId, appInfo);
                                                dbManager.deleteOldUserAppDevDownloadInfo(appInfo.appId, appInfo.appVersionId, userName, userDeviceInfo.deviceNo);
                                                userDevUpdateInfo.needUpdateOrSync = true;
                                            } else if (appStatus.equals(WebApiHelper.APP_STATUS_PREDOWNLOAD)) {
                                                // A predownload entry must carry a downloadId; older
                                                // version rows are deleted before the lookup, so the
                                                // lookup sees the table after that cleanup.
                                                appInfo.downloadId = appInfoObj.getLong("downloadId");
                                                appInfo.pkgStatus = "06102";
                                                dbManager.deleteOldUserAppDevDownloadInfo(appInfo.appId, appInfo.appVersionId, userName, userDeviceInfo.deviceNo);
                                                AppDownloadInfoDTO appdownloadInfo = dbManager.getAppDownloadInfoByAppId(appInfo.appId, userName, userDeviceInfo.deviceNo);
                                                // No stored row, or one without an appId, means the
                                                // web entry with status 06102 is used and work
                                                // remains.
                                                if (appdownloadInfo == null || appdownloadInfo.appId == null) {
                                                    appDownloadInfoSparseArray.put(appInfo.appId, appInfo);
                                                    userDevUpdateInfo.needUpdateOrSync = true;
                                                } else if (appInfo.downloadId > appdownloadInfo.downloadId && (appdownloadInfo.pkgStatus.equals("06105") ||
                                                        appdownloadInfo.pkgStatus.equals("06106"))) {
                                                    // Web downloadId is newer and the stored row is at
                                                    // 06105 or 06106: the web entry replaces it and the
                                                    // flag is set. Example: web 12 against stored 10 at
                                                    // 06105 gives the web entry.
                                                    appDownloadInfoSparseArray.put(appInfo.appId, appInfo);
                                                    userDevUpdateInfo.needUpdateOrSync = true;
                                                } else if (appdownloadInfo.pkgStatus.equals("06105") ||
                                                        appdownloadInfo.pkgStatus.equals("06106")) {
                                                    // Stored row at 06105 or 06106 with a web downloadId
                                                    // that is not newer: the web entry is shown but the
                                                    // flag is left unchanged, e.g. web 8 against stored
                                                    // 10.
                                                    appDownloadInfoSparseArray.put(appInfo.appId, appInfo);
                                                } else {
                                                    // Stored row at any other status: a newer web
                                                    // downloadId is copied into it and saved, e.g.
                                                    // stored 10 becomes 12, and the stored row is
                                                    // returned with the flag set; a web id that is not
                                                    // newer leaves the row as it is.
                                                    if (appInfo.downloadId > appdownloadInfo.downloadId) {
                                                        appdownloadInfo.downloadId = appInfo.downloadId;
                                                        dbManager.updateUserAppDevDownloadInfo(appdownloadInfo);
                                                    }
                                                    appDownloadInfoSparseArray.put(appInfo.appId, appdownloadInfo);
                                                    userDevUpdateInfo.needUpdateOrSync = true;
                                                }
                                            } else {
                                                // Every other status code marks the web entry 06107;
                                                // a stored row takes precedence when present, and it
                                                // sets the flag only if its status is neither 06105
                                                // nor 06106.
                                                appInfo.pkgStatus = "06107";
                                                AppDownloadInfoDTO appdownloadInfo = dbManager.getAppDownloadInfoByAppId(appInfo.appId, userName, userDeviceInfo.deviceNo);
                                                if (appdownloadInfo == null || appdownloadInfo.appId == null) {
                                                    appDownloadInfoSparseArray.put(appInfo.appId, appInfo);
                                                } else {
                                                    if (!appdownloadInfo.pkgStatus.equals("06105") &&
                                                            !appdownloadInfo.pkgStatus.equals("06106")) {
                                                        userDevUpdateInfo.needUpdateOrSync = true;
                                                    }
                                                    appDownloadInfoSparseArray.put(appInfo.appId, appdownloadInfo);
                                                }
                                            }
                                        }
                                    }
                                    // The sparse array is attached even when the device had no
                                    // apps, so appDownloadInfoList is empty rather than null.
                                    userDevUpdateInfo.appDownloadInfoList = appDownloadInfoSparseArray;
                                    userDeviceUpdateInfoList.add(userDevUpdateInfo);
                                }
                            }
                        }
                        // Reached only for code 99000; the list can be empty if every entry was
                        // null or bound with status 05002.
                        return userDeviceUpdateInfoList;
                    } else if ("99005".equals(code)) {
                        // The retry passes false, so a second 99005 cannot recurse again and
                        // instead triggers logout.
                        if (withRefreshToken) {
                            AutoLinkServiceIF.refreshAuthenticationSync();
                            return getUserDeviceUpdateInfoListForIAutoLink(false);
                        } else {
                            // After logout the method still returns null, which the callers treat
                            // as a web failure and re-check certification.
                            Authentication.getInstance().logout(context);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including JSON parsing of one bad entry, discards the whole result
            // and returns null.
            Logger.getLogger().e(TAG, "getUserDeviceUpdateInfoList failed", e);
        }
        // Also reached for a null response, a code other than 99000 or 99005, or certification not
        // OK.
        return null;
    }

    //successed return device info
    public List<UserDeviceUpdateInfo> getUserDeviceUpdateInfoListForIAutoLinkByDeviceInfo(UserDeviceInfoDTO userDeviceInfo, boolean withRefreshToken) {
        // Single-device form of getUserDeviceUpdateInfoListForIAutoLink: the request adds the
        // deviceNo parameter and the reconciliation rules are the same, with the same one-retry
        // handling of 99005 and null on failure. Unlike the list form, it saves no device rows,
        // and it writes the parsed device fields into the caller's userDeviceInfo object.
        List<UserDeviceUpdateInfo> userDeviceUpdateInfoList = new ArrayList<>();
        try {
            CertificationInfo certificationInfo = AutoLinkServiceIF.getCertificationInfo();
            if (certificationInfo.isCertifiedOK()) {
                String userName = certificationInfo.getUserName();
                HttpCommunication communication = new HttpCommunication();
                communication.setRequestUrl(WEB_API_GET_ALL_APP_PFM_INFO);
                communication.addHeader("SESSION-TOKEN", certificationInfo.getAccessToken());
                communication.addParameter("languageCode", "02002");
                communication.addParameter("client_id", "YOUR_CLIENT_ID");
                // Requires a non-null userDeviceInfo; its deviceNo selects the device on the
                // server side.
                communication.addParameter("deviceNo", userDeviceInfo.deviceNo);
                JSONObject json = communication.doHttpPostResponseJSON();
                if (json != null) {
                    String code = JsonUtil.getString(json, "code");
                    if ("99000".equals(code)) {
                        List<UserDeviceInfoDTO> userDeviceInfoList = new ArrayList<UserDeviceInfoDTO>();
                        JSONArray appPfmPkgList = json.getJSONArray("appPfmPkgList");
                        for (int i = 0; i < appPfmPkgList.length(); i++) {
                            // Any "null" slot in the response is skipped, as in the list form.
                            if (!appPfmPkgList.getString(i).equals("null")) {
                                JSONObject userDeviceAppPfmInfoObj = appPfmPkgList.getJSONObject(i);
                                // The parsed number, user name, alias and binding status overwrite
                                // the passed-in object, so the caller sees the server's values
                                // after the call, and every returned entry wraps that same
                                // instance.
                                userDeviceInfo.deviceNo = userDeviceAppPfmInfoObj.getString("deviceNo");
                                userDeviceInfo.userName = userName;
                                if (userDeviceAppPfmInfoObj.has("deviceAlias")) {
                                    userDeviceInfo.deviceAlias = userDeviceAppPfmInfoObj.getString("deviceAlias");
                                }
                                userDeviceInfo.bindStatus = userDeviceAppPfmInfoObj.getString("bindingStatus");
                                userDeviceInfoList.add(userDeviceInfo);
                                // A device with binding status 05002 yields no entry, leaving the
                                // returned list empty.
                                if (!userDeviceInfo.bindStatus.equals("05002")) {
                                    UserDeviceUpdateInfo userDevUpdateInfo = new UserDeviceUpdateInfo(userDeviceInfo);
                                    if (userDeviceAppPfmInfoObj.has("pfmInfoList")) {
                                        JSONArray pfmInfoList = userDeviceAppPfmInfoObj.getJSONArray("pfmInfoList");
                                        //only the first platform package of type 18003 is handled
                                        for (int k1 = 0; k1 < pfmInfoList.length(); k1++) {
                                            // Platform handling matches the list form: only the
                                            // first 18003 package is used, with the stored row
                                            // reused, created or replaced by package id.
                                            if (pfmInfoList.getJSONObject(k1).getString("verPkgType").equals("18003")) {
                                                userDevUpdateInfo.needUpdateOrSync = true;
                                                PfmDownloadInfoDTO pfmDownloadInfo = dbManager.getPfmDownloadInfoByDeviceNoAndUserName(userName, userDeviceInfo.deviceNo);
                                                if (pfmDownloadInfo.verPkgId == null) {
                                                    pfmDownloadInfo.verPkgId = pfmInfoList.getJSONObject(k1).getLong("verPkgId");
                                                    pfmDownloadInfo.verPkgType = pfmInfoList.getJSONObject(k1).getString("verPkgType");
                                                    pfmDownloadInfo.platformVersion = pfmInfoList.getJSONObject(k1).getString("fmtPfmVer");
                                                    pfmDownloadInfo.deviceNo = userDeviceInfo.deviceNo;
                                                    pfmDownloadInfo.userName = userName;
                                                    pfmDownloadInfo.pkgStatus = "06101";
                                                    userDevUpdateInfo.pfmDownloadInfo = pfmDownloadInfo;
                                                } else if (pfmDownloadInfo.verPkgId == pfmInfoList.getJSONObject(k1).getLong("verPkgId")) {
                                                    userDevUpdateInfo.pfmDownloadInfo = pfmDownloadInfo;
                                                    if (pfmDownloadInfo.pkgStatus.equals("06105") ||
                                                            pfmDownloadInfo.pkgStatus.equals("06106")) {
                                                        userDevUpdateInfo.needUpdateOrSync = false;
                                                    }
                                                } else {
                                                    dbManager.deleteUserPfmDevDownloadInfo(pfmDownloadInfo.verPkgId, userDeviceInfo.deviceNo, userName);
                                                    pfmDownloadInfo.verPkgId = pfmInfoList.getJSONObject(k1).getLong("verPkgId");
                                                    pfmDownloadInfo.verPkgType = pfmInfoList.getJSONObject(k1).getString("verPkgType");
                                                    pfmDownloadInfo.platformVersion = pfmInfoList.getJSONObject(k1).getString("fmtPfmVer");
                                                    pfmDownloadInfo.deviceNo = userDeviceInfo.deviceNo;
                                                    pfmDownloadInfo.userName = userName;
                                                    pfmDownloadInfo.pkgStatus = "06101";
                                                    userDevUpdateInfo.pfmDownloadInfo = pfmDownloadInfo;
                                                }
                                                break;
                                            }
                                        }
                                    }
                                    //merge the app list from the web with local download info
                                    android.support.v4.util.LongSparseArray<AppDownloadInfoDTO> appDownloadInfoSparseArray = new android.support.v4.util.LongSparseArray<>();
                                    if (userDeviceAppPfmInfoObj.has("appInfoList") && userDeviceAppPfmInfoObj.getJSONArray("appInfoList").length() > 0) {
                                        JSONArray appInfoList = userDeviceAppPfmInfoObj.getJSONArray("appInfoList");
                                        for (int k2 = 0; k2 < appInfoList.length(); k2++) {
                                            AppDownloadInfoDTO appInfo = new AppDownloadInfoDTO();
                                            JSONObject appInfoObj = appInfoList.getJSONObject(k2);
                                            appInfo.appId = appInfoObj.getLong("appId");
                                            appInfo.appVersionId = appInfoObj.getLong("appVersionId");
                                            appInfo.appVersion = appInfoObj.getString("appVersion");
                                            appInfo.logoFileUrl = appInfoObj.getString("logoFileUrl");
                                            appInfo.appTitle = appInfoObj.getString("appTitle");
                                            appInfo.deviceNo = userDeviceInfo.deviceNo;
                                            appInfo.userName = userName;
                                            if (appInfoObj.has("pkgFileSize")) {
                                                appInfo.pkgFileSize = appInfoObj.getInt("pkgFileSize");
                                            }
                                            String appStatus = appInfoObj.getString("appStatusCode");
                                            // App branches match the list form; the predownload
                                            // case keys on downloadId against the stored row after
                                            // old versions are deleted.
                                            if (appStatus.equals(WebApiHelper.APP_STATUS_TO_UPDATE)) {
                                                appInfo.pkgStatus = "06101";
                                                appDownloadInfoSparseArray.put(appInfo.appId, appInfo);
                                                dbManager.deleteOldUserAppDevDownloadInfo(appInfo.appId, appInfo.appVersionId, userName, userDeviceInfo.deviceNo);
                                                userDevUpdateInfo.needUpdateOrSync = true;
                                            } else if (appStatus.equals(WebApiHelper.APP_STATUS_PREDOWNLOAD)) {
                                                appInfo.downloadId = appInfoObj.getLong("downloadId");
                                                appInfo.pkgStatus = "06102";
                                                dbManager.deleteOldUserAppDevDownloadInfo(appInfo.appId, appInfo.appVersionId, userName, userDeviceInfo.deviceNo);
                                                AppDownloadInfoDTO appdownloadInfo = dbManager.getAppDownloadInfoByAppId(appInfo.appId, userName, userDeviceInfo.deviceNo);
                                                if (appdownloadInfo == null || appdownloadInfo.appId == null) {
                                                    appDownloadInfoSparseArray.put(appInfo.appId, appInfo);
                                                    userDevUpdateInfo.needUpdateOrSync = true;
                                                } else if (appInfo.downloadId > appdownloadInfo.downloadId && (appdownloadInfo.pkgStatus.equals("06105") ||
                                                        appdownloadInfo.pkgStatus.equals("06106"))) {
                                                    appDownloadInfoSparseArray.put(appInfo.appId, appInfo);
                                                    userDevUpdateInfo.needUpdateOrSync = true;
                                                } else if (appdownloadInfo.pkgStatus.equals("06105") ||
                                                        appdownloadInfo.pkgStatus.equals("06106")) {
                                                    appDownloadInfoSparseArray.put(appInfo.appId, appInfo);
                                                } else {
                                                    if (appInfo.downloadId > appdownloadInfo.downloadId) {
                                                        appdownloadInfo.downloadId = appInfo.downloadId;
                                                        dbManager.updateUserAppDevDownloadInfo(appdownloadInfo);
                                                    }
                                                    // This branch is entered only when the stored status
                                                    // is neither 06105 nor 06106, so the test always
                                                    // passes and the flag is set, giving the same result
                                                    // as the list form.
                                                    if (!appdownloadInfo.pkgStatus.equals("06105") &&
                                                            !appdownloadInfo.pkgStatus.equals("06106")) {
                                                        userDevUpdateInfo.needUpdateOrSync = true;
                                                    }
                                                    appDownloadInfoSparseArray.put(appInfo.appId, appdownloadInfo);
                                                }
                                            } else {
                                                appInfo.pkgStatus = "06107";
                                                AppDownloadInfoDTO appdownloadInfo = dbManager.getAppDownloadInfoByAppId(appInfo.appId, userName, userDeviceInfo.deviceNo);
                                                if (appdownloadInfo == null || appdownloadInfo.appId == null) {
                                                    appDownloadInfoSparseArray.put(appInfo.appId, appInfo);
                                                } else {
                                                    if (!appdownloadInfo.pkgStatus.equals("06105") &&
                                                            !appdownloadInfo.pkgStatus.equals("06106")) {
                                                        userDevUpdateInfo.needUpdateOrSync = true;
                                                    }
                                                    appDownloadInfoSparseArray.put(appInfo.appId, appdownloadInfo);
                                                }
                                            }
                                        }
                                    }
                                    userDevUpdateInfo.appDownloadInfoList = appDownloadInfoSparseArray;
                                    userDeviceUpdateInfoList.add(userDevUpdateInfo);
                                }
                            }
                        }
                        // Returns the possibly empty list for code 99000; getUpdateInfo uses only
                        // its first entry.
                        return userDeviceUpdateInfoList;
                    } else if ("99005".equals(code)) {
                        if (withRefreshToken) {
                            AutoLinkServiceIF.refreshAuthenticationSync();
                            // The retry reuses the same, now overwritten, userDeviceInfo object
                            // and passes false to stop further retries.
                            return getUserDeviceUpdateInfoListForIAutoLinkByDeviceInfo(userDeviceInfo, false);
                        } else {
                            Authentication.getInstance().logout(context);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception yields null, which getUpdateInfo treats as a failed web call.
            Logger.getLogger().e(TAG, "getUserDeviceUpdateInfoListForIAutoLinkByDeviceInfo faield", e);
        }
        return null;
    }

    /**
     * Builds an update entry purely from stored rows for the given device, with no network call.
     * needUpdateOrSync becomes true if any stored app or the stored platform package has a status
     * other than 06105, 06106 or 06107. Returns null when certification is not OK or any exception
     * occurs.
     */
    public UserDeviceUpdateInfo getLocalDownloadInfoByDeviceInfo(UserDeviceInfoDTO userDeviceInfo) {
        UserDeviceUpdateInfo userDevUpdateInfo = new UserDeviceUpdateInfo(userDeviceInfo);
        try {
            CertificationInfo certificationInfo = AutoLinkServiceIF.getCertificationInfo();
            if (certificationInfo.isCertifiedOK()) {
                String userName = certificationInfo.getUserName();
                // The stored app rows for this user and device replace the array set by the
                // constructor.
                userDevUpdateInfo.appDownloadInfoList = dbManager.getAppDownloadInfoListByUserNameAndDeviceNo(userName, userDeviceInfo.deviceNo);

                // Scans every app row; a single row at, for example, 06101 sets the flag, while
                // rows all at 06105, 06106 or 06107 leave it false.
                for (int i = 0; i < userDevUpdateInfo.appDownloadInfoList.size(); i++) {
                    if (!userDevUpdateInfo.appDownloadInfoList.valueAt(i).pkgStatus.equals("06105") &&
                            !userDevUpdateInfo.appDownloadInfoList.valueAt(i).pkgStatus.equals("06106") &&
                            !userDevUpdateInfo.appDownloadInfoList.valueAt(i).pkgStatus.equals("06107")) {
                        userDevUpdateInfo.needUpdateOrSync = true;
                    }
                }

                // A stored platform row with a null verPkgId counts as no package and never sets
                // the flag.
                userDevUpdateInfo.pfmDownloadInfo = dbManager.getPfmDownloadInfoByDeviceNoAndUserName(userName, userDeviceInfo.deviceNo);
                if (userDevUpdateInfo.pfmDownloadInfo.verPkgId != null &&
                        (!userDevUpdateInfo.pfmDownloadInfo.pkgStatus.equals("06105") &&
                                !userDevUpdateInfo.pfmDownloadInfo.pkgStatus.equals("06106")) &&
                        !userDevUpdateInfo.pfmDownloadInfo.pkgStatus.equals("06107")) {
                    userDevUpdateInfo.needUpdateOrSync = true;
                }
                return userDevUpdateInfo;
            }
        } catch (Exception e) {
            Logger.getLogger().e(TAG, "getLocalDownloadInfoByDeviceInfo failed", e);
        }
        // Returned when certification was not OK or a database or status access threw.
        return null;
    }

    /**
     * Resolves update info for one device. It tries the web first and, on failure, uses local data
     * only if the web socket is connected and the requested device is the one currently connected.
     * It then records whether a device is connected, regardless of the result code.
     */
    public UserDeviceUpdateInfoList getUpdateInfo(UserDeviceInfoDTO deviceInfo){
        // A fresh result object, filled with at most one entry.
        UserDeviceUpdateInfoList infoList = new UserDeviceUpdateInfoList();
        CertificationInfo certificationInfo = AutoLinkServiceIF.getCertificationInfo();
        if(certificationInfo.isCertifiedOK()) {
            WebApiHelper webApiHelper = new WebApiHelper(context);
            // The nested call may refresh authentication or log the user out, which is why
            // certification is checked again below.
            List<UserDeviceUpdateInfo> deviceUpdateInfo = webApiHelper.getUserDeviceUpdateInfoListForIAutoLinkByDeviceInfo(deviceInfo, true);
            UserDeviceUpdateInfo updateInfo = new UserDeviceUpdateInfo();
            // A non-null, non-empty web list supplies its first entry.
            if (deviceUpdateInfo != null && deviceUpdateInfo.size() > 0) {
                updateInfo = deviceUpdateInfo.get(0);
            }
            else if (deviceUpdateInfo == null){
                updateInfo = null;
            }
            else {
                // An empty web list still counts as web success: a blank entry carrying only the
                // requested device info is returned, with needUpdateOrSync at its default.
                updateInfo.deviceInfo = deviceInfo;
            }
            // Certification is read again because the web attempt may have refreshed or ended the
            // session; if it is no longer OK, the result is TOKEN_ERROR.
            if (updateInfo == null) {
                certificationInfo = AutoLinkServiceIF.getCertificationInfo();
                if (certificationInfo.isCertifiedOK()) {
                    // Local data is used only for the currently connected device; for example, a
                    // request for a device other than the one AutoLinkServiceIF reports yields
                    // NETWORK_ERROR even with the socket up.
                    if(WebSocketSyncManager.getInstance().isConnected() && AutoLinkServiceIF.getDeviceInfo().getDeviceNo().equals(deviceInfo.deviceNo)) {
                        // getLocalDownloadInfoByDeviceInfo returns null on its own certification
                        // failure or exception, and that case is reported as NETWORK_ERROR.
                        updateInfo = webApiHelper.getLocalDownloadInfoByDeviceInfo(deviceInfo);
                        if (updateInfo != null) {
                            infoList.userDeviceUpdateInfos.add(updateInfo);
                            infoList.resultCode = WebApiHelper.LOCAL_SUCCESS;
                        } else {
                            infoList.resultCode = WebApiHelper.NETWORK_ERROR;

                        }
                    } else {
                        infoList.resultCode = WebApiHelper.NETWORK_ERROR;
                    }
                } else {
                    infoList.resultCode = WebApiHelper.TOKEN_ERROR;
                }
            } else {
                // Web data wins whenever the web call returned a list, even an empty one.
                infoList.userDeviceUpdateInfos.add(updateInfo);
                infoList.resultCode = WebApiHelper.WEB_SUCCESS;
            }
        } else {
            // Certification failed before any request, so no network or database work was done.
            infoList.resultCode = WebApiHelper.TOKEN_ERROR;
        }
        // The connection fields are filled in every outcome, including errors, so callers can show
        // the connected device regardless of the result code.
        DeviceInfo connectedDevInfo = AutoLinkServiceIF.getDeviceInfo();

        // A connection is reported only when the device IP is non-empty and the web socket is
        // connected; otherwise isConnectDevice keeps its default.
        if(!connectedDevInfo.getDeviceIP().isEmpty()){
            if(WebSocketSyncManager.getInstance().isConnected()){
                infoList.isConnectDevice = true;

                infoList.connectedDeviceNo = connectedDevInfo.getDeviceNo();
            }
        }

        return infoList;
    }

    /**
     * All-devices form of getUpdateInfo: it uses the web list as-is when available. Otherwise it
     * falls back to stored data for the one connected device, which must also appear in the user's
     * stored device list with binding status 05001. The connection fields are set afterwards as in
     * getUpdateInfo.
     */
    public UserDeviceUpdateInfoList getUpdateInfoList(){

        UserDeviceUpdateInfoList infoList = new UserDeviceUpdateInfoList();
        CertificationInfo certificationInfo = AutoLinkServiceIF.getCertificationInfo();
        if(certificationInfo.isCertifiedOK()){
            WebApiHelper webApiHelper = new WebApiHelper(context);
            // The flag true allows one token refresh and retry inside the call; logout on a
            // repeated 99005 shows up here as a null list followed by a failed certification
            // check.
            List<UserDeviceUpdateInfo> deviceUpdateInfo = webApiHelper.getUserDeviceUpdateInfoListForIAutoLink(true);
            if(deviceUpdateInfo == null){
                //failed to get webInfo
                certificationInfo = AutoLinkServiceIF.getCertificationInfo();
                if (certificationInfo.isCertifiedOK()) {
                    if(WebSocketSyncManager.getInstance().isConnected()) {
                        // The fallback reads the device list saved by earlier syncs, not the web
                        // response.
                        List<UserDeviceInfoDTO> deviceList = dbManager.getUserDeviceInfoListByUserName(certificationInfo.getUserName());
                        if(deviceList != null){
                            boolean isConnectDevice = false;
                            for(int i = 0; i< deviceList.size(); i++){
                                // Only the entry matching the connected device's number with
                                // binding status 05001 qualifies; the loop stops at the first
                                // match.
                                if (deviceList.get(i).deviceNo.equals(AutoLinkServiceIF.getDeviceInfo().getDeviceNo()) &&
                                    deviceList.get(i).bindStatus.equals("05001")) {
                                    // If local lookup fails for the matching device, the loop
                                    // still breaks and the result becomes NETWORK_ERROR.
                                    UserDeviceUpdateInfo updateInfo = webApiHelper.getLocalDownloadInfoByDeviceInfo(deviceList.get(i));
                                    if(updateInfo != null){
                                        infoList.userDeviceUpdateInfos.add(updateInfo);
                                        infoList.resultCode = WebApiHelper.LOCAL_SUCCESS;
                                        isConnectDevice = true;
                                    }
                                    break;
                                }
                            }
                            // No qualifying device or a failed local lookup both end in
                            // NETWORK_ERROR, with an empty entry list.
                            if(!isConnectDevice){
                                infoList.resultCode = WebApiHelper.NETWORK_ERROR;
                            }
                        }
                        else {
                            // A null stored device list is also reported as NETWORK_ERROR.
                            infoList.resultCode = WebApiHelper.NETWORK_ERROR;
                        }
                    } else {
                        infoList.resultCode = WebApiHelper.NETWORK_ERROR;
                    }
                } else {
                    infoList.resultCode = WebApiHelper.TOKEN_ERROR;
                }
            } else {
                // The web list replaces the default list, so an empty web result gives WEB_SUCCESS
                // with no entries.
                infoList.userDeviceUpdateInfos = deviceUpdateInfo;
                infoList.resultCode = WebApiHelper.WEB_SUCCESS;
            }
        } else {
            infoList.resultCode = WebApiHelper.TOKEN_ERROR;
        }
        DeviceInfo connectedDevInfo = AutoLinkServiceIF.getDeviceInfo();

        // As in getUpdateInfo, a connected device is reported only when it has a non-empty IP and
        // the web socket is connected, whatever the result code.
        if(!connectedDevInfo.getDeviceIP().isEmpty()){
            if(WebSocketSyncManager.getInstance().isConnected()){
                infoList.isConnectDevice = true;
                infoList.connectedDeviceNo = connectedDevInfo.getDeviceNo();
            }
        }

        return infoList;
    }

}
