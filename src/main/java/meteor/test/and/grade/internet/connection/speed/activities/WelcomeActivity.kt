/*
 * Prepares the welcome screen: it builds a WelcomeState from objects resolved through Koin, wraps
 * it in a WelcomeRouter and a WelcomeStateHolder, then configures Firebase Remote Config and
 * starts a fetch whose outcome goes to the state holder. Remote Config work runs in three steps on
 * one instance: apply settings, register string defaults, then fetchAndActivate. The view fields
 * are bound last. Because the task listeners are delivered on the main thread, neither can run
 * before onCreate returns.
 */
package meteor.test.and.grade.internet.connection.speed.activities

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import search.ui.AppComponents
import app.main.listeners.AcceptTermsClickListener
import app.main.listeners.BaseActivity
import app.remoteconfig.ConfigFetchFailureListener
import app.remoteconfig.ConfigFetchListener
import app.remoteconfig.RemoteConfigDependencies
import app.remoteconfig.coverage.CoverageZoomConfig
import app.welcome.WelcomeRouter
import app.welcome.WelcomeState
import app.welcome.WelcomeStateHolder
import app.welcome.WelcomeView
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager
import meteor.test.and.grade.internet.connection.speed.utils.Analytics
import com.google.android.gms.tasks.TaskExecutors
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import org.koin.java.KoinJavaComponent

class WelcomeActivity : BaseActivity(), WelcomeView {
    /**
     * Each lateinit field is assigned in onCreate; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var state: WelcomeState
    lateinit var router: WelcomeRouter
    lateinit var loadingProgress: ProgressBar
    lateinit var letsGoButton: Button
    lateinit var welcomeLayout: View
    lateinit var loadingLayout: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)

        state = WelcomeState(
            this,
            KoinJavaComponent.get(PreferencesManager::class.java),
            KoinJavaComponent.get(AppComponents::class.java),
            KoinJavaComponent.get(RemoteConfigDependencies::class.java)
        )

        router = WelcomeRouter(this, state, Analytics)
        val welcomeState = router.state
        val stateHolder = WelcomeStateHolder(router)
        // The firebaseRemoteConfig of this object is the one Remote Config instance used for the
        // settings, the defaults and the fetch below.
        val remoteConfigDependencies = welcomeState.sessionState

        // Apply the remote config settings
        val settingsBuilder = FirebaseRemoteConfigSettings.Builder()
        // Cached values are served for up to 3600 seconds (one hour) before a new fetch is made,
        // and a fetch gives up after 10 seconds.
        settingsBuilder.setMinimumFetchIntervalInSeconds(3600L)
        settingsBuilder.setFetchTimeoutInSeconds(10L)
        val settingsConfig = remoteConfigDependencies.firebaseRemoteConfig
        val settings = settingsBuilder.build()
        settingsConfig.setConfigSettingsAsync(settings)

        // Default zoom levels of the coverage tab, stored as string defaults
        val config = CoverageZoomConfig(12, 4, 15, 11, 13)
        val defaults = LinkedHashMap<String, Any>()
        defaults["coverage_tab_coverage_default_zoom"] = config.coverageDefaultZoom
        defaults["coverage_tab_coverage_min_zoom"] = config.coverageMinZoom
        defaults["coverage_tab_coverage_max_zoom"] = config.coverageMaxZoom
        defaults["coverage_tab_network_rank_min_zoom"] = config.networkRankMinZoom
        defaults["coverage_tab_network_rank_max_zoom"] = config.networkRankMaxZoom
        val defaultsConfig = remoteConfigDependencies.firebaseRemoteConfig
        val stringDefaults = HashMap<String, Any>()
        // Every default is stored as a string: a ByteArray is decoded with the platform default
        // charset, and anything else goes through toString, so an Int 15 becomes "15".
        for ((key, value) in defaults) {
            if (value is ByteArray) {
                stringDefaults[key] = String(value)
                continue
            }
            stringDefaults[key] = value.toString()
        }
        defaultsConfig.setDefaultsAsync(stringDefaults)

        // Fetch and activate, reporting the outcome to the state holder
        val fetchConfig = remoteConfigDependencies.firebaseRemoteConfig
        val fetchTask = fetchConfig.fetchAndActivate()
        // The complete listener is called on success and on failure, and the failure listener also
        // fires on failure, so the state holder is told of a failed fetch twice.
        fetchTask.addOnCompleteListener(ConfigFetchListener<Boolean>(stateHolder))
        val failureListener = ConfigFetchFailureListener(stateHolder)
        fetchTask.addOnFailureListener(TaskExecutors.MAIN_THREAD, failureListener)

        loadingProgress = findViewById(R.id.loadingConfigProgress)
        letsGoButton = findViewById(R.id.btLetsGo)
        welcomeLayout = findViewById(R.id.welcomeLayout)
        loadingLayout = findViewById(R.id.loadingLayout)

        letsGoButton.setOnClickListener(AcceptTermsClickListener(this))
    }
}
