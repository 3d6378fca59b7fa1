/*
 * Exposes a pressure sensor reading and its accuracy as two database columns on top of
 * SensorResult, which holds those values. getDbFields lists the columns and getDbValue maps each
 * one to the inherited value.
 */
package com.raltatia.datacollection.measurements.base;

import internal.sdk.collection.measurements.core.SensorResult;
import lib.sdk.shared.current.common.data.DbField;

/**
 * Measurement Result for pressure measurement
 */
public class PressureMeasurementResult extends SensorResult {

    public enum PressureDbField implements DbField {
        PRESSURE(3000000, Float.class),
        PRESSURE_ACC(3000000, Integer.class),
        ;

        public final Class type;
        public final int version;

        PressureDbField(int version, Class type) {
            this.type = type;
            this.version = version;
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public Class getType() {
            return type;
        }

        @Override
        public int getVersionAdded() {
            return version;
        }
    }

    @Override
    public DbField[] getDbFields() {
        return PressureDbField.values();
    }

    @Override
    public Object getDbValue(DbField field) {

        // The cast expects a constant returned by getDbFields; a field of another enum type throws
        // ClassCastException, and a null field throws NullPointerException. The final return null
        // is reached only by a constant with no case.
        switch (((PressureDbField) field)) {
            case PRESSURE:
                return super.reading;
            case PRESSURE_ACC:
                return super.accuracy;
        }

        return null;
    }
}
