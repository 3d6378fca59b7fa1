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

/**
 * Like SignificantMotionMeasurement2, but for a continuous sensor (requestTriggerSensor refuses
 * those): it listens for about 2 s and passes each event on to the callback.
 */
public abstract class SensorEventMeasurement extends FinishListenerBase implements ResultMeasurement, SensorEventListener {
    public transient SensorManager sensorManager;

    public abstract TimedCallback getCallback();

    public abstract int getSensorType();

    @Override
    public void perform(MeasurementInstruction instruction) {
        sensorManager = (SensorManager) app.sdk.helpers.AppContextHolder.appContext.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(getSensorType());
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                sensorManager.unregisterListener(SensorEventMeasurement.this);
            }
        }, 2000);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        getCallback().onDelay(2000);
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
        return (MeasurementResult) getCallback();
    }
}
