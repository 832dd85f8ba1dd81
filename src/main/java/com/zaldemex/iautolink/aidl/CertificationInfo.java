/*
 * Carries a user's name, password, access and refresh tokens, expiry text and certified flag
 * between processes as a Parcelable. writeToParcel and CREATOR.createFromParcel use one fixed
 * field order, so a field added to one must be added at the same position in the other.
 */
package com.zaldemex.iautolink.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 认证相关信息的结构类
 */
public class CertificationInfo implements Parcelable {

    public static final String SP_FILE_CERTIFICATION_INFO = "CERTIFICATION_INFO";
    public static final String SP_KEY_ACCESSTOKEN = "ACCESSTOKEN";
    public static final String SP_KEY_REFRESHTOKEN = "REFRESHTOKEN";
    public static final String SP_KEY_USERNAME = "USERNAME";
    public static final String SP_KEY_PASSWORD = "PASSWORD";
    public static final String SP_KEY_EXPRIESIN = "EXPRIESIN";
    public static final String SP_KEY_CERTSTATUS = "CERTSTATUS";



    /**
     * Fields start as empty strings and false, which is what a new instance reports until it is
     * set or read from a Parcel.
     */
    private String mUserName = "";

    private String mPassWord = "";

    private String mAccessToken = "";

    private String mRefreshToken = "";

    private String mExpiresIn = "";

    private boolean mCertifiedStatus = false;

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        this.mUserName = userName;
    }

    public String getPassWord() {
        return mPassWord;
    }

    public void setPassWord(String passWord) {
        this.mPassWord = passWord;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken) {
        this.mAccessToken = accessToken;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.mRefreshToken = refreshToken;
    }

    public String getExpiresIn() {
        return mExpiresIn;
    }

    public void setExpiresIn(String expiresIn) {
        this.mExpiresIn = expiresIn;
    }

    /**
     * isCertifiedOK and getCertifiedStatus return the same flag.
     */
    public boolean isCertifiedOK() {
        return mCertifiedStatus;
    }

    public boolean getCertifiedStatus() {
        return mCertifiedStatus;
    }

    public void setCertifiedStatus(boolean certifiedStatus) {
        this.mCertifiedStatus = certifiedStatus;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUserName);
        dest.writeString(mPassWord);
        dest.writeString(mAccessToken);
        dest.writeString(mRefreshToken);
        dest.writeString(mExpiresIn);
        // The flag is written as 1 or 0; createFromParcel treats only 1 as true.
        dest.writeInt(mCertifiedStatus ? 1 : 0);

    }

    /**
     * Retrieve the field values from the specified Parcel.
     */
    public static final Parcelable.Creator<CertificationInfo> CREATOR = new Parcelable.Creator<CertificationInfo>() {
        @Override
        public CertificationInfo createFromParcel(Parcel source) {
            CertificationInfo certInfo = new CertificationInfo();
            // Reads must follow the write order exactly; a null string that was written comes back
            // as null, not as the empty default.
            certInfo.mUserName = source.readString();
            certInfo.mPassWord = source.readString();
            certInfo.mAccessToken = source.readString();
            certInfo.mRefreshToken = source.readString();
            certInfo.mExpiresIn = source.readString();
            certInfo.mCertifiedStatus = (source.readInt() == 1);
            return certInfo;
        }

        @Override
        public CertificationInfo[] newArray(int size) {
            // Array factory that Parcel uses when reading typed arrays of this class.
            return new CertificationInfo[size];
        }
    };

}
