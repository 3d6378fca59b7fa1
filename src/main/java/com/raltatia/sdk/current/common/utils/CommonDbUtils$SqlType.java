package com.raltatia.sdk.current.common.utils;

/**
 * SQLite column type names. The constant name is presumably used as the SQL keyword.
 */
public enum CommonDbUtils$SqlType {
  TEXT,
  INTEGER,
  REAL,
  NUMERIC;
}
