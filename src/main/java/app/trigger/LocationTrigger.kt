/*
 * Matches on location quality by passing the last known location to the validator. The two types
 * give exactly opposite results.
 */
package app.trigger

import app.datasource.LocationDataSource
import app.location.LocationValidator
import app.trigger2.Trigger
import com.raltatia.sdk.data.trigger.LocationTriggerType
import com.raltatia.sdk.data.trigger.TriggerType

internal class LocationTrigger(
    private val locationTriggerType: LocationTriggerType,
    private val dataSource: LocationDataSource,
    private val locationValidator: LocationValidator
) : Trigger(dataSource) {

    override fun matches(): Boolean {
        // Both branches read lastKnownLocation afresh, and because the when is exhaustive, any new
        // LocationTriggerType must be handled here.
        return when (locationTriggerType) {
            LocationTriggerType.LOCATION_HAS_IMPROVED -> locationValidator.isValid(
                dataSource.locationProvider.lastKnownLocation()
            )
            LocationTriggerType.LOCATION_EXPIRED -> !locationValidator.isValid(
                dataSource.locationProvider.lastKnownLocation()
            )
        }
    }

    override val triggerType: TriggerType = locationTriggerType.triggerType
}
