/*
 * Decides what to do with a task by running a fixed series of guard checks (valid config,
 * dependencies, completion, earlier runs, consent, stored results, waiting schedule, traffic
 * limit) and, once all pass, choosing between waiting for triggers, running now, running later or
 * scheduling, from trigger matches, the schedule's delays and its transport window. decideState is
 * the entry point; the private helpers only refine its final branch, and every outcome passes
 * through CrossTaskDelayChecker before it is returned. The whole decision runs under one lock, so
 * concurrent callers decide one at a time.
 */
package task.execution

import com.raltatia.sdk.data.trigger.TriggerType
import com.raltatia.sdk.domain.model.TransportState
import com.raltatia.sdk.domain.task.ExecutionState
import com.raltatia.sdk.domain.task.TaskState
import sdk.core.lib.app.dependency.check.DependenciesChecker
import sdk.core.lib.app.traffic.NetworkTrafficRepository
import api.secrets.SdkProcessChecker
import sdk.core.lib.task.repository.CompletedTasksRepository
import sdk.core.lib.task.repository.ConfigRepository
import repository.sql.DateTimeRepository
import sdk.core.lib.task.repository.JobResultRepository
import sdk.core.lib.task.repository.PrivacyRepository
import sdk.core.lib.task.repository.TaskRepository
import sdk.core.lib.task.schedule.ScheduleMechanisms
import app.trigger2.TriggerMatcher

/**
 * Component to make decisions about tasks
 */
