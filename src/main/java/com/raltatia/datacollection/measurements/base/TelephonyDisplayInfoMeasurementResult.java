/*
 * Stores the latest TelephonyDisplayInfo snapshot and writes its network type, override network
 * type and update time into ContentValues, one column per SaveableField constant.
 * fillContentValues maps each constant to a value by its ordinal, so the enum order and the
 * branches must agree. It never reports schedule events.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;
import android.telephony.TelephonyDisplayInfo;

import com.raltatia.sdk.common.schedules.ScheduleManagerEvents;

import java.sql.Time;

import app.sdk.helpers.AppContextHolder;
import lib.sdk.shared.current.common.data.DbField;
import app.sdk.results.MeasurementResult;

public class TelephonyDisplayInfoMeasurementResult implements MeasurementResult {
    public static TelephonyDisplayInfoMeasurementResult instance;

    public long updateTime;

    public TelephonyDisplayInfo displayInfo;

    @Override
    public ContentValues fillContentValues(ContentValues contentValues) {
        // Ordinal 0 gives the network type, 1 the override network type and 2 updateTime; any
        // added constant would be written as null until a branch is added for it.
        for (SaveableField saveableField : SaveableField.values()) {
            Object value;
            String name = saveableField.getName();
            if (this.displayInfo != null) {
                int ordinal = saveableField.ordinal();
                if (ordinal == 0) {
                    value = Integer.valueOf(this.displayInfo.getNetworkType());
                } else if (ordinal != 1) {
                    value = ordinal != 2 ? null : Long.valueOf(this.updateTime);
                } else {
                    value = Integer.valueOf(this.displayInfo.getOverrideNetworkType());
                }
            } else {
                // With no displayInfo, all three columns are written as null, even a set
                // updateTime.
                value = null;
            }
            AppContextHolder.putValue(contentValues, name, value);
        }
        return contentValues;
    }

    @Override
    public ScheduleManagerEvents getScheduleEvents() {
        return ScheduleManagerEvents.EMPTY;
    }

    /**
     * Each constant's name is its column name, and version is what getVersionAdded reports; the
     * update-time column was added at a later version than the two type columns.
     */
    public enum SaveableField implements DbField {
        DISPLAY_NETWORK_TYPE_INT(3065000, Integer.class),
        DISPLAY_OVERRIDE_NETWORK_TYPE_INT(3065000, Integer.class),
        DISPLAY_NETWORK_TYPE_UPDATE_TIME(3068000, Time.class);
        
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
