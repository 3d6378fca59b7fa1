/*
 * Holds three orientation angles that callers set, and writes them as the AZIMUTH, PITCH and ROLL
 * columns of one database row; any angle left null is written as null.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;

import com.raltatia.sdk.common.schedules.ScheduleManagerEvents;

import app.sdk.helpers.AppContextHolder;
import app.sdk.results.MeasurementResult;
import lib.sdk.shared.current.common.data.DbField;

public class OrientationMeasurementResult implements MeasurementResult {

    /**
     * Boxed Float, so an angle that was never set stays null instead of defaulting to 0.
     */
    public Float azimuth;
    public Float pitch;
    public Float roll;

    @Override
    public ScheduleManagerEvents getScheduleEvents() {
        return null;
    }

    public enum SaveableField implements DbField {

        AZIMUTH(3000000, Float.class),
        PITCH(3000000, Float.class),
        ROLL(3000000, Float.class)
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

            // Picks the field with an if-else chain instead of a switch, so a constant added to
            // SaveableField without a branch keeps toSave as null. PITCH is checked before
            // AZIMUTH, but each constant matches only one branch, so the order does not change the
            // result.
            if (field == SaveableField.PITCH) {
                toSave = pitch;
            } else if (field == SaveableField.ROLL) {
                toSave = roll;
            } else if (field == SaveableField.AZIMUTH) {
                toSave = azimuth;
            }
            AppContextHolder.putValue(cv, key, toSave);
        }
        return cv;
    }
}
