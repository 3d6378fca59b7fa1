/*
 * Configures the app's shared OkHttpClient with connect and read timeouts and an on-disk response
 * cache under the external cache directory.
 */
package app.di.modules

import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object HttpClientFactory {

    /**
     * The cache limit is 1024 × 1024 × 10 = 10,485,760 bytes in a "meteor" subfolder, and the
     * write timeout stays at OkHttp's default.
     */
    val instance: Scope.(DefinitionParameters) -> OkHttpClient = {
        val builder = OkHttpClient.Builder()
        // 30 second timeouts
        builder.connectTimeout(30L, TimeUnit.SECONDS)
        builder.readTimeout(30L, TimeUnit.SECONDS)
        builder.cache(Cache(File(androidContext().externalCacheDir, "meteor"), 1024L * 1024 * 10)) //10 MB
        builder.build()
    }

}
