package internal.sdk.collection.measurements.core;

import android.content.ContentValues;

import com.raltatia.sdk.common.schedules.ScheduleManagerEvents;

import app.sdk.helpers.AppContextHolder;
import app.sdk.results.MeasurementResult;
import lib.sdk.shared.current.common.data.DbField;

/**
 * A sensor's result: its first value and the event's accuracy, written to the columns the
 * subclass names.
 */
public abstract class SensorResult implements MeasurementResult {
    public Float reading;
    public Integer accuracy;

    public abstract DbField[] getDbFields();

    public abstract Object getDbValue(DbField field);

    @Override
    public ContentValues fillContentValues(ContentValues contentValues) {
        for (DbField field : getDbFields()) {
            AppContextHolder.putValue(contentValues, field.getName(), getDbValue(field));
        }
        return contentValues;
    }

    @Override
    public ScheduleManagerEvents getScheduleEvents() {
        return ScheduleManagerEvents.EMPTY;
    }
}
