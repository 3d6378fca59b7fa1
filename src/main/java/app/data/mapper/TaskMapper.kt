package app.data.mapper

import api.secrets.entity.TaskEntity
import api.secrets.job.BaseJob
import api.secrets.mapper.Mapper
import api.secrets.settings.TaskSettings
import app.di.ServiceLocator
import app.trigger2.Trigger
import com.raltatia.sdk.data.trigger.TriggerType
import com.raltatia.sdk.domain.task.TaskState
import task.execution.Task

/**
 * Converts between TaskEntity and Task. Triggers and jobs are stored as comma-separated names, and
 * the Task's collaborators come from serviceLocator.
 */
class TaskMapper(
    private val serviceLocator: ServiceLocator
) : Mapper<TaskEntity, Task> {
    override fun toDomain(input: TaskEntity): Task {
        val taskId = input.id
        val name = input.name
        val description = input.description
        val triggers = parseTriggers(input.triggers)
        val conditionTriggers = parseTriggers(input.conditionTriggers)
        // The flat entity columns are regrouped into one TaskSettings object. toEntity flattens
        // them again.
        val settings = TaskSettings(
            timeoutMillis = input.timeoutMillis,
            repeatIntervalMillis = input.repeatIntervalMillis,
            startDelayMillis = input.startDelayMillis,
            maxRetries = input.maxRetries,
            minIntervalMillis = input.minIntervalMillis,
            flexMillis = input.flexMillis,
            windowMillis = input.windowMillis,
            backoffMillis = input.backoffMillis,
            priority = input.priority,
            scheduleType = input.scheduleType,
            isExclusive = input.isExclusive,
            isRepeating = input.isRepeating,
            isPersisted = input.isPersisted,
            isEnabled = input.isEnabled
        )

        // Each name is looked up in the job registry. Names with no registered job are dropped,
        // and the rest keep their stored order. An empty jobIds still splits to one empty string,
        // which is also looked up.
        val jobList: List<BaseJob> = ArrayList<BaseJob>().apply {
            input.jobIds.split(",").forEach {
                serviceLocator.jobRegistry().findJob(it)?.let { job: BaseJob ->
                    add(job)
                }
            }
        }
        // An unknown or missing state name defaults to READY.
        val state: TaskState = TaskState.values().find {
            it.name == input.stateName
        } ?: TaskState.READY
        val expeditedJobs = input.expeditedJobs
        val regularJobs = input.regularJobs
        val coreRange = input.coreRange
        val maxJobs = input.maxJobs
        return Task(
            id = taskId,
            name = name,
            description = description,
            triggers = triggers,
            conditionTriggers = conditionTriggers,
            settings = settings,
            jobs = jobList,
            jsonAdapter = serviceLocator.jsonAdapter(),
            dataUsageRepository = serviceLocator.dataUsageRepository(),
            executionStatsRepository = serviceLocator.executionStatsRepository(),
            errorHandling = serviceLocator.errorHandling(),
            coroutinesDispatcher = serviceLocator.coroutinesDispatcher(),
            eventReporter = serviceLocator.eventReporter(),
            taskManager = serviceLocator.taskManager(),
            state = state,
            expeditedJobs = expeditedJobs,
            regularJobs = regularJobs,
            coreRange = coreRange,
            maxJobs = maxJobs
        )
    }

    override fun toEntity(input: Task): TaskEntity = input.let {
        val triggers = joinTriggerNames(it.triggers)
        val conditionTriggers = joinTriggerNames(it.conditionTriggers)
        // Loading splits this string on commas, so job names must not contain a comma to read back
        // as the same jobs.
        val jobs = it.jobs.joinToString(separator = ",", transform = EntityKeySelector)
        TaskEntity(
            id = it.id,
            name = it.name,
            description = it.description,
            triggers = triggers,
            conditionTriggers = conditionTriggers,
            isPersisted = it.settings.isPersisted,
            isEnabled = it.settings.isEnabled,
            jobIds = jobs,
            minIntervalMillis = it.settings.minIntervalMillis,
            flexMillis = it.settings.flexMillis,
            windowMillis = it.settings.windowMillis,
            scheduleType = it.settings.scheduleType,
            backoffMillis = it.settings.backoffMillis,
            priority = it.settings.priority,
            maxRetries = it.settings.maxRetries,
            isExclusive = it.settings.isExclusive,
            timeoutMillis = it.settings.timeoutMillis,
            isRepeating = it.settings.isRepeating,
            repeatIntervalMillis = it.settings.repeatIntervalMillis,
            startDelayMillis = it.settings.startDelayMillis,
            stateName = it.state.name,
            expeditedJobs = it.expeditedJobs,
            regularJobs = it.regularJobs,
            maxJobs = it.maxJobs,
            coreRange = it.coreRange
        )
    }

    fun parseTriggers(input: String): List<Trigger> {
        // Blank entries are dropped, so an empty string gives an empty list and "A,,B" gives two
        // names. Names that TriggerType.fromName does not recognise are skipped.
        return input.split(",").filter { it.isNotBlank() }.mapNotNull {
            TriggerType.fromName(it)?.let { strategy ->
                serviceLocator.triggerFactory().createTrigger(strategy)
            }
        }
    }

    fun joinTriggerNames(input: List<Trigger>): String {
        // Trigger order is kept. parseTriggers rebuilds the list as long as every type name is
        // recognised.
        return input.joinToString(separator = ",", transform = TriggerNameSelector)
    }

    private object TriggerNameSelector : (Trigger) -> CharSequence {
        override fun invoke(p1: Trigger): CharSequence =
            p1.getTriggerType().name
    }

}
