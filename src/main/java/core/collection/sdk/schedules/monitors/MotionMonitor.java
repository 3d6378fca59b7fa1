package core.collection.sdk.schedules.monitors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;

import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.ScheduleManager;

import app.sdk.helpers.AppContextHolder;
import core.collection.sdk.schedules.DialogHost;

/**
 * Reports SIGNIFICANT_MOTION from the significant-motion sensor; the sensor fires once, so it is
 * asked again after each report while monitoring.
 */
public class MotionMonitor extends TriggerEventListener implements DialogHost {

    private static final MotionMonitor INSTANCE = new MotionMonitor();
    public boolean monitoring;

    public static MotionMonitor getInstance() {
        return INSTANCE;
    }

    @Override
    public void onTrigger(TriggerEvent event) {
        RoutineService.reportEvent(ScheduleManager.Event.SIGNIFICANT_MOTION);
        if (monitoring) {
            request(true);
        }
    }

    @Override
    public synchronized void startMonitoring() {
        monitoring = request(true);
    }

    @Override
    public synchronized void stopMonitoring() {
        request(false);
        monitoring = false;
    }

    private boolean request(boolean on) {
        SensorManager manager = (SensorManager) AppContextHolder.appContext.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = manager == null ? null : manager.getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION);
        if (sensor == null) {
            return false;
        }
        return on ? manager.requestTriggerSensor(this, sensor) : manager.cancelTriggerSensor(this, sensor);
    }
}
