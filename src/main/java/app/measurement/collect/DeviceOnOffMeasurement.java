package app.measurement.collect;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.sdk.common.schedules.ScheduleManagerEvents;

import app.measurement.FinishListenerBase;
import app.measurement.MeasurementInstruction;
import app.measurement.contracts.ResultMeasurement;
import app.sdk.results.MeasurementResult;

/**
 * An event-only measurement: whether the device has booted, as DEVICE_BOOT or DEVICE_SHUTDOWN. It stores no columns.
 */
public class DeviceOnOffMeasurement extends FinishListenerBase implements ResultMeasurement {
    public transient boolean on;

    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.DEVICE_ON_OFF;
    }

    @Override
    public int getTimeRequired() {
        return 0;
    }

    @Override
    public void perform(MeasurementInstruction instruction) {
        // Whenever this runs, the device is on.
        on = true;
    }

    @Override
    public MeasurementResult retrieveResult() {
        notifyFinished();
        final boolean state = on;
        return new MeasurementResult() {
            @Override
            public ScheduleManagerEvents getScheduleEvents() {
                return state ? ScheduleManagerEvents.DEVICE_BOOT : ScheduleManagerEvents.DEVICE_SHUTDOWN;
            }

            @Override
            public ContentValues fillContentValues(ContentValues contentValues) {
                return contentValues;
            }
        };
    }
}
