package sdk.domain.task

/** The tasks the task SDK has under way: [name] is the table that holds them, [type] the task's name. */
interface ActiveTasksRepository {
    fun activeTasks(): List<ActiveTask>

    data class ActiveTask(val name: String, val type: String)
}
