/*
 * Builds protobuf requests for an app-store service and sends them as binary frames over one
 * shared WebSocket connection, owned by a single eagerly created instance. Each request sets a
 * SyncService request id on a Req, serializes it, and wraps the bytes in an NCIpcCmd typed
 * "nutshell.appstore.Req". App and platform package uploads go as a begin message with metadata,
 * then file chunks of up to 64 KB read from disk by block number, then an end message, tied
 * together by the same download id or package id. Sync results are sent as JSON text, split over
 * several messages when large. Every method catches and logs its own exceptions, so callers get no
 * failure signal.
 */
package com.zaldemex.iautolinkpro.websocket;

import com.google.protobuf.ByteString;
import com.zaldemex.iautolinkpro.database.dto.AppSyncInfoDTO;
import com.zaldemex.iautolinkpro.service.SyncService;
import com.zaldemex.iautolinkpro.util.Logger;
import com.zaldemex.iautolinkpro.websocket.protobuf.NCAppMart.Req;
import com.zaldemex.iautolinkpro.websocket.protobuf.NCAppMart.Req.UploadAppBegin;
import com.zaldemex.iautolinkpro.websocket.protobuf.NCAppMart.Req.UploadAppData;
import com.zaldemex.iautolinkpro.websocket.protobuf.NCAppMart.Req.UploadAppEnd;
import com.zaldemex.iautolinkpro.websocket.protobuf.NCAppMart.Req.UploadPfmBegin;
import com.zaldemex.iautolinkpro.websocket.protobuf.NCAppMart.Req.UploadPfmData;
import com.zaldemex.iautolinkpro.websocket.protobuf.NCAppMart.Req.UploadPfmEnd;
import com.zaldemex.iautolinkpro.websocket.protobuf.NCIpcCmdJava.NCIpcCmd;
import com.zaldemex.iautolinkpro.websocket.request.UploadAppBeginRequest;
import com.zaldemex.iautolinkpro.websocket.request.UploadAppDataRequest;
import com.zaldemex.iautolinkpro.websocket.request.UploadPfmBeginRequest;
import com.zaldemex.iautolinkpro.websocket.request.UploadPfmDataRequest;

import java.io.RandomAccessFile;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 同步信息处理
 *
 */
public class WebSocketSyncManager {

    private static final String TAG = "WebSocketSyncManager";

    /**
     * Path appended after host and port when connectSocket builds the URL.
     */
    private static final String IAUTO_UPDATE_ADDRESS = "/nutshell.appstore";

    /**
     * 64KB
     */
    private static final int BUFFER_SIZE = 64 * 1024;

    /**
     * Kept as a string because it is only concatenated into the connection URL.
     */
    private static final String IAUTO_UPDATE_PORT = "28700";

    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static WebSocketSyncManager instance = new WebSocketSyncManager();

    /**
     * Shared by every method below, so all requests go over whatever connection connectSocket last
     * opened.
     */
    private final WebSocketConnection wsc = new WebSocketConnection();

    protected boolean mConnect = false;

    /**
     * Private so that the static instance stays the only one.
     */
    private WebSocketSyncManager() {

    }

    /**
     * Returns the same object on every call.
     */
    public static WebSocketSyncManager getInstance(){
        return instance;
    }

    /**
     * Delegates to the connection; this class keeps no connection state of its own for this check.
     */
    public boolean isConnected() {
        return this.wsc.isConnected();
    }

    public void connectSocket(String ip, final WebSocket.ConnectionHandler wsHandler) {
        final String connectAddress = "ws://" + ip + ":" + IAUTO_UPDATE_PORT + IAUTO_UPDATE_ADDRESS;
        try {
            this.wsc.connect(connectAddress, wsHandler);
        } catch (WebSocketException e) {
            Logger.getLogger().e(TAG, "connect socket failed", e);
        }
    }

    public void disconnectWebSocket() {
        // 1000 is the WebSocket normal-closure status code; no reason text is passed.
        this.wsc.failConnection(1000, null);
    }

