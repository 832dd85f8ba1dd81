package com.zaldemex.iautolinkpro.service.sync;

/**
 * One downloaded app installed on the head unit, from its installed list reply.
 */
public class InstalledDownloadAppInfo {

    // APP应用ID
    public long appId;

    // 版本ID
    public long appVersionId;

    // 用户名
    public String userName;

    // 设备序列号
    public String deviceNo;

}
