package app.measurement;

import android.content.ContentValues;

import com.raltatia.sdk.common.schedules.ScheduleManagerEvents;

import java.util.HashMap;

import app.sdk.results.MeasurementResult;

/**
 * A result that holds several sub results and writes its name and all of
 * their content values into the same {@link ContentValues}.
 *
 * @see MeasurementResult#fillContentValues
 */
public class NamedRecord implements MeasurementResult {

    public String name = "";

    public HashMap<Class, MeasurementResult> children;

    /**
     * Name and map come straight from the builder. The map is shared with it, not copied.
     */
    public NamedRecord(RecordBuilder builder) {
        name = builder.name;
        children = builder.children;
    }

    @Override
    public ScheduleManagerEvents getScheduleEvents() {
        return ScheduleManagerEvents.EMPTY;
    }

    @Override
    public ContentValues fillContentValues(ContentValues contentValues) {
        // Children write into the same ContentValues after "name", so a child that puts "name"
        // replaces it.
        contentValues.put("name", name);

        // put all contents from children
        for(MeasurementResult child : children.values()) {
            child.fillContentValues(contentValues);
        }

        return contentValues;
    }

    /**
     * Without a builder the name stays "" and the record starts with no children.
     */
    public NamedRecord() {
        children = new HashMap<>();
    }

    public static class RecordBuilder {

        public String name;

        // Holds only one result for each class.
        public final HashMap<Class, MeasurementResult> children = new HashMap<>();
    }
}
