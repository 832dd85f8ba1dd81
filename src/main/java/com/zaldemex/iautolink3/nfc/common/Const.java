/*
 * Shared constants for the NFC feature: preference file and key names, connection state and result
 * codes, message ids and activity request codes.
 */
package com.zaldemex.iautolink3.nfc.common;

public class Const {

    public static final String KEY_NFC_NETWORK = "nfc_network";
    public static final String KEY_NFC_BT = "nfc_bt";
    public static final String KEY_NFC_THEME = "nfc_theme";
    public static final String KEY_MAC = "mac";
    public static final String KEY_LAST_RECE_MESSAGE = "rece_message";

    /**
     * State codes, distinct from the result codes below.
     */
    public static final int STATE_NFC_OFF = 1;
    public static final int STATE_NOT_CONNECTED = 2;
    public static final int STATE_MAC_EQUAL = 3;
    public static final int STATE_MAC_NOT_EQUAL = 4;

    /**
     * These values 200 to 202 reappear in the REQUEST codes, so codes from the two groups must not
     * be compared with each other.
     */
    public static final int BT_CONNECTED_SUCCESS = 200;
    public static final int BT_CONNECTED_FAIL = 201;
    public static final int BT_ADDRESS_CONNECT = 202;
    public static final int BT_ADDRESS_NOT_CONNECT = 203;

    public static final String KEY_SSID = "ssid";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_BT_ADDRESS = "bt_address";

    public static final String SP_NFC = "sp_nfc";

    /**
     * Message ids 100 and 101, separate from the state and result codes.
     */
    public static final int MSG_BT_CONNECTED_ADDRESS = 100;
    public static final int MSG_BT_CONNECT = 101;

    public static final int REQUEST_ENABLE_BT = 200;
    public static final int REQUEST_HOTSPOT = 201;
    public static final int REQUEST_THEME = 202;


    public static final String KEY_THEME_ID = "theme";
    public static final String KEY_THEME_NAME = "theme_name";
    public static final String KEY_THEME_MODEL = "theme_model";
}
