@file:JvmName("SdkHelpers")
@file:JvmMultifileClass

package app.sdk.helpers

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import com.raltatia.datacollection.RaltatiaContentProvider
import com.raltatia.datacollection.configurations.RemoteConfigRetryBackgroundService
import com.raltatia.datacollection.configurations.RemoteConfigRetryJobService
import com.raltatia.datacollection.exceptions.ApiKeyErrorException
import com.raltatia.datacollection.exceptions.SdkNotInitialisedException
import com.raltatia.datacollection.routines.RoutineService
import com.raltatia.datacollection.schedules.ScheduleManager
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import lib.sdk.collection.SdkInitTask
import app.apikey.Base64Decoder as ApiKeyCipher
import app.apikey.EncodedKey as ApiKeyConfig
import app.apikey.ApiKeyDecryptor as ApiKeyDecoder
import lib.sdk.collection.jobs.BundleComparator
import app.routine.Routine
import app.routine.RoutineActions
import app.routine.RoutineScheduler2
import lib.sdk.collection.routines.RoutineMessage
import lib.sdk.collection.routines.scheduling.JobSchedulingFallback
import lib.sdk.collection.threading.RoutineExecutors
import lib.sdk.collection.utils.SdkUtils
import lib.sdk.shared.api.SdkController
import lib.sdk.shared.api.results.ResultsRepository
import lib.sdk.shared.api.results.query.ResultsQuery
import lib.sdk.shared.api.tasks.ScheduledTask
import task.execution.TaskScheduler
import lib.sdk.shared.base.SdkDependencies
import sdk.core.common.current.environment.SdkEnvironment as CurrentDeviceSdk
import lib.sdk.shared.current.common.data.DbField
import org.json.JSONException
import org.json.JSONObject

/*
 * The SDK plumbing that came with the AppContextHolder helpers: routine actions, SDK start-up, the key
 * provider and the task SDK. It builds once the routine engine, the SDK services and the task SDK do.
 */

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
    val logMessage = "handleRoutineAction() called with: extras = [" + extras + "], routineManagerInterface = [" + routineManagerInterface + "]"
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

fun queryStringFromProvider(context: Context?, key: String): String? {
    // Returns "" rather than null when the context is null, no row exists, or any error occurs. A
    // null cell can still give null. The cursor is always closed.
    var value: String? = ""
    if (context != null) {
        var cursor: Cursor? = null
        try {
            val uri = Uri.withAppendedPath(RaltatiaContentProvider.getContentUri(context), key)
            cursor = context.contentResolver.query(uri, null, null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getString(cursor.getColumnIndex(key))
            }
        } catch (e: Exception) {
        } finally {
            cursor?.close()
        }
    }
    return value
}

/**
 * Switches background collection: [runSpeed] 0 stops the routines, a positive run speed starts them.
 * The choice is stored in "oscontribution" (pref_data_collection_enabled, runSpeed), where the refresh
 * after an app update reads it back, and then handed to the routine service as ACTION_INIT_SDK.
 */
@Throws(SdkNotInitialisedException::class)
fun updateValue(context: Context, runSpeed: Int) {
    appContext = context.applicationContext
    if (TextUtils.isEmpty(queryStringFromProvider(appContext, "api_key"))) {
        throw SdkNotInitialisedException("RaltaTia SDK not initialised correctly. Did you forget to call initialiseSdk() before this call?")
    }
    appContext!!.getSharedPreferences("oscontribution", 0).edit()
        .putBoolean("pref_data_collection_enabled", runSpeed > 0)
        .putInt("runSpeed", runSpeed)
        .apply()
    RoutineService.send(context, buildBundle(RoutineMessage("ACTION_INIT_SDK", null, null, null, runSpeed)))
}

@Throws(SdkNotInitialisedException::class)
fun startRemoteConfigRetry(context: Context, delayHrs: Int) {
    validateAndScheduleRetry(context, delayHrs)
}

@Throws(ApiKeyErrorException::class, SdkNotInitialisedException::class)
fun initialiseSdk(context: Context?, config: ApiKeyConfig, enableCollection: Boolean): Boolean {
    android.os.Process.myPid()
    var sdkContext: Context = context
        ?: throw SdkNotInitialisedException("Context is null. Use valid Application Context.")
    // An Activity is swapped for its application context so the stored appContext does not hold
    // the Activity.
    if (sdkContext is Activity) {
        sdkContext = sdkContext.applicationContext
    }
    appContext = sdkContext
    SdkUtils.prepare()
    // Returns true only when initialisation had already happened. Every other path returns false,
    // including a successful start, which finishes asynchronously.
    if (SdkUtils.isAlreadyInitialised(sdkContext)) {
        android.os.Process.myPid()
        return true
    }
    if (SdkUtils.isSdkDisabled()) {
        return false
    }
    android.os.Process.myPid()
    val apiKey = config.clientKey
    val cipher = ApiKeyCipher()
    val decoder = ApiKeyDecoder(cipher)
    Thread.currentThread().name
    val decodedKey: String?
    try {
        decodedKey = decoder.decryptApiKey(apiKey)
    } catch (e: Exception) {
        // Cipher, argument and null failures during decoding all become the same API key error.
        // Any other exception is rethrown unchanged.
        if (e is NoSuchPaddingException ||
            e is InvalidAlgorithmParameterException ||
            e is NoSuchAlgorithmException ||
            e is IllegalBlockSizeException ||
            e is BadPaddingException ||
            e is InvalidKeyException ||
            e is IllegalArgumentException ||
            e is NullPointerException
        ) {
            throw ApiKeyErrorException("Problem with API KEY [1]. Please make sure you've used the correct one, or contact SDK developer.")
        }
        throw e
    }
    // The decoded key must hold every expected client and endpoint entry
    try {
        // Any missing key or wrong type raises JSONException, which becomes the second API key
        // error. The values read here are not kept.
        val keyJson = JSONObject(decodedKey)
        val client = keyJson.getJSONObject("client")
        client.getString("hmac")
        client.getString("id")
        client.getString("secret")
        client.getString("code")
        client.getString("sentryUrl")
        val endpoints = keyJson.getJSONObject("endpoints")
        endpoints.getString("api")
        endpoints.getString("data")
    } catch (e: JSONException) {
        throw ApiKeyErrorException("Problem with API KEY [2]. Please make sure you've used the correct one, or contact SDK developer.")
    }
    // SERIAL_EXECUTOR runs init tasks one at a time, in submission order.
    SdkInitTask(apiKey, enableCollection).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR)
    return false
}

fun SdkController.isSdkEnabled(context: Context): Boolean {
    val dependencies = SdkDependencies.INSTANCE
    // The application context must be an Application, or this cast throws. It is set before the
    // enabled state is read.
    dependencies.setApplication(context.applicationContext as Application)
    return SdkDependencies.INSTANCE.getSdkStateStore().isEnabled()
}

fun scheduleWithDefaults(scheduler: TaskScheduler, task: ScheduledTask, replace: Boolean, mask: Int, marker: Any?) {
    // Mask bit 2 forces replace to false; marker is ignored.
    scheduler.schedule(task, if ((mask and 2) != 0) false else replace)
}

fun queryWithDefaults(
    repository: ResultsRepository,
    query: ResultsQuery,
    firstList: List<Any?>?,
    secondList: List<Any?>?,
    mask: Int,
    marker: Any?
): List<Any?> {
    // Mask bits 2 and 4 replace the first and second lists with empty lists; marker is ignored.
    return repository.query(
        query,
        if ((mask and 2) != 0) emptyList() else firstList,
        if ((mask and 4) != 0) emptyList() else secondList
    )
}
