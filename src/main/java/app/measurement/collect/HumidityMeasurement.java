/*
 * Reads the relative humidity sensor through the shared SensorValueMeasurement logic. It hands
 * that logic a HumidityMeasurementResult to fill, the sensor type to listen to and a required time
 * of 1000 ms.
 */
package app.measurement.collect;

import android.hardware.Sensor;

import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.base.HumidityMeasurementResult;

public class HumidityMeasurement extends SensorValueMeasurement {

    public HumidityMeasurement() {
        super(new HumidityMeasurementResult());
    }

    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.HUMIDITY;
    }

    @Override
    public int getSensorType() {
        return Sensor.TYPE_RELATIVE_HUMIDITY;
    }

    @Override
    public int getTimeRequired() {
        return 1000;
    }
}
