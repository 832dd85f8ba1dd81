package com.zaldemex.iautolink.aidl;

import com.zaldemex.iautolink.aidl.CertificationInfo;
import com.zaldemex.iautolink.aidl.DeviceInfo;

interface IRemoteCall {
    void onReceiveServiceConnectState(int state, String strMessage);
    void onConnectIAutoLinkService();
    void onDisonnectIAutoLinkService();
    void onReceiveDeviceInfo(in DeviceInfo deviceInfo);
    void onCertifiedResult(in CertificationInfo result);
}
