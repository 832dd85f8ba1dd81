package com.zaldemex.iautolinkpro.service.sync;

/**
 * The head unit on the app-store link, from its device info reply. deviceNo stays null until that
 * reply arrives.
 */
public class ConnectedDeviceInfo {

    // 设备序列号
    public String deviceNo;

    // 平台版本
    public String platformVersion;

    // 设备别名
    public String deviceAlias;

}
