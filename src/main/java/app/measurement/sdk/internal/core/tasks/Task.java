package app.measurement.sdk.internal.core.tasks;

/**
 * One recorded event of a test: its name, parameters and time (ms since the test started).
 */
public class Task {
    public final String name;
    public final Parameter[] parameters;
    public final long time;

    public Task(String name, Parameter[] parameters, long time) {
        this.name = name;
        this.parameters = parameters;
        this.time = time;
    }

    public static class Parameter {
        public final String name;
        public final String value;

        public Parameter(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }
}
