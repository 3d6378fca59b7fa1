package app.map;

/**
 * Callback interface for a <code>Float</code> value to trigger an action when the data is ready.
 */
public interface FloatValueCallback {

    /**
     * Receives the value once it is ready.
     */
    void onFloatValue(Float value);

}
