/*
 * Rebuilds a Task from its stored row and flattens it back. Reading turns each stored trigger and
 * job name into a fresh object through the factories and regroups the schedule columns. It falls
 * back to READY for an unknown state, then attaches the runtime collaborators that the row does
 * not hold. Writing stores names only, so a round trip keeps only the triggers and jobs whose
 * names the lookups and factories accept.
 */
package app.data.mapper

import sdk.core.internal.data.database.entity.TaskEntity
import app.sdk.core.domain.job.BaseJob
import sdk.core.internal.data.mapper.Mapper
import app.di.ServiceLocator
import app.trigger2.Trigger
import com.raltatia.sdk.data.job.JobType
import com.raltatia.sdk.data.trigger.TriggerType
import com.raltatia.sdk.domain.schedule.ScheduleType
import com.raltatia.sdk.domain.task.TaskState
import task.execution.Task

/**
 * Converts between TaskEntity and Task. Triggers and jobs are stored as comma-separated names, and
 * the Task's jobs, data-use recording and config come from serviceLocator.
 */
class TaskMapper(
    private val serviceLocator: ServiceLocator
) : Mapper<TaskEntity, Task> {
    override fun toDomain(input: TaskEntity): Task {
        val taskId = input.id
        val name = input.name
        val triggers = parseTriggers(input.triggers)
        val conditionTriggers = parseTriggers(input.conditionTriggers)
        // The flat entity columns are regrouped into one Schedule object. toEntity flattens
        // them again.
        val schedule = Task.Schedule(
            executionTime = input.executionTime,
            scheduleType = ScheduleType.fromName(input.scheduleType),
            requiresConsent = input.requiresConsent,
            allowedTime = input.allowedTime,
            initialDelay = input.initialDelay,
            repeatPeriod = input.repeatPeriod,
            repeatCount = input.repeatCount,
            executionCount = input.executionCount,
            requiresTransportWindow = input.requiresTransportWindow
        )

        // Each name's job is built by the job factory. Names with no job are dropped,
        // and the rest keep their stored order.
        val jobList: List<BaseJob> = ArrayList<BaseJob>().apply {
            // Unlike parseTriggers, segments are not filtered for blanks, so an empty column still
            // sends one empty name to JobType.fromName.
            input.jobIds.split(",").forEach {
                JobType.fromName(it)?.let(serviceLocator.jobFactory::create)?.let { job: BaseJob ->
                    add(job)
                }
            }
        }
        // Names compare exactly, so a stored state that matches no entry reads as READY instead of
        // failing.
        val state: TaskState = TaskState.values().find {
            it.name == input.state
        } ?: TaskState.READY
        return Task(
            id = taskId,
            name = name,
            triggers = triggers,
            conditionTriggers = conditionTriggers,
            schedule = schedule,
            jobs = jobList,
            dataEndpoint = input.dataEndpoint,
            hasCrossTaskDelay = input.hasCrossTaskDelay,
            state = state,
            priority = input.priority,
            rescheduleOnFail = input.rescheduleOnFail,
            respectsTrafficLimit = input.respectsTrafficLimit,
            isDeferred = input.isDeferred
        ).apply {
            // None of these are stored in the row, so each read wires them up again;
            // dataUsageListener is a bound reference that forwards to
            // serviceLocator.recordDataUsage.
            statsConfig = serviceLocator.taskStatsConfig
            dataUsageListener = serviceLocator::recordDataUsage
            configProvider = serviceLocator.configRepository
            listener = serviceLocator.taskStartListener
        }
    }

    override fun toEntity(input: Task): TaskEntity = input.let {
        val triggers = joinTriggerNames(it.triggers)
        val conditionTriggers = joinTriggerNames(it.conditionTriggers)
        val jobs = it.jobs.joinToString(separator = ",", transform = EntityKeySelector)
        TaskEntity(
            id = it.id,
            name = it.name,
            triggers = triggers,
            conditionTriggers = conditionTriggers,
            jobIds = jobs,
            state = it.state.name,
            dataEndpoint = it.dataEndpoint,
            scheduleType = it.schedule.scheduleType.name,
            priority = it.priority,
            hasCrossTaskDelay = it.hasCrossTaskDelay,
            rescheduleOnFail = it.rescheduleOnFail,
            respectsTrafficLimit = it.respectsTrafficLimit,
            isDeferred = it.isDeferred,
            requiresConsent = it.schedule.requiresConsent,
            requiresTransportWindow = it.schedule.requiresTransportWindow,
            executionTime = it.schedule.executionTime,
            allowedTime = it.schedule.allowedTime,
            initialDelay = it.schedule.initialDelay,
            repeatPeriod = it.schedule.repeatPeriod,
            repeatCount = it.schedule.repeatCount,
            executionCount = it.schedule.executionCount
        )
    }

    /**
     * Splitting an empty column gives one empty segment, which the blank filter removes, so the
     * result is an empty list; mapNotNull drops names that TriggerType.fromName rejects, and each
     * kept name gets a new trigger from the factory.
     */
    fun parseTriggers(input: String): List<Trigger> {
        return input.split(",").filter { it.isNotBlank() }.mapNotNull {
            TriggerType.fromName(it)?.let { strategy ->
                serviceLocator.triggerFactory().createTrigger(strategy)
            }
        }
    }

    fun joinTriggerNames(input: List<Trigger>): String {
        // Each trigger is written as its triggerType name, the form parseTriggers reads back.
        return input.joinToString(separator = ",", transform = TriggerNameSelector)
    }

    private object TriggerNameSelector : (Trigger) -> CharSequence {
        override fun invoke(p1: Trigger): CharSequence =
            p1.triggerType.name
    }

}
