package com.zaldemex.iautolinkpro.service.sync;

/**
 * One system app installed on the head unit, from its installed list reply.
 */
public class InstalledSysAppInfo {

    // 版本识别号
    public int sysVersionCode;

    // 软件包ID
    public String sysPackageId;

}
