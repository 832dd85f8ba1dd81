/*
 * Stores the app's local records in SQLite: app and platform package downloads, each user's device
 * list, and sync state for apps and devices. All query and update methods share the one
 * SQLiteDatabase handle opened in the constructor. Every write runs its statements inside a
 * transaction, and most writes replace a record by deleting on a key and inserting again, so the
 * table keeps one row per key. Sync rows move through flag values in a fixed order: added rows get
 * web_sync_flag A1001, which getWebToSyncAppSyncInfoListByUserName reads;
 * updateAppSyncInfoWebSyncFlag then sets A1002, and getDeviceToSyncAppSyncInfoListByUserName reads
 * rows with A1002 whose device_sync_flag is still A1001. Download reads LEFT JOIN a
 * per-user-and-device table onto a shared package table, so one package row backs many user rows,
 * and cleanup counts the user rows left before a package is removed.
 */
package com.zaldemex.iautolinkpro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.LongSparseArray;

import com.zaldemex.iautolinkpro.database.dto.AppDownloadInfoDTO;
import com.zaldemex.iautolinkpro.database.dto.AppPkgInfoDTO;
import com.zaldemex.iautolinkpro.database.dto.AppSyncInfoDTO;
import com.zaldemex.iautolinkpro.database.dto.DeviceSyncInfoDTO;
import com.zaldemex.iautolinkpro.database.dto.PfmDownloadInfoDTO;
import com.zaldemex.iautolinkpro.database.dto.PfmPkgInfoDTO;
import com.zaldemex.iautolinkpro.database.dto.UserDeviceInfoDTO;
import com.zaldemex.iautolinkpro.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One instance normally serves the whole process through getInstance. Its methods run statements
 * directly on the shared db handle, and none of them takes a lock of its own.
 */
public class IAutoUpdateDBManager {
    /**
     * Log tag passed to Logger only by the catch blocks of the two init methods and of
     * deleteAppPkgInfoByAppPkgId; the input checks log with a null tag instead.
     */
    private static final String TAG = "IAutoUpdateDBManager";
    /**
     * Writable handle opened once in the constructor and used by every query and transaction
     * below; no method in this class closes it.
     */
    private SQLiteDatabase db;
    /**
     * Shared instance, created on the first getInstance call and returned on each later call.
     */
    private static IAutoUpdateDBManager mInstance = null;
    private IAutoUpdateDatabaseHelper helper;
    /**
     * Returns the shared manager and builds it on first use from the application context, so the
     * manager does not keep a short-lived context such as an Activity alive. The context passed on
     * later calls is ignored.
     */
    public static IAutoUpdateDBManager getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new IAutoUpdateDBManager(ctx.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * getWritableDatabase runs here, so the database file is opened on the calling thread before
     * any other method can run.
     */
    public IAutoUpdateDBManager(Context context) {
        helper = new IAutoUpdateDatabaseHelper(context);
        db = helper.getWritableDatabase();
    }

    //APP>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    public void addAppSyncInfoList(List<AppSyncInfoDTO> appSyncInfoList) {
        // Upserts each sync record by download_id: the matching row is deleted and a fresh one
        // inserted. If an exception escapes, the whole batch rolls back. A single timestamp is
        // taken up front, so every row of the batch gets the same create_time and update_time. If
        // the list holds the same downloadId twice, only the later entry is kept, because its
        // delete removes the row the earlier entry has just inserted. An empty list commits an
        // empty transaction.
        long currentStamp = Calendar.getInstance().getTimeInMillis();
        db.beginTransaction(); //手动设置开始事务
        // If anything inside the try throws, finally still ends the transaction, and because
        // setTransactionSuccessful was not reached, SQLite discards the deletes and inserts
        // already done in this call.
        try {
            for (AppSyncInfoDTO appSyncInfo : appSyncInfoList) {
                //如果存在就删除
                db.delete("app_sync_info", "download_id=?", new String[] { String.valueOf(appSyncInfo.downloadId) });
                //再插入
                ContentValues cv = new ContentValues();
                cv.put("download_id", appSyncInfo.downloadId);
                cv.put("app_version_id", appSyncInfo.appVersionId);
                cv.put("app_id", appSyncInfo.appId);
                cv.put("device_no", appSyncInfo.deviceNo);
                cv.put("user_name", appSyncInfo.userName);
                cv.put("installation_times", appSyncInfo.installationTimes);
                cv.put("uninstall_times", appSyncInfo.uninstallTimes);
                cv.put("operation_index", appSyncInfo.operationIndex);
                cv.put("last_operation", appSyncInfo.lastOperation);
                // Both flags are set to A1001 on every insert, including the replacement of an
                // existing row. A record that updateAppSyncInfoWebSyncFlag had already moved to
                // A1002 is therefore listed again by getWebToSyncAppSyncInfoListByUserName once it
                // is re-added.
                cv.put("web_sync_flag", "A1001");
                cv.put("device_sync_flag", "A1001");
                // create_time is reset on a replace as well, because the old row is deleted rather
                // than updated.
                cv.put("create_time", currentStamp);
                cv.put("update_time", currentStamp);
                // The second argument is the column SQLite would fill with NULL if the values were
                // empty; cv always has values here, so it does not come into play.
                db.insert("app_sync_info", "download_id", cv);
            }
            db.setTransactionSuccessful(); //设置事务处理成功，不设置会自动回滚不提交
        } finally {
            db.endTransaction(); //处理完成
        }
    }

    /**
     * Lists the user's sync records whose web_sync_flag still holds the value given at insert,
     * which means updateAppSyncInfoWebSyncFlag has not yet moved them on. Only user_name filters,
     * so rows for every device come back; an unknown user gives an empty list. There is no ORDER
     * BY, so SQLite decides the order of the rows.
     */
    public List<AppSyncInfoDTO> getWebToSyncAppSyncInfoListByUserName(String userName) {
        List<AppSyncInfoDTO> appSyncInfoList = new ArrayList<AppSyncInfoDTO>();
        StringBuffer getWebToSyncAppSyncInfoListBuffer = new StringBuffer();
        getWebToSyncAppSyncInfoListBuffer.append("SELECT ");
        getWebToSyncAppSyncInfoListBuffer.append("app_id,");
        getWebToSyncAppSyncInfoListBuffer.append("app_version_id,");
        getWebToSyncAppSyncInfoListBuffer.append("download_id,");
        getWebToSyncAppSyncInfoListBuffer.append("device_no,");
        getWebToSyncAppSyncInfoListBuffer.append("user_name,");
        getWebToSyncAppSyncInfoListBuffer.append("installation_times ,");
        getWebToSyncAppSyncInfoListBuffer.append("uninstall_times,");
        getWebToSyncAppSyncInfoListBuffer.append("operation_index,");
        getWebToSyncAppSyncInfoListBuffer.append("last_operation  ");
        getWebToSyncAppSyncInfoListBuffer.append(" FROM app_sync_info");
        getWebToSyncAppSyncInfoListBuffer.append(" WHERE ");
        // The flag value is written into the SQL text, while user_name is bound through the single
        // ? placeholder.
        getWebToSyncAppSyncInfoListBuffer.append("(web_sync_flag = 'A1001' AND user_name=?)");

        Cursor c = db.rawQuery(getWebToSyncAppSyncInfoListBuffer.toString(), new String[] { userName });
        // Each column is found by name through getColumnIndex, so the order of the SELECT list
        // does not matter. Every name read here must appear in that list, though, or
        // getColumnIndex returns -1.
        while (c.moveToNext()) {
            AppSyncInfoDTO appSyncInfo = new AppSyncInfoDTO();
            appSyncInfo.downloadId = c.getLong(c.getColumnIndex("download_id"));
            appSyncInfo.appVersionId = c.getLong(c.getColumnIndex("app_version_id"));
            appSyncInfo.appId = c.getLong(c.getColumnIndex("app_id"));
            appSyncInfo.deviceNo = c.getString(c.getColumnIndex("device_no"));
            appSyncInfo.userName = c.getString(c.getColumnIndex("user_name"));
            appSyncInfo.installationTimes = c.getInt(c.getColumnIndex("installation_times"));
            appSyncInfo.uninstallTimes = c.getInt(c.getColumnIndex("uninstall_times"));
            appSyncInfo.operationIndex = c.getInt(c.getColumnIndex("operation_index"));
            appSyncInfo.lastOperation = c.getString(c.getColumnIndex("last_operation"));
            appSyncInfoList.add(appSyncInfo);
        }
        // The cursor is closed after the loop, before the list is returned; the DTOs hold values
        // already read out of it, so they stay usable after the close.
        c.close();
        return appSyncInfoList;
    }

    /**
     * Moves each listed record's web_sync_flag from its insert value to A1002 and stamps
     * update_time, all in one transaction. This takes the record out of
     * getWebToSyncAppSyncInfoListByUserName and makes it eligible for
     * getDeviceToSyncAppSyncInfoListByUserName. An id with no row updates nothing and raises no
     * error, and all rows in the call share one timestamp.
     */
    public void updateAppSyncInfoWebSyncFlag(List<Long> downloadIdList) {
        long currentStamp = Calendar.getInstance().getTimeInMillis();
        db.beginTransaction(); //手动设置开始事务
        try {
            for (Long downloadId : downloadIdList) {
                ContentValues cv = new ContentValues();
                cv.put("web_sync_flag", "A1002");
                cv.put("update_time", currentStamp);
                // The id is bound as its decimal text; for example, 1234L becomes "1234".
                db.update("app_sync_info", cv, " (download_id=?)", new String[] { String.valueOf(downloadId) });
            }

            db.setTransactionSuccessful(); //设置事务处理成功，不设置会自动回滚不提交
        } finally {
            db.endTransaction(); //处理完成
        }
    }

    /**
     * Returns the records for one device and user that have passed the web step (web_sync_flag
     * A1002) but whose device_sync_flag is still A1001, the insert value. For example, a record
     * with these flags for device "D1" and user "u" is returned for ("D1", "u") but not for ("D2",
     * "u").
     */
    public List<AppSyncInfoDTO> getDeviceToSyncAppSyncInfoListByUserName(String deviceNo, String userName) {
        List<AppSyncInfoDTO> appSyncInfoList = new ArrayList<AppSyncInfoDTO>();
        StringBuffer getDeviceToSyncAppSyncInfoListBuffer = new StringBuffer();
        getDeviceToSyncAppSyncInfoListBuffer.append("SELECT ");
        getDeviceToSyncAppSyncInfoListBuffer.append("download_id,");
        getDeviceToSyncAppSyncInfoListBuffer.append("app_id,");
        getDeviceToSyncAppSyncInfoListBuffer.append("app_version_id,");
        getDeviceToSyncAppSyncInfoListBuffer.append("device_no,");
        getDeviceToSyncAppSyncInfoListBuffer.append("user_name,");
        getDeviceToSyncAppSyncInfoListBuffer.append("installation_times,");
        getDeviceToSyncAppSyncInfoListBuffer.append("uninstall_times,");
        getDeviceToSyncAppSyncInfoListBuffer.append("operation_index,");
        getDeviceToSyncAppSyncInfoListBuffer.append("last_operation  ");
        getDeviceToSyncAppSyncInfoListBuffer.append(" FROM app_sync_info");
        getDeviceToSyncAppSyncInfoListBuffer.append(" WHERE ");
        getDeviceToSyncAppSyncInfoListBuffer.append("(web_sync_flag = 'A1002'");
        getDeviceToSyncAppSyncInfoListBuffer.append(" AND device_sync_flag = 'A1001'");
        getDeviceToSyncAppSyncInfoListBuffer.append(" AND device_no=?");
        getDeviceToSyncAppSyncInfoListBuffer.append(" AND user_name=?)");

        // The argument array binds deviceNo and then userName, matching the order of the two
        // placeholders in the SQL.
        Cursor c = db.rawQuery(getDeviceToSyncAppSyncInfoListBuffer.toString(), new String[] { deviceNo, userName });
        while (c.moveToNext()) {
            AppSyncInfoDTO appSyncInfo = new AppSyncInfoDTO();
            appSyncInfo.downloadId = c.getLong(c.getColumnIndex("download_id"));
            appSyncInfo.appVersionId = c.getLong(c.getColumnIndex("app_version_id"));
            appSyncInfo.appId = c.getLong(c.getColumnIndex("app_id"));
            appSyncInfo.deviceNo = c.getString(c.getColumnIndex("device_no"));
            appSyncInfo.userName = c.getString(c.getColumnIndex("user_name"));
            appSyncInfo.installationTimes = c.getInt(c.getColumnIndex("installation_times"));
            appSyncInfo.uninstallTimes = c.getInt(c.getColumnIndex("uninstall_times"));
            appSyncInfo.operationIndex = c.getInt(c.getColumnIndex("operation_index"));
            appSyncInfo.lastOperation = c.getString(c.getColumnIndex("last_operation"));
            appSyncInfoList.add(appSyncInfo);
        }
        c.close();
        return appSyncInfoList;
    }

    /**
     * Deletes sync records by download_id in one transaction. Ids with no row are passed over
     * without error, and an empty list deletes nothing.
     */
    public void deleteAppSyncInfoList(List<Long> downloadIdList) {
        db.beginTransaction(); //手动设置开始事务
        try {
            for (Long downloadId : downloadIdList) {
                db.delete("app_sync_info", " (download_id=?)", new String[] { String.valueOf(downloadId) });
            }
            db.setTransactionSuccessful(); //设置事务处理成功，不设置会自动回滚不提交
        } finally {
            db.endTransaction(); //处理完成
        }
    }

