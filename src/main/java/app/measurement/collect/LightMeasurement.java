/*
 * Reads the ambient light sensor through the shared SensorValueMeasurement logic. It supplies a
 * LightMeasurementResult to fill, the light sensor type and a required time of 1000 ms.
 */
package app.measurement.collect;

import android.hardware.Sensor;

import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.base.LightMeasurementResult;

public class LightMeasurement extends SensorValueMeasurement {

    public LightMeasurement(){
        super(new LightMeasurementResult());
    }

    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.LIGHT;
    }

    @Override
    public int getSensorType() {
        return Sensor.TYPE_LIGHT;
    }

    @Override
    public int getTimeRequired() {
        return 1000;
    }
}
