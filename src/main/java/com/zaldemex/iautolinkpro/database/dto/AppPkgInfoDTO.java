/*
 * Serializable record of one app package: its ids, version, title, logo, description, download
 * URL, sizes, storage path, MD5 and record create/update times, all in public mutable fields that
 * callers read and set directly. toString prints every field in one line for logging; note that
 * the labels printed for logoFileUrl and logoFileData are logFileUrl and logFileData, so search
 * logs by those labels.
 */
package com.zaldemex.iautolinkpro.database.dto;

import java.io.Serializable;

/**
 * @ClassName: AppPkgInfoDTO
 */

public class AppPkgInfoDTO implements Serializable {

    /**
     * Fixed serialization id; changing it makes instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = -8433676400863962466L;

    // 序列号
    public Long appPkgId;

    // 软件包ID
    public String packageId;

    // app_version表中的主键id
    public Long appVersionId;

    // app_meta_info表中的主键id
    public Long appId;

    // app版本号
    public String appVersion;

    // app版本识别号
    public Integer appVersionCode;

    // app标题
    public String appTitle;

    // app logo的文件地址
    public String logoFileUrl;

    // app logo的文件信息
    public String logoFileData;

    // app 介绍
    public String appDescription;

    // app 新的介绍
    public String newFunction;

    // app 部署时间
    public String deploymentDatetime;

    // app 包文件下载地址
    public String pkgUrl;

    // app 包文件大小
    public Integer pkgFileSize;

    // app 已下载的文件大小
    public Integer downloadedSize;

    // app 包的下载状态 预留的字段
    public String downloadStatus;

    // app 包的存储地址
    public String filePath;

    // app 包的MD5码
    public String pkgMD5;

    // app 包记录创建时间
    public Long createTime;

    // app 包记录更新时间
    public Long updateTime;


    @Override
    public String toString() {
        // Each field is written as "name :value ; ", including the last, so the text always ends
        // in " ; "; unset wrapper fields print as null. Example: appPkgId 5 with the rest unset
        // starts "appPkgId :5 ; packageId :null ; ".
        return "appPkgId :" + appPkgId + " ; " + "packageId :" + packageId + " ; "
                        + "appVersionId :" + appVersionId + " ; " + "appId :" + appId
                        + " ; " + "appVersion :" + appVersion + " ; "
                        + "appVersionCode :" + appVersionCode + " ; " + "appTitle :"
                        + appTitle + " ; " + "logFileUrl :" + logoFileUrl
                        + " ; " + "logFileData :" + logoFileData + " ; "
                        + "appDescription :" + appDescription + " ; " + "newFunction :"
                        + newFunction + " ; " + "deploymentDatetime :"
                        + deploymentDatetime + " ; " + "pkgUrl :" + pkgUrl
                        + " ; " + "pkgFileSize :" + pkgFileSize + " ; "
                        + "downloadedSize :" + downloadedSize + " ; " + "downloadStatus :"
                        + downloadStatus + " ; " + "filePath :" + filePath
                        + " ; " + "pkgMD5 :" + pkgMD5 + " ; " + "createTime :"
                        + createTime + " ; " + "updateTime :" + updateTime + " ; ";
    }

}
