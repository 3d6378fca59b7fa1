/*
 * Holds whether a call is in progress and maps it to scheduler events: null gives EMPTY, true
 * gives CALL_STARTED and false gives CALL_ENDED.
 */
package app.measurement.collect;

import android.content.ContentValues;

import app.sdk.results.MeasurementResult;

import com.raltatia.sdk.common.schedules.ScheduleManagerEvents;

public class CallInOutMeasurementResult implements MeasurementResult {

    public Boolean inCall;

    @Override
    public ScheduleManagerEvents getScheduleEvents() {
        if (inCall == null) {
            return ScheduleManagerEvents.EMPTY;
        } else {
            return inCall.booleanValue() ? ScheduleManagerEvents.CALL_STARTED
                    : ScheduleManagerEvents.CALL_ENDED;
        }
    }

    /**
     * Adds nothing to values and returns the same object it was given.
     */
    @Override
    public ContentValues fillContentValues(ContentValues values) {
        return values;
    }

    @Override
    public String toString() {
        // super.toString is Object's identity string, because the class extends no other class.
        return "CallInOutMeasurementResult{" +
                "Reference: " + super.toString() + " ," +
                "mInCall=" + inCall +
                '}';
    }
}
