package com.raltatia.sdk.common.network;

/**
 * Cell radio family that a cell info record reports.
 */
public enum NetworkTypeUtils$CellInfoType {
    WCDMA,
    CDMA,
    GSM,
    UNKNOWN,
    LTE
}
