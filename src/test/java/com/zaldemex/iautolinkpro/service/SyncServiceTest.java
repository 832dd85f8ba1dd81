package com.zaldemex.iautolinkpro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.zaldemex.iautolink.aidl.AutoLinkServiceIF;
import com.zaldemex.iautolink3.AppRun;
import com.zaldemex.iautolink3.LaunchActivity;
import com.zaldemex.iautolink3.LoginActivity;
import com.zaldemex.iautolink3.R;
import com.zaldemex.iautolinkpro.authentication.Authentication;
import com.zaldemex.iautolinkpro.database.IAutoUpdateDBManager;
import com.zaldemex.iautolinkpro.database.IAutoUpdateDatabaseHelper;
import com.zaldemex.iautolinkpro.database.dto.AppSyncInfoDTO;
import com.zaldemex.stubs.AndroidHost;
import com.zaldemex.stubs.HeadUnit;
import com.zaldemex.stubs.WebApiServer;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

    /**
     * Linked to the head unit: the start-up chain, an app and a platform package going up to the
     * unit, the platform package offered again, then the next login's cloud sync.
     */
    @Test
    public void syncsWithHeadUnitAndCloud() throws Exception {
        WebApiServer webApi = WebApiServer.start(WebApiServer.DEFAULT_PORT);
        HeadUnit headUnit = HeadUnit.start(HeadUnit.DEFAULT_SSDP_PORT, HeadUnit.DEFAULT_WS_PORT);
        try {
            // Left by an earlier session: the unit's record 5002, already in the cloud and waiting
            // to be reported back to the unit.
            IAutoUpdateDBManager db = IAutoUpdateDBManager.getInstance(RuntimeEnvironment.getApplication());
            AppSyncInfoDTO waiting = new AppSyncInfoDTO();
            waiting.downloadId = 5002L;
            waiting.appId = 102L;
            waiting.appVersionId = 1020L;
            waiting.deviceNo = HeadUnit.DEVICE_NO;
            waiting.userName = AppRun.USER;
            waiting.installationTimes = 1;
            waiting.uninstallTimes = 0;
            waiting.operationIndex = 1;
            waiting.lastOperation = "install";
            db.addAppSyncInfoList(Collections.singletonList(waiting));
            db.updateAppSyncInfoWebSyncFlag(Collections.singletonList(5002L));

            AndroidHost host = AppRun.startLoggedIn();
            LaunchActivity launcher = (LaunchActivity) host.front();
            host.waitFor("installed infos", 15000, () -> launcher.getSyncService() != null
                    && launcher.getSyncService().hasInstalledInfo());
            SyncService sync = launcher.getSyncService();
            assertEquals("P1_V0100", sync.getConnectedDeviceInfo().platformVersion);
            assertEquals(1020L, (long) sync.installedDownloadAppInfoList.get(102L).appVersionId);
            assertTrue(sync.installedSysAppInfoList.containsKey("com.example.maps"));
            // The unit took the waiting result, so only its other record came back as unsynced.
            assertEquals("5001 1 1", query("SELECT group_concat(download_id || ' ' || installation_times || ' ' "
                    + "|| uninstall_times) FROM app_sync_info"));
            // The unit's platform version reached the Web API.
            host.waitFor("platform version synced", 5000, () -> "A1002".equals(
                    query("SELECT web_sync_flag FROM device_sync_info WHERE device_no = ?", HeadUnit.DEVICE_NO)));

            // Parking Finder 2.1 downloaded goes up in 3 blocks as an update and is installed.
            DownMission app = new DownMission(HeadUnit.DEVICE_NO, AppRun.USER, true, true);
            app.appId = "102";
            app.appVersionId = "1021";
            launcher.getDownService().addDownMission(app);
            host.waitFor("app synced", 15000, () -> "06105".equals(
                    db.getAppDownloadInfoByAppId(102L, AppRun.USER, HeadUnit.DEVICE_NO).pkgStatus));
            sync.getInstalledAppInfos();
            host.waitFor("installed infos", 5000, sync::hasInstalledInfo);
            assertEquals(1021L, (long) sync.installedDownloadAppInfoList.get(102L).appVersionId);

            // The platform package goes up the same way; offered again, the unit has it (15).
            DownMission pfm = new DownMission(HeadUnit.DEVICE_NO, AppRun.USER, false, true);
            pfm.verPkgId = "7001";
            launcher.getDownService().addDownMission(pfm);
            host.waitFor("platform package synced", 15000, () -> "06105".equals(
                    db.getPfmDownloadInfoByDeviceNoAndUserName(AppRun.USER, HeadUnit.DEVICE_NO).pkgStatus));
            host.waitFor("synced toast", 2000, () -> launcher.getString(R.string.pfmSyncEnd)
                    .equals(ShadowToast.getTextOfLatestToast()));
            launcher.getDownService().addDownMission(pfm);
            host.waitFor("already there", 15000, () -> launcher.getString(R.string.pkgExiste)
                    .equals(ShadowToast.getTextOfLatestToast()));
            host.waitFor("sync ended", 2000, () -> "A2099".equals(
                    db.getPfmDownloadInfoByDeviceNoAndUserName(AppRun.USER, HeadUnit.DEVICE_NO).downloadTaskStatus));

            // Away from the car, the next login sends the unit's record to the cloud.
            // A sync service that is gone hears no more of the link, not even of the lost unit.
            SyncService gone = Robolectric.buildService(SyncService.class).create().destroy().get();
            gone.isReconnectDevice = true;
            headUnit.stop();
            headUnit = null;
            host.waitFor("link lost", 10000, () -> AutoLinkServiceIF.getDeviceInfo().getDeviceIP().isEmpty());
            assertTrue(gone.isReconnectDevice);
            Authentication.getInstance().logout(launcher);
            host.waitFor("login screen", 5000, () -> host.front() instanceof LoginActivity);
            AppRun.logIn(host, AppRun.USER, AppRun.PASSWORD);
            host.waitFor("install counts synced", 10000, () -> "A1002".equals(
                    query("SELECT web_sync_flag FROM app_sync_info WHERE download_id = ?", "5001")));
            assertEquals("Test car", db.getDeviceAliasByDeviceNoAndUserName(HeadUnit.DEVICE_NO, AppRun.USER));
        } finally {
            if (headUnit != null) {
                headUnit.stop();
            }
            webApi.stop();
        }
    }

    private static IAutoUpdateDatabaseHelper dbHelper;

    /** The first column of the app database's first row, null when there is none. */
    private static String query(String sql, String... args) {
        if (dbHelper == null) {
            dbHelper = new IAutoUpdateDatabaseHelper(RuntimeEnvironment.getApplication());
        }
        try (Cursor c = dbHelper.getReadableDatabase().rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
