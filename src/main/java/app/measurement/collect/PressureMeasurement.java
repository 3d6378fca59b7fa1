package app.measurement.collect;

import android.hardware.Sensor;

import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.base.PressureMeasurementResult;

public class PressureMeasurement extends SensorValueMeasurement {
    public PressureMeasurement() {
        super(new PressureMeasurementResult());
    }

    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.PRESSURE;
    }

    @Override
    public int getSensorType() {
        return Sensor.TYPE_PRESSURE;
    }

    @Override
    public int getTimeRequired() {
        return 1000;
    }
}
