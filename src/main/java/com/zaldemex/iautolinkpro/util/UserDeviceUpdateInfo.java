/*
 * Holds one device's update data: a sync flag, the device DTO, the package DTO and a map of app
 * download DTOs keyed by a long id. The map field is transient. Custom writeObject and readObject
 * carry it after the default fields, so it survives serialization with null and empty cases kept
 * distinct.
 */
package com.zaldemex.iautolinkpro.util;

import android.support.v4.util.LongSparseArray;

import com.zaldemex.iautolinkpro.database.dto.AppDownloadInfoDTO;
import com.zaldemex.iautolinkpro.database.dto.PfmDownloadInfoDTO;
import com.zaldemex.iautolinkpro.database.dto.UserDeviceInfoDTO;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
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
     * LongSparseArray is not Serializable: writeObject and readObject carry it as its size and pairs.
     */
    public transient LongSparseArray<AppDownloadInfoDTO> appDownloadInfoList;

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

    /**
     * Stream layout after the default fields is an int count, -1 when the map is null, then one
     * long key and one DTO object for each entry in index order. Two entries write the int 2
     * followed by two key/value pairs.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeInt(appDownloadInfoList == null ? -1 : appDownloadInfoList.size());
        for (int i = 0; appDownloadInfoList != null && i < appDownloadInfoList.size(); i++) {
            out.writeLong(appDownloadInfoList.keyAt(i));
            out.writeObject(appDownloadInfoList.valueAt(i));
        }
    }

    /**
     * Must read in the same order as writeObject. A count of -1 leaves the map null, 0 yields an
     * empty map, and a stored value that is not an AppDownloadInfoDTO fails the cast.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        int size = in.readInt();
        if (size >= 0) {
            appDownloadInfoList = new LongSparseArray<AppDownloadInfoDTO>(size);
            for (int i = 0; i < size; i++) {
                appDownloadInfoList.put(in.readLong(), (AppDownloadInfoDTO) in.readObject());
            }
        }
    }
}
