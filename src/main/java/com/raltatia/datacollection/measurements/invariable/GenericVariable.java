package com.raltatia.datacollection.measurements.invariable;

import java.sql.Time;

import lib.sdk.shared.current.common.data.DbField;

public class GenericVariable {
    /**
     * Each constant's version is passed to getVersionAdded; NETWORK_ROAMING has a later version than
     * TIME.
     */
    public enum SaveableField implements DbField {

        TIME(3049000, Time.class),
        NETWORK_ROAMING(3053000, Boolean.class);
    
        public final Class type;
        public final int version;

        private SaveableField(int version, Class type) {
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
