/*
 * Lists Wi-Fi security kinds, each with a fixed int code. valueOf(int) maps a code back, and any
 * code not listed, such as 7, gives UNKOWN.
 */
package com.zaldemex.iautolink3.nfc.common;

public enum WIFICipherType {
  NONE(0), WPA_PSK(1), WPA_EAP(2), IEEE8021X(3), WPA2_PSK(4), UNKOWN(255);
  
  private int value;
  WIFICipherType(int value) {
    this.value = value;
  }
  
  public int getValue(){
    return this.value;
  }
  
  public static WIFICipherType valueOf(int value) {
    WIFICipherType[] states = values();
    for (WIFICipherType state : states) {
      if (state.getValue() == value) {
        return state;
      }
    }
    return UNKOWN;
  }
}
