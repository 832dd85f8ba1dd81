package com.zaldemex.iautolinkpro.database.dto;

import java.io.Serializable;

/**
 * @ClassName: DeviceSyncInfoDTO
 * @Description: pfm_syncinfo 表数据结构
 */
public class DeviceSyncInfoDTO implements Serializable {

    /**
     * Fixed stream identifier. Changing it breaks deserialization of previously serialized
     * instances.
     */
    private static final long serialVersionUID = 3823183365479951208L;

    // device no of the device
    public String deviceNo;

    // platform version of the device
    public String platformVersion;

    // '1'-->已完成注册；'0'-->未完成注册,0：web端不能操作pfm相关的表,1：web端可以操作pfm相关表
    public String webSyncFlag;

    // 创建时间
    public Long createTime;

    // 更新时间
    public Long updateTime;

    /**
     * Prints all five fields in declaration order, and unset fields print as "null".
     */
    @Override
    public String toString() {
        return "deviceNo :" + deviceNo + " ; " + "platformVersion :" + platformVersion
                        + " ; " + "webSyncFlag :" + webSyncFlag + " ; "
                        + "createTime :" + createTime + " ; " + "updateTime :"
                        + updateTime + " ; ";
    }

}
