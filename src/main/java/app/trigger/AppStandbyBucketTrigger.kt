/*
 * Matches when the app's standby bucket, read from SystemStatus, is at most the raw value of the
 * configured type.
 */
package app.trigger

import app.trigger2.Trigger
import com.raltatia.sdk.data.trigger.AppStandbyBucketTriggerType
import com.raltatia.sdk.data.trigger.TriggerType

internal class AppStandbyBucketTrigger(
    private val dataSource: SystemStatusDataSource,
    private val appStandbyBucketTriggerType: AppStandbyBucketTriggerType
) : Trigger(dataSource) {

    override fun matches(): Boolean {
        val minimumBucketValue = appStandbyBucketTriggerType.rawBucketValue

        // An unknown bucket (null) counts as a match. Otherwise, with a raw value of 20, a bucket
        // of 10 or 20 matches and a bucket of 30 does not.
        return dataSource.systemStatus.appStandbyBucket?.let { realBucketValue ->
            realBucketValue <= minimumBucketValue
        } ?: true
    }

    override val triggerType: TriggerType = appStandbyBucketTriggerType.triggerType
}
