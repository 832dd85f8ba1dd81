package com.zaldemex.iautolinkpro.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.WifiManager;


import com.zaldemex.iautolink3.AppRun;
import com.zaldemex.iautolink3.LaunchActivity;
import com.zaldemex.iautolink3.WhiteListActivity;
import com.zaldemex.stubs.AndroidHost;
import com.zaldemex.stubs.HeadUnit;
import com.zaldemex.stubs.WebApiServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class WhiteListTest {

    /** UpdateDatetime of the app's bundled list and of the Web API stand-in's list. */
    private static final String BUNDLED_TIME = "2015-06-15 14:00:00.189";
    private static final String WEB_API_TIME = "2024-05-01 10:00:00.000";

    @Test
    public void downloadsStoresAndPushesWhiteList() throws Exception {
        WebApiServer webApi = WebApiServer.start(WebApiServer.DEFAULT_PORT);
        HeadUnit headUnit = HeadUnit.start(HeadUnit.DEFAULT_SSDP_PORT, HeadUnit.DEFAULT_WS_PORT);
        HeadUnit olderUnit = null;
        try {
            AndroidHost host = AppRun.startLoggedIn();
            // a unit holding no list gets the bundled one when it links
            host.waitFor("bundled list on the unit", 30000, () -> has(headUnit, BUNDLED_TIME));

            // the screen has the Web API's list downloaded, stored and pushed to the unit
            openWhiteList(host);
            host.waitFor("downloaded list on the unit", 15000, () -> has(headUnit, WEB_API_TIME));
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "whitelist.txt");
            String stored = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            assertTrue(stored, stored.contains(WEB_API_TIME) && stored.contains("com.example.maps"));

            // asked again, the Web API answers 99001 (no update): the stored list stays
            host.back();
            openWhiteList(host);
            host.waitFor("second download", 15000, () -> Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(t -> t instanceof WhiteListManager.DownLoadToLocalThread));
            assertEquals(stored, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

            // a unit holding an older list gets the stored one when it links
            headUnit.stop();
            olderUnit = HeadUnit.start(HeadUnit.DEFAULT_SSDP_PORT, HeadUnit.DEFAULT_WS_PORT);
            olderUnit.setLastDataTime("2020-01-01 00:00:00.000");
            HeadUnit unit = olderUnit;
            host.waitFor("stored list on the relinked unit", 30000,
                    () -> has(unit, WEB_API_TIME) && unit.whiteList().contains("com.example.maps"));
        } finally {
            headUnit.stop();
            if (olderUnit != null) {
                olderUnit.stop();
            }
            webApi.stop();
        }
    }

    /** With Wi-Fi on but joined to no network, the screen fetches no list. */
    @Test
    public void noDownloadOffWifi() throws Exception {
        WebApiServer webApi = WebApiServer.start(WebApiServer.DEFAULT_PORT);
        try {
            AndroidHost host = AppRun.startLoggedIn();
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class))
                    .setConnectionInfo(ShadowWifiInfo.newInstance());
            openWhiteList(host);
            host.waitFor("download thread", 15000, () -> Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(t -> t instanceof WhiteListManager.DownLoadToLocalThread));
            assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "whitelist.txt").exists());
        } finally {
            webApi.stop();
        }
    }

    private static boolean has(HeadUnit unit, String updateDatetime) {
        return unit.whiteList() != null && unit.whiteList().contains(updateDatetime);
    }

    /** Taps the grid's WhiteList entry on the launcher page. */
    private static void openWhiteList(AndroidHost host) {
        host.waitFor("launcher page", 5000, () -> host.front() instanceof LaunchActivity);
        AppRun.tapGridApp(host, "WhiteList");
        host.waitFor("white list screen", 5000, () -> host.front() instanceof WhiteListActivity);
    }
}
