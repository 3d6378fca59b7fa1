package app.data.mapper

import sdk.core.internal.data.database.entity.JobResultEntity
import api.secrets.job.JobResult
import sdk.core.internal.data.mapper.Mapper
import app.jobs.measure.result.DnsResult
import app.jobs.measure.result.DownloadResult
import app.jobs.measure.result.LatencyResult
import app.jobs.measure.result.PingResult
import app.jobs.measure.result.PublicIpResult
import app.jobs.measure.result.ReflectionResult
import app.jobs.measure.result.TraceRouteResult
import app.jobs.measure.result.UploadResult
import app.jobs.measure.result.VideoTestResultRecord
import app.jobs.measure.result.WebTestResult
import com.raltatia.sdk.data.job.JobType
import repository.sql.DateTimeRepository

class JobMapper(
    private val dateTimeRepository: DateTimeRepository,
    private val jobResultMapper: Mapper<JobResult, String?>
) : Mapper<JobResultEntity?, JobResult?> {

    override fun toDomain(input: JobResultEntity?): JobResult? {
        var jobResult: JobResult? = null
        if (input == null) return null
        // A name that fromName can't resolve skips the whole let block, so the method returns
        // null.
        val jobType = JobType.fromName(input.jobType)

        jobType?.let { jt ->
            try {
                // Branches are keyed by the declaration position of the JobType entry.
                when (jt.ordinal) {
                    1 -> {
                        // as? yields null instead of throwing when the decoded object is another
                        // result class, so a payload that doesn't match the row's type maps to
                        // null.
                        val result = jobResultMapper.toEntity(input.result) as? PingResult?
                        jobResult = result?.copyPingResult(id = input.id)
                    }
                    2 -> {
                        val result = jobResultMapper.toEntity(input.result) as? DownloadResult?
                        jobResult = result?.copyDownload(id = input.id)
                    }
                    3 -> {
                        val result = jobResultMapper.toEntity(input.result) as? UploadResult?
                        jobResult = result?.copyUpload(id = input.id)
                    }
                    4 -> {
                        val result = jobResultMapper.toEntity(input.result) as? LatencyResult?
                        jobResult = result?.copyLatency(id = input.id)
                    }
                    5 -> {
                        val result = jobResultMapper.toEntity(input.result) as? DnsResult?
                        jobResult = result?.copyDns(id = input.id)
                    }
                    11 -> {
                        val result = jobResultMapper.toEntity(input.result) as? TraceRouteResult?
                        jobResult = result?.copyTraceRoute(id = input.id)
                    }
                    // Both ordinals decode to the same record class, whose copy method is
                    // copyWithId.
                    12, 13 -> {
                        val result = jobResultMapper.toEntity(input.result) as? VideoTestResultRecord?
                        jobResult = result?.copyWithId(id = input.id)
                    }
                    14 -> {
                        val result = jobResultMapper.toEntity(input.result) as? PublicIpResult?
                        jobResult = result?.copyPublicIp(id = input.id)
                    }
                    15 -> {
                        val result = jobResultMapper.toEntity(input.result) as? ReflectionResult?
                        jobResult = result?.copyReflection(id = input.id)
                    }
                    16 -> {
                        val result = jobResultMapper.toEntity(input.result) as? WebTestResult?
                        jobResult = result?.copyWebTest(id = input.id)
                    }
                    // These ordinals, like any ordinal not listed, leave jobResult null.
                    0, 6, 7, 8, 9, 10, 17 -> {
                    }
                }
            } catch (e: Exception) {
            }
        }
        return jobResult
    }

    override fun toEntity(input: JobResult?): JobResultEntity? {
        return input?.let {
            // This return leaves toEntity itself, so when the delegate gives no string, no entity
            // is built at all.
            val result = jobResultMapper.toDomain(it) ?: return null

            // dateTimeMillis is the moment of conversion, not a time taken from the result.
            JobResultEntity(
                id = it.id,
                taskId = it.taskId,
                taskName = it.taskName,
                jobType = it.jobType,
                dateTimeMillis = System.currentTimeMillis(),
                result = result
            )
        }
    }
}
