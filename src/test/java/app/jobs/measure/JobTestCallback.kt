package app.jobs.measure

import app.sdk.core.domain.job.JobCallback

/** Keeps what a job reported, in order. */
class JobTestCallback : JobCallback {
    val calls = mutableListOf<String>()
    var finished: Any? = null

    override fun onJobResult(jobName: String, result: Any?) {
        calls += "result"
    }

    override fun onJobFinished(jobName: String, result: Any?) {
        calls += "finished"
        finished = result
    }

    override fun onJobError(jobName: String, message: String) {
        calls += "error"
    }
}
