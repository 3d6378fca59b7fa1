/*
 * Performs the same AlarmJobData to Bundle round trip, with the same keys, for code that targets
 * API level 21. Writing and reading use identical key strings and value types, so bundles produced
 * by either mapper class can be read by the other.
 */
package app.mapper

import android.annotation.TargetApi
import android.os.Build
import android.os.Bundle
import app.job.AlarmJobData
import domain.mapper.Mapper
import api.secrets.schedule.TaskSettings

/**
 * The annotation only tells lint that the class targets Lollipop; it adds no run-time version
 * check.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class PipelineTaskBundleMapperApi21 : Mapper {
    override fun toBundle(model: Any): Any {
        // A model of any other type throws ClassCastException.
        val alarmJobData = model as AlarmJobData
        val alarmJobDataBundle = Bundle()
        alarmJobDataBundle.putLong("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_ID", alarmJobData.pipelineId)
        alarmJobDataBundle.putString("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_TASK", alarmJobData.pipelineTask)
        alarmJobDataBundle.putLong("key_initial_delay", alarmJobData.taskSettings.initialDelay)
        alarmJobDataBundle.putLong("key_repeat_period", alarmJobData.taskSettings.repeatPeriod)
        // Keys are written in a different order than in PipelineTaskBundleMapper, which has no
        // effect because Bundle lookups go by key.
        alarmJobDataBundle.putLong("key_last_successful_execution_time", alarmJobData.taskSettings.lastSuccessfulExecutionTime)
        alarmJobDataBundle.putInt("key_repeat_count", alarmJobData.taskSettings.repeatCount)
        alarmJobDataBundle.putLong("key_schedule_execution_time", alarmJobData.taskSettings.scheduleExecutionTime)
        alarmJobDataBundle.putInt("key_current_execution_count", alarmJobData.taskSettings.currentExecutionCount)
        return alarmJobDataBundle
    }

    override fun fromBundle(bundle: Any): Any {
        val alarmJobDataBundle = bundle as Bundle
        // The presence of key_initial_delay alone picks the branch; if it is present but another
        // settings key is missing, that value reads as 0 from getLong or getInt.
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
            // Without settings keys, TaskSettings.TASK_CONFIG is used while the id and task still
            // come from the bundle, with a missing task read as an empty string.
            AlarmJobData(
                alarmJobDataBundle.getLong("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_ID"),
                alarmJobDataBundle.getString("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_TASK") ?: "",
                TaskSettings.TASK_CONFIG
            )
        }
    }
}
