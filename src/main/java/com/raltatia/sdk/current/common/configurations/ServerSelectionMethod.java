package com.raltatia.sdk.current.common.configurations;

/**
 * How the speed-test server is picked: the configured default, or the first server whose latency
 * is under the configured threshold.
 */
public enum ServerSelectionMethod {
    UNKNOWN, MAX_LATENCY_THRESHOLD
}
