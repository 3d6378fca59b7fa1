package app.components

import android.os.Bundle
import app.sdk.core.domain.job.JobRunner
import app.sdk.helpers.putEnumExtra
import com.raltatia.sdk.ui.binder.BinderType
import sdk.domain.task.ActiveTasksRepository
import sdk.domain.task.ActiveTasksRepository.ActiveTask

/**
 * The task SDK's shared components as the speed test reaches them (also sdk.core.SdkComponents).
 * The new-flow speed test's task tables (currently running tasks, task status, job results) are kept in memory.
 */
object SdkComponents {
    val lazy = LazyComponents()
    val serviceLocator = ServiceLocator()
    var activeTasksRepository: ActiveTasksRepository? = null
    /** The bound video binder that runs a video job's test in the app; null when none is bound. */
    @Volatile var videoJobRunner: JobRunner? = null
    fun instance() = this
    fun videoJobRunner() = videoJobRunner
    val taskInfoMapper: (String, Map<String, String>) -> ActiveTask? = { table, row -> row["task_name"]?.let { ActiveTask(table, it) } }
    val jobResultTaskInfoMapper: (String, Map<String, String>) -> ActiveTask? = { table, row -> row["task_name"]?.let { ActiveTask(table, it) } }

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

    /** The task tables, rows by table name. */
    class TaskTables {
        private val rows = HashMap<String, MutableList<Map<String, String>>>()
        fun select(table: String): List<Map<String, String>> = synchronized(rows) { rows[table]?.toList() ?: emptyList() }
        fun insert(table: String, row: Map<String, String>) = synchronized(rows) { rows.getOrPut(table) { mutableListOf() }.add(row) }
        fun delete(table: String, sent: List<Map<String, String>>) = synchronized(rows) { rows[table]?.removeAll(sent) }
    }

    class ServiceLocator {
        private val tables = TaskTables()
        fun triggerDatabase() = tables
        fun taskTable() = "currently_running_tasks"
        fun taskStatusTable() = "task_status"
        fun resultTable() = "job_results"
    }
    const val BINDER_TYPE = "BINDER_TYPE"
}
