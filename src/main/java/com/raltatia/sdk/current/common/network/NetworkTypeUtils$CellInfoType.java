package com.raltatia.sdk.current.common.network;

/**
 * Cell technology families used to label cell info entries.
 */
public enum NetworkTypeUtils$CellInfoType {
  WCDMA, CDMA, GSM, UNKNOWN, LTE;
}
