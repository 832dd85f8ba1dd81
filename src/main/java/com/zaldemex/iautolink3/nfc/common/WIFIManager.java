/*
 * Turns on Wi-Fi and connects to a given network, and checks whether the link reached a target
 * access point by BSSID. One flow runs enableWifi with network details, waits for Wi-Fi to come
 * on, then calls connectWiFi; that prepares the saved configuration, registers the inner Broadcast
 * receiver and starts a ConnectThread that scans and calls enableNetwork until the receiver
 * reports the target BSSID or the time budget runs out. A second flow, connectWiFiWithRetry,
 * registers its own receiver and re-posts connection attempts on a main-looper Handler after each
 * disconnect or wrong access point, until the BSSID matches or a delayed stop runnable ends retry
 * mode. isBroadRegistered tracks only the Broadcast receiver, and connectRetryLock guards the
 * retry-mode fields. Hotspot (AP) queries call WifiManager methods found by reflection.
 */
package com.zaldemex.iautolink3.nfc.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.zaldemex.iautolink3.AppLauncherApp;
import com.zaldemex.iautolinkpro.util.Logger;
import com.zaldemex.iautolinkpro.util.StringUtil;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

public class WIFIManager {

  private static final String TAG = "WIFIManager";

  private WifiManager wifiManager;
  private Broadcast broadcast;
  /**
   * Shared between the worker thread and receiver callbacks. It is cleared by cancel, or by the
   * thread itself once it sees a connection to the target.
   */
  private volatile ConnectThread connectThread = null;

  /**
   * Budget in milliseconds for a ConnectThread. It is compared with summed sleep times, not
   * wall-clock time.
   */
  private long timeOut = 60000;

  /**
   * 表示广播是否注册
   */
  private boolean isBroadRegistered = false;

