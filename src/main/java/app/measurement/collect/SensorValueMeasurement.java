package app.measurement.collect;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Timer;
import java.util.TimerTask;

import app.measurement.FinishListenerBase;
import app.measurement.MeasurementInstruction;
import app.measurement.contracts.ResultMeasurement;
import app.sdk.results.MeasurementResult;
import internal.sdk.collection.measurements.core.SensorResult;

/**
 * Listens on one sensor (getSensorType) for getTimeRequired ms and keeps the last event's first
 * value and accuracy in the result. A device without the sensor leaves the result empty.
 */
public abstract class SensorValueMeasurement extends FinishListenerBase implements ResultMeasurement, SensorEventListener {
    public final SensorResult result;
    public transient SensorManager sensorManager;

    public SensorValueMeasurement(SensorResult result) {
        this.result = result;
    }

    public abstract int getSensorType();

    @Override
    public void perform(MeasurementInstruction instruction) {
        sensorManager = (SensorManager) app.sdk.helpers.AppContextHolder.appContext.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(getSensorType());
        if (sensor == null) {
            return;
        }
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                sensorManager.unregisterListener(SensorValueMeasurement.this);
            }
        }, getTimeRequired());
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        result.reading = event.values[0];
        result.accuracy = event.accuracy;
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
