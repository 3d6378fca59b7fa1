/*
 * Temperature measurement built on SensorValueMeasurement: each instance gives the superclass a
 * new TemperatureMeasurementResult and overrides the type, sensor type and required time.
 */
package app.measurement.collect;

import android.annotation.TargetApi;

import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.base.TemperatureMeasurementResult;

public class TemperatureMeasurement extends SensorValueMeasurement {

    public TemperatureMeasurement() {
        super(new TemperatureMeasurementResult());
    }

    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.TEMPERATURE;
    }

    @Override
    @TargetApi(14)
    public int getSensorType() {
        return 13;
    }

    @Override
    public int getTimeRequired() {
        // Unlike the zero returned by the other measurements here, this one asks for 1000.
        return 1000;
    }
}
