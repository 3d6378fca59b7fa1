package app.measurement.collect;

import android.hardware.Sensor;

import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.base.ProximityMeasurementResult;

public class ProximityMeasurement extends SensorValueMeasurement {
    public ProximityMeasurement() {
        super(new ProximityMeasurementResult());
    }

    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.PROXIMITY;
    }

    @Override
    public int getSensorType() {
        return Sensor.TYPE_PROXIMITY;
    }

    @Override
    public int getTimeRequired() {
        return 1000;
    }
}
