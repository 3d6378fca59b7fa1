/*
 * Lists the columns of an aggregated network record as DbField constants. Each pairs a value type
 * with the version number getVersionAdded reports and uses the constant's name as its column name.
 */
package com.raltatia.datacollection.measurements.aggregatedata;

import lib.sdk.shared.current.common.data.DbField;

public class AggregateNetworkDatabaseDefinition {
    public enum SaveableField implements DbField {
        TIME(4016, Long.class),
        NETWORK_TYPE(4016, String.class),
        /**
         * These three fields carry a later version number than TIME, NETWORK_TYPE and SAMPLES.
         */
        NETWORK_TYPE_INT(4036, String.class),
        SS_STATE(4036, Integer.class),
        SS_ROAMING(4036, Integer.class),
        SAMPLES(4016, Long.class);

        public final int version;
        public final Class type;

        SaveableField(int version, Class type) {
            this.type = type;
            this.version = version;
        }

        @Override
        public Class getType() {
            return type;
        }

        @Override
        public String getName() {
            return this.name();
        }

        @Override
        public int getVersionAdded() {
            return version;
        }
    }
}
