/*
 * Schedules task runs through AlarmManager at the task's execution time, using wall-clock time.
 * createPendingIntent builds the PendingIntent that the alarm fires: a package-addressed broadcast
 * carrying the mapped job data when the device SDK asks for broadcast alarms, otherwise a service
 * intent carrying a reschedule-tasks command. Both branches use the pipeline id's hash as the
 * request code, so each pipeline has one alarm slot. cancel and remove rebuild the same
 * PendingIntent with FLAG_CANCEL_CURRENT and cancel both it and the matching alarm.
 */
package app.scheduling

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import app.job.AlarmJobData
import app.core.DeviceSdk
import com.raltatia.sdk.data.task.TaskSdkService
import domain.mapper.Mapper
import task.execution.Task
import task.execution.TaskScheduler

class AlarmTaskScheduler(
    private val context: Context,
    private val deviceSdk: DeviceSdk,
    private val alarmManager: AlarmManager,
    private val alarmManagerJobDataMapper: Mapper,
    private val commandBundleCreator: CommandBundleCreator
) : TaskScheduler {

    @SuppressLint("NewApi")
    override fun execute(task: Task, ignoreDelay: Boolean) {
        val pendingIntent = createPendingIntent(task, false)
        val taskRunTime = task.schedule.executionTime

        val sdkVersion = deviceSdk.sdkVersion

        // From KitKat, set is inexact and may be batched, so setExact keeps the run close to
        // executionTime; RTC does not wake a sleeping device.
        if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC, taskRunTime, pendingIntent)
        } else {
            alarmManager.set(AlarmManager.RTC, taskRunTime, pendingIntent)
        }
    }

    /**
     * AlarmManager.cancel matches alarms by Intent.filterEquals and not by PendingIntent identity,
     * so the freshly built intent still removes the alarm set by execute.
     */
    override fun cancel(task: Task) {
        val pendingIntent = createPendingIntent(task, true)
        pendingIntent.cancel()
        alarmManager.cancel(pendingIntent)
    }

    /**
     * Takes the same steps as cancel.
     */
    override fun remove(task: Task) {
        val pendingIntent = createPendingIntent(task, true)
        pendingIntent.cancel()
        alarmManager.cancel(pendingIntent)
    }

    fun createPendingIntent(
        task: Task,
        cancelCurrent: Boolean
    ): PendingIntent {
        val alarmManagerJobData = AlarmJobData(task)
        // Extras are not part of intent matching, so FLAG_UPDATE_CURRENT lets a repeated execute
        // replace the bundle of the alarm already set for the same pipeline.
        val pendingFlag =
            if (cancelCurrent) PendingIntent.FLAG_CANCEL_CURRENT else PendingIntent.FLAG_UPDATE_CURRENT
        return if (deviceSdk.useBroadcastAlarms()) {
            // Addressed to this app: from API 26 an implicit broadcast reaches no manifest receiver.
            val intent = Intent("com.raltatia.sdk.data.receiver.ALARM_PIPELINE").setPackage(context.packageName)
            intent.putExtra(
                "com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_DATA",
                alarmManagerJobDataMapper.toBundle(alarmManagerJobData) as Bundle
            )
            PendingIntent.getBroadcast(
                context,
                alarmManagerJobData.pipelineId.hashCode(),
                intent,
                pendingFlag
            )
        } else {
            // This branch does not carry the task's job data; the task only supplies the request
            // code, and the service receives a generic reschedule-tasks command.
            val bundle = commandBundleCreator.createRescheduleTasksBundle()
            val intent = TaskSdkService.intent(context, bundle)
            PendingIntent.getService(
                context,
                alarmManagerJobData.pipelineId.hashCode(),
                intent,
                pendingFlag
            )
        }
    }
}
