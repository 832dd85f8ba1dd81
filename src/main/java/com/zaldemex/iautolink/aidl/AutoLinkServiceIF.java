package com.zaldemex.iautolink.aidl;

import android.content.Context;

import com.zaldemex.iautolinkpro.util.Logger;

/**
 * SDK与IAutoLink提供的服务接口类
 */
public class AutoLinkServiceIF {

	private final static String TAG = "AutoLinkServiceIF";
	
	/**
	 * Values returned by getServiceConenctState. WEBSOCKET_DISCONNECT is also the fallback when no
	 * service is bound.
	 */
	public final static int WEBSOCKET_CONNECTED = 1;
	
	public final static int WEBSOCKET_DISCONNECT = 2;
	
	public final static int WHITE_LIST_UPDATE = 3;
	
	public final static int WHITE_LIST_NO_UPDATE = 4;

	/**
	 * SDK调用开启Service和连接Service
	 * 
	 * @param contextin SDK中Activity或者Service
	 * @return isstartsuc 开启是否成功
	 */
	public static boolean startIAutoLinkKit(Context contextin) {
        // Returns false for a null context or when the system refuses the bind. Returns true
        // without rebinding when already bound.
        return AutoLinkServiceManager.Instance().connectToService(contextin);
	}
	
	/**
	 * SDK调用停止Service
	 * 
	 * @param contextin SDK中Activity或者Service
	 **/
	public static void stopIAutoLinkKit(Context contextin) {
		// Also unregisters the callback and the bind receiver. Does nothing when no bind was asked for.
		AutoLinkServiceManager.Instance().disConnectFromService(contextin);
	}
	
	/**
	 * 判断Service是否连接
	 * 
	 * @return state 是否连接
	 * */
	public static boolean isBindService() {
		return AutoLinkServiceManager.Instance().isBindService();
	}

	/**
	 * 获得Service的连接状态，注意区分与服务器连接。WEBSOCKET_CONNECTED / WEBSOCKET_DISCONNECT
	 * 
	 * @return state Service和Service内socket连接状态
	 * */
	public static int getServiceConenctState() {
		// Reports the service's socket state, not the server link. Gives WEBSOCKET_DISCONNECT if
		// unbound or if the remote call fails.
		return AutoLinkServiceManager.Instance().getSocketConenctState();
	}

	/**
	 * 用户选择具体连接（可强制连接某一个具体手机）
	 * 
	 * @param deviceMac 连接手机Mac
	 * */
	public static void connectSocket(String deviceMac) {
		AutoLinkServiceManager.Instance().connectSocket(deviceMac);
	}

	/**
	 * 手动断开之前的连接
	 * */
	public static void disconnectSocket() {
		AutoLinkServiceManager.Instance().disconnectSocket();
	}
	
	/**
	 * 发送导航信息
     * 
	 * @param POIInfo 导航的POI信息。
	 * */
	public static void sendPOIInfoToNavi(String POIInfo) {
		AutoLinkServiceManager.Instance().sendPOIInfoToNavi(POIInfo);
	}
	
	/**
	 * 注册监听接口
	 * */
	public static boolean registerNetStateListener(INetStatusListener listener) {
        // Returns false for null or for an already registered listener.
        return AutoLinkServiceManager.Instance().registerNetStateListener(listener);
	}

	/**
	 * 注销监听接口
	 * */
	public static boolean unregisterNetListener(INetStatusListener listener) {
		return AutoLinkServiceManager.Instance().unregisterNetListener(listener);
	}
	/**
	 * 通知及时更新ACL白名单
	 * */
	public static void notifyDownLoadWhiteList() {
		AutoLinkServiceManager.Instance().notifyDownLoadWhiteList();
	}
	
	/**
	 * 获取当前配对手机的信息
	 * */
	public static DeviceInfo getDeviceInfo() {
		// Returns a new DeviceInfo when no service is bound or the remote call fails.
		return AutoLinkServiceManager.Instance().getDeviceInfo();
	}
	
	/**
	 * 获取当前用户的认证信息
	 * 
	 * @return 如果当前非在线状态，则获取返回值中 CertificationInfo的mCertifiedStatus值false
	 * */
	public static CertificationInfo getCertificationInfo() {
		// Same fallback rule: a new CertificationInfo whose certified status is false.
		return AutoLinkServiceManager.Instance().getCertificationInfo();
	}
	
	/**
	 * 把当前用户认证信息设置到service
	 * */
	public static void setCertificationInfo(CertificationInfo certificationInfo) {
		AutoLinkServiceManager.Instance().setCertificationInfo(certificationInfo);
	}
	
	/**
	 * 设置用户连接标记
	 * */
	public static void setUserConnectedFlag(boolean bUserConnectedFlag) {
		AutoLinkServiceManager.Instance().setUserConnectedFlag(bUserConnectedFlag);
	}
	
	/**
	 * 启动IAutoLauncher，进行认证流程
	 * */
	public static void startIAutoLauncherCertification() {
		AutoLinkServiceManager.Instance().startIAutoLauncherCertification();
	}

	/**
	 * invoke refresh authentication async to iAutoLink
	 */
	public static void refreshAuthenticationASync() {
		AutoLinkServiceManager.Instance().refreshAuthenticationASync();
	}

	/**
	 * invoke refresh Authentication Sync  to iAutoLink 
	 */
	public static void refreshAuthenticationSync() {
		AutoLinkServiceManager.Instance().refreshAuthenticationSync();
	}
    
	/**
	 * get the server url from the service
	 * @return String type ,the server url
	 */
	public static String getServerUrl() {
		// Returns an empty string when no service is bound or the call fails.
		return AutoLinkServiceManager.Instance().getServerUrl();
	}

    /**
     * 获得蓝牙设备正在连接的profilesID
     * @param macAddress 蓝牙设备Mac
     * @return int[] profilesID
     */
    public static int[] getBTDeviceConnectedProfiles(String macAddress){
        // May be null when unbound or when the call fails. Each profile ID is logged.
        int[] profiles = AutoLinkServiceManager.Instance().getBTDeviceConnectedProfiles(macAddress);
        if (profiles != null) {
            for (int p : profiles)
                Logger.getLogger().d(TAG, macAddress + " connected on profile: " + p);
        }
        return profiles;
    }

    /**
     * 重试连接蓝牙设备
     */
    public static void connectBTWithRetry(String macAddress,long timeout,long retryInterval){
        AutoLinkServiceManager.Instance().connectBTWithRetry(macAddress,timeout,retryInterval);
    }
    /**
     * @return 是否开启热点
     */
    public static boolean isHotspotEnabled() {
        return AutoLinkServiceManager.Instance().isHotspotEnabled();
    }

    /**
     * 判断热点设备是否处于连接状态
     * @param deviceID 设备的Mac地址
     * @return 是否连接
     */
    public static boolean isHotspotDeviceConnected(String deviceID) {
        return AutoLinkServiceManager.Instance().isHotspotDeviceConnected(deviceID);
    }
}
