package com.raltatia.sdk.common.network;

/**
 * Radio family used to read signal strength values.
 */
public enum NetworkTypeUtils$StrengthType {
    UNKNOWN,
    EVDO,
    GSM,
    CDMA,
    WCDMA,
    LTE
}
