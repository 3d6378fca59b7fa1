/*
 * Holds one reflection measurement made of a reflection string, a time and a name, and writes it
 * into ContentValues with one entry per SaveableField, keyed by the field's name.
 */
package com.raltatia.datacollection.measurements.reflection;

import android.content.ContentValues;

import com.raltatia.sdk.common.schedules.ScheduleManagerEvents;

import lib.sdk.shared.current.common.data.DbField;
import app.sdk.results.MeasurementResult;
import app.sdk.helpers.AppContextHolder;

public class ReflectionMeasurementResult implements MeasurementResult {

    public String reflection;
    public long time;
    public String name;

    @Override
    public ContentValues fillContentValues(ContentValues contentValues) {
        // Iterates every SaveableField constant, so a constant added without a matching case still
        // reaches putValue, with a null value.
        for (SaveableField item : SaveableField.values()) {
            Object value = null;
            switch (item) {
                case TIME:
                    value = time;
                    break;
                case NAME:
                    value = name;
                    break;
                case REFLECTION:
                    value = reflection;
                    break;
            }

            AppContextHolder.putValue(contentValues, item.getName(), value);
        }

        return contentValues;
    }

    @Override
    public ScheduleManagerEvents getScheduleEvents() {
        // This result has no schedule events.
        return null;
    }

    @Override
    public String toString() {
        return "ReflectionMeasurementResult{" +
                "reflection='" + reflection + '\'' +
                ", time=" + time +
                ", name='" + name + '\'' +
                '}';
    }

    /**
     * Each column declares a version and a type; TIME is passed as a boxed Long built from the
     * long field.
     */
    public enum SaveableField implements DbField {
        NAME(3057000, String.class),
        TIME(3052000, Long.class),
        REFLECTION(3052000, String.class);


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
