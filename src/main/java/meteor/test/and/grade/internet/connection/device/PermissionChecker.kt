package meteor.test.and.grade.internet.connection.device

import android.Manifest
import androidx.fragment.app.Fragment

/**
 * The location and phone-state permissions the screens and the location tracker ask about.
 */
interface PermissionChecker {
    fun hasFineLocationPermission(): Boolean
    fun hasLocationPermission(): Boolean
    fun hasBackgroundPermission(): Boolean
    fun hasPermissions(vararg permissions: String): Boolean
    /** Whether the fragment's host holds all the permissions. */
    fun hasPermissionsFor(fragment: Fragment, vararg permissions: String): Boolean

    fun canReadPhoneState(): Boolean = hasPermissions(Manifest.permission.READ_PHONE_STATE)

    /** Coarse or fine location, as held by the fragment's host. */
    fun hasLocationPermission(fragment: Fragment): Boolean =
        hasPermissionsFor(fragment, Manifest.permission.ACCESS_COARSE_LOCATION) ||
            hasPermissionsFor(fragment, Manifest.permission.ACCESS_FINE_LOCATION)

    fun hasPhoneStatePermission(fragment: Fragment): Boolean =
        hasPermissionsFor(fragment, Manifest.permission.READ_PHONE_STATE)
}
