package app.di.modules

import java.io.File
import java.util.concurrent.TimeUnit
import n.b.a.d.w.z
import okhttp3.Cache
import okhttp3.OkHttpClient

object HttpClientFactory {

    /**
     * Shared HTTP client with 30 second timeouts and a 10 MB disk cache under "meteor" in external
     * cache.
     */
    val instance: s.b.c.m.a_2.(s.b.c.j.a_2) -> OkHttpClient = {
        val builder = OkHttpClient.Builder()
        // 30 second timeouts
        builder.connectTimeout(30L, TimeUnit.SECONDS)
        builder.readTimeout(30L, TimeUnit.SECONDS)
        builder.cache(Cache(File(z.c(this).externalCacheDir, "meteor"), 1024L * 1024 * 10)) //10 MB
        builder.build()
    }

}
