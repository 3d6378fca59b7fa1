package com.raltatia.sdk.current.common.network;

/**
 * Radio technologies whose signal strength readings are distinguished.
 */
public enum NetworkTypeUtils$StrengthType {
  UNKNOWN, EVDO /* CDMA 2000 */, GSM, CDMA, WCDMA, LTE
}
