package app.map;

/**
 * Callback interface for a <code>Long</code> value to trigger an action when the data is ready.
 */
public interface LongValueCallback {

    /**
     * Receives the count once it is ready.
     */
    void onLongValue(Long savedCount);

}
