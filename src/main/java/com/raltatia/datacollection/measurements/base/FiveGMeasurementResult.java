/*
 * Wraps an ExperimentalSource and writes its current value into the single EXPERIMENTAL column.
 * The value is read from the source when fillContentValues runs, not when the result is built.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;

import com.raltatia.sdk.common.schedules.ScheduleManagerEvents;

import java.io.Serializable;

import app.sdk.helpers.AppContextHolder;
import app.sdk.results.MeasurementResult;
import internal.sdk.common.current.core.data.sources.ExperimentalSource;
import lib.sdk.shared.current.common.data.DbField;

public class FiveGMeasurementResult implements MeasurementResult, Serializable {

    /**
     * Marked transient, so it is left out of the serialized form. An instance restored by
     * deserialization has it null and needs it set again before fillContentValues, which calls it
     * without a null check.
     */
    public transient ExperimentalSource experimentalSource;

    public FiveGMeasurementResult(ExperimentalSource experimentalSource) {
        this.experimentalSource = experimentalSource;
    }

    @Override
    public ScheduleManagerEvents getScheduleEvents() {
        return null;
    }

    public enum SaveableField implements DbField {
        EXPERIMENTAL(3042000, String.class)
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

            switch (field) {
                case EXPERIMENTAL:
                    // getValue is called once per fill, and its result goes into the String-typed
                    // EXPERIMENTAL column.
                    toSave = experimentalSource.getValue();
                    break;
            }
            AppContextHolder.putValue(cv, key, toSave);
        }
        return cv;
    }
}
