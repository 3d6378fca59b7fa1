package app.di.modules

import meteor.test.and.grade.internet.connection.device.PermissionChecker
import app.location.fused.FusedLocationTracker
import com.google.android.gms.location.FusedLocationProviderClient
import n.b.a.d.w.z

object ProviderFactory {

    /**
     * Builds a FusedLocationTracker from z.c(this) wrapped by a FusedLocationProviderClient, plus the resolved
     * PermissionChecker.
     */
    val instance: s.b.c.m.a_2.(s.b.c.j.a_2) -> FusedLocationTracker = {
        FusedLocationTracker(
            FusedLocationProviderClient(z.c(this)),
            a(PermissionChecker::class, null, null)
        )
    }

}
