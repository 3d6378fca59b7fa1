package meteor.test.and.grade.internet.connection.device

import androidx.fragment.app.Fragment

/**
 * The location permissions the screens and the location tracker ask about.
 */
interface PermissionChecker {
    fun hasFineLocationPermission(): Boolean
    fun hasLocationPermission(): Boolean
    fun hasBackgroundPermission(): Boolean
    fun hasPermissions(vararg permissions: String): Boolean
    /** Whether the fragment's host holds all the permissions. */
    fun hasPermissionsFor(fragment: Fragment, vararg permissions: String): Boolean
}
