package app.measurement.collect;

import android.content.ContentValues;
import android.content.Intent;
import android.os.BatteryManager;

import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.sdk.common.schedules.ScheduleManagerEvents;

import app.core.sdk.current.common.model.intent.DialogHost;
import app.measurement.FinishListenerBase;
import app.measurement.MeasurementInstruction;
import app.measurement.contracts.ResultMeasurement;
import app.sdk.helpers.AppContextHolder;
import app.sdk.results.MeasurementResult;

/**
 * An event-only measurement: whether a charger is plugged in, as POWER_CONNECTED or POWER_DISCONNECTED. It stores no columns.
 */
public class PowerOnOffMeasurement extends FinishListenerBase implements ResultMeasurement {
    public transient boolean on;

    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.POWER_ON_OFF;
    }

    @Override
    public int getTimeRequired() {
        return 0;
    }

    @Override
    public void perform(MeasurementInstruction instruction) {
        Intent battery = new DialogHost(AppContextHolder.appContext).getIntent();
        on = battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }

    @Override
    public MeasurementResult retrieveResult() {
        notifyFinished();
        final boolean state = on;
        return new MeasurementResult() {
            @Override
            public ScheduleManagerEvents getScheduleEvents() {
                return state ? ScheduleManagerEvents.POWER_CONNECTED : ScheduleManagerEvents.POWER_DISCONNECTED;
            }

            @Override
            public ContentValues fillContentValues(ContentValues contentValues) {
                return contentValues;
            }
        };
    }
}
