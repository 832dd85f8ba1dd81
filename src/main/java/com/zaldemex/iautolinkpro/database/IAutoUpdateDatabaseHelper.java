/*
 * Defines the schema of a local SQLite database with seven tables, keyed by user, device and
 * package ids, and the text status codes kept in some of its columns. The column-name constants
 * are shared across tables: DEVICE_NO, USER_NAME, PKG_URL and the time columns each name a column
 * in several tables, so other code can use one constant for any of them. SQLiteOpenHelper calls
 * onCreate the first time the database file is opened and it has no schema yet. It calls onUpgrade
 * when the stored version is lower than the version passed to the constructor. Here onUpgrade
 * drops every table and rebuilds it through onCreate, so any version bump discards all stored
 * rows.
 */
package com.zaldemex.iautolinkpro.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 升级文件数据库帮助类
 */
public class IAutoUpdateDatabaseHelper extends SQLiteOpenHelper {
    // 文件数据库名和数据库版本
    private static final String DATABASE_NAME = "iAutoUpdateDB.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on databases already on a device,
     * which here empties all seven tables. It is used only by the single-argument constructor.
     */
    private static final int DATABASE_VERSION = 3;

    // 应用同步信息表APP_SYNC_INFO_TABLE
    public static final String APP_SYNC_INFO_TABLE = "app_sync_info";
    // 应用下载id
    public static final String DOWNLOAD_ID = "download_id";
    // 应用id
    public static final String APP_ID = "app_id";
    // 应用版本id
    public static final String APP_VERSION_ID = "app_version_id";
    // 设备编号
    public static final String DEVICE_NO = "device_no";
    // 用户名
    public static final String USER_NAME = "user_name";
    // 该用户在该设备上的安装次数
    public static final String INSTALLATION_TIMES = "installation_times";
    // 该用户在该设备上的卸载次数
    public static final String UNINSTALL_TIMES = "uninstall_times";
    // 该用户在该设备上操作条目
    public static final String OPERATION_INDEX = "operation_index";
    // 该用户在该设备上最新的操作
    public static final String LAST_OPERATION = "last_operation";
    // web同步标志
    public static final String WEB_SYNC_FLAG = "web_sync_flag";
    // device同步标志
    public static final String DEVICE_SYNC_FLAG = "device_sync_flag";
    // 该状态条的创建时间
    public static final String CREATE_TIME = "create_time";
    // 该状态条的最近更新时间
    public static final String UPDATE_TIME = "update_time";

    // 用户设备信息表USER_DEVICE_INFO_TABLE
    public static final String USER_DEVICE_INFO_TABLE = "user_device_info";
    // 设备别名
    public static final String DEVICE_ALIAS = "device_alias";
    // 别名修改时间
    public static final String DEVICE_ALIAS_UPDATE_TIME = "device_alias_update_time";
    // 绑定状态
    public static final String BIND_STATUS = "bind_status";

    // 设备同步信息表DEVICE_SYNC_INFO_TABLE
    public static final String DEVICE_SYNC_INFO_TABLE = "device_sync_info";
    // 平台版本
    public static final String PLATFORM_VERSION = "platform_version";

    // 用户应用设备下载信息表USER_APP_DEV_DOWNLOAD_INFO_TABLE
    public static final String USER_APP_DEV_DOWNLOAD_INFO_TABLE = "user_app_dev_download_info";
    /**
     * Primary key of app_pkg_info and part of the composite key of user_app_dev_download_info. No
     * FOREIGN KEY clause joins the two tables, so rows are matched only by equal values.
     */
    public static final String APP_PKG_ID = "app_pkg_id";
    // 应用版本对应的压缩文件
    public static final String COMPRESSED_FILES = "compressed_files";
    /**
     * NOT NULL in both per-user download tables, so every insert into either one must set it.
     */
    public static final String PKG_TYPE = "pkg_type";
    /**
     * Stored as INTEGER, like the other time columns except DEPLOYMENT_DATETIME.
     */
    public static final String START_DOWNLOAD_TIME = "start_download_time";
    /**
     * Free TEXT column in both per-user download tables, with no constraint on its content.
     */
    public static final String DOWNLOAD_INFO = "download_info";
    /**
     * INTEGER timestamp kept apart from UPDATE_TIME, so a task-status change can be dated
     * separately from other row updates.
     */
    public static final String DOWNLOAD_TASK_STATUS_UPDATE_TIME = "download_task_status_update_time";
    /**
     * NOT NULL in user_app_dev_download_info but nullable in user_pfm_dev_download_info.
     */
    public static final String PKG_STATUS = "pkg_status";
    // 下载请求的状态
    public static final String DOWNLOAD_TASK_STATUS = "download_task_status";

