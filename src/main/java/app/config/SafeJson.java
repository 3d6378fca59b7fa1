/*
 * Reads fields from a JSONObject, returning a fallback instead of throwing when a field is missing
 * or has the wrong type.
 */
package app.config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SafeJson {
    public JSONObject json;

    public SafeJson(JSONObject json) {
        this.json = json;
    }

    /**
     * Catches any Exception, so a null json also yields defValue; org.json's getBoolean also
     * accepts the strings "true" and "false".
     */
    public boolean optBoolean(String field, boolean defValue) {
        try {
            return this.json.getBoolean(field);
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * Each miss returns a fresh empty array, not linked to json. This method catches only
     * JSONException, so a null json still throws.
     */
    public JSONArray optJsonArray(String name) {
        try {
            return this.json.getJSONArray(name);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public JSONObject optJsonObject(String name) {
        try {
            return this.json.getJSONObject(name);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public String optString(String field, String def) {
        try {
            return this.json.getString(field);
        } catch (JSONException ex) {
            return def;
        }
    }
}
