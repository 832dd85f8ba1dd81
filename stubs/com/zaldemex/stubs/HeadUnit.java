/*
 * Stand-in for the car's head unit, run on 127.0.0.1. It is no rebuilt head unit, only what the
 * app's link needs to run: it answers SSDP searches (M-SEARCH) with the address of its link
 * websocket and its MAC, and serves the link websocket at /miracast/appwhitelist alone, where it
 * answers QueryHUInfo with ReturnHUInfo and QueryHUAlive, PushAppWhiteList, NotifyPOI and
 * NotifyActivedAppChanged with HUAck, as WebSocketManager and POITransferActivity read them. It
 * keeps and prints what it receives (white list, POIs, app in front). Its DeviceNo is the unit
 * of webapi-data.json. start() points the app's SSDP search at it (system properties ssdp.host
 * and ssdp.port).
 * Start it with HeadUnit.start(ssdpPort, wsPort), or standalone:
 * java com.zaldemex.stubs.HeadUnit [ssdpPort [wsPort]].
 */
package com.zaldemex.stubs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeadUnit {

    public static final int DEFAULT_SSDP_PORT = 19000;
    public static final int DEFAULT_WS_PORT = 19001;

    public static final String HOST = "127.0.0.1";
    public static final String DEVICE_NO = "HU0001";
    public static final String DEVICE_NAME = "Test car";
    public static final String COUNTRY_CODE = "US";
    public static final String MAC = "12:34:56:AB:CD:EF";
    /** The one path of the link websocket. */
    static final String LINK_PATH = "/miracast/appwhitelist";

    /** HUAck error codes, as WebSocketManager names them. */
    static final int ACK_SUCCESS = 0;
    static final int ACK_NOTSUPPORT = -16711680;
    static final int ACK_POI_SIZE_0 = -16711673;
    static final int ACK_DEVICENO_NOMATCH = -16711671;

    private final LinkServer linkServer;
    private final DatagramSocket ssdpSocket;
    private final Thread ssdpThread;

    /** Time of the white list the unit holds ("yyyy-MM-dd HH:mm:ss.SSS"); empty: it holds none. */
    private String lastDataTime = "";
    private String whiteList;
    private final List<String> pois = new ArrayList<>();
    private String frontApp;

    private HeadUnit(int ssdpPort, int wsPort) throws IOException {
        linkServer = new LinkServer(wsPort);
        linkServer.setReuseAddr(true);
        ssdpSocket = new DatagramSocket(new InetSocketAddress(HOST, ssdpPort));
        ssdpThread = new Thread(this::answerSearches, "HeadUnit SSDP");
    }

    public static HeadUnit start(int ssdpPort, int wsPort) throws IOException, InterruptedException {
        HeadUnit headUnit = new HeadUnit(ssdpPort, wsPort);
        headUnit.linkServer.start();
        headUnit.linkServer.started.await();
        if (headUnit.linkServer.startError != null) {
            headUnit.ssdpSocket.close();
            throw new IOException("Link websocket not started", headUnit.linkServer.startError);
        }
        headUnit.ssdpThread.start();
        System.setProperty("ssdp.host", HOST);
        System.setProperty("ssdp.port", String.valueOf(headUnit.getSsdpPort()));
        System.out.println("HeadUnit: SSDP on " + HOST + ":" + headUnit.getSsdpPort() + ", link on "
                + "ws://" + HOST + ":" + headUnit.getWsPort() + LINK_PATH + ", " + DEVICE_NO + " " + MAC);
        headUnit.appStore = HeadUnitAppStore.start();
        return headUnit;
    }

    /** The unit's app store, ws://127.0.0.1:28700/nutshell.appstore. */
    private HeadUnitAppStore appStore;

    /** Stops answering and closes the link websocket with its connections at once. */
    public void stop() throws InterruptedException {
        appStore.stop();
        ssdpSocket.close();
        linkServer.stop(1000);
        ssdpThread.join(1000);
        System.out.println("HeadUnit: stopped");
    }

    public int getSsdpPort() {
        return ssdpSocket.getLocalPort();
    }

    public int getWsPort() {
        return linkServer.getPort();
    }

    /** Sets the time of the white list the unit reports holding (ReturnHUInfo's LastDataTime). */
    public synchronized void setLastDataTime(String lastDataTime) {
        this.lastDataTime = lastDataTime;
    }

    /** The last PushAppWhiteList message received, as sent; null before any. */
    public synchronized String whiteList() {
        return whiteList;
    }

    /** Every POI received by NotifyPOI, in order, each the JSON text of its POIList entry. */
    public synchronized List<String> pois() {
        return new ArrayList<>(pois);
    }

    /** AppID of the last NotifyActivedAppChanged; null before any. */
    public synchronized String frontApp() {
        return frontApp;
    }

    private void answerSearches() {
        byte[] buffer = new byte[2048];
        while (!ssdpSocket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                ssdpSocket.receive(packet);
                String request = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                if (request.startsWith("M-SEARCH")) {
                    byte[] answer = ("HTTP/1.1 200 OK\r\n"
                            + "LOCATION: http://" + HOST + ":" + getWsPort() + "/\r\n"
                            + "MAC: " + MAC + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
                    // the socket is bound to 127.0.0.1, so the searcher is on this machine
                    ssdpSocket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                if (!ssdpSocket.isClosed()) {
                    System.out.println("HeadUnit: SSDP failed: " + e);
                }
            }
        }
    }

    /** Works out the answer to one message of the app. */
    private synchronized JSONObject answer(JSONObject message) throws JSONException {
        String opCode = message.optString("OPCode");
        Object transactionID = message.opt("TransactionID");
        if ("QueryHUInfo".equals(opCode)) {
            JSONObject info = new JSONObject();
            info.put("OPCode", "ReturnHUInfo");
            info.put("TransactionID", transactionID);
            info.put("CountryCode", COUNTRY_CODE);
            info.put("DeviceNo", DEVICE_NO);
            info.put("DeviceName", DEVICE_NAME);
            info.put("LastDataTime", lastDataTime);
            return info;
        }
        int errorCode = ACK_SUCCESS;
        if ("PushAppWhiteList".equals(opCode)) {
            if (DEVICE_NO.equals(message.optString("DeviceNo"))) {
                whiteList = message.toString();
                lastDataTime = message.optString("UpdateDatetime", lastDataTime);
                System.out.println("HeadUnit: white list " + whiteList);
            } else {
                errorCode = ACK_DEVICENO_NOMATCH;
            }
        } else if ("NotifyPOI".equals(opCode)) {
            JSONArray list = message.optJSONArray("POIList");
            if (list == null || list.length() == 0) {
                errorCode = ACK_POI_SIZE_0;
            } else {
                for (int i = 0; i < list.length(); i++) {
                    pois.add(list.get(i).toString());
                    System.out.println("HeadUnit: POI " + list.get(i));
                }
            }
        } else if ("NotifyActivedAppChanged".equals(opCode)) {
            frontApp = message.optString("AppID", null);
            System.out.println("HeadUnit: app in front " + frontApp + " " + message.optString("AppVersion"));
        } else if (!"QueryHUAlive".equals(opCode)) {
            errorCode = ACK_NOTSUPPORT;
        }
        JSONObject ack = new JSONObject();
        ack.put("OPCode", "HUAck");
        ack.put("AckOPCode", opCode);
        ack.put("TransactionID", transactionID);
        ack.put("ErrorCode", errorCode);
        return ack;
    }

    /** The link websocket; the app asks for /miracast/appwhitelist. */
    private class LinkServer extends WebSocketServer {

        final CountDownLatch started = new CountDownLatch(1);
        volatile Exception startError;

        LinkServer(int port) {
            super(new InetSocketAddress(HOST, port));
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft,
                ClientHandshake request) throws InvalidDataException {
            if (!LINK_PATH.equals(request.getResourceDescriptor())) {
                throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "no link at " + request.getResourceDescriptor());
            }
            return super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            System.out.println("HeadUnit: linked " + handshake.getResourceDescriptor());
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            System.out.println("HeadUnit: link closed " + code);
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            try {
                conn.send(answer(new JSONObject(message)).toString());
            } catch (JSONException e) {
                System.out.println("HeadUnit: bad message " + message);
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null) {
                startError = ex;
                started.countDown();
            } else {
                System.out.println("HeadUnit: link error " + ex);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_SSDP_PORT,
                args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_WS_PORT);
    }
}