  /**
   * True from a successful connectWiFiWithRetry start until stopConnectRunnable runs. While it is
   * true, a second start returns false.
   */
  private boolean connectRetryMode = false;
  private int connectNetworkId = -1;
  /**
   * Target BSSID, upper-cased with the default locale; it stays null when no MAC was given.
   */
  private String connectMacAddress = null;
  private long connectRetryInterval = 1000;
  private Object connectRetryLock = new Object();
  /**
   * Holds only NETWORK_STATE_CHANGED and is used solely for broadcastReceiver in the retry flow.
   */
  private IntentFilter intentFilter = new IntentFilter();
  private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) { 
      final String action = intent.getAction();
      Logger.getLogger().d(TAG, "Received: " + action);
      
      if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) { 
        NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        
        if (networkInfo != null) {
          Logger.getLogger().d(TAG, "\tstate: " + networkInfo.getState().toString());
          
          if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
            String bssId = intent.getStringExtra(WifiManager.EXTRA_BSSID);
            Logger.getLogger().d(TAG, "\tbssid: " + bssId);
            
            WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
            Logger.getLogger().d(TAG, "\twinfiInfo: " + wifiInfo);
            // Only acts while retry mode is on, so a broadcast that arrives after stopping changes
            // nothing.
            if (connectRetryMode) {
              if (bssId != null) {
                // The BSSID is upper-cased with the default locale before comparison, as
                // connectMacAddress is when stored.
                bssId = bssId.toUpperCase(Locale.getDefault());
              }
              
              // For example, a stored "AA:BB:CC:DD:EE:FF" matches an intent BSSID
              // "aa:bb:cc:dd:ee:ff" after upper-casing. A match cancels the pending timeout stop
              // and posts the stop at once.
              if (StringUtil.equals(bssId, connectMacAddress)) {
                //connection succeeded, stop
                workHandler.removeCallbacks(stopConnectRunnable);
                workHandler.post(stopConnectRunnable);
              } else {
                //connected to another access point, retry
                workHandler.removeCallbacks(connectRunnable);
                // Dropping any queued retry first keeps a single pending attempt, however many
                // broadcasts arrive.
                workHandler.postDelayed(connectRunnable, connectRetryInterval);
              }
              
            }
          } else if (networkInfo.getState() == NetworkInfo.State.DISCONNECTED) {
            //check retry mode
            if (connectRetryMode) {
              Logger.getLogger().d(TAG, "\tconnect failed, retry");
              workHandler.removeCallbacks(connectRunnable);
              workHandler.postDelayed(connectRunnable, connectRetryInterval);
            }
          }
          
        }
      }
    }
  };
  
  /**
   * Bound to the main looper, so the connect and stop runnables run on the main thread.
   */
  private Handler workHandler = new Handler(Looper.getMainLooper());
  private Runnable connectRunnable = new Runnable() {
    @Override
    public void run() {
      // Checking connectRetryMode under the lock turns an attempt queued before a stop into a
      // no-op.
      synchronized (connectRetryLock) {
        if (connectRetryMode) {
          Logger.getLogger().d(TAG, "Try to connect (retry mode): " + connectNetworkId);
          // True only means the request was accepted. Whether the connection worked arrives later
          // as a network-state broadcast.
          boolean result = wifiManager.enableNetwork(connectNetworkId, true);
          if (!result) {
            Logger.getLogger().d(TAG, "enableNetwork faield, retry");
            workHandler.removeCallbacks(connectRunnable);
            // If the request is refused, the runnable reschedules itself after
            // connectRetryInterval.
            workHandler.postDelayed(this, connectRetryInterval);
          }
        }
      }
    }
  };

  private Runnable stopConnectRunnable = new Runnable() {
    @Override
    public void run() {
      synchronized (connectRetryLock) {
        Logger.getLogger().d(TAG, "Try to stop retry, connectRetryMode: " + connectRetryMode);
        // Ends the retry flow, either after the timeout passed to connectWiFiWithRetry or once the
        // target BSSID is seen.
        AppLauncherApp.getAppContext().unregisterReceiver(broadcastReceiver);
        connectRetryMode = false;
      }
    }
  };  

  
  public WIFIManager() {
    // getSystemService can return null on a device without Wi-Fi, which is what isWifiSupport
    // tests.
    wifiManager = (WifiManager) AppLauncherApp.getAppContext().getSystemService(Context.WIFI_SERVICE);
    broadcast = new Broadcast();
    intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
  }

  public boolean isWifiSupport() {
    return null != wifiManager;
  }

  public boolean isWifiEnabled() {
    return isWifiSupport() && wifiManager.isWifiEnabled();
  }

  public boolean enableWifi() {
    // 开启WIFI前先禁用AP
    this.disableAp();
    return wifiManager.setWifiEnabled(true);
  }

  /**
   * Stores the network details in the Broadcast receiver and listens only for WIFI_STATE_CHANGED.
   * Once Wi-Fi reports ENABLED, the receiver calls connectWiFi with those details. The prior
   * unregister keeps the receiver from being registered twice, and the return value only says
   * whether the enable request was accepted.
   */
  public boolean enableWifi(String ssid, String password, WIFICipherType cipherType, String mac) {
    // 开启WIFI前先禁用AP
    this.disableAp();
    unregisterBroad();
    // 广播注册
    broadcast.setInfo(ssid, password, cipherType, mac);
    IntentFilter filter = new IntentFilter();
    filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
    AppLauncherApp.getAppContext().registerReceiver(broadcast, filter);
    isBroadRegistered = true;
    return wifiManager.setWifiEnabled(true);
  }

  public boolean disableWifi() {
    return wifiManager.setWifiEnabled(false);
  }

  /**
   * Try to disable AP mode
   * 
   * @return
   */
  public Boolean disableAp() {
    Boolean isClose = false;
    try {
      // Looks up a public hidden method by name and parameter types, passing a null configuration
      // and false. Any failure, such as a missing method, is logged and the result is false.
      Method method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class,
          boolean.class);
      isClose = (Boolean) method.invoke(wifiManager, (WifiConfiguration) null, false);
    } catch (Exception e) {
      Logger.getLogger().e(TAG, "disableAp failed", e);
    }
    return isClose;
  }

  /**
   * Get AP configuration
   * 
   * @return
   */
  public WifiConfiguration getWifiApConfiguration() {
    // Matches by name only among methods declared on the instance's runtime class, so the first
    // overload found is used.
    Method method = getWifiManagerMethod("getWifiApConfiguration", wifiManager);
    if (null != method) {
      try {
        return (WifiConfiguration) method.invoke(wifiManager);
      } catch (Exception e) {
        Logger.getLogger().e(TAG, "invoke method error", e);
      }
    }
    return null;
  }

  /**
   * Get WifiManager method
   * 
   * @param methodName
   * @param instance
   * @return
   */
  private Method getWifiManagerMethod(String methodName, WifiManager instance) {
    Method[] methods = instance.getClass().getDeclaredMethods();
    for (Method method : methods)
      if (method.getName().equals(methodName))
        return method;
    return null;
  }

  /**
   * 通过设置SSID得到当前wifi的WifiConfiguration
   * 
   * @param ssid
   * @return
   */
  private WifiConfiguration getConfigBySSID(String ssid) {
    // Match is exact, so callers pass the quoted form produced by addQuote, since saved
    // configurations hold SSIDs in quotes.
    List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
    // null while Wi-Fi is off.
    if (existingConfigs == null)
      return null;
    for (WifiConfiguration existingConfig : existingConfigs) {
      if ((existingConfig.SSID).equals(ssid)) {
        return existingConfig;
      }
    }
    return null;
  }

  /**
   * Create wifi info
   * 
   * @param ssid
   * @param password
   * @param cipherType
   * @return
   */
  private WifiConfiguration createWifiInfo(String ssid, String password, WIFICipherType cipherType) {
    WifiConfiguration config = new WifiConfiguration();
    config.SSID = ssid;
    // The system then probes for the network by name, even if it does not broadcast its SSID.
    config.hiddenSSID = true;
    config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
    config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
    config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
    config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
    config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
    config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
    config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
    config.status = WifiConfiguration.Status.ENABLED;
    // IEEE8021X and UNKOWN set no key-management bit here, and only the PSK and EAP types store
    // the password.
    if (cipherType == WIFICipherType.NONE) {
      config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
    } else if (cipherType == WIFICipherType.WPA_PSK || cipherType == WIFICipherType.WPA2_PSK) {
      config.preSharedKey = password;
      config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
    } else if (cipherType == WIFICipherType.WPA_EAP) {
      config.preSharedKey = password;
      config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
    }
    return config;
  }

  /**
   * Returns true once retry mode has started, and false if it is already running or no
   * configuration id could be obtained. For example, with timeout 30000 and retryInterval 1000,
   * the first attempt is queued at once. Each DISCONNECTED broadcast or connection to another
   * access point queues another attempt one second later, until the BSSID matches or 30 s pass.
   */
  public boolean connectWiFiWithRetry(String ssid, String password, WIFICipherType cipherType, String macAddress, long timeout, long retryInterval) {
    synchronized (connectRetryLock) {
      Logger.getLogger().d(TAG, "connectWIFIWithRetry: ssid=" + ssid + ", cipherType=" + cipherType + ", connectRetryMode=" + connectRetryMode);
      if (!connectRetryMode) {
        connectRetryMode = true;
        connectRetryInterval = retryInterval;
        // The receiver is registered before the configuration is prepared, so a failure below must
        // unregister it and clear the mode again.
        AppLauncherApp.getAppContext().registerReceiver(broadcastReceiver, intentFilter);

        // 1)创建连接配置
        ssid = addQuote(ssid);
        password = addQuote(password);
        int netId = prepareConfiguration(ssid, password, cipherType);
        if (netId == -1) {
          AppLauncherApp.getAppContext().unregisterReceiver(broadcastReceiver);
          connectRetryMode = false;
          return false;
        }

        //记录当前配置ID和目标设备BSSD地址
        connectNetworkId = netId;
        connectMacAddress = macAddress == null ? null : macAddress.toUpperCase(Locale.getDefault());
        
        //发起连接
        workHandler.removeCallbacks(connectRunnable);
        // The first attempt is queued rather than run here, and it takes the lock again when it
        // runs.
        workHandler.post(connectRunnable);
        
        //延迟后停止重连
        workHandler.removeCallbacks(stopConnectRunnable);
        // The stop is posted with the timeout delay, so retry mode ends at the latest after
        // timeout milliseconds.
        workHandler.postDelayed(stopConnectRunnable, timeout);
        
        return true;
      }
      
      return false;  
    }
  }
  /**
   * 连接WIFI
   * 
   * @param ssid
   * @param password
   * @param cipherType
   * @return
   */
  public boolean connectWiFi(String ssid, String password, WIFICipherType cipherType, String mac) {
    // Returns false when Wi-Fi is off or no configuration id can be obtained. True only means a
    // connect thread was started, not that a connection exists.
    Logger.getLogger().d(TAG, "connectWiFi: ssid=" + ssid + ", cipherType=" + cipherType);
    if (!isWifiEnabled()) {
      return false;
    }

    // 1)创建连接配置
    String quotedSsid = addQuote(ssid);
    String quotedPassword = addQuote(password);
    int netId = prepareConfiguration(quotedSsid, quotedPassword, cipherType);
    Logger.getLogger().w(TAG, "netId:" + netId);
    if (netId == -1) {
      return false;
    }

    // Re-registers the Broadcast receiver for network-state changes only. setMac also resets its
    // remembered last state to DISCONNECTED.
    unregisterBroad();
    this.broadcast.setMac(mac);
    IntentFilter filter = new IntentFilter();
    filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
    AppLauncherApp.getAppContext().registerReceiver(broadcast, filter);
    isBroadRegistered = true;
    Logger.getLogger().w(TAG, "Wifi connect thread start");
    // The old thread's loop ends after its current sleep. It also clears connectThread before the
    // new thread is stored.
    if (null != connectThread) {
      connectThread.cancel();
    }
    // The unquoted SSID is passed because the thread compares it with scan results, which carry no
    // quotes.
    connectThread = new ConnectThread(netId, ssid);
    connectThread.start();

    return true;
  }

  /**
   * netId
   * 
   * @param ssid
   * @param password
   * @param cipherType
   * @return -1:No configuration has occurred,
   */
  private int prepareConfiguration(String ssid, String password, WIFICipherType cipherType) {
    WifiConfiguration wifiConfig = this.getConfigBySSID(ssid);
    int netId;
    if (wifiConfig != null) {
      boolean isNeedUpdate = false;
      if (cipherType == WIFICipherType.NONE) {
        wifiConfig.allowedKeyManagement.clear();
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        isNeedUpdate = true;
      } else if (cipherType == WIFICipherType.WPA2_PSK || cipherType == WIFICipherType.WPA_PSK) {
        wifiConfig.allowedKeyManagement.clear();
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wifiConfig.preSharedKey = password;
        isNeedUpdate = true;
      } else if (cipherType == WIFICipherType.WPA_EAP) {
        wifiConfig.allowedKeyManagement.clear();
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
        wifiConfig.preSharedKey = password;
        isNeedUpdate = true;
      }
      if (isNeedUpdate) {
        Logger.getLogger().d(TAG, "update configuration");
        netId = wifiManager.updateNetwork(wifiConfig);
        // On API 23 and above, a failed update falls back to the existing configuration's id.
        if (Build.VERSION.SDK_INT > 22) {
          if (netId == -1) {
            netId = wifiConfig.networkId;
          }
        }
      } else {
        Logger.getLogger().d(TAG, "exist configuration");
        netId = wifiConfig.networkId;
      }

    } else {
      Logger.getLogger().d(TAG, "create configuration");
      wifiConfig = createWifiInfo(ssid, password, cipherType);
      netId = wifiManager.addNetwork(wifiConfig);
    }
    Logger.getLogger().d(TAG, "wifiConfig.status:" + wifiConfig.status);
    return netId;
  }

  /**
   * For example, abc and "abc both become "abc", a value already quoted at both ends is unchanged,
   * and null stays null.
   */
  private String addQuote(String str) {
    if (str != null) {
      String q = "\"";
      if (!str.startsWith(q))
        str = q + str;
      if (!str.endsWith(q))
        str = str + q;
    }
    return str;
  }

  /**
   * 判断设备是否已连接至WIFI
   * 
   * @param address
   *          设备mac地址
   * @return
   */
  public boolean isDeviceConnected(String address) {
    // True only when Wi-Fi is on, the supplicant state is COMPLETED and the BSSID equals address
    // ignoring case. A null address always gives false.
    if (isWifiEnabled()) {
      WifiInfo wifiinfo = wifiManager.getConnectionInfo();
      if (null != wifiinfo && null != address) {
        Logger.getLogger().i(TAG, "target address: " + address + ", current connect: " + wifiinfo.getBSSID());
        if (wifiinfo.getSupplicantState() == SupplicantState.COMPLETED) {
          return address.equalsIgnoreCase(wifiinfo.getBSSID());
        }
      }
    }
    return false;
  }

  /**
   * 获取热点加密类型
   * 
   * @return
   */
  public WIFICipherType getCipherType() {
    // Uses each enum code as a bit index into the hotspot configuration's key-management bits, and
    // the first set bit in enum order wins. For example, with only bit 1 set, the result is
    // WPA_PSK. With no bit set, or no configuration, the result is UNKOWN.
    WifiConfiguration cnf = this.getWifiApConfiguration();
    WIFICipherType cipherType = WIFICipherType.UNKOWN;
    if (null != cnf) {
      for (WIFICipherType type : WIFICipherType.values()) {
        if (cnf.allowedKeyManagement.get(type.getValue())) {
          cipherType = type;
          break;
        }
      }
    }
    Logger.getLogger().d(TAG, "cipherType: " + cipherType);
    return cipherType;
  }

  /**
   * Stops the connect-thread flow only. The retry flow's receiver and queued runnables are not
   * touched.
   */
  public void destroy() {
    if (connectThread != null) {
      connectThread.cancel();
    }
    unregisterBroad();
    this.broadcast = null;
  }

  /**
   * Thread state codes: 2 means connected to the target, so the thread exits; 1 means scan and try
   * again; 0, set by the thread itself, means wait for a broadcast.
   */
  private void setConnectState(boolean state) {
    if (connectThread != null) {
      if (state) {
        connectThread.setState(2);
      } else {
        connectThread.setState(1);
      }
    }
  }

  private class ConnectThread extends Thread {
    private int netId;
    private String ssid;
    private volatile int state;
    /**
     * Sleep in milliseconds used when the SSID is not in the scan results; otherwise each loop
     * sleeps 200 ms.
     */
    private final int scanTime;
    /**
     * Summed sleep time. At 200 ms per loop, a 60000 ms budget allows up to 300 passes.
     */
    private volatile long time;

    /**
     * create connect wifi Thread
     * 
     * @param netId
     *          network Id
     * @param ssid
     *          ssid to scan for
     */
    public ConnectThread(int netId, String ssid) {
      state = 1;
      scanTime = 1500;
      time = 0;
      this.netId = netId;
      this.ssid = ssid;
    }

    /**
     * save connect state
     * 
     * @param state
     */
    public void setState(int state) {
      this.state = state;
    }

    @Override
    public void run() {
      while (time < timeOut) {
        int sleepTime = 200;
        if (state == 2) {
          // Clears the shared reference only if it still points here, so a newer thread stays
          // reachable.
          if (connectThread == this)
            connectThread = null;
          break;
        }
        if (state == 1) {
          boolean isAvail = ssidIsAvail(ssid);
          Logger.getLogger().i(TAG, "ssid isAvail:" + isAvail);
          if (isAvail) {
            // Because of the &&, reconnect is skipped when enableNetwork refuses. After a
            // successful request, the thread waits in state 0 until the receiver sets 1 or 2.
            wifiManager.disconnect();
            boolean result = wifiManager.enableNetwork(netId, true) && wifiManager.reconnect();
            Logger.getLogger().i(TAG, " Wifi start connect: " + result + "\tnetId:" + netId);
            if (result) {
              Logger.getLogger().i(TAG, "Wifi connecting ");
              state = 0;
            }
          } else {
            sleepTime = scanTime;
          }
        }
        try {
          sleep(sleepTime);
        } catch (InterruptedException e) {
          Logger.getLogger().w(TAG, "wifi connect thread sleep error", e);
        }
        time += sleepTime;
        // On timeout the network-state receiver is removed as well; a thread cancelled for a newer
        // one leaves the newer one's receiver and reference alone.
        if (time >= timeOut && connectThread == this) {
          unregisterBroad();
          cancel();
        }
      }
    }

    /**
     * cancel thread
     */
    public void cancel() {
      // Setting time to the budget ends the loop after its current sleep. The shared reference is
      // cleared even when it points to another thread.
      time = timeOut;
      connectThread = null;
    }
  }

  private boolean ssidIsAvail(String ssid) {
    // Starts a scan but reads whatever results are already available, which can come from an
    // earlier scan.
    wifiManager.startScan();
    List<ScanResult> scanResult = wifiManager.getScanResults();
    for (ScanResult result : scanResult) {
      if (result.SSID.equals(ssid)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Has two roles: it waits for WIFI_STATE_CHANGED after enableWifi with details, and for
   * NETWORK_STATE_CHANGED during connectWiFi, and it feeds the outcome to the connect thread.
   */
  public class Broadcast extends BroadcastReceiver {
    /**
     * Previous network state, used to spot a drop from CONNECTING or DISCONNECTING to
     * DISCONNECTED.
     */
    private NetworkInfo.State lastWifiState = NetworkInfo.State.DISCONNECTED;
    private String ssid;
    private String password;
    private WIFICipherType cipherType;
    /**
     * 设备的mac地址
     */
    private String mac;

    public void setMac(String mac) {
      this.mac = mac;
      this.lastWifiState = NetworkInfo.State.DISCONNECTED;
    }

    public void setInfo(String ssid, String password, WIFICipherType cipherType, String mac) {
      this.ssid = ssid;
      this.password = password;
      this.cipherType = cipherType;
      setMac(mac);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
        setWifiState(intent);
      } else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
        setWifiEnable(intent);
      }

    }

    private void setWifiEnable(Intent intent) {
      int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
      Logger.getLogger().i(TAG, "wifistate:" + wifistate);
      if (wifistate == WifiManager.WIFI_STATE_ENABLED) {
        // Removed before connectWiFi registers this same receiver again with the network-state
        // filter.
        unregisterBroad();
        connectWiFi(this.ssid, this.password, this.cipherType, this.mac);
      } else if (wifistate == WifiManager.WIFI_STATE_DISABLED) {
        int preWifiState = intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
        // A fall to DISABLED straight from ENABLING counts as a failed enable, so the receiver
        // stops waiting.
        if (preWifiState == WifiManager.WIFI_STATE_ENABLING) {
          unregisterBroad();
        }
      }
    }

    private void setWifiState(Intent intent) {
      NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
      NetworkInfo.State state = info.getState();
      Logger.getLogger().i(TAG, "state:" + state);

      // A connection to the target BSSID ends the thread and removes the receiver. A connection
      // elsewhere sets state 1 so the thread tries again.
      if (state.equals(NetworkInfo.State.CONNECTED)) {
        if (isDeviceConnected(this.mac)) {
          WIFIManager.this.setConnectState(true);
          unregisterBroad();
        } else {
          WIFIManager.this.setConnectState(false);
        }
      } else if ((NetworkInfo.State.CONNECTING == lastWifiState || NetworkInfo.State.DISCONNECTING == lastWifiState)
          && NetworkInfo.State.DISCONNECTED == state) {
        WIFIManager.this.setConnectState(false);
      }
      lastWifiState = state;
    }
  }

  /**
   * The flag prevents a second unregister. A failure is logged and the flag is cleared anyway.
   */
  private void unregisterBroad() {
    if (isBroadRegistered) {
      try {
      AppLauncherApp.getAppContext().unregisterReceiver(broadcast);
      } catch (Exception e) {
        Logger.getLogger().e(TAG, "unregisterReceiver broadcast", e);
      }
      isBroadRegistered = false;
    }
  }
}
