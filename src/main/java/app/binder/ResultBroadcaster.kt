/*
 * Relays job progress, completion, errors and results to a set of registered listeners, serving as
 * both a task callback and a job listener. Progress is filtered first: a value equal to the last
 * one sent, or one arriving within 50 ms of the last send, is dropped. Reset clears that filter
 * state and forwards the reset.
 */
package app.binder

import app.sdk.core.domain.job.JobListener
import app.sdk.core.domain.job.JobResult
import repository.sql.DateTimeRepository
import app.sdk.core.service.task.TaskCallbacks
import app.sdk.core.service.task.TaskExecuteExponentialBackoff
import java.util.concurrent.CopyOnWriteArrayList

class ResultBroadcaster(
    private val dateTimeRepository: DateTimeRepository
) : TaskCallbacks.Callback(), JobListener<JobResult> {
    private var lastSentTime = 0L
    private val listeners: CopyOnWriteArrayList<TaskExecuteExponentialBackoff> =
        CopyOnWriteArrayList()
    var lastResult: String = ""

    override fun onResultUpdated(taskId: String, jobId: String, result: JobResult) {
        val progress = result.value()
        // The check is against the last value actually sent, not the last one received, so a value
        // dropped by the time check can still go out later.
        if (progress == lastResult) return

        // Updates are forwarded at most once every 50 ms
        val nowPlusVideoRatio: Long = lastSentTime + 50
        // With lastSentTime at 1000, an update at 1030 gives 1050 > 1030 and is dropped, while one
        // at 1050 is sent.
        if (nowPlusVideoRatio > System.currentTimeMillis()) {
            return
        }
        lastSentTime = System.currentTimeMillis()
        lastResult = progress

        synchronized(listeners) {
            for (listener in listeners) {
                listener?.onResultUpdated(taskId, jobId, progress)
            }
        }
    }

    override fun addListener(listener: TaskExecuteExponentialBackoff?) {
        synchronized(listeners) {
            // Holding the lock makes the contains check and the add one step, so the same listener
            // is not added twice.
            if (listener != null && !listeners.contains(listener))
                listeners.add(listener)
        }
    }

    override fun removeListener(listener: TaskExecuteExponentialBackoff?) {
        synchronized(listeners) {
            val size = listeners.size
            listeners.remove(listener)
        }
    }

    override fun onTaskComplete(taskId: String, jobId: String, result: JobResult?) {
        synchronized(listeners) {
            for (listener in listeners) {
                // A null result reaches listeners as an empty string.
                listener?.onTaskComplete(taskId, jobId, result?.value() ?: "")
            }
        }
    }

    override fun onTaskError(taskId: String, jobId: String, error: String) {
        synchronized(listeners) {
            for (listener in listeners) {
                listener?.onTaskError(taskId, jobId, error)
            }
        }
    }

    override fun onResult(id: String, result: JobResult) {
        synchronized(listeners) {
            for (listener in listeners) {
                listener?.onResultReceived(result.id(), result.value())
            }
        }
    }

    override fun reset(jobId: String) {
        lastResult = ""
        lastSentTime = 0L
        synchronized(listeners) {
            for (listener in listeners) {
                listener?.reset(jobId)
            }
        }
    }
}