    /**
     * 获取设备信息
     *
     */
    public void getDeviceInfo() {
        try {
            Logger.getLogger().d(null, "In sync getDeviceInfo");
            // Only the request id is set; this query carries no payload.
            Req.Builder builder = Req.newBuilder();
            builder.setReqId(SyncService.NCAPPUPDATE_SERVICE_GET_DEVICEINFO);

            ByteString sendString = builder.build().toByteString();

            NCIpcCmd.Builder builderIpc = NCIpcCmd.newBuilder();
            // Every request in this class uses this same envelope type, with the serialized Req as
            // its payload.
            builderIpc.setStrType("nutshell.appstore.Req");
            builderIpc.setProtoBuf(sendString);

            // Sent as one binary frame; any error during building or sending lands in the catch
            // and is only logged.
            this.wsc.sendBinaryMessage(builderIpc.build().toByteArray());
            Logger.getLogger().d(TAG, "End sync getDeviceInfo");
        } catch (Exception e) {
            Logger.getLogger().e(TAG, "get device information failed", e);
        }
    }

    /**
     * 上传应用数据开始
     */
    public void uploadAppBegin(final UploadAppBeginRequest data) {
        try {
            Logger.getLogger().d(TAG, "In send uploadAppBegin");
            Req.Builder builder = Req.newBuilder();
            builder.setReqId(SyncService.NCAPPUPDATE_SERVICE_UPLOAD_APP_BEGIN);

            // Numeric ids and the file size are sent as decimal strings via String.valueOf, while
            // names, flags and the compressed-file info pass through unchanged.
            UploadAppBegin.UploadAppInfo.Builder uploadInfoBuilder = UploadAppBegin.UploadAppInfo.newBuilder();
            uploadInfoBuilder.setAppId(String.valueOf(data.appId));
            uploadInfoBuilder.setAppName(data.appTitle);
            uploadInfoBuilder.setAppVersionId(String.valueOf(data.appVersionId));
            uploadInfoBuilder.setAppVersionName(data.appVersion);
            uploadInfoBuilder.setDeviceNo(data.deviceNo);
            uploadInfoBuilder.setDownloadId(String.valueOf(data.downloadId));
            uploadInfoBuilder.setIsUpdate(data.isUpdate);
            uploadInfoBuilder.setPackageName(data.pkgName);
            uploadInfoBuilder.setPackageSize(String.valueOf(data.pkgFileSize));
            uploadInfoBuilder.setUserName(data.userName);
            // 添加压缩文件信息
            uploadInfoBuilder.setCompressedFiles(data.compressedFiles);
            UploadAppBegin.UploadAppInfo uploadInfo = uploadInfoBuilder.build();

            // The info is nested in UploadAppBegin, which then fills the begin slot of the Req.
            UploadAppBegin.Builder uploadAppBeginBuilder = UploadAppBegin.newBuilder();
            uploadAppBeginBuilder.setUploadAppInfo(uploadInfo);

            builder.setReqUploadAppBegin(uploadAppBeginBuilder.build());

            ByteString sendString = builder.build().toByteString();

            NCIpcCmd.Builder builderIpc = NCIpcCmd.newBuilder();
            builderIpc.setStrType("nutshell.appstore.Req");
            builderIpc.setProtoBuf(sendString);

            this.wsc.sendBinaryMessage(builderIpc.build().toByteArray());
            Logger.getLogger().d(TAG, "End send uploadAppBegin");
        } catch (Exception e) {
            Logger.getLogger().e(TAG, "uploadAppBegin failed", e);
        }
    }

