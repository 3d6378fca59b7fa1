/*
 * Reports whether intensive data transfer is active, as a schedule event read from the receiver's
 * shared transferActive flag. It writes no content values.
 */
package app.measurement.collect;

import android.content.ContentValues;

import com.raltatia.datacollection.schedules.monitors.IntensiveDataTransferReceiver;
import com.raltatia.sdk.common.schedules.ScheduleManagerEvents;

import app.sdk.results.MeasurementResult;

public class IntensiveDataTransferResult implements MeasurementResult {

    @Override
    public ScheduleManagerEvents getScheduleEvents() {
        IntensiveDataTransferReceiver.getInstance();
        // The flag is read on every call, so the event matches the moment it is read: true gives
        // ON and false gives OFF.
        ScheduleManagerEvents event = IntensiveDataTransferReceiver.transferActive.get()
                ? ScheduleManagerEvents.INTENSIVE_DATA_TRANSFER_ON
                : ScheduleManagerEvents.INTENSIVE_DATA_TRANSFER_OFF;

        return event;
    }

    @Override
    public ContentValues fillContentValues(ContentValues contentValues) {
        return null;
    }
}
