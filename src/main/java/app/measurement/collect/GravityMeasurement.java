package app.measurement.collect;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.base.OrientationMeasurementResult;

import java.util.Timer;
import java.util.TimerTask;

import app.measurement.FinishListenerBase;
import app.measurement.MeasurementInstruction;
import app.measurement.contracts.ResultMeasurement;
import app.sdk.results.MeasurementResult;

/**
 * The device's orientation (azimuth, pitch, roll in radians) from the rotation-vector sensor,
 * listened to for 1 s.
 */
public class GravityMeasurement extends FinishListenerBase implements ResultMeasurement, SensorEventListener {
    public final OrientationMeasurementResult result = new OrientationMeasurementResult();
    public transient SensorManager sensorManager;

    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.EMPTY;
    }

    @Override
    public int getTimeRequired() {
        return 1000;
    }

    @Override
    public void perform(MeasurementInstruction instruction) {
        sensorManager = (SensorManager) app.sdk.helpers.AppContextHolder.appContext.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sensor == null) {
            return;
        }
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                sensorManager.unregisterListener(GravityMeasurement.this);
            }
        }, getTimeRequired());
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] rotation = new float[9];
        float[] orientation = new float[3];
        SensorManager.getRotationMatrixFromVector(rotation, event.values);
        SensorManager.getOrientation(rotation, orientation);
        result.azimuth = orientation[0];
        result.pitch = orientation[1];
        result.roll = orientation[2];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public MeasurementResult retrieveResult() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        notifyFinished();
        return result;
    }
}
