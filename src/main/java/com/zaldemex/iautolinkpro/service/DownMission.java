/*
 * A mutable record describing a download job by device, user and app; the constructor sets four
 * fields and leaves appId, verPkgId and appVersionId null.
 */
package com.zaldemex.iautolinkpro.service;

public class DownMission {
    public String deviceNo;
    public String userName;
    public boolean isApp;
    public String appId;
    public String verPkgId;
    public String appVersionId;
    public boolean isStart;

    public DownMission(String deviceNo, String userName, boolean isApp, boolean isStart) {
        this.deviceNo = deviceNo;
        this.userName = userName;
        this.isApp = isApp;
        this.isStart = isStart;
    }

}
