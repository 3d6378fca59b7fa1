/*
 * Persists a single timestamp value as the TIME column and never reports schedule events. The
 * caller sets the public time field before fillContentValues copies it out as a Long.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;

import com.raltatia.sdk.common.schedules.ScheduleManagerEvents;

import java.sql.Time;

import app.sdk.helpers.AppContextHolder;
import lib.sdk.shared.current.common.data.DbField;
import app.sdk.results.MeasurementResult;

public class TimeMeasurementResult implements MeasurementResult {
    public long time;

    @Override
    public ContentValues fillContentValues(ContentValues contentValues) {
        for (SaveableField saveableField : SaveableField.values()) {
            // Only TIME receives the stored value; any constant added later is written as null
            // until it is mapped here.
            AppContextHolder.putValue(contentValues, saveableField.getName(), saveableField == SaveableField.TIME ? Long.valueOf(this.time) : null);
        }
        return contentValues;
    }

    @Override
    public ScheduleManagerEvents getScheduleEvents() {
        return ScheduleManagerEvents.EMPTY;
    }

    /**
     * TIME is the only column, and getVersionAdded reports 3000000 for it.
     */
    public enum SaveableField implements DbField {
        TIME(3000000, Time.class);
        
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
