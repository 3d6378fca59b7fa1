/*
 * Tracks whether Wi-Fi is switched on, persists that as the WIFI_ON column and turns it into a
 * Wi-Fi on or off schedule event. A lazily created static instance holds the most recent state,
 * and setWifiOn mirrors every update into it. Other code can therefore read the latest value
 * through getInstance().
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;

import com.raltatia.sdk.common.schedules.ScheduleManagerEvents;

import app.sdk.helpers.AppContextHolder;
import lib.sdk.shared.current.common.data.DbField;
import app.sdk.results.MeasurementResult;
import app.util.StringBuilders;

public class WifiOnOffMeasurementResult implements MeasurementResult {
    public static WifiOnOffMeasurementResult instance;

    public Boolean isWifiOn;

    /**
     * Created on the first call and reused after that; the public instance field can also be
     * assigned directly.
     */
    public static WifiOnOffMeasurementResult getInstance() {
        if (instance == null) {
            instance = new WifiOnOffMeasurementResult();
        }
        return instance;
    }

    @Override
    public ContentValues fillContentValues(ContentValues contentValues) {
        for (SaveableField saveableField : SaveableField.values()) {
            // Only WIFI_ON carries a value, and it stays null until setWifiOn has been called.
            AppContextHolder.putValue(contentValues, saveableField.getName(), saveableField == SaveableField.WIFI_ON ? this.isWifiOn : null);
        }
        return contentValues;
    }

    @Override
    public ScheduleManagerEvents getScheduleEvents() {
        Boolean bool = this.isWifiOn;
        // Before setWifiOn has been called the flag is null and the result is EMPTY; otherwise
        // true maps to WIFI_ON and false to WIFI_OFF.
        return bool == null ? ScheduleManagerEvents.EMPTY : bool.booleanValue() ? ScheduleManagerEvents.WIFI_ON : ScheduleManagerEvents.WIFI_OFF;
    }

    public void setWifiOn(boolean wifiOn) {
        this.isWifiOn = Boolean.valueOf(wifiOn);
        // The value is also copied into the shared instance; when this object is that instance,
        // both writes go to the same field.
        getInstance().isWifiOn = Boolean.valueOf(wifiOn);
    }

    @Override
    public String toString() {
        StringBuilder builder = StringBuilders.append("WifiOnOffMeasurementResult{mIsWifiOn=");
        builder.append(this.isWifiOn);
        builder.append('}');
        return builder.toString();
    }

    public enum SaveableField implements DbField {
        WIFI_ON(3009000, Boolean.class);
        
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
