/*
 * Captures battery extras from an Intent, decides whether the battery counts as low, and writes
 * the readings as a row. updateFromIntent fills the public fields, and getScheduleEvents turns
 * level, status and plugged state into BATTERY_LOW or BATTERY_OKAY. fillContentValues copies each
 * field under its SaveableField name, nulls included.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;

import app.sdk.helpers.AppContextHolder;
import sdk.core.common.current.environment.SdkEnvironment;
import lib.sdk.shared.current.common.data.DbField;
import app.core.sdk.current.common.model.intent.DialogHost;
import app.sdk.results.MeasurementResult;
import com.raltatia.sdk.common.schedules.ScheduleManagerEvents;

public class BatteryMeasurementResult implements MeasurementResult {

    /**
     * Boxed so that a reading never taken, or taken with a null intent, stays null and is stored
     * as null.
     */
    public Integer level = null;
    public Integer scale = null;
    public Integer health = null;
    public Integer plugged = null;
    public Integer status = null;
    public String technology = null;
    public Integer temperature = null;
    public Integer voltage = null;
    public Boolean present = null;

    public BatteryMeasurementResult() {
    }

    /**
     * getIntent is called again before every field, so if the host's intent changes or becomes
     * null midway, fields can come from different intents or be partly null. A missing integer
     * extra gives -1, and a missing present extra gives true.
     */
    public void updateFromIntent(DialogHost contextHost) {
        Intent intent = contextHost.getIntent();
        level = intent != null ? intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : null;
        intent = contextHost.getIntent();
        scale = intent != null ? intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : null;
        intent = contextHost.getIntent();
        health = intent != null ? intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1) : null;
        intent = contextHost.getIntent();
        plugged = intent != null ? intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) : null;
        intent = contextHost.getIntent();
        status = intent != null ? intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1) : null;
        intent = contextHost.getIntent();
        technology = intent != null ? intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY) : null;
        intent = contextHost.getIntent();
        temperature = intent != null ? intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1) : null;
        intent = contextHost.getIntent();
        voltage = intent != null ? intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1) : null;
        intent = contextHost.getIntent();
        present = intent != null ? intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, true) : null;
    }

    @Override
    public ScheduleManagerEvents getScheduleEvents() {
        // A null level, before updateFromIntent or with a null intent, counts as not low.
        // A missing extra gives level -1, which counts as low.
        boolean lowBattery = level != null && level <= 15;

        // Status and plugged state are only looked at when the level is low
        if (lowBattery && !(status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL)) {
            // plugged is unboxed for each comparison, so it must be non-null here. A -1 from a
            // missing extra matches no source and counts as not charging.
            boolean charging = plugged == BatteryManager.BATTERY_PLUGGED_USB;
            charging = charging || plugged == BatteryManager.BATTERY_PLUGGED_AC;

            if (SdkEnvironment.getInstance() == null) {
                throw new NullPointerException();
            }
            // Wireless charging is counted only on API 17 (JELLY_BEAN_MR1) and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                charging = charging || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;
            }

            // The threshold of 15 is compared with the raw level, not with level divided by scale.
            // Level 10, status discharging and plugged 0 give BATTERY_LOW, and the same values
            // with plugged set to AC give BATTERY_OKAY.
            if (!charging) {
                return ScheduleManagerEvents.BATTERY_LOW;
            }
        }

        return ScheduleManagerEvents.BATTERY_OKAY;
    }
    @Override
    public ContentValues fillContentValues(ContentValues contentValues) {
        // Every column is written on each call, so a field that was never read is stored as null
        // rather than left out.
        for (SaveableField field : SaveableField.values()) {
            String fieldName = field.getName();
            Object fieldValue = null;

            switch (field) {
                case BT_LEVEL:
                    fieldValue = level;
                    break;

                case BT_SCALE:
                    fieldValue = scale;
                    break;

                case BT_HEALTH:
                    fieldValue = health;
                    break;

                case BT_PLUGGED:
                    fieldValue = plugged;
                    break;

                case BT_STATUS:
                    fieldValue = status;
                    break;

                case BT_TECH:
                    fieldValue = technology;
                    break;

                case BT_TEMP:
                    fieldValue = temperature;
                    break;

                case BT_VOLT:
                    fieldValue = voltage;
                    break;

                case BT_PRESENT:
                    fieldValue = present;
                    break;

                default:
                    break;
            }

            AppContextHolder.putValue(contentValues, fieldName, fieldValue);
        }

        return contentValues;
    }

    /**
     * All battery columns share one added version, and the constant name returned by getName is
     * the column name fillContentValues uses.
     */
    public enum SaveableField implements DbField {
        BT_LEVEL(3000000, Integer.class),
        BT_SCALE(3000000, Integer.class),
        BT_HEALTH(3000000, Integer.class),
        BT_PLUGGED(3000000, Integer.class),
        BT_STATUS(3000000, Integer.class),
        BT_TECH(3000000, String.class),
        BT_TEMP(3000000, Integer.class),
        BT_VOLT(3000000, Integer.class),
        BT_PRESENT(3000000, Boolean.class);

        public final Class type;
        public final int version;

        SaveableField(int version, Class type) {
            this.type = type;
            this.version = version;
        }

        @Override
        public Class getType() {
            return type;
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public int getVersionAdded() {
            return version;
        }
    }
}
