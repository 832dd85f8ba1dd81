/*
 * Public fields, with no logic, that describe an app package upload about to begin: device,
 * package, version and user.
 */
package com.zaldemex.iautolinkpro.websocket.request;

/**
 * The wrapper fields stay null until set, but the primitive isUpdate defaults to false, which
 * means a full rather than an incremental update.
 */
public class UploadAppBeginRequest {

    /**
     * 设备序列号
     */
    public String deviceNo;
    /**
     * APP包名
     */
    public String pkgName;
    /**
     * APP下载ID
     */
    public Long downloadId;
    /**
     * APP包大小
     */
    public Long pkgFileSize;
    /**
     * 用户名
     */
    public String userName;
    /**
     * 是增量更新 true：增量更新
     */
    public boolean isUpdate;

    /**
     * 版本ID
     */
    public Long appVersionId;
    /**
     * APP版本
     */
    public String appVersion;
    /**
     * APP标题
     */
    public String appTitle;
    /**
     *APP应用ID
     */
    public Long appId;

    public String compressedFiles;//压缩文件，相对路径

}
