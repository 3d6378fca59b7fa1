/*
 * Exposes one Koin module that registers the config mapper and the remote config dependencies as
 * singletons.
 */
package app.remoteconfig.di

import org.koin.core.module.Module
import org.koin.dsl.module

object RemoteConfigModule {

    fun getModule(): Module = module

    private val module: Module = module {
        single(definition = ConfigMapperFactory.instance)
        single(definition = RemoteConfigFactory.instance)
    }
}
