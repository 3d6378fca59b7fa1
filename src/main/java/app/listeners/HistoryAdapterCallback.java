package app.listeners;

/**
 * Marks the history list's adapter.
 */
public interface HistoryAdapterCallback {
}
