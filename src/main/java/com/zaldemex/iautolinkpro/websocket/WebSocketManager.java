/*
 * Keeps one WebSocket link from the phone to an HU found over SSDP, retrying attempts that never
 * open and polling the HU once a second. connectSocket decides whether to skip, connect, or drop
 * and reconnect; the WebSocketConnectionHandler callbacks then update the shared connected,
 * connecting, connectTimes and serverInfo state and notify registered WebSocketListeners. Once
 * open, mHeartBeat sends QueryHUInfo until a ReturnHUInfo carrying the matching TransactionID
 * arrives, then QueryHUAlive. Replies are routed by OPCode: ReturnHUInfo reports a DeviceInfo and
 * may push the app white list, and HUAck resets the missed-beat counter. Every sent and received
 * message is also added to DataTransfer's row list.
 */
package com.zaldemex.iautolinkpro.websocket;

import android.os.Handler;

import com.zaldemex.iautolink.aidl.DeviceInfo;
import com.zaldemex.iautolink3.DataTransfer;
import com.zaldemex.iautolinkpro.download.WhiteListManager;
import com.zaldemex.iautolinkpro.ssdp.SSDPManager;
import com.zaldemex.iautolinkpro.util.JsonUtil;
import com.zaldemex.iautolinkpro.util.Logger;
import com.zaldemex.iautolinkpro.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WebSocketManager {
    
    private static final String TAG = "WebSocketManager";

    /**
     * Built at class initialisation, so mhandler below is a Handler on the Looper of whichever
     * thread first loads this class, and mHeartBeat always runs on that thread.
     */
    private static WebSocketManager instance = new WebSocketManager();
    
    /**
     * Of these codes, only ACK_ERRORCODE_SUCCESS is compared in this class, in onHUAckMessage.
     */
    public static final int ACK_ERRORCODE_SUCCESS  = 0;
    public static final int ACK_ERRORCODE_NOTSUPPORT = -16711680;
    public static final int ACK_ERRORCODE_NOTCORRECT = -16711679;
    public static final int ACK_ERRORCODE_VER_HIGH = -16711678;
    public static final int ACK_ERRORCODE_VER_LOW = -16711677;
    public static final int ACK_ERRORCODE_PROTOCOL_ERROR = -16711676;
    public static final int ACK_ERRORCODE_ANALYSIS_ERROR = -16711675;
    public static final int ACK_ERRORCODE_POI_ANALYZE_ERROR = -16711674;
    public static final int ACK_ERRORCODE_POI_SIZE_0 = -16711673;
    public static final int ACK_ERRORCODE_POI_SIZE_LARGE = -16711672;
    public static final int ACK_ERRORCODE_DEVICENO_NOMATCH = -16711671;
   
   
    /**
     * The HU currently targeted. It is assigned after the connect call returns without throwing,
     * and cleared in onClose when retries give up or an open link closes.
     */
    private SSDPManager.ServerInfo serverInfo;

    private final WebSocketConnection wsc = new WebSocketConnection();

    private boolean connected = false;// true when connected to hu
    private boolean connecting = false; // true while socket is trying to connect hu
    private boolean bFinishedRequestData = false;//已收到HU信息
    private int mTransactionID = 0;//通信重要编号

    /**
     * Number of retries made for a connection that has not opened yet; reset to 0 by onOpen and
     * whenever onClose stops retrying.
     */
    private int connectTimes = 0;

    private Handler mhandler = new Handler();
    
    //用来判断当前WS状态
    private int mSocketAlive = 0;//累加次数， 如果这个值超过一定次数则认为TCP协议断开
    /**
     * Used twice: as the missed-beat limit (30 one-second ticks, about 30 seconds without an
     * accepted HUAck) and as the retry bound, which allows at most 29 retries.
     */
    private static final int LOS_COUNT = 30;
    private static final int TIMER_DELAY_TASK = 1*1000;//每秒做一次处理
    
    private List<WebSocketListener> webSocketListenerList = new ArrayList<WebSocketListener>();
    
    private static final String PROTOCOL_VERSION = "1.0.1";

    
    private WebSocketManager() {

    }

    public static WebSocketManager getInstance() {
        return instance;
    }

    public synchronized void registerListener(WebSocketListener webSocketListener) {
        if (!webSocketListenerList.contains(webSocketListener)) {
            webSocketListenerList.add(webSocketListener);
        }
    }

    public synchronized void unregisterListener(WebSocketListener webSocketListener) {
        if (webSocketListenerList.contains(webSocketListener)) {
            webSocketListenerList.remove(webSocketListener);
        }
    }
    
    /**
     * Takes the last six hex digits of the MAC, e.g. "00:11:22:33:44:55" becomes "001122334455",
     * substring(6) is "334455", and 0x334455 gives 3359829. The result fits in 24 bits, so it is
     * never negative. Without a MAC, a random value in [0, 0x3FFFFFFF) is used.
     */
    private int makeTransactionID(String macAddress) {
        int transactionID;
        if (macAddress != null && macAddress.length() > 0){//mac地址非空则采用MAC地址生成transactionID
            transactionID = Integer.parseInt(macAddress.replace(":", "").substring(6), 16);
        }else{
            transactionID = new Random().nextInt(0x3FFFFFFF);
        }
        
        return transactionID;
    }
    
    private static final String WHITELISTADDRESS = "/miracast/appwhitelist";
    private static final int MAX_TRANSF_ROWS = 300;
    /**
     * Decision under the lock: already connected to the same MAC gives 0; without force, any
     * connected or connecting state gives 0; force while connected to another MAC gives 2; force
     * while connecting gives 0 for an equal serverInfo, else 2. Only when neither connected nor
     * connecting does operation stay 1.
     */
    public void connectSocket(SSDPManager.ServerInfo serverInfo, boolean force) {
        Logger.getLogger().d(TAG, "Try to connect(force=" + force +  "): " + serverInfo.toString());
        int operation = 1; // 0 -- no connect, 1 -- normal connect, 2 -- disconnect and connect

        synchronized (this) {
            if (connected && StringUtil.equals(this.serverInfo.getMacAddress(), serverInfo.getMacAddress())) {
                Logger.getLogger().d(TAG, "Already connected: " + this.serverInfo.toString());
                operation = 0;
            } else if (force == false && (connected || connecting)) {
                Logger.getLogger().d(TAG, "Already connected: " + this.serverInfo.toString());
                operation = 0;

            } else if (force && connected) {
                Logger.getLogger().d(TAG, "Disconnect current connection");
                operation = 2;
            } else if (force && connecting) {
                if (serverInfo.equals(this.serverInfo)) {
                    Logger.getLogger().d(TAG, "Already connecting: " + this.serverInfo.toString());
                    operation = 0;
                } else {
                    operation = 2;
                }
            }
        }

        switch (operation) {
            case 0: {
                // 已经连接或正在连接，不需要做任何处理
                break;
            }
            case 1: {
            boolean connectResult = connectSocket(serverInfo.getIp(), serverInfo.getPort());
            if (connectResult) {
                this.serverInfo = serverInfo;
            }
                break;
            }
            case 2: {
                // An attempt in progress gets half a second before disconnectWebSocket clears
                // connecting and fails the connection.
                if (connecting) {
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                    }
                }

                // 先关闭旧的连接
                disconnectWebSocket();
                // Success only means the connect call did not throw. Whether the link opened is
                // reported later through onOpen or onClose.
                boolean connectResult = connectSocket(serverInfo.getIp(), serverInfo.getPort());
                if (connectResult) {
                    this.serverInfo = serverInfo;
                }
                break;
            }
        }
          
    }

    private boolean connectSocket(String ip, String port) {
        boolean bRet = false;
        try {
            String address = "ws://" + ip + ":" + port + WHITELISTADDRESS;
            connecting = true;
            wsc.connect(address, webSocketConnectionHandler);
            bRet = true;
        } catch (WebSocketException e) {
            Logger.getLogger().e(TAG, "ConnectSocket failed", e);
        }
        return  bRet;
    }

    public void disconnectWebSocket() {
        Logger.getLogger().i(TAG, "diconnect WebSocket now");
        // The heartbeat is removed first so it cannot send, or count toward a timeout, while the
        // connection closes. An attempt still connecting is ended, not retried by onClose. 1000 is
        // the WebSocket normal-closure code.
        mhandler.removeCallbacks(mHeartBeat);// 先取消心跳
        connecting = false;
        wsc.failConnection(1000, null);
    }

    /**
     * @return the connected
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * Callback sink passed to every wsc.connect call; its methods keep the shared state in step
     * with the socket.
     */
    WebSocketConnectionHandler webSocketConnectionHandler = new WebSocketConnectionHandler() {

        @Override
        public void onClose(int code, String reason) {
            Logger.getLogger().d(TAG, "WebSocketConnectionHandler onClose");
            int operation = 0; // 0 -- nothing, 1 -- retry connection, 2 -- notify WebSocketState
            synchronized (WebSocketManager.this) {
                // The value is captured before it is cleared, because after disconnectWebSocket it
                // is already false and no retry must follow.
                boolean attempting = WebSocketManager.this.connecting;
                WebSocketManager.this.connecting = false;
                if (!WebSocketManager.this.connected) {
                    // A connection that never opened is retried up to LOS_COUNT - 1 times. After
                    // that, or when disconnectWebSocket ended the attempt, the target is dropped
                    // and the count restarts.
                    if (attempting && WebSocketManager.this.connectTimes < LOS_COUNT - 1) {
                        operation = 1;
                        Logger.getLogger().i(TAG, "Retry connect: " + serverInfo.toString());
                        WebSocketManager.this.connectTimes ++;
                    } else {
                        operation = 0;
                        Logger.getLogger().i(TAG, "Retry connect " + WebSocketManager.this.connectTimes + " times, failed: " + serverInfo.toString());
                        WebSocketManager.this.connectTimes = 0;
                        WebSocketManager.this.serverInfo = null;
                    }
                }else {
                    operation = 2;

                    WebSocketManager.this.connected = false;
                    WebSocketManager.this.connectTimes = 0;// 断开时，连接次数置0；
                    WebSocketManager.this.mSocketAlive = 0;
                    Logger.getLogger().i(TAG, "Disconnected: " + serverInfo.toString());
                    WebSocketManager.this.serverInfo = null;
                }
            }

            // The retry runs outside the lock and relies on serverInfo still holding the target,
            // which the retry branch leaves untouched.
            if (operation == 1) {
                connectSocket(serverInfo.getIp(), serverInfo.getPort());
            }
            else if (operation == 2) {
                // The heartbeat is stopped before listeners hear of the disconnect, so no further
                // QueryHUAlive is attempted on the closed socket.
                mhandler.removeCallbacks(mHeartBeat);
                for (WebSocketListener listener: webSocketListenerList) {
                    listener.onDisconnected();
                }
            }
        }

        @Override
        public void onOpen() {
            Logger.getLogger().d(TAG, "WebSocketConnectionHandler onOpen");
            synchronized (WebSocketManager.this) {
                WebSocketManager.this.connecting = false;
                WebSocketManager.this.connected = true;
                WebSocketManager.this.connectTimes = 0;// 重置计数
                // Resetting bFinishedRequestData makes the first heartbeat ticks send QueryHUInfo
                // instead of QueryHUAlive.
                WebSocketManager.this.bFinishedRequestData = false;//重置状态，开始请求HU信息
                WebSocketManager.this.mSocketAlive = 0;//重置心跳包
                WebSocketManager.this.mTransactionID = makeTransactionID(serverInfo.getMacAddress());//产生transactionID
                Logger.getLogger().i(TAG, "Connected: " + serverInfo.toString());
            }

            // Posting without delay sends the first QueryHUInfo at once; each tick then
            // reschedules itself.
            mhandler.post(mHeartBeat);

            for (WebSocketListener listener: webSocketListenerList) {
                listener.onConnected();
            }

        }

        @Override
        public void onBinaryMessage(byte[] payload) {
            // Bytes are decoded with the platform default charset and then handled exactly like a
            // text frame.
            String msg = new String(payload);
            onTextMessage(msg);
        }

        @Override
        public void onRawTextMessage(byte[] payload) {
            Logger.getLogger().w(TAG, "onRawTextMessage size = " + payload.length);
        }

        @Override
        public void onTextMessage(String payload) {
            WebSocketManager.this.handleWebSocketMessage(payload);
        }
    };

    /**
     * 向设备发送数据
     */
    private void sendQueryHUInfo() {
        // Carries mTransactionID, which onReturnHUInfoMessage requires the reply to echo before it
        // accepts the HU information.
        JSONObject object = new JSONObject();
        try {
            object.put("OPCode", "QueryHUInfo");
            object.put("ProtocolVersion", PROTOCOL_VERSION);
            object.put("TransactionID", mTransactionID);
            sendTextMessage(object.toString());
        } catch (JSONException e) {
            Logger.getLogger().e(TAG, "send QueryHUInfo failed", e);
        }
    }

    /**
     * 查询心跳信息
     */
    private void sendHeartBeat() {
        JSONObject object = new JSONObject();
        try {
            // Heartbeats use the fixed string "7777" rather than mTransactionID, and the matching
            // HUAck is recognised only by AckOPCode.
            object.put("TransactionID", "7777");
            object.put("OPCode", "QueryHUAlive");

            sendTextMessage(object.toString());
        } catch (JSONException e) {
            Logger.getLogger().e(TAG, "send heart beat failed", e);
        }
    }

    /**
     * strSend must parse as a JSON object; OPCode, TransactionID and DeviceNo are then added to
     * it, replacing any keys of the same name. A parse failure or a null string is caught and only
     * logged.
     */
    public void sendWhiteList(String deviceNo, String strSend) {
        JSONObject object = new JSONObject();
        try {
            object = new JSONObject(strSend);
            object.put("OPCode", "PushAppWhiteList");
            object.put("TransactionID", mTransactionID);
            object.put("DeviceNo", deviceNo);
            sendTextMessage(object.toString());
        } catch (Exception e) {
            Logger.getLogger().e(TAG, "Send white list information failed", e);
        }
    }

    /**
     * 向设备发送前台APP信息
     * @param appID 前台应用的包名
     * @param appVersion 前台应用的版本号
     */
    public void sendForegroundAppInfo(String appID, String appVersion) {
        try {
            JSONObject object = new JSONObject();
            // Uses a fixed numeric TransactionID of 1111; its HUAck resets the missed-beat counter
            // without any check of ErrorCode.
            object.put("TransactionID", 1111);
            object.put("OPCode", "NotifyActivedAppChanged");

            object.put("AppID", appID);
            object.put("AppVersion", appVersion);

            sendTextMessage(object.toString());
        } catch (Exception e) {
            Logger.getLogger().e(TAG, "Send foreground application information failed", e);
        }
    }
    /**
     * Messages are dropped silently while not connected. Only messages that were handed to wsc are
     * logged and recorded in the transfer list.
     */
    public synchronized void sendTextMessage(String msg) {
        Logger.getLogger().d(TAG, "Try to send: " + msg);

        if (connected) {
            wsc.sendTextMessage(msg);
            Logger.getLogger().i(TAG, "Sent: " + msg);
            addTransfData("Sent: " + msg);
        }
    }

    /** Adds a row to the Data Transfer screen's list, which keeps the newest MAX_TRANSF_ROWS rows. */
    private synchronized void addTransfData(String row) {
        // Each row is the current Date text, then the "@#@" separator, then the message. Removing
        // index 0 drops the oldest row once one add pushes the size past the limit.
        DataTransfer.mTransfDataList.add(new Date() + "@#@" + row);
        if (DataTransfer.mTransfDataList.size() > MAX_TRANSF_ROWS) {
            DataTransfer.mTransfDataList.remove(0);
        }
    }
    
    /**
     * 计数，如果心跳连续LOS_COUNT次无回包，需要断开连接
     */
    private Runnable mHeartBeat = new Runnable() {
        @Override
        public void run() {
            Logger.getLogger().d(TAG, "Heart beat losed times: " + mSocketAlive);

            // The check happens before sending, so the 30th unanswered tick is followed by a
            // disconnect on the next tick. A tick that finds connected false neither sends nor
            // reschedules, which ends the loop.
            if (mSocketAlive >= LOS_COUNT && connected) {
                // 触发TCP断开连接事件
                Logger.getLogger().i(TAG, "Heart beat timeout, will disconnect");
                disconnectWebSocket();
            } else {
                if (connected) {
                    if (bFinishedRequestData) {
                        sendHeartBeat();// 发送心跳
                    } else {
                        sendQueryHUInfo();
                    }

                    // Every send counts as a miss until an accepted HUAck sets mSocketAlive back
                    // to 0.
                    mSocketAlive ++;
                    mhandler.postDelayed(mHeartBeat, TIMER_DELAY_TASK);
                }
            }
        }
    };

    private void handleWebSocketMessage(String jsonData) {
        if (jsonData == null) {
            return;
        }

        // Trimming the text lets jsonTokener.more() return false after the last value instead of
        // attempting to read trailing whitespace.
        jsonData = jsonData.trim();
        
        Logger.getLogger().i(TAG, "Received: " + jsonData);
        addTransfData("Received: " + jsonData);

        // One frame may hold several JSON objects back to back; the loop dispatches each in turn.
        // Any parse or cast failure, or an exception from a handler, ends the loop and is logged
        // with the whole frame.
        JSONTokener jsonTokener = new JSONTokener(jsonData);
        try {
            while (jsonTokener.more()) {
                JSONObject mainObj = (JSONObject) jsonTokener.nextValue();
                if (null == mainObj) {
                    return;
                }
                if (JSONObject.NULL.equals(mainObj)) {
                    return;
                }

                // OPCodes other than ReturnHUInfo and HUAck are only logged as warnings.
                String opCode = JsonUtil.getString(mainObj, "OPCode");
                if ("ReturnHUInfo".equals(opCode)) {
                    onReturnHUInfoMessage(mainObj);
                } else if ("HUAck".equals(opCode)) {
                    onHUAckMessage(mainObj);
                } else {
                    Logger.getLogger().w(TAG, "Unknown opCode: " + opCode);
                }
            }
        } catch (Exception e) {
            Logger.getLogger().e(TAG, "handleWebSocketMessage failed: " + jsonData, e);
        }
    }

    /**
     * JSON包含数据"ReturnHUInfo" 回包
     * @param mainObj
     */
    private void onReturnHUInfoMessage(JSONObject mainObj) throws Exception {
        // A missing or non-numeric TransactionID throws and is logged by handleWebSocketMessage. A
        // mismatched ID is ignored, so QueryHUInfo keeps being sent each second.
        int iTransactionID = mainObj.getInt("TransactionID");
        if (mTransactionID == iTransactionID) {
            bFinishedRequestData = true;//置为true，后续发送心跳
            String mCountryCode = JsonUtil.getString(mainObj, "CountryCode");
            String mDeviceNo = JsonUtil.getString(mainObj, "DeviceNo");
            String mDeviceName = JsonUtil.getString(mainObj, "DeviceName");
            String mLocaleCode = "1";//固定为1

            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.setCountry(mCountryCode);
            deviceInfo.setDeviceNo(mDeviceNo);
            deviceInfo.setRegion(mLocaleCode);
            // The IP and MAC come from the stored serverInfo, not from the message.
            deviceInfo.setDeviceIP(serverInfo.getIp());
            deviceInfo.setDeviceName(mDeviceName);
            deviceInfo.setMacAddress(serverInfo.getMacAddress());
            synchronized (WebSocketManager.this) {
                for (WebSocketListener listener: webSocketListenerList) {
                    listener.onDeviceInfoUpdated(deviceInfo);
                }
            }

            String strHuTimeStamp = JsonUtil.getString(mainObj, "LastDataTime");
            String strMobileTimeStamp =  WhiteListManager.getInstance().getUpdateDatetime();
            // The timestamps are compared as strings, so only equal-width digit strings compare in
            // time order. The list is pushed when the HU gives no LastDataTime or its value sorts
            // before the phone's.
            if(strHuTimeStamp != null && strHuTimeStamp.compareTo(strMobileTimeStamp) >= 0){
                //不需要更新白名单
                Logger.getLogger().i(TAG, "WhiteList doesn't need to update, timestamp(HU) = " + strHuTimeStamp + ", timestamp(Mobile) = " + strMobileTimeStamp);
            }else{
                Logger.getLogger().i(TAG, "WhiteList need to update, timestamp(HU) = " + strHuTimeStamp + ", timestamp(Mobile) = "
                        + strMobileTimeStamp);

                String send = WhiteListManager.getInstance().getWhiteListString();
                sendWhiteList(mDeviceNo, send);
            }
        }
    }

    /**
     * 处理"HUAck" 回包
     * @param mainObj
     */
    private void onHUAckMessage(JSONObject mainObj) throws Exception {
        // PushAppWhiteList and QueryHUInfo acks reset the counter only when ErrorCode is 0.
        // NotifyActivedAppChanged and QueryHUAlive acks reset it whatever they carry.
        try {
            String ackOpCode = JsonUtil.getString(mainObj, "AckOPCode");
            if ("PushAppWhiteList".equals(ackOpCode)) {
                int errorCode = mainObj.getInt("ErrorCode");
                if (errorCode == ACK_ERRORCODE_SUCCESS) {
                    mSocketAlive = 0;
                }
            } else if ("NotifyActivedAppChanged".equals(ackOpCode)) {
                mSocketAlive = 0;
            } else if ("QueryHUAlive".equals(ackOpCode)) {
                mSocketAlive = 0;
            } else if ("QueryHUInfo".equals(ackOpCode)) {
                int errorCode = mainObj.getInt("ErrorCode");
                if (errorCode == ACK_ERRORCODE_SUCCESS) {
                    mSocketAlive = 0;
                }
            }
        } catch (JSONException e) {
            Logger.getLogger().e(TAG, "handle HUAck failed", e);
        }
    }

    /**
     * Callbacks made on connect, disconnect and receipt of HU device information.
     * onDeviceInfoUpdated is called while holding the manager's lock, and the other two are called
     * without it.
     */
    public interface WebSocketListener {
        public void onConnected();
        public void onDisconnected();
        public void onDeviceInfoUpdated(DeviceInfo info);
    }

}
