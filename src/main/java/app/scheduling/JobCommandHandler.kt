/*
 * Dispatches commands delivered to a JobService, taking parameters from the job's transient extras
 * (API 26+) and finishing the job when a dispatch ends without a command.
 */
package app.scheduling

import android.annotation.SuppressLint
import android.app.job.JobParameters
import android.app.job.JobService
import app.di.ServiceLocator

@SuppressLint("NewApi")
class JobCommandHandler(
    serviceLocator: ServiceLocator
) : CommandDispatcher<JobCommandHandler.JobCommandParameters>(serviceLocator) {
    /**
     * Does nothing while jobService is null, so it must be assigned before dispatch; passes false
     * so the job is not rescheduled.
     */
    override fun cancel(commandParameters: JobCommandParameters) {
        val jobService = this.jobService

        jobService?.jobFinished(commandParameters.jobParameters, false)
    }

    var jobService: JobService? = null

    class JobCommandParameters(val jobParameters: JobParameters) :
        CommandDispatcher.CommandParameters(jobParameters.transientExtras)
}
