package app.di.modules

import java.io.File
import java.util.concurrent.TimeUnit
import n.b.a.d.w.z
import q.w

object HttpClientFactory {

    /**
     * Shared HTTP client with 30 second timeouts and a 10 MB disk cache under "meteor" in external
     * cache.
     */
    val instance: s.b.c.m.a_2.(s.b.c.j.a_2) -> w = {
        val builder = w.b()
        // 30 second timeouts
        builder.b(30L, TimeUnit.SECONDS)
        builder.a(30L, TimeUnit.SECONDS)
        builder.j = q.c(File(z.c(this).externalCacheDir, "meteor"), 1024L * 1024 * 10) //10 MB
        builder.k = null
        w(builder)
    }

}
