package app.callbacks;

/**
 * A history row that a result presenter updates (its time-ago text).
 */
public interface HistoryRowCallback {
}
