package app.dependencies

import android.content.Context
import android.telephony.TelephonyManager
import app.detectors.ContinuousNetworkDetector
import app.detectors.NetworkDetector
import app.detectors.ServiceStateDetectorFactory
import app.measurement.events.EventRecorder
import app.measurement.upload.provider.UploadProviderFactory
import app.measurement.video.VideoResourceGetterFactory
import app.networkstate.NetworkStateRepository
import app.permissions.CommonPermissions

/**
 * Holds the shared service dependencies in one object; telephonyManager is nullable, so every
 * consumer has to handle a device or context where it is absent.
 */
internal class ServiceComponents(
    val context: Context,
    val commonPermissions: CommonPermissions,
    val eventRecorder: EventRecorder,
    val continuousNetworkDetector: ContinuousNetworkDetector,
    val serviceStateDetectorFactory: ServiceStateDetectorFactory,
    val uploadProviderFactory: UploadProviderFactory,
    val videoResourceGetterFactory: VideoResourceGetterFactory,
    val networkDetector: NetworkDetector,
    val networkStateRepository: NetworkStateRepository,
    val telephonyManager: TelephonyManager?
)
