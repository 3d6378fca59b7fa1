/*
 * Returns a job's jobName, for use as a joinToString transform.
 */
package app.data.mapper

import app.sdk.core.domain.job.BaseJob

object EntityKeySelector : (BaseJob) -> CharSequence {
    override fun invoke(p1: BaseJob): CharSequence =
        p1.jobName
}
