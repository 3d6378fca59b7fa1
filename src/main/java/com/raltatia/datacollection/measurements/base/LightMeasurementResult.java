/*
 * Maps a SensorResult's inherited reading and accuracy to the LIGHT and LIGHT_ACC columns:
 * getDbFields supplies the column list, and getDbValue returns the value for one of those columns.
 */
package com.raltatia.datacollection.measurements.base;

import internal.sdk.collection.measurements.core.SensorResult;
import lib.sdk.shared.current.common.data.DbField;

public class LightMeasurementResult extends SensorResult {

    public enum LightSaveableField implements DbField {

        LIGHT(3000000, Float.class),
        LIGHT_ACC(3000000, Integer.class)
        ;

        public final Class type;
        public final int version;

        LightSaveableField(int version, Class type) {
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
        return LightSaveableField.values();
    }

    @Override
    public Object getDbValue(DbField field) {
        // Accepts only LightSaveableField values; a field from another enum throws
        // ClassCastException.
        LightSaveableField lightField = (LightSaveableField) field;

        switch (lightField) {
            case LIGHT:
                return reading;
            case LIGHT_ACC:
                return accuracy;
        }
        // Returned only for a constant that lacks a case above.
        return null;
    }
}
