package com.zaldemex.iautolinkpro.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.zaldemex.iautolink.aidl.AutoLinkServiceIF;
import com.zaldemex.iautolinkpro.database.IAutoUpdateDBManager;
import com.zaldemex.iautolinkpro.database.dto.AppDownloadInfoDTO;
import com.zaldemex.iautolinkpro.database.dto.AppPkgInfoDTO;
import com.zaldemex.iautolinkpro.database.dto.PfmDownloadInfoDTO;
import com.zaldemex.iautolinkpro.database.dto.PfmPkgInfoDTO;
import com.zaldemex.iautolinkpro.util.DownSSLSocketFactory;
import com.zaldemex.iautolinkpro.util.HttpCommunication;
import com.zaldemex.iautolinkpro.util.JsonUtil;
import com.zaldemex.iautolinkpro.util.Logger;
import com.zaldemex.iautolinkpro.util.WebApiHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 下载服务
 * Downloads the app and platform packages of the missions PurchasedListFragment adds, one mission
 * at a time, into files/download/ (stored as file_path, ending with "/"), records them through
 * IAutoUpdateDBManager and reports progress and status by broadcast.
 */
public class DownService extends Service {

    public static final String TAG = "DownService";

    public static final String ACTION_APP_PROGRESS = "com.zaldemex.iautolinkpro.downservice.appprogress";
    public static final String ACTION_PFM_PROGRESS = "com.zaldemex.iautolinkpro.downservice.pfmprogress";
    public static final String ACTION_APP_STATUS = "com.zaldemex.iautolinkpro.downservice.appstatus";
    public static final String ACTION_PFM_STATUS = "com.zaldemex.iautolinkpro.downservice.pfmstatus";

    private static final int BUFFER_SIZE = 64 * 1024;

    private final IBinder mBinder = new DownBinder();

    // Missions run one after another; a queued one is waiting (A2002).
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    // Queued or running missions by taskKey
    private final Map<String, DownTask> tasks = new ConcurrentHashMap<>();

    // Transfer state by appPkgId + "/" + deviceNo for apps, by verPkgId for platform packages
    private final Map<String, DownFileInfoBean> progressMap = new ConcurrentHashMap<>();

