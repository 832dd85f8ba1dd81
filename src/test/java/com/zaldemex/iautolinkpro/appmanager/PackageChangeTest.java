/*
 * Checks that the app grid reacts to a package-added broadcast. After a logged-in start, the
 * Apps_info.xml asset with one extra entry is parsed into AppsInfoXmlMgr's cache. Once the shadow
 * package manager holds that package and the broadcast is sent, the cached item turns installed
 * and the grid shows its name.
 */
package com.zaldemex.iautolinkpro.appmanager;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.zaldemex.iautolink3.AppRun;
import com.zaldemex.stubs.AndroidHost;
import com.zaldemex.stubs.WebApiServer;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageChangeTest {

    /**
     * One App element with the same package name and version that the test later installs; it is
     * spliced in just before the closing NewApps tag.
     */
    private static final String MUSIC = "<App><PackageName>com.example.music</PackageName><Region>1</Region>"
            + "<IsSubApp>false</IsSubApp><OfflineUse>false</OfflineUse><AppName>MusicSync</AppName><Icon></Icon>"
            + "<MarketURL></MarketURL><UpdateDate>2015-06-15</UpdateDate><AppVersion>1.0.0</AppVersion>"
            + "<Action></Action><ApkName></ApkName></App>";

    /** An app installed on the phone is marked installed in the grid once its broadcast arrives. */
    @Test
    public void packageAddedRefreshesGrid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WebApiServer webApi = WebApiServer.start(WebApiServer.DEFAULT_PORT);
        try {
            AndroidHost host = AppRun.startLoggedIn();
            // the grid's list now names an app that is not on the phone yet
            String xml;
            try (InputStream in = app.getAssets().open("Apps_info.xml")) {
                xml = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("</NewApps>", MUSIC + "</NewApps>");
            }
            File file = new File(app.getFilesDir(), "apps-test.xml");
            Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
            AppsInfoXmlMgr.parseXmlFileAndSetCache(file);
            // The test keeps this item object and polls it later, so it passes only if the
            // installed flag changes on this cached instance.
            AppsXmlAppItemInfo music = AppsInfoXmlMgr.getmAppsXmlInfo().getApps().get(4);
            assertFalse(music.isInstalled());

            PackageInfo pi = new PackageInfo();
            pi.packageName = "com.example.music";
            pi.versionName = "1.0.0";
            // The package is installed in the shadow package manager before the broadcast, so it
            // is present when the receiver handles the broadcast.
            shadowOf(app.getPackageManager()).installPackage(pi);
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.music")));
            // Both conditions are polled together, because the cached flag and the grid's text are
            // updated asynchronously after the broadcast.
            host.waitFor("grid refresh", 5000, () -> music.isInstalled() && host.screenTexts().contains("MusicSync"));
        } finally {
            webApi.stop();
        }
    }
}
