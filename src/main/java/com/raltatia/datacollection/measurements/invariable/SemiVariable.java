package com.raltatia.datacollection.measurements.invariable;

import lib.sdk.shared.current.common.data.DbField;

public class SemiVariable {
    /**
     * Saveable fields for values that change only rarely.
     */
    public enum SaveableField implements DbField {
        /**
         * The number is the version in which each field was added; existing values must stay fixed for
         * stored data to line up.
         */
        APP_VRS_CODE(3000000, String.class),
        DC_VRS_CODE(3000000, String.class),
        DB_VRS_CODE(3003000, String.class),
        ANDROID_VRS(3000000, String.class),
        ANDROID_SDK(3000000, Integer.class),
        CLIENT_VRS_CODE(3029000, Integer.class),
        COHORT_ID(3030000, String.class),
        REPORT_CONFIG_REVISION(3031000, Integer.class),
        REPORT_CONFIG_ID(3031000, Integer.class),
        CONFIG_HASH(3039000, String.class);

        public final int version;
        public final Class type;

        SaveableField(int version, Class type) {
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
}
