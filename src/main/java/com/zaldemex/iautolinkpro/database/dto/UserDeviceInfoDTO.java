/*
 * Serializable record of one device bound to a user: device number, login name, alias with its
 * update time, bind status and record times, held in public mutable fields.
 */
package com.zaldemex.iautolinkpro.database.dto;

import java.io.Serializable;

/**
 * @ClassName: UserDeviceInfoDTO
 * @Description: pfm_user_info 表数据结构
 */

public class UserDeviceInfoDTO implements Serializable {

    private static final long serialVersionUID = 7954543303226407837L;

    // deviceNo
    public String deviceNo;

    // 用户登陆时使用的邮箱
    public String userName;

    // 设备别名
    public String deviceAlias;

    // device alias update time
    public Long deviceAliasUpdateTime;

    // 绑定状态
    public String bindStatus;

    // 创建时间
    public Long createTime;

    // 更新时间
    public Long updateTime;


    @Override
    public String toString() {
        // Fields print in declaration order as "name :value ; ", with unset ones shown as null.
        return "deviceNo :" + deviceNo + " ; " + "userName :" + userName
                + " ; " + "deviceAlias :" + deviceAlias + " ; "
                + "deviceAliasUpdateTime :" + deviceAliasUpdateTime + " ; "
                + "bindStatus :" + bindStatus + " ; " + "createTime :" + createTime
                + " ; " + "updateTime :" + updateTime + " ; ";
    }
}
