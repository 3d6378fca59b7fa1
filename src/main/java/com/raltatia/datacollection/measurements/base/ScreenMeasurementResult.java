/*
 * Holds whether the screen is on and whether it is locked, writes both to two columns, and turns
 * the on state into a schedule event. getInstance lazily creates one shared object, which callers
 * update through the public Boolean fields. Null fields mean the state is unknown.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;

import com.raltatia.sdk.common.schedules.ScheduleManagerEvents;

import app.sdk.helpers.AppContextHolder;
import app.sdk.results.MeasurementResult;
import lib.sdk.shared.current.common.data.DbField;

/**
 * This holds the result of a measurement. It holds the result information. Also has functions
 * related to persisting the result within a class whose reference is provided to calling
 * class.
 */
public class ScreenMeasurementResult implements MeasurementResult {

    public enum SaveableField implements DbField {

        SCREEN_ON(3000000, Boolean.class),
        SCREEN_LOCKED(3007000, Boolean.class),
        ;

        public final Class type;
        public final int version;

        SaveableField(int version, Class type) {
            this.type = type;
            this.version = version;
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

    public Boolean isScreenOn;
    public Boolean isScreenLocked;

    /**
     * getInstance creates this on its first call and returns the same object until the field is
     * assigned elsewhere.
     */
    public static ScreenMeasurementResult instance;

    public static ScreenMeasurementResult getInstance() {
        if (instance == null) {
            instance = new ScreenMeasurementResult();
        }

        return instance;
    }

    @Override
    public ScheduleManagerEvents getScheduleEvents() {
        // An unknown state maps to EMPTY; true gives SCREEN_ON and false gives SCREEN_OFF.
        if (isScreenOn == null) {
            return ScheduleManagerEvents.EMPTY;
        }
        return isScreenOn ? ScheduleManagerEvents.SCREEN_ON : ScheduleManagerEvents.SCREEN_OFF;
    }

    @Override
    public ContentValues fillContentValues(ContentValues contentValues) {
        // A null Boolean reaches putValue as null, not as false.
        for (SaveableField field : SaveableField.values()) {
            Object fieldValueObject = null;

            switch (field) {
                case SCREEN_LOCKED:
                    fieldValueObject = isScreenLocked;
                    break;

                case SCREEN_ON:
                    fieldValueObject = isScreenOn;
                    break;
            }

            AppContextHolder.putValue(contentValues, field.getName(), fieldValueObject);
        }

        return contentValues;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ScreenMeasurementResult {");
        // super.toString() is Object's identity text, the class name followed by @ and the hex
        // hash code.
        sb.append("Reference: ").append(super.toString());
        sb.append(" , ");
        sb.append("mIsScreenOn=").append(isScreenOn);
        sb.append(" , ");
        sb.append("mIsScreenLocked=").append(isScreenLocked);

        sb.append('}');
        return sb.toString();
    }
}
