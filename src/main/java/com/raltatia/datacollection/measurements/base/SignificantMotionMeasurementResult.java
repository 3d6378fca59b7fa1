/*
 * Reports a significant-motion check as two columns: an occurrence flag and how long detection
 * took. As a TimedCallback, it receives the delay through onDelay, which stores it in
 * detectionDuration for fillContentValues to write. It raises no schedule events.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;

import com.raltatia.sdk.common.schedules.ScheduleManagerEvents;

import app.sdk.helpers.AppContextHolder;
import app.measurement.collect.TimedCallback;
import app.sdk.results.MeasurementResult;
import lib.sdk.shared.current.common.data.DbField;

public class SignificantMotionMeasurementResult implements MeasurementResult, TimedCallback {

    public enum SaveableField implements DbField {

        SIG_MOTION_OCC(3000000, Boolean.class),
        SIG_MOTION_DETECT_DUR(3000000, Long.class),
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

    public static SignificantMotionMeasurementResult instance;
    /**
     * Stays 0 until onDelay is called.
     */
    public long detectionDuration;

    @Override
    public ScheduleManagerEvents getScheduleEvents() {
        return ScheduleManagerEvents.EMPTY;
    }

    @Override
    public void onDelay(long delayMillis) {
        // Each call overwrites the previous value, so the last reported delay is the one saved.
        detectionDuration = delayMillis;
    }

    @Override
    public ContentValues fillContentValues(ContentValues contentValues) {

        for (SaveableField field : SaveableField.values()) {

            String fieldName = field.getName();
            Object fieldValue = null;

            switch (field) {
                case SIG_MOTION_OCC:
                    // Written as false whatever happened, since the class keeps no occurrence
                    // state.
                    fieldValue = false;
                    break;
                case SIG_MOTION_DETECT_DUR:
                    fieldValue = detectionDuration;
                    break;
            }

            AppContextHolder.putValue(contentValues, fieldName, fieldValue);
        }

        return contentValues;
    }

}
