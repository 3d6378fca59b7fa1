package app.service

import android.content.Context
import android.content.Intent
import api.secrets.schedule.TaskSettings
import app.scheduling.CommandBundleCreator
import com.raltatia.sdk.data.task.TaskSdkService

object ServiceIntentFactory {

    /** The task SDK service's SCHEDULE_TASK command for one task run by hand, with its settings (PipelineTaskBundleMapper's keys). */
    fun createTaskIntent(context: Context, taskId: Long, taskName: String, settings: TaskSettings, useTaskPrefix: Boolean): Intent {
        val bundle = CommandBundleCreator().createScheduleTaskBundle(taskId, taskName, "", useTaskPrefix, manualExecution = true)
        bundle.putLong("key_initial_delay", settings.initialDelay)
        bundle.putLong("key_repeat_period", settings.repeatPeriod)
        bundle.putInt("key_repeat_count", settings.repeatCount)
        return Intent(context, TaskSdkService::class.java).putExtras(bundle)
    }
}