    /**
     * 上传一块应用数据, 数据块大小不符时不发送
     */
    public void uploadAppData(final UploadAppDataRequest data) {
        try {
            Logger.getLogger().d(TAG, "In send uploadAppData");
            Req.Builder builder = Req.newBuilder();
            builder.setReqId(SyncService.NCAPPUPDATE_SERVICE_UPLOAD_APP_DATA);

            UploadAppData.Builder uploadDataBuilder = UploadAppData.newBuilder();
            // Only the download id ties this chunk to its upload, the same id sent in
            // uploadAppBegin; the block number itself is not put into the message.
            uploadDataBuilder.setDownloadId(String.valueOf(data.downloadId));

            int blobNum = data.blobNum;
            long offset = data.offset.intValue();
            int totalBlobNum = data.totalBlobNum;
            String filePath = data.filePath;
            // Blocks are numbered from 1: block n starts at (n - 1) * 65536 + offset, e.g. block 3
            // with offset 0 seeks to 131072.
            byte[] buffer = new byte[BUFFER_SIZE];
            // The file is opened for each chunk and closed right after the single read, so no
            // handle is kept between calls.
            RandomAccessFile sendFile = new RandomAccessFile(filePath, "rw");
            long fileSize = sendFile.length();
            // 设置读取数据的起始偏移量
            sendFile.seek((blobNum - 1) * BUFFER_SIZE + offset);
            // 读取BUFFER_SIZE个数据到buffer中，实际读取的数量为readSize
            int readSize = sendFile.read(buffer);
            sendFile.close();
            // Checks the chunk before sending: a non-final block must fill the whole 64 KB buffer,
            // and the final block must end exactly at the file size. E.g. with a 140000-byte file
            // in three blocks and offset 0, block 3 seeks to 131072, reads 8928 bytes, and 131072
            // + 8928 equals 140000, so it is sent. A failed check returns silently without
            // logging.
            if ((totalBlobNum > blobNum && readSize != BUFFER_SIZE)
                    || (totalBlobNum == blobNum && fileSize != (blobNum - 1) * BUFFER_SIZE + readSize)) {
                return;
            }

            // Copies only the bytes actually read, so a short final block is not padded with
            // leftover buffer contents.
            ByteString fileData = ByteString.copyFrom(buffer, 0, readSize);

            // The size field repeats the payload length for the receiver.
            uploadDataBuilder.setAppDataSize(readSize);
            uploadDataBuilder.setAppData(fileData);
            builder.setReqUploadAppData(uploadDataBuilder.build());

            ByteString sendString = builder.build().toByteString();

            NCIpcCmd.Builder builderIpc = NCIpcCmd.newBuilder();
            builderIpc.setStrType("nutshell.appstore.Req");
            builderIpc.setProtoBuf(sendString);

            // The whole chunk, up to 64 KB plus protobuf overhead, goes out in one frame.
            this.wsc.sendBinaryMessage(builderIpc.build().toByteArray());
            Logger.getLogger().d(TAG, "End send uploadAppData");
        } catch (Exception e) {
            Logger.getLogger().e(TAG, "uploadAppData failed", e);
        }
    }

    /**
     * 结束本次数据更新.
     */
    public void uploadAppEnd(final Long downloadId) {
        try {
            Logger.getLogger().d(TAG, "In send uploadAppEnd");
            Req.Builder builder = Req.newBuilder();
            builder.setReqId(SyncService.NCAPPUPDATE_SERVICE_UPLOAD_APP_END);

            UploadAppEnd.Builder uploadEndBuilder = UploadAppEnd.newBuilder();
            // Closes the upload named by downloadId; nothing here checks that a begin or any data
            // was sent first.
            uploadEndBuilder.setDownloadId(String.valueOf(downloadId));

            builder.setReqUploadAppEnd(uploadEndBuilder.build());

            ByteString sendString = builder.build().toByteString();

            NCIpcCmd.Builder builderIpc = NCIpcCmd.newBuilder();
            builderIpc.setStrType("nutshell.appstore.Req");
            builderIpc.setProtoBuf(sendString);

            this.wsc.sendBinaryMessage(builderIpc.build().toByteArray());
            Logger.getLogger().d(TAG, "End send uploadAppEnd");
        } catch (Exception e) {
            Logger.getLogger().e(TAG, "uploadAppEnd failed", e);
        }
    }


