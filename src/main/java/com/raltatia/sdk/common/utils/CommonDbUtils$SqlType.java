package com.raltatia.sdk.common.utils;

/**
 * Column type names used when building SQL table definitions.
 */
public enum CommonDbUtils$SqlType {
    TEXT, INTEGER, REAL, NUMERIC;
}
