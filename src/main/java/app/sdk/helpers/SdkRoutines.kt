@file:JvmName("SdkHelpers")
@file:JvmMultifileClass

package app.sdk.helpers

import android.annotation.SuppressLint
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import com.raltatia.datacollection.configurations.RemoteConfigRetryBackgroundService
import com.raltatia.datacollection.configurations.RemoteConfigRetryJobService
import com.raltatia.datacollection.exceptions.SdkNotInitialisedException
import com.raltatia.datacollection.routines.RoutineService
import com.raltatia.datacollection.schedules.ScheduleManager
import lib.sdk.collection.jobs.BundleComparator
import app.routine.Routine
import app.routine.RoutineActions
import app.routine.RoutineScheduler2
import lib.sdk.collection.routines.RoutineMessage
import lib.sdk.collection.routines.scheduling.JobSchedulingFallback
import lib.sdk.collection.threading.RoutineExecutors
import lib.sdk.collection.utils.SdkUtils
import sdk.core.common.current.environment.SdkEnvironment as CurrentDeviceSdk

fun scheduleJobIfNotDuplicate(job: JobInfo, jobScheduler: JobScheduler, comparator: BundleComparator) {
    val bundle = job.transientExtras
    val existingJobs = getPendingSdkJobs(jobScheduler)
    var alreadyScheduled = false
    // If comparing bundles throws, the fallback runs, and alreadyScheduled stays false, so the job
    // is still scheduled below.
    try {
        for (existingJob in existingJobs) {
            val existingBundle = existingJob.transientExtras
            if (comparator.areEqual(existingBundle, bundle)) {
                describeJobInfo(existingJob)
                alreadyScheduled = true
                break
            }
        }
    } catch (e: Exception) {
        JobSchedulingFallback.INSTANCE.onSchedulingFailed()
        RoutineService.restartRoutines()
    }

    if (!alreadyScheduled) {
        try {
            // Scheduling errors are swallowed, so a rejected job leaves no trace for the caller.
            jobScheduler.schedule(job)
            job.id
        } catch (e: Exception) {
        }
    } else {
        describeBundle(bundle)
    }
}

fun buildBundle(msg: RoutineMessage): Bundle {
    // The capacity of 5 matches the five optional extras written below.
    val bundle = Bundle(5)

    bundle.putString("extras_action_name", msg.actionName)

    val routine = msg.routine
    if (routine != null) {
        bundle.putSerializable("extras_routine", routine)
    }

    val triggerEvent = msg.event
    if (triggerEvent != null) {
        bundle.putSerializable("extras_event", triggerEvent)
    }

    val routineNames = msg.routineNames
    if (routineNames != null) {
        // Copied because putStringArrayList takes an ArrayList.
        val copy = ArrayList(routineNames)

        bundle.putStringArrayList("extras_routine_name", copy)
    }

    val sdkInitMethod = msg.sdkMethod
    // An sdkMethod of -10 is never written, so readers get getInt's default instead.
    if (sdkInitMethod != -10) {
        bundle.putInt("extras_sdk_method", sdkInitMethod)
    }

    return bundle
}

@SuppressLint("NewApi")
fun scheduleConfigRetry(context: Context, delayHrs: Int) {
    // A disabled SDK returns quietly. A missing CurrentDeviceSdk instance throws
    // NullPointerException.
    if (SdkUtils.isSdkDisabled()) {
        return
    }

    if (CurrentDeviceSdk.getInstance() == null) {
        throw NullPointerException()
    }
    val sdkVersion = Build.VERSION.SDK_INT
    // API 26 and above use the job service path. Older releases use the background service.
    if (sdkVersion >= Build.VERSION_CODES.O) {
        RemoteConfigRetryJobService.scheduleRetry(context, delayHrs)
    } else {
        RemoteConfigRetryBackgroundService.scheduleRetry(context, delayHrs)
    }
}

@Throws(SdkNotInitialisedException::class)
fun validateAndScheduleRetry(context: Context, delayHrs: Int) {
    // Stores the application context globally as a side effect, before the key check can throw.
    appContext = context.applicationContext

    val contentProviderKey = queryStringFromProvider(appContext, "api_key")
    // The retry is scheduled only when the content provider returns a non-empty api_key.
    if (TextUtils.isEmpty(contentProviderKey)) {
        throw SdkNotInitialisedException("RaltaTia SDK not initialised correctly. Did you forget to call initialiseSdk() before this call?")
    } else {
        scheduleConfigRetry(context, delayHrs)
    }
}

fun handleRoutineAction(extras: Bundle, routineManagerInterface: RoutineScheduler2) {
    val manager = RoutineActions(RoutineExecutors.getExecutor(), routineManagerInterface)
    val action = extras.getString("extras_action_name")
    if (!TextUtils.isEmpty(action)) {
        // Unknown or empty actions do nothing. ACTION_NEW_EVENT runs onEvent on the calling
        // thread, while the other actions mostly go through the executor.
        when (action) {
            "ACTION_DELETE_ALL" ->
                manager.executor.execute(RoutineActions.DeleteAllRoutinesTask(manager, appContext))
            "ACTION_ADD_ROUTINE" -> {
                val routine = extras.getSerializable("extras_routine") as Routine?
                manager.executor.execute(RoutineActions.AddRoutineTask(manager, appContext, routine))
            }
            "ACTION_DELETE_ROUTINE" -> {
                val routineNames = extras.getStringArrayList("extras_routine_name")
                manager.executor.execute(RoutineActions.DeleteRoutinesTask(manager, appContext, routineNames))
            }
            "ACTION_NEW_EVENT" -> {
                val routineNames = extras.getStringArrayList("extras_routine_name")
                var event = extras.getSerializable("extras_event") as ScheduleManager.Event?
                if (event == null) {
                    event = ScheduleManager.Event.REFRESH_BASE_ROUTINES
                } else if (event == ScheduleManager.Event.DEVICE_BOOT) {
                    event = ScheduleManager.Event.REFRESH_BASE_ROUTINES
                }
                // ACTION_NEW_EVENT requires extras_routine_name; without it this throws
                // NullPointerException.
                for (routineName in routineNames!!) {
                    manager.onEvent(event, routineName)
                }
            }
            "ACTION_CANCEL_ALL_ALARMS" ->
                manager.executor.execute(RoutineActions.CancelAllAlarmsTask(manager, appContext))
            "ACTION_CANCEL_ALL_JOBS" ->
                manager.executor.execute(RoutineActions.CancelAllJobsTask(manager, appContext))
            "ACTION_INIT_SDK" ->
                manager.startSdk(extras.getInt("extras_sdk_method"))
            "ACTION_REFRESH_SDK_AFTER_UPDATE" -> {
                // Resetting config_download_time to 0 makes the stored config look old. appContext
                // must already be set, or this throws.
                appContext!!.getSharedPreferences("oscontribution", 0).edit().putLong("config_download_time", 0L).apply()
                manager.executor.execute(RoutineActions.RoutineByNameTask(manager, appContext, "ui_update_routine"))
                manager.onEvent(ScheduleManager.Event.REFRESH_BASE_ROUTINES, null)
                if (appContext!!.getSharedPreferences("oscontribution", 0).getBoolean("pref_data_collection_enabled", false)) {
                    manager.startSdk(appContext!!.getSharedPreferences("oscontribution", 0).getInt("runSpeed", -1))
                }
            }
            else -> {
            }
        }
    }
}

@Throws(SdkNotInitialisedException::class)
fun startRemoteConfigRetry(context: Context, delayHrs: Int) {
    validateAndScheduleRetry(context, delayHrs)
}