    /**
     * 上传平台包信息的开始
     */
    public void uploadPfmBegin( UploadPfmBeginRequest data) {
        try {
            Logger.getLogger().d(TAG, "In send uploadPfmBegin");
            Req.Builder builder = Req.newBuilder();
            builder.setReqId(SyncService.NCAPPUPDATE_SERVICE_UPLOAD_PFM_BEGIN);

            UploadPfmBegin.UploadPfmInfo.Builder uploadInfoBuilder = UploadPfmBegin.UploadPfmInfo.newBuilder();
            // Same pattern as uploadAppBegin for a platform package: the package id, size and
            // estimated time become strings, and the package MD5 is passed along.
            uploadInfoBuilder.setPkgId(String.valueOf(data.verPkgId));
            uploadInfoBuilder.setPkgSize(String.valueOf(data.pkgFileSize));
            uploadInfoBuilder.setUpdateKey(data.updateKey);
            uploadInfoBuilder.setPkgType(data.verPkgType);
            uploadInfoBuilder.setPlatformVersion(data.platformVersion);
            uploadInfoBuilder.setEstimatedTime(String.valueOf(data.estimatedTime));
            uploadInfoBuilder.setMd5(data.pkgMD5);
            UploadPfmBegin.UploadPfmInfo uploadInfo = uploadInfoBuilder.build();

            UploadPfmBegin.Builder uploadPfmBeginBuilder = UploadPfmBegin.newBuilder();
            uploadPfmBeginBuilder.setUploadPfmInfo(uploadInfo);

            builder.setReqUploadPfmBegin(uploadPfmBeginBuilder.build());

            ByteString sendString = builder.build().toByteString();

            NCIpcCmd.Builder builderIpc = NCIpcCmd.newBuilder();
            builderIpc.setStrType("nutshell.appstore.Req");
            builderIpc.setProtoBuf(sendString);

            this.wsc.sendBinaryMessage(builderIpc.build().toByteArray());
            Logger.getLogger().d(null, "End send uploadPfmBegin");
        } catch (Exception e) {
            Logger.getLogger().e(TAG, "uploadPfmBegin failed", e);
        }
    }

    /**
     * 上传一块平台包数据, 数据块大小不符时不发送
     */
    public void uploadPfmData(UploadPfmDataRequest data) {
        try {
            Logger.getLogger().d(TAG, "In send uploadPfmData");
            Req.Builder builder = Req.newBuilder();
            builder.setReqId(SyncService.NCAPPUPDATE_SERVICE_UPLOAD_PFM_DATA);

            UploadPfmData.Builder uploadDataBuilder = UploadPfmData.newBuilder();
            // Chunks are keyed by the package id sent in uploadPfmBegin; block numbering, reading
            // and validation match uploadAppData.
            uploadDataBuilder.setPkgId(String.valueOf(data.verPkgId));

            int blobNum = data.blobNum;
            long offset = data.offset.intValue();
            int totalBlobNum = data.totalBlobNum;
            String filePath = data.filePath;
            byte[] buffer = new byte[BUFFER_SIZE];
            RandomAccessFile sendFile = new RandomAccessFile(filePath, "rw");
            long fileSize = sendFile.length();
            // 设置读取数据的起始偏移量
            sendFile.seek((blobNum - 1) * BUFFER_SIZE + offset);
            // 读取BUFFER_SIZE个数据到buffer中，实际读取的数量为readSize
            int readSize = sendFile.read(buffer);
            sendFile.close();
            // Same checks as uploadAppData: a short non-final block, or a final block not ending
            // at the file size, stops the send without logging.
            if ((totalBlobNum > blobNum && readSize != BUFFER_SIZE)
                    || (totalBlobNum == blobNum && fileSize != (blobNum - 1) * BUFFER_SIZE + readSize)) {
                return;
            }

            ByteString fileData = ByteString.copyFrom(buffer, 0, readSize);

            uploadDataBuilder.setPfmDataSize(readSize);
            uploadDataBuilder.setPfmData(fileData);
            builder.setReqUploadPfmData(uploadDataBuilder.build());

            ByteString sendString = builder.build().toByteString();

            NCIpcCmd.Builder builderIpc = NCIpcCmd.newBuilder();
            builderIpc.setStrType("nutshell.appstore.Req");
            builderIpc.setProtoBuf(sendString);

            this.wsc.sendBinaryMessage(builderIpc.build().toByteArray());
            Logger.getLogger().d(TAG, "End send uploadPfmData");
        } catch (Exception e) {
            Logger.getLogger().e(TAG, "uploadPfmData failed", e);
        }
    }

