/*
 * Connects callers to ExtScreenService over a bound Binder and shares one remote callback among
 * many in-process listeners. connectToService starts the service, registers a broadcast receiver
 * that can trigger a rebind, and then binds. ServiceConnectionImpl stores the IServiceCtrl proxy
 * in mService and registers IRemoteCallImpl, which fans each service event out to the
 * INetStatusListener list. Query and command methods forward to mService and fall back to a
 * default or do nothing while it is null or the call throws. disConnectFromService removes the
 * callback, binding and receiver once a bind was requested, and onServiceDisconnected rebinds
 * whenever a context is stored.
 */
package com.zaldemex.iautolink.aidl;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.zaldemex.iautolinkpro.service.ExtScreenService;
import com.zaldemex.iautolinkpro.util.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Service监听回调管理，此类用于重复给每个SDK实现此接口。
 */

public class AutoLinkServiceManager {
	private final static String TAG = "AutoLinkServiceManager";

	/**
	 * True from onServiceConnected until onServiceDisconnected or unBindSppService; bindSppService
	 * skips binding while it is set.
	 */
	private boolean bindService;

	/** Set when bindService is asked for, cleared when unBindSppService releases the binding. */
	private boolean bindRequested;

	private ServiceConnectionImpl serviceConnection = null;

	private IRemoteCallImpl mRemoteCall = null;

	/**
	 * Null until the first connection and again after onServiceDisconnected, which is why every
	 * forwarding method checks it first.
	 */
	private IServiceCtrl mService;

	private String packageName = null;

	private static AutoLinkServiceManager sInstance;

	/**
	 * Copy-on-write, so IRemoteCallImpl iterates over a snapshot while listeners are added or
	 * removed on other threads.
	 */
	private List<INetStatusListener> mNetListeners = new CopyOnWriteArrayList<INetStatusListener>();

	/**
	 * Application context kept by connectToService; checkBindState and onServiceDisconnected
	 * rebind with it and stay idle while it is null.
	 */
	private Context mContext = null;

	private static final String mBindFilterAction = "com.zaldemex.iautolink.BindFilter";

	private static final String mBindFilterCategory = "android.intent.category.BindFilter";

	private BroadcastReceiver mBindReceiver;

	private IntentFilter mBindFilter;

	/**
	 * Static, so the guard is shared across instances even though mBindReceiver belongs to one
	 * instance.
	 */
	private static boolean sBindReceiverRegistered = false;

	public synchronized static AutoLinkServiceManager Instance() {
		if (sInstance == null) {
			sInstance = new AutoLinkServiceManager();
		}
		return sInstance;
	}

	public AutoLinkServiceManager() {
		serviceConnection = new ServiceConnectionImpl();
		mRemoteCall = new IRemoteCallImpl();
	}

	/**
	 * Returns true without binding when already bound, otherwise the result of
	 * Context.bindService. A Service context supplies its class's simple name, an Activity or
	 * Application its package name; any other context leaves packageName unchanged.
	 */
	protected boolean bindSppService(Context context) {
		boolean result = true;
		if (!bindService) {
			if (context instanceof Service) {
				packageName = context.getClass().getSimpleName();
			} else if (context instanceof Activity
					|| context instanceof Application) {
				packageName = context.getPackageName();
			}
			// bind SPPService
			Intent intent = new Intent(context, ExtScreenService.class);
			// Set before the call so unBindSppService still releases the binding if bindService
			// returns false or onServiceConnected never arrives.
			bindRequested = true;
			if (!(context.bindService(intent, serviceConnection,
					Context.BIND_AUTO_CREATE))) {
				result = false;
			}
		}

		return result;
	}

	protected void unBindSppService(Context context) {
		// unbind service: also a binding still waiting for onServiceConnected, refused, or lost
		// with the service
		if (bindRequested) {

			// The callback is unregistered first, while the proxy can still reach the service; a
			// RemoteException is only logged, so unbinding continues.
			if (mService != null) {
				try {

					mService.unregisterCallback(mRemoteCall, packageName);

				} catch (RemoteException e) {
					Logger.getLogger().e(TAG, "unregisterCallback failed", e);
				}
			}

			bindService = false;
			bindRequested = false;
			context.getApplicationContext().unbindService(serviceConnection);
			unRegisterBindReceive(context);
		}
	}

