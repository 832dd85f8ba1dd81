/*
 * Drives the settings menu and the screens it opens, with a local head unit and a Web API server
 * running, then the diagnostic screens. The menu is first opened before login, when Logout must be
 * hidden, and again from the launcher after login, when it must show. From there the single test
 * visits device connection, the car device sign-out list, the about and legal texts and the help
 * guides, each reached through tap, which asserts the exact screen class. It ends with
 * diagnostics, which starts its screens by explicit intent, and both servers are stopped in
 * finally in reverse order of starting.
 */
package com.zaldemex.iautolink3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zaldemex.iautolink.aidl.AutoLinkServiceIF;
import com.zaldemex.iautolinkpro.database.IAutoUpdateDBManager;
import com.zaldemex.iautolinkpro.util.Md5;
import com.zaldemex.stubs.AndroidHost;
import com.zaldemex.stubs.HeadUnit;
import com.zaldemex.stubs.WebApiServer;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** The settings menu and the screens it opens, and the three diagnostic screens. */
    @Test
    public void settingsAndDiagnostics() throws Exception {
        HeadUnit hu = HeadUnit.start(HeadUnit.DEFAULT_SSDP_PORT, HeadUnit.DEFAULT_WS_PORT);
        WebApiServer webApi = WebApiServer.start(WebApiServer.DEFAULT_PORT);
        try {
            AndroidHost host = AppRun.startAtLogin();
            host.start(new Intent(RuntimeEnvironment.getApplication(), MenuSetting.class));
            // Before login the menu opens but keeps Logout out of sight.
            assertFalse(host.front().findViewById(R.id.Logout).isShown());
            host.back();
            AppRun.logIn(host, AppRun.USER, AppRun.PASSWORD);
            // Waiting for the Setting view as well means the launcher layout is in place before it
            // is tapped.
            host.waitFor("launcher page", 15000, () -> host.front() instanceof LaunchActivity
                    && host.front().findViewById(R.id.Setting) != null);
            host.front().findViewById(R.id.Setting).performClick();
            host.pump(200);
            assertTrue(host.front().findViewById(R.id.Logout).isShown());

            tap(host, R.id.DevConnectBtn, DeviceConnectActivity.class);
            host.back();
            // The login stores the user's head units (with their aliases) in the database.
            host.waitFor("aliases stored", 5000, () -> "Test car".equals(IAutoUpdateDBManager
                    .getInstance(host.front()).getDeviceAliasByDeviceNoAndUserName(HeadUnit.DEVICE_NO, AppRun.USER)));
            tap(host, R.id.DeviceLogoutBtn, DeviceLogoutActivity.class);
            signOutCarDevice(host, webApi);
            host.back();
            tap(host, R.id.AboutBtn, AboutIAutoActivity.class);
            aboutAndLegalTexts(host);
            host.back();
            tap(host, R.id.ConnectHelpBtn, HelpActivity.class);
            helpGuides(host);

            diagnostics(host);
        } finally {
            webApi.stop();
            hu.stop();
        }
    }

    /** The car's alias is listed; a car signing in shows up on refresh; a signed-out car stays gone. */
    private void signOutCarDevice(AndroidHost host, WebApiServer webApi) throws Exception {
        ListView list = host.front().findViewById(R.id.device_listview);
        // The known car is listed by its alias, not its device number.
        host.waitFor("car device list", 5000, () -> labels(list).equals(List.of("Test car")));
        // A password grant for device HU0002 with the same user signs a second car in at the Web
        // API directly, outside the app.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + webApi.getPort()
                + "/auth/oauth/v2.0/token?grant_type=password&client_id=YOUR_CAR_DEVICE_CLIENT_ID&device_no=HU0002"
                + "&username=" + AppRun.USER + "&password=" + Md5.md5(AppRun.PASSWORD)).openConnection();
        c.setRequestMethod("POST");
        // Reading the response sends the POST, and closing it releases the connection.
        c.getInputStream().close();
        ((SwipeRefreshLayout.OnRefreshListener) host.front()).onRefresh();
        // while the worker loads, and while it signs a car out, the list counts what its adapter holds
        awaitQueued(host.front(), 5);
        assertEquals(list.getCount(), list.getAdapter().getCount());
        // The new car is listed under its device number, after the known car.
        host.waitFor("second car", 5000, () -> labels(list).equals(List.of("Test car", "HU0002")));

        // Tapping the first row, the aliased car, asks to sign it out, and OK confirms.
        shadowOf(list).performItemClick(0);
        host.dialog().findViewById(R.id.btn_ok).performClick();
        // Message 0 is awaited here just as message 5 was during the load.
        awaitQueued(host.front(), 0);
        assertEquals(list.getCount(), list.getAdapter().getCount());
        host.waitFor("car signed out", 5000, () -> labels(list).equals(List.of("HU0002")) && host.dialog() == null);
        ((SwipeRefreshLayout.OnRefreshListener) host.front()).onRefresh();
        host.waitFor("reload", 5000, () -> host.dialog() == null);
        assertEquals(List.of("HU0002"), labels(list));
    }

    /** Waits, with the main looper held, until the screen's worker has queued message what. */
    private static void awaitQueued(Activity a, int what) throws InterruptedException {
        // mHandler is the screen's private field, read by reflection, so a screen without it fails
        // here.
        Handler handler = ReflectionHelpers.getField(a, "mHandler");
        // Polls at most 500 times at 10 ms, about 5 s, and returns without failing if the message
        // never comes.
        for (int i = 0; i < 500 && !handler.hasMessages(what); i++) {
            Thread.sleep(10);
        }
    }

    private void aboutAndLegalTexts(AndroidHost host) {
        Activity about = host.front();
        // The about screen must show the version name that the application context reports.
        assertTrue(host.screenTexts().contains("Version " + AppLauncherApp.getAppContext().getVersionName()));
        // All three legal texts share GerneralXmlActivity, so each is told apart by the text it
        // shows.
        tap(host, R.id.ServiceTerms, GerneralXmlActivity.class);
        assertTrue(host.screenTexts().contains(about.getString(R.string.service_terms_text)));
        host.back();
        tap(host, R.id.PrivacyPolicy, GerneralXmlActivity.class);
        assertTrue(host.screenTexts().contains(about.getString(R.string.privacy_policy_text)));
        host.back();
        tap(host, R.id.CopyrightStatement, GerneralXmlActivity.class);
        assertTrue(host.screenTexts().contains(about.getString(R.string.legal_notices_text)));
        host.back();
    }

    /** Each row opens its guide; the NFC guide pages through its four pages and opens its detail page. */
    private void helpGuides(AndroidHost host) throws Exception {
        // rows and guides are parallel arrays: row i must open guides[i].
        int[] rows = {R.id.ConnectPhoneNavi, R.id.rl_sync_help, R.id.connect_comfirm_help, R.id.poi_transfer_help, R.id.nfc_help};
        Class<?>[] guides = {DeviceConnectHelp.class, SyncHelpActivity.class, ConnectionConfirmHelpActivity.class,
            POITransferHelpActivity.class, NFCHelpActivity.class};
        // Stops one short, skipping the NFC row, which is tested below with its pages.
        for (int i = 0; i < rows.length - 1; i++) {
            tap(host, rows[i], guides[i]);
            host.back();
        }
        tap(host, R.id.nfc_help, NFCHelpActivity.class);
        Activity guide = host.front();
        assertTrue(host.screenTexts().contains(guide.getString(R.string.nfc_help_title)));
        ViewPager pager = guide.findViewById(R.id.guidePages);
        ViewGroup flags = guide.findViewById(R.id.viewGroup);
        int[] captions = {R.string.nfc_help_item_1, R.string.nfc_help_item_2, R.string.nfc_help_item_3, R.string.nfc_help_item_4};
        // The pager holds exactly one page per caption, four in all.
        assertEquals(captions.length, pager.getAdapter().getCount());
        for (int page = 0; page < captions.length; page++) {
            pager.setCurrentItem(page);
            host.pump(100);
            assertTrue(host.screenTexts().contains(guide.getString(captions[page])));
            for (int f = 0; f < flags.getChildCount(); f++) {
                // Only the indicator image at the current page index uses ia_al_018b, and every
                // other one uses ia_al_018.
                assertEquals(f == page ? R.drawable.ia_al_018b : R.drawable.ia_al_018,
                        shadowOf(((ImageView) flags.getChildAt(f)).getDrawable()).getCreatedFromResId());
            }
        }
        tap(host, R.id.help_detail, NFCDetailHelpActivity.class);
        // The detail page's WebView must have loaded the bundled asset by its file URL.
        assertEquals("file:///android_asset/NFCHelpDetail.html",
                shadowOf((WebView) host.front().findViewById(R.id.connect_detail_help_webview)).getLastLoadedUrl());
        // Opening the asset throws if the file is missing, so the URL is known to point at a real
        // file.
        host.front().getAssets().open("NFCHelpDetail.html").close();
        // Two Backs leave the detail page and the NFC guide, returning to the help list.
        host.back();
        host.back();
        tap(host, R.id.ConnectPhoneNavi, DeviceConnectHelp.class);
        tap(host, R.id.help_detail, ConnectDetailHelpActivity.class);
        assertEquals("file:///android_asset/DeviceConnectHelpDetail.html",
                shadowOf((WebView) host.front().findViewById(R.id.connect_detail_help_webview)).getLastLoadedUrl());
        host.front().getAssets().open("DeviceConnectHelpDetail.html").close();
    }

    /** Displays, the Wi-Fi P2P group and the link's messages, each opened from outside the app, shown and refreshed. */
    private void diagnostics(AndroidHost host) throws Exception {
        // Each diagnostic screen must be marked exported in the manifest so that other apps can
        // start it.
        for (Class<?> screen : new Class<?>[] { DisplaysInfo.class, WifiP2pInfo.class, DataTransfer.class }) {
            Application app = RuntimeEnvironment.getApplication();
            assertTrue(screen.getName(), app.getPackageManager().getActivityInfo(new ComponentName(app, screen), 0).exported);
        }
        host.start(new Intent(RuntimeEnvironment.getApplication(), DisplaysInfo.class));
        ListView displays = host.front().findViewById(R.id.listView1);
        // The shadow display manager starts with one display; adding one and choosing refresh must
        // give two rows.
        assertEquals(1, displays.getAdapter().getCount());
        ShadowDisplayManager.addDisplay("w480dp-h800dp");
        shadowOf(host.front()).clickMenuItem(R.id.refresh);
        host.pump(100);
        assertEquals(2, displays.getAdapter().getCount());
        assertTrue(host.screenTexts().contains("Built-in screen"));

        Activity p2p = host.start(new Intent(RuntimeEnvironment.getApplication(), WifiP2pInfo.class));
        assertTrue(host.screenTexts().contains("There is no p2p group"));
        // The group is marked formed with this device as owner at 127.0.0.1. It is handed to the
        // shadow for the activity's own channel, which is read from its private mChannel field.
        android.net.wifi.p2p.WifiP2pInfo group = new android.net.wifi.p2p.WifiP2pInfo();
        group.groupFormed = true;
        group.isGroupOwner = true;
        group.groupOwnerAddress = InetAddress.getByName("127.0.0.1");
        shadowOf((WifiP2pManager) p2p.getSystemService(Activity.WIFI_P2P_SERVICE))
                .setConnectionInfo(ReflectionHelpers.getField(p2p, "mChannel"), group);
        // After refresh the screen must report the group set above.
        p2p.findViewById(R.id.refresh).performClick();
        host.pump(100);
        assertTrue(host.screenTexts().contains("Am I the Group Owner?yes\nGroup Owner IP - 127.0.0.1"));

        // The link is up once the service reports the head unit's device number.
        host.waitFor("head unit link", 10000, () -> HeadUnit.DEVICE_NO.equals(AutoLinkServiceIF.getDeviceInfo().getDeviceNo()));
        host.start(new Intent(RuntimeEnvironment.getApplication(), DataTransfer.class));
        String rows = host.screenTexts();
        // (?s) lets .* span lines, while [^\n]* keeps the opcode on the same line as its Sent or
        // Received prefix.
        assertTrue(rows, rows.matches("(?s).*Sent: \\{[^\n]*\"OPCode\":\"QueryHUInfo\".*"));
        assertTrue(rows, rows.matches("(?s).*Received: \\{[^\n]*\"OPCode\":\"ReturnHUInfo\".*"));
        // The list is found as the first child of the activity's content view.
        ListView transfers = (ListView) ((ViewGroup) host.front().findViewById(android.R.id.content)).getChildAt(0);
        int before = transfers.getAdapter().getCount();
        // After 1.5 s more traffic with the head unit is expected, so refresh must show more rows
        // than before.
        host.pump(1500);
        shadowOf(host.front()).clickMenuItem(R.id.refresh);
        assertTrue(transfers.getAdapter().getCount() > before);
    }

    /**
     * Classes are compared with equals, so a subclass of the expected screen fails. The 200 ms of
     * pumping lets the new screen come to the front.
     */
    private static void tap(AndroidHost host, int id, Class<?> opens) {
        host.front().findViewById(id).performClick();
        host.pump(200);
        assertEquals(opens, host.front().getClass());
    }

    @SuppressWarnings("unchecked")
    private static List<String> labels(ListView list) {
        List<String> labels = new ArrayList<>();
        // A null adapter yields an empty list rather than an exception, so the method can be
        // polled while the list loads.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Each item is a map whose device entry is the label shown, either the alias or the
            // device number.
            labels.add(((Map<String, String>) list.getAdapter().getItem(i)).get("device"));
        }
        return labels;
    }
}
