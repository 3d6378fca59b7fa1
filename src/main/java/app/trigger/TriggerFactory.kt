/*
 * Turns raw trigger strings into Trigger objects, resolving each string to a TriggerType and each
 * type to a concrete trigger wired to a data source from the service locator. createTriggers feeds
 * every raw value through createTrigger, which picks the trigger class and, for paired types such
 * as wifi on and off, the sub-type passed to it. Triggers of the same kind get their data source
 * from the same service locator property or getter, and only the type argument differs between
 * them.
 */
package app.trigger

import com.raltatia.sdk.data.trigger.AppStandbyBucketTriggerType
import com.raltatia.sdk.data.trigger.BatteryStateTriggerType
import com.raltatia.sdk.data.trigger.CallStateTriggerType
import com.raltatia.sdk.data.trigger.CellularConnectedTriggerType
import com.raltatia.sdk.data.trigger.LocationSettingsTriggerType
import com.raltatia.sdk.data.trigger.LocationTriggerType
import com.raltatia.sdk.data.trigger.NetworkGenerationTriggerType
import com.raltatia.sdk.data.trigger.PowerStateTriggerType
import com.raltatia.sdk.data.trigger.ScreenStateTriggerType
import com.raltatia.sdk.data.trigger.TriggerType
import com.raltatia.sdk.data.trigger.WifiConnectedTriggerType
import com.raltatia.sdk.data.trigger.WifiOnOffTriggerType
import app.di.ServiceLocator
import app.datasource.CellularConnectedDataSource
import app.datasource.WifiOnOffDataSource
import app.trigger2.Trigger

class TriggerFactory(val serviceLocator: ServiceLocator) {
    /**
     * Keeps input order and drops any value for which createTrigger returns null, as it does when
     * TriggerType.fromValue gives null. A repeated string yields a separate trigger each time, and
     * an empty list gives an empty result.
     */
    fun createTriggers(rawTriggerValues: List<String>): List<Trigger> {
        val triggers = mutableListOf<Trigger>()

        rawTriggerValues.forEach { rawTriggerValue ->
            createTrigger(TriggerType.fromValue(rawTriggerValue))?.let {
                triggers += it
            }
        }

        return triggers
    }

