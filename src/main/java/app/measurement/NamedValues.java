package app.measurement;

import android.content.ContentValues;

import com.raltatia.sdk.common.schedules.ScheduleManagerEvents;

import java.util.HashMap;

import app.sdk.results.MeasurementResult;

/**
 * A result that holds several sub results and writes its name and all of
 * their content values into the same {@link ContentValues}.
 *
 * @see MeasurementResult#putContentValues
 */
public class NamedValues implements MeasurementResult {

    public String name = "";

    public final HashMap<Class, MeasurementResult> children;

    /**
     * The name is set to null here, not "", so "name" is written as null unless the field is
     * assigned later.
     */
    public NamedValues(Builder builder) {
        this.name = null;
        // The map is the builder's own instance, so results added to the builder afterwards also
        // appear here.
        children = builder.children;
    }

    @Override
    public ScheduleManagerEvents getScheduleEvents() {
        return ScheduleManagerEvents.EMPTY;
    }

    @Override
    public ContentValues fillContentValues(ContentValues contentValues) {
        contentValues.put("name", name);

        // put all contents from children
        for(MeasurementResult child : children.values()) {
            // All children write into one ContentValues, so when two children use the same key the
            // one written last wins. HashMap iteration order is not defined.
            child.fillContentValues(contentValues);
        }

        return contentValues;
    }

    public static class Builder {

        // Holds only one result for each class.
        public final HashMap<Class, MeasurementResult> children = new HashMap<>();

        public Builder add(MeasurementResult result) {

            if(result != null) {
                // Keyed by runtime class, so adding a second result of the same class replaces the
                // first. Null results are ignored.
                children.put(result.getClass(), result);
            }

            return this;
        }
    }
}
