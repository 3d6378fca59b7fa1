/*
 * Presents a temperature sensor reading as two database fields, with the reading and accuracy
 * inherited from SensorResult. getDbFields lists the columns and getDbValue resolves each one by
 * ordinal.
 */
package com.raltatia.datacollection.measurements.base;

import internal.sdk.collection.measurements.core.SensorResult;
import lib.sdk.shared.current.common.data.DbField;

public class TemperatureMeasurementResult extends SensorResult {
    @Override
    public DbField[] getDbFields() {
        return TemperatureDbField.values();
    }

    @Override
    public Object getDbValue(DbField dbField) {
        // Passing a DbField from any other enum fails here with a ClassCastException.
        int ordinal = ((TemperatureDbField)dbField).ordinal();
        // Ordinal 0 maps to the reading and 1 to its accuracy, so constant order must match this
        // branch.
        if (ordinal != 0) {
            if (ordinal != 1) {
                return null;
            }
            return this.accuracy;
        }
        return this.reading;
    }

    /**
     * Each constant's name serves as its column name; both columns report version 3000000 from
     * getVersionAdded.
     */
    public enum TemperatureDbField implements DbField {
        TEMPERATURE(3000000, Float.class),
        TEMPERATURE_ACC(3000000, Integer.class);
        
        public final Class type;
        public final int version;

        private TemperatureDbField(int version, Class type) {
            this.type = type;
            this.version = version;
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public Class getType() {
            return this.type;
        }

        @Override
        public int getVersionAdded() {
            return this.version;
        }
    }

}
