package com.raltatia.sdk.data.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.job.AlarmJobData
import app.mapper.PipelineTaskBundleMapper
import app.scheduling.CommandBundleCreator
import com.raltatia.sdk.data.task.TaskSdkService

/** Receives AlarmTaskScheduler's ALARM_PIPELINE alarm and asks the task SDK's service to run the task it names. */
class AlarmPipelineReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val bundle = intent.getBundleExtra("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_DATA") ?: return
        val alarmJobData = PipelineTaskBundleMapper().fromBundle(bundle) as AlarmJobData
        TaskSdkService.start(context, CommandBundleCreator().createScheduleTaskBundle(alarmJobData.pipelineId, alarmJobData.pipelineTask))
    }
}
