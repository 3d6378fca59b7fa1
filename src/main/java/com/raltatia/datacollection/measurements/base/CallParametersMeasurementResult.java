/*
 * Holds the cause code, message and direction of a call in one shared, lazily created object and
 * writes them as a row; its schedule event is always EMPTY.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;

import app.sdk.helpers.AppContextHolder;
import lib.sdk.shared.current.common.data.DbField;
import app.sdk.results.MeasurementResult;
import com.raltatia.sdk.common.schedules.ScheduleManagerEvents;

public class CallParametersMeasurementResult implements MeasurementResult {

    /**
     * Public and mutable, so other code may replace or clear it. getInstance only creates a new
     * object when it is null, and every caller then sees the same field values.
     */
    public static CallParametersMeasurementResult instance;
    public String ceCode;
    public String ceMsg;
    public CallDirection callDirection;

    //lazy singleton
    public static CallParametersMeasurementResult getInstance() {
        if(instance == null) {
            instance = new CallParametersMeasurementResult();
        }
        return instance;
    }

    @Override
    public ScheduleManagerEvents getScheduleEvents() {
        return ScheduleManagerEvents.EMPTY;
    }

    @Override
    public ContentValues fillContentValues(ContentValues contentValues) {
        // Loops over every SaveableField so each column is present in the output.
        for (SaveableField field : SaveableField.values()) {
            String fieldName = field.getName();
            Object fieldValue = null;

            switch (field) {
                case CE_CODE:
                    fieldValue = ceCode;
                    break;
                case CE_MSG:
                    fieldValue = ceMsg;
                    break;
                case CALL_DIRECTION:
                    // A missing direction is written as an empty string, while a missing code or
                    // message is written as null.
                    fieldValue = callDirection == null ? "" : callDirection;
                    break;
            }

            AppContextHolder.putValue(contentValues, fieldName, fieldValue);
        }

        return contentValues;
    }

    public enum SaveableField implements DbField {
        CE_CODE(3000000, Long.class),
        CE_MSG(3000000, Long.class),
        /**
         * CALL_DIRECTION carries a later added version than the two code fields.
         */
        CALL_DIRECTION(3013000, String.class);

        public final Class type;
        public final int version;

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
            return name();
        }

        @Override
        public int getVersionAdded() {
            return version;
        }
    }

    public enum CallDirection {
        IN, OUT
    }
}
