package app.map;

/**
 * Callback interface for a <code>Long</code> result to trigger an action when the data is ready.
 */
public interface LongResultCallback {

    /**
     * Receives the count once it is ready.
     */
    void onLongResult(Long savedCount);

}
