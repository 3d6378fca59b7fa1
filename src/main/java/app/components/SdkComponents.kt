package app.components

import android.os.Bundle
import app.sdk.core.domain.job.JobRunner
import app.sdk.helpers.putEnumExtra
import com.raltatia.sdk.ui.binder.BinderType
import sdk.domain.task.ActiveTasksRepository
import sdk.domain.task.ActiveTasksRepository.ActiveTask
import sdk.core.internal.data.database.entity.JobResultEntity
import sdk.core.internal.data.database.entity.JobResultTable
import sdk.core.internal.data.database.entity.TaskEntity
import sdk.core.internal.data.database.entity.TaskTable

/**
 * The task SDK's shared components as the speed test reaches them (also sdk.core.SdkComponents).
 * The new-flow speed test reaches the task SDK's config, tasks and task tables through it.
 */
object SdkComponents {
    val lazy = LazyComponents()
    val serviceLocator = ServiceLocator()
    var activeTasksRepository: ActiveTasksRepository? = null
    /** The bound video binder that runs a video job's test in the app; null when none is bound. */
    @Volatile var videoJobRunner: JobRunner? = null
    fun instance() = this
    fun videoJobRunner() = videoJobRunner
    val taskInfoMapper: (String, TaskEntity) -> ActiveTask? = { table, row -> ActiveTask(table, row.name) }
    val jobResultTaskInfoMapper: (String, JobResultEntity) -> ActiveTask? = { table, row -> ActiveTask(table, row.taskName) }

    /** The task SDK's stored tasks and config, its config updater and task builder (app.di.ServiceLocator.current()'s). */
    class LazyComponents {
        private val serviceLocator get() = app.di.ServiceLocator.current()
        fun taskRepository() = serviceLocator.taskRepository
        fun configRepository() = serviceLocator.configRepository
        fun configUpdater() = serviceLocator.taskConfigUpdater
        fun taskFactory() = serviceLocator.taskConfigScheduler
        fun binderBundleFactory() = BinderBundleFactory()
    }

    class BinderBundleFactory {
        fun createBundle(binderType: BinderType): Bundle = Bundle().apply { putEnumExtra(BINDER_TYPE, binderType) }
    }

    /** The task SQLite tables: the running tasks, the scheduled ones with their state, the job results waiting to be sent. */
    class ServiceLocator {
        fun triggerDatabase() = app.di.ServiceLocator.current().getTriggerDatabase()
        fun taskTable() = TaskTable.CURRENTLY_RUNNING
        fun taskStatusTable() = TaskTable.SCHEDULED
        fun resultTable() = JobResultTable
    }
    const val BINDER_TYPE = "BINDER_TYPE"
}
