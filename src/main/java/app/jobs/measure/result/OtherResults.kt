package app.jobs.measure.result

import api.secrets.job.JobResult

// The results JobMapper decodes for job types no job of this code makes (PING, DNS, TRACEROUTE, WEB_TEST): only
// what a stored result has.

data class PingResult(override val id: Long, override val taskId: Long, override val taskName: String, override val jobType: String) :
    JobResult {
    fun copyPingResult(id: Long) = copy(id = id)
}

data class DnsResult(override val id: Long, override val taskId: Long, override val taskName: String, override val jobType: String) :
    JobResult {
    fun copyDns(id: Long) = copy(id = id)
}

data class TraceRouteResult(override val id: Long, override val taskId: Long, override val taskName: String, override val jobType: String) :
    JobResult {
    fun copyTraceRoute(id: Long) = copy(id = id)
}

data class WebTestResult(override val id: Long, override val taskId: Long, override val taskName: String, override val jobType: String) :
    JobResult {
    fun copyWebTest(id: Long) = copy(id = id)
}
