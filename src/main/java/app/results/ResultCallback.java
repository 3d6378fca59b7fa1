package app.results;

/**
 * Told the result of an asynchronous step, such as a bound service becoming available.
 */
public interface ResultCallback<T> {
    void onResult(T result);
}
