package app.sdk.results;

import android.content.ContentValues;

import com.raltatia.sdk.common.schedules.ScheduleManagerEvents;

/**
 * A measurement's result: the routine event it signals (EMPTY for none) and its columns for a
 * measurements table row.
 */
public interface MeasurementResult {
    ScheduleManagerEvents getScheduleEvents();

    ContentValues fillContentValues(ContentValues contentValues);
}
