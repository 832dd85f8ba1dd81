package com.zaldemex.iautolinkpro.service;

import static com.zaldemex.iautolink3.UpdateTabTest.button;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zaldemex.iautolink3.AppRun;
import com.zaldemex.iautolink3.UpdateTabTest;
import com.zaldemex.stubs.AndroidHost;
import com.zaldemex.stubs.HeadUnit;
import com.zaldemex.stubs.WebApiServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownServiceTest {

    @Test
    public void continueResumesAPausedDownloadAFailedOneCanBeRetriedACutOneFails() throws Exception {
        WebApiServer webApi = WebApiServer.start(WebApiServer.DEFAULT_PORT);
        HeadUnit headUnit = HeadUnit.start(HeadUnit.DEFAULT_SSDP_PORT, HeadUnit.DEFAULT_WS_PORT);
        try {
            UpdateTabTest.Downloaded parking = UpdateTabTest.downloaded("102");
            UpdateTabTest.Downloaded radio = UpdateTabTest.downloaded("101");
            AndroidHost host = AppRun.startLoggedIn();
            Activity launcher = host.front();
            UpdateTabTest.openUnit(host, UpdateTabTest.openUpdateTab(host));
            File download = new File(launcher.getFilesDir(), "download");

            // Paused part way, the download continues from the bytes it kept: these are marked
            // here, so a download that started over would not show them.
            webApi.throttleFiles(10240);
            File parkingFile = new File(download, "A3021.cpk");
            button(launcher, "Parking Finder").performClick();
            host.waitFor("download running", 10000, () -> parkingFile.length() > 0
                    && "Pause".equals(button(launcher, "Parking Finder").getText().toString()));
            button(launcher, "Parking Finder").performClick();
            host.waitFor("pause", 10000, () -> "Continue".equals(button(launcher, "Parking Finder").getText().toString()));
            int kept = (int) parkingFile.length();
            assertTrue(kept < 30720);
            Files.write(parkingFile.toPath(), new byte[kept]);
            button(launcher, "Parking Finder").performClick();
            host.waitFor("download", 15000, () -> parking.row != null);
            assertEquals("06104/A2004", parking.row.pkgStatus + "/" + parking.row.downloadTaskStatus);
            byte[] expected = UpdateTabTest.served(webApi, "app/3021");
            Arrays.fill(expected, 0, kept, (byte) 0);
            assertArrayEquals(expected, parking.file);

            // A download that fails (here storage refuses the file) offers Retry, which downloads it.
            webApi.throttleFiles(0);
            File radioFile = new File(download, "A3011.cpk");
            assertTrue(new File(radioFile, "in-the-way").mkdirs());
            button(launcher, "Radio Tuner").performClick();
            host.waitFor("failure", 10000, () -> "Retry".equals(button(launcher, "Radio Tuner").getText().toString()));
            assertTrue(new File(radioFile, "in-the-way").delete() && radioFile.delete());
            button(launcher, "Radio Tuner").performClick();
            host.waitFor("retry", 15000, () -> radio.row != null);
            assertEquals("06104/A2004", radio.row.pkgStatus + "/" + radio.row.downloadTaskStatus);
            assertArrayEquals(UpdateTabTest.served(webApi, "app/3011"), radio.file);

            // Cut off part way (the Web API goes down), a download ends as failed, not as done.
            webApi.throttleFiles(10240);
            File pfmFile = new File(download, "F7001.BIN");
            button(launcher, "P1_V0200").performClick();
            host.waitFor("download running", 10000, () -> pfmFile.length() > 0);
            webApi.stop();
            host.waitFor("failure", 10000, () -> "Retry".equals(button(launcher, "P1_V0200").getText().toString()));
            assertTrue(pfmFile.length() < 65536);
        } finally {
            headUnit.stop();
            webApi.stop();
        }
    }
}
