package app.jobs.measure

import org.json.JSONObject

/** Ends a ReflectionJob run with the reflector's output. */
class ReflectionRunnerListener(
    private val job: ReflectionJob,
    private val startTime: Long,
    private val taskName: String,
    private val executionTime: Long
) {
    fun onReflectionFinished(jsonObject: JSONObject) {
        job.finishReflection(jsonObject, startTime, taskName, executionTime)
    }
}
