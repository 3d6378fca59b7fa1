/*
 * Holds the device's public IP and a text of local IPs, set by a caller through the public fields,
 * and copies them into a ContentValues row. The same SaveableField list feeds two static schema
 * helpers: one builds column definitions for table creation and the other builds add-column
 * statements for a version range. The enum therefore drives both the schema and the row content.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;

import com.raltatia.sdk.common.schedules.ScheduleManagerEvents;

import java.util.List;

import app.sdk.helpers.AppContextHolder;
import app.sdk.results.MeasurementResult;
import lib.sdk.shared.current.common.data.DbField;

/**
 * Measurement result holding the public IP and the local IPs of the device.
 */
public class PublicIpMeasurementResult implements MeasurementResult {

    public enum SaveableField implements DbField {

        PUBLIC_IP(3006000, String.class),
        /**
         * Carries a later version number than PUBLIC_IP; the versions are handed with the
         * constants to the schema helpers below.
         */
        LOCAL_IPS(3070000, String.class),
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

    public String publicIp;
    /**
     * Stored as a single String column; any joining of several addresses happens in whoever sets
     * this field.
     */
    public String localIps;


    /**
     * Column definitions are built from every SaveableField constant, in declaration order.
     */
    public static String joinFieldNames() {
        return AppContextHolder.buildColumnDefinitions(SaveableField.values());
    }

    /**
     * Passes the two version bounds, the table prefix and all constants to AppContextHolder, which
     * decides which statements come back.
     */
    public static List<String> getFieldNames(int startInc, int endExc, String tablePrefix) {
        return AppContextHolder.buildAddColumnStatements(startInc, endExc, tablePrefix, SaveableField.values());
    }

    @Override
    public ScheduleManagerEvents getScheduleEvents() {
        return ScheduleManagerEvents.EMPTY;
    }

    @Override
    public ContentValues fillContentValues(ContentValues contentValues) {
        // A field left null by the caller reaches putValue as null.
        for (SaveableField field : SaveableField.values()) {
            Object fieldValueObject = null;

            switch (field) {
                case PUBLIC_IP:
                    fieldValueObject = publicIp;
                    break;
                case LOCAL_IPS:
                    fieldValueObject = localIps;
                    break;
            }

            AppContextHolder.putValue(contentValues, field.getName(), fieldValueObject);
        }
        return contentValues;
    }


}
