package app.jobs.measure.result

import api.secrets.job.JobResult

/** A REFLECTION job's record: the reflector's JSON output with the app and OS versions it ran on. */
data class ReflectionResult(
    val recordId: Long,
    val executionTimeInMillis: Long,
    override val taskName: String,
    override val jobType: String,
    val dataEndpoint: String,
    val timeInMillis: Long,
    val appVersionName: String,
    val appVersionCode: String,
    val androidVersionCode: Int,
    val androidSdkVersionCode: String,
    val androidSdkVersionName: String,
    val receivedAppVersionCode: Int,
    val `private`: Boolean,
    val projectName: String,
    val dataSource: String,
    val sdkHash: String,
    val reflectorResults: String
) : JobResult {
    override val id get() = recordId
    override val taskId get() = executionTimeInMillis
    fun copyReflection(id: Long) = copy(recordId = id)
}
