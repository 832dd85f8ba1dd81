package com.zaldemex.iautolinkpro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.widget.TextView;

import com.zaldemex.iautolink3.AppRun;
import com.zaldemex.iautolink3.DeviceConnectActivity;
import com.zaldemex.iautolink3.MenuSetting;
import com.zaldemex.iautolink3.R;
import com.zaldemex.iautolinkpro.ssdp.SSDPManager;
import com.zaldemex.iautolinkpro.websocket.WebSocketManager;
import com.zaldemex.stubs.AndroidHost;
import com.zaldemex.stubs.HeadUnit;
import com.zaldemex.stubs.WebApiServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LinkTest {

    /**
     * The started app finds the head unit, links and reports the app in front; the status screen
     * shows the unit, then the lost link when the unit goes away.
     */
    @Test
    public void linksToHeadUnitAndDropsWhenItGoesAway() throws Exception {
        WebApiServer webApi = WebApiServer.start(WebApiServer.DEFAULT_PORT);
        HeadUnit headUnit = HeadUnit.start(HeadUnit.DEFAULT_SSDP_PORT, HeadUnit.DEFAULT_WS_PORT);
        try {
            Context app = RuntimeEnvironment.getApplication();
            shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                    .addEvent("com.example.maps", System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
            AndroidHost host = AppRun.startLoggedIn();
            host.front().findViewById(R.id.Setting).performClick();
            host.waitFor("settings menu", 5000, () -> host.front() instanceof MenuSetting);
            host.front().findViewById(R.id.DevConnectBtn).performClick();
            host.waitFor("linked unit on the status screen", 30000, () -> host.front() instanceof DeviceConnectActivity
                    && text(host, R.id.DeviceNo).equals(HeadUnit.DEVICE_NO));
            assertEquals(app.getString(R.string.STAT_CONNECTED), text(host, R.id.ConnectStatus));
            assertEquals(HeadUnit.HOST, text(host, R.id.DeviceIP));
            host.waitFor("app in front reported", 10000, () -> "com.example.maps".equals(headUnit.frontApp()));

            headUnit.stop();
            host.waitFor("lost link on the status screen", 10000,
                    () -> text(host, R.id.ConnectStatus).equals(app.getString(R.string.STAT_DISCONNECTED)));
            assertEquals("", text(host, R.id.DeviceNo));
        } finally {
            headUnit.stop();
            webApi.stop();
        }
    }

    /** A forced connect to another unit ends the attempt still connecting, which is not tried again. */
    @Test
    public void forcedConnectEndsTheAttemptInProgress() throws Exception {
        // Two units that take the connection and never answer its handshake.
        try (ServerSocket first = new ServerSocket(0, 5, InetAddress.getByName(HeadUnit.HOST));
                ServerSocket second = new ServerSocket(0, 5, InetAddress.getByName(HeadUnit.HOST))) {
            WebSocketManager link = WebSocketManager.getInstance();
            link.connectSocket(new SSDPManager.ServerInfo(HeadUnit.HOST, "" + first.getLocalPort(), "12:34:56:00:00:01"), false);
            Socket firstLink = first.accept();
            link.connectSocket(new SSDPManager.ServerInfo(HeadUnit.HOST, "" + second.getLocalPort(), "12:34:56:00:00:02"), true);
            Socket secondLink = second.accept();
            first.setSoTimeout(2000);
            try {
                first.accept().close();
                fail("the ended attempt was tried again");
            } catch (SocketTimeoutException expected) {
            } finally {
                link.disconnectWebSocket();
                firstLink.close();
                secondLink.close();
            }
        }
    }

    private static String text(AndroidHost host, int id) {
        return ((TextView) host.front().findViewById(id)).getText().toString();
    }
}
