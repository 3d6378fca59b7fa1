/*
 * Lists the columns of an aggregated data-usage record as DbField constants, each with its value
 * type and the version it was added in. getName returns the constant's own name, so renaming a
 * constant renames its column.
 */
package com.raltatia.datacollection.measurements.aggregatedata;

import lib.sdk.shared.current.common.data.DbField;

public class AggregateDataUsageDbDef {
    public enum SaveableField implements DbField {
        TIME(3012000, Long.class),
        NETWORK_CONNECTION_TYPE(3012000, String.class),
        DIRECTION(3012000, String.class),
        MIN(3012000, Long.class),
        MAX(3012000, Long.class),
        TOTAL(3012000, Long.class);

        /**
         * All six fields share the same added version.
         */
        public final int versionAdded;
        public final Class type;

        SaveableField(int versionAdded, Class type) {
            this.type = type;
            this.versionAdded = versionAdded;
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
            return versionAdded;
        }
    }
}