    // 用户平台设备下载信息表USER_PFM_DEV_DOWNLOAD_INFO_TABLE
    public static final String USER_PFM_DEV_DOWNLOAD_INFO_TABLE = "user_pfm_dev_download_info";
    /**
     * Part of the composite key of user_pfm_dev_download_info, but only an ordinary nullable
     * column in pfm_pkg_info.
     */
    public static final String VER_PKG_ID = "ver_pkg_id";
    /**
     * Declared in this group, yet the only CREATE statement that uses it is the one for
     * pfm_pkg_info.
     */
    public static final String FROM_PFM_VER_ALL = "from_pfm_ver_all";
    /**
     * Nullable TEXT column of user_pfm_dev_download_info.
     */
    public static final String UPDATE_KEY = "update_key";
    /**
     * Primary key of pfm_pkg_info, but a plain nullable INTEGER in user_pfm_dev_download_info.
     */
    public static final String VER_SBP_ID = "ver_sbp_id";

    // 应用包信息表APP_PKG_INFO_TABLE
    public static final String APP_PKG_INFO_TABLE = "app_pkg_info";
    // 应用版本号
    public static final String APP_VERSION = "app_version";
    // 应用版本号code
    public static final String APP_VERSION_CODE = "app_version_code";

    /**
     * TEXT column used only in app_pkg_info.
     */
    public static final String APP_TITLE = "app_title";
    /**
     * A TEXT column, separate from the integer key APP_PKG_ID; both live in app_pkg_info.
     */
    public static final String PACKAGE_ID = "package_id";
    // 应用Logo图标URL
    public static final String LOGO_FILE_URL = "logo_file_url";
    // 应用Logo图标数据
    public static final String LOGO_FILE_DATA = "logo_file_data";
    /**
     * Used only in app_pkg_info.
     */
    public static final String APP_DESCRIPTION = "app_description";
    /**
     * Used only in app_pkg_info.
     */
    public static final String NEW_FUNCTION = "new_function";
    /**
     * Stored as TEXT, unlike CREATE_TIME and UPDATE_TIME, so sorting or comparing it follows
     * string order.
     */
    public static final String DEPLOYMENT_DATETIME = "deployment_datetime";
    // 安装包url
    public static final String PKG_URL = "pkg_url";
    /**
     * INTEGER in both package tables. SQLite integers hold up to eight bytes, so sizes past the
     * Java int range fit, but readers must use long.
     */
    public static final String PKG_FILE_SIZE = "pkg_file_size";
    /**
     * Shares table and type with PKG_FILE_SIZE. The two are separate columns, so nothing in the
     * schema keeps this value at or below the total size.
     */
    public static final String DOWNLOADED_SIZE = "downloaded_size";
    /**
     * A column of the two package tables, separate from DOWNLOAD_TASK_STATUS and PKG_STATUS, which
     * live in the per-user download tables.
     */
    public static final String DOWNLOAD_STATUS = "download_status";
    // 存储文件的本地路径
    public static final String FILE_PATH = "file_path";
    //  安装包md5
    public static final String PKG_MD5 = "pkg_md5";