    private IAutoUpdateDBManager dbManager;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class DownBinder extends Binder {
        public DownService getService() {
            return DownService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dbManager = IAutoUpdateDBManager.getInstance(this);
        // No download survives the process: one left in 06103 is paused and can be resumed.
        dbManager.initAllDownloadStatusByUserNameAndDeviceNo();
    }

    @Override
    public void onDestroy() {
        for (DownTask task : tasks.values()) {
            task.paused = true;
        }
        executor.shutdown();
        super.onDestroy();
    }

    // 添加下载任务, 从头下载
    public void addDownMission(DownMission mission) {
        enqueue(mission, true);
    }

    // 添加继续下载任务, 从已下载的字节继续
    public void addResumeMission(DownMission mission) {
        enqueue(mission, false);
    }

    // 暂停应用下载
    public void pauseAppDownload(Long appId, String userName, String deviceNo) {
        pause(taskKey(true, String.valueOf(appId), userName, deviceNo));
    }

    // 暂停平台包下载
    public void pausePfmDownload(String userName, String deviceNo) {
        pause(taskKey(false, null, userName, deviceNo));
    }

    public int getAppProgress(String appPkgId, String deviceNo) {
        return getProgress(appPkgId + "/" + deviceNo);
    }

    public int getPfmProgress(String verPkgId) {
        return getProgress(verPkgId);
    }

    private int getProgress(String progressKey) {
        DownFileInfoBean record = progressMap.get(progressKey);
        if (record == null || record.intervalList.get(1) <= 0) {
            return 0;
        }
        return (int) (record.storedSize * 100 / record.intervalList.get(1));
    }

    private static String taskKey(boolean isApp, String appId, String userName, String deviceNo) {
        return (isApp ? "app/" + appId : "pfm") + "/" + userName + "/" + deviceNo;
    }

    private void enqueue(DownMission mission, boolean restart) {
        String key = taskKey(mission.isApp, mission.appId, mission.userName, mission.deviceNo);
        DownTask current = tasks.get(key);
        // Already waiting or downloading
        if (current != null && !current.paused) {
            return;
        }
        DownTask task = new DownTask(mission, restart, key);
        tasks.put(key, task);
        executor.execute(task);
    }

    private void pause(String key) {
        DownTask task = tasks.get(key);
        if (task != null) {
            task.paused = true;
        }
    }

    private class DownTask implements Runnable {
        private final DownMission mission;
        private final boolean restart;
        private final String key;
        volatile boolean paused = false;

        DownTask(DownMission mission, boolean restart, String key) {
            this.mission = mission;
            this.restart = restart;
            this.key = key;
        }

        @Override
        public void run() {
            try {
                if (mission.isApp) {
                    downloadApp(this);
                } else {
                    downloadPfm(this);
                }
            } finally {
                tasks.remove(key, this);
            }
        }
    }

    private void downloadApp(DownTask task) {
        DownMission mission = task.mission;
        AppDownloadInfoDTO info = new AppDownloadInfoDTO();
        try {
            boolean restart = task.restart;
            if (!restart) {
                info = dbManager.getAppDownloadInfoByAppId(Long.valueOf(mission.appId), mission.userName, mission.deviceNo);
            }
            // A resume without a stored package starts afresh
            if (restart || info.pkgUrl == null) {
                restart = true;
                info = toAppDownloadInfo(requestPkgInfo(mission, "appInfoList", "appId", mission.appId), mission);
                info.filePath = getDownloadPath();
                info.pkgStatus = "06103";
                info.downloadTaskStatus = "A2001";
                info.downloadStatus = "A2001";
                info.startDownloadTime = System.currentTimeMillis();
                dbManager.addAppDownloadInfo(info);
            }
            setAppStatus(mission, info, "06103", "A2001");

            Intent progressIntent = new Intent(ACTION_APP_PROGRESS);
            progressIntent.putExtra("deviceNo", mission.deviceNo);
            progressIntent.putExtra("appId", mission.appId);
            progressIntent.putExtra("appPkgId", String.valueOf(info.appPkgId));
            File file = new File(info.filePath, info.pkgType + info.appPkgId + ".cpk");
            boolean done = transfer(task, info.pkgUrl, file, restart, info.pkgFileSize,
                    info.appPkgId + "/" + mission.deviceNo, progressIntent);
            info.downloadedSize = (int) file.length();
            setAppStatus(mission, info, done ? "06104" : "06103", done ? "A2004" : "A2003");
        } catch (Exception e) {
            Logger.getLogger().e(TAG, "download app " + mission.appId + " failed", e);
            setAppStatus(mission, info, "06103", "A2099");
        }
    }

    private void downloadPfm(DownTask task) {
        DownMission mission = task.mission;
        PfmDownloadInfoDTO info = new PfmDownloadInfoDTO();
        try {
            boolean restart = task.restart;
            if (!restart) {
                info = dbManager.getPfmDownloadInfoByDeviceNoAndUserName(mission.userName, mission.deviceNo);
            }
            if (restart || info.pkgUrl == null || !String.valueOf(info.verPkgId).equals(mission.verPkgId)) {
                restart = true;
                info = toPfmDownloadInfo(requestPkgInfo(mission, "pfmInfoList", "verPkgId", mission.verPkgId), mission);
                info.filePath = getDownloadPath();
                info.pkgStatus = "06103";
                info.downloadTaskStatus = "A2001";
                info.downloadStatus = "A2001";
                info.startDownloadTime = System.currentTimeMillis();
                dbManager.addPfmDownloadInfo(info);
            }
            setPfmStatus(mission, info, "06103", "A2001");

            Intent progressIntent = new Intent(ACTION_PFM_PROGRESS);
            progressIntent.putExtra("deviceNo", mission.deviceNo);
            progressIntent.putExtra("verPkgId", mission.verPkgId);
            File file = new File(info.filePath, info.pkgType + info.verPkgId + ".BIN");
            boolean done = transfer(task, info.pkgUrl, file, restart, info.pkgFileSize,
                    mission.verPkgId, progressIntent);
            info.downloadedSize = (int) file.length();
            setPfmStatus(mission, info, done ? "06104" : "06103", done ? "A2004" : "A2003");
        } catch (Exception e) {
            Logger.getLogger().e(TAG, "download pfm " + mission.verPkgId + " failed", e);
            setPfmStatus(mission, info, "06103", "A2099");
        }
    }

    /**
     * Writes the package at pkgUrl into file, continuing from the bytes already there unless
     * restart. Returns true when the whole package is stored, false when paused first; a transfer
     * that ends short of a known length fails.
     */
    private boolean transfer(DownTask task, String pkgUrl, File file, boolean restart, Integer pkgFileSize,
                             String progressKey, Intent progressIntent) throws IOException {
        file.getParentFile().mkdirs();
        if (restart) {
            file.delete();
        }
        long stored = file.length();
        HttpURLConnection connection = (HttpURLConnection) new URL(pkgUrl).openConnection();
        if (connection instanceof HttpsURLConnection) {
            SSLSocketFactory factory = DownSSLSocketFactory.getSocketFactory(this);
            if (factory != null) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(factory);
            }
        }
        if (stored > 0) {
            connection.setRequestProperty("Range", "bytes=" + stored + "-");
        }
        try {
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                // The whole package comes again
                stored = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code + " for " + pkgUrl);
            }
            int length = connection.getContentLength();
            long total = length >= 0 ? stored + length : (pkgFileSize != null ? pkgFileSize : -1);

