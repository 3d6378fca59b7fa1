package app.core.cell;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One cell of a cell-info list as a JSON object: its type, registration and the fields its
 * subclass adds.
 */
public class CellWrapper {
    public final JSONObject json;

    public CellWrapper(JSONObject json) {
        this.json = json;
    }

    public CellWrapper(String type, boolean registered) {
        this(new JSONObject());
        put("type", type);
        put("registered", registered);
    }

    public final void put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
        }
    }
}
