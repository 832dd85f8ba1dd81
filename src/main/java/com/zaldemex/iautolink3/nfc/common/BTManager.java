/*
 * Keeps track of which devices are connected over the A2DP and headset Bluetooth profiles, and
 * asks those profiles to connect or disconnect a device by MAC address. Every profile request goes
 * through listenerForProfile, which asks the adapter for a profile proxy. The proxy arrives later
 * in one of two ServiceListener callbacks. One callback refreshes the cached address lists and the
 * other invokes connect or disconnect by reflection. Both close the previously stored proxy under
 * a shared lock. A private HandlerThread runs the start-up query and the retry loop, while connect
 * and disconnect run once on an AsyncTask. The broadcast receiver drives retries, so
 * registerReceiver must be called for connectWithRetry to do more than one attempt.
 */
package com.zaldemex.iautolink3.nfc.common;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelUuid;

import com.zaldemex.iautolink3.AppLauncherApp;
import com.zaldemex.iautolinkpro.util.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 蓝牙管理器
 *
 */
public class BTManager
{
    public static final String BLUETOOTH_CONNECTION_CHANGED_ACTION = "com.zaldemex.iautolink.BLUETOOTH_CONNECTION_CHANGED_ACTION";
    public static final String BLUETOOTH_DEVICE_EXTRA = "BLUETOOTH_DEVICE_EXTRA";

    private static final String TAG = "BTManager";

    /**
     * RFCOMM service UUID used only by connectSPP when it opens its socket.
     */
    private static final UUID MY_UUID_SECURE = UUID.fromString("0000111E-0000-1000-8000-00805F9B34FB");

    /**
     * Created eagerly when the class loads, so the worker thread below is started at that moment.
     */
    private static BTManager instance = new BTManager();
    private static BluetoothAdapter adapter = BTHelper.getAdapter();

    /**
     * The most recently received profile proxy and its profile id, guarded by lock; each
     * onServiceConnected closes the stored proxy before replacing it, so only one proxy is stored
     * at a time.
     */
    private BluetoothProfile bluetoothProfile;
    private int profile;

    /**
     * The pending start-up query, kept so that start and stop can remove it from the worker
     * handler.
     */
    private Runnable runnable;

    /**
     * Upper-cased MAC addresses last reported connected for each profile;
     * getDeviceConnectedProfiles matches them by exact string comparison, so callers must pass
     * upper-case addresses.
     */
    private List<String> a2dpDeviceList = new ArrayList<String>();
    private List<String> headsetDeviceList = new ArrayList<String>();

    /**
     * Serializes both ServiceListener callbacks around closing the old proxy and storing the new
     * one.
     */
    private Object lock = new Object();

    /**
     * Retry state: the mode is true from connectWithRetry until stopConnectRunnable runs, and each
     * failure flag records that its profile went from CONNECTING to DISCONNECTED during the
     * current attempt.
     */
    private boolean connectRetryMode = false;
    private boolean connectHeadsetFailed = false;
    private boolean connectA2DPFailed = false;
    /**
     * Default delay before a retry; connectWithRetry overwrites it with its own interval.
     */
    private long connectRetryInterval = 1000; //millis seconds
    private String connectMacAddress = null;
    /**
     * Guards the retry mode and flags in connectWithRetry, connectRunnable and
     * stopConnectRunnable.
     */
    private Object connectRetryLock = new Object();

    /**
     * One-shot listener made for each connect or disconnect request; it acts on the proxy for
     * whichever profile it was registered for, using the MAC address and direction it was built
     * with.
     */
    private class ConnectServerListener implements BluetoothProfile.ServiceListener
    {
        private boolean disconnect = false;
        private String macAddress;

        public ConnectServerListener(String macAddress, boolean disconnect)
        {
            this.macAddress = macAddress;
            this.disconnect = disconnect;
        }