            DownFileInfoBean record = new DownFileInfoBean();
            record.splitCount = 1;
            record.storedSize = stored;
            record.intervalList = Arrays.asList(stored, total);
            progressMap.put(progressKey, record);

            InputStream in = connection.getInputStream();
            FileOutputStream out = new FileOutputStream(file, stored > 0);
            int read = 0;
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int lastProgress = -1;
                while (!task.paused && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    record.storedSize += read;
                    int progress = getProgress(progressKey);
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        sendBroadcast(progressIntent);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (read == -1 && total >= 0 && record.storedSize != total) {
                throw new IOException("connection closed after " + record.storedSize + " of " + total + " bytes");
            }
            return read == -1 || record.storedSize == total;
        } finally {
            connection.disconnect();
        }
    }

    // Directory of the downloaded packages; callers use both filePath + name and new File(filePath, name).
    private String getDownloadPath() {
        return getFilesDir().getAbsolutePath() + "/download/";
    }

    /**
     * Asks the Web API for the updatable packages of the mission's device and returns the entry of
     * listName whose idName is id.
     */
    private JSONObject requestPkgInfo(DownMission mission, String listName, String idName, String id) throws Exception {
        HttpCommunication communication = new HttpCommunication();
        communication.setRequestUrl(WebApiHelper.WEB_API_GET_UPDATABLE_LIST);
        communication.addHeader("SESSION-TOKEN", AutoLinkServiceIF.getCertificationInfo().getAccessToken());
        communication.addParameter("languageCode", "02002");
        communication.addParameter("client_id", "YOUR_CLIENT_ID");
        communication.addParameter("deviceNo", mission.deviceNo);
        JSONObject json = communication.doHttpPostResponseJSON();
        if (json != null && "99000".equals(JsonUtil.getString(json, "code")) && json.has(listName)) {
            JSONArray list = json.getJSONArray(listName);
            for (int i = 0; i < list.length(); i++) {
                if (Long.valueOf(id).equals(JsonUtil.getLong(list.getJSONObject(i), idName))) {
                    return list.getJSONObject(i);
                }
            }
        }
        throw new IOException("no package for " + idName + " " + id);
    }

    private AppDownloadInfoDTO toAppDownloadInfo(JSONObject pkg, DownMission mission) {
        AppDownloadInfoDTO info = new AppDownloadInfoDTO();
        info.appId = JsonUtil.getLong(pkg, "appId");
        info.appVersionId = JsonUtil.getLong(pkg, "appVersionId");
        info.appPkgId = JsonUtil.getLong(pkg, "appPkgId");
        info.packageId = JsonUtil.getString(pkg, "packageId");
        info.appVersion = JsonUtil.getString(pkg, "appVersion");
        info.appVersionCode = JsonUtil.getInt(pkg, "appVersionCode");
        info.appTitle = JsonUtil.getString(pkg, "appTitle");
        info.logoFileUrl = JsonUtil.getString(pkg, "logoFileUrl");
        info.pkgUrl = JsonUtil.getString(pkg, "pkgUrl");
        info.pkgFileSize = JsonUtil.getInt(pkg, "pkgFileSize");
        info.pkgMD5 = JsonUtil.getString(pkg, "pkgMD5");
        info.pkgType = JsonUtil.getString(pkg, "pkgType");
        info.compressedFiles = JsonUtil.getString(pkg, "compressedFiles");
        info.downloadId = JsonUtil.getLong(pkg, "downloadId");
        info.deviceNo = mission.deviceNo;
        info.userName = mission.userName;
        return info;
    }

    private PfmDownloadInfoDTO toPfmDownloadInfo(JSONObject pkg, DownMission mission) {
        PfmDownloadInfoDTO info = new PfmDownloadInfoDTO();
        info.verSbpId = JsonUtil.getLong(pkg, "verSbpId", null);
        info.verPkgId = JsonUtil.getLong(pkg, "verPkgId");
        info.pfmVerAll = JsonUtil.getString(pkg, "pfmVerAll");
        // Left null when absent, so SyncService takes the package as not fitting the device
        info.fromPfmVerAll = JsonUtil.getString(pkg, "fromPfmVerAll", null);
        info.verPkgType = JsonUtil.getString(pkg, "verPkgType");
        info.pkgTitle = JsonUtil.getString(pkg, "pkgTitle");
        info.pkgUrl = JsonUtil.getString(pkg, "pkgUrl");
        info.pkgFileSize = JsonUtil.getInt(pkg, "pkgFileSize");
        info.pkgMD5 = JsonUtil.getString(pkg, "pkgMD5");
        info.pkgNum = JsonUtil.getInt(pkg, "pkgNum");
        info.estimatedTime = JsonUtil.getLong(pkg, "estimatedTime");
        info.updateKey = JsonUtil.getString(pkg, "updateKey");
        info.platformVersion = JsonUtil.getString(pkg, "fmtPfmVer");
        info.pkgType = JsonUtil.getString(pkg, "pkgType");
        info.downloadId = JsonUtil.getLong(pkg, "downloadId");
        info.deviceNo = mission.deviceNo;
        info.userName = mission.userName;
        return info;
    }

    private void setAppStatus(DownMission mission, AppDownloadInfoDTO info, String pkgStatus, String taskStatus) {
        info.pkgStatus = pkgStatus;
        info.downloadTaskStatus = taskStatus;
        info.downloadStatus = taskStatus;
        if (info.appPkgId != null) {
            dbManager.updateUserAppDevDownloadInfo(info);
            AppPkgInfoDTO pkgInfo = new AppPkgInfoDTO();
            pkgInfo.appPkgId = info.appPkgId;
            pkgInfo.downloadedSize = info.downloadedSize;
            pkgInfo.downloadStatus = taskStatus;
            pkgInfo.filePath = info.filePath;
            dbManager.updateAppPkgInfo(pkgInfo);
        }
        Intent intent = new Intent(ACTION_APP_STATUS);
        intent.putExtra("deviceNo", mission.deviceNo);
        intent.putExtra("appId", mission.appId);
        if (info.appPkgId != null) {
            intent.putExtra("appPkgId", String.valueOf(info.appPkgId));
        }
        intent.putExtra("pkgStatus", pkgStatus);
        intent.putExtra("downloadStatus", taskStatus);
        intent.putExtra("downloadTaskStatus", taskStatus);
        sendBroadcast(intent);
    }

    private void setPfmStatus(DownMission mission, PfmDownloadInfoDTO info, String pkgStatus, String taskStatus) {
        info.pkgStatus = pkgStatus;
        info.downloadTaskStatus = taskStatus;
        info.downloadStatus = taskStatus;
        if (info.verSbpId != null) {
            dbManager.updateUserPfmDevDownloadInfo(info);
            PfmPkgInfoDTO pkgInfo = new PfmPkgInfoDTO();
            pkgInfo.verSbpId = info.verSbpId;
            pkgInfo.downloadedSize = info.downloadedSize;
            pkgInfo.downloadStatus = taskStatus;
            pkgInfo.filePath = info.filePath;
            dbManager.updatePfmPkgInfo(pkgInfo);
        }
        Intent intent = new Intent(ACTION_PFM_STATUS);
        intent.putExtra("deviceNo", mission.deviceNo);
        intent.putExtra("verPkgId", mission.verPkgId);
        intent.putExtra("pkgStatus", pkgStatus);
        intent.putExtra("downloadStatus", taskStatus);
        intent.putExtra("downloadTaskStatus", taskStatus);
        sendBroadcast(intent);
    }
}
