package com.zaldemex.iautolinkpro.database.dto;

import java.io.Serializable;

/**
 * @ClassName: AppDownloadInfoDTO
 */
public class AppDownloadInfoDTO implements Serializable{

    /**
     * Fixed stream identifier. Changing it makes instances serialized under the old value fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -8356560474753033542L;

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

    // deviceNo
    public String deviceNo;

    // 用户登陆时使用的邮箱
    public String userName;

    // 下载ID
    public Long downloadId;

    // 压缩文件的文件地址 File1:filePath1,File2:filePath2...
    public String compressedFiles;

    // the times of installation
    public Integer installationTimes;

    // the times of uninstallation
    public Integer uninstallTimes;

    // the int value of last operation; default is 0
    public Integer operationIndex;

    // the last operation for pkg(安装、卸载、启动、停止) ; default is ""
    public String lastOperation;

    // pkg type：icas(专用)、icss(公用)
    public String pkgType;

    // start time of downloading
    public Long startDownloadTime;

    // 解压缩以及安装进程的进度信息<%>分割
    public String downloadInfo;

    // pkg download update time
    public Long downloadTaskStatusUpdateTime;

    // pkg status : 10:下载中；20:下载完成，解压中; 21:解压失败; 22:解压完成，安装中; 23:安装失败; 24:安装完成，未启动; 25:启动中; 26:启动失败; 29:发送成功，无法确认是否启动成功; 30:未安装，未启动
    public String pkgStatus;

    // downloadTaskStatus 30:等待下载, 40:暂停下载, 50:下载中, 60:下载失败, 70:下载完成,10:静默下载
    public String downloadTaskStatus;

    /**
     * Primitive, so it defaults to false where the boxed fields default to null. It is not part of
     * the toString output.
     */
    public boolean isUpdate;


    /**
     * Prints every other field as "label :value ; " in roughly declaration order, and unset fields
     * print as "null". The logo fields are labelled "logFileUrl" and "logFileData", and
     * compressedFiles is labelled "compressed_files", so log searches must use those labels.
     */
    @Override
    public String toString() {
        // Status codes, sizes and times are printed raw, e.g. "pkgStatus :22 ; downloadTaskStatus
        // :50 ; " with no translation to their meanings.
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
                        + " ; " + "pkgMD5 :" + pkgMD5 + " ; " + "deviceNo :"
                        + deviceNo + " ; " + "userName :" + userName + " ; "
                        + "downloadId :" + downloadId + " ; " + "compressed_files :"
                        + compressedFiles + " ; " + "installationTimes :"
                        + installationTimes + " ; " + "uninstallTimes :" + uninstallTimes
                        + " ; " + "operationIndex :" + operationIndex + " ; "
                        + "lastOperation :" + lastOperation + " ; " + "pkgType :"
                        + pkgType + " ; " + "startDownloadTime :" + startDownloadTime
                        + " ; " + "downloadInfo :" + downloadInfo + " ; "
                        + "downloadTaskStatusUpdateTime :" + downloadTaskStatusUpdateTime + " ; "
                        + "pkgStatus :" + pkgStatus + " ; " + "downloadTaskStatus :"
                        + downloadTaskStatus + " ; ";
    }

}
