package com.zaldemex.iautolinkpro.database.dto;

import java.io.Serializable;

/**
 * @ClassName: PfmPkgInfoDTO
 * @Description: pfm_sbp_info 表数据结构
 */

public class PfmPkgInfoDTO implements Serializable {

    /**
     * Fixed stream identifier. Changing it makes instances serialized under the old value fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1714440088232650020L;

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

    // pfm 升级时间 (ms)
    public Long estimatedTime;

    // pfm 创建时间
    public Long createTime;

    // pfm 更新时间
    public Long updateTime;


    /**
     * As in the download record, pkgNum and estimatedTime are printed right after verPkgId rather
     * than in declaration order. Unset fields print as "null".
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
                        + " ; " + "createTime :" + createTime + " ; "
                        + "updateTime :" + updateTime + " ; ";
    }

}