class TaskExecutionDecider constructor(
    private val sdkProcessChecker: SdkProcessChecker,
    private val triggerChecker: TriggerMatcher,
    private val taskRepository: TaskRepository,
    private val completedTasksRepository: CompletedTasksRepository,
    private val dateTimeRepository: DateTimeRepository,
    private val taskExecuteExponentialBackoff: TaskExecuteExponentialBackoff,
    private val jobResultRepository: JobResultRepository,
    private val privacyRepository: PrivacyRepository,
    private val configRepository: ConfigRepository,
    private val scheduleMechanisms: ScheduleMechanisms,
    private val networkTrafficRepository: NetworkTrafficRepository,
    private val dependenciesChecker: DependenciesChecker,
    private val crossTaskDelayExecutionChecker: CrossTaskDelayChecker
) {

    // Lock for synchronising.
    private val lock = Any()

    /**
     * Determines the execution state of the given [task].
     *
     * @param task The task to be checked.
     * @param isRegularExpedited Whether the state is decided directly from the task's triggers
     * @return The ExecutionState of the task.
     */
    fun decideState(task: Task, isRegularExpedited: Boolean): ExecutionState {
        // The lock is held through the cross-task delay step as well, so two decisions never
        // interleave.
        synchronized(lock) {
            task.getTag()
            task.getTag()
            task.schedule.scheduleType.name
            // Computed once from the schedule's mechanism and used by both the trigger-only path
            // and the default path.
            val canExecuteImmediately =
                scheduleMechanisms.getMechanism(task.schedule).canExecuteImmediately(task.schedule)

            // The guards run in this order and the first that fails decides; only missing consent
            // yields DO_NOT_HAVE_CONSENT, every other failed guard gives DO_NOTHING.
            val state = if (!configRepository.hasValidConfig()) {
                task.getTag()
                ExecutionState.DO_NOTHING
            } else if (!dependenciesChecker.areDependenciesMet(task)) {
                task.getTag()
                ExecutionState.DO_NOTHING
            } else if (completedTasksRepository.isCompleted(task.id)) {
                task.getTag()
                ExecutionState.DO_NOTHING
            } else if (taskRepository.hasAlreadyRun(task)) {
                task.getTag()
                ExecutionState.DO_NOTHING
            } else if (task.schedule.requiresConsent &&
                !privacyRepository.hasConsent()
            ) {
                task.getTag()
                ExecutionState.DO_NOT_HAVE_CONSENT
            } else if (jobResultRepository.hasResult(task.id, task.name)) {
                task.getTag()
                ExecutionState.DO_NOTHING
            } else if (scheduleMechanisms.getMechanism(task.schedule).isWaiting(task.schedule)) {
                task.getTag()
                ExecutionState.DO_NOTHING
            } else if (task.respectsTrafficLimit && networkTrafficRepository.isAboveThreshold.get()) {
                task.getTag()
                ExecutionState.DO_NOTHING
            } else {
                // With isRegularExpedited the low-delay and transport-window checks are skipped
                // and the state follows the triggers alone.
                if (isRegularExpedited) {
                    task.getTag()
                    decideStateWithTrigger(task, canExecuteImmediately)
                } else {
                    // Example: initialDelay 10000 and repeatPeriod 20000 count as low delay, so
                    // this branch is taken even when the mechanism cannot execute immediately.
                    if (canExecuteImmediately || hasLowTraffic(task)) {
                        // A closed transport window blocks the task even when its triggers match.
                        if (isTransportWindowClosed(task)) {
                            task.getTag()
                            ExecutionState.DO_NOTHING
                        } else {
                            if (!triggerChecker.matchesTask(task)) {
                                task.getTag()
                                ExecutionState.WAITING_FOR_TRIGGERS
                            } else {
                                // EXECUTE_IMMEDIATELY_IGNORE_DELAY is among the states
                                // CrossTaskDelayChecker returns unchanged, so this result bypasses
                                // cross-task delays.
                                if (triggerChecker.matchesTask(task) && canExecuteImmediately) {
                                    task.getTag()
                                    ExecutionState.EXECUTE_IMMEDIATELY_IGNORE_DELAY
                                } else {
                                    // Reached only when triggers match and the mechanism cannot
                                    // execute immediately, which here means the low-delay case.
                                    if (isReadyToRun(task)) {
                                        val remainingDate = getRemainingDelay(task)
                                        task.getTag()
                                        task.getTag()
                                        ExecutionState.EXECUTE_IMMEDIATELY
                                    } else {
                                        val remainingDate = getRemainingDelay(task)
                                        task.getTag()
                                        task.getTag()
                                        "${task.getTag()} Task state is ${task.state}"
                                        ExecutionState.EXECUTE_LATER
                                    }
                                }
                            }
                        }

                    } else {
                        task.getTag()
                        task.getTag()
                        hasLowTraffic(task)
                        // A task that is neither immediate nor low-delay is scheduled when it has
                        // no allowed time (-1 or below) or is not deferred; a deferred task with
                        // an allowed time gets DO_NOTHING.
                        if (task.schedule.allowedTime <= -1L || !task.isDeferred) {
                            task.getTag()
                            ExecutionState.SCHEDULE
                        } else {
                            ExecutionState.DO_NOTHING
                        }
                    }
                }
            }
            return crossTaskDelayExecutionChecker.applyCrossTaskDelay(
                task,
                state
            )
        }
    }

    /**
     * Reports the window as closed only for tasks that require one and whose allowed time has not
     * yet expired under the tiers below; tasks without the requirement are never blocked here.
     */
    private fun isTransportWindowClosed(task: Task): Boolean {
        if (task.schedule.requiresTransportWindow) {
            taskExecuteExponentialBackoff.serviceLocator.getDateTimeRepository()
            val currentTimeMillis = System.currentTimeMillis()
            val wifiTransportState =
                taskExecuteExponentialBackoff.serviceLocator.getWifiStatusRepository().getTransportState()
            // The !! throws a NullPointerException when no POWER_CONNECTED trigger is registered.
            val isChargingState =
                taskExecuteExponentialBackoff.serviceLocator.getTriggerRegistry()
                    .getTrigger(TriggerType.POWER_CONNECTED)!!
                    .matches()

            "${task.getTag()} wifiTransportState: $wifiTransportState"
            task.getTag()
            val isExpired = if (task.schedule.allowedTime > -1L) {
                // Example: an allowed time 50 hours ago falls in the 42-hour tier, so the window
                // opens only while wifi is CONNECTED, charging or not.
                val timeSinceAllowedTime = currentTimeMillis - task.schedule.allowedTime
                when {
                    timeSinceAllowedTime >= 259200000L -> {
                        // 72 hours or more since the allowed time: run regardless of state
                        true
                    }
                    timeSinceAllowedTime >= 151200000L -> {
                        // 42 hours or more: run once wifi is connected
                        wifiTransportState == TransportState.CONNECTED
                    }
                    timeSinceAllowedTime >= 43200000L -> {
                        // 12 hours or more: run once wifi is connected and the device is charging
                        wifiTransportState == TransportState.CONNECTED && isChargingState
                    }
                    else -> {
                        false
                    }
                }

            } else {
                // Without an allowed time the window stays closed for a task that requires one,
                // however long it waits.
                false
            }
            return !isExpired
        }
        return false
    }

    // Checks if the task is ready to be run.
    private fun isReadyToRun(task: Task): Boolean {
        // The first run waits on initialDelay and later runs on repeatPeriod; the task is ready
        // when that delay is zero or it is already waiting for triggers, it needs no transport
        // window, and its triggers match.
        val delay = if (task.schedule.executionCount == 0) {
            task.schedule.initialDelay
        } else {
            task.schedule.repeatPeriod
        }
        return (0L == delay || task.state == TaskState.WAITING_FOR_TRIGGERS)
                && !task.schedule.requiresTransportWindow && triggerChecker.matchesTask(task)
    }

    // Checks whether both delay values of the task's schedule are below 30000.
    fun hasLowTraffic(task: Task): Boolean {
        // Example: 29999 and 0 give true; 30000 in either field gives false.
        return task.schedule.initialDelay < 30000L && task.schedule.repeatPeriod < 30000L
    }

    /**
     * Same trigger decisions as the default path's final branch, without the low-delay and
     * transport-window checks.
     */
    private fun decideStateWithTrigger(
        task: Task,
        canExecuteImmediately: Boolean
    ): ExecutionState {
        if (!triggerChecker.matchesTask(task)) {
            task.getTag()
            return ExecutionState.WAITING_FOR_TRIGGERS
        }
        if (triggerChecker.matchesTask(task) && canExecuteImmediately) {
            task.getTag()
            return ExecutionState.EXECUTE_IMMEDIATELY_IGNORE_DELAY
        }
        if (isReadyToRun(task)) {
            task.getTag()
            val tag30sdk = task.getTag()
            val remainingDate = getRemainingDelay(task)
            return ExecutionState.EXECUTE_IMMEDIATELY
        }
        task.getTag()
        val tag30sdk2 = task.getTag()
        val remainingDate2 = getRemainingDelay(task)
        "${task.getTag()} Task state is ${task.state}"
        return ExecutionState.EXECUTE_LATER
    }

    private fun getRemainingDelay(task: Task): Long {
        val currentTimeMillis = System.currentTimeMillis()
        // Positive while scheduledTime is still ahead, negative once it has passed.
        val delay = task.schedule.scheduledTime - currentTimeMillis
        return delay
    }

}
