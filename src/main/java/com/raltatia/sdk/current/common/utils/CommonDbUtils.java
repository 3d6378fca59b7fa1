package com.raltatia.sdk.current.common.utils;

public class CommonDbUtils {
    /**
     * SQLite column type names. The constant name is presumably used as the SQL keyword.
     */
    public enum SqlType {
        TEXT,
        INTEGER,
        REAL,
        NUMERIC;
    }
}
