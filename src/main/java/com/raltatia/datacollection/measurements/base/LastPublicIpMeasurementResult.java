/*
 * Reads the last public IP data from a preference store and writes it as one row of database
 * values. When enabled is false, every column is written as null. When it is true, each column is
 * read from the store's preferences at fill time, so the row reflects the store at that moment
 * rather than at construction.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;

import com.raltatia.sdk.common.schedules.ScheduleManagerEvents;

import java.io.Serializable;
import java.sql.Time;

import app.sdk.helpers.AppContextHolder;
import app.util.PrefStore;
import app.sdk.results.MeasurementResult;
import lib.sdk.shared.current.common.data.DbField;

public class LastPublicIpMeasurementResult implements MeasurementResult, Serializable {
    /**
     * Checked for every field inside fillContentValues; preferences is read only when this is
     * true.
     */
    public boolean enabled;
    public PrefStore preferences;

    public LastPublicIpMeasurementResult(boolean enabled, PrefStore preferences) {
        this.enabled = enabled;
        this.preferences = preferences;
    }

    @Override
    public ScheduleManagerEvents getScheduleEvents() {
        return null;
    }

    public enum SaveableField implements DbField {
        LAST_PUBLIC_IP(3063000, String.class),
        LAST_PUBLIC_IP_TIME(3063000, Long.class),
        LAST_PUBLIC_IP_TIMESTAMP(3066000, Time.class),
        LAST_PUBLIC_IPS(3074000, String.class)
        ;

        public final Class type;
        public final int version;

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

    @Override
    public ContentValues fillContentValues(ContentValues cv) {
        for (SaveableField field : SaveableField.values()) {
            String key = field.getName();
            Object toSave = null;

            if(enabled) {
                switch (field) {
                    case LAST_PUBLIC_IP:
                        // A missing key falls back to an empty string, not null, so an absent IP
                        // is saved as "".
                        toSave = preferences
                                .getPreferences()
                                .getString("last_public_ip", "");
                        break;
                    // Uses its own preference key, separate from the one LAST_PUBLIC_IP reads.
                    case LAST_PUBLIC_IPS:
                        toSave = preferences
                                .getPreferences()
                                .getString("last_public_ips", "");
                        break;
                    // Both time columns fall through to the same preference key, so they always
                    // hold the same value; a missing key saves 0 rather than null.
                    case LAST_PUBLIC_IP_TIMESTAMP:
                    case LAST_PUBLIC_IP_TIME:
                        toSave = preferences
                                .getPreferences()
                                .getLong("last_public_ip_time", 0L);
                        break;
                }
            }
            AppContextHolder.putValue(cv, key, toSave);
        }
        return cv;
    }
}
