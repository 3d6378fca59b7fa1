/*
 * Converts AlarmJobData to an Android Bundle and back, casting the untyped Mapper arguments to the
 * concrete types. toBundle writes the pipeline id, the task name and all six TaskSettings values
 * under fixed string keys, and fromBundle reads the same keys. A key renamed on one side must
 * therefore be renamed on the other. A bundle round-tripped through both methods yields the same
 * id, task and settings.
 */
package app.mapper

import android.os.Bundle
import app.job.AlarmJobData
import domain.mapper.Mapper
import api.secrets.schedule.TaskSettings

class PipelineTaskBundleMapper : Mapper {
    override fun toBundle(model: Any): Any {
        // Any model that is not AlarmJobData fails here with a ClassCastException.
        val alarmJobData = model as AlarmJobData
        val alarmJobDataBundle = Bundle()
        alarmJobDataBundle.putLong("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_ID", alarmJobData.pipelineId)
        alarmJobDataBundle.putString("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_TASK", alarmJobData.pipelineTask)
        // Every settings key is written, including key_initial_delay, which fromBundle checks to
        // decide whether the settings were stored.
        alarmJobDataBundle.putLong("key_initial_delay", alarmJobData.taskSettings.initialDelay)
        alarmJobDataBundle.putLong("key_repeat_period", alarmJobData.taskSettings.repeatPeriod)
        alarmJobDataBundle.putInt("key_repeat_count", alarmJobData.taskSettings.repeatCount)
        alarmJobDataBundle.putLong("key_last_successful_execution_time", alarmJobData.taskSettings.lastSuccessfulExecutionTime)
        alarmJobDataBundle.putLong("key_schedule_execution_time", alarmJobData.taskSettings.scheduleExecutionTime)
        alarmJobDataBundle.putInt("key_current_execution_count", alarmJobData.taskSettings.currentExecutionCount)
        return alarmJobDataBundle
    }

    /**
     * A bundle without key_initial_delay carries no task settings, so TaskSettings.TASK_CONFIG is
     * used. In both branches a missing long or int reads as 0 and a missing task as an empty
     * string.
     */
    override fun fromBundle(bundle: Any): Any {
        // A non-Bundle argument throws ClassCastException rather than falling back to defaults.
        val alarmJobDataBundle = bundle as Bundle
        return if (alarmJobDataBundle.containsKey("key_initial_delay")) {
            AlarmJobData(
                alarmJobDataBundle.getLong("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_ID"),
                alarmJobDataBundle.getString("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_TASK") ?: "",
                TaskSettings(
                    initialDelay = alarmJobDataBundle.getLong("key_initial_delay"),
                    repeatPeriod = alarmJobDataBundle.getLong("key_repeat_period"),
                    repeatCount = alarmJobDataBundle.getInt("key_repeat_count"),
                    lastSuccessfulExecutionTime = alarmJobDataBundle.getLong("key_last_successful_execution_time"),
                    scheduleExecutionTime = alarmJobDataBundle.getLong("key_schedule_execution_time"),
                    currentExecutionCount = alarmJobDataBundle.getInt("key_current_execution_count")
                )
            )
        } else {
            // The id and task are still read here, so a bundle holding only those two keys keeps
            // them while its settings are replaced.
            AlarmJobData(
                alarmJobDataBundle.getLong("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_ID"),
                alarmJobDataBundle.getString("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_TASK") ?: "",
                TaskSettings.TASK_CONFIG
            )
        }
    }
}
