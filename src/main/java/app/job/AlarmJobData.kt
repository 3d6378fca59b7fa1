package app.job

import api.secrets.schedule.TaskSettings
import task.execution.Task

/** What an alarm carries to run a task again: the task's id and name and its settings. */
class AlarmJobData(val pipelineId: Long, val pipelineTask: String, val taskSettings: TaskSettings) {
    constructor(task: Task) : this(task.id, task.name, TaskSettings.TASK_CONFIG)
}
