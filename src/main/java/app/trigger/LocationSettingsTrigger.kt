/*
 * Matches on location settings for four configured types, and reads the repository's current
 * settings only for the mandatory enabled and disabled types.
 */
package app.trigger

import app.datasource.LocationSettingsDataSource
import app.trigger2.Trigger
import com.raltatia.sdk.data.trigger.LocationSettingsTriggerType
import com.raltatia.sdk.data.trigger.TriggerType

class LocationSettingsTrigger(
    private val locationSettingsTriggerType: LocationSettingsTriggerType,
    private val dataSource: LocationSettingsDataSource
) : Trigger(dataSource) {

    /**
     * The mandatory enabled and disabled cases read the current settings, while the optional cases
     * always match.
     */
    override fun matches(): Boolean {
        // The when covers every LocationSettingsTriggerType with no else branch, so adding a type
        // stops compilation until it is handled here.
        return when (locationSettingsTriggerType) {
            LocationSettingsTriggerType.LOCATION_ENABLED_MANDATORY -> {
                // Settings are read fresh on each call, so the result follows the latest change.
                dataSource.locationSettingsRepository.currentSettings().isEnabled
            }

            LocationSettingsTriggerType.LOCATION_DISABLED_MANDATORY -> {
                !dataSource.locationSettingsRepository.currentSettings().isEnabled
            }

            LocationSettingsTriggerType.LOCATION_ENABLED_OPTIONAL,
            LocationSettingsTriggerType.LOCATION_DISABLED_OPTIONAL -> {
                true
            }
        }
    }

    override val triggerType: TriggerType = locationSettingsTriggerType.triggerType
}
