/*
 * Public fields for one block of an app upload, keyed by downloadId, with its offset, block index,
 * total block count and local path.
 */
package com.zaldemex.iautolinkpro.websocket.request;

public class UploadAppDataRequest {

    /**
     * APP下载ID
     */
    public Long downloadId;

    /**
     * 文件偏移量
     */
    public Integer offset;

    /**
     * 块数量偏移量
     */
    public Integer blobNum;

    /**
     * 总块数量
     */
    public Integer totalBlobNum;

    /**
     * 文件本地路径
     */
    public String filePath;
}
