/*
 * Records the current grant state of four runtime permissions into a ContentValues row.
 * fillContentValues walks every SaveableField constant and asks the shared PermissionChecker
 * instance for the matching permission's state. It writes each result under the constant's name
 * through AppContextHolder.putValue. The class holds no state of its own, so each call reflects
 * the permissions at that moment, and it never raises schedule events.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;

import com.raltatia.sdk.common.schedules.ScheduleManagerEvents;

import app.sdk.helpers.AppContextHolder;
import sdk.core.app.permissions.PermissionChecker;
import app.sdk.results.MeasurementResult;
import lib.sdk.shared.current.common.data.DbField;

/**
 * Measurement result holding the state of the app's runtime permissions
 */

public class PermissionMeasurementResult implements MeasurementResult {

    /**
     * Column set for this result: each constant's name is the column name, and it carries the
     * value type and the version in which the column was added.
     */
    public enum SaveableField implements DbField {
        PM_ACCESS_COARSE_LOCATION(3015000, Integer.class),
        PM_ACCESS_FINE_LOCATION(3015000, Integer.class),
        /**
         * Carries a later version number than the other three columns, so it is a newer column
         * than they are.
         */
        PM_ACCESS_BACKGROUND_LOCATION(3043000, Integer.class),
        PM_READ_PHONE_STATE(3015000, Integer.class),
        ;

        public final int version;
        public final Class type;

        SaveableField(int version, Class type) {
            this.version = version;
            this.type = type;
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

    @Override
    public ScheduleManagerEvents getScheduleEvents() {
        return ScheduleManagerEvents.EMPTY;
    }

    @Override
    public ContentValues fillContentValues(ContentValues contentValues) {
        // Runs in declaration order; a new constant needs a matching case below, otherwise
        // fieldValue stays null when it reaches putValue.
        for (SaveableField field : SaveableField.values()) {

            String fieldName = field.getName();
            Object fieldValue = null;

            // Fetched inside the loop, but it is the same holder instance on every pass.
            PermissionChecker permissionDetect = PermissionChecker.Holder.INSTANCE;

            switch(field) {
                case PM_ACCESS_BACKGROUND_LOCATION:
                    // Background location goes through a dedicated checker method, while the other
                    // three use the generic provider check with the Android permission string.
                    fieldValue = permissionDetect.getBackgroundLocationPermission();
                    break;
                case PM_ACCESS_COARSE_LOCATION:
                    fieldValue = permissionDetect.permissionProvider.checkPermission("android.permission.ACCESS_COARSE_LOCATION");
                    break;
                case PM_ACCESS_FINE_LOCATION:
                    fieldValue = permissionDetect.permissionProvider.checkPermission("android.permission.ACCESS_FINE_LOCATION");
                    break;
                case PM_READ_PHONE_STATE:
                    fieldValue = permissionDetect.permissionProvider.checkPermission("android.permission.READ_PHONE_STATE");
                    break;
            }

            AppContextHolder.putValue(contentValues, fieldName, fieldValue);
        }

        return contentValues;
    }
}
