/*
 * Callback invoked when a run finishes; it takes no arguments.
 */
package app.speedtest.core;

public interface CompletionListener {
    void onComplete();
}
