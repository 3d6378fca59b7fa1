package app.di.modules

import meteor.test.and.grade.internet.connection.device.DeviceSdkInfo
import meteor.test.and.grade.internet.connection.device.NetworkMonitor
import n.b.a.d.w.z

object NetworkHelperFactory {

    /**
     * Builds a NetworkMonitor from z.c(this) and the resolved DeviceSdkInfo.
     */
    val instance: s.b.c.m.a_2.(s.b.c.j.a_2) -> NetworkMonitor = {
        NetworkMonitor(
            z.c(this),
            a(DeviceSdkInfo::class, null, null)
        )
    }

}
