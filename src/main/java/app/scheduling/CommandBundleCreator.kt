/*
 * Builds the Bundles that carry commands to CommandDispatcher. Each bundle stores its
 * ExecutionType under BUNDLE_METHOD, and a schedule-task bundle adds the task id, type, job name
 * and two flags under the keys in the companion object. The SCHEDULE_TASK branch of
 * CommandDispatcher reads these same keys back.
 */
package app.scheduling

import android.os.Bundle
import com.raltatia.sdk.data.task.ExecutionType
import app.sdk.helpers.putEnumExtra

class CommandBundleCreator {

    fun createRescheduleTasksBundle(): Bundle {
        return Bundle().apply {
            putEnumExtra(BUNDLE_METHOD, ExecutionType.RESCHEDULE_TASKS)
        }
    }

    /**
     * jobName defaults to an empty string, and both flags default to false, matching the fallbacks
     * the dispatcher uses when a key is missing.
     */
    fun createScheduleTaskBundle(
        taskId: Long,
        taskType: String,
        jobName: String = "",
        useTaskPrefix: Boolean = false,
        manualExecution: Boolean = false
    ): Bundle {
        return Bundle().apply {
            putEnumExtra(BUNDLE_METHOD, ExecutionType.SCHEDULE_TASK)
            putLong(SCHEDULE_TASK_ID, taskId)
            putString(SCHEDULE_TASK_TYPE, taskType)
            putString(SCHEDULE_JOB_NAME, jobName)
            putBoolean(SCHEDULE_USE_TASK_PREFIX, useTaskPrefix)
            putBoolean(SCHEDULE_MANUAL_EXECUTION, manualExecution)
        }
    }

    /**
     * Shared with CommandDispatcher, so changing a value here changes what the dispatcher reads;
     * BUNDLE_METHOD's value differs from its own name.
     */
    companion object {
        const val BUNDLE_METHOD = "EXECUTION_TYPE"
        const val SCHEDULE_TASK_ID = "SCHEDULE_TASK_ID"
        const val SCHEDULE_TASK_TYPE = "SCHEDULE_TASK_TYPE"
        const val SCHEDULE_JOB_NAME = "SCHEDULE_JOB_NAME"
        const val SCHEDULE_USE_TASK_PREFIX = "SCHEDULE_USE_TASK_PREFIX"
        const val SCHEDULE_MANUAL_EXECUTION = "SCHEDULE_MANUAL_EXECUTION"
    }
}
