/*
 * Merges several measurement results into one result: a Builder gathers them keyed by their
 * runtime class, and fillContentValues writes each of them into a single ContentValues row after a
 * fixed name column.
 */
package app.measurement;

import android.content.ContentValues;

import com.raltatia.sdk.common.schedules.ScheduleManagerEvents;

import java.util.HashMap;

import app.sdk.results.MeasurementResult;

public class MeasurementResultSet implements MeasurementResult
{
    /**
     * This is the Builder's own map, not a copy, so later Builder.add calls also show up here.
     */
    public final HashMap<Class,MeasurementResult> results;

    public MeasurementResultSet(Builder builder)
    {
        this.results = builder.results;
    }

    @Override
    public ScheduleManagerEvents getScheduleEvents()
    {
        return ScheduleManagerEvents.EMPTY;
    }

    @Override
    public ContentValues fillContentValues(ContentValues cv)
    {
        cv.put("name", "test");
        // HashMap order is unspecified, so when two results put the same key, which value wins is
        // not fixed.
        for (MeasurementResult result : results.values())
        {
            result.fillContentValues(cv);
        }
        return cv;
    }

    public static class Builder
    {
        public final HashMap<Class,MeasurementResult> results = new HashMap<>();

        public Builder add(MeasurementResult result)
        {
            if (result != null)
            {
                // Null results are skipped, and a second result of the same class replaces the
                // first.
                results.put(result.getClass(), result);
            }
            return this;
        }
    }

}
