package api.secrets

import android.content.Context
import android.content.Intent
import android.os.Build
import app.scheduling.CommandBundleCreator
import com.raltatia.sdk.data.task.TaskSdkService
import java.util.concurrent.atomic.AtomicBoolean

/** The task SDK's background run: the service rescheduling the stored tasks. */
object SdkJobs {
    /** Set once the SDK was initialised with its key; the background run starts only after that. */
    val initialised = AtomicBoolean(false)

    /** The background run needs the job scheduler (API 21). */
    fun isSupported(): Boolean = Build.VERSION.SDK_INT >= 21

    fun start(context: Context) {
        TaskSdkService.start(context, CommandBundleCreator().createRescheduleTasksBundle())
    }

    fun stop(context: Context) {
        context.stopService(Intent(context, TaskSdkService::class.java))
    }
}
