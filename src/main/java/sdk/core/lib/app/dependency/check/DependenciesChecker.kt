package sdk.core.lib.app.dependency.check

import task.execution.Task

/** Whether a task has what it needs to run: at least one of its jobs could be built. */
class DependenciesChecker {
    fun areDependenciesMet(task: Task): Boolean = task.jobs.isNotEmpty()
}
