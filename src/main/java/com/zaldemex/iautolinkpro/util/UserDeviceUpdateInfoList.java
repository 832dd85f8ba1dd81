/*
 * Serializable container for update entries together with a result code, a connection flag and the
 * connected device number; the list starts empty rather than null, so callers can add entries
 * directly.
 */
package com.zaldemex.iautolinkpro.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserDeviceUpdateInfoList implements Serializable {

    /**
     * 序列化标识
     */
    private static final long serialVersionUID = -7295294339276001740L;

    /**
     * 车机升级信息列表
     */
    public List<UserDeviceUpdateInfo> userDeviceUpdateInfos = new ArrayList<>();

    /**
     * 车机升级返回码 , 默认 0
     */
    public int resultCode = 0;

    /**
     * 连接上断开不操作是否通知到失败，默认false
     */
    public boolean isConnectDevice = false;

    /**
     * 车机连接上设备号
     */
    public String connectedDeviceNo;
}