	/**
	 * 与服务端的连接
	 * 
	 * @param contextin
	 * @return
	 */
	public boolean connectToService(Context contextin) {

		if (contextin == null) {
			return false;
		}

		Context context = contextin.getApplicationContext();
		mContext = context;

		/** 启动服务 **/
		final Intent intentService = new Intent(context, ExtScreenService.class);
		// Starting the service as well as binding it keeps the service running after this binding
		// is released.
		context.startService(intentService);

		if (mContext != null) {
			registerBindReceive(mContext);
		}

		// The result only says whether the bind request was accepted or a binding already existed;
		// mService is set later in onServiceConnected.
		return bindSppService(context);

	}

	/**
	 * 注册广播接收器
	 */
	public void registerBindReceive(Context contextin) {

		// The flag is set only after registerReceiver runs, so a null context leaves the receiver
		// unregistered and a later call builds a new one.
		if (!sBindReceiverRegistered) {

			mBindFilter = new IntentFilter();

			mBindFilter.addAction(mBindFilterAction);
			mBindFilter.addCategory(mBindFilterCategory);

			// Any broadcast matching both the action and the category triggers a reconnect check.
			mBindReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					// 判断是否连接状态
					checkBindState();
				}
			};

			if (contextin != null) {

				contextin.registerReceiver(mBindReceiver, mBindFilter);
				sBindReceiverRegistered = true;
			}
		}

	}

	/**
	 * 取消注册广播接收器
	 */
	public void unRegisterBindReceive(Context contextin) {
		// The flag is cleared so that registerBindReceive can register again later.
		if (sBindReceiverRegistered && (contextin != null)) {

			contextin.unregisterReceiver(mBindReceiver);
			sBindReceiverRegistered = false;
		}
	}

	/**
	 * 判断当前绑定服务状态是否已经结束
	 */
	protected void checkBindState() {

		// Acts only while not bound. A proxy whose binder fails pingBinder gets a direct rebind;
		// with no proxy, bindSppService recomputes packageName and records the bind request.
		if (!bindService) {
			if (mService != null) {

				if (!mService.asBinder().pingBinder() && mContext != null) {

					Intent intent = new Intent(mContext, ExtScreenService.class);
					mContext.bindService(intent, serviceConnection,
							Context.BIND_AUTO_CREATE);
				}

			} else {
				if (mContext != null) {

					bindSppService(mContext);
				}
			}
		}
	}

	/**
	 * 断开服务端的连接
	 * 
	 * @param contextin
	 */
	public void disConnectFromService(Context contextin) {
		if (contextin != null) {
			unBindSppService(contextin.getApplicationContext());
		}
	}

	/**
	 * 判断Service是否连接
	 * 
	 * @return isBindService Service是否连接
	 */
	public boolean isBindService() {
		return bindService;
	}

	/**
	 * 获得Service连接状态
	 * 
	 * @return state Service和Service内socket连接状态
	 */
	public int getSocketConenctState() {
		// Falls back to WEBSOCKET_DISCONNECT (2) when there is no proxy or the remote call fails.
		int state = AutoLinkServiceIF.WEBSOCKET_DISCONNECT;
		if (mService != null) {
			try {
				state = mService.getSocketConenctState();
			} catch (RemoteException e) {
				Logger.getLogger().e(TAG, "getSocketConenctState failed", e);

			}
		}
		return state;
	}

	public void connectSocket(String deviceMac) {

		if (mService != null) {
			try {
				mService.connectSocket(deviceMac);
			} catch (RemoteException e) {
				Logger.getLogger().e(TAG, "connectSocket failed", e);
			}
		}
	}

	public void disconnectSocket() {
		if (mService != null) {
			try {
				mService.disconnectSocket();
			} catch (RemoteException e) {
				Logger.getLogger().e(TAG, "disconnectSocket failed", e);
			}
		}
	}

	public void sendPOIInfoToNavi(String POIInfo) {
		if (mService != null) {
			try {
				mService.sendPOIInfoToNavi(POIInfo);
			} catch (RemoteException e) {
				Logger.getLogger().e(TAG, "sendPOIInfoToNavi failed", e);

			}
		}

	}

	public void notifyDownLoadWhiteList() {
		if (mService != null) {
			try {
				mService.notifyDownLoadWhiteList();
			} catch (RemoteException e) {
				Logger.getLogger().e(TAG, "notifyDownLoadWhiteList failed", e);
			}
		}
	}

	/**
	 * 注册监听接口
	 * 
	 * @param listener
	 */
	public boolean registerNetStateListener(INetStatusListener listener) {
		if (listener != null) {

			// Null and duplicate listeners are rejected with false; true means the listener was
			// appended.
			if (!mNetListeners.contains(listener)) {
				mNetListeners.add(listener);
				return true;
			}

		}
		return false;

	}

	/**
	 * 取消监听接口
	 * 
	 * @param listener
	 */
	public boolean unregisterNetListener(INetStatusListener listener) {
		if (listener != null) {

			// True only when the listener was present and removed.
			if (mNetListeners.isEmpty()) {
				return false;
			}

			if (mNetListeners.remove(listener)) {
				return true;
			}

		}
		return false;
	}

	public DeviceInfo getDeviceInfo() {
		// A fresh DeviceInfo is returned when unbound or on failure; otherwise the service's
		// result is returned as is, even null.
		DeviceInfo deviceInfo = new DeviceInfo();
		if (mService != null) {
			try {
				deviceInfo = mService.getDeviceInfo();
			} catch (RemoteException e) {
				Logger.getLogger().e(TAG, "getDeviceInfo failed", e);
			}
		}
		return deviceInfo;
	}

	public CertificationInfo getCertificationInfo() {
		// When unbound or on failure the caller gets a new CertificationInfo, whose strings are
		// empty and whose certified flag is false.
		CertificationInfo certificationInfo = new CertificationInfo();
		if (mService != null) {
			try {
				certificationInfo = mService.getCertificationInfo();
			} catch (RemoteException e) {
				Logger.getLogger().e(TAG, "getCertificationInfo failed", e);
			}
		}
		return certificationInfo;

	}

	public void setCertificationInfo(CertificationInfo certificationInfo) {
		if (mService != null) {
			try {
				mService.setCertificationInfo(certificationInfo);
			} catch (RemoteException e) {
				Logger.getLogger().e(TAG, "setCertificationInfo failed", e);
			}
		}
	}

	public void startIAutoLauncherCertification() {
		if (mService != null) {
			try {
				mService.startIAutoLauncherCertification();
			} catch (RemoteException e) {
				Logger.getLogger().e(TAG,
						"startIAutoLauncherCertification failed", e);
			}
		}
	}

	public void refreshAuthenticationASync() {

		if (mService != null) {
			try {
				mService.refreshAuthenticationASync();
			} catch (RemoteException e) {
				Logger.getLogger().e(TAG,
						"refreshAuthenticationASync failed", e);
			}
		}
	}

	public void refreshAuthenticationSync() {
		if (mService != null) {
			try {
				mService.refreshAuthenticationSync();
			} catch (RemoteException e) {
				Logger.getLogger().e(TAG, "refreshAuthenticationSync failed", e);
			}
		}
	}

	public void setUserConnectedFlag(boolean bUserConnectedFlag) {
		if (mService != null) {
			try {
				mService.setUserConnectedFlag(bUserConnectedFlag);
			} catch (RemoteException e) {
				Logger.getLogger().e(TAG, "setUserConnectedFlag failed", e);
			}
		}
	}

	public String getServerUrl() {
		String serverUrl = "";
		if (mService != null) {
			try {
				serverUrl = mService.getServerUrl();
			} catch (RemoteException e) {
				Logger.getLogger().e(TAG, "getServerUrl failed", e);
			}
		}
		return serverUrl;
	}

    public int[] getBTDeviceConnectedProfiles(String macAddress){
        // Null when unbound or on failure. This method and the three after it catch Exception, so
        // runtime errors from the call are logged instead of thrown.
        int[] profiles = null;
        if (mService != null) {
            try {
                profiles = mService.getBTDeviceConnectedProfiles(macAddress);
            }catch (Exception e){
                Logger.getLogger().e(TAG, "getDeviceConnectedProfile failed", e);
            }
        }
        return profiles;
    }

    public void connectBTWithRetry(String macAddress,long timeout,long retryInterval){
        if(mService != null){
            try {
                mService.connectBTWithRetry(macAddress,timeout,retryInterval);
            }catch (Exception e){
                Logger.getLogger().e(TAG,"connectBTWithRetry failed",e);
            }
        }
    }

    public boolean isHotspotEnabled() {
        if(mService != null)
        {
            try {
                return mService.isHotspotEnabled();
            }catch (Exception e) {
                Logger.getLogger().e(TAG, "isHotspotEnabled failed", e);
            }
        }

        // False also covers an unbound manager or a failed call, so callers cannot tell these from
        // a disabled hotspot.
        return false;
    }

    public boolean isHotspotDeviceConnected(String deviceID) {
        if(mService != null)
        {
            try {
                return mService.isHotspotDeviceConnected(deviceID);
            }catch (Exception e) {
                Logger.getLogger().e(TAG, "isHotspotDeviceConnected failed", e);
            }
        }
        return false;
    }

	/**
	 * Binder stub the service calls back into; each method passes the event to every listener in
	 * the order they were added.
	 */
	class IRemoteCallImpl extends IRemoteCall.Stub {

		@Override
		public void onReceiveServiceConnectState(int state, String strMessage)
				throws RemoteException {

			if (mNetListeners != null && mNetListeners.size() != 0) {
				for (INetStatusListener listener : mNetListeners) {
					listener.onReceiveServiceConnectState(state, strMessage);
				}
			}
		}

		@Override
		public void onConnectIAutoLinkService() throws RemoteException {

			if (mNetListeners != null && mNetListeners.size() != 0) {
				for (INetStatusListener listener : mNetListeners) {
					listener.onConnectIAutoLinkService();
				}
			}
		}

		@Override
		public void onDisonnectIAutoLinkService() throws RemoteException {
			if (mNetListeners != null && mNetListeners.size() != 0) {
				for (INetStatusListener listener : mNetListeners) {
					listener.onDisonnectIAutoLinkService();
				}
			}

		}

		@Override
		public void onReceiveDeviceInfo(DeviceInfo deviceInfo)
				throws RemoteException {
			if (mNetListeners != null && mNetListeners.size() != 0) {
				for (INetStatusListener listener : mNetListeners) {
					listener.onReceiveDeviceInfo(deviceInfo);
				}
			}
		}

		@Override
		public void onCertifiedResult(CertificationInfo result)
				throws RemoteException {

			if (mNetListeners != null && mNetListeners.size() != 0) {
				for (INetStatusListener listener : mNetListeners) {
					listener.onCertifiedResult(result);
				}
			}

		}

	}

	class ServiceConnectionImpl implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			// Marked bound before the null check, so even a null binder blocks further
			// bindSppService attempts.
			bindService = true;
			if (service != null) {

				mService = IServiceCtrl.Stub.asInterface(service);

				try {
					// Registers under packageName, then raises the connect event locally so
					// listeners hear of it at once; if registration throws, that local event is
					// skipped.
					mService.registerCallback(mRemoteCall, packageName);

					mRemoteCall.onConnectIAutoLinkService();
				} catch (RemoteException e) {
					Logger.getLogger().e(TAG, "registerCallback failed", e);
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Logger.getLogger().d(TAG, "onServiceDisconnected");
			bindService = false;
			// Drops the proxy so forwarding methods return defaults, tells listeners, then rebinds
			// with the stored context; bindService is already false, so bindSppService really
			// binds.
			mService = null;
			try {
				mRemoteCall.onDisonnectIAutoLinkService();
			} catch (RemoteException e) {
				Logger.getLogger()
						.e(TAG, "onDisonnectIAutoLinkService failed", e);
			}

			if (mContext != null) {

				bindSppService(mContext);
			}
		}
	}
}
