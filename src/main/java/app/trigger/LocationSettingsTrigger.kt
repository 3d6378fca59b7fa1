package app.trigger

import app.datasource.LocationSettingsDataSource
import app.trigger2.Trigger
import com.raltatia.sdk.data.trigger.LocationSettingsTriggerType
import com.raltatia.sdk.data.trigger.TriggerType

internal class LocationSettingsTrigger(
    private val locationSettingsTriggerType: LocationSettingsTriggerType,
    private val dataSource: LocationSettingsDataSource
) : Trigger(dataSource) {

    /**
     * The enabled and disabled cases read the current settings, while the GPS and network cases
     * always match.
     */
    override fun matches(): Boolean {
        return when (locationSettingsTriggerType) {
            LocationSettingsTriggerType.ON_LOCATION_ENABLED -> {
                dataSource.locationSettingsRepository.currentSettings().isEnabled
            }

            LocationSettingsTriggerType.ON_LOCATION_DISABLED -> {
                !dataSource.locationSettingsRepository.currentSettings().isEnabled
            }

            LocationSettingsTriggerType.ON_GPS_LOCATION_ENABLED,
            LocationSettingsTriggerType.ON_NETWORK_LOCATION_ENABLED -> {
                true
            }
        }
    }

    override val triggerType: TriggerType = locationSettingsTriggerType.triggerType
}
