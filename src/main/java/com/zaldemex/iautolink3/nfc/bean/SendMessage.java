/*
 * Builds the byte payload written to an NFC tag, describing an optional Bluetooth MAC and optional
 * Wi-Fi access point settings. Callers fill the fields through setters, then encode lays them out
 * in order: a version and tag-type byte, a flags byte, the uf byte, the MAC if bt is set, the
 * access point block if ap is set, and finally a two-byte checksum. toDebugString renders the same
 * encoded bytes as hex for logging.
 */
package com.zaldemex.iautolink3.nfc.bean;

import com.zaldemex.iautolink3.nfc.common.WIFICipherType;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

public class SendMessage extends NFCMessage {

    private static final byte VERSION = 0x01;

    private static final byte TAG_TYPE = 0x02;

    public static final int THEME_OFF = 0xFF;

    /**
     * Written unchanged as the third byte of every payload; it stays zero unless setUf is called.
     */
    private byte uf = 0x00;

    private boolean bt;
    private String btMac;
    private boolean wpw;
    private boolean ap;
    private String ssid;
    private String password;
    private int productNo;
    private WIFICipherType cipherType;

    public SendMessage() {
        setVersion(VERSION);
        setTagType(TAG_TYPE);
    }

    public boolean getBt() {
        return bt;
    }

    public void setBt(boolean bt) {
        this.bt = bt;
    }

    public String getBtMac() {
        return btMac;
    }

    public void setBtMac(String btMac) {
        this.btMac = btMac;
    }

    public boolean getWpw() {
        return wpw;
    }

    public void setWpw(boolean wpw) {
        this.wpw = wpw;
    }

    public boolean getAp() {
        return this.ap;
    }

    public void setAp(boolean ap) {
        this.ap = ap;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public WIFICipherType getCipherType() {
        return this.cipherType;
    }

    public void setCipherType(WIFICipherType cipherType) {
        this.cipherType = cipherType;
    }

    public byte getUf() {
        return uf;
    }

    public void setUf(byte uf) {
        this.uf = uf;
    }

    public int getProductNo() {
        return productNo;
    }

    public void setProductNo(int productNo) {
        this.productNo = productNo;
    }

    @Override
    public byte[] encode() throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        //version and tag type
        bos.write((getVersion() << 4) | getTagType());

        //control flags: bt, wpw, ap
        byte flags = 0;
        // Each enabled feature sets its own bit, bt 0x80, wpw 0x40 and ap 0x20, so bt and ap
        // together give 0xA0; wpw adds no bytes of its own.
        if (bt) {
            flags = (byte) 0x80;
        }
        if (this.wpw) {
            flags = (byte) (flags | 0x40);
        }
        if (this.ap) {
            flags = (byte) (flags | 0x20);
        }
        bos.write(flags);

        //UF
         bos.write(uf);

        //BT MAC Address
        if(bt){
            // Six colon-separated hex pairs become six raw bytes, the MAC field layout that
            // ReceMessage reads.
            bos.write(hexStringToBytes(this.btMac));
        }

        //ssid
        if (this.ap) {
            // A null SSID is encoded as a zero length with no bytes, so the cipher byte still
            // follows directly after the length; cipherType must be set whenever ap is true,
            // because its value is always written next.
            if(ssid == null){
                bos.write(0);
            }else{
                byte[] ssidByte = this.ssid.getBytes("UTF-8");
                bos.write(ssidByte.length);
                bos.write(ssidByte);
            }

            //Encrypt type
            bos.write(this.cipherType.getValue());

            //Encrypt password
            if(this.cipherType != WIFICipherType.NONE && password != null){
                byte[] pwdByte = this.password.getBytes("UTF-8");
                bos.write(pwdByte.length);
                bos.write(pwdByte);
            }else{
                // With cipher NONE or no password, a single zero length byte is written, so a
                // reader always finds a length byte.
                bos.write(0);
            }
        }

        //checksum: byte sum as two bytes, high byte first
        byte[] data = bos.toByteArray();
        // Sums every byte written so far, taken unsigned; a sum of 0x01A3 is appended as 0x01 then
        // 0xA3.
        int sum = 0;
        for (int i = 0; i < data.length; i++) {
            sum += data[i] & 0xff;
        }
        bos.write((sum >> 8) & 0xff);
        bos.write(sum & 0xff);
        return bos.toByteArray();
    }

    /**
     * Splits on colons and parses each part as hex, so "0A:1B" gives {0x0A, 0x1B}; a part that is
     * not hex throws NumberFormatException, and null or empty input returns null.
     */
    private byte[] hexStringToBytes(String value) {
        if (value == null || value.equals("")) {
            return null;
        }
        byte[] altValue;
        String[] strValue = value.split(":");
        altValue = new byte[strValue.length];
        for (int i = 0; i < strValue.length; i++) {
            altValue[i] = (byte) Integer.parseInt(strValue[i], 16);
        }
        return altValue;
    }

    @Override
    public void decode(byte[] data) throws Exception {
    }

    /**
     * Encodes again and prints a single "0x" prefix followed by each byte as two uppercase hex
     * digits separated by spaces, such as "0x 0A FF".
     */
    public String toDebugString() throws Exception {
        byte[] data = encode();
        StringBuilder builder = new StringBuilder();
        builder.append("0x");
        for(int i=0;i<data.length;i++){
            builder.append(" ");
            String temp = Integer.toHexString(data[i] & 0xFF).toUpperCase(Locale.getDefault());
            if(temp.length() == 1){
                builder.append("0").append(temp);
            }else{
                builder.append(temp);
            }
        }
        return builder.toString();
    }
}
