/*
 * Records a step-detection result. A timed callback passes a delay to onDelay, and
 * fillContentValues writes that delay together with a step flag that is always false. Nothing in
 * this class assigns the public static instance field, so code outside it must do so.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;

import com.raltatia.sdk.common.schedules.ScheduleManagerEvents;

import app.sdk.helpers.AppContextHolder;
import app.measurement.collect.TimedCallback;
import app.sdk.results.MeasurementResult;
import lib.sdk.shared.current.common.data.DbField;

public class StepOccurredMeasurementResult
implements MeasurementResult, TimedCallback {
    public static StepOccurredMeasurementResult instance;
    /**
     * Zero until onDelay is called; after that it holds the last delay passed in, not a clock
     * time.
     */
    public long timestamp;

    @Override
    public ScheduleManagerEvents getScheduleEvents() {
        return ScheduleManagerEvents.EMPTY;
    }

    @Override
    public void onDelay(long delay) {
        timestamp = delay;
    }

    @Override
    public ContentValues fillContentValues(ContentValues values) {
        for (SaveableField field : SaveableField.values()) {
            String name = field.getName();
            Object value = null;
            switch (field) {
                case STEP_OCC:
                    // STEP_OCC is always written as false; no field in this class can make it
                    // true.
                    value = false;
                    break;
                case STEP_DETECT_DUR:
                    // Writes the delay stored by onDelay, so a prior onDelay(1500) writes 1500.
                    value = timestamp;
            }
            AppContextHolder.putValue(values, name, value);
        }
        return values;
    }

    public enum SaveableField implements DbField {
        STEP_OCC(Boolean.class),
        STEP_DETECT_DUR(Long.class);

        public final Class type;
        public final int version;


        SaveableField(Class cls) {
            this(cls, 3000000);
        }

        SaveableField(Class cls, int version) {
            this.type = cls;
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
