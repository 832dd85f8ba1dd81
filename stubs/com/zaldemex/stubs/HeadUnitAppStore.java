/*
 * Stand-in for the app store of the car's head unit, run on 127.0.0.1: the websocket
 * ws://127.0.0.1:28700/nutshell.appstore that SyncService connects to once the link reports the
 * unit. It is no rebuilt app store, only what the app's sync needs. Each binary message is an
 * NCIpcCmd holding an NCAppMart.Req; each answer is an NCIpcCmd holding an NCAppMart.Res with the
 * request's id, worked out from what the unit keeps: its device number and platform version, its
 * install and uninstall records (each waits until the app reports the cloud has it), the apps it
 * has installed and the platform packages it has received. It stores the blocks of an upload,
 * checks their count and size at the end, installs the app (answer 8) and prints what it
 * installed. HeadUnit.start starts it and HeadUnit.stop stops it.
 */
package com.zaldemex.stubs;

import com.google.protobuf.ByteString;
import com.zaldemex.iautolinkpro.websocket.protobuf.NCAppMart;
import com.zaldemex.iautolinkpro.websocket.protobuf.NCIpcCmdJava.NCIpcCmd;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeadUnitAppStore {

    /** Fixed in the app (WebSocketSyncManager). */
    public static final int PORT = 28700;
    public static final String PLATFORM_VERSION = "P1_V0100";
    /** The owner of the apps installed at the start (the Web API stand-in's user). */
    static final String USER = "driver01";

    /** Request ids, as SyncService names them (NCAPPUPDATE_SERVICE_*). */
    static final int GET_DEVICEINFO = 1;
    static final int SET_SYNCRESULTS = 2;
    static final int GET_UNSYNCINFOS = 3;
    static final int GET_INSTALLED = 4;
    static final int UPLOAD_APP_BEGIN = 5;
    static final int UPLOAD_APP_DATA = 6;
    static final int UPLOAD_APP_END = 7;
    static final int INSTALL_APP_END = 8;
    static final int UPLOAD_PFM_BEGIN = 9;
    static final int UPLOAD_PFM_DATA = 10;
    static final int UPLOAD_PFM_END = 11;

    /** Res.resStatus: done; refused; the platform package is already there. */
    static final int STATUS_OK = 0;
    static final int STATUS_FAILED = 1;
    static final int STATUS_PKG_EXIST = 15;

    static final int BLOB_SIZE = 64 * 1024;

    private final Server server;

    /** Install and uninstall records by downloadId; "synced" turns true once the cloud has one. */
    private final Map<Long, JSONObject> records = new LinkedHashMap<>();
    /** Downloaded apps installed, by appId. */
    private final Map<Long, JSONObject> installedApps = new LinkedHashMap<>();
    private final JSONArray installedSysApps = new JSONArray();
    /** pkgIds of the platform packages received. */
    private final Set<String> platformPackages = new HashSet<>();

    /** What one connection has under way: sync results in parts, and an upload. */
    private static class Session {
        /** downloadIds of the sync results received so far, until the part with endFlag 1. */
        JSONArray syncResults = new JSONArray();
        /** The upload: what its begin said (id null: none), and the blocks received. */
        boolean isApp;
        String id;
        long size;
        String md5;
        Object info;
        int blocks;
        ByteArrayOutputStream data;
    }

    private HeadUnitAppStore() throws JSONException {
        server = new Server();
        server.setReuseAddr(true);
        // What the unit holds at the start: Parking Finder 2.0 installed, and Radio Tuner installed
        // once and removed; the app has reported neither record back as in the cloud yet.
        record(5002L, 102L, 1020L, USER, 1, 0, 1, "install");
        record(5001L, 101L, 1011L, USER, 1, 1, 2, "uninstall");
        installedApps.put(102L, app(102L, 1020L, USER));
        installedSysApps.put(new JSONObject().put("sysPackageId", "com.example.maps").put("sysVersionCode", 1));
    }

    /**
     * Serves the app store on 127.0.0.1:PORT. The port is fixed in the app, so when another run
     * holds it this unit goes on without an app store, and says so.
     */
    public static HeadUnitAppStore start() throws IOException, InterruptedException {
        HeadUnitAppStore store;
        try {
            store = new HeadUnitAppStore();
        } catch (JSONException e) {
            throw new IOException(e);
        }
        store.server.start();
        store.server.started.await();
        System.out.println(store.server.startError != null ? "HeadUnit: app store not started: " + store.server.startError
                : "HeadUnit: app store on ws://" + HeadUnit.HOST + ":" + PORT + "/nutshell.appstore");
        return store;
    }

    public void stop() throws InterruptedException {
        server.stop(1000);
    }

    private void record(long downloadId, long appId, long appVersionId, String userName, int installTimes,
                        int uninstallTimes, int operationIndex, String lastOperation) throws JSONException {
        records.put(downloadId, new JSONObject().put("downloadId", downloadId).put("appId", appId)
                .put("appVersionId", appVersionId).put("userName", userName).put("deviceNo", HeadUnit.DEVICE_NO)
                .put("installTimes", installTimes).put("uninstallTimes", uninstallTimes)
                .put("operationIndex", operationIndex).put("lastOperation", lastOperation).put("synced", false));
    }

    private static JSONObject app(long appId, long appVersionId, String userName) throws JSONException {
        return new JSONObject().put("appId", appId).put("appVersionId", appVersionId)
                .put("userName", userName).put("deviceNo", HeadUnit.DEVICE_NO);
    }

    /** Answers one request; most requests get one answer, an app's end two (7, then 8). */
    private synchronized void answer(WebSocket conn, NCAppMart.Req req) throws Exception {
        int id = req.getReqId();
        Session session = conn.getAttachment();
        NCAppMart.Res.Builder res = NCAppMart.Res.newBuilder().setResId(id).setResStatus(STATUS_OK);
        switch (id) {
        case GET_DEVICEINFO:
            res.setResGetDeviceInfo(new JSONObject().put("deviceInfo", new JSONObject()
                    .put("deviceNo", HeadUnit.DEVICE_NO).put("platformVersion", PLATFORM_VERSION)).toString());
            break;
        case SET_SYNCRESULTS: {
            // A record the cloud has in its latest state (same operationIndex) waits no longer.
            JSONObject part = new JSONObject(req.getReqSetSyncResults());
            JSONArray results = part.getJSONArray("syncResults");
            for (int i = 0; i < results.length(); i++) {
                JSONObject result = results.getJSONObject(i);
                JSONObject record = records.get(result.getLong("downloadId"));
                if (record != null && record.getInt("operationIndex") == result.getInt("operationIndex")) {
                    record.put("synced", true);
                }
                session.syncResults.put(result.getLong("downloadId"));
            }
            System.out.println("HeadUnit: sync results " + results);
            if (part.getInt("endFlag") == 0) {
                return;
            }
            res.setResSetSyncResults(new JSONObject().put("syncResults", session.syncResults).toString());
            session.syncResults = new JSONArray();
            break;
        }
        case GET_UNSYNCINFOS: {
            JSONArray unsync = new JSONArray();
            for (JSONObject record : records.values()) {
                if (!record.getBoolean("synced")) {
                    JSONObject info = new JSONObject(record.toString());
                    info.remove("synced");
                    unsync.put(info);
                }
            }
            res.setResGetUnsyncInfos(new JSONObject().put("unsyncInfos", unsync).toString());
            break;
        }
        case GET_INSTALLED:
            // In two parts: the downloaded apps, then the system apps with endFlag 1.
            send(conn, NCAppMart.Res.newBuilder().setResId(id).setResStatus(STATUS_OK).setResGetInstalledAppInfos(new JSONObject()
                    .put("installedAppInfos", new JSONArray(installedApps.values())).put("endFlag", 0).toString()));
            res.setResGetInstalledAppInfos(new JSONObject()
                    .put("installedSysAppInfos", installedSysApps).put("endFlag", 1).toString());
            break;
        case UPLOAD_APP_BEGIN: {
            NCAppMart.Req.UploadAppBegin.UploadAppInfo info = req.getReqUploadAppBegin().getUploadAppInfo();
            res.setResStatus(begin(session, true, info.getDownloadId(), info.getPackageSize(), null, info));
            break;
        }
        case UPLOAD_PFM_BEGIN: {
            NCAppMart.Req.UploadPfmBegin.UploadPfmInfo info = req.getReqUploadPfmBegin().getUploadPfmInfo();
            res.setResStatus(platformPackages.contains(info.getPkgId()) ? STATUS_PKG_EXIST
                    : begin(session, false, info.getPkgId(), info.getPkgSize(), info.getMd5(), info));
            break;
        }
        case UPLOAD_APP_DATA: {
            NCAppMart.Req.UploadAppData data = req.getReqUploadAppData();
            res.setResStatus(block(session, true, data.getDownloadId(), data.getAppDataSize(), data.getAppData()));
            break;
        }
        case UPLOAD_PFM_DATA: {
            NCAppMart.Req.UploadPfmData data = req.getReqUploadPfmData();
            res.setResStatus(block(session, false, data.getPkgId(), data.getPfmDataSize(), data.getPfmData()));
            break;
        }
        case UPLOAD_APP_END: {
            String downloadId = req.getReqUploadAppEnd().getDownloadId();
            int status = end(session, true, downloadId);
            res.setResStatus(status);
            if (status == STATUS_OK) {
                send(conn, res);
                res = NCAppMart.Res.newBuilder().setResId(INSTALL_APP_END).setResStatus(STATUS_OK)
                        .setResInstallAppResult(install(session, Long.parseLong(downloadId)));
            }
            break;
        }
        case UPLOAD_PFM_END: {
            String pkgId = req.getReqUploadPfmEnd().getPkgId();
            int status = end(session, false, pkgId);
            res.setResStatus(status);
            if (status == STATUS_OK) {
                NCAppMart.Req.UploadPfmBegin.UploadPfmInfo info = (NCAppMart.Req.UploadPfmBegin.UploadPfmInfo) session.info;
                platformPackages.add(pkgId);
                System.out.println("HeadUnit: received platform package " + pkgId + " for "
                        + info.getPlatformVersion() + " (" + session.size + " bytes in " + session.blocks + " blocks)");
            }
            session.id = null;
            break;
        }
        default:
            System.out.println("HeadUnit: app store request " + id + " not known");
            res.setResStatus(STATUS_FAILED);
        }
        send(conn, res);
    }

    private static int begin(Session s, boolean isApp, String id, String size, String md5, Object info) {
        long length;
        try {
            length = Long.parseLong(size);
        } catch (NumberFormatException e) {
            length = 0;
        }
        if (length <= 0) {
            return STATUS_FAILED;
        }
        s.isApp = isApp;
        s.id = id;
        s.size = length;
        s.md5 = md5;
        s.info = info;
        s.blocks = 0;
        s.data = new ByteArrayOutputStream();
        return STATUS_OK;
    }

    /** Keeps one block of the upload under way: full blocks only, the last one may be short. */
    private static int block(Session s, boolean isApp, String id, int size, ByteString data) {
        if (s.id == null || s.isApp != isApp || !s.id.equals(id) || size != data.size()
                || size == 0 || size > BLOB_SIZE || s.data.size() % BLOB_SIZE != 0 || s.data.size() + size > s.size) {
            return STATUS_FAILED;
        }
        s.data.write(data.toByteArray(), 0, size);
        s.blocks++;
        return STATUS_OK;
    }

    /** Checks that the whole package came in as many blocks as its size takes (and its MD5). */
    private static int end(Session s, boolean isApp, String id) throws Exception {
        if (s.id == null || s.isApp != isApp || !s.id.equals(id)
                || s.data.size() != s.size || s.blocks != (s.size - 1) / BLOB_SIZE + 1
                || (s.md5 != null && !s.md5.equalsIgnoreCase(String.format("%032x",
                        new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.data.toByteArray())))))) {
            s.id = null;
            return STATUS_FAILED;
        }
        return STATUS_OK;
    }

    /** Installs the app just uploaded, records it for the cloud and returns answer 8's JSON. */
    private String install(Session s, long downloadId) throws JSONException {
        NCAppMart.Req.UploadAppBegin.UploadAppInfo info = (NCAppMart.Req.UploadAppBegin.UploadAppInfo) s.info;
        long appId = Long.parseLong(info.getAppId());
        long appVersionId = Long.parseLong(info.getAppVersionId());
        installedApps.put(appId, app(appId, appVersionId, info.getUserName()));
        if (!records.containsKey(downloadId)) {
            record(downloadId, appId, appVersionId, info.getUserName(), 0, 0, 0, "install");
        }
        JSONObject record = records.get(downloadId);
        record.put("installTimes", record.getInt("installTimes") + 1)
                .put("operationIndex", record.getInt("operationIndex") + 1)
                .put("lastOperation", "install").put("synced", false);
        System.out.println("HeadUnit: installed " + info.getAppName() + " " + info.getAppVersionName()
                + (info.getIsUpdate() ? " (update)" : "") + " from " + info.getPackageName() + ", "
                + s.size + " bytes in " + s.blocks + " blocks");
        s.id = null;
        return new JSONObject().put("installAppResult", new JSONObject().put("downloadId", downloadId)).toString();
    }

    private static void send(WebSocket conn, NCAppMart.Res.Builder res) {
        conn.send(NCIpcCmd.newBuilder().setStrType("nutshell.appstore.Res")
                .setProtoBuf(res.build().toByteString()).build().toByteArray());
    }

    /** The app store websocket; the app asks for /nutshell.appstore. */
    private class Server extends WebSocketServer {

        final CountDownLatch started = new CountDownLatch(1);
        volatile Exception startError;

        Server() {
            super(new InetSocketAddress(HeadUnit.HOST, PORT));
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            conn.setAttachment(new Session());
            System.out.println("HeadUnit: app store opened " + handshake.getResourceDescriptor());
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            System.out.println("HeadUnit: app store closed " + code);
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            System.out.println("HeadUnit: app store text ignored " + message);
        }

        @Override
        public void onMessage(WebSocket conn, ByteBuffer message) {
            try {
                byte[] bytes = new byte[message.remaining()];
                message.get(bytes);
                answer(conn, NCAppMart.Req.parseFrom(NCIpcCmd.parseFrom(bytes).getProtoBuf()));
            } catch (Exception e) {
                System.out.println("HeadUnit: bad app store request " + e);
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null) {
                startError = ex;
                started.countDown();
            } else {
                System.out.println("HeadUnit: app store error " + ex);
            }
        }
    }
}
