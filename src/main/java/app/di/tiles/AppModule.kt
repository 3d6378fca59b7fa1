/*
 * Builds the Koin module that wires the coverage map: a chain of singletons (DeviceInfo,
 * TileUrlFactory, TileUrlHolder, TileBitmapDecoder, TileRepository), where each one is resolved
 * through get() from the one before it. Two filter mappers and a network repository are registered
 * beside that chain. A CoverageMapViewModel is then built from all of these. Each definition runs
 * only when something first requests it, so the order of the blocks does not matter.
 */
package app.di.tiles

import android.os.Build
import app.SdkManager
import app.base.mapper.Mapper
import app.coverage.CoverageMapFilterSettings
import app.coverage.DeviceInfo
import app.coverage.NetworkTypeCodesMapper
import app.coverage.NetworkTypeLabelMapper
import app.coverage.TileBitmapDecoder
import app.coverage.TileUrlFactory
import app.coverage.data.CityRepository
import app.coverage.data.ContextHolder
import app.coverage.data.NetworksRepository
import app.coverage.data.TileServiceClient
import app.coveragemap.presentation.CoverageMapViewModel
import app.network.format.ActivityNavigator
import com.squareup.moshi.Moshi
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module
import java.net.URLEncoder

object AppModule {

    @Suppress("RemoveExplicitTypeArguments")
    val module: Module = module {

        single<CityRepository>(definition = {
            ContextHolder(androidApplication())
        })

        // The device model is form-encoded as UTF-8, so spaces become plus signs, for example
        // "Pixel 7" becomes "Pixel+7". The deviceId value needs an SdkManager registered in a
        // loaded module.
        single(definition = {
            DeviceInfo(versionCode = ActivityNavigator.getVersionName(androidApplication()),
                deviceId = get<SdkManager>().config().sandbox(),
                deviceType = URLEncoder.encode(Build.MODEL, "UTF-8"),
                apiLevel = Build.VERSION.SDK_INT)
        })

        single {
            TileUrlFactory(deviceInfo = get())
        }

        single(definition = {
            TileUrlHolder(tileUrlFactory = get<TileUrlFactory>())
        })

        single {
            TileBitmapDecoder(tileUrlHolder = get<TileUrlHolder>())
        }

        single(definition = {
            TileRepository(tileFactory =  get<TileBitmapDecoder>())
        })

        // The qualifier is kept in a local so that registration here and lookup in the view model
        // use the same name. Both mappers share the erased Mapper class, so without qualifiers
        // their definitions would clash.
        val networkTypeSelectedLabel = named("selected-network-type-mapper")
        single<Mapper<CoverageMapFilterSettings, String>>(qualifier = networkTypeSelectedLabel) { NetworkTypeLabelMapper() }

        val networkTypesForRequestsLabel = named("network-type-request-mapper")
        single<Mapper<CoverageMapFilterSettings, List<String>>>(qualifier = networkTypesForRequestsLabel) { NetworkTypeCodesMapper() }

        // Requires an OkHttpClient and a Moshi to be registered in another loaded module; otherwise resolution
        // fails when this is first requested.
        single<NetworksRepository> {
            TileServiceClient(httpClient = get<OkHttpClient>(), converterFactory = get<Moshi>())
        }

        //VIEW MODEL

        viewModel {
            // Nothing in this module defines permissionChecker or locationRepository.
            // cityRepository resolves to ContextHolder, and networksRepository resolves to
            // TileServiceClient.
            CoverageMapViewModel(permissionChecker = get(),
                locationRepository = get(),
                cityRepository = get(),
                selectedNetworkTypeMapper = get(qualifier = networkTypeSelectedLabel),
                networkTypeRequestMapper = get(qualifier  = networkTypesForRequestsLabel),
                networksRepository = get()
            )
        }

    }
}
