package com.zaldemex.iautolink3.nfc.bean;

/**
 * Common part of the NFC payloads: the format version and the tag type, which encode packs into
 * the header byte.
 */
public abstract class NFCMessage {

    private byte version;

    private byte tagType;

    public byte getVersion() {
        return version;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    public byte getTagType() {
        return tagType;
    }

    public void setTagType(byte tagType) {
        this.tagType = tagType;
    }

    public abstract byte[] encode() throws Exception;

    public abstract void decode(byte[] data) throws Exception;
}
