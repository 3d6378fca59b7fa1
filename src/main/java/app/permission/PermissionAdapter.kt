/*
 * Exposes a PermissionChecker's answers as CommonPermissions properties, asking the checker again
 * on each read.
 */
package app.permission

import app.sdk.core.contract.permission.CommonPermissions
import app.sdk.core.domain.permission.PermissionChecker

class PermissionAdapter(
    private val permissionChecker: PermissionChecker
) : CommonPermissions {
    override val isPhoneStateAllowed: Boolean
        get() = permissionChecker.checkPhoneState() ?: true

    override val isBackgroundAllowed: Boolean
        get() = permissionChecker.checkBackground()

    override val isLocationAllowed: Boolean
        get() = permissionChecker.checkLocation() ?: true
}
