/*
 * Groups the Android context, telephony manager and the monitoring, permission, event, upload and
 * video dependencies into one holder filled through the constructor, so they travel as a single
 * argument. Every property is read-only, and telephonyManager is the only nullable one, so code
 * that reads it must handle null.
 */
package app.dependencies

import android.content.Context
import android.telephony.TelephonyManager
import app.measurement.sdk.internal.core.monitor.Monitor
import app.networkstate.NetworkStateRepository
import app.sdk.core.common.device.events.EventRecorder
import app.video.VideoTestDependencies
import sdk.core.app.permissions.PermissionChecker
import sdk.core.network.NetworkMonitor
import sdk.core.speedtest.upload.UploadServerSelector
import sdk.core.telephony.NetworkDetailsFactory

internal class ServiceComponents(
    val context: Context,
    val commonPermissions: PermissionChecker,
    val eventRecorder: EventRecorder,
    val continuousNetworkDetector: Monitor,
    val serviceStateDetectorFactory: NetworkDetailsFactory,
    val uploadProviderFactory: UploadServerSelector,
    val videoResourceGetterFactory: VideoTestDependencies,
    val networkDetector: NetworkMonitor,
    val networkStateRepository: NetworkStateRepository,
    val telephonyManager: TelephonyManager?
)