    /**
     * 结束本次平台数据更新.
     */
    public void uploadPfmEnd(final Long verPkgId) {
        try {
            Logger.getLogger().d(TAG, "In send uploadPfmEnd");
            Req.Builder builder = Req.newBuilder();
            builder.setReqId(SyncService.NCAPPUPDATE_SERVICE_UPLOAD_PFM_END);

            UploadPfmEnd.Builder uploadEndBuilder = UploadPfmEnd.newBuilder();
            // Ends the platform upload named by verPkgId, with no check that a begin or data was
            // sent first.
            uploadEndBuilder.setPkgId(String.valueOf(verPkgId));

            builder.setReqUploadPfmEnd(uploadEndBuilder.build());

            ByteString sendString = builder.build().toByteString();

            NCIpcCmd.Builder builderIpc = NCIpcCmd.newBuilder();
            builderIpc.setStrType("nutshell.appstore.Req");
            builderIpc.setProtoBuf(sendString);

            this.wsc.sendBinaryMessage(builderIpc.build().toByteArray());
            Logger.getLogger().d(TAG, "End send uploadPfmEnd");
        } catch (Exception e) {
            Logger.getLogger().e(TAG, "uploadPfmEnd failed", e);
        }
    }

    /**
     * 获取已安装应用信息
     */
    public void getInstalledAppInfos() {
        try {
            Logger.getLogger().d(TAG, "In send getInstalledAppInfos");
            Req.Builder builder = Req.newBuilder();
            // Like getDeviceInfo, only the request id is sent.
            builder.setReqId(SyncService.NCAPPUPDATE_SERVICE_GET_INSTALLED);

            ByteString sendString = builder.build().toByteString();

            NCIpcCmd.Builder builderIpc = NCIpcCmd.newBuilder();
            builderIpc.setStrType("nutshell.appstore.Req");
            builderIpc.setProtoBuf(sendString);

            this.wsc.sendBinaryMessage(builderIpc.build().toByteArray());
            Logger.getLogger().d(TAG, "End send getInstalledAppInfos");
        } catch (Exception e) {
            Logger.getLogger().e(TAG, "getInstalledAppInfos failed", e);
        }
    }

    /**
     * 获取未同步应用安装信息
     */
    public void getUnsyncInfos() {
        try {
            Logger.getLogger().d(TAG, "In send getUnsyncInfos");
            Req.Builder builder = Req.newBuilder();
            // Only the request id is sent; no payload selects which apps are queried.
            builder.setReqId(SyncService.NCAPPUPDATE_SERVICE_GET_UNSYNCINFOS);

            ByteString sendString = builder.build().toByteString();

            NCIpcCmd.Builder builderIpc = NCIpcCmd.newBuilder();
            builderIpc.setStrType("nutshell.appstore.Req");
            builderIpc.setProtoBuf(sendString);

            this.wsc.sendBinaryMessage(builderIpc.build().toByteArray());
            Logger.getLogger().d(TAG, "End send getUnsyncInfos");
        } catch (Exception e) {
            Logger.getLogger().e(TAG, "getUnsyncInfos failed", e);
        }
    }

