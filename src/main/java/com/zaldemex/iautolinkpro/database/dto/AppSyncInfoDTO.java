package com.zaldemex.iautolinkpro.database.dto;

import java.io.Serializable;

/**
 * @ClassName: AppSyncInfoDTO
 */

public class AppSyncInfoDTO implements Serializable {

    /**
     * Fixed stream identifier. Changing it makes instances serialized under the old value fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -4387900517700476195L;

    // deviceNo
    public String deviceNo;

    // 用户登陆时使用的邮箱
    public String userName;

    // 下载ID
    public Long downloadId;

    // app_version表中的主键id
    public Long appVersionId;

    // app_meta_info表中的主键id
    public Long appId;

    // the times of installation
    public Integer installationTimes;

    // the times of uninstallation
    public Integer uninstallTimes;

    // the int value of last operation; default is 0
    public Integer operationIndex;

    // the last operation for pkg(安装、卸载、启动、停止) ; default is ""
    public String lastOperation;

    // DEFAULT '0'-->ASW未同步；'1'-->ASW已同步'
    public String webSyncFlag;

    // DEFAULT '0'-->Device未同步；'1'-->Device已同步'
    public String deviceSyncFlag;

    // 同步信息创建时间
    public Long createTime;

    // 更新时间
    public Long updateTime;

    /**
     * Prints every field in declaration order as "label :value ; ". The sync flags are strings, so
     * they print as stored, e.g. "webSyncFlag :0 ; ", and unset fields print as "null".
     */
    @Override
    public String toString() {
        return "deviceNo :" + deviceNo + " ; " + "userName :" + userName
                + " ; " + "downloadId :" + downloadId + " ; " + "appVersionId :"
                + appVersionId + " ; " + "appId :" + appId + " ; "
                + "installationTimes :" + installationTimes + " ; " + "uninstallTimes :"
                + uninstallTimes + " ; " + "operationIndex :" + operationIndex
                + " ; " + "lastOperation :" + lastOperation + " ; "
                + "webSyncFlag :" + webSyncFlag + " ; " + "deviceSyncFlag :"
                + deviceSyncFlag + " ; " + "createTime :" + createTime + " ; "
                + "updateTime :" + updateTime + " ; ";
    }

}
