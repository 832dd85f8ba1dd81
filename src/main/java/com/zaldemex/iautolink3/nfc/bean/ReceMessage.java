/*
 * Decodes a received NFC payload into Bluetooth and Wi-Fi connection details, and converts those
 * details to and from JSON. decode first validates the trailing two-byte checksum with check. It
 * then walks the bytes with a moving position, calling ensureAvailable before each variable-length
 * read and using getMac or subByte to pull out fields. toString and parse share the same JSON
 * keys, so parse can rebuild an equivalent object from toString's output, and the checksum scheme
 * matches the one SendMessage.encode appends.
 */
package com.zaldemex.iautolink3.nfc.bean;

import com.zaldemex.iautolink3.nfc.common.WIFICipherType;
import com.zaldemex.iautolinkpro.util.JsonUtil;
import com.zaldemex.iautolinkpro.util.Logger;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceMessage extends NFCMessage {
    private static final String TAG = "ReceMessage" ;
    private String btMac;
    private String wifiMac;
    private String ssid;
    private String password;
    /**
     * Starts as UNKOWN so toString can call getValue before decode or any setter has run.
     */
    private WIFICipherType cipherType = WIFICipherType.UNKOWN;
    /**
     * Filled by decode from bytes 1 and 2, read as a big-endian value.
     */
    private int productNum;

    public ReceMessage(){
    }

    public int getProductNum() {
        return productNum;
    }

    public String getBtMac() {
        return btMac;
    }

    public String getWifiMac() {
        return wifiMac;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setProductNum(int productNum) {
        this.productNum = productNum;
    }

    public void setBtMac(String btMac) {
        this.btMac = btMac;
    }

    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public WIFICipherType getCipherType() {
        return cipherType;
    }

    public void setCipherType(WIFICipherType cipherType) {
        this.cipherType = cipherType;
    }

    /**
     * Treats the last two bytes as a big-endian sum of every preceding byte taken unsigned; for
     * example {0x01, 0x02, 0x00, 0x03} sums to 3 and its tail reads 0x0003, so it passes. Arrays
     * shorter than two bytes always fail.
     */
    public boolean check(byte[] data) {
        int len = data.length;
        if (len >= 2) {
            int crc = ((data[len - 2] << 8) & 0xFF00) + (data[len - 1] & 0xFF);
            int sum = 0;
            for (int i = 0; i < len - 2; i++) {
                sum += data[i] & 0xFF;
            }
            if (sum == crc) {
                return true;
            }
        }
        return false;
    }

    @Override
    public byte[] encode() {
        return null;
    }

    @Override
    public void decode(byte[] data) throws Exception{
        // the raw data carries the Wi-Fi password, so only its length is logged
        Logger.getLogger().i(TAG, "origin data length:" + data.length) ;
        if (!check(data)) {
            throw new Exception("data format error");
        }
        // Fields start at byte 4: the Bluetooth MAC fills bytes 4 to 9, the Wi-Fi MAC bytes 10 to
        // 15, and the SSID length sits at byte 16, so at least 17 bytes must be present.
        int position = 4;
        ensureAvailable(data, 0, position + 6 + 6 + 1);
        productNum = ((data[1] << 8) & 0xFF00) + (data[2] & 0xFF);
        btMac = getMac(data, position);
        position += 6;
        wifiMac = getMac(data, position);
        position += 6;
        int ssidLen = data[position] & 0xFF;
        position += 1;
        // The extra two bytes cover the cipher type and password length that follow the SSID; with
        // ssidLen 4 the SSID fills bytes 17 to 20, the cipher is byte 21 and the password length
        // is byte 22.
        ensureAvailable(data, position, ssidLen + 2);
        byte[] ssidByte = subByte(data, ssidLen,position);
        ssid = new String(ssidByte, "UTF-8");
        position += ssidLen;
        cipherType = WIFICipherType.valueOf(data[position] & 0xFF);
        position += 1;
        int pwdLen = data[position] & 0xFF;
        // A zero length leaves password as it was, which is null on a fresh object.
        if (pwdLen > 0) {
            position += 1;
            ensureAvailable(data, position, pwdLen);
            byte[] pwdByte = subByte(data, pwdLen,position);
            password = new String(pwdByte, "UTF-8");
        }
        // Logging goes through the JSON form with the password key removed, so the secret never
        // reaches the log.
        JSONObject logObject = new JSONObject(toString());
        logObject.remove("password");
        Logger.getLogger().i(TAG,"receMessage:"+logObject) ;
    }

    private void ensureAvailable(byte[] data, int position, int count) throws Exception {
        if (position < 0 || count < 0 || position + count > data.length) {
            throw new Exception("data format error");
        }
    }

    /**
     * Joins six bytes as two-digit uppercase hex separated by colons, such as "0A:1B:2C:3D:4E:5F";
     * the caller must already have checked that the six bytes exist.
     */
    private String getMac(byte[] data, int position) {
        String mac = "";
        for (int i = position; i < position + 6; i++) {
            if (i != position) {
                mac += ":";
            }
            mac += toHexString(data[i]);
        }
        return mac.toUpperCase(Locale.getDefault());
    }

    /**
     * Copies len bytes starting at offset i; the bounds are checked beforehand by ensureAvailable
     * in decode.
     */
    private byte[] subByte(byte[] res, int len, int i) {
        byte[] nByte = new byte[len];
        for (int k = 0; k < nByte.length; k++) {
            nByte[k] = res[k + i];
        }
        return nByte;
    }

    /**
     * Masks to 0..255 so a negative byte does not become a long sign-extended hex string, then
     * pads to two digits, so 0x0A gives "0a".
     */
    public String toHexString(byte d) {
        int temp = d;
        temp &= 0xFF;
        String hexString = Integer.toHexString(temp);
        if (hexString.length() == 1)
            hexString = "0" + hexString;
        return hexString;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("productNum", productNum);
            jsonObject.put("btMac", btMac);
            jsonObject.put("wifiMac", wifiMac);
            jsonObject.put("ssid", ssid);
            jsonObject.put("password", password);
            // The cipher type is stored as its numeric value under "encrypt", which parse maps
            // back through WIFICipherType.valueOf.
            jsonObject.put("encrypt", cipherType.getValue());
        } catch (JSONException e) {
            Logger.getLogger().e(TAG,"receMessage toString error",e);
        }
        return jsonObject.toString();
    }

    /**
     * Null or empty input returns a default object; a JSON error partway through returns an object
     * holding only the fields set before the error.
     */
    public static ReceMessage parse(String json) {
        ReceMessage receMessage = new ReceMessage();
        if (json != null && !json.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                receMessage.setProductNum(JsonUtil.getInt(jsonObject,"productNum"));
                receMessage.setBtMac(JsonUtil.getString(jsonObject,"btMac"));
                receMessage.setWifiMac(JsonUtil.getString(jsonObject,"wifiMac"));
                receMessage.setSsid(JsonUtil.getString(jsonObject,"ssid"));
                receMessage.setPassword(JsonUtil.getString(jsonObject,"password"));
                int value  = JsonUtil.getInt(jsonObject,"encrypt");
                receMessage.setCipherType(WIFICipherType.valueOf(value));
            } catch (JSONException e) {
                Logger.getLogger().e(TAG,"receMessage parse error",e);
            }
        }
        return receMessage;
    }
}
