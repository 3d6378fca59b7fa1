package com.raltatia.sdk.domain.task

/**
 * Lists the lifecycle states a task can be in.
 */
enum class TaskState {
    WAITING_FOR_TRIGGERS,

    READY,

    STARTED,

    COMPLETED,

    STOPPED,

    UNSCHEDULED,

    ERROR
    ;

    companion object
}