    // 平台包信息表PFM_PKG_INFO_TABLE
    public static final String PFM_PKG_INFO_TABLE = "pfm_pkg_info";
    /**
     * INTEGER column of pfm_pkg_info.
     */
    public static final String PKG_NUM = "pkg_num";
    // 预估升级时间
    public static final String ESTIMATED_TIME = "estimated_time";
    /**
     * TEXT column of pfm_pkg_info, stored next to FROM_PFM_VER_ALL.
     */
    public static final String PFM_VER_ALL = "pfm_ver_all";
    /**
     * TEXT column of pfm_pkg_info, separate from PKG_TYPE, which appears only in the per-user
     * download tables.
     */
    public static final String VER_PKG_TYPE = "ver_pkg_type";
    // (显示用标题)
    public static final String PKG_TITLE = "pkg_title";

    // app同步信息TABLE表同步状态
    // 未同步
    public static final String SYNC_FLAG_FALSE = "A1001";
    // 同步
    public static final String SYNC_FLAG_TRUE = "A1002";

    // app设备文件下载信息TABLE表的多个pkg_status
    // 待更新
    public static final String DOWNLOAD_PKG_STATUS_TO_UPDATE = "06101";
    // 预下载
    public static final String DOWNLOAD_PKG_STATUS_PREDOWNLOAD = "06102";
    // 下载中
    public static final String DOWNLOAD_PKG_STATUS_DOWNLOADING = "06103";
    // 未同步
    public static final String DOWNLOAD_PKG_STATUS_UNSYNC = "06104";
    // 已同步
    public static final String DOWNLOAD_PKG_STATUS_SYNCED = "06105";
    // 删除
    public static final String DOWNLOAD_PKG_STATUS_DELETE = "06106";
    // 下载完成
    public static final String DOWNLOAD_PKG_STATUS_DOWNLOADED = "06107";

    // app设备文件下载信息TABLE表  download_task_status
    public static final String DOWNLOAD_TASK_STATUS_DOWNLOAD = "A2001";
    /**
     * These codes are plain strings, so a match on them in SQL or Java must be exact, including
     * case.
     */
    public static final String DOWNLOAD_TASK_STATUS_WAIT = "A2002";
    public static final String DOWNLOAD_TASK_STATUS_PAUSE = "A2003";
    public static final String DOWNLOAD_TASK_STATUS_DOWNLOADED = "A2004";
    public static final String DOWNLOAD_TASK_STATUS_SYNC_SYNCING = "A2005";
    public static final String DOWNLOAD_TASK_STATUS_SYNC_WAITING = "A2006";
    /**
     * Uses A2099 rather than the next number after A2006, so a range check from A2001 to A2006
     * does not include the failed state.
     */
    public static final String DOWNLOAD_TASK_STATUS_FAILED = "A2099";


