/*
 * Public fields that open a platform version package upload: update key, package MD5, package
 * identifier, type, size, estimated time and platform version.
 */
package com.zaldemex.iautolinkpro.websocket.request;

public class UploadPfmBeginRequest {
    /**
     * 上传更新文件编号
     */
    public String updateKey;
    /**
     * 包MD5
     */
    public String pkgMD5;
    /**
     * 版本包ID(VER_PKG_ID)
     */
    public Long verPkgId;
    /**
     * 版本包类型
     */
    public String verPkgType;
    /**
     * 版本包文件大小
     */
    public Integer pkgFileSize;
    /**
     * 预计更新时间
     */
    public Long estimatedTime;
    /**
     * 平台版本
     */
    public String platformVersion;
}