    fun createTrigger(triggerType: TriggerType?): Trigger? {
        // The elvis returns null from the function at once for a null type. With no else branch,
        // this when only compiles if it covers every TriggerType value, so a new TriggerType
        // constant needs its own branch here.
        return when (triggerType ?: return null) {
            TriggerType.ON_APP_OPEN -> AppForegroundTrigger(getAppLifecycleDataSource())
            TriggerType.ON_APP_CLOSE -> AppBackgroundTrigger(getAppLifecycleDataSource())
            TriggerType.ON_APP_LIFECYCLE_CHANGED -> AppLifecycleTrigger(getAppLifecycleDataSource())
            // Wifi on/off, wifi connected, cellular, power, battery, screen and call triggers come
            // in pairs that differ only in the type argument, each pair reading the same data
            // source property.
            TriggerType.ON_WIFI_ON -> WifiOnOffTrigger(
                WifiOnOffTriggerType.ON,
                getWifiOnOffDataSource()
            )
            TriggerType.ON_WIFI_OFF -> WifiOnOffTrigger(
                WifiOnOffTriggerType.OFF,
                getWifiOnOffDataSource()
            )
            TriggerType.ON_WIFI_CONNECTED -> WifiConnectedTrigger(
                WifiConnectedTriggerType.CONNECTED,
                serviceLocator.wifiConnectedDataSource
            )
            TriggerType.ON_WIFI_DISCONNECTED -> WifiConnectedTrigger(
                WifiConnectedTriggerType.DISCONNECTED,
                serviceLocator.wifiConnectedDataSource
            )
            TriggerType.ON_CELLULAR_CONNECTED -> CellularConnectedTrigger(
                CellularConnectedTriggerType.CONNECTED,
                getCellularConnectedDataSource()
            )
            TriggerType.ON_CELLULAR_DISCONNECTED -> CellularConnectedTrigger(
                CellularConnectedTriggerType.DISCONNECTED,
                getCellularConnectedDataSource()
            )
            TriggerType.ON_POWER_CONNECTED -> PowerStateTrigger(
                PowerStateTriggerType.CONNECTED,
                serviceLocator.powerStateDataSource
            )
            TriggerType.ON_POWER_DISCONNECTED -> PowerStateTrigger(
                PowerStateTriggerType.DISCONNECTED,
                serviceLocator.powerStateDataSource
            )
            TriggerType.ON_PHONE_REBOOT -> DeviceBootTrigger(serviceLocator.deviceBootTriggerDataSource)
            TriggerType.ON_PHONE_SHUTDOWN -> DeviceShutdownTrigger(serviceLocator.deviceShutdownTriggerDataSource)
            TriggerType.ON_BATTERY_LOW -> BatteryStateTrigger(
                BatteryStateTriggerType.LOW,
                serviceLocator.batteryStateDataSource
            )
            TriggerType.ON_BATTERY_OK -> BatteryStateTrigger(
                BatteryStateTriggerType.OK,
                serviceLocator.batteryStateDataSource
            )
            TriggerType.ON_SCREEN_ON -> ScreenStateTrigger(
                ScreenStateTriggerType.SCREEN_ON,
                serviceLocator.screenStateDataSource
            )
            TriggerType.ON_SCREEN_OFF -> ScreenStateTrigger(
                ScreenStateTriggerType.SCREEN_OFF,
                serviceLocator.screenStateDataSource
            )
            TriggerType.ON_CALL -> CallStateTrigger(
                CallStateTriggerType.ON_CALL,
                serviceLocator.callStateDataSource
            )
            TriggerType.ON_IDLE -> CallStateTrigger(
                CallStateTriggerType.NOT_ON_CALL,
                serviceLocator.callStateDataSource
            )
            // The four location settings types all go through createLocationSettingsTrigger, which
            // pairs each with a data source from getLocationSettingsDataSource.
            TriggerType.ON_LOCATION_ENABLED_MANDATORY -> createLocationSettingsTrigger(
                LocationSettingsTriggerType.LOCATION_ENABLED_MANDATORY
            )
            TriggerType.ON_LOCATION_ENABLED_OPTIONAL -> createLocationSettingsTrigger(
                LocationSettingsTriggerType.LOCATION_ENABLED_OPTIONAL
            )
            TriggerType.ON_LOCATION_DISABLED_MANDATORY -> createLocationSettingsTrigger(
                LocationSettingsTriggerType.LOCATION_DISABLED_MANDATORY
            )
            TriggerType.ON_LOCATION_DISABLED_OPTIONAL -> createLocationSettingsTrigger(
                LocationSettingsTriggerType.LOCATION_DISABLED_OPTIONAL
            )
            // Both location triggers also take locationValidator, while their data sources come
            // from different service locator getters.
            TriggerType.ON_LOCATION_EXPIRED -> LocationTrigger(
                LocationTriggerType.LOCATION_EXPIRED,
                serviceLocator.getLocationExpiredDataSource(),
                serviceLocator.locationValidator
            )
            TriggerType.ON_LOCATION_IMPROVED -> {
                LocationTrigger(
                    LocationTriggerType.LOCATION_HAS_IMPROVED,
                    serviceLocator.getLocationImprovedDataSource(),
                    serviceLocator.locationValidator
                )
            }
            TriggerType.ON_BUCKET_NEVER,
            TriggerType.ON_BUCKET_RARE,
            TriggerType.ON_BUCKET_FREQUENT,
            TriggerType.ON_BUCKET_ACTIVE,
            TriggerType.ON_BUCKET_WORKING_SET -> {
                // Finds the bucket sub-type whose triggerType equals the incoming type. first
                // throws NoSuchElementException if no AppStandbyBucketTriggerType carries it, so
                // each of the five bucket TriggerType values needs a matching constant.
                val bucketTriggerType = AppStandbyBucketTriggerType.values().first {
                    it.triggerType == triggerType
                }
                AppStandbyBucketTrigger(
                    serviceLocator.getAppBucketTriggerDataSource(),
                    bucketTriggerType
                )
            }
            TriggerType.ON_3G,
            TriggerType.NOT_ON_3G,
            TriggerType.NOT_ON_2G,
            TriggerType.ON_2G,
            TriggerType.ON_4G,
            TriggerType.NOT_ON_4G,
            TriggerType.ON_5G,
            TriggerType.NOT_ON_5G,
            TriggerType.AVAILABLE_5G -> {
                // Same lookup as for buckets: for ON_3G, the NetworkGenerationTriggerType whose
                // triggerType is ON_3G is chosen. A TriggerType listed here with no matching
                // constant makes first throw.
                val networkGenerationTriggerType = NetworkGenerationTriggerType.values().first {
                    it.triggerType == triggerType
                }
                NetworkGenerationTrigger(
                    networkGenerationTriggerType,
                    serviceLocator.networkGenerationDataSource
                )
            }
        }
    }

    /**
     * Shared by the four location settings branches above so that each gets its data source the
     * same way.
     */
    fun createLocationSettingsTrigger(triggerType: LocationSettingsTriggerType): LocationSettingsTrigger {
        return LocationSettingsTrigger(triggerType, serviceLocator.getLocationSettingsDataSource())
    }

    /**
     * Called by all three app lifecycle branches, so they receive their data source from the same
     * property.
     */
    fun getAppLifecycleDataSource(): AppVisibilityDataSource {
        return serviceLocator.appVisibilityDataSource
    }

    fun getWifiOnOffDataSource(): WifiOnOffDataSource {
        return serviceLocator.wifiOnOffTriggerDataSource
    }

    fun getCellularConnectedDataSource(): CellularConnectedDataSource {
        return serviceLocator.cellularConnectedStateTriggerDataSource
    }
}
