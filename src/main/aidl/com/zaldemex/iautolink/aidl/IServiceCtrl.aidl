package com.zaldemex.iautolink.aidl;

import com.zaldemex.iautolink.aidl.CertificationInfo;
import com.zaldemex.iautolink.aidl.DeviceInfo;
import com.zaldemex.iautolink.aidl.IRemoteCall;

interface IServiceCtrl {
    void registerCallback(IRemoteCall cb, String pkgName);
    void unregisterCallback(IRemoteCall cb, String packageName);
    void startApp(String packageName);
    void sendPOIInfoToNavi(String poiInfo);
    void connectSocket(String deviceMac);
    void disconnectSocket();
    int getSocketConenctState();
    void notifyDownLoadWhiteList();
    CertificationInfo getCertificationInfo();
    DeviceInfo getDeviceInfo();
    void setCertificationInfo(in CertificationInfo info);
    void refreshAuthenticationASync();
    void refreshAuthenticationSync();
    void startIAutoLauncherCertification();
    void setUserConnectedFlag(boolean bIsUserConnect);
    String getServerUrl();
    int[] getBTDeviceConnectedProfiles(String macAddress);
    void connectBTWithRetry(String macAddress, long timeout, long retryInterval);
    boolean isHotspotEnabled();
    boolean isHotspotDeviceConnected(String macAddress);
}