    /**
     * 发送应用的同步结果, 超过BUFFER_SIZE时分批发送, 最后一批endFlag为1.
     */
    public void setSyncResults( List<AppSyncInfoDTO> syncInfoList) {
        try {
            Logger.getLogger().d(TAG, "In send setSyncResults");
            // One Req builder is reused for every batch; each setReqSetSyncResults call replaces
            // the previous JSON text while the request id stays set.
            Req.Builder builder = Req.newBuilder();
            builder.setReqId(SyncService.NCAPPUPDATE_SERVICE_SET_SYNCRESULTS);

            JSONObject syncInfoObj = new JSONObject();
            JSONObject syncInfo;
            JSONArray sendSyncInfoList = new JSONArray();
            // Running UTF-8 byte count of the item JSON in the current batch; the wrapper keys and
            // array brackets are not counted.
            int currentSize = 0;
            for (int i = 0; i < syncInfoList.size(); i++) {
                syncInfo = new JSONObject();

                AppSyncInfoDTO syncedInfo = syncInfoList.get(i);
                // Each DTO field is copied under a JSON key of the same name.
                syncInfo.put("downloadId", syncedInfo.downloadId);
                syncInfo.put("appId", syncedInfo.appId);
                syncInfo.put("appVersionId", syncedInfo.appVersionId);
                syncInfo.put("deviceNo", syncedInfo.deviceNo);
                syncInfo.put("userName", syncedInfo.userName);
                syncInfo.put("installationTimes", syncedInfo.installationTimes);
                syncInfo.put("uninstallTimes", syncedInfo.uninstallTimes);
                syncInfo.put("operationIndex", syncedInfo.operationIndex);
                syncInfo.put("lastOperation", syncedInfo.lastOperation);

                String syncInfoStr = syncInfo.toString();
                // Measured in UTF-8 bytes rather than characters, so non-ASCII text counts for
                // more.
                currentSize = currentSize + syncInfoStr.getBytes("utf-8").length;

                // The item just serialized pushes the batch past 64 KB, so the batch before it is
                // sent with endFlag 0 and this item starts the next one. E.g. three 30000-byte
                // items give totals of 30000, 60000, then 90000, so items 1 and 2 go out and item
                // 3 starts a new batch at 30000. If the first item alone exceeds 64 KB, an empty
                // batch is sent first.
                if (currentSize > BUFFER_SIZE) {
                    syncInfoObj.put("syncResults", sendSyncInfoList);
                    syncInfoObj.put("endFlag", 0);

                    builder.setReqSetSyncResults(syncInfoObj.toString());

                    ByteString sendString = builder.build().toByteString();

                    NCIpcCmd.Builder builderIpc = NCIpcCmd.newBuilder();
                    builderIpc.setStrType("nutshell.appstore.Req");
                    builderIpc.setProtoBuf(sendString);

                    this.wsc.sendBinaryMessage(builderIpc.build().toByteArray());

                    // Fresh objects are needed so the items already sent are not carried into the
                    // next batch.
                    syncInfoObj = new JSONObject();
                    sendSyncInfoList = new JSONArray();

                    sendSyncInfoList.put(syncInfo);
                    // Resets the count to just this item's size, since it is now the only item in
                    // the batch.
                    currentSize = syncInfoStr.getBytes("utf-8").length;
                } else {
                    sendSyncInfoList.put(syncInfo);
                }
            }

            // The final batch is sent with endFlag 1 even when its list is empty, so an empty
            // input still produces one message with no results.
            syncInfoObj.put("endFlag", 1);
            syncInfoObj.put("syncResults", sendSyncInfoList);
            builder.setReqSetSyncResults(syncInfoObj.toString());

            ByteString sendString = builder.build().toByteString();

            NCIpcCmd.Builder builderIpc = NCIpcCmd.newBuilder();
            builderIpc.setStrType("nutshell.appstore.Req");
            builderIpc.setProtoBuf(sendString);

            this.wsc.sendBinaryMessage(builderIpc.build().toByteArray());
            Logger.getLogger().d(TAG, "End send setSyncResults");
        } catch (Exception e) {
            // An exception partway through the loop can come after batches with endFlag 0 were
            // already sent; it is only logged.
            Logger.getLogger().e(TAG, "setSyncResults failed", e);
        }
    }
}
