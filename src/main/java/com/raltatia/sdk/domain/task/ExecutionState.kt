package com.raltatia.sdk.domain.task

/** TaskExecutionDecider's verdict for a task. */
enum class ExecutionState {
    DO_NOTHING, DO_NOT_HAVE_CONSENT, WAITING_FOR_TRIGGERS, SCHEDULE, EXECUTE_LATER,
    EXECUTE_IMMEDIATELY, EXECUTE_IMMEDIATELY_IGNORE_DELAY
}
