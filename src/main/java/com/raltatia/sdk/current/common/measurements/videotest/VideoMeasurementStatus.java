package com.raltatia.sdk.current.common.measurements.videotest;

/**
 * How a video test ended: played to the end, or stopped by an error (recorded in the result's
 * events).
 */
public enum VideoMeasurementStatus {
    COMPLETED,
    ERROR
}
