/*
 * Records the device's network connection type and derives from it whether Wi-Fi is connected.
 * Only the connection type is written to ContentValues. The derived flag is used only to choose a
 * Wi-Fi connected or disconnected schedule event. setConnectionType keeps the two values in step.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;

import com.raltatia.sdk.common.schedules.ScheduleManagerEvents;

import app.sdk.helpers.AppContextHolder;
import lib.sdk.shared.current.common.data.DbField;
import app.sdk.results.MeasurementResult;
import app.util.StringBuilders;

public class WifiConnectedMeasurementResult implements MeasurementResult {
    /**
     * Starts at -1 with wifiConnected null, so a result that was never set persists -1 and reports
     * no schedule event.
     */
    public Integer connectionType = -1;

    public Boolean wifiConnected;

    @Override
    public ContentValues fillContentValues(ContentValues contentValues) {
        for (SaveableField saveableField : SaveableField.values()) {
            // Only NETWORK_CONNECTION_TYPE carries a value; any constant added later is written as
            // null.
            AppContextHolder.putValue(contentValues, saveableField.getName(), saveableField == SaveableField.NETWORK_CONNECTION_TYPE ? this.connectionType : null);
        }
        return contentValues;
    }

    @Override
    public ScheduleManagerEvents getScheduleEvents() {
        Boolean bool = this.wifiConnected;
        // A null flag gives EMPTY, true gives WIFI_CONNECTED and false gives WIFI_DISCONNECTED.
        return bool == null ? ScheduleManagerEvents.EMPTY : bool.booleanValue() ? ScheduleManagerEvents.WIFI_CONNECTED : ScheduleManagerEvents.WIFI_DISCONNECTED;
    }

    public void setConnectionType(int connectionType) {
        Integer integer = connectionType;
        this.connectionType = integer;
        // Only type 1 counts as Wi-Fi: 1 gives true, while 0 or -1 give false. Writing
        // connectionType directly would leave this flag stale.
        this.wifiConnected = Boolean.valueOf(integer == 1);
    }

    @Override
    public String toString() {
        StringBuilder builder = StringBuilders.append("WifiConnectedMeasurementResult{networkConnectionType=");
        builder.append(this.connectionType);
        builder.append(", wifiConnected=");
        builder.append(this.wifiConnected);
        builder.append('}');
        return builder.toString();
    }

    public enum SaveableField implements DbField {
        NETWORK_CONNECTION_TYPE(3000000, Integer.class);
        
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
