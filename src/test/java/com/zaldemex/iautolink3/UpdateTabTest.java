package com.zaldemex.iautolink3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zaldemex.iautolink.aidl.AutoLinkServiceIF;
import com.zaldemex.iautolinkpro.database.IAutoUpdateDBManager;
import com.zaldemex.iautolinkpro.database.dto.AppDownloadInfoDTO;
import com.zaldemex.iautolinkpro.service.DownService;
import com.zaldemex.iautolinkpro.util.AsyncBitmapLoader;
import com.zaldemex.stubs.AndroidHost;
import com.zaldemex.stubs.HeadUnit;
import com.zaldemex.stubs.WebApiServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class UpdateTabTest {

    @Test
    public void updateTabListsUnitsDownloadsAndLogsOutOnARefusedToken() throws Exception {
        WebApiServer[] webApi = { WebApiServer.start(WebApiServer.DEFAULT_PORT) };
        HeadUnit headUnit = HeadUnit.start(HeadUnit.DEFAULT_SSDP_PORT, HeadUnit.DEFAULT_WS_PORT);
        try {
            Downloaded radio = downloaded("101");
            AndroidHost host = AppRun.startLoggedIn();
            Activity launcher = host.front();
            View unit = openUpdateTab(host);
            // The unit has packages to download, so it carries the update badge.
            assertEquals(View.VISIBLE, unit.findViewById(R.id.updateTip).getVisibility());
            assertTrue(host.screenTexts().contains("1 devices"));

            openUnit(host, unit);
            assertEquals("Download", button(launcher, "Radio Tuner").getText().toString());
            assertEquals("Update", button(launcher, "Parking Finder").getText().toString());
            assertEquals("Update", button(launcher, "P1_V0200").getText().toString());
            // The app's logo (the stand-in's green square) comes from the Web API.
            ImageView logo = row(launcher, R.id.childListItemLinear, "Radio Tuner").findViewById(R.id.img);
            host.waitFor("logo", 10000, () -> logo.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) logo.getDrawable()).getBitmap().getPixel(5, 5) == 0xFF2E7D32);

            int titleWidth = title(launcher, "Radio Tuner").getWidth();
            button(launcher, "Radio Tuner").performClick();
            host.waitFor("download", 15000, () -> radio.row != null);
            assertEquals("06104/A2004", radio.row.pkgStatus + "/" + radio.row.downloadTaskStatus);
            assertEquals(new File(launcher.getFilesDir(), "download").getPath() + "/", radio.row.filePath);
            assertArrayEquals(served(webApi[0], "app/3011"), radio.file);
            // Installed on the unit, the row says so and its title keeps its room.
            host.waitFor("synced", 15000, () -> "Synced".equals(button(launcher, "Radio Tuner").getText().toString()));
            host.pump(100);
            assertEquals(titleWidth, title(launcher, "Radio Tuner").getWidth());

            // The Web API restarts and no longer knows the user's tokens: back on the device list,
            // its fetch is refused and the user is logged out.
            webApi[0].stop();
            webApi[0] = WebApiServer.start(WebApiServer.DEFAULT_PORT);
            launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            host.waitFor("login screen", 15000, () -> host.front() instanceof LoginActivity);
            assertFalse(AutoLinkServiceIF.getCertificationInfo().isCertifiedOK());
        } finally {
            headUnit.stop();
            webApi[0].stop();
        }
    }

    /** A logo whose download failed is neither called back nor kept on disk: a later list loads it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLogoThatFailedToDownloadLoadsOnTheNextList() throws Exception {
        AndroidHost host = new AndroidHost();
        new File(Environment.getExternalStorageDirectory(), "iAutoLink/pic/101.png").delete();
        String url = "http://127.0.0.1:" + WebApiServer.DEFAULT_PORT + "/files/logo/101.png";
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        Bitmap[] loaded = new Bitmap[1];
        AsyncBitmapLoader.ImageCallBack callBack = (v, bitmap) -> loaded[0] = bitmap;
        // First a Wi-Fi's sign-in page answers in place of the Web API.
        HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", WebApiServer.DEFAULT_PORT), 0);
        portal.createContext("/", x -> {
            byte[] page = "<html>Sign in to this Wi-Fi</html>".getBytes();
            x.sendResponseHeaders(200, page.length);
            x.getResponseBody().write(page);
            x.close();
        });
        portal.start();
        assertNull(new AsyncBitmapLoader().loadBitmap(view, url, callBack));
        host.pump(1000);
        portal.stop(0);
        WebApiServer webApi = WebApiServer.start(WebApiServer.DEFAULT_PORT);
        try {
            assertNull(new AsyncBitmapLoader().loadBitmap(view, url, callBack));
            host.waitFor("logo", 10000, () -> loaded[0] != null);
            assertEquals(0xFF2E7D32, loaded[0].getPixel(5, 5));
        } finally {
            webApi.stop();
        }
    }

    /** What DownService left when it reported an app downloaded: the database row and the file. */
    public static class Downloaded {
        public AppDownloadInfoDTO row;
        public byte[] file;
    }

    /**
     * Registered before the launcher page, this receiver reads them before LaunchActivity's
     * receiver hands the package to the sync to the car (which may remove the file).
     */
    public static Downloaded downloaded(String appId) {
        Downloaded downloaded = new Downloaded();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (appId.equals(intent.getStringExtra("appId")) && "A2004".equals(intent.getStringExtra("downloadTaskStatus"))) {
                    AppDownloadInfoDTO row = IAutoUpdateDBManager.getInstance(c).getAppDownloadInfoByAppId(Long.valueOf(appId), AppRun.USER, HeadUnit.DEVICE_NO);
                    try {
                        downloaded.file = Files.readAllBytes(new File(row.filePath, row.pkgType + row.appPkgId + ".cpk").toPath());
                    } catch (IOException e) {
                        throw new AssertionError(e);
                    }
                    downloaded.row = row;
                }
            }
        }, new IntentFilter(DownService.ACTION_APP_STATUS));
        return downloaded;
    }

    /** Taps the Update tab and returns the head unit's row once the list shows. */
    public static View openUpdateTab(AndroidHost host) {
        Activity launcher = host.front();
        launcher.findViewById(R.id.Update).performClick();
        host.waitFor("device list", 15000, () -> row(launcher, R.id.devicelistitem, HeadUnit.DEVICE_NAME) != null);
        return row(launcher, R.id.devicelistitem, HeadUnit.DEVICE_NAME);
    }

    /** Taps the unit's row and waits for its apps and platform package. */
    public static void openUnit(AndroidHost host, View unit) {
        unit.performClick();
        host.waitFor("purchased list", 15000, () -> row(host.front(), R.id.childListItemLinear, "P1_V0200") != null);
    }

    /** The button a person sees on the package's row. */
    public static TextView button(Activity a, String title) {
        View row = row(a, R.id.childListItemLinear, title);
        View b = row.findViewById(R.id.download_btn);
        return (TextView) (b.getVisibility() == View.VISIBLE ? b : row.findViewById(R.id.download_btn_msg));
    }

    private static TextView title(Activity a, String title) {
        return row(a, R.id.childListItemLinear, title).findViewById(R.id.title);
    }

    public static byte[] served(WebApiServer webApi, String file) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + webApi.getPort() + "/files/" + file).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The row (of layout rowId) whose title reads title, or null. */
    static View row(Activity a, int rowId, String title) {
        return find(a.getWindow().getDecorView(), rowId, title);
    }

    private static View find(View v, int rowId, String title) {
        if (v.getId() == rowId) {
            TextView t = v.findViewById(R.id.title);
            return t != null && title.equals(t.getText().toString()) ? v : null;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), rowId, title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
