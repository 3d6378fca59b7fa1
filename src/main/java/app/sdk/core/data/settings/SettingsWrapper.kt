package app.sdk.core.data.settings

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import app.sdk.core.service.task.TaskCallbacks
import app.sdk.core.service.task.TaskExecuteExponentialBackoff
import com.raltatia.sdk.ui.binder.BinderType

/**
 * Binds the application to the task SDK's service for job results ([binderType]). Each intent bound
 * also starts the service with it, so the command it names runs (a task's SCHEDULE_TASK runs the task).
 */
class SettingsWrapper(application: Application) : SettingsProvider(application) {
    var callback: Callback? = null
    val binderType: BinderType = BinderType.JOB_RESULT
    private var bound = false

    override fun bind(intent: Intent) {
        context.startService(intent)
        bound = callback?.let { context.bindService(intent, it, Context.BIND_AUTO_CREATE) } ?: false
    }

    override fun unbind() {
        if (bound) callback?.let { context.unbindService(it); it.binder?.removeListener(it) }
        bound = false
    }

    /**
     * Listens to the service's result binder and reports to [owner]: a reset as the task's start, job
     * results (updates and final ones) as finished jobs, errors as failed jobs, a result received as the
     * task's completion.
     */
    inner class Callback : ServiceConnection, TaskExecuteExponentialBackoff {
        var binder: TaskCallbacks.Callback? = null

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            binder = (service as? TaskCallbacks.Callback)?.also { it.addListener(this) }
            settingsListener?.onServiceConnected()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            settingsListener?.onServiceDisconnected()
        }

        override fun onResultUpdated(taskId: String, jobId: String, progress: String) { owner?.onJobFinished(taskId, jobId, progress) }
        override fun onTaskComplete(taskId: String, jobId: String, result: String) { owner?.onJobFinished(taskId, jobId, result) }
        override fun onTaskError(taskId: String, jobId: String, error: String) { owner?.onJobFailed(taskId, jobId, error) }
        override fun onResultReceived(id: String, value: String) { owner?.onTaskCompleted(id, value) }
        override fun reset(jobId: String) { owner?.onTaskStarted(jobId) }
    }
}
