package sdk.data.task

import app.components.SdkComponents.TaskTables
import sdk.domain.task.ActiveTasksRepository
import sdk.domain.task.ActiveTasksRepository.ActiveTask

/**
 * Active tasks from the task SDK's tables: the running tasks, the tasks whose state is STARTED and
 * the tasks with job results not yet sent.
 */
class ActiveTasksRepositoryImpl(
    private val db: TaskTables,
    private val taskInfoMapper: (String, Map<String, String>) -> ActiveTask?,
    private val jobResultTaskInfoMapper: (String, Map<String, String>) -> ActiveTask?,
    private val taskTable: String,
    private val taskStatusTable: String,
    private val resultTable: String
) : ActiveTasksRepository {

    override fun activeTasks(): List<ActiveTask> {
        return db.select(taskTable).mapNotNull { taskInfoMapper(taskTable, it) } +
            db.select(taskStatusTable).filter { it["state"] == "STARTED" }.mapNotNull { taskInfoMapper(taskStatusTable, it) } +
            db.select(resultTable).mapNotNull { jobResultTaskInfoMapper(resultTable, it) }
    }
}
