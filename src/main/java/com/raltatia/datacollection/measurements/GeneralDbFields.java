package com.raltatia.datacollection.measurements;

import lib.sdk.shared.current.common.data.DbField;

public class GeneralDbFields {
    /**
     * Columns shared by tables built from these fields. version is reported by getVersionAdded as the
     * version in which the field was added.
     */
    public enum SaveableField implements DbField {
        NAME(3000000, String.class),
        SESSION_INTERRUPTED(3000000, Boolean.class);

        public final Class type;
        public final int version;

        /**
         * @param typeClass class which can be used to save the appropriate
         * measurement result.
         */
        SaveableField(final int version, final Class typeClass) {
            this.type = typeClass;
            this.version = version;
        }

        @Override
        public String getName() {
            return this.name();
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
