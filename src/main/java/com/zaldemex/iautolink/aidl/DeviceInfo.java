/*
 * A Parcelable holder for six strings describing a head unit. writeToParcel writes the fields in
 * one fixed order, and CREATOR reads them back in that same order, passing each one through
 * nonNull. The setters store null as given, so a getter can return null before parcelling but
 * never on an unparcelled copy. Adding a field means adding it in the same place in both
 * writeToParcel and createFromParcel.
 */
package com.zaldemex.iautolink.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 车机（head unit）信息的结构类. An empty DeviceInfo means "no head unit": every field starts as an
 * empty string and stays non-null after unparcelling.
 */
public class DeviceInfo implements Parcelable {

    private String mDeviceNo = "";

    private String mDeviceIP = "";

    private String mDeviceName = "";

    private String mMacAddress = "";

    private String mCountry = "";

    private String mRegion = "";

    public String getDeviceNo() {
        return mDeviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.mDeviceNo = deviceNo;
    }

    public String getDeviceIP() {
        return mDeviceIP;
    }

    public void setDeviceIP(String deviceIP) {
        this.mDeviceIP = deviceIP;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public void setDeviceName(String deviceName) {
        this.mDeviceName = deviceName;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    public void setMacAddress(String macAddress) {
        this.mMacAddress = macAddress;
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String country) {
        this.mCountry = country;
    }

    public String getRegion() {
        return mRegion;
    }

    public void setRegion(String region) {
        this.mRegion = region;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match createFromParcel field by field.
        dest.writeString(mDeviceNo);
        dest.writeString(mDeviceIP);
        dest.writeString(mDeviceName);
        dest.writeString(mMacAddress);
        dest.writeString(mCountry);
        dest.writeString(mRegion);
    }

    /**
     * Turns a null written by writeString, which readString returns as null, back into the empty
     * string the field started with.
     */
    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    public static final Parcelable.Creator<DeviceInfo> CREATOR = new Parcelable.Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel source) {
            // The default constructor's empty strings are overwritten one by one, and the reads
            // follow the write order exactly; a mismatch would shift every later value into the
            // wrong field.
            DeviceInfo info = new DeviceInfo();
            info.mDeviceNo = nonNull(source.readString());
            info.mDeviceIP = nonNull(source.readString());
            info.mDeviceName = nonNull(source.readString());
            info.mMacAddress = nonNull(source.readString());
            info.mCountry = nonNull(source.readString());
            info.mRegion = nonNull(source.readString());
            return info;
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            // The array starts full of nulls, and Parcel fills it with createFromParcel.
            return new DeviceInfo[size];
        }
    };

}
