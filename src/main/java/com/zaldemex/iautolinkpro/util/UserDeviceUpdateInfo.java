package com.zaldemex.iautolinkpro.util;

import android.support.v4.util.LongSparseArray;

import com.zaldemex.iautolinkpro.database.dto.AppDownloadInfoDTO;
import com.zaldemex.iautolinkpro.database.dto.PfmDownloadInfoDTO;
import com.zaldemex.iautolinkpro.database.dto.UserDeviceInfoDTO;

import java.io.Serializable;

public class UserDeviceUpdateInfo implements Serializable {

    /**
     * 序列化标识
     */
    private static final long serialVersionUID = 7749689534105929777L;

    /**
     * 是否需要更新或同步车载程序event id ， 默认为false
     * 只用在车联链接,参数信息下载接口在"没想好怎么解析得都放到这里面"解析好后，不需要上传到车载程序
     */
    public boolean needUpdateOrSync = false;

    /**
     * 车机信息(必带)
     */
    public UserDeviceInfoDTO deviceInfo;

    /**
     * 安卓车机下载包信息(必带)
     */
    public PfmDownloadInfoDTO pfmDownloadInfo;

    /**
     * APP列表信息key(java.lang.Long) = packageInfoId<br>
     * value(com.zaldemex.iautolinkpro.database.dto.AppDownloadInfoDTO)
     * 在iSend消息内容不存在"app"字段，则可能没有
     */
    public LongSparseArray<AppDownloadInfoDTO> appDownloadInfoList;

    /**
     * 构造函数
     */
    public UserDeviceUpdateInfo() {
        // 无操作
    }

    /**
     * 构造函数
     * @param devInfo 车机信息
     */
    public UserDeviceUpdateInfo(UserDeviceInfoDTO devInfo) {
        this.deviceInfo = devInfo;
    }
}
