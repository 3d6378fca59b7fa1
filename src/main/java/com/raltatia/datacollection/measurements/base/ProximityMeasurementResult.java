/*
 * Exposes a proximity sensor reading and its accuracy as two columns on top of SensorResult.
 * getDbFields lists the columns and getDbValue maps each one to the inherited value.
 */
package com.raltatia.datacollection.measurements.base;

import internal.sdk.collection.measurements.core.SensorResult;
import lib.sdk.shared.current.common.data.DbField;

/**
 * Measurement results class for Proximity sensor measurements.
 */

public class ProximityMeasurementResult extends SensorResult {

    public enum ProximityDbField implements DbField {

        PROXIMITY(3025000, Float.class),
        /**
         * Declared as Float, whereas the pressure result declares its accuracy column as Integer;
         * getType reports this declared class.
         */
        PROXIMITY_ACC(3025000, Float.class),
        ;

        public final int version;
        public final Class type;

        ProximityDbField(int version, Class type) {
            this.version = version;
            this.type = type;
        }

        @Override
        public String getName() {
            return this.name();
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

    /**
     * Does nothing beyond the implicit super() call, so reading and accuracy start at whatever the
     * base class sets.
     */
    public ProximityMeasurementResult() {
    }

    @Override
    public DbField[] getDbFields() {
        return ProximityDbField.values();
    }

    @Override
    public Object getDbValue(DbField field) {
        // Only ProximityDbField constants can be passed; any other DbField fails the cast, and a
        // constant without a case falls through to null.
        switch (((ProximityDbField)field)) {
            case PROXIMITY:
                return super.reading;
            case PROXIMITY_ACC:
                return super.accuracy;
        }

        return null;
    }
}
