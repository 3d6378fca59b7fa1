package app.di

import android.content.Context
import app.datasource.AppVisibilityRepository
import app.datasource.BatteryDataSource
import app.datasource.CallStateDataSource
import app.datasource.CellularConnectedDataSource
import app.datasource.DeviceBootDataSource
import app.datasource.DeviceShutdownDataSource
import app.datasource.LastLocationProvider
import app.datasource.LocationDataSource
import app.datasource.LocationSettingsDataSource
import app.datasource.LocationSettingsRepository
import app.datasource.PowerStateDataSource
import app.datasource.ScreenStateDataSource
import app.datasource.WifiConnectedDataSource
import app.datasource.WifiOnOffDataSource
import app.datasource.WifiStatusRepository
import app.location.LocationValidator
import app.measurement.status.system.SystemStatus
import app.networkstate.NetworkStateRepository
import app.telephony.NetworkInfo2
import app.trigger.AppVisibilityDataSource
import app.trigger.NetworkGenerationDataSource
import app.trigger.SystemStatusDataSource
import app.trigger.TriggerFactory

/** The task SDK's object graph: one instance of each collaborator, made on first use. */
class ServiceLocator(val context: Context) {
    val appVisibilityRepository by lazy { AppVisibilityRepository() }
    val networkStateRepository by lazy { NetworkStateRepository(context) }
    val appVisibilityDataSource by lazy { AppVisibilityDataSource(appVisibilityRepository) }
    val wifiOnOffTriggerDataSource by lazy { WifiOnOffDataSource(getWifiStatusRepository()) }
    val wifiConnectedDataSource by lazy { WifiConnectedDataSource(context) }
    val cellularConnectedStateTriggerDataSource by lazy { CellularConnectedDataSource(networkStateRepository) }
    val powerStateDataSource by lazy { PowerStateDataSource(context) }
    val deviceBootTriggerDataSource by lazy { DeviceBootDataSource() }
    val deviceShutdownTriggerDataSource by lazy { DeviceShutdownDataSource() }
    val batteryStateDataSource by lazy { BatteryDataSource(context) }
    val screenStateDataSource by lazy { ScreenStateDataSource(context) }
    val callStateDataSource by lazy { CallStateDataSource(context) }
    val networkGenerationDataSource by lazy { NetworkGenerationDataSource(NetworkInfo2(context), networkStateRepository) }
    val locationValidator by lazy { LocationValidator(LOCATION_MAX_AGE_MILLIS) }
    private val _locationExpiredDataSource by lazy { LocationDataSource(LastLocationProvider(context)) }
    private val _locationImprovedDataSource by lazy { LocationDataSource(LastLocationProvider(context)) }
    private val _locationSettingsDataSource by lazy { LocationSettingsDataSource(LocationSettingsRepository(context)) }
    private val _appBucketTriggerDataSource by lazy { SystemStatusDataSource(SystemStatus(context)) }
    private val _wifiStatusRepository by lazy { WifiStatusRepository(context) }
    private val _triggerFactory by lazy { TriggerFactory(this) }

    fun getWifiStatusRepository() = _wifiStatusRepository
    fun getLocationExpiredDataSource() = _locationExpiredDataSource
    fun getLocationImprovedDataSource() = _locationImprovedDataSource
    fun getLocationSettingsDataSource() = _locationSettingsDataSource
    fun getAppBucketTriggerDataSource() = _appBucketTriggerDataSource
    fun getTriggerFactory() = _triggerFactory
    fun triggerFactory() = _triggerFactory

    companion object {
        /** How old a last-known location may be and still count as valid. */
        const val LOCATION_MAX_AGE_MILLIS = 10 * 60 * 1000L
    }
}
