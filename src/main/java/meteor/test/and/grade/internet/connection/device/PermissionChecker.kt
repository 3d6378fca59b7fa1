package meteor.test.and.grade.internet.connection.device

/**
 * The location permissions the screens and the location tracker ask about.
 */
interface PermissionChecker {
    fun hasFineLocationPermission(): Boolean
    fun hasLocationPermission(): Boolean
    fun hasBackgroundPermission(): Boolean
}
