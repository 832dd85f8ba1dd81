/*
 * Public fields for one block of a platform package upload, keyed by verPkgId, with its offset,
 * block index, total block count and local path.
 */
package com.zaldemex.iautolinkpro.websocket.request;

public class UploadPfmDataRequest {
    /**
     * 版本包ID(VER_PKG_ID)
     */
    public Long verPkgId;
    /**
     * 偏移量
     */
    public Integer offset;
    /**
     * 数量偏移量
     */
    public Integer blobNum;
    /**
     * 总的blob数量
     */
    public Integer totalBlobNum;
    /**
     * 文件本地路径
     */
    public String filePath;
}
