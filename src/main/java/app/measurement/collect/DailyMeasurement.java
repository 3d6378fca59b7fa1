package app.measurement.collect;

import com.raltatia.datacollection.measurements.MeasurementManager;

import app.measurement.MeasurementInstruction;
import app.measurement.contracts.Measurement;

/**
 * The "daily" routine's measurement (type DAILY): it measures nothing. The routine's daily event is
 * what counts, as every event runs the daily report check (SendPolicy.trySendDaily).
 */
public class DailyMeasurement implements Measurement {

    @Override
    public int getTimeRequired() {
        return 0;
    }

    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.DAILY;
    }

    @Override
    public void perform(MeasurementInstruction cycle) {
    }
}
