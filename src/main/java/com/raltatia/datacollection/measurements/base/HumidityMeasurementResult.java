/*
 * Exposes a SensorResult's inherited reading and accuracy as the HUMIDITY and HUMIDITY_ACC
 * columns: getDbFields lists the columns, and getDbValue maps each one to its field.
 */
package com.raltatia.datacollection.measurements.base;

import internal.sdk.collection.measurements.core.SensorResult;
import lib.sdk.shared.current.common.data.DbField;

public class HumidityMeasurementResult extends SensorResult {

    public enum HumidityDbField implements DbField {
        HUMIDITY(3000000, Float.class),
        HUMIDITY_ACC(3000000, Integer.class)
        ;

        public final Class type;
        public final int version;

        HumidityDbField(int version, Class type) {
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
        return HumidityDbField.values();
    }

    @Override
    public Object getDbValue(DbField field) {
        // The cast assumes the field came from getDbFields; any other DbField type throws
        // ClassCastException, and a null field fails at the switch.
        HumidityDbField humidityField = (HumidityDbField) field;

        switch (humidityField) {
            case HUMIDITY:
                return reading;
            case HUMIDITY_ACC:
                return accuracy;
        }
        // Reached only if a constant is added without a case above.
        return null;
    }
}
