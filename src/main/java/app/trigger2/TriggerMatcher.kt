/*
 * Reports whether every trigger of a task currently matches, stopping at the first one that fails.
 * An empty trigger list yields true.
 */
package app.trigger2

import task.execution.Task

class TriggerMatcher {

    fun matchesTask(task: Task): Boolean {
        return matchesTriggers(task.loggingPrefix, task.triggers)
    }

    fun matchesTriggers(
        loggingPrefix: String,
        triggers: List<Trigger>
    ): Boolean {
        for (trigger in triggers) {
            // The first result is discarded; only the second check decides
            trigger.matches()
            if (!trigger.matches()) {
                return false
            }
        }

        return true
    }
}
