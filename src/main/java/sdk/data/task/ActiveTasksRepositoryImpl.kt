package sdk.data.task

import sdk.core.internal.data.database.TriggerDatabase
import sdk.core.internal.data.database.entity.JobResultEntity
import sdk.core.internal.data.database.entity.TaskEntity
import sdk.core.internal.data.database.table.Table
import sdk.domain.task.ActiveTasksRepository
import sdk.domain.task.ActiveTasksRepository.ActiveTask

/**
 * Active tasks from the task SDK's tables: the running tasks, the tasks whose state is STARTED and
 * the tasks with job results not yet sent.
 */
class ActiveTasksRepositoryImpl(
    private val db: TriggerDatabase,
    private val taskInfoMapper: (String, TaskEntity) -> ActiveTask?,
    private val jobResultTaskInfoMapper: (String, JobResultEntity) -> ActiveTask?,
    private val taskTable: Table<TaskEntity>,
    private val taskStatusTable: Table<TaskEntity>,
    private val resultTable: Table<JobResultEntity>
) : ActiveTasksRepository {

    override fun activeTasks(): List<ActiveTask> {
        return db.select(taskTable).mapNotNull { taskInfoMapper(taskTable.name, it) } +
            db.select(taskStatusTable).filter { it.state == "STARTED" }.mapNotNull { taskInfoMapper(taskStatusTable.name, it) } +
            db.select(resultTable).mapNotNull { jobResultTaskInfoMapper(resultTable.name, it) }
    }
}
