package app.di.modules

import app.performance.PerformanceConfig
import n.b.a.d.w.z

object StorageFactory {

    /**
     * Builds a PerformanceConfig from z.b(this) with no other inputs.
     */
    val instance: s.b.c.m.a_2.(s.b.c.j.a_2) -> PerformanceConfig = {
        PerformanceConfig(z.b(this))
    }

}
