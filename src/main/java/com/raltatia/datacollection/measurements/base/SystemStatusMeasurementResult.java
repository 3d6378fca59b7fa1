/*
 * Holds device and app power-state readings that other code assigns to its public fields, and
 * writes each reading as a column. Every field is a nullable wrapper type, so a reading that was
 * never set is passed to putValue as null. Because the class implements Serializable, its field
 * values can travel through Java serialization.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;

import com.raltatia.sdk.common.schedules.ScheduleManagerEvents;

import java.io.Serializable;

import app.sdk.helpers.AppContextHolder;
import app.sdk.results.MeasurementResult;
import lib.sdk.shared.current.common.data.DbField;

public class SystemStatusMeasurementResult implements
        MeasurementResult, Serializable {
    /**
     * Null until assigned; nothing in this class sets this field or the others.
     */
    public Boolean foregroundAppProcess;
    /**
     * Idle Mode related result
     */
    public Boolean isDeviceIdle;
    /**
     * App Standby Mode related results
     */
    public Boolean isAppInactive;
    public Integer appStandbyBucket;
    /**
     * Power Save Mode related result.
     */
    public Boolean isPowerSaveMode;

    @Override
    public ContentValues fillContentValues(ContentValues values) {
        Object value;
        DbField field;

        for (SaveableField fieldEnum : SaveableField.values()) {
            value = null;
            field = fieldEnum;

            // Each case copies one field under its own column name; the enum's declaration order
            // sets the write order, not the order of these cases.
            switch (fieldEnum) {
                case APP_STANDBY_BUCKET:
                    value = appStandbyBucket;
                    break;

                case IS_APP_INACTIVE:
                    value = isAppInactive;
                    break;

                case FOREGROUND_APP_PROCESS:
                    value = foregroundAppProcess;
                    break;
                case IS_POWER_SAVE_MODE:
                    value = isPowerSaveMode;
                    break;
                case IS_DEVICE_IDLE:
                    value = isDeviceIdle;
                    break;
            }

            AppContextHolder.putValue(values, field.getName(), value);
        }
        return values;
    }

    @Override
    public ScheduleManagerEvents getScheduleEvents() {
        // Returns null rather than an events object.
        return null;
    }

    /**
     * APP_STANDBY_BUCKET is declared last but reports a lower version number than IS_APP_INACTIVE;
     * columns are written in declaration order, whatever their version.
     */
    public enum SaveableField implements DbField {
        FOREGROUND_APP_PROCESS(Boolean.class, 3035000),
        IS_DEVICE_IDLE(Boolean.class, 3035000),
        IS_POWER_SAVE_MODE(Boolean.class, 3035000),
        IS_APP_INACTIVE(Boolean.class, 3050000),
        APP_STANDBY_BUCKET(Integer.class, 3036000);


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
