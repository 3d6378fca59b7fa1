package task.execution

/** Runs or plans a task (TaskExecutor now, AlarmTaskScheduler at the task's time). */
interface TaskScheduler {
    fun execute(task: Task, ignoreDelay: Boolean)
    fun cancel(task: Task)
    fun remove(task: Task)
}
