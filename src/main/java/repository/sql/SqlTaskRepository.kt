package repository.sql

import com.raltatia.sdk.domain.task.TaskState
import sdk.core.internal.app.storage.keyvalue.KeyValueRepository
import sdk.core.internal.data.database.TriggerDatabase
import sdk.core.internal.data.database.entity.TaskEntity
import sdk.core.internal.data.database.table.Table
import sdk.core.internal.data.mapper.Mapper
import task.execution.Task
import app.trigger2.Trigger
import app.sdk.helpers.debug
import app.sdk.helpers.verbose
import sdk.core.lib.task.repository.TaskRepository

/**
 * SQL Implementation of the [TaskRepository].
 * Reads and writes are synchronized on the data source [TriggerDatabase] object.
 */
internal class SqlTaskRepository(
    val dataSource: TriggerDatabase,
    val taskMapper: Mapper<TaskEntity, Task>,
    val currentlyRunningTasksTable: Table<TaskEntity>,
    val scheduledTasksTable: Table<TaskEntity>,
    val keyValueRepository: KeyValueRepository,
) : TaskRepository {

    /**
     * Runs on construction under the data source lock. It empties the running table and moves
     * STARTED rows back to waiting before any other method can read either table.
     */
    init {
        synchronized(dataSource) {
            // Clear the running tasks table and restore scheduled tasks left in the started state.
            dataSource.clear(currentlyRunningTasksTable)
            resetStartedTasks()
        }
    }

    /**
     * Retrieve scheduled [Task]s, the result is mapped from SQL entities to domain [Task] to be used by our repository.
     */
    override fun getScheduledTasks(): List<Task> {
        return synchronized(dataSource) {
            dataSource.select(scheduledTasksTable)
                .map {
                    taskMapper.toModel(it)
                }
        }
    }

    /**
     * Perform database insertion to save current running tasks to database.
     */
    override fun insertCurrentlyRunningTask(task: Task): Long {
        return synchronized(dataSource) {
            task.describe()
            // The stored row is always in the STARTED state, whatever state the given task holds.
            // The given task is not modified.
            taskMapper.toEntity(task.copy(state = TaskState.STARTED))
                .let {
                    dataSource.insert(currentlyRunningTasksTable, currentlyRunningTasksTable.toContentValues(it))
                }
        }
    }

    /**
     * Count how many tasks with equal names we have in the scheduled tasks table.
     * @param task [Task] to query
     * @return the number of tasks
     */
    override fun countScheduledTaskByName(task: Task): Int {
        return synchronized(dataSource) {
            dataSource.countWhere(scheduledTasksTable, "name", listOf(task.name))
        }
    }

    /**
     * Retrieve currently running [Task]s, the result is mapped from SQL entities to domain [Task] to be used by our repository.
     */
    override fun getCurrentlyRunningTasks(): List<Task> {
        return synchronized(dataSource) {
            dataSource.select(currentlyRunningTasksTable)
                .map {
                    taskMapper.toModel(it)
                }
        }
    }

    /**
     * Perform database insertion in table of scheduled tasks.
     */
    override fun saveScheduledTask(task: Task): Long {
        return synchronized(dataSource) {
            countScheduledTaskByName(task)
            task.describe()
            taskMapper.toEntity(task)
                .let {
                    dataSource.insert(scheduledTasksTable, scheduledTasksTable.toContentValues(it))
                }
        }
    }

    /**
     * Count how many tasks with equal names we have in the running tasks table.
     * @param task [Task] to query
     * @return the number of tasks
     */
    override fun countRunningTaskByName(task: Task): Int {
        return synchronized(dataSource) {
            dataSource.countWhere(currentlyRunningTasksTable, "name", listOf(task.name))
        }
    }

    /**
     * Perform database insertion in table of scheduled tasks.
     */
    override fun insertScheduledTask(task: Task): Long {
        return synchronized(dataSource) {
            countScheduledTaskByName(task)
            taskMapper.toEntity(task)
                .let {
                    dataSource.insert(scheduledTasksTable, scheduledTasksTable.toContentValues(it))
                }
        }
    }

    /**
     * Retrieves the last execution time of intensive tasks from storage.
     * @return the stored time, or 0 if none has been saved
     */
    override fun getLastIntensiveTaskRunTime(): Long {
        // 0 is returned when no time has been stored yet.
        return keyValueRepository.getLong(
            "last_intensive_task_run_time",
            0L
        )
    }

    /**
     * Saves the last execution time of intensive tasks to storage.
     * @param lastRunTime the time to store
     */
    override fun setLastIntensiveTaskRunTime(lastRunTime: Long) {
        keyValueRepository.putLong("last_intensive_task_run_time", lastRunTime)
    }

    /**
     * Enable the reschedule on fail flag for a specific task
     * @param task The task to update
     * @return The updated task
     */
    override fun enableRescheduleOnFail(task: Task): Task {
        return updateScheduledTask(task, true)
    }

    /**
     * Disable the reschedule on fail flag for a specific task
     * @param task The task to update
     * @return The updated task
     */
    override fun disableRescheduleOnFail(task: Task): Task {
        return updateScheduledTask(task, false)
    }

    /**
     * Count how many tasks with the given trigger are in the repository
     * @param trigger the trigger to query for
     * @return how many tasks with the given trigger have been found
     */
    override fun countTasksWithTrigger(trigger: Trigger): Int {
        // Nested synchronized calls on the same dataSource are allowed because JVM monitors are
        // reentrant. A task counts once per table and once per trigger list. For example, a task
        // in both tables with the trigger in both of its lists counts 4.
        return synchronized(dataSource) {
            var count = 0
            // query currently running tasks
            count += countTasksMatchingTrigger(getCurrentlyRunningTasks(), trigger)
            // query scheduled tasks
            count += countTasksMatchingTrigger(getScheduledTasks(), trigger)
            count
        }
    }

    /**
     * Get current number of scheduled tasks.
     *
     * This is the number of scheduled tasks on the queue that will be performed later (depending on the time constraints
     * that those tasks are bound to).
     *
     * @return the number of tasks
     */

    override fun getScheduledTaskCount(): Int {
        return synchronized(dataSource) {
            dataSource.count(scheduledTasksTable)
        }
    }

    override fun getScheduledTaskByName(name: String): Task? {
        return synchronized(dataSource) {
            // Loads every scheduled row and returns the first one whose name matches, or null.
            dataSource.select(scheduledTasksTable).firstOrNull {
                it.name == name
            }?.run {
                taskMapper.toModel(this)
            }
        }
    }

    /**
     * Returns the priority saved in the scheduled tasks table for the [Task], or -1 if it is not found.
     */
    override fun getTaskPriority(task: Task): Int {
        return synchronized(dataSource) {
            // The lookup is by task id. It returns -1 when no scheduled row has that id.
            dataSource.findById(
                scheduledTasksTable,
                task.id
            )?.priority
                ?: -1
        }
    }

    /** Drops the scheduled rows of the task's name. */
    override fun deleteScheduledTask(task: Task): Int {
        return synchronized(dataSource) {
            dataSource.deleteWhere(scheduledTasksTable, "name", task.name)
        }
    }

    /** Drops the running row of the task's name (its run ended). */
    override fun deleteRunningTask(task: Task): Int {
        return synchronized(dataSource) {
            dataSource.deleteWhere(currentlyRunningTasksTable, "name", task.name)
        }
    }

    override fun isTaskScheduled(task: Task): Boolean {
        return existsInTable(task, scheduledTasksTable)
    }

    override fun isTaskRunning(task: Task): Boolean {
        return existsInTable(task, currentlyRunningTasksTable)
    }

    /**
     * Checks whether a task with the same name as [task] exists in [table].
     */

    fun existsInTable(task: Task, table: Table<TaskEntity>): Boolean {
        // Matching is by name only, so a different task with the same name also counts as present.
        return synchronized(dataSource) {
            dataSource.select(table)
                .any {
                    it.name == task.name
                }.also {
                    task.describe()
                }
        }
    }

    /**
     * Counts how many tasks have request a certain trigger.
     * @param tasks [List] of tasks to ask for the trigger
     * @param trigger [Trigger] to query
     * @return how many execute and interruption trigger lists contain the trigger
     */
    fun countTasksMatchingTrigger(tasks: List<Task>, trigger: Trigger): Int {
        return synchronized(dataSource) {
            var count = 0
            tasks.forEach {
                // Each list adds at most 1, even if it holds the trigger several times.
                count += if (it.run { executeTriggers.any { executeTrigger -> executeTrigger == trigger } }) 1 else 0
                count += if (it.interruptionTriggers.any { interruptionTrigger -> interruptionTrigger == trigger }) 1 else 0
            }
            count
        }
    }

    /**
     * Database method to check if exists any instance of the received entity.
     * @param task [Task] to find
     * @return found result
     */
    fun findScheduledTask(task: Task): Task? {
        return synchronized(dataSource) {
            // When several rows share the name, the first row returned decides the result. It is
            // null when no row matches.
            dataSource.queryWhere(
                scheduledTasksTable,
                listOf("name"),
                listOf(task.name)
            )
                .takeIf { it.isNotEmpty() }
                ?.let {
                    taskMapper.toModel(it.first())
                }
        }
    }

    /**
     * Puts scheduled tasks left in the started state back to waiting for triggers.
     */
    fun resetStartedTasks() {
        // Takes no lock of its own. Callers must hold dataSource, as init does.
        dataSource
            .queryWhere(scheduledTasksTable,
                listOf("state"),
                listOf(TaskState.STARTED.name)
        )
            .apply {
                debug {
                    "Found $size tasks that were previously running and its state has been restored"
                }
            }
            .forEach {
                // Only the state changes. The row is rewritten by its id with all other columns
                // kept.
                it.copy(state = TaskState.WAITING_FOR_TRIGGERS.name).let { updatedTask ->
                    scheduledTasksTable.toContentValues(updatedTask).let { values ->
                        dataSource.update(scheduledTasksTable, values, updatedTask.id)
                    }
                }
            }
    }

    /**
     * Helper method to update the reschedule on fail flag for a specific task
     */
    fun updateScheduledTask(task: Task, rescheduleOnFail: Boolean): Task {
        return synchronized(dataSource) {
            // Existence is checked by name, but the row that gets updated is the one with the
            // given task's id. All of the given task's fields are written, not those of foundTask.
            val foundTask = findScheduledTask(task)

            if (foundTask != null) {
                // Update the reschedule on fail flag in the task
                val updatedTask = task.copy(
                    rescheduleOnFail = rescheduleOnFail)

                taskMapper.toEntity(updatedTask).let { taskEntity ->
                    dataSource.update(scheduledTasksTable, scheduledTasksTable.toContentValues(taskEntity), taskEntity.id)
                }

                updatedTask
            } else {
                verbose {
                    "Task with ID ${task.id} not found in scheduled tasks table"
                }
                // Returned unchanged when no scheduled row has this name, and nothing is written.
                task
            }
        }
    }
}
