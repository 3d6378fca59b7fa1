package app.measurement.sdk.internal.core.tasks.listener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.measurement.sdk.internal.core.tasks.Task;

/**
 * Collects a test's events between start() and stop(); stop() gives them as a JSON array, the
 * test's status message.
 */
public class TaskEventRecorder implements TaskListener {
    public final List<Task> events = new ArrayList<>();

    public synchronized void start() {
        events.clear();
    }

    public synchronized void record(Task task) {
        events.add(task);
    }

    public void recordError(Exception e, long elapsed) {
        record(new Task("ERROR", new Task.Parameter[]{new Task.Parameter("MESSAGE", String.valueOf(e))}, elapsed));
    }

    public synchronized String stop() {
        JSONArray array = new JSONArray();
        try {
            for (Task task : events) {
                JSONObject event = new JSONObject().put("name", task.name).put("time", task.time);
                for (int i = 0; task.parameters != null && i < task.parameters.length; i++) {
                    event.put(task.parameters[i].name, task.parameters[i].value);
                }
                array.put(event);
            }
        } catch (Exception e) {
            // a name that JSON refuses is left out
        }
        return array.toString();
    }
}
