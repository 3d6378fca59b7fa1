package meteor.test.and.grade.internet.connection.device

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * Checks the permissions granted to the app; before API 23 every permission is granted at install.
 */
class NetworkMonitor(private val context: Context, private val deviceSdkInfo: DeviceSdkInfo) : PermissionChecker {

    private fun isGranted(permission: String): Boolean =
        !deviceSdkInfo.supportsRuntimePermissions() ||
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    override fun hasFineLocationPermission(): Boolean = isGranted(Manifest.permission.ACCESS_FINE_LOCATION)

    /** Coarse or fine location. */
    override fun hasLocationPermission(): Boolean =
        hasFineLocationPermission() || isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)

    /** Below API 29 the foreground location permission covers the background too. */
    override fun hasBackgroundPermission(): Boolean =
        if (deviceSdkInfo.hasBackgroundLocationPermission()) isGranted(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        else hasLocationPermission()

    override fun hasPermissions(vararg permissions: String): Boolean = permissions.all { isGranted(it) }

    override fun hasPermissionsFor(fragment: Fragment, vararg permissions: String): Boolean =
        permissions.all { ContextCompat.checkSelfPermission(fragment.requireContext(), it) == PackageManager.PERMISSION_GRANTED }
}
