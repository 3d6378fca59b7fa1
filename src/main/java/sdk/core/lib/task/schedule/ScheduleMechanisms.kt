package sdk.core.lib.task.schedule

import repository.sql.DateTimeRepository
import task.execution.Task

/** How a task's schedule decides when it may run (the same rules for both schedule types). */
class ScheduleMechanisms(private val dateTimeRepository: DateTimeRepository) {
    fun getMechanism(schedule: Task.Schedule): ScheduleMechanism = ScheduleMechanism()

    inner class ScheduleMechanism {
        /** No delay to wait for: none before the first run (initialDelay), none between runs (repeatPeriod). */
        fun canExecuteImmediately(schedule: Task.Schedule): Boolean =
            (if (schedule.executionCount == 0) schedule.initialDelay else schedule.repeatPeriod) == 0L

        /** Outside the allowed time: it has not come yet. */
        fun isWaiting(schedule: Task.Schedule): Boolean = schedule.allowedTime > dateTimeRepository.currentTimeMillis()
    }
}
