package app.sdk.core.data.reflection

import app.jobs.measure.ReflectionRunnerListener
import com.raltatia.reflection.ReflectionResult
import com.raltatia.reflection.ReflectorListener
import org.json.JSONObject

/** Hands the reflector's result, or {"ERROR": status} when it fails, to the job's listener. */
class ReflectionResultCallback(private val listener: ReflectionRunnerListener) : ReflectorListener {
    override fun onStart() {}

    override fun onError(status: ReflectorListener.ReflectionStatus) {
        listener.onReflectionFinished(JSONObject().put("ERROR", status.name))
    }

    override fun onResultAvailable(reflectionResult: ReflectionResult) {
        listener.onReflectionFinished(reflectionResult.jsonObject)
    }

    override fun onStop() {}
}
