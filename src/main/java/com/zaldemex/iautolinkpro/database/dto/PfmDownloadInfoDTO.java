package com.zaldemex.iautolinkpro.database.dto;

import java.io.Serializable;

/**
 * @ClassName: PfmDownloadInfoDTO
 * @Description: pfm_download_info 表数据结构
 */
public class PfmDownloadInfoDTO implements Serializable {

    /**
     * Fixed stream identifier. Changing it makes instances serialized under the old value fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 4575312659748056375L;

    // pfm 版本详情id 主键
    public Long verSbpId;

    // pfm 包id 主键
    public Long verPkgId;

    // pfm 当前版本号
    public String pfmVerAll;

    // pfm 版本升级前的版本号
    public String fromPfmVerAll;

    // pfm 包类型（系统部件全包： S; 系统部件差分包： SD; 元数据String包： M）
    public String verPkgType;

    // pfm 包包含的系统部件（逗号分割）
    public String pkgTitle;

    // pfm 包的完整下载地址
    public String pkgUrl;

    // pfm 包的文件大小
    public Integer pkgFileSize;

    // pfm 已下载的文件大小
    public Integer downloadedSize;

    // pfm 包的下载状态（预留）
    public String downloadStatus;

    // pfm 包的存储地址
    public String filePath;

    // pfm 包的MD5码
    public String pkgMD5;

    // pfm 包数量
    public Integer pkgNum;

    // 下载ID
    public Long downloadId;

    // pfm 升级时间 (ms)
    public Long estimatedTime;

    // deviceNo
    public String deviceNo;

    // 用户登陆时使用的邮箱
    public String userName;

    // UpdateKey
    public String updateKey;

    // platformVersion
    public String platformVersion;

    // pkg type：icas(专用)、icss(公用)
    public String pkgType;

    // start time of downloading
    public Long startDownloadTime;

    // 解压缩以及安装进程的进度信息<%>分割
    public String downloadInfo;

    // pkg download update time
    public Long downloadTaskStatusUpdateTime;

    // pkg status : 10:下载中；20:下载完成，解压中; 21:解压失败; 30:等待升级; 40:暂停升级; 50:升级中; 60:升级失败;
    // 70:升级完成,00:更新key为空; 01:更新key错误
    public String pkgStatus;

    // downloadTaskStatus 30:等待下载, 40:暂停下载, 50:下载中, 60:下载失败, 70:下载完成,10:静默下载
    public String downloadTaskStatus;

    // pfm 创建时间
    public Long createTime;

    // pfm 更新时间
    public Long updateTime;

    /**
     * Output order differs from declaration order: pkgNum and estimatedTime come right after
     * verPkgId. For example, it begins "verSbpId :1 ; verPkgId :2 ; pkgNum :3 ; estimatedTime
     * :null ; ". Status fields print as raw codes.
     */
    @Override
    public String toString() {
        return "verSbpId :" + verSbpId + " ; " + "verPkgId :" + verPkgId
                        + " ; " + "pkgNum :" + pkgNum + " ; " + "estimatedTime :"
                        + estimatedTime + " ; " + "pfmVerAll :" + pfmVerAll
                        + " ; " + "fromPfmVerAll :" + fromPfmVerAll + " ; "
                        + "verPkgType :" + verPkgType + " ; " + "pkgTitle :" + pkgTitle
                        + " ; " + "pkgUrl :" + pkgUrl + " ; " + "pkgFileSize :"
                        + pkgFileSize + " ; " + "downloadedSize :" + downloadedSize
                        + " ; " + "downloadStatus :" + downloadStatus + " ; "
                        + "filePath :" + filePath + " ; " + "pkgMD5 :" + pkgMD5
                        + " ; " + "deviceNo :" + deviceNo + " ; " + "userName :"
                        + userName + " ; " + "updateKey :" + updateKey + " ; "
                        + "platformVersion :" + platformVersion + " ; "
                        + "pkgType :" + pkgType + " ; " + "startDownloadTime :"
                        + startDownloadTime + " ; " + "downloadInfo :" + downloadInfo
                        + " ; " + "downloadTaskStatusUpdateTime :" + downloadTaskStatusUpdateTime
                        + " ; " + "pkgStatus :" + pkgStatus + " ; "
                        + "downloadTaskStatus :" + downloadTaskStatus + " ; "
                        + "createTime :" + createTime + " ; " + "updateTime :" + updateTime
                        + " ; ";
    }

}
