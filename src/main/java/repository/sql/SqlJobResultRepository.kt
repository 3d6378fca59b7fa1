/*
 * Stores job results in a single table through TriggerDatabase, converting each JobResult to and
 * from JobResultEntity with the mapper. Rows are looked up by their task_id and task_name columns.
 * Every method locks on dataSource, so reads and writes from different threads run one at a time.
 */
package repository.sql

import sdk.core.internal.data.database.TriggerDatabase
import sdk.core.internal.data.database.entity.JobResultEntity
import sdk.core.internal.data.database.table.Table
import sdk.core.internal.data.mapper.Mapper
import api.secrets.job.JobResult
import app.sdk.helpers.verbose
import sdk.core.lib.task.repository.JobResultRepository

/**
 * Sql repository for Job results
 */
internal class SqlJobResultRepository(
    val dataSource: TriggerDatabase,
    val mapper: Mapper<JobResultEntity?, JobResult?>,
    val jobResultsTasksTable: Table<JobResultEntity>
) : JobResultRepository {

    /**
     * Returns the new row id from insert, or -1 without writing anything when the mapper yields no
     * entity.
     */
    override fun insertResult(result: JobResult): Long {
        return synchronized(dataSource) {
            mapper.toEntity(result)
                ?.let {
                    dataSource.insert(jobResultsTasksTable, jobResultsTasksTable.toContentValues(it))
                }
                ?: -1
        }
    }

    override fun deleteResults(resultIds: List<Long>): Int {
        verbose {
            "deleteJobResults: ${resultIds.size}"
        }
        return synchronized(dataSource) {
            dataSource.deleteByIds(jobResultsTasksTable, resultIds)
        }
    }

    /**
     * Reads the task_id column of every row whose task_name equals taskName.
     */
    override fun getResultIdsForTask(taskName: String): List<Long> {
        return synchronized(dataSource) {
            dataSource.queryLongs(jobResultsTasksTable,
                "task_id",
                listOf("task_name"),
                listOf(taskName)
            )
        }
    }

    /**
     * The id is compared in its string form. The result is true when at least one row matches both
     * the id and the name.
     */
    override fun hasResult(taskId: Long, taskName: String): Boolean {
        return synchronized(dataSource) {
            dataSource.queryWhere(jobResultsTasksTable,
                listOf("task_id", "task_name"),
                listOf(taskId.toString(), taskName)
            ).isNotEmpty()
        }
    }

    override fun getTaskNames(): List<String> {
        return synchronized(dataSource) {
            dataSource.queryStrings(jobResultsTasksTable, "task_name")
        }
    }

    override fun getResultsForTasks(taskIds: List<Long>): List<JobResult> {
        return synchronized(dataSource) {
            // Each distinct id is queried on its own "task_id" column and the rows are joined:
            // [3, 7] gives the rows for "3" followed by those for "7". Rows the mapper cannot
            // convert are dropped.
            taskIds.distinct().flatMap { taskId ->
                dataSource.queryWhere(
                    jobResultsTasksTable,
                    listOf("task_id"),
                    listOf(taskId.toString())
                ).mapNotNull { mapper.toModel(it) }
            }
        }
    }

}