    /**
     * Silences lint's API-level check for this five-argument super constructor, which also takes a
     * DatabaseErrorHandler.
     */
    @SuppressLint("NewApi")
    public IAutoUpdateDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
            int version, DatabaseErrorHandler errorHandler) {
        // Uses the caller's name and version, not DATABASE_NAME and DATABASE_VERSION. A null name
        // gives an in-memory database that is lost when it is closed.
        super(context, name, factory, version, errorHandler);

    }

    /**
     * Like the constructor above, but without an error handler, so the framework's default
     * handling of a corrupt database applies.
     */
    public IAutoUpdateDatabaseHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

    }

    /**
     * Building the helper does not open or create the file. That happens on the first
     * getWritableDatabase or getReadableDatabase call, which then runs onCreate or onUpgrade as
     * needed.
     */
    public IAutoUpdateDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    /**
     * The framework runs this inside a transaction, so if one execSQL throws, none of the tables
     * are kept.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // IF NOT EXISTS in each statement lets onCreate run again, from onUpgrade, without failing
        // on a table that is still there.
        StringBuffer createAppSyncInfoBuffer = new StringBuffer();
        createAppSyncInfoBuffer.append("CREATE TABLE IF NOT EXISTS ");
        createAppSyncInfoBuffer.append(APP_SYNC_INFO_TABLE);
        createAppSyncInfoBuffer.append(" ( ");
        // DOWNLOAD_ID is NOT NULL here but nullable in both per-user download tables.
        createAppSyncInfoBuffer.append(DOWNLOAD_ID + " INTEGER NOT NULL, ");
        createAppSyncInfoBuffer.append(APP_ID + " INTEGER, ");
        createAppSyncInfoBuffer.append(APP_VERSION_ID + " INTEGER, ");
        createAppSyncInfoBuffer.append(DEVICE_NO + " TEXT NOT NULL, ");
        createAppSyncInfoBuffer.append(USER_NAME + " TEXT NOT NULL, ");
        // These NOT NULL columns have no DEFAULT, so any insert that leaves one out is rejected.
        createAppSyncInfoBuffer.append(INSTALLATION_TIMES + " INTEGER  NOT NULL, ");
        createAppSyncInfoBuffer.append(UNINSTALL_TIMES + " INTEGER  NOT NULL, ");
        createAppSyncInfoBuffer.append(OPERATION_INDEX + " INTEGER  NOT NULL, ");
        createAppSyncInfoBuffer.append(LAST_OPERATION + " TEXT  NOT NULL, ");
        // Both sync flags are NOT NULL with no default, so new rows must set them, for example to
        // SYNC_FLAG_FALSE.
        createAppSyncInfoBuffer.append(WEB_SYNC_FLAG + "  TEXT   NOT NULL, ");
        createAppSyncInfoBuffer.append(DEVICE_SYNC_FLAG + " TEXT  NOT NULL ,");
        // Each fragment ends with its own comma and only the last item has none. A new column
        // added before the PRIMARY KEY clause must keep that comma, or the statement fails to
        // parse.
        createAppSyncInfoBuffer.append(CREATE_TIME + " INTEGER ,");
        createAppSyncInfoBuffer.append(UPDATE_TIME + " INTEGER ,");
        // Key example: download 5 on device X and download 5 on device Y are two rows. A second
        // plain insert for download 5 on device X violates the key.
        createAppSyncInfoBuffer.append("PRIMARY KEY(" + DOWNLOAD_ID + "," + DEVICE_NO + ")");
        createAppSyncInfoBuffer.append(" ) ");

        StringBuffer createUserDeviceInfoBuffer = new StringBuffer();
        createUserDeviceInfoBuffer.append("CREATE TABLE IF NOT EXISTS ");
        createUserDeviceInfoBuffer.append(USER_DEVICE_INFO_TABLE);
        createUserDeviceInfoBuffer.append(" ( ");
        // One row per user and device pair, enforced by the key below.
        createUserDeviceInfoBuffer.append(USER_NAME + " TEXT NOT NULL, ");
        createUserDeviceInfoBuffer.append(DEVICE_NO + " TEXT NOT NULL, ");
        createUserDeviceInfoBuffer.append(DEVICE_ALIAS + " TEXT, ");
        createUserDeviceInfoBuffer.append(DEVICE_ALIAS_UPDATE_TIME + " INTEGER , ");
        createUserDeviceInfoBuffer.append(BIND_STATUS + " TEXT, ");
        createUserDeviceInfoBuffer.append(CREATE_TIME + " INTEGER ,");
        createUserDeviceInfoBuffer.append(UPDATE_TIME + " INTEGER ,");
        // Alias and bind status are nullable, so a pair can be stored before either is known.
        createUserDeviceInfoBuffer.append("PRIMARY KEY(" + USER_NAME + "," + DEVICE_NO + ")");
        createUserDeviceInfoBuffer.append(" ) ");

        StringBuffer createDeviceSyncInfoBuffer = new StringBuffer();
        createDeviceSyncInfoBuffer.append("CREATE TABLE IF NOT EXISTS ");
        createDeviceSyncInfoBuffer.append(DEVICE_SYNC_INFO_TABLE);
        createDeviceSyncInfoBuffer.append(" ( ");
        // One row per device. This table has no user column, so users of the same device share its
        // row.
        createDeviceSyncInfoBuffer.append(DEVICE_NO + " TEXT PRIMARY KEY, ");
        createDeviceSyncInfoBuffer.append(PLATFORM_VERSION + " TEXT NOT NULL, ");
        createDeviceSyncInfoBuffer.append(WEB_SYNC_FLAG + "  TEXT   NOT NULL, ");
        createDeviceSyncInfoBuffer.append(CREATE_TIME + " INTEGER ,");
        // The last column has no trailing comma because no PRIMARY KEY clause follows it in this
        // table.
        createDeviceSyncInfoBuffer.append(UPDATE_TIME + " INTEGER ");
        createDeviceSyncInfoBuffer.append(" ) ");

        StringBuffer createUserAppDevDownloadInfoBuffer = new StringBuffer();
        createUserAppDevDownloadInfoBuffer.append("CREATE TABLE IF NOT EXISTS ");
        createUserAppDevDownloadInfoBuffer.append(USER_APP_DEV_DOWNLOAD_INFO_TABLE);
        createUserAppDevDownloadInfoBuffer.append(" ( ");
        // Device, package, user, version and app ids are all NOT NULL. The download bookkeeping
        // columns below may stay null until a download starts.
        createUserAppDevDownloadInfoBuffer.append(DEVICE_NO + " TEXT NOT NULL, ");
        createUserAppDevDownloadInfoBuffer.append(APP_PKG_ID + " INTEGER NOT NULL, ");
        createUserAppDevDownloadInfoBuffer.append(USER_NAME + " TEXT NOT NULL, ");
        createUserAppDevDownloadInfoBuffer.append(APP_VERSION_ID + " INTEGER NOT NULL, ");
        createUserAppDevDownloadInfoBuffer.append(APP_ID + " INTEGER NOT NULL, ");
        createUserAppDevDownloadInfoBuffer.append(DOWNLOAD_ID + " INTEGER , ");
        createUserAppDevDownloadInfoBuffer.append(COMPRESSED_FILES + " TEXT , ");
        createUserAppDevDownloadInfoBuffer.append(INSTALLATION_TIMES + " INTEGER , ");
        createUserAppDevDownloadInfoBuffer.append(UNINSTALL_TIMES + " INTEGER  , ");
        createUserAppDevDownloadInfoBuffer.append(OPERATION_INDEX + " INTEGER  , ");
        createUserAppDevDownloadInfoBuffer.append(LAST_OPERATION + " TEXT  , ");
        createUserAppDevDownloadInfoBuffer.append(PKG_TYPE + " TEXT NOT NULL , ");
        createUserAppDevDownloadInfoBuffer.append(START_DOWNLOAD_TIME + " INTEGER  , ");
        createUserAppDevDownloadInfoBuffer.append(DOWNLOAD_INFO + " TEXT  , ");
        createUserAppDevDownloadInfoBuffer.append(DOWNLOAD_TASK_STATUS_UPDATE_TIME + " INTEGER  , ");
        createUserAppDevDownloadInfoBuffer.append(PKG_STATUS + " TEXT NOT NULL , ");
        createUserAppDevDownloadInfoBuffer.append(DOWNLOAD_TASK_STATUS + " TEXT  , ");

        createUserAppDevDownloadInfoBuffer.append(CREATE_TIME + " INTEGER ,");
        createUserAppDevDownloadInfoBuffer.append(UPDATE_TIME + " INTEGER ,");
        // Key example: one user on one device with packages 10 and 11 has two rows. A second plain
        // insert for package 10 conflicts with the first.
        createUserAppDevDownloadInfoBuffer.append("PRIMARY KEY(" + USER_NAME + "," + DEVICE_NO + "," + APP_PKG_ID + ")");
        createUserAppDevDownloadInfoBuffer.append(" ) ");

        StringBuffer createUserPfmDevDownloadInfoBuffer = new StringBuffer();
        createUserPfmDevDownloadInfoBuffer.append("CREATE TABLE IF NOT EXISTS ");
        createUserPfmDevDownloadInfoBuffer.append(USER_PFM_DEV_DOWNLOAD_INFO_TABLE);
        createUserPfmDevDownloadInfoBuffer.append(" ( ");
        createUserPfmDevDownloadInfoBuffer.append(DEVICE_NO + " TEXT NOT NULL, ");
        // Same shape as the app download table, but keyed by VER_PKG_ID instead of APP_PKG_ID.
        createUserPfmDevDownloadInfoBuffer.append(VER_PKG_ID + " INTEGER NOT NULL, ");
        createUserPfmDevDownloadInfoBuffer.append(USER_NAME + " TEXT NOT NULL, ");
        createUserPfmDevDownloadInfoBuffer.append(UPDATE_KEY + " TEXT, ");
        createUserPfmDevDownloadInfoBuffer.append(VER_SBP_ID + " INTEGER, ");
        createUserPfmDevDownloadInfoBuffer.append(DOWNLOAD_ID + " INTEGER, ");
        createUserPfmDevDownloadInfoBuffer.append(PLATFORM_VERSION + " TEXT, ");
        // PKG_TYPE is required here as well, while PKG_STATUS below is nullable in this table.
        createUserPfmDevDownloadInfoBuffer.append(PKG_TYPE + " TEXT  NOT NULL, ");
        createUserPfmDevDownloadInfoBuffer.append(START_DOWNLOAD_TIME + " INTEGER  , ");
        createUserPfmDevDownloadInfoBuffer.append(DOWNLOAD_INFO + " TEXT  , ");
        createUserPfmDevDownloadInfoBuffer.append(DOWNLOAD_TASK_STATUS_UPDATE_TIME + " INTEGER  , ");
        createUserPfmDevDownloadInfoBuffer.append(PKG_STATUS + " TEXT  , ");
        createUserPfmDevDownloadInfoBuffer.append(DOWNLOAD_TASK_STATUS + " TEXT  , ");

        createUserPfmDevDownloadInfoBuffer.append(CREATE_TIME + " INTEGER ,");
        createUserPfmDevDownloadInfoBuffer.append(UPDATE_TIME + " INTEGER ,");
        // One row per user, device and platform package. VER_SBP_ID is not part of the key, so it
        // can change without making a new row.
        createUserPfmDevDownloadInfoBuffer.append("PRIMARY KEY(" + USER_NAME + "," + DEVICE_NO + "," + VER_PKG_ID + ")");
        createUserPfmDevDownloadInfoBuffer.append(" ) ");

        StringBuffer createAppPkgInfoBuffer = new StringBuffer();
        createAppPkgInfoBuffer.append("CREATE TABLE IF NOT EXISTS ");
        createAppPkgInfoBuffer.append(APP_PKG_INFO_TABLE);
        createAppPkgInfoBuffer.append(" ( ");
        // INTEGER PRIMARY KEY makes app_pkg_id an alias for SQLite's rowid. An insert that leaves
        // it out gets a new value assigned.
        createAppPkgInfoBuffer.append(APP_PKG_ID + " INTEGER PRIMARY KEY, ");
        createAppPkgInfoBuffer.append(APP_VERSION_ID + " INTEGER ,");
        createAppPkgInfoBuffer.append(APP_ID + " INTEGER ,");
        createAppPkgInfoBuffer.append(APP_VERSION + " TEXT , ");
        createAppPkgInfoBuffer.append(APP_VERSION_CODE + "  INTEGER  , ");
        createAppPkgInfoBuffer.append(APP_TITLE + " TEXT , ");
        createAppPkgInfoBuffer.append(PACKAGE_ID + " TEXT , ");
        createAppPkgInfoBuffer.append(LOGO_FILE_URL + " TEXT , ");
        // The logo data is declared TEXT, not BLOB, so raw bytes have to be turned into text
        // before they are stored.
        createAppPkgInfoBuffer.append(LOGO_FILE_DATA + " TEXT , ");
        createAppPkgInfoBuffer.append(APP_DESCRIPTION + " TEXT , ");
        createAppPkgInfoBuffer.append(NEW_FUNCTION + " TEXT , ");
        createAppPkgInfoBuffer.append(DEPLOYMENT_DATETIME + " TEXT , ");
        createAppPkgInfoBuffer.append(PKG_URL + " TEXT , ");
        createAppPkgInfoBuffer.append(PKG_FILE_SIZE + "  INTEGER  , ");
        createAppPkgInfoBuffer.append(DOWNLOADED_SIZE + "  INTEGER  , ");
        createAppPkgInfoBuffer.append(DOWNLOAD_STATUS + " TEXT , ");
        createAppPkgInfoBuffer.append(FILE_PATH + " TEXT , ");
        createAppPkgInfoBuffer.append(PKG_MD5 + " TEXT , ");
        createAppPkgInfoBuffer.append(CREATE_TIME + " INTEGER ,");
        // Last column, so no comma; this table has no composite key clause.
        createAppPkgInfoBuffer.append(UPDATE_TIME + " INTEGER ");
        createAppPkgInfoBuffer.append(" ) ");

        StringBuffer createPfmPkgInfoBuffer = new StringBuffer();
        createPfmPkgInfoBuffer.append("CREATE TABLE IF NOT EXISTS ");
        createPfmPkgInfoBuffer.append(PFM_PKG_INFO_TABLE);
        createPfmPkgInfoBuffer.append(" ( ");
        // Like app_pkg_id, this is a rowid alias and is assigned automatically when an insert
        // leaves it out.
        createPfmPkgInfoBuffer.append(VER_SBP_ID + " INTEGER PRIMARY KEY, ");
        createPfmPkgInfoBuffer.append(VER_PKG_ID + " INTEGER ,");
        createPfmPkgInfoBuffer.append(PKG_NUM + " INTEGER ,");
        createPfmPkgInfoBuffer.append(ESTIMATED_TIME + " INTEGER , ");
        createPfmPkgInfoBuffer.append(PFM_VER_ALL + "  TEXT  , ");
        createPfmPkgInfoBuffer.append(FROM_PFM_VER_ALL + " TEXT , ");
        createPfmPkgInfoBuffer.append(VER_PKG_TYPE + " TEXT , ");
        createPfmPkgInfoBuffer.append(PKG_TITLE + " TEXT , ");
        // PKG_URL through PKG_MD5 repeat the column names of app_pkg_info, so the same constants
        // read the file fields of either package table.
        createPfmPkgInfoBuffer.append(PKG_URL + " TEXT , ");
        createPfmPkgInfoBuffer.append(PKG_FILE_SIZE + "  INTEGER  , ");
        createPfmPkgInfoBuffer.append(DOWNLOADED_SIZE + "  INTEGER  , ");
        createPfmPkgInfoBuffer.append(DOWNLOAD_STATUS + " TEXT , ");
        createPfmPkgInfoBuffer.append(FILE_PATH + " TEXT , ");
        createPfmPkgInfoBuffer.append(PKG_MD5 + " TEXT , ");

        createPfmPkgInfoBuffer.append(CREATE_TIME + " INTEGER ,");
        createPfmPkgInfoBuffer.append(UPDATE_TIME + " INTEGER ");
        createPfmPkgInfoBuffer.append(" ) ");

        // 创建表
        db.execSQL(createAppSyncInfoBuffer.toString());
        // No table declares a foreign key, so these statements do not depend on running in this
        // order.
        db.execSQL(createUserDeviceInfoBuffer.toString());
        db.execSQL(createDeviceSyncInfoBuffer.toString());
        db.execSQL(createUserAppDevDownloadInfoBuffer.toString());
        db.execSQL(createUserPfmDevDownloadInfoBuffer.toString());
        db.execSQL(createAppPkgInfoBuffer.toString());
        db.execSQL(createPfmPkgInfoBuffer.toString());

    }

    /**
     * Runs for any rise in version, with no steps that depend on the old version. For example, a
     * database at version 2 opened with version 3 has all seven tables dropped and rebuilt empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 升级TABLE，仅仅简单处理
        db.execSQL("DROP TABLE IF EXISTS " + APP_SYNC_INFO_TABLE);
        // DROP TABLE IF EXISTS does not fail when a table was never created under an older schema.
        db.execSQL("DROP TABLE IF EXISTS " + USER_DEVICE_INFO_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + DEVICE_SYNC_INFO_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + USER_APP_DEV_DOWNLOAD_INFO_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + USER_PFM_DEV_DOWNLOAD_INFO_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + APP_PKG_INFO_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + PFM_PKG_INFO_TABLE);
        // Without this call, the upgrade would leave the database with none of its tables.
        onCreate(db);

    }

    /**
     * Runs on every open, after any create or upgrade, and adds nothing to the base behaviour.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }
}
