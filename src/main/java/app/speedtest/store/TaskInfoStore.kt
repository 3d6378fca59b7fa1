package app.speedtest.store

/**
 * The new-flow speed test's task-info store, one per graph (TaskStateFactory); nothing reads it yet.
 */
class TaskInfoStore
