package com.raltatia.datacollection.measurements;

/**
 * name() is stored as the DIRECTION value in data usage rows, so renaming changes stored data.
 */
public enum MeasurementDatabase$AggregateDataUsage$Direction {
    DOWNLOAD, UPLOAD
}
