/*
 * Adjusts an execution state that has already been decided, for tasks with a cross-task delay:
 * only EXECUTE_IMMEDIATELY and EXECUTE_LATER are reconsidered, and any configured delay whose
 * triggers currently match can release the task. The last execution time comes from the task
 * repository and the delay list from the task config, so both must be current when this runs.
 */
package task.execution

import com.raltatia.sdk.domain.task.ExecutionState
import app.trigger.TriggerFactory
import sdk.core.lib.task.repository.ConfigRepository
import repository.sql.DateTimeRepository
import sdk.core.lib.task.repository.TaskRepository
import app.trigger2.TriggerMatcher

class CrossTaskDelayChecker(
    val configRepository: ConfigRepository,
    private val triggerChecker: TriggerMatcher,
    private val triggerFactory: TriggerFactory,
    private val taskRepository: TaskRepository,
    private val dateTimeRepository: DateTimeRepository
) {

    fun applyCrossTaskDelay(task: Task, originalExecutionState: ExecutionState): ExecutionState {
        "${task.loggingPrefix} Get state. Input state: $originalExecutionState"
        if (!task.hasCrossTaskDelay) {
            return originalExecutionState
        }
        // Every other state is returned as it is, so a blocking or scheduling decision is never
        // turned into an execution here.
        when(originalExecutionState) {
            ExecutionState.EXECUTE_IMMEDIATELY -> {
                // no-op
            }
            ExecutionState.EXECUTE_LATER -> {
                // no-op
            }
            else ->
                return originalExecutionState
        }
        val tag30sdk = task.loggingPrefix
        val lastAllowedExecutionTime = taskRepository.getLastExecutionTime()
        val networkTasksDelayConfigs = configRepository.getTaskConfig().crossTaskDelays
        // With an empty delay list the input state is kept; otherwise the task runs only if a
        // matching entry's delay has elapsed, and it is paused with DO_NOTHING even when it came
        // in as EXECUTE_IMMEDIATELY.
        if (networkTasksDelayConfigs.isNotEmpty()) {
            for (networkTasksDelayConfig in networkTasksDelayConfigs) {
                "$tag30sdk cross task delay is $networkTasksDelayConfig"
                val delayTaskTriggers = triggerFactory.createTriggers(networkTasksDelayConfig.triggerTypes)
                val delayTriggersMatch = triggerChecker.matchesTriggers(task.loggingPrefix, delayTaskTriggers)
                if (delayTriggersMatch) {
                    val delay = networkTasksDelayConfig.delay.toLong()
                    System.currentTimeMillis()
                    // Example: a last execution time of 1000 and a delay of 500 pass from time
                    // 1500 on; the first matching entry that passes decides the result.
                    val hasCrossTaskDelayPassed = (lastAllowedExecutionTime+delay) <= System.currentTimeMillis()
                    if (hasCrossTaskDelayPassed) {
                        return ExecutionState.EXECUTE_IMMEDIATELY_IGNORE_DELAY
                    }
                }
            }
            // No matching delay has passed yet, keep the pause
            return ExecutionState.DO_NOTHING
        }
        return originalExecutionState
    }
}
