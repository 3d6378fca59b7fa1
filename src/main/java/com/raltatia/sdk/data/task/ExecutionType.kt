package com.raltatia.sdk.data.task

/**
 * What a request to the task SDK's service asks it to do; carried in its bundle under
 * "EXECUTION_TYPE" (CommandBundleCreator.BUNDLE_METHOD) and mapped to a command by CommandDispatcher.
 */
enum class ExecutionType {
    STOP_TASKS, RESET, UPLOAD, FLUSH, SETUP, TEARDOWN, LIST_TASKS, API_KEY, APP_VISIBILITY, CONSENT,
    SCHEDULE_TASK, RESCHEDULE_TASKS, ENABLE_SDK, DISABLE_SDK
}
