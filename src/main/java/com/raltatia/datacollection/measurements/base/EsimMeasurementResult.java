/*
 * Carries three eSIM-related values that callers set, and writes them as one row of database
 * values. fillContentValues loops over SaveableField and copies the matching public field into
 * each column, so a field left unset is written as null.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;

import com.raltatia.sdk.common.schedules.ScheduleManagerEvents;

import java.io.Serializable;

import app.sdk.helpers.AppContextHolder;
import app.sdk.results.MeasurementResult;
import lib.sdk.shared.current.common.data.DbField;

public class EsimMeasurementResult implements MeasurementResult, Serializable {
    public Boolean esimEnabled;
    public String esimOsVersion;
    public Integer defaultEuiccCardId;

    /**
     * Returns null rather than an events object.
     */
    @Override
    public ScheduleManagerEvents getScheduleEvents() {
        return null;
    }

    /**
     * Column keys are the constant names; ESIM_CARD_ID_FOR_DEFAULT_EUICC carries a different
     * version-added value from the other two.
     */
    public enum SaveableField implements DbField {
        IS_ESIM_ENABLED(3037000, Boolean.class),
        ESIM_OS_VERSION(3037000, String.class),
        ESIM_CARD_ID_FOR_DEFAULT_EUICC(3054000, Integer.class)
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
        // Each iteration starts with toSave as null, so a constant added without a matching case
        // below is written as null.
        for (SaveableField field : SaveableField.values()) {
            String key = field.getName();
            Object toSave = null;

            switch (field) {
                case IS_ESIM_ENABLED:
                    toSave = esimEnabled;
                    break;
                case ESIM_OS_VERSION:
                    toSave = esimOsVersion;
                    break;
                case ESIM_CARD_ID_FOR_DEFAULT_EUICC:
                    toSave = defaultEuiccCardId;
                    break;
            }
            AppContextHolder.putValue(cv, key, toSave);
        }
        return cv;
    }
}
