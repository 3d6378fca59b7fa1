/*
 * Runs a reflection pass driven by the reflection JSON in the measurement config, then packages
 * its JSON output with app, SDK and project details into a ReflectionResult. When a config is
 * present, the runner is started with a callback wrapper built around this job and the same start
 * time, task name and execution time that finishReflection takes. When the config is missing,
 * finishReflection is called at once with an error object. finishReflection builds the result and
 * notifies the callback.
 */
package app.jobs.measure

import android.content.Context
import app.core.DeviceSdk
import app.sdk.core.common.ParentApplication
import app.jobs.measure.result.ReflectionResult
import app.sdk.core.data.reflection.ReflectionResultCallback
import app.sdk.core.domain.job.BaseJob
import app.sdk.core.domain.job.JobIdFactory
import com.raltatia.reflection.ReflectionConfig
import com.raltatia.reflection.ReflectorListener
import com.raltatia.reflection.ReflectorRunner
import com.raltatia.reflection.SystemServiceProvider
import com.raltatia.sdk.data.job.JobType
import org.json.JSONObject
import repository.sql.DateTimeRepository

class ReflectionJob(
    private val context: Context,
    private val dateTimeRepository: DateTimeRepository,
    private val deviceSdk: DeviceSdk,
    private val sdkVersionCode: String,
    private val parentApplication: ParentApplication,
    private val appVersionCode: Int,
    jobIdFactory: JobIdFactory
) : BaseJob(jobIdFactory) {

    /**
     * Set only in finishReflection, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var reflectionResult: ReflectionResult
    override val jobName: String = JobType.REFLECTION.name

    override fun execute(executionTime: Long, taskName: String, dataEndpoint: String, isTestTask: Boolean) {
        super.execute(executionTime, taskName, dataEndpoint, isTestTask)
        val startTime = dateTimeRepository.currentTimeMillis()
        val config = getMeasurementConfig().config.reflectionConfig.json
        // An empty JSON object serialises to "{}", so a config with no keys is treated the same as
        // no config at all.
        if (config.toString().length > 0 && config.toString() != "{}") {
            ReflectorRunner(
                context,
                SystemServiceProvider(context),
                ReflectionResultCallback(ReflectionRunnerListener(this, startTime, taskName, executionTime))
            )
                .start(ReflectionConfig(getMeasurementConfig().config.reflectionConfig.json))
        } else {
            // Builds {"ERROR": "CONFIGURATION_NOT_PROVIDED"}, so a missing config still goes
            // through finishReflection and the callback still sees a finished job.
            val value = ReflectorListener.ReflectionStatus.CONFIGURATION_NOT_PROVIDED.name
            val jsonObject = JSONObject()
            jsonObject.put("ERROR", value)
            finishReflection(jsonObject, startTime, taskName, executionTime)
        }
    }

    fun finishReflection(
        jsonObject: JSONObject,
        startTime: Long,
        taskName: String,
        executionTime: Long
    ) {
        // The reflector output is stored as the string form of the JSONObject, not as a structured
        // object.
        this.reflectionResult = ReflectionResult(
            recordId = resultId(),
            executionTimeInMillis = id,
            taskName = taskName,
            jobType = jobName,
            dataEndpoint = dataEndpoint,
            timeInMillis = startTime,
            appVersionName = "${parentApplication.versionCode()}",
            appVersionCode = sdkVersionCode,
            androidVersionCode = appVersionCode,
            androidSdkVersionCode = deviceSdk.osVersion(),
            androidSdkVersionName = "${deviceSdk.sdkInt}",
            receivedAppVersionCode = parentApplication.versionCode(),
            `private` = getMeasurementConfig().isPrivate,
            projectName = getMeasurementConfig().projectName,
            dataSource = getMeasurementConfig().dataSource,
            sdkHash = getMeasurementConfig().sdkHash,
            reflectorResults = "$jsonObject"
        )

        // The result goes out through onJobResult before the job is marked complete, and then
        // again through onJobFinished afterwards.
        jobCallback?.onJobResult(jobName, reflectionResult)
        super.completeJob(executionTime, taskName)
        jobCallback?.onJobFinished(jobName, reflectionResult)
    }
}