    //<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

    //DEVICE_SYNC>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    public void addDeviceSyncInfo(DeviceSyncInfoDTO deviceSyncInfo) {
        // Keeps one row per device_no. Any existing row is deleted before the insert, in the same
        // transaction, so an exception between the two steps leaves the old row in place.
        long currentStamp = Calendar.getInstance().getTimeInMillis();
        db.beginTransaction(); //手动设置开始事务
        try {
            //如果存在就删除
            db.delete("device_sync_info", "device_no=?", new String[] { deviceSyncInfo.deviceNo });
            //再插入
            ContentValues cv = new ContentValues();
            // device_no serves as both the replace key and the stored value, so the next add for
            // the same device removes this row.
            cv.put("device_no", deviceSyncInfo.deviceNo);
            cv.put("platform_version", deviceSyncInfo.platformVersion);
            // web_sync_flag is reset to A1001 on every add. A device already moved to A1002 is
            // therefore listed again by getUnsyncDeviceSyncInfoList after it is re-added.
            cv.put("web_sync_flag", "A1001");
            cv.put("create_time", currentStamp);
            cv.put("update_time", currentStamp);
            db.insert("device_sync_info", "device_no", cv);
            db.setTransactionSuccessful(); //设置事务处理成功，不设置会自动回滚不提交
        } finally {
            db.endTransaction(); //处理完成
        }
    }

    /**
     * Lists every device row, across all users, whose web_sync_flag is still A1001. The query has
     * no placeholders, so null is passed as the argument array.
     */
    public List<DeviceSyncInfoDTO> getUnsyncDeviceSyncInfoList() {
        List<DeviceSyncInfoDTO> deviceSyncInfoList = new ArrayList<DeviceSyncInfoDTO>();
        StringBuffer getUnsyncDeviceSyncInfoListBuffer = new StringBuffer();
        getUnsyncDeviceSyncInfoListBuffer.append("SELECT ");
        getUnsyncDeviceSyncInfoListBuffer.append("device_no,");
        getUnsyncDeviceSyncInfoListBuffer.append("platform_version ");
        getUnsyncDeviceSyncInfoListBuffer.append(" FROM device_sync_info");
        getUnsyncDeviceSyncInfoListBuffer.append(" WHERE ");
        getUnsyncDeviceSyncInfoListBuffer.append("web_sync_flag = 'A1001'");

        Cursor c = db.rawQuery(getUnsyncDeviceSyncInfoListBuffer.toString(), null);
        while (c.moveToNext()) {
            DeviceSyncInfoDTO deviceSyncInfo = new DeviceSyncInfoDTO();
            deviceSyncInfo.deviceNo = c.getString(c.getColumnIndex("device_no"));
            deviceSyncInfo.platformVersion = c.getString(c.getColumnIndex("platform_version"));
            deviceSyncInfoList.add(deviceSyncInfo);
        }
        c.close();
        return deviceSyncInfoList;
    }

    /**
     * Sets web_sync_flag to A1002 for each listed device number, sharing one timestamp. Those
     * devices drop out of getUnsyncDeviceSyncInfoList until addDeviceSyncInfo runs for them again;
     * a number with no row updates nothing.
     */
    public void updateDeviceSyncInfoWebSyncFlag(List<String> deviceNoList) {
        long currentStamp = Calendar.getInstance().getTimeInMillis();
        db.beginTransaction(); //手动设置开始事务
        try {
            for (String deviceNo : deviceNoList) {
                ContentValues cv = new ContentValues();
                cv.put("web_sync_flag", "A1002");
                cv.put("update_time", currentStamp);
                db.update("device_sync_info", cv, "device_no=?", new String[] { deviceNo });
            }
            db.setTransactionSuccessful(); //设置事务处理成功，不设置会自动回滚不提交
        } finally {
            db.endTransaction(); //处理完成
        }
    }

    //<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

    //USER_DEVICE>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    public void addUserDeviceInfoList(List<UserDeviceInfoDTO> userDeviceInfoList, String userName) {
        // Replaces the user's whole device list in one transaction: all rows for userName are
        // deleted and then the list is inserted, so an empty list leaves the user with no rows.
        // The delete keys on the userName argument, but each insert uses the DTO's own userName. A
        // DTO carrying a different name is therefore stored under that other name, and the next
        // call for this user will not remove it.
        long currentStamp = Calendar.getInstance().getTimeInMillis();
        db.beginTransaction(); //手动设置开始事务
        try {
            //如果存在就删除
            db.delete("user_device_info", "user_name=?", new String[] { userName });
            //再插入
            for (UserDeviceInfoDTO userDeviceInfo : userDeviceInfoList) {
                ContentValues cv = new ContentValues();
                cv.put("user_name", userDeviceInfo.userName);
                cv.put("device_no", userDeviceInfo.deviceNo);
                cv.put("device_alias", userDeviceInfo.deviceAlias);
                cv.put("device_alias_update_time", userDeviceInfo.deviceAliasUpdateTime);
                cv.put("bind_status", userDeviceInfo.bindStatus);
                cv.put("create_time", currentStamp);
                cv.put("update_time", currentStamp);
                db.insert("user_device_info", "user_name", cv);
            }
            db.setTransactionSuccessful(); //设置事务处理成功，不设置会自动回滚不提交
        } finally {
            db.endTransaction(); //处理完成
        }
    }

    /**
     * Returns all device rows of one user, in the order SQLite gives them. String.valueOf turns a
     * null userName into the text "null", so the query then looks for that literal name.
     */
    public List<UserDeviceInfoDTO> getUserDeviceInfoListByUserName(String userName) {
        List<UserDeviceInfoDTO> userDeviceInfoList = new ArrayList<UserDeviceInfoDTO>();
        StringBuffer getUserDeviceInfoListByUserNameBuffer = new StringBuffer();
        getUserDeviceInfoListByUserNameBuffer.append("SELECT ");
        getUserDeviceInfoListByUserNameBuffer.append("user_name,");
        getUserDeviceInfoListByUserNameBuffer.append("device_no ,");
        getUserDeviceInfoListByUserNameBuffer.append("device_alias,");
        getUserDeviceInfoListByUserNameBuffer.append("device_alias_update_time,");
        getUserDeviceInfoListByUserNameBuffer.append("bind_status ");
        getUserDeviceInfoListByUserNameBuffer.append(" FROM user_device_info");
        getUserDeviceInfoListByUserNameBuffer.append(" WHERE ");
        getUserDeviceInfoListByUserNameBuffer.append("user_name = ?");

        Cursor c = db.rawQuery(getUserDeviceInfoListByUserNameBuffer.toString(), new String[] { String.valueOf(userName) });
        while (c.moveToNext()) {
            UserDeviceInfoDTO userDeviceInfo = new UserDeviceInfoDTO();
            userDeviceInfo.userName = c.getString(c.getColumnIndex("user_name"));
            userDeviceInfo.deviceNo = c.getString(c.getColumnIndex("device_no"));
            userDeviceInfo.deviceAlias = c.getString(c.getColumnIndex("device_alias"));
            userDeviceInfo.deviceAliasUpdateTime = c.getLong(c.getColumnIndex("device_alias_update_time"));
            userDeviceInfo.bindStatus = c.getString(c.getColumnIndex("bind_status"));
            userDeviceInfoList.add(userDeviceInfo);
        }
        c.close();
        return userDeviceInfoList;
    }

    /**
     * Returns device_alias from the first row matching both device and user, or null when no row
     * matches. If several rows share the pair, only the first one SQLite returns is read.
     */
    public String getDeviceAliasByDeviceNoAndUserName(String deviceNo, String userName) {
        String deviceAlias = null;
        StringBuffer getDeviceAliasByDeviceNoAndUserNameBuffer = new StringBuffer();
        getDeviceAliasByDeviceNoAndUserNameBuffer.append("SELECT ");
        getDeviceAliasByDeviceNoAndUserNameBuffer.append("device_alias ");
        getDeviceAliasByDeviceNoAndUserNameBuffer.append(" FROM user_device_info");
        getDeviceAliasByDeviceNoAndUserNameBuffer.append(" WHERE ");
        getDeviceAliasByDeviceNoAndUserNameBuffer.append("device_no=? AND user_name=?");

        Cursor c = db.rawQuery(getDeviceAliasByDeviceNoAndUserNameBuffer.toString(), new String[] { deviceNo, userName });
        if (c.moveToNext()) {
            deviceAlias = c.getString(c.getColumnIndex("device_alias"));
        }
        c.close();
        return deviceAlias;
    }

    //<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

    //APP_DOWNLOAD>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    public AppPkgInfoDTO getAppPkgInfoByAppPkgId(Long appPkgId) {
        // Loads one package row by id. The DTO is created before the query and returned even when
        // no row matches, so callers get an object rather than null, with every field left at the
        // DTO's initial value.
        AppPkgInfoDTO appPkgInfo = new AppPkgInfoDTO();
        StringBuffer getAppPkgInfoByAppPkgIdBuffer = new StringBuffer();
        getAppPkgInfoByAppPkgIdBuffer.append("SELECT ");
        getAppPkgInfoByAppPkgIdBuffer.append("app_pkg_id,");
        getAppPkgInfoByAppPkgIdBuffer.append("app_version_id ,");
        getAppPkgInfoByAppPkgIdBuffer.append("app_id,");
        getAppPkgInfoByAppPkgIdBuffer.append("app_version,");
        getAppPkgInfoByAppPkgIdBuffer.append("package_id,");
        getAppPkgInfoByAppPkgIdBuffer.append("app_version_code,");
        getAppPkgInfoByAppPkgIdBuffer.append("app_title,");
        getAppPkgInfoByAppPkgIdBuffer.append("logo_file_url,");
        getAppPkgInfoByAppPkgIdBuffer.append("logo_file_data,");
        getAppPkgInfoByAppPkgIdBuffer.append("app_description,");
        getAppPkgInfoByAppPkgIdBuffer.append("new_function,");
        getAppPkgInfoByAppPkgIdBuffer.append("deployment_datetime,");
        getAppPkgInfoByAppPkgIdBuffer.append("pkg_url,");
        getAppPkgInfoByAppPkgIdBuffer.append("pkg_file_size,");
        getAppPkgInfoByAppPkgIdBuffer.append("downloaded_size,");
        getAppPkgInfoByAppPkgIdBuffer.append("download_status,");
        getAppPkgInfoByAppPkgIdBuffer.append("file_path,");
        getAppPkgInfoByAppPkgIdBuffer.append("pkg_md5 ");
        getAppPkgInfoByAppPkgIdBuffer.append(" FROM app_pkg_info");
        getAppPkgInfoByAppPkgIdBuffer.append(" WHERE ");
        // The id is spliced into the SQL as a quoted literal rather than bound: 42L gives
        // app_pkg_id = '42', and a null id gives the text 'null'.
        getAppPkgInfoByAppPkgIdBuffer.append("app_pkg_id = '" + appPkgId + "'");

        Cursor c = db.rawQuery(getAppPkgInfoByAppPkgIdBuffer.toString(), null);
        if (c.moveToNext()) {
            appPkgInfo.appPkgId = c.getLong(c.getColumnIndex("app_pkg_id"));
            appPkgInfo.appVersionId = c.getLong(c.getColumnIndex("app_version_id"));
            appPkgInfo.appId = c.getLong(c.getColumnIndex("app_id"));
            appPkgInfo.appVersion = c.getString(c.getColumnIndex("app_version"));
            appPkgInfo.packageId = c.getString(c.getColumnIndex("package_id"));
            appPkgInfo.appVersionCode = c.getInt(c.getColumnIndex("app_version_code"));
            appPkgInfo.appTitle = c.getString(c.getColumnIndex("app_title"));
            appPkgInfo.logoFileUrl = c.getString(c.getColumnIndex("logo_file_url"));
            appPkgInfo.logoFileData = c.getString(c.getColumnIndex("logo_file_data"));
            appPkgInfo.appDescription = c.getString(c.getColumnIndex("app_description"));
            appPkgInfo.newFunction = c.getString(c.getColumnIndex("new_function"));
            appPkgInfo.deploymentDatetime = c.getString(c.getColumnIndex("deployment_datetime"));
            appPkgInfo.pkgUrl = c.getString(c.getColumnIndex("pkg_url"));
            appPkgInfo.pkgFileSize = c.getInt(c.getColumnIndex("pkg_file_size"));
            appPkgInfo.downloadedSize = c.getInt(c.getColumnIndex("downloaded_size"));
            appPkgInfo.downloadStatus = c.getString(c.getColumnIndex("download_status"));
            appPkgInfo.filePath = c.getString(c.getColumnIndex("file_path"));
            appPkgInfo.pkgMD5 = c.getString(c.getColumnIndex("pkg_md5"));
        }
        c.close();
        return appPkgInfo;
    }

    public void addAppDownloadInfo(AppDownloadInfoDTO appDownloadInfo) {
        // Stores a download in two tables in one transaction. First the shared app_pkg_info row is
        // replaced by app_pkg_id, which overwrites the download fields that every user row joined
        // to it will read. Then the user row is replaced by the (app_id, device_no, user_name)
        // triple, so a newer version of the same app for the same user and device drops the
        // previous row. The earlier package row stays, and getAppPkgIdListUnuseAppPkgInfo can
        // later find it.
        long currentStamp = Calendar.getInstance().getTimeInMillis();
        db.beginTransaction(); //手动设置开始事务
        try {
            //app_pkg_info
            //如果存在appPkg就删除
            db.delete("app_pkg_info", "app_pkg_id=?", new String[] { String.valueOf(appDownloadInfo.appPkgId) });
            //再插入appPkg
            ContentValues appPkgInfoCV = new ContentValues();
            // Every download field comes from the DTO, so a stored downloaded_size,
            // download_status or file_path is replaced by whatever the caller passes in.
            appPkgInfoCV.put("app_pkg_id", appDownloadInfo.appPkgId);
            appPkgInfoCV.put("app_version_id", appDownloadInfo.appVersionId);
            appPkgInfoCV.put("app_id", appDownloadInfo.appId);
            appPkgInfoCV.put("app_version", appDownloadInfo.appVersion);
            appPkgInfoCV.put("package_id", appDownloadInfo.packageId);
            appPkgInfoCV.put("app_version_code", appDownloadInfo.appVersionCode);
            appPkgInfoCV.put("app_title", appDownloadInfo.appTitle);
            appPkgInfoCV.put("logo_file_url", appDownloadInfo.logoFileUrl);
            appPkgInfoCV.put("logo_file_data", appDownloadInfo.logoFileData);
            appPkgInfoCV.put("app_description", appDownloadInfo.appDescription);
            appPkgInfoCV.put("new_function", appDownloadInfo.newFunction);
            appPkgInfoCV.put("deployment_datetime", appDownloadInfo.deploymentDatetime);
            appPkgInfoCV.put("pkg_url", appDownloadInfo.pkgUrl);
            appPkgInfoCV.put("pkg_file_size", appDownloadInfo.pkgFileSize);
            appPkgInfoCV.put("downloaded_size", appDownloadInfo.downloadedSize);
            appPkgInfoCV.put("download_status", appDownloadInfo.downloadStatus);
            appPkgInfoCV.put("file_path", appDownloadInfo.filePath);
            appPkgInfoCV.put("pkg_md5", appDownloadInfo.pkgMD5);
            appPkgInfoCV.put("create_time", currentStamp);
            appPkgInfoCV.put("update_time", currentStamp);
            db.insert("app_pkg_info", "app_pkg_id", appPkgInfoCV);

            //user_app_dev_download_info
            //如果存在appInstall就删除,一个用户一台设备同一个app只保留一条
            db.delete("user_app_dev_download_info", " (app_id=? AND device_no=? AND user_name=?)",
                    new String[] { String.valueOf(appDownloadInfo.appId), appDownloadInfo.deviceNo, appDownloadInfo.userName });
            //再插入
            ContentValues userAppDevDownloadInfoCV = new ContentValues();
            // app_pkg_id links this row to app_pkg_info; all the joined reads below match on it.
            userAppDevDownloadInfoCV.put("app_pkg_id", appDownloadInfo.appPkgId);
            userAppDevDownloadInfoCV.put("app_id", appDownloadInfo.appId);
            userAppDevDownloadInfoCV.put("device_no", appDownloadInfo.deviceNo);
            userAppDevDownloadInfoCV.put("user_name", appDownloadInfo.userName);
            userAppDevDownloadInfoCV.put("app_version_id", appDownloadInfo.appVersionId);
            userAppDevDownloadInfoCV.put("download_id", appDownloadInfo.downloadId);
            userAppDevDownloadInfoCV.put("compressed_files", appDownloadInfo.compressedFiles);
            userAppDevDownloadInfoCV.put("installation_times", appDownloadInfo.installationTimes);
            userAppDevDownloadInfoCV.put("uninstall_times", appDownloadInfo.uninstallTimes);
            userAppDevDownloadInfoCV.put("operation_index", appDownloadInfo.operationIndex);
            userAppDevDownloadInfoCV.put("last_operation", appDownloadInfo.lastOperation);
            userAppDevDownloadInfoCV.put("pkg_type", appDownloadInfo.pkgType);
            userAppDevDownloadInfoCV.put("start_download_time", appDownloadInfo.startDownloadTime);
            userAppDevDownloadInfoCV.put("download_info", appDownloadInfo.downloadInfo);
            // download_task_status_update_time is set to the insert time; the DTO's own value for
            // it is not used here.
            userAppDevDownloadInfoCV.put("download_task_status_update_time", currentStamp);
            userAppDevDownloadInfoCV.put("pkg_status", appDownloadInfo.pkgStatus);
            userAppDevDownloadInfoCV.put("download_task_status", appDownloadInfo.downloadTaskStatus);
            userAppDevDownloadInfoCV.put("create_time", currentStamp);
            userAppDevDownloadInfoCV.put("update_time", currentStamp);
            db.insert("user_app_dev_download_info", "app_pkg_id", userAppDevDownloadInfoCV);

            db.setTransactionSuccessful(); //设置事务处理成功，不设置会自动回滚不提交
        } finally {
            db.endTransaction(); //处理完成
        }
    }

    /**
     * Replaces only the per-user-and-device row, using the same triple as addAppDownloadInfo, and
     * writes no package row. Until an app_pkg_info row exists for this app_pkg_id, the joined
     * reads return this row with the package columns NULL.
     */
    public void addUserAppDevDownloadInfo(AppDownloadInfoDTO appDownloadInfo) {
        long currentStamp = Calendar.getInstance().getTimeInMillis();
        db.beginTransaction(); //手动设置开始事务
        try {
            //如果存在appInstall就删除
            db.delete("user_app_dev_download_info", " (app_id=? AND device_no=? AND user_name=?)",
                    new String[] { String.valueOf(appDownloadInfo.appId), appDownloadInfo.deviceNo, appDownloadInfo.userName });
            ContentValues userAppDevDownloadInfoCV = new ContentValues();
            userAppDevDownloadInfoCV.put("app_pkg_id", appDownloadInfo.appPkgId);
            userAppDevDownloadInfoCV.put("device_no", appDownloadInfo.deviceNo);
            userAppDevDownloadInfoCV.put("user_name", appDownloadInfo.userName);
            userAppDevDownloadInfoCV.put("app_version_id", appDownloadInfo.appVersionId);
            userAppDevDownloadInfoCV.put("app_id", appDownloadInfo.appId);
            userAppDevDownloadInfoCV.put("download_id", appDownloadInfo.downloadId);
            userAppDevDownloadInfoCV.put("compressed_files", appDownloadInfo.compressedFiles);
            userAppDevDownloadInfoCV.put("installation_times", appDownloadInfo.installationTimes);
            userAppDevDownloadInfoCV.put("uninstall_times", appDownloadInfo.uninstallTimes);
            userAppDevDownloadInfoCV.put("operation_index", appDownloadInfo.operationIndex);
            userAppDevDownloadInfoCV.put("last_operation", appDownloadInfo.lastOperation);
            userAppDevDownloadInfoCV.put("pkg_type", appDownloadInfo.pkgType);
            userAppDevDownloadInfoCV.put("start_download_time", appDownloadInfo.startDownloadTime);
            userAppDevDownloadInfoCV.put("download_info", appDownloadInfo.downloadInfo);
            userAppDevDownloadInfoCV.put("download_task_status_update_time", currentStamp);
            userAppDevDownloadInfoCV.put("pkg_status", appDownloadInfo.pkgStatus);
            userAppDevDownloadInfoCV.put("download_task_status", appDownloadInfo.downloadTaskStatus);
            userAppDevDownloadInfoCV.put("create_time", currentStamp);
            userAppDevDownloadInfoCV.put("update_time", currentStamp);
            db.insert("user_app_dev_download_info", "app_pkg_id", userAppDevDownloadInfoCV);

            db.setTransactionSuccessful(); //设置事务处理成功，不设置会自动回滚不提交
        } finally {
            db.endTransaction(); //处理完成
        }
    }

    /**
     * Updates one package row in part: only non-null downloadedSize, downloadStatus and filePath
     * are written, so null fields keep their stored values. update_time is always set, so a DTO
     * with all three fields null still touches the row. A null appPkgId is logged, and the method
     * returns before any transaction opens.
     */
    public void updateAppPkgInfo(AppPkgInfoDTO appPkgInfo) {
        if (appPkgInfo.appPkgId == null) {
            Logger.getLogger().e(null, "updateAppPkgInfo input error");
            return;
        }

        long currentStamp = Calendar.getInstance().getTimeInMillis();
        db.beginTransaction(); //手动设置开始事务
        try {
            ContentValues appPkgInfoCV = new ContentValues();
            if (appPkgInfo.downloadedSize != null) {
                appPkgInfoCV.put("downloaded_size", appPkgInfo.downloadedSize);
            }
            if (appPkgInfo.downloadStatus != null) {
                appPkgInfoCV.put("download_status", appPkgInfo.downloadStatus);
            }
            if (appPkgInfo.filePath != null) {
                appPkgInfoCV.put("file_path", appPkgInfo.filePath);
            }
            appPkgInfoCV.put("update_time", currentStamp);
            // The package row is shared, so the new size, status and path are seen by every user
            // row that joins to this app_pkg_id.
            db.update("app_pkg_info", appPkgInfoCV, "app_pkg_id=?", new String[] { String.valueOf(appPkgInfo.appPkgId) });
            db.setTransactionSuccessful(); //设置事务处理成功，不设置会自动回滚不提交
        } finally {
            db.endTransaction(); //处理完成
        }
    }

    /**
     * Updates one user-and-device row in part, finding it by (app_pkg_id, device_no, user_name),
     * which differs from the add methods' app_id triple. Null fields keep their stored values. If
     * any part of the key is null, the call is logged and skipped without opening a transaction.
     */
    public void updateUserAppDevDownloadInfo(AppDownloadInfoDTO appDownloadInfo) {
        if (appDownloadInfo.appPkgId == null || appDownloadInfo.deviceNo == null || appDownloadInfo.userName == null) {
            Logger.getLogger().e(null, "updateUserAppDevDownloadInfo input error");
            return;
        }

        long currentStamp = Calendar.getInstance().getTimeInMillis();
        db.beginTransaction(); //手动设置开始事务
        try {
            ContentValues userAppDevDownloadInfoCV = new ContentValues();
            if (appDownloadInfo.downloadInfo != null) {
                userAppDevDownloadInfoCV.put("download_info", appDownloadInfo.downloadInfo);
            }
            // The status time is written only when the caller supplies it; unlike in the add
            // methods, nothing stamps it with the current time here.
            if (appDownloadInfo.downloadTaskStatusUpdateTime != null) {
                userAppDevDownloadInfoCV.put("download_task_status_update_time", appDownloadInfo.downloadTaskStatusUpdateTime);
            }
            if (appDownloadInfo.pkgStatus != null) {
                userAppDevDownloadInfoCV.put("pkg_status", appDownloadInfo.pkgStatus);
            }
            if (appDownloadInfo.downloadTaskStatus != null) {
                userAppDevDownloadInfoCV.put("download_task_status", appDownloadInfo.downloadTaskStatus);
            }
            // download_id is written only when positive, so 0 or a negative value leaves the
            // stored id in place: downloadId 0 changes nothing, while 57 replaces it.
            if (appDownloadInfo.downloadId != null && appDownloadInfo.downloadId > 0) {
                userAppDevDownloadInfoCV.put("download_id", appDownloadInfo.downloadId);
            }
            userAppDevDownloadInfoCV.put("update_time", currentStamp);
            db.update("user_app_dev_download_info", userAppDevDownloadInfoCV, " (app_pkg_id=? AND device_no=? AND user_name=?)",
                    new String[] { String.valueOf(appDownloadInfo.appPkgId), appDownloadInfo.deviceNo, appDownloadInfo.userName });
            db.setTransactionSuccessful(); //设置事务处理成功，不设置会自动回滚不提交
        } finally {
            db.endTransaction(); //处理完成
        }
    }

    /**
     * Applies to every user and device: in both download tables, rows whose pkg_status is 06104
     * get download_task_status A2004 and one shared update_time. Both updates share a transaction.
     * An exception is logged and not rethrown; because setTransactionSuccessful is then skipped,
     * endTransaction rolls back both tables.
     */
    public void initAllSyncStatusByUserNameAndDeviceNo() {
        long currentStamp = Calendar.getInstance().getTimeInMillis();
        db.beginTransaction(); //手动设置开始事务
        try {
            ContentValues userAppDevDownloadInfoCV = new ContentValues();
            userAppDevDownloadInfoCV.put("download_task_status", "A2004");
            userAppDevDownloadInfoCV.put("update_time", currentStamp);
            db.update("user_app_dev_download_info", userAppDevDownloadInfoCV, " (pkg_status=?)",
                    new String[] { "06104" });

            ContentValues userPfmDevDownloadInfoCV = new ContentValues();
            userPfmDevDownloadInfoCV.put("download_task_status", "A2004");
            userPfmDevDownloadInfoCV.put("update_time", currentStamp);
            db.update("user_pfm_dev_download_info", userPfmDevDownloadInfoCV, " (pkg_status=?)",
                    new String[] { "06104" });
            db.setTransactionSuccessful(); //设置事务处理成功，不设置会自动回滚不提交
        } catch (Exception e) {
            Logger.getLogger().e(TAG, "initAllSyncStatusByUserNameAndDeviceNo failed", e);
        } finally {
            db.endTransaction(); //处理完成
        }
    }

    /**
     * Follows the same pattern as initAllSyncStatusByUserNameAndDeviceNo with a different pair of
     * values: rows with pkg_status 06103 in either download table get download_task_status A2003.
     * No user or device filter is applied, and an error rolls back both updates and is only
     * logged.
     */
    public void initAllDownloadStatusByUserNameAndDeviceNo() {
        long currentStamp = Calendar.getInstance().getTimeInMillis();
        db.beginTransaction(); //手动设置开始事务
        try {
            ContentValues userAppDevDownloadInfoCV = new ContentValues();
            userAppDevDownloadInfoCV.put("download_task_status", "A2003");
            userAppDevDownloadInfoCV.put("update_time", currentStamp);
            db.update("user_app_dev_download_info", userAppDevDownloadInfoCV, " (pkg_status=?)",
                    new String[] { "06103" });

            ContentValues userPfmDevDownloadInfoCV = new ContentValues();
            userPfmDevDownloadInfoCV.put("download_task_status", "A2003");
            userPfmDevDownloadInfoCV.put("update_time", currentStamp);
            db.update("user_pfm_dev_download_info", userPfmDevDownloadInfoCV, " (pkg_status=?)",
                    new String[] { "06103" });
            db.setTransactionSuccessful(); //设置事务处理成功，不设置会自动回滚不提交
        } catch (Exception e) {
            Logger.getLogger().e(TAG, "initAllDownloadStatusByUserNameAndDeviceNo failed", e);
        } finally {
            db.endTransaction(); //处理完成
        }
    }

    /**
     * Removes the single user-and-device row for one package, device and user. No match is not an
     * error, and the package row stays even if no user row refers to it any more.
     */
    public void deleteUserAppDevDownloadInfo(Long appPkgId, String deviceNo, String userName) {
        db.beginTransaction(); //手动设置开始事务
        try {
            //如果存在就删除
            db.delete("user_app_dev_download_info", " (app_pkg_id=? AND device_no=? AND user_name=?)",
                    new String[] { String.valueOf(appPkgId), deviceNo, userName });
            db.setTransactionSuccessful(); //设置事务处理成功，不设置会自动回滚不提交
        } finally {
            db.endTransaction(); //处理完成
        }
    }

    /**
     * Counts the user rows that reference the package, leaving out rows whose pkg_status is 06106
     * or 06105. Rows with a NULL pkg_status are left out as well, because a comparison with NULL
     * is never true, and count(device_no) skips NULL device numbers. For example, three rows with
     * statuses 06103, 06104 and 06105 give 2. A package with no rows gives 0, because an aggregate
     * without GROUP BY still returns one row.
     */
    public int getDeviceNumByAppPkgId(Long appPkgId) {
        int deviceNum = 0;
        StringBuffer getDeviceNumByAppPkgIdBuffer = new StringBuffer();
        getDeviceNumByAppPkgIdBuffer.append("SELECT ");
        getDeviceNumByAppPkgIdBuffer.append(" count(device_no ) as deviceNum");
        getDeviceNumByAppPkgIdBuffer.append(" FROM user_app_dev_download_info");
        getDeviceNumByAppPkgIdBuffer.append(" WHERE ");
        // The package id and both excluded statuses are spliced in as quoted text; appPkgId 42
        // gives app_pkg_id = '42' AND pkg_status!='06106' AND pkg_status!='06105'.
        getDeviceNumByAppPkgIdBuffer
                .append("app_pkg_id = '" + appPkgId + "' AND pkg_status!='06106' AND pkg_status!='"
                        + "06105'");

        Cursor c = db.rawQuery(getDeviceNumByAppPkgIdBuffer.toString(), null);
        if (c.moveToNext()) {
            deviceNum = c.getInt(c.getColumnIndex("deviceNum"));
        }
        c.close();
        return deviceNum;
    }

    /**
     * Removes the package together with every user row that points to it, across all users and
     * devices, in one transaction. An exception is logged and not rethrown, so both deletes roll
     * back but the caller sees no sign of the failure.
     */
    public void deleteAppPkgInfoByAppPkgId(Long appPkgId) {
        db.beginTransaction(); //手动设置开始事务
        try {
            db.delete("user_app_dev_download_info", "app_pkg_id=? ", new String[] { String.valueOf(appPkgId) });
            db.delete("app_pkg_info", "app_pkg_id=?", new String[] { String.valueOf(appPkgId) });
            db.setTransactionSuccessful(); //设置事务处理成功，不设置会自动回滚不提交
        } catch (Exception e) {
            Logger.getLogger().e(TAG, "deleteAppPkgInfoByAppPkgId failed", e);
        } finally {
            db.endTransaction(); //处理完成
        }
    }

    /**
     * Lists this user's rows for the app on this device whose app_version_id differs from the
     * given one, joined with package details and sorted by pkg_status and then download_status.
     * The add methods here keep one row per app, device and user, so rows stored through them give
     * at most one entry. The version test is !=, so a row with a higher version id is returned
     * too.
     */
    public List<AppDownloadInfoDTO> getOldAppDownloadInfoListByUserNameAndDeviceNo(Long appId, Long appVersionId, String userName, String deviceNo) {
        List<AppDownloadInfoDTO> appDownloadInfoList = new ArrayList<AppDownloadInfoDTO>();
        StringBuffer getAppDownloadInfoListBuffer = new StringBuffer();
        getAppDownloadInfoListBuffer.append("SELECT ");
        // app_pkg_id, app_version_id and app_id exist in both joined tables, so they are qualified
        // with the user table's name; left unqualified, SQLite would reject them as ambiguous.
        getAppDownloadInfoListBuffer.append("user_app_dev_download_info.app_pkg_id,");
        getAppDownloadInfoListBuffer.append("user_app_dev_download_info.app_version_id ,");
        getAppDownloadInfoListBuffer.append("user_app_dev_download_info.app_id,");
        getAppDownloadInfoListBuffer.append("app_version,");
        getAppDownloadInfoListBuffer.append("app_version_code,");
        getAppDownloadInfoListBuffer.append("app_title,");
        getAppDownloadInfoListBuffer.append("package_id,");
        getAppDownloadInfoListBuffer.append("logo_file_url,");
        getAppDownloadInfoListBuffer.append("logo_file_data,");
        getAppDownloadInfoListBuffer.append("app_description,");
        getAppDownloadInfoListBuffer.append("new_function,");
        getAppDownloadInfoListBuffer.append("deployment_datetime,");
        getAppDownloadInfoListBuffer.append("pkg_url,");
        getAppDownloadInfoListBuffer.append("pkg_file_size,");
        getAppDownloadInfoListBuffer.append("downloaded_size,");
        getAppDownloadInfoListBuffer.append("download_status,");

        getAppDownloadInfoListBuffer.append("device_no,");
        getAppDownloadInfoListBuffer.append("user_name,");
        getAppDownloadInfoListBuffer.append("download_id,");
        getAppDownloadInfoListBuffer.append("compressed_files,");
        getAppDownloadInfoListBuffer.append("installation_times,");
        getAppDownloadInfoListBuffer.append("uninstall_times,");
        getAppDownloadInfoListBuffer.append("operation_index,");
        getAppDownloadInfoListBuffer.append("last_operation,");
        getAppDownloadInfoListBuffer.append("pkg_type,");
        getAppDownloadInfoListBuffer.append("start_download_time,");
        getAppDownloadInfoListBuffer.append("download_info,");
        getAppDownloadInfoListBuffer.append("download_task_status_update_time,");
        getAppDownloadInfoListBuffer.append("pkg_status,");
        getAppDownloadInfoListBuffer.append("download_task_status,");

        getAppDownloadInfoListBuffer.append("file_path,");
        getAppDownloadInfoListBuffer.append("pkg_md5 ");
        getAppDownloadInfoListBuffer.append(" FROM user_app_dev_download_info");
        // The LEFT JOIN keeps the user row even when no package row matches; the package columns
        // are then NULL in the cursor.
        getAppDownloadInfoListBuffer.append(" LEFT JOIN app_pkg_info");
        getAppDownloadInfoListBuffer.append(" ON user_app_dev_download_info.app_pkg_id=app_pkg_info.app_pkg_id");
        getAppDownloadInfoListBuffer.append(" WHERE ");
        getAppDownloadInfoListBuffer.append(
                "user_app_dev_download_info.app_id=? AND device_no=? AND user_name=? AND user_app_dev_download_info"
                        + ".app_version_id!=?");
        getAppDownloadInfoListBuffer.append("  ORDER BY ");
        getAppDownloadInfoListBuffer.append("pkg_status ASC,");
        getAppDownloadInfoListBuffer.append("download_status ASC");

        // Arguments follow the placeholder order: app id, device, user, and then the version to
        // exclude.
        Cursor c = db.rawQuery(getAppDownloadInfoListBuffer.toString(), new String[] { String.valueOf(appId), deviceNo, userName, String.valueOf(appVersionId) });
        while (c.moveToNext()) {
            AppDownloadInfoDTO appDownloadInfo = new AppDownloadInfoDTO();
            appDownloadInfo.appPkgId = c.getLong(c.getColumnIndex("app_pkg_id"));
            appDownloadInfo.appVersionId = c.getLong(c.getColumnIndex("app_version_id"));
            appDownloadInfo.appId = c.getLong(c.getColumnIndex("app_id"));
            appDownloadInfo.appVersion = c.getString(c.getColumnIndex("app_version"));
            appDownloadInfo.packageId = c.getString(c.getColumnIndex("package_id"));
            appDownloadInfo.appVersionCode = c.getInt(c.getColumnIndex("app_version_code"));
            appDownloadInfo.appTitle = c.getString(c.getColumnIndex("app_title"));
            appDownloadInfo.logoFileUrl = c.getString(c.getColumnIndex("logo_file_url"));
            appDownloadInfo.logoFileData = c.getString(c.getColumnIndex("logo_file_data"));
            appDownloadInfo.appDescription = c.getString(c.getColumnIndex("app_description"));
            appDownloadInfo.newFunction = c.getString(c.getColumnIndex("new_function"));
            appDownloadInfo.deploymentDatetime = c.getString(c.getColumnIndex("deployment_datetime"));
            appDownloadInfo.pkgUrl = c.getString(c.getColumnIndex("pkg_url"));
            appDownloadInfo.pkgFileSize = c.getInt(c.getColumnIndex("pkg_file_size"));
            appDownloadInfo.downloadedSize = c.getInt(c.getColumnIndex("downloaded_size"));
            appDownloadInfo.downloadStatus = c.getString(c.getColumnIndex("download_status"));
            appDownloadInfo.filePath = c.getString(c.getColumnIndex("file_path"));
            appDownloadInfo.pkgMD5 = c.getString(c.getColumnIndex("pkg_md5"));

            appDownloadInfo.deviceNo = c.getString(c.getColumnIndex("device_no"));
            appDownloadInfo.userName = c.getString(c.getColumnIndex("user_name"));
            appDownloadInfo.downloadId = c.getLong(c.getColumnIndex("download_id"));
            appDownloadInfo.compressedFiles = c.getString(c.getColumnIndex("compressed_files"));
            appDownloadInfo.installationTimes = c.getInt(c.getColumnIndex("installation_times"));
            appDownloadInfo.uninstallTimes = c.getInt(c.getColumnIndex("uninstall_times"));
            appDownloadInfo.operationIndex = c.getInt(c.getColumnIndex("operation_index"));
            appDownloadInfo.lastOperation = c.getString(c.getColumnIndex("last_operation"));
            appDownloadInfo.pkgType = c.getString(c.getColumnIndex("pkg_type"));
            appDownloadInfo.startDownloadTime = c.getLong(c.getColumnIndex("start_download_time"));
            appDownloadInfo.downloadInfo = c.getString(c.getColumnIndex("download_info"));
            appDownloadInfo.downloadTaskStatusUpdateTime = c.getLong(c.getColumnIndex("download_task_status_update_time"));
            appDownloadInfo.pkgStatus = c.getString(c.getColumnIndex("pkg_status"));
            appDownloadInfo.downloadTaskStatus = c.getString(c.getColumnIndex("download_task_status"));
            appDownloadInfoList.add(appDownloadInfo);
        }
        c.close();
        return appDownloadInfoList;
    }

    /**
     * Deletes this user's rows for the app on this device whose app_version_id is lower than the
     * given one. It uses <, whereas getOldAppDownloadInfoListByUserNameAndDeviceNo uses !=: with
     * appVersionId 12 and rows at versions 10 and 15, the list returns both, but this call removes
     * only 10. Package rows are not touched.
     */
    public void deleteOldUserAppDevDownloadInfo(Long appId, Long appVersionId, String userName, String deviceNo) {
        db.beginTransaction(); //手动设置开始事务
        try {
            //如果存在就删除
            db.delete("user_app_dev_download_info", "app_id=? AND device_no=? AND user_name=? AND app_version_id<?",
                    new String[] { String.valueOf(appId), deviceNo, userName, String.valueOf(appVersionId) });
            db.setTransactionSuccessful(); //设置事务处理成功，不设置会自动回滚不提交
        } finally {
            db.endTransaction(); //处理完成
        }
    }

    /**
     * Finds this app's package rows, for versions other than appVersionId, that no user row
     * references. The LEFT JOIN with GROUP BY gives one row per package, and count(device_no)
     * ignores the NULL device_no of an unmatched join, so an unreferenced package counts 0. For
     * example, package 7 with two user rows counts 2 and is skipped, while package 8 with none
     * counts 0 and is returned. Unlike getDeviceNumByAppPkgId, user rows of any pkg_status count
     * here.
     */
    public List<Long> getAppPkgIdListUnuseAppPkgInfo(Long appId, Long appVersionId) {
        List<Long> appPkgIdList = new ArrayList<Long>();
        StringBuffer getAppPkgIdListUnuseAppPkgInfoBuffer = new StringBuffer();
        getAppPkgIdListUnuseAppPkgInfoBuffer.append("SELECT ");
        getAppPkgIdListUnuseAppPkgInfoBuffer.append("app_pkg_info.app_pkg_id,");
        getAppPkgIdListUnuseAppPkgInfoBuffer.append(" count(device_no ) as deviceNum");
        getAppPkgIdListUnuseAppPkgInfoBuffer.append(" FROM app_pkg_info");
        getAppPkgIdListUnuseAppPkgInfoBuffer.append(" LEFT JOIN user_app_dev_download_info");
        getAppPkgIdListUnuseAppPkgInfoBuffer.append(" ON user_app_dev_download_info.app_pkg_id=app_pkg_info.app_pkg_id");
        getAppPkgIdListUnuseAppPkgInfoBuffer.append(" WHERE ");
        getAppPkgIdListUnuseAppPkgInfoBuffer.append("app_pkg_info.app_id=? AND app_pkg_info.app_version_id!=?");
        getAppPkgIdListUnuseAppPkgInfoBuffer.append(" GROUP BY app_pkg_info.app_pkg_id");

        // Because the version filter excludes appVersionId, that version's package is not returned
        // even when no user row references it.
        Cursor c = db.rawQuery(getAppPkgIdListUnuseAppPkgInfoBuffer.toString(), new String[] { String.valueOf(appId), String.valueOf(appVersionId) });
        while (c.moveToNext()) {
            // The zero test runs in Java rather than in a HAVING clause, so every package of the
            // app is read and only the unreferenced ones are added.
            if (c.getInt(c.getColumnIndex("deviceNum")) == 0) {
                appPkgIdList.add(c.getLong(c.getColumnIndex("app_pkg_id")));
            }
        }
        c.close();
        return appPkgIdList;
    }

    /**
     * Returns every download row of the user on this device, with package details, keyed by app id
     * in a LongSparseArray. Rows come sorted by pkg_status ascending, and put replaces an existing
     * key, so if two rows share an app id, the one that sorts last is kept. For example, if app 5
     * has rows with statuses 06103 and 06104, the 06104 row is kept.
     */
    public LongSparseArray<AppDownloadInfoDTO> getAppDownloadInfoListByUserNameAndDeviceNo(String userName, String deviceNo) {
        LongSparseArray<AppDownloadInfoDTO> appDownloadInfoList = new LongSparseArray<AppDownloadInfoDTO>();
        StringBuffer getAppDownloadInfoListBuffer = new StringBuffer();
        getAppDownloadInfoListBuffer.append("SELECT ");
        getAppDownloadInfoListBuffer.append("user_app_dev_download_info.app_pkg_id,");
        getAppDownloadInfoListBuffer.append("user_app_dev_download_info.app_version_id ,");
        getAppDownloadInfoListBuffer.append("user_app_dev_download_info.app_id,");
        getAppDownloadInfoListBuffer.append("app_version,");
        getAppDownloadInfoListBuffer.append("app_version_code,");
        getAppDownloadInfoListBuffer.append("app_title,");
        getAppDownloadInfoListBuffer.append("package_id,");
        getAppDownloadInfoListBuffer.append("logo_file_url,");
        getAppDownloadInfoListBuffer.append("logo_file_data,");
        getAppDownloadInfoListBuffer.append("app_description,");
        getAppDownloadInfoListBuffer.append("new_function,");
        getAppDownloadInfoListBuffer.append("deployment_datetime,");
        getAppDownloadInfoListBuffer.append("pkg_url,");
        getAppDownloadInfoListBuffer.append("pkg_file_size,");
        getAppDownloadInfoListBuffer.append("downloaded_size,");
        getAppDownloadInfoListBuffer.append("download_status,");

        getAppDownloadInfoListBuffer.append("device_no,");
        getAppDownloadInfoListBuffer.append("user_name,");
        getAppDownloadInfoListBuffer.append("download_id,");
        getAppDownloadInfoListBuffer.append("compressed_files,");
        getAppDownloadInfoListBuffer.append("installation_times,");
        getAppDownloadInfoListBuffer.append("uninstall_times,");
        getAppDownloadInfoListBuffer.append("operation_index,");
        getAppDownloadInfoListBuffer.append("last_operation,");
        getAppDownloadInfoListBuffer.append("pkg_type,");
        getAppDownloadInfoListBuffer.append("start_download_time,");
        getAppDownloadInfoListBuffer.append("download_info,");
        getAppDownloadInfoListBuffer.append("download_task_status_update_time,");
        getAppDownloadInfoListBuffer.append("pkg_status,");
        getAppDownloadInfoListBuffer.append("download_task_status,");

        getAppDownloadInfoListBuffer.append("file_path,");
        getAppDownloadInfoListBuffer.append("pkg_md5 ");
        getAppDownloadInfoListBuffer.append(" FROM user_app_dev_download_info");
        getAppDownloadInfoListBuffer.append(" LEFT JOIN app_pkg_info");
        getAppDownloadInfoListBuffer.append(" ON user_app_dev_download_info.app_pkg_id=app_pkg_info.app_pkg_id");
        getAppDownloadInfoListBuffer.append(" WHERE ");
        getAppDownloadInfoListBuffer.append("device_no=? AND user_name=? ");
        getAppDownloadInfoListBuffer.append("  ORDER BY ");
        getAppDownloadInfoListBuffer.append("pkg_status ASC");

        // Binds deviceNo and then userName to match the placeholders, although the parameters
        // arrive in the order userName, deviceNo.
        Cursor c = db.rawQuery(getAppDownloadInfoListBuffer.toString(), new String[] { deviceNo, userName });
        while (c.moveToNext()) {
            AppDownloadInfoDTO appDownloadInfo = new AppDownloadInfoDTO();
            appDownloadInfo.appPkgId = c.getLong(c.getColumnIndex("app_pkg_id"));
            appDownloadInfo.appVersionId = c.getLong(c.getColumnIndex("app_version_id"));
            appDownloadInfo.appId = c.getLong(c.getColumnIndex("app_id"));
            appDownloadInfo.appVersion = c.getString(c.getColumnIndex("app_version"));
            appDownloadInfo.packageId = c.getString(c.getColumnIndex("package_id"));
            appDownloadInfo.appVersionCode = c.getInt(c.getColumnIndex("app_version_code"));
            appDownloadInfo.appTitle = c.getString(c.getColumnIndex("app_title"));
            appDownloadInfo.logoFileUrl = c.getString(c.getColumnIndex("logo_file_url"));
            appDownloadInfo.logoFileData = c.getString(c.getColumnIndex("logo_file_data"));
            appDownloadInfo.appDescription = c.getString(c.getColumnIndex("app_description"));
            appDownloadInfo.newFunction = c.getString(c.getColumnIndex("new_function"));
            appDownloadInfo.deploymentDatetime = c.getString(c.getColumnIndex("deployment_datetime"));
            appDownloadInfo.pkgUrl = c.getString(c.getColumnIndex("pkg_url"));
            appDownloadInfo.pkgFileSize = c.getInt(c.getColumnIndex("pkg_file_size"));
            appDownloadInfo.downloadedSize = c.getInt(c.getColumnIndex("downloaded_size"));
            appDownloadInfo.downloadStatus = c.getString(c.getColumnIndex("download_status"));
            appDownloadInfo.filePath = c.getString(c.getColumnIndex("file_path"));
            appDownloadInfo.pkgMD5 = c.getString(c.getColumnIndex("pkg_md5"));

            appDownloadInfo.deviceNo = c.getString(c.getColumnIndex("device_no"));
            appDownloadInfo.userName = c.getString(c.getColumnIndex("user_name"));
            appDownloadInfo.downloadId = c.getLong(c.getColumnIndex("download_id"));
            appDownloadInfo.compressedFiles = c.getString(c.getColumnIndex("compressed_files"));
            appDownloadInfo.installationTimes = c.getInt(c.getColumnIndex("installation_times"));
            appDownloadInfo.uninstallTimes = c.getInt(c.getColumnIndex("uninstall_times"));
            appDownloadInfo.operationIndex = c.getInt(c.getColumnIndex("operation_index"));
            appDownloadInfo.lastOperation = c.getString(c.getColumnIndex("last_operation"));
            appDownloadInfo.pkgType = c.getString(c.getColumnIndex("pkg_type"));
            appDownloadInfo.startDownloadTime = c.getLong(c.getColumnIndex("start_download_time"));
            appDownloadInfo.downloadInfo = c.getString(c.getColumnIndex("download_info"));
            appDownloadInfo.downloadTaskStatusUpdateTime = c.getLong(c.getColumnIndex("download_task_status_update_time"));
            appDownloadInfo.pkgStatus = c.getString(c.getColumnIndex("pkg_status"));
            appDownloadInfo.downloadTaskStatus = c.getString(c.getColumnIndex("download_task_status"));

            // Because the key is appId, callers look entries up by app rather than by package id.
            appDownloadInfoList.put(appDownloadInfo.appId, appDownloadInfo);
        }
        c.close();
        return appDownloadInfoList;

    }

    /**
     * Reads the first joined row for this app, user and device. With no match it returns an empty
     * DTO rather than null, with fields at their initial values. The arguments bind in the SQL's
     * order (device, user, then app id), which differs from the parameter order.
     */
    public AppDownloadInfoDTO getAppDownloadInfoByAppId(Long appId, String userName, String deviceNo) {
        AppDownloadInfoDTO appDownloadInfo = new AppDownloadInfoDTO();
        StringBuffer getAppDownloadInfoBuffer = new StringBuffer();
        getAppDownloadInfoBuffer.append("SELECT ");
        getAppDownloadInfoBuffer.append("user_app_dev_download_info.app_pkg_id,");
        getAppDownloadInfoBuffer.append("user_app_dev_download_info.app_version_id ,");
        getAppDownloadInfoBuffer.append("user_app_dev_download_info.app_id,");
        getAppDownloadInfoBuffer.append("app_version,");
        getAppDownloadInfoBuffer.append("app_version_code,");
        getAppDownloadInfoBuffer.append("app_title,");
        getAppDownloadInfoBuffer.append("package_id,");
        getAppDownloadInfoBuffer.append("logo_file_url,");
        getAppDownloadInfoBuffer.append("logo_file_data,");
        getAppDownloadInfoBuffer.append("app_description,");
        getAppDownloadInfoBuffer.append("new_function,");
        getAppDownloadInfoBuffer.append("deployment_datetime,");
        getAppDownloadInfoBuffer.append("pkg_url,");
        getAppDownloadInfoBuffer.append("pkg_file_size,");
        getAppDownloadInfoBuffer.append("downloaded_size,");
        getAppDownloadInfoBuffer.append("download_status,");

        getAppDownloadInfoBuffer.append("device_no,");
        getAppDownloadInfoBuffer.append("user_name,");
        getAppDownloadInfoBuffer.append("download_id,");
        getAppDownloadInfoBuffer.append("compressed_files,");
        getAppDownloadInfoBuffer.append("installation_times,");
        getAppDownloadInfoBuffer.append("uninstall_times,");
        getAppDownloadInfoBuffer.append("operation_index,");
        getAppDownloadInfoBuffer.append("last_operation,");
        getAppDownloadInfoBuffer.append("pkg_type,");
        getAppDownloadInfoBuffer.append("start_download_time,");
        getAppDownloadInfoBuffer.append("download_info,");
        getAppDownloadInfoBuffer.append("download_task_status_update_time,");
        getAppDownloadInfoBuffer.append("pkg_status,");
        getAppDownloadInfoBuffer.append("download_task_status,");

        getAppDownloadInfoBuffer.append("file_path,");
        getAppDownloadInfoBuffer.append("pkg_md5 ");
        getAppDownloadInfoBuffer.append(" FROM user_app_dev_download_info");
        getAppDownloadInfoBuffer.append(" LEFT JOIN app_pkg_info");
        getAppDownloadInfoBuffer.append(" ON user_app_dev_download_info.app_pkg_id=app_pkg_info.app_pkg_id");
        getAppDownloadInfoBuffer.append(" WHERE ");
        getAppDownloadInfoBuffer.append("device_no=?  AND user_name=?  AND user_app_dev_download_info.app_id=? ");

        Cursor c = db.rawQuery(getAppDownloadInfoBuffer.toString(), new String[] { deviceNo, userName, String.valueOf(appId) });
        if (c.moveToNext()) {
            appDownloadInfo.appPkgId = c.getLong(c.getColumnIndex("app_pkg_id"));
            appDownloadInfo.appVersionId = c.getLong(c.getColumnIndex("app_version_id"));
            appDownloadInfo.appId = c.getLong(c.getColumnIndex("app_id"));
            appDownloadInfo.appVersion = c.getString(c.getColumnIndex("app_version"));
            appDownloadInfo.appVersionCode = c.getInt(c.getColumnIndex("app_version_code"));
            appDownloadInfo.packageId = c.getString(c.getColumnIndex("package_id"));
            appDownloadInfo.appTitle = c.getString(c.getColumnIndex("app_title"));
            appDownloadInfo.logoFileUrl = c.getString(c.getColumnIndex("logo_file_url"));
            appDownloadInfo.logoFileData = c.getString(c.getColumnIndex("logo_file_data"));
            appDownloadInfo.appDescription = c.getString(c.getColumnIndex("app_description"));
            appDownloadInfo.newFunction = c.getString(c.getColumnIndex("new_function"));
            appDownloadInfo.deploymentDatetime = c.getString(c.getColumnIndex("deployment_datetime"));
            appDownloadInfo.pkgUrl = c.getString(c.getColumnIndex("pkg_url"));
            appDownloadInfo.pkgFileSize = c.getInt(c.getColumnIndex("pkg_file_size"));
            appDownloadInfo.downloadedSize = c.getInt(c.getColumnIndex("downloaded_size"));
            appDownloadInfo.downloadStatus = c.getString(c.getColumnIndex("download_status"));
            appDownloadInfo.filePath = c.getString(c.getColumnIndex("file_path"));
            appDownloadInfo.pkgMD5 = c.getString(c.getColumnIndex("pkg_md5"));

            appDownloadInfo.deviceNo = c.getString(c.getColumnIndex("device_no"));
            appDownloadInfo.userName = c.getString(c.getColumnIndex("user_name"));
            appDownloadInfo.downloadId = c.getLong(c.getColumnIndex("download_id"));
            appDownloadInfo.compressedFiles = c.getString(c.getColumnIndex("compressed_files"));
            appDownloadInfo.installationTimes = c.getInt(c.getColumnIndex("installation_times"));
            appDownloadInfo.uninstallTimes = c.getInt(c.getColumnIndex("uninstall_times"));
            appDownloadInfo.operationIndex = c.getInt(c.getColumnIndex("operation_index"));
            appDownloadInfo.lastOperation = c.getString(c.getColumnIndex("last_operation"));
            appDownloadInfo.pkgType = c.getString(c.getColumnIndex("pkg_type"));
            appDownloadInfo.startDownloadTime = c.getLong(c.getColumnIndex("start_download_time"));
            appDownloadInfo.downloadInfo = c.getString(c.getColumnIndex("download_info"));
            appDownloadInfo.downloadTaskStatusUpdateTime = c.getLong(c.getColumnIndex("download_task_status_update_time"));
            appDownloadInfo.pkgStatus = c.getString(c.getColumnIndex("pkg_status"));
            appDownloadInfo.downloadTaskStatus = c.getString(c.getColumnIndex("download_task_status"));
        }
        c.close();
        return appDownloadInfo;

    }

    /**
     * Performs the same read as getAppDownloadInfoByAppId but matches on app_pkg_id, the key that
     * updateUserAppDevDownloadInfo and deleteUserAppDevDownloadInfo use. No match gives an empty
     * DTO. There is no ORDER BY, so SQLite decides which of several matching rows is read.
     */
    public AppDownloadInfoDTO getAppDownloadInfoByAppPkgId(Long appPkgId, String userName, String deviceNo) {
        AppDownloadInfoDTO appDownloadInfo = new AppDownloadInfoDTO();
        StringBuffer getAppDownloadInfoBuffer = new StringBuffer();
        getAppDownloadInfoBuffer.append("SELECT ");
        getAppDownloadInfoBuffer.append("user_app_dev_download_info.app_pkg_id,");
        getAppDownloadInfoBuffer.append("user_app_dev_download_info.app_version_id ,");
        getAppDownloadInfoBuffer.append("user_app_dev_download_info.app_id,");
        getAppDownloadInfoBuffer.append("app_version,");
        getAppDownloadInfoBuffer.append("app_version_code,");
        getAppDownloadInfoBuffer.append("app_title,");
        getAppDownloadInfoBuffer.append("package_id,");
        getAppDownloadInfoBuffer.append("logo_file_url,");
        getAppDownloadInfoBuffer.append("logo_file_data,");
        getAppDownloadInfoBuffer.append("app_description,");
        getAppDownloadInfoBuffer.append("new_function,");
        getAppDownloadInfoBuffer.append("deployment_datetime,");
        getAppDownloadInfoBuffer.append("pkg_url,");
        getAppDownloadInfoBuffer.append("pkg_file_size,");
        getAppDownloadInfoBuffer.append("downloaded_size,");
        getAppDownloadInfoBuffer.append("download_status,");

        getAppDownloadInfoBuffer.append("device_no,");
        getAppDownloadInfoBuffer.append("user_name,");
        getAppDownloadInfoBuffer.append("download_id,");
        getAppDownloadInfoBuffer.append("compressed_files,");
        getAppDownloadInfoBuffer.append("installation_times,");
        getAppDownloadInfoBuffer.append("uninstall_times,");
        getAppDownloadInfoBuffer.append("operation_index,");
        getAppDownloadInfoBuffer.append("last_operation,");
        getAppDownloadInfoBuffer.append("pkg_type,");
        getAppDownloadInfoBuffer.append("start_download_time,");
        getAppDownloadInfoBuffer.append("download_info,");
        getAppDownloadInfoBuffer.append("download_task_status_update_time,");
        getAppDownloadInfoBuffer.append("pkg_status,");
        getAppDownloadInfoBuffer.append("download_task_status,");

        getAppDownloadInfoBuffer.append("file_path,");
        getAppDownloadInfoBuffer.append("pkg_md5 ");
        getAppDownloadInfoBuffer.append(" FROM user_app_dev_download_info");
        getAppDownloadInfoBuffer.append(" LEFT JOIN app_pkg_info");
        getAppDownloadInfoBuffer.append(" ON user_app_dev_download_info.app_pkg_id=app_pkg_info.app_pkg_id");
        getAppDownloadInfoBuffer.append(" WHERE ");
        getAppDownloadInfoBuffer.append("device_no=?  AND user_name=?  AND user_app_dev_download_info.app_pkg_id=? ");

        // Binds device, user and then package id, in the placeholder order.
        Cursor c = db.rawQuery(getAppDownloadInfoBuffer.toString(), new String[] { deviceNo, userName, String.valueOf(appPkgId) });
        if (c.moveToNext()) {
            appDownloadInfo.appPkgId = c.getLong(c.getColumnIndex("app_pkg_id"));
            appDownloadInfo.appVersionId = c.getLong(c.getColumnIndex("app_version_id"));
            appDownloadInfo.appId = c.getLong(c.getColumnIndex("app_id"));
            appDownloadInfo.appVersion = c.getString(c.getColumnIndex("app_version"));
            appDownloadInfo.appVersionCode = c.getInt(c.getColumnIndex("app_version_code"));
            appDownloadInfo.packageId = c.getString(c.getColumnIndex("package_id"));
            appDownloadInfo.appTitle = c.getString(c.getColumnIndex("app_title"));
            appDownloadInfo.logoFileUrl = c.getString(c.getColumnIndex("logo_file_url"));
            appDownloadInfo.logoFileData = c.getString(c.getColumnIndex("logo_file_data"));
            appDownloadInfo.appDescription = c.getString(c.getColumnIndex("app_description"));
            appDownloadInfo.newFunction = c.getString(c.getColumnIndex("new_function"));
            appDownloadInfo.deploymentDatetime = c.getString(c.getColumnIndex("deployment_datetime"));
            appDownloadInfo.pkgUrl = c.getString(c.getColumnIndex("pkg_url"));
            appDownloadInfo.pkgFileSize = c.getInt(c.getColumnIndex("pkg_file_size"));
            appDownloadInfo.downloadedSize = c.getInt(c.getColumnIndex("downloaded_size"));
            appDownloadInfo.downloadStatus = c.getString(c.getColumnIndex("download_status"));
            appDownloadInfo.filePath = c.getString(c.getColumnIndex("file_path"));
            appDownloadInfo.pkgMD5 = c.getString(c.getColumnIndex("pkg_md5"));

            appDownloadInfo.deviceNo = c.getString(c.getColumnIndex("device_no"));
            appDownloadInfo.userName = c.getString(c.getColumnIndex("user_name"));
            appDownloadInfo.downloadId = c.getLong(c.getColumnIndex("download_id"));
            appDownloadInfo.compressedFiles = c.getString(c.getColumnIndex("compressed_files"));
            appDownloadInfo.installationTimes = c.getInt(c.getColumnIndex("installation_times"));
            appDownloadInfo.uninstallTimes = c.getInt(c.getColumnIndex("uninstall_times"));
            appDownloadInfo.operationIndex = c.getInt(c.getColumnIndex("operation_index"));
            appDownloadInfo.lastOperation = c.getString(c.getColumnIndex("last_operation"));
            appDownloadInfo.pkgType = c.getString(c.getColumnIndex("pkg_type"));
            appDownloadInfo.startDownloadTime = c.getLong(c.getColumnIndex("start_download_time"));
            appDownloadInfo.downloadInfo = c.getString(c.getColumnIndex("download_info"));
            appDownloadInfo.downloadTaskStatusUpdateTime = c.getLong(c.getColumnIndex("download_task_status_update_time"));
            appDownloadInfo.pkgStatus = c.getString(c.getColumnIndex("pkg_status"));
            appDownloadInfo.downloadTaskStatus = c.getString(c.getColumnIndex("download_task_status"));
        }
        c.close();
        return appDownloadInfo;

    }

    //<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

    //ROM_DOWNLOAD>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

    public PfmPkgInfoDTO getPfmPkgInfoByVerPkgId(Long verPkgId) {
        // Loads one platform package row by ver_pkg_id, which is bound as a placeholder. As with
        // the app version of this read, the DTO is returned empty rather than null when nothing
        // matches.
        PfmPkgInfoDTO pfmPkgInfo = new PfmPkgInfoDTO();
        StringBuffer getPfmPkgInfoByAppPkgIdBuffer = new StringBuffer();
        getPfmPkgInfoByAppPkgIdBuffer.append("SELECT ");
        getPfmPkgInfoByAppPkgIdBuffer.append("ver_sbp_id,");
        getPfmPkgInfoByAppPkgIdBuffer.append("ver_pkg_id,");
        getPfmPkgInfoByAppPkgIdBuffer.append("pkg_num,");
        getPfmPkgInfoByAppPkgIdBuffer.append("estimated_time,");
        getPfmPkgInfoByAppPkgIdBuffer.append("pfm_ver_all,");
        getPfmPkgInfoByAppPkgIdBuffer.append("from_pfm_ver_all,");
        getPfmPkgInfoByAppPkgIdBuffer.append("ver_pkg_type,");
        getPfmPkgInfoByAppPkgIdBuffer.append("pkg_title,");
        getPfmPkgInfoByAppPkgIdBuffer.append("pkg_url,");
        getPfmPkgInfoByAppPkgIdBuffer.append("pkg_file_size,");
        getPfmPkgInfoByAppPkgIdBuffer.append("downloaded_size,");
        getPfmPkgInfoByAppPkgIdBuffer.append("download_status,");
        getPfmPkgInfoByAppPkgIdBuffer.append("file_path,");
        getPfmPkgInfoByAppPkgIdBuffer.append("pkg_md5 ");
        getPfmPkgInfoByAppPkgIdBuffer.append(" FROM pfm_pkg_info");
        getPfmPkgInfoByAppPkgIdBuffer.append(" WHERE ");
        getPfmPkgInfoByAppPkgIdBuffer.append("ver_pkg_id = ?");

        Cursor c = db.rawQuery(getPfmPkgInfoByAppPkgIdBuffer.toString(), new String[] { String.valueOf(verPkgId) });
        if (c.moveToNext()) {
            pfmPkgInfo.verSbpId = c.getLong(c.getColumnIndex("ver_sbp_id"));
            pfmPkgInfo.verPkgId = c.getLong(c.getColumnIndex("ver_pkg_id"));
            pfmPkgInfo.pkgNum = c.getInt(c.getColumnIndex("pkg_num"));
            pfmPkgInfo.estimatedTime = c.getLong(c.getColumnIndex("estimated_time"));
            pfmPkgInfo.pfmVerAll = c.getString(c.getColumnIndex("pfm_ver_all"));
            pfmPkgInfo.fromPfmVerAll = c.getString(c.getColumnIndex("from_pfm_ver_all"));
            pfmPkgInfo.verPkgType = c.getString(c.getColumnIndex("ver_pkg_type"));

            pfmPkgInfo.pkgTitle = c.getString(c.getColumnIndex("pkg_title"));
            pfmPkgInfo.pkgUrl = c.getString(c.getColumnIndex("pkg_url"));
            pfmPkgInfo.pkgFileSize = c.getInt(c.getColumnIndex("pkg_file_size"));
            pfmPkgInfo.downloadedSize = c.getInt(c.getColumnIndex("downloaded_size"));
            pfmPkgInfo.downloadStatus = c.getString(c.getColumnIndex("download_status"));
            pfmPkgInfo.filePath = c.getString(c.getColumnIndex("file_path"));
            pfmPkgInfo.pkgMD5 = c.getString(c.getColumnIndex("pkg_md5"));
        }
        c.close();
        return pfmPkgInfo;
    }

    public void addPfmDownloadInfo(PfmDownloadInfoDTO pfmDownloadInfo) {
        // Stores a platform download in two tables in one transaction. First the pfm_pkg_info row
        // is replaced by ver_pkg_id; then the user row is replaced by device and user alone.
        // Through this path, a user and device therefore hold at most one platform download at a
        // time, whatever package it is for, and the earlier package row is left in pfm_pkg_info.
        long currentStamp = Calendar.getInstance().getTimeInMillis();
        db.beginTransaction(); //手动设置开始事务
        try {
            //pfm_pkg_info
            //如果存在pfmPkg就删除
            db.delete("pfm_pkg_info", "ver_pkg_id=?", new String[] { String.valueOf(pfmDownloadInfo.verPkgId) });
            //再插入pfmPkg
            ContentValues pfmPkgInfoCV = new ContentValues();
            // ver_sbp_id is stored on both the package row and the user row; updatePfmPkgInfo and
            // updateUserPfmDevDownloadInfo find rows by it.
            pfmPkgInfoCV.put("ver_sbp_id", pfmDownloadInfo.verSbpId);
            pfmPkgInfoCV.put("ver_pkg_id", pfmDownloadInfo.verPkgId);
            pfmPkgInfoCV.put("pkg_num", pfmDownloadInfo.pkgNum);
            pfmPkgInfoCV.put("estimated_time", pfmDownloadInfo.estimatedTime);
            pfmPkgInfoCV.put("pfm_ver_all", pfmDownloadInfo.pfmVerAll);
            pfmPkgInfoCV.put("from_pfm_ver_all", pfmDownloadInfo.fromPfmVerAll);
            pfmPkgInfoCV.put("ver_pkg_type", pfmDownloadInfo.verPkgType);

            pfmPkgInfoCV.put("pkg_title", pfmDownloadInfo.pkgTitle);
            pfmPkgInfoCV.put("pkg_url", pfmDownloadInfo.pkgUrl);
            pfmPkgInfoCV.put("pkg_file_size", pfmDownloadInfo.pkgFileSize);
            pfmPkgInfoCV.put("downloaded_size", pfmDownloadInfo.downloadedSize);
            pfmPkgInfoCV.put("download_status", pfmDownloadInfo.downloadStatus);
            pfmPkgInfoCV.put("file_path", pfmDownloadInfo.filePath);
            pfmPkgInfoCV.put("pkg_md5", pfmDownloadInfo.pkgMD5);
            pfmPkgInfoCV.put("create_time", currentStamp);
            pfmPkgInfoCV.put("update_time", currentStamp);
            db.insert("pfm_pkg_info", "ver_pkg_id", pfmPkgInfoCV);

            //user_pfm_dev_download_info
            //如果存在pfmInstall就删除,一个用户一台设备只保留一条
            db.delete("user_pfm_dev_download_info", " (device_no=? AND user_name=?)",
                    new String[] { pfmDownloadInfo.deviceNo, pfmDownloadInfo.userName });
            //再插入
            ContentValues userPfmDevDownloadInfoCV = new ContentValues();
            // ver_pkg_id is the join key the reads use to attach the package row to this user row.
            userPfmDevDownloadInfoCV.put("ver_pkg_id", pfmDownloadInfo.verPkgId);
            userPfmDevDownloadInfoCV.put("device_no", pfmDownloadInfo.deviceNo);
            userPfmDevDownloadInfoCV.put("user_name", pfmDownloadInfo.userName);
            userPfmDevDownloadInfoCV.put("update_key", pfmDownloadInfo.updateKey);
            userPfmDevDownloadInfoCV.put("download_id", pfmDownloadInfo.downloadId);
            userPfmDevDownloadInfoCV.put("ver_sbp_id", pfmDownloadInfo.verSbpId);
            userPfmDevDownloadInfoCV.put("platform_version", pfmDownloadInfo.platformVersion);

            userPfmDevDownloadInfoCV.put("pkg_type", pfmDownloadInfo.pkgType);
            userPfmDevDownloadInfoCV.put("start_download_time", pfmDownloadInfo.startDownloadTime);

            userPfmDevDownloadInfoCV.put("download_info", pfmDownloadInfo.downloadInfo);
            // The status time is set to the insert time here; the DTO's value for it is not used.
            userPfmDevDownloadInfoCV.put("download_task_status_update_time", currentStamp);
            userPfmDevDownloadInfoCV.put("pkg_status", pfmDownloadInfo.pkgStatus);
            userPfmDevDownloadInfoCV.put("download_task_status", pfmDownloadInfo.downloadTaskStatus);
            userPfmDevDownloadInfoCV.put("create_time", currentStamp);
            userPfmDevDownloadInfoCV.put("update_time", currentStamp);
            db.insert("user_pfm_dev_download_info", "ver_sbp_id", userPfmDevDownloadInfoCV);

            db.setTransactionSuccessful(); //设置事务处理成功，不设置会自动回滚不提交
        } finally {
            db.endTransaction(); //处理完成
        }
    }

    /**
     * Replaces only the user-and-device row, keyed on device and user, and writes no package row.
     * Until a pfm_pkg_info row with this ver_pkg_id exists, the joined read shows the package
     * columns as NULL.
     */
    public void addUserPfmDevDownloadInfo(PfmDownloadInfoDTO pfmDownloadInfo) {
        long currentStamp = Calendar.getInstance().getTimeInMillis();
        db.beginTransaction(); //手动设置开始事务
        try {
            //如果存在pfmInstall就删除
            db.delete("user_pfm_dev_download_info", " (device_no=? AND user_name=?)",
                    new String[] { pfmDownloadInfo.deviceNo, pfmDownloadInfo.userName });
            ContentValues userPfmDevDownloadInfoCV = new ContentValues();
            userPfmDevDownloadInfoCV.put("ver_pkg_id", pfmDownloadInfo.verPkgId);
            userPfmDevDownloadInfoCV.put("device_no", pfmDownloadInfo.deviceNo);
            userPfmDevDownloadInfoCV.put("user_name", pfmDownloadInfo.userName);
            userPfmDevDownloadInfoCV.put("update_key", pfmDownloadInfo.updateKey);
            userPfmDevDownloadInfoCV.put("ver_sbp_id", pfmDownloadInfo.verSbpId);
            userPfmDevDownloadInfoCV.put("download_id", pfmDownloadInfo.downloadId);
            userPfmDevDownloadInfoCV.put("platform_version", pfmDownloadInfo.platformVersion);

            userPfmDevDownloadInfoCV.put("pkg_type", pfmDownloadInfo.pkgType);
            userPfmDevDownloadInfoCV.put("start_download_time", pfmDownloadInfo.startDownloadTime);

            userPfmDevDownloadInfoCV.put("download_info", pfmDownloadInfo.downloadInfo);
            userPfmDevDownloadInfoCV.put("download_task_status_update_time", currentStamp);
            userPfmDevDownloadInfoCV.put("pkg_status", pfmDownloadInfo.pkgStatus);
            userPfmDevDownloadInfoCV.put("download_task_status", pfmDownloadInfo.downloadTaskStatus);
            userPfmDevDownloadInfoCV.put("create_time", currentStamp);
            userPfmDevDownloadInfoCV.put("update_time", currentStamp);
            db.insert("user_pfm_dev_download_info", "ver_sbp_id", userPfmDevDownloadInfoCV);

            db.setTransactionSuccessful(); //设置事务处理成功，不设置会自动回滚不提交
        } finally {
            db.endTransaction(); //处理完成
        }
    }

    /**
     * Updates platform package rows in part, keyed on ver_sbp_id rather than ver_pkg_id, so every
     * pfm_pkg_info row with that ver_sbp_id gets the new values. Null size, status or path keep
     * their stored values, and update_time is always set. A null verSbpId is logged, and the
     * method returns before any transaction opens.
     */
    public void updatePfmPkgInfo(PfmPkgInfoDTO pfmPkgInfo) {
        if (pfmPkgInfo.verSbpId == null) {
            Logger.getLogger().e(null, "updateAppPkgInfo input error");
            return;
        }

        long currentStamp = Calendar.getInstance().getTimeInMillis();
        db.beginTransaction(); //手动设置开始事务
        try {
            ContentValues pfmPkgInfoCV = new ContentValues();
            if (pfmPkgInfo.downloadedSize != null) {
                pfmPkgInfoCV.put("downloaded_size", pfmPkgInfo.downloadedSize);
            }
            if (pfmPkgInfo.downloadStatus != null) {
                pfmPkgInfoCV.put("download_status", pfmPkgInfo.downloadStatus);
            }
            if (pfmPkgInfo.filePath != null) {
                pfmPkgInfoCV.put("file_path", pfmPkgInfo.filePath);
            }
            pfmPkgInfoCV.put("update_time", currentStamp);
            db.update("pfm_pkg_info", pfmPkgInfoCV, "ver_sbp_id=?", new String[] { String.valueOf(pfmPkgInfo.verSbpId) });
            db.setTransactionSuccessful(); //设置事务处理成功，不设置会自动回滚不提交
        } finally {
            db.endTransaction(); //处理完成
        }
    }

    /**
     * Updates the user-and-device row matched by (ver_sbp_id, device_no, user_name) in part. Null
     * fields keep their stored values, and unlike updateUserAppDevDownloadInfo, this method does
     * not write download_id. If any part of the key is null, the call is logged and returns.
     */
    public void updateUserPfmDevDownloadInfo(PfmDownloadInfoDTO pfmDownloadInfo) {
        if (pfmDownloadInfo.verSbpId == null || pfmDownloadInfo.deviceNo == null || pfmDownloadInfo.userName == null) {
            Logger.getLogger().e(null, "updateUserAppDevDownloadInfo input error");
            return;
        }

        long currentStamp = Calendar.getInstance().getTimeInMillis();
        db.beginTransaction(); //手动设置开始事务
        try {
            ContentValues userPfmDevDownloadInfoCV = new ContentValues();
            if (pfmDownloadInfo.downloadInfo != null) {
                userPfmDevDownloadInfoCV.put("download_info", pfmDownloadInfo.downloadInfo);
            }
            if (pfmDownloadInfo.downloadTaskStatusUpdateTime != null) {
                userPfmDevDownloadInfoCV.put("download_task_status_update_time", pfmDownloadInfo.downloadTaskStatusUpdateTime);
            }
            if (pfmDownloadInfo.pkgStatus != null) {
                userPfmDevDownloadInfoCV.put("pkg_status", pfmDownloadInfo.pkgStatus);
            }
            if (pfmDownloadInfo.downloadTaskStatus != null) {
                userPfmDevDownloadInfoCV.put("download_task_status", pfmDownloadInfo.downloadTaskStatus);
            }

            userPfmDevDownloadInfoCV.put("update_time", currentStamp);
            db.update("user_pfm_dev_download_info", userPfmDevDownloadInfoCV, " (ver_sbp_id=? AND device_no=? AND user_name=?)",
                    new String[] { String.valueOf(pfmDownloadInfo.verSbpId), pfmDownloadInfo.deviceNo, pfmDownloadInfo.userName });
            db.setTransactionSuccessful(); //设置事务处理成功，不设置会自动回滚不提交
        } finally {
            db.endTransaction(); //处理完成
        }
    }

    /**
     * Removes the user row for this package, device and user; the pfm_pkg_info row stays.
     */
    public void deleteUserPfmDevDownloadInfo(Long verPkgId, String deviceNo, String userName) {
        db.beginTransaction(); //手动设置开始事务
        try {
            //如果存在就删除
            db.delete("user_pfm_dev_download_info", " (ver_pkg_id=? AND device_no=? AND user_name=?)",
                    new String[] { String.valueOf(verPkgId), deviceNo, userName });
            db.setTransactionSuccessful(); //设置事务处理成功，不设置会自动回滚不提交
        } finally {
            db.endTransaction(); //处理完成
        }
    }

    /**
     * Counts the user rows on this platform package by the same rule as getDeviceNumByAppPkgId:
     * rows with pkg_status 06106 or 06105, a NULL pkg_status or a NULL device_no are left out. The
     * id is spliced into the SQL as quoted text, so verPkgId 9 gives ver_pkg_id = '9'. No match
     * gives 0, because the aggregate still returns one row.
     */
    public int getDeviceNumByVerPkgId(Long verPkgId) {
        int deviceNum = 0;
        StringBuffer getDeviceNumByVerPkgIdBuffer = new StringBuffer();
        getDeviceNumByVerPkgIdBuffer.append("SELECT ");
        getDeviceNumByVerPkgIdBuffer.append(" count(device_no ) as deviceNum");
        getDeviceNumByVerPkgIdBuffer.append(" FROM user_pfm_dev_download_info");
        getDeviceNumByVerPkgIdBuffer.append(" WHERE ");
        getDeviceNumByVerPkgIdBuffer
                .append("ver_pkg_id = '" + verPkgId + "' AND pkg_status!='06106' AND pkg_status!='"
                        + "06105'");

        Cursor c = db.rawQuery(getDeviceNumByVerPkgIdBuffer.toString(), null);
        if (c.moveToNext()) {
            deviceNum = c.getInt(c.getColumnIndex("deviceNum"));
        }
        c.close();
        return deviceNum;
    }

    /**
     * Deletes the package's user rows and the package row together. Unlike
     * deleteAppPkgInfoByAppPkgId, this method has no catch, so an exception rolls the transaction
     * back in finally and then reaches the caller.
     */
    public void deletePfmPkgInfoByVerPkgId(Long verPkgId) {
        db.beginTransaction(); //手动设置开始事务
        try {
            db.delete("user_pfm_dev_download_info", "ver_pkg_id=? ", new String[] { String.valueOf(verPkgId) });
            db.delete("pfm_pkg_info", "ver_pkg_id=?", new String[] { String.valueOf(verPkgId) });
            db.setTransactionSuccessful(); //设置事务处理成功，不设置会自动回滚不提交
        } finally {
            db.endTransaction(); //处理完成
        }
    }

    /**
     * Reads the user's platform download on one device, joined with its package. The parameters
     * arrive as (userName, deviceNo), but the binding follows the placeholders as (deviceNo,
     * userName). Only the first row after sorting by pkg_status and then download_status is read;
     * addPfmDownloadInfo keeps one row per device and user, so through it there is at most one. No
     * match gives an empty DTO, not null.
     */
    public PfmDownloadInfoDTO getPfmDownloadInfoByDeviceNoAndUserName(String userName, String deviceNo) {
        PfmDownloadInfoDTO pfmDownloadInfo = new PfmDownloadInfoDTO();
        StringBuffer getPfmDownloadInfoListBuffer = new StringBuffer();
        getPfmDownloadInfoListBuffer.append("SELECT ");
        // ver_sbp_id and ver_pkg_id exist in both joined tables, so they are qualified to avoid an
        // ambiguous-column error.
        getPfmDownloadInfoListBuffer.append("user_pfm_dev_download_info.ver_sbp_id,");
        getPfmDownloadInfoListBuffer.append("user_pfm_dev_download_info.ver_pkg_id ,");
        getPfmDownloadInfoListBuffer.append("pkg_num,");
        getPfmDownloadInfoListBuffer.append("estimated_time,");
        getPfmDownloadInfoListBuffer.append("pfm_ver_all,");
        getPfmDownloadInfoListBuffer.append("from_pfm_ver_all,");
        getPfmDownloadInfoListBuffer.append("ver_pkg_type,");
        getPfmDownloadInfoListBuffer.append("pkg_title,");
        getPfmDownloadInfoListBuffer.append("pkg_url,");
        getPfmDownloadInfoListBuffer.append("pkg_file_size,");

        getPfmDownloadInfoListBuffer.append("download_id,");
        getPfmDownloadInfoListBuffer.append("downloaded_size,");
        getPfmDownloadInfoListBuffer.append("download_status,");

        getPfmDownloadInfoListBuffer.append("update_key,");
        getPfmDownloadInfoListBuffer.append("platform_version,");
        getPfmDownloadInfoListBuffer.append("device_no,");
        getPfmDownloadInfoListBuffer.append("user_name,");
        getPfmDownloadInfoListBuffer.append("pkg_type,");
        getPfmDownloadInfoListBuffer.append("start_download_time,");
        getPfmDownloadInfoListBuffer.append("download_info,");
        getPfmDownloadInfoListBuffer.append("download_task_status_update_time,");

        getPfmDownloadInfoListBuffer.append("pkg_status,");
        getPfmDownloadInfoListBuffer.append("download_task_status,");

        getPfmDownloadInfoListBuffer.append("file_path,");
        getPfmDownloadInfoListBuffer.append("pkg_md5 ");
        getPfmDownloadInfoListBuffer.append(" FROM user_pfm_dev_download_info");
        getPfmDownloadInfoListBuffer.append(" LEFT JOIN pfm_pkg_info");
        getPfmDownloadInfoListBuffer.append(" ON user_pfm_dev_download_info.ver_pkg_id=pfm_pkg_info.ver_pkg_id");
        getPfmDownloadInfoListBuffer.append(" WHERE ");
        getPfmDownloadInfoListBuffer.append("device_no=? AND user_name=? ");
        getPfmDownloadInfoListBuffer.append("  ORDER BY ");
        getPfmDownloadInfoListBuffer.append("pkg_status ASC, ");
        getPfmDownloadInfoListBuffer.append("download_status ASC ");

        Cursor c = db.rawQuery(getPfmDownloadInfoListBuffer.toString(), new String[] { deviceNo, userName });
        if (c.moveToNext()) {
            pfmDownloadInfo.verSbpId = c.getLong(c.getColumnIndex("ver_sbp_id"));
            pfmDownloadInfo.verPkgId = c.getLong(c.getColumnIndex("ver_pkg_id"));
            pfmDownloadInfo.downloadId = c.getLong(c.getColumnIndex("download_id"));
            pfmDownloadInfo.pkgNum = c.getInt(c.getColumnIndex("pkg_num"));
            pfmDownloadInfo.estimatedTime = c.getLong(c.getColumnIndex("estimated_time"));
            pfmDownloadInfo.pfmVerAll = c.getString(c.getColumnIndex("pfm_ver_all"));
            pfmDownloadInfo.fromPfmVerAll = c.getString(c.getColumnIndex("from_pfm_ver_all"));
            pfmDownloadInfo.verPkgType = c.getString(c.getColumnIndex("ver_pkg_type"));

            pfmDownloadInfo.pkgTitle = c.getString(c.getColumnIndex("pkg_title"));
            pfmDownloadInfo.pkgUrl = c.getString(c.getColumnIndex("pkg_url"));
            pfmDownloadInfo.pkgFileSize = c.getInt(c.getColumnIndex("pkg_file_size"));
            pfmDownloadInfo.downloadedSize = c.getInt(c.getColumnIndex("downloaded_size"));
            pfmDownloadInfo.downloadStatus = c.getString(c.getColumnIndex("download_status"));
            pfmDownloadInfo.filePath = c.getString(c.getColumnIndex("file_path"));
            pfmDownloadInfo.pkgMD5 = c.getString(c.getColumnIndex("pkg_md5"));

            pfmDownloadInfo.deviceNo = c.getString(c.getColumnIndex("device_no"));
            pfmDownloadInfo.userName = c.getString(c.getColumnIndex("user_name"));
            pfmDownloadInfo.pkgType = c.getString(c.getColumnIndex("pkg_type"));
            pfmDownloadInfo.updateKey = c.getString(c.getColumnIndex("update_key"));
            pfmDownloadInfo.platformVersion = c.getString(c.getColumnIndex("platform_version"));
            pfmDownloadInfo.startDownloadTime = c.getLong(c.getColumnIndex("start_download_time"));
            pfmDownloadInfo.downloadInfo = c.getString(c.getColumnIndex("download_info"));
            pfmDownloadInfo.downloadTaskStatusUpdateTime = c.getLong(c.getColumnIndex("download_task_status_update_time"));
            pfmDownloadInfo.pkgStatus = c.getString(c.getColumnIndex("pkg_status"));
            pfmDownloadInfo.downloadTaskStatus = c.getString(c.getColumnIndex("download_task_status"));
        }
        c.close();
        return pfmDownloadInfo;
    }

    //<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

    public List<AppDownloadInfoDTO> getUnsyncAppDownloadInfoListByUserNameAndDeviceNo(String userName, String deviceNo) {
        // Lists the user's app download rows on this device whose pkg_status is 06104, the same
        // value initAllSyncStatusByUserNameAndDeviceNo looks for. The status is bound as the third
        // argument rather than written into the SQL, and the result includes the package details
        // from the LEFT JOIN.
        List<AppDownloadInfoDTO> appDownloadInfoList = new ArrayList<AppDownloadInfoDTO>();
        StringBuffer getAppDownloadInfoListBuffer = new StringBuffer();
        getAppDownloadInfoListBuffer.append("SELECT ");
        getAppDownloadInfoListBuffer.append("user_app_dev_download_info.app_pkg_id,");
        getAppDownloadInfoListBuffer.append("user_app_dev_download_info.app_version_id ,");
        getAppDownloadInfoListBuffer.append("user_app_dev_download_info.app_id,");
        getAppDownloadInfoListBuffer.append("app_version,");
        getAppDownloadInfoListBuffer.append("app_version_code,");
        getAppDownloadInfoListBuffer.append("app_title,");
        getAppDownloadInfoListBuffer.append("package_id,");
        getAppDownloadInfoListBuffer.append("logo_file_url,");
        getAppDownloadInfoListBuffer.append("logo_file_data,");
        getAppDownloadInfoListBuffer.append("app_description,");
        getAppDownloadInfoListBuffer.append("new_function,");
        getAppDownloadInfoListBuffer.append("deployment_datetime,");
        getAppDownloadInfoListBuffer.append("pkg_url,");
        getAppDownloadInfoListBuffer.append("pkg_file_size,");
        getAppDownloadInfoListBuffer.append("downloaded_size,");
        getAppDownloadInfoListBuffer.append("download_status,");

        getAppDownloadInfoListBuffer.append("device_no,");
        getAppDownloadInfoListBuffer.append("user_name,");
        getAppDownloadInfoListBuffer.append("download_id,");
        getAppDownloadInfoListBuffer.append("compressed_files,");
        getAppDownloadInfoListBuffer.append("installation_times,");
        getAppDownloadInfoListBuffer.append("uninstall_times,");
        getAppDownloadInfoListBuffer.append("operation_index,");
        getAppDownloadInfoListBuffer.append("last_operation,");
        getAppDownloadInfoListBuffer.append("pkg_type,");
        getAppDownloadInfoListBuffer.append("start_download_time,");
        getAppDownloadInfoListBuffer.append("download_info,");
        getAppDownloadInfoListBuffer.append("download_task_status_update_time,");
        getAppDownloadInfoListBuffer.append("pkg_status,");
        getAppDownloadInfoListBuffer.append("download_task_status,");

        getAppDownloadInfoListBuffer.append("file_path,");
        getAppDownloadInfoListBuffer.append("pkg_md5 ");
        getAppDownloadInfoListBuffer.append(" FROM user_app_dev_download_info");
        getAppDownloadInfoListBuffer.append(" LEFT JOIN app_pkg_info");
        getAppDownloadInfoListBuffer.append(" ON user_app_dev_download_info.app_pkg_id=app_pkg_info.app_pkg_id");
        getAppDownloadInfoListBuffer.append(" WHERE ");
        getAppDownloadInfoListBuffer.append("device_no=?  AND user_name=?  AND pkg_status=? ");

        Cursor c = db.rawQuery(getAppDownloadInfoListBuffer.toString(), new String[] { deviceNo, userName, "06104" });
        while (c.moveToNext()) {
            AppDownloadInfoDTO appDownloadInfo = new AppDownloadInfoDTO();
            appDownloadInfo.appPkgId = c.getLong(c.getColumnIndex("app_pkg_id"));
            appDownloadInfo.appVersionId = c.getLong(c.getColumnIndex("app_version_id"));
            appDownloadInfo.appId = c.getLong(c.getColumnIndex("app_id"));
            appDownloadInfo.appVersion = c.getString(c.getColumnIndex("app_version"));
            appDownloadInfo.packageId = c.getString(c.getColumnIndex("package_id"));
            appDownloadInfo.appVersionCode = c.getInt(c.getColumnIndex("app_version_code"));
            appDownloadInfo.appTitle = c.getString(c.getColumnIndex("app_title"));
            appDownloadInfo.logoFileUrl = c.getString(c.getColumnIndex("logo_file_url"));
            appDownloadInfo.logoFileData = c.getString(c.getColumnIndex("logo_file_data"));
            appDownloadInfo.appDescription = c.getString(c.getColumnIndex("app_description"));
            appDownloadInfo.newFunction = c.getString(c.getColumnIndex("new_function"));
            appDownloadInfo.deploymentDatetime = c.getString(c.getColumnIndex("deployment_datetime"));
            appDownloadInfo.pkgUrl = c.getString(c.getColumnIndex("pkg_url"));
            appDownloadInfo.pkgFileSize = c.getInt(c.getColumnIndex("pkg_file_size"));
            appDownloadInfo.downloadedSize = c.getInt(c.getColumnIndex("downloaded_size"));
            appDownloadInfo.downloadStatus = c.getString(c.getColumnIndex("download_status"));
            appDownloadInfo.filePath = c.getString(c.getColumnIndex("file_path"));
            appDownloadInfo.pkgMD5 = c.getString(c.getColumnIndex("pkg_md5"));

            appDownloadInfo.deviceNo = c.getString(c.getColumnIndex("device_no"));
            appDownloadInfo.userName = c.getString(c.getColumnIndex("user_name"));
            appDownloadInfo.downloadId = c.getLong(c.getColumnIndex("download_id"));
            appDownloadInfo.compressedFiles = c.getString(c.getColumnIndex("compressed_files"));
            appDownloadInfo.installationTimes = c.getInt(c.getColumnIndex("installation_times"));
            appDownloadInfo.uninstallTimes = c.getInt(c.getColumnIndex("uninstall_times"));
            appDownloadInfo.operationIndex = c.getInt(c.getColumnIndex("operation_index"));
            appDownloadInfo.lastOperation = c.getString(c.getColumnIndex("last_operation"));
            appDownloadInfo.pkgType = c.getString(c.getColumnIndex("pkg_type"));
            appDownloadInfo.startDownloadTime = c.getLong(c.getColumnIndex("start_download_time"));
            appDownloadInfo.downloadInfo = c.getString(c.getColumnIndex("download_info"));
            appDownloadInfo.downloadTaskStatusUpdateTime = c.getLong(c.getColumnIndex("download_task_status_update_time"));
            appDownloadInfo.pkgStatus = c.getString(c.getColumnIndex("pkg_status"));
            appDownloadInfo.downloadTaskStatus = c.getString(c.getColumnIndex("download_task_status"));
            appDownloadInfoList.add(appDownloadInfo);
        }
        c.close();
        return appDownloadInfoList;

    }
    //<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
}
