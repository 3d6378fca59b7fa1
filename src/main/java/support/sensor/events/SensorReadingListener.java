package support.sensor.events;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.raltatia.reflection.ReflectionConfig;
import com.raltatia.reflection.ReflectorRunner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import reflector.engine.internal.ReflectionFilters;

/**
 * Writes a sensor's latest reading (values, accuracy, timestamp) into that sensor's object of the
 * runner's sensor scan.
 */
public class SensorReadingListener implements SensorEventListener {
    public final JSONObject sensorObject;

    public SensorReadingListener(ReflectorRunner runner, JSONObject sensorObject, ReflectionConfig config,
            ReflectionFilters filters) {
        // the runner, config and filters are the scan's; a reading needs only its sensor's object
        this.sensorObject = sensorObject;
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        JSONArray values = new JSONArray();
        try {
            for (float value : event.values) {
                values.put((double) value);
            }
            sensorObject.put("values", values);
            sensorObject.put("accuracy", event.accuracy);
            sensorObject.put("timestamp", event.timestamp);
        } catch (JSONException ignored) {
        }
    }

    @Override
    public synchronized void onAccuracyChanged(Sensor sensor, int accuracy) {
        try {
            sensorObject.put("accuracy", accuracy);
        } catch (JSONException ignored) {
        }
    }
}