        @Override
        public void onServiceDisconnected(int profile)
        {
        }

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy)
        {
            String methodName;
            if (disconnect)
            {
                methodName = "disconnect";
            }
            else
            {
                methodName = "connect";
            }

            // The result of the invoked method is only logged; whether the device really connected
            // is learned later from the connection-state broadcasts.
            synchronized (lock)
            {
                Logger.getLogger().d(TAG, "onServiceConnected start, profile: " + getProfileName(profile));
                // Releases the earlier proxy before storing this one; this callback and
                // deviceListener are the only places a stored proxy is closed.
                if (bluetoothProfile != null)
                {
                    Logger.getLogger().d(TAG, "\tclose profile: " + BTManager.this.profile);
                    adapter.closeProfileProxy(BTManager.this.profile, bluetoothProfile);
                }

                if (profile == BluetoothProfile.A2DP)
                {
                    BluetoothA2dp a2dp = (BluetoothA2dp) proxy;
                    try
                    {
                        // getRemoteDevice throws IllegalArgumentException for a malformed address;
                        // that exception and any reflection failure land in the catch below and
                        // are only logged.
                        BluetoothDevice device = adapter.getRemoteDevice(macAddress);
                        // The connect or disconnect method taking a BluetoothDevice is looked up
                        // by name at run time and invoked on the proxy.
                        Method method = BluetoothA2dp.class.getMethod(methodName, BluetoothDevice.class);
                        boolean succeed = (Boolean) method.invoke(a2dp, device);
                        Logger.getLogger().d(TAG, "\tInvoke A2DP " + methodName + ": " + succeed);
                    }
                    catch (Exception e)
                    {
                        Logger.getLogger().e(TAG, "\tA2DP device " + methodName + " failed", e);
                    }
                }
                else if (profile == BluetoothProfile.HEADSET)
                {
                    BluetoothHeadset headset = (BluetoothHeadset) proxy;
                    try
                    {
                        BluetoothDevice device = adapter.getRemoteDevice(macAddress);
                        Method method = BluetoothHeadset.class.getMethod(methodName, BluetoothDevice.class);
                        boolean succeed = (Boolean) method.invoke(headset, device);
                        Logger.getLogger().d(TAG, "\tInvoke Headset " + methodName + ": " + succeed);
                    }
                    catch (Exception e)
                    {
                        Logger.getLogger().e(TAG, "\tHeadSet device " + methodName + " failed", e);
                    }
                }

                // The proxy is stored even when the invocation failed, so the next callback still
                // closes it.
                bluetoothProfile = proxy;
                BTManager.this.profile = profile;
                Logger.getLogger().d(TAG, "onServiceConnected end");
            }
        }
    }

    /**
     * One attempt of the retry loop: it clears both failure flags and then requests A2DP and
     * headset connection for connectMacAddress. It never reposts itself; only the receiver reposts
     * it, after both profiles fail. If Bluetooth is off, the attempt is skipped and nothing
     * reposts it, so the loop idles until stopConnectRunnable ends it.
     */
    private Runnable connectRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (BTHelper.isBluetoothEnabled())
            {
                synchronized (connectRetryLock)
                {
                    connectHeadsetFailed = false;
                    connectA2DPFailed = false;
                }
                String macAddress = connectMacAddress;

                Logger.getLogger().d(TAG, "Bluetooth connect start: " + macAddress);
                connectA2DP(macAddress, false);
                connectHeadSet(macAddress, false);
                Logger.getLogger().d(TAG, "Bluetooth connect end");
            }
        }
    };

    /**
     * Ends retry mode; removing connectRunnable also cancels a retry already queued with a delay.
     */
    private Runnable stopConnectRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            synchronized (connectRetryLock)
            {
                workHandler.removeCallbacks(connectRunnable);
                connectRetryMode = false;
                connectHeadsetFailed = false;
                connectA2DPFailed = false;
            }

        }
    };

    /**
     * Shared listener that refreshes the cached address list of the profile it receives; it is
     * used by start and after every connect or disconnect broadcast for A2DP or the headset.
     */
    private BluetoothProfile.ServiceListener deviceListener = new BluetoothProfile.ServiceListener()
    {
        @Override
        public void onServiceDisconnected(int profile)
        {
        }

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy)
        {
            synchronized (lock)
            {
                Logger.getLogger().d(TAG, "onServiceConnected start, profile: " + getProfileName(profile));
                if (bluetoothProfile != null)
                {
                    Logger.getLogger().d(TAG, "\tcloseProfileProxy profile: " + getProfileName(BTManager.this.profile));
                    adapter.closeProfileProxy(BTManager.this.profile, bluetoothProfile);
                }

                // A fresh list replaces the old one, so devices that are no longer connected drop
                // out; addresses are upper-cased with the default locale to match lookups.
                List<String> deviceList = new ArrayList<String>();
                for (BluetoothDevice device : proxy.getConnectedDevices())
                {
                    Logger.getLogger().d(TAG, "\tConnected device: " + device.toString());
                    deviceList.add(device.getAddress().toUpperCase(Locale.getDefault()));
                }

                if (profile == BluetoothProfile.A2DP)
                {
                    a2dpDeviceList = deviceList;
                }
                else if (profile == BluetoothProfile.HEADSET)
                {
                    headsetDeviceList = deviceList;
                }

                bluetoothProfile = proxy;
                BTManager.this.profile = profile;
                Logger.getLogger().d(TAG, "onServiceConnected end");
            }
        }
    };

    /**
     * Filled with five actions in the constructor and used by registerReceiver.
     */
    private IntentFilter intentFilter = new IntentFilter();
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            Logger.getLogger().d(TAG, "Broadcast received: " + action);
            if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action))
            {
                // Adapter-level connection changes are only logged and do not affect the retry
                // loop.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
                int previousState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_CONNECTION_STATE, -1);
                Logger.getLogger().d(TAG, "\tstate = " + state);
                Logger.getLogger().d(TAG, "\tprevious state = " + previousState);
            }
            else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action))
            {
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);

                Logger.getLogger().d(TAG, "\tstate = " + state);
                // When either profile connects, the cached list is refreshed and the retry loop
                // ends. removeCallbacks first also drops the delayed timeout post, so
                // stopConnectRunnable runs only once.
                if (state == BluetoothProfile.STATE_CONNECTED)
                {
                    listenerForProfile(BluetoothProfile.HEADSET, deviceListener);
                    if (connectRetryMode)
                    {
                        workHandler.removeCallbacks(stopConnectRunnable);
                        workHandler.post(stopConnectRunnable);
                    }
                }
                else if (state == BluetoothProfile.STATE_DISCONNECTED)
                {
                    listenerForProfile(BluetoothProfile.HEADSET, deviceListener);
                    if (connectRetryMode)
                    {
                        int previousState = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, -1);
                        // Only a DISCONNECTED that follows CONNECTING counts as a failed attempt.
                        // For example, if the headset fails first, its flag is set and the code
                        // waits. When A2DP then fails, its branch sees the headset flag, clears
                        // both flags and reposts connectRunnable after connectRetryInterval.
                        if (previousState == BluetoothProfile.STATE_CONNECTING)
                        {
                            connectHeadsetFailed = true;
                            if (connectA2DPFailed)
                            {
                                connectHeadsetFailed = false;
                                connectA2DPFailed = false;
                                workHandler.postDelayed(connectRunnable, connectRetryInterval);
                            }
                        }
                    }
                }
            }
            else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action))
            {
                // Mirror of the headset branch with the two failure flags swapped, so a retry is
                // queued by whichever profile fails second.
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);

                Logger.getLogger().d(TAG, "\tstate = " + state);
                if (state == BluetoothProfile.STATE_CONNECTED)
                {
                    listenerForProfile(BluetoothProfile.A2DP, deviceListener);
                    if (connectRetryMode)
                    {
                        workHandler.removeCallbacks(stopConnectRunnable);
                        workHandler.post(stopConnectRunnable);
                    }
                }
                else if (state == BluetoothProfile.STATE_DISCONNECTED)
                {
                    listenerForProfile(BluetoothProfile.A2DP, deviceListener);
                    if (connectRetryMode)
                    {
                        int previousState = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, -1);
                        if (previousState == BluetoothProfile.STATE_CONNECTING)
                        {
                            connectA2DPFailed = true;
                            if (connectHeadsetFailed)
                            {
                                connectHeadsetFailed = false;
                                connectA2DPFailed = false;
                                workHandler.postDelayed(connectRunnable, connectRetryInterval);
                            }
                        }
                    }
                }
            }
            else if (BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals(action))
            {
                // Audio and playback state changes are only logged.
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                if (state == BluetoothHeadset.STATE_AUDIO_CONNECTED)
                {
                    Logger.getLogger().d(TAG, "BluetoothHeadset audio connected");
                }
                else if (state == BluetoothHeadset.STATE_AUDIO_DISCONNECTED)
                {
                    Logger.getLogger().d(TAG, "BluetoothHeadset audio disconnected");
                }
            }
            else if (BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED.equals(action))
            {
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                if (state == BluetoothA2dp.STATE_PLAYING)
                {
                    Logger.getLogger().d(TAG, "BluetoothA2dp playing");
                }
                else if (state == BluetoothA2dp.STATE_NOT_PLAYING)
                {
                    Logger.getLogger().d(TAG, "BluetoothA2dp not playing");
                }
            }
        }
    };

    /**
     * Worker thread that runs start-up queries and the retry loop in posting order.
     */
    private HandlerThread workHandlerThread = new HandlerThread("Bluetooth Manager Thread");
    private Handler workHandler;

    public static BTManager getInstance()
    {
        return instance;
    }

    /**
     * The thread must be started before getLooper, which returns null for a thread that is not
     * alive.
     */
    private BTManager()
    {
        workHandlerThread.start();
        workHandler = new Handler(workHandlerThread.getLooper());

        intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        intentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED);
    }

    /**
     * 注册蓝牙事件
     *
     * @param context 应用程序上下文
     */
    public void registerReceiver(final Context context)
    {
        // Without this registration no retry is ever reposted and the cached lists refresh only
        // through start.
        context.registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * 注销蓝牙事件
     *
     * @param context 应用程序上下文
     */
    public void unregisterReceiver(final Context context)
    {
        // Android throws IllegalArgumentException if the receiver is not currently registered.
        context.unregisterReceiver(broadcastReceiver);
    }

    /**
     * 获取对应设备连接的蓝牙配置文件
     *
     * @param macAddress 设备物理地址
     * @return 蓝牙配置文件列表
     */
    public int[] getDeviceConnectedProfiles(String macAddress)
    {
        // Answers from the cached lists rather than a live query, so the result is current only
        // after start or a connection broadcast has refreshed them. HEADSET is added before A2DP:
        // a device in both lists gives [HEADSET, A2DP], and Bluetooth being off gives an empty
        // array.
        Logger.getLogger().d(TAG, "getDeviceConnectedProfile macAddress: " + macAddress);
        List<Integer> profileList = new ArrayList<Integer>();
        if (BTHelper.isBluetoothEnabled())
        {
            if (headsetDeviceList.contains(macAddress))
            {
                profileList.add(BluetoothProfile.HEADSET);
            }
            if (a2dpDeviceList.contains(macAddress))
            {
                profileList.add(BluetoothProfile.A2DP);
            }
        }

        int[] profiles = new int[profileList.size()];
        for (int i = 0; i < profileList.size(); i++)
        {
            profiles[i] = profileList.get(i);
        }

        return profiles;
    }

    /**
     * 蓝牙SPP连接
     *
     * @param macAddress 蓝牙物理地址
     * @return 是否连接成功
     */
    @SuppressLint("NewApi")
    private boolean connectSPP(String macAddress)
    {
        boolean connected = false;
        BluetoothDevice device = adapter.getRemoteDevice(macAddress);
        if (device != null)
        {
            try
            {
                Logger.getLogger().d(TAG, "Bluetooth SPP connect start, device: " + device.toString());
                // getUuids exists from API level 15 on, hence the version check; the UUIDs are
                // only logged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && device != null)
                {
                    ParcelUuid[] uuids = device.getUuids();
                    if (uuids != null)
                    {
                        for (ParcelUuid uuid : uuids)
                        {
                            Logger.getLogger().d(TAG, "\tsupported uuid: " + uuid.getUuid());
                        }
                    }
                }
                // connect blocks until the link is made or an exception is thrown; true is
                // returned only if it returns normally.
                BluetoothSocket socket = device.createRfcommSocketToServiceRecord(MY_UUID_SECURE);
                socket.connect();

                connected = true;
                Logger.getLogger().d(TAG, "Bluetooth SPP connect end");
            }
            catch (Exception e)
            {
                Logger.getLogger().e(TAG, "Bluetooth SPP connect failed", e);
            }
        }

        return connected;
    }

    /**
     * 蓝牙A2DP连接
     *
     * @param macAddress 蓝牙物理地址
     */
    private synchronized void connectA2DP(String macAddress, boolean disconnect)
    {
        // Synchronized on this manager, so requests from the AsyncTask and the worker thread are
        // issued one at a time; the actual connect happens later, in ConnectServerListener.
        if (BTHelper.isBluetoothEnabled())
        {
            Logger.getLogger().d(TAG, "Bluetooth A2DP connect start, device: " + macAddress);
            listenerForProfile(BluetoothProfile.A2DP, new ConnectServerListener(macAddress, disconnect));
            Logger.getLogger().d(TAG, "Bluetooth A2DP connect end");
        }
    }

    /**
     * 蓝牙HEADSET连接
     *
     * @param macAddress 蓝牙物理地址
     */
    private synchronized void connectHeadSet(String macAddress, boolean disconnect)
    {
        if (BTHelper.isBluetoothEnabled())
        {
            Logger.getLogger().d(TAG, "Bluetooth HeadSet connect start, device: " + macAddress);
            listenerForProfile(BluetoothProfile.HEADSET, new ConnectServerListener(macAddress, disconnect));
            Logger.getLogger().d(TAG, "Bluetooth HeadSet connect end");
        }
    }

    /**
     * 获得对应蓝牙服务配置
     *
     * @param profile  服务配置类型
     * @param listener 服务监听器
     * @return 是否获取成功
     */
    private boolean listenerForProfile(int profile, BluetoothProfile.ServiceListener listener)
    {
        // Uses the application context; a false result means the request failed at once, while
        // true means the listener will be called later.
        boolean succeeded = adapter.getProfileProxy(AppLauncherApp.getAppContext(), listener, profile);
        if (!succeeded)
        {
            Logger.getLogger().w(TAG, "getProfileProxy failed, profile: " + getProfileName(profile));
        }

        return succeeded;
    }

    /**
     * Readable profile name for logs; any profile other than A2DP or HEADSET is shown as its
     * number.
     */
    private String getProfileName(int profile)
    {
        String profileName;
        if (profile == BluetoothProfile.A2DP)
        {
            profileName = "A2DP";
        }
        else if(profile == BluetoothProfile.HEADSET)
        {
            profileName = "HEADSET";
        }
        else
        {
            profileName = String.valueOf(profile);
        }
        return profileName;
    }

    /**
     * 进入连接蓝牙设备循环模式
     *
     * @param macAddress    设备物理地址
     * @param timeout       循环模式持续时间
     * @param retryInterval 重试间隔
     */
    public void connectWithRetry(String macAddress, long timeout, long retryInterval)
    {
        // Ignored while a retry loop is already running. For example, timeout 10000 and interval
        // 2000 give a first attempt at once, a new attempt 2000 ms after each double failure, and
        // an end at 10 s or at the first profile connection, whichever comes first.
        synchronized (connectRetryLock)
        {
            if (!connectRetryMode)
            {
                connectRetryMode = true;
                connectRetryInterval = retryInterval;
                connectMacAddress = macAddress;
                workHandler.post(connectRunnable);
                workHandler.postDelayed(stopConnectRunnable, timeout);
            }
        }
    }

    /**
     * 连接蓝牙设备 异步
     *
     * @param macAddress 设备物理地址
     */
    public void connect(String macAddress)
    {
        // Single attempt with no retry; the outcome shows only in the broadcasts.
        controlConnect(macAddress, false);
    }

    /**
     * 断开蓝牙设备 异步
     *
     * @param macAddress 设备物理地址
     */
    public void disconnect(String macAddress)
    {
        controlConnect(macAddress, true);
    }

    /**
     * 管理连接或断开连接
     *
     * @param macAddress 设备物理地址
     * @param disconnect 是否断开连接
     */
    private void controlConnect(String macAddress, final boolean disconnect)
    {
        // Bluetooth is checked again inside the task because it may have been turned off before
        // the task runs.
        if (BTHelper.isBluetoothEnabled())
        {
            AsyncTask<String, Void, Void> connectTask = new AsyncTask<String, Void, Void>()
            {
                @Override
                protected Void doInBackground(String... params)
                {
                    try
                    {
                        if (BTHelper.isBluetoothEnabled())
                        {
                            // The task receives the address as its only parameter from execute
                            // below.
                            String macAddress = params[0];

                            Logger.getLogger().d(TAG, "Bluetooth connect start: " + macAddress);
                            connectA2DP(macAddress, disconnect);
                            connectHeadSet(macAddress, disconnect);
                            Logger.getLogger().d(TAG, "Bluetooth connect end");
                        }
                    }
                    catch (Exception e)
                    {
                        Logger.getLogger().w(TAG, "Bluetooth connect failed", e);
                    }
                    return null;
                }
            };
            connectTask.execute(macAddress);
        }
    }

    /**
     * 开启蓝牙服务
     */
    public void start()
    {
        // Removing the previous query first means repeated calls leave at most one start-up query
        // queued.
        if (runnable != null)
        {
            workHandler.removeCallbacks(runnable);
        }
        runnable = new Runnable()
        {
            @Override
            public void run()
            {
                if (BTHelper.isBluetoothEnabled())
                {
                    listenerForProfile(BluetoothProfile.A2DP, deviceListener);
                    listenerForProfile(BluetoothProfile.HEADSET, deviceListener);
                }
            }
        };
        workHandler.post(runnable);
    }

    /**
     * 停止蓝牙服务
     */
    public void stop()
    {
        // Only cancels a start-up query that has not run yet; the receiver, the retry mode and the
        // stored proxy are left as they are.
        if (runnable != null)
        {
            workHandler.removeCallbacks(runnable);
            runnable = null;
        }
    }

}
