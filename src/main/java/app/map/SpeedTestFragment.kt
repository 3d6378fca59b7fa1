/*
 * Runs the speed test screen in three phases: an intro with three circles and a start button, a
 * card that shows the ping, download and upload stages, and a results view with a horizontal list
 * of app performance tiles. A tap leads into runStartFlow. That method may first show a data-usage
 * dialog, then starts the engine from SpeedTestListenerContract after an 800 ms delay. The engine
 * gets a SpeedTestStateListener that wraps this fragment. updateUi stores each new result and
 * state, and stateUpdater polls speedResult about once a second to refresh the circles, meteors
 * and progress bar. speedResult, speedTestState, performanceThresholds and the color fields are
 * shared by all of these paths. Tips and permission prompts go through the GradingDialogQueue that
 * onResume takes from MainActivity.
 */
package app.map

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.PorterDuff
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.RemoteException
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.CheckBox
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.raltatia.datacollection.measurements.speedtest.SpeedTestState

import meteor.test.and.grade.internet.connection.device.NetworkMonitor
import meteor.test.and.grade.internet.connection.device.DeviceSdkInfo
import meteor.test.and.grade.internet.connection.device.PermissionChecker
import meteor.test.and.grade.internet.connection.speed.Application
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import app.history.adapters.PerformanceAdapter
import app.animation.PositionAnimator
import meteor.test.and.grade.internet.connection.speed.connectivity.NetworkUiStateLiveData
import meteor.test.and.grade.internet.connection.speed.customviews.Circle
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView
import meteor.test.and.grade.internet.connection.speed.customviews.Meteor
import meteor.test.and.grade.internet.connection.speed.customviews.SmoothProgressBar
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import meteor.test.and.grade.internet.connection.speed.dataobjects.performance.Performance
import meteor.test.and.grade.internet.connection.speed.dataobjects.performance.PerformanceRequirement
import meteor.test.and.grade.internet.connection.speed.feature.speedtest.model.NewSdkSpeedTestResult
import app.network.format.ConnectionLabels
import app.network.format.ActivityNavigator
import meteor.test.and.grade.internet.connection.speed.helpers.UiUtils
import app.database.HistoryDao
import app.callbacks.AnimationEndCallback
import meteor.test.and.grade.internet.connection.speed.interfaces.FragmentHost
import app.callbacks.MonsterDialogCallback
import meteor.test.and.grade.internet.connection.speed.interfaces.SpeedtestCallbacks
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager
import app.monster.dialog.GradingDialogQueue
import app.monster.dialog.MonsterDialog
import app.monster.dialog.DialogText
import app.connection.ConnectionSnapshot
import app.model.SpeedTestResult
import app.performance.AppPerformance
import app.performance.PerformanceRequirements
import app.speedtest.SpeedTestListenerContract
import app.speedtest.core.SpeedTestMeasurement
import app.speedtest.state.SpeedTestTaskState
import app.speedtest.task.SpeedTestResultSaveTask
import meteor.test.and.grade.internet.connection.speed.utils.Analytics
import meteor.test.and.grade.internet.connection.speed.utils.ColorResolver
import meteor.test.and.grade.internet.connection.speed.utils.TimeUtils

import java.lang.ref.WeakReference

import kotlin.LazyThreadSafetyMode

import app.ui.SpeedTestUiResult
import org.koin.java.KoinJavaComponent

class SpeedTestFragment : Fragment() {
    /**
     * runStartFlow reads this flag to choose its path. When true, it hides the intro circles and
     * start button and slides the card in. When false, it slides the previous results off to the
     * right. runStartFlow clears the flag, and resetToStart sets it back one second after it
     * slides the card away.
     */
    var isIntroPending: Boolean = true
    @JvmField var lastTestTimeMillis: Long = -1L
    /**
     * Screen size in pixels. All of the position math depends on it: centring in resetCircle,
     * showIntroCircles and animateIntroCircle, and the fifths used by movePingCircle and
     * moveDownloadCircle. With zero here, those views end up at the left or top edge.
     */
    @JvmField var screenWidth: Int = 0
    @JvmField var screenHeight: Int = 0
    /**
     * Read from dimension resources in onCreateView. resetCircle lifts each circle by 1.5 times
     * marginBottom. resetSpeedTest negates buttonRightMargin unless the layout is right-to-left.
     */
    var marginBottom: Float = 0.0f
    var buttonRightMargin: Float = 0.0f
    /**
     * Filled in by the delayed block in runStartFlow, and only when performanceThresholds is set.
     * The ping circle's maximum is the poor latency limit minus the awesome one. The download and
     * upload maxima are the awesome minimums divided by 1000.
     */
    var pingPoorThreshold: Int = 0
    var pingAwesomeThreshold: Int = 0
    var downloadAwesomeMax: Int = 0
    var uploadAwesomeMax: Int = 0
    /**
     * performanceColor holds the color of the last graded value. poorPerformanceColor is the reset
     * color that circles, meteors and the progress bar return to before each run.
     */
    var performanceColor: Int = 0
    var poorPerformanceColor: Int = 0
    /**
     * Created with the no-argument Handler constructor, so it uses the looper of the thread that
     * builds the fragment. stateUpdater, progressRunnable and the delayed start and reset blocks
     * are all posted here, and onDestroy clears everything that is still pending.
     */
    @JvmField var handler: Handler = Handler()
    var speedResult: SpeedTestResult? = null
    /**
     * Holds the last state passed to updateUi. stateUpdater dispatches on its ordinal, and the
     * network observer skips its text update while it is JUST_COMPLETED.
     */
    var speedTestState: SpeedTestState = SpeedTestState.NOT_STARTED
    /**
     * Nullable. runStartFlow skips setting the circle maxima when it is null. The update methods
     * dereference it with !!, so a null value raises an exception that their catch blocks log.
     */
    @JvmField var performanceThresholds: PerformanceRequirements? = null
    var performance: Performance? = null
    var fragmentHost: FragmentHost? = null
    var speedTestListener: SpeedtestCallbacks? = null
    var isRightToLeft: Boolean = false
    lateinit var displayMetrics: DisplayMetrics
    lateinit var circleAnchorView: View

    lateinit var startTestButton: Button
    lateinit var startTestAgainButton: Button
    lateinit var speedTestCard: RelativeLayout
    lateinit var resultHeader: RelativeLayout
    lateinit var headerLayout: RelativeLayout
    lateinit var refreshTestLayout: LinearLayout
    lateinit var pingMeteor: Meteor
    lateinit var downloadMeteor: Meteor
    lateinit var uploadMeteor: Meteor
    lateinit var progressBar: SmoothProgressBar
    lateinit var pingCircle: Circle
    lateinit var downloadCircle: Circle
    lateinit var uploadCircle: Circle
    lateinit var introPingCircle: Circle
    lateinit var introDownloadCircle: Circle
    lateinit var introUploadCircle: Circle
    lateinit var pingLabel: CircularTextView
    lateinit var downloadLabel: CircularTextView
    lateinit var uploadLabel: CircularTextView
    lateinit var closeCardButton: RelativeLayout
    @JvmField var appRecyclerView: RecyclerView? = null
    lateinit var headerText: TextView
    lateinit var connectionTypeText: TextView
    lateinit var connectedToText: TextView
    lateinit var addMoreButton: Button
    lateinit var appListAdapter: PerformanceAdapter

    var monsterDialogController: GradingDialogQueue? = null
    var monsterExtensionDialog: MonsterDialog? = null
    var progressAnimator: ObjectAnimator? = null

    /**
     * The Koin injection is lazy and SYNCHRONIZED, so the engine is resolved once, on first
     * access. In practice that is setListener in onCreate.
     */
    var speedTestManagerLazy: Lazy<SpeedTestListenerContract> =
        KoinJavaComponent.inject(SpeedTestListenerContract::class.java, null, LazyThreadSafetyMode.SYNCHRONIZED)

    val speedTestManager: SpeedTestListenerContract
        get() = speedTestManagerLazy.value

    /**
     * Always records the newest snapshot. It rewrites the connection label only when a context is
     * attached and the state is not JUST_COMPLETED, so the results label set elsewhere is not
     * replaced by the connected-to label.
     */
    val networkStateObserver: Observer<ConnectionSnapshot> = Observer { networkState ->
        val message = "onChanged() called with: networkUiState = [$networkState]"
        networkUiState = networkState
        val context2: Context? = context
        if (speedTestState != SpeedTestState.JUST_COMPLETED && context2 != null) {
            updateConnectionText(context2, false, networkState)
        }
    }
    /**
     * The last snapshot the observer received. It is stored even when the text update is skipped.
     */
    var networkUiState: ConnectionSnapshot? = null
    lateinit var networkStateProvider: LiveData<ConnectionSnapshot>
    lateinit var permissionChecker: PermissionChecker
    lateinit var permissionState: DeviceSdkInfo
    lateinit var viewAnimator: PositionAnimator
    lateinit var accelerateInterpolator: AccelerateDecelerateInterpolator
    lateinit var decelerateInterpolator: DecelerateInterpolator
    var connectedToStartX: Float = 0.0f
    /**
     * Polls the current result while a test runs. On the state's ordinal it does the following: 2
     * refreshes ping and download, 5 refreshes download, 8 refreshes upload, and every other
     * ordinal only reschedules.
     */
    var stateUpdater: Runnable = object : Runnable {
        override fun run() {
            StringBuilder().append("run() called ").append(speedTestState).toString()
            when (speedTestState.ordinal) {
                2 -> {
                    updatePingResult()
                    updateDownloadResult()
                }
                5 -> updateDownloadResult()
                8 -> updateUploadResult()
            }
            // Each run queues exactly one follow-up, so one posted chain keeps ticking until
            // removeCallbacks in updateUi (results), resetToStart or onDestroy ends it.
            handler.postDelayed(stateUpdater, 1034L)
        }
    }
    /**
     * One shared instance, so scheduleProgressAnimation can remove a pending post before queuing a
     * new duration.
     */
    var progressRunnable: ProgressAnimatorRunnable = ProgressAnimatorRunnable()
    /**
     * Set when the data-usage dialog appears, so that dialog shows at most once per fragment
     * instance even if its preference is never written.
     */
    var dataUsagePromptShown: Boolean = false

    /**
     * Stores the result and state, then dispatches on the state's ordinal. Ordinal 3 ends the ping
     * stage and starts the download visuals, 7 starts the upload visuals and 9 builds the results
     * view. Ordinals 2 and 5 only fade a meteor when an error occurred, 4 and 6 refresh the stage
     * that just ended, and any other ordinal only updates the stored fields.
     */
    fun updateUi(detailedSpeedTestResult: SpeedTestResult?, speedTestState: SpeedTestState) {
        val message = "updateUi() called with: speedResult = [$detailedSpeedTestResult], state = [$speedTestState]"
        speedResult = detailedSpeedTestResult
        this@SpeedTestFragment.speedTestState = speedTestState
        when (speedTestState.ordinal) {
            2 -> {
                // On an error the meteor for the current stage is faded out, and the stage's other
                // visuals are left as they are.
                if (speedTestState.errorHasOccurred()) {
                    fadeView(pingMeteor, 0.0f)
                }
            }
            3 -> {
                updatePingResult()
                if (speedTestState.errorHasOccurred()) {
                    fadeView(downloadMeteor, 0.0f)
                }
                // Download visuals start only when no error occurred and the fragment is still
                // attached. Otherwise this step only refreshes ping and may fade the download
                // meteor.
                if (!speedTestState.errorHasOccurred() && ActivityNavigator.isFragmentAlive(this)) {
                    pingMeteor.stop()
                    downloadMeteor.start()
                    // The ping stage's progress animation is cancelled so that the download
                    // stage's bar starts again from zero.
                    val animator = progressAnimator
                    if (animator != null && animator.isRunning) {
                        progressAnimator!!.cancel()
                    }
                    // Posted to the handler, so the ping circle moves in a later message, after
                    // this update has finished.
                    handler.post { movePingCircle() }
                    setTitle(getString(R.string.testing_download))
                    fadeView(pingMeteor, 0.0f)
                    animateAlpha(downloadMeteor, 1.0f, 300, 0)
                    // resetSpeedTest placed this meteor at y -300. The 900 ms translation settles
                    // it 50 px above its layout position.
                    downloadMeteor.animate().translationY(-50.0f).setDuration(900L).setInterpolator(DecelerateInterpolator()).start()
                    animateAlpha(downloadCircle, 1.0f, 300, 0)
                    animateAlpha(downloadLabel, 1.0f, 300, 0)
                    progressBar.setIndeterminate(false)
                    progressBar.setProgress(0)
                    progressBar.setColor(poorPerformanceColor)
                    // The bar fills linearly from 0 to 1000 over the download test duration.
                    // speedResult must be non-null here, or !! throws.
                    scheduleProgressAnimation(speedResult!!.downloadTestDuration)
                }
            }
            4 -> {
                updatePingResult()
            }
            5 -> {
                if (speedTestState.errorHasOccurred()) {
                    fadeView(downloadMeteor, 0.0f)
                }
            }
            6 -> {
                updateDownloadResult()
                if (speedTestState.errorHasOccurred()) {
                    // State 6 refreshes the final download value. When an upload error is flagged,
                    // it also shows a toast and hides the upload meteor.
                    Toast.makeText(context, R.string.upload_failed, 0).show()
                    fadeView(uploadMeteor, 0.0f)
                }
            }
            7 -> {
                if (speedTestState.errorHasOccurred()) {
                    fadeView(uploadMeteor, 0.0f)
                } else if (ActivityNavigator.isFragmentAlive(this)) {
                    downloadMeteor.stop()
                    uploadMeteor.start()
                    setTitle(getString(R.string.testing_upload))
                    fadeView(downloadMeteor, 0.0f)
                    animateAlpha(uploadMeteor, 1.0f, 300, 0)
                    // resetSpeedTest put the upload meteor at the bottom edge with setY. Animating
                    // translationY to 0 moves it back to its layout position.
                    uploadMeteor.animate().translationY(0.0f).setDuration(900L).setInterpolator(DecelerateInterpolator()).start()
                    moveDownloadCircle()
                    animateAlpha(uploadCircle, 1.0f, 300, 0)
                    animateAlpha(uploadLabel, 1.0f, 300, 0)
                    val progressAnimator2 = progressAnimator
                    if (progressAnimator2 != null && progressAnimator2.isRunning) {
                        progressAnimator!!.cancel()
                    }
                    progressBar.setColor(poorPerformanceColor)
                    progressBar.setIndeterminate(false)
                    progressBar.setProgress(0)
                    scheduleProgressAnimation(speedResult!!.uploadTestDuration)
                }
            }
            // Results stage. Polling stops, the progress animator jumps to its end, all meteors
            // stop and the bar is hidden. The circles rise with staggered delays: ping at 0 ms,
            // upload at 200 ms, download at 400 ms. The header fades in after 300 ms, the app list
            // slides in after 700 ms, the tabs are re-enabled, any queued tip is shown, and the
            // screen is allowed to sleep.
            9 -> {
                updateUploadResult()
                if (ActivityNavigator.isFragmentAlive(this)) {
                    setTitle(getString(R.string.speed_test_results))
                    fadeView(uploadMeteor, 0.0f)
                    progressBar.setAlpha(0.0f)
                    startTestAgainButton.setEnabled(true)
                    startTestAgainButton.setClickable(true)
                    handler.removeCallbacks(stateUpdater)
                    val progressAnimator3 = progressAnimator
                    if (progressAnimator3 != null && progressAnimator3.isRunning) {
                        // end() rather than cancel(), so the bar is set to the animator's final
                        // value before it is hidden.
                        progressAnimator!!.end()
                    }
                    pingMeteor.stop()
                    downloadMeteor.stop()
                    uploadMeteor.stop()
                    progressBar.setVisibility(8)
                    setCircleTranslation(pingCircle, 0)
                    setCircleTranslation(uploadCircle, 200)
                    setCircleTranslation(downloadCircle, 400)
                    resultHeader.animate().alpha(1.0f).setDuration(600L).setStartDelay(300L).start()
                    // resetSpeedTest moved headerLayout to x = screenWidth. It is snapped back to
                    // 0 here before its fade-in.
                    headerLayout.setX(0.0f)
                    headerLayout.animate().alpha(1.0f).setDuration(600L).setStartDelay(300L).start()
                    // The list was parked off screen by setX(screenWidth). Animating translationX
                    // to 0 brings it back to its layout position.
                    appRecyclerView!!.animate().alpha(1.0f).setInterpolator(DecelerateInterpolator()).translationX(0.0f).setDuration(750L).setStartDelay(700L).start()
                    animateAlpha(pingLabel, 0.0f, 50, 0)
                    animateAlpha(downloadLabel, 0.0f, 50, 0)
                    animateAlpha(uploadLabel, 0.0f, 50, 0)
                    setTabsEnabled(true)
                    // The same queue pattern is used by the dialog buttons: show the next waiting
                    // tip, or hide the dialog when nothing is queued.
                    val queue = monsterDialogController
                    if (queue != null) {
                        if (queue.hasPendingDialog()) {
                            queue.showPendingDialog()
                        } else {
                            queue.hide()
                        }
                    }
                    setKeepScreenOn(false)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Runs the save on the AsyncTask thread pool with the history DAO and a ResultListenerAdapter
     * for this fragment. The liveness check comes first because the database lookup needs the
     * fragment's context.
     */
    fun saveResult() {
        if (ActivityNavigator.isFragmentAlive(this)) {
            val historyDao: HistoryDao = SpeedTestDatabase.getInstance(context).frontendDao()
            SpeedTestResultSaveTask(speedResult, ResultListenerAdapter(this), historyDao)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }

    /**
     * The label comes from ConnectionLabels for the given snapshot. Both texts are made fully
     * opaque because they start at alpha 0 and hideConnectionText fades them out. isResult chooses
     * the results caption instead of the connected-to caption.
     */
    fun updateConnectionText(context: Context, isResult: Boolean, state: ConnectionSnapshot?) {
        val connectionName: String? = ConnectionLabels.getConnectionLabel(context, state)
        connectedToText.setAlpha(1.0f)
        connectionTypeText.setAlpha(1.0f)
        connectionTypeText.setText(connectionName)
        if (isResult) {
            connectedToText.setText(R.string.results_text)
        } else {
            connectedToText.setText(R.string.connected_to_text)
        }
    }

    /**
     * The analytics label is "" when there is no ConnectivityManager. It is "NONE" when there is
     * no active network or a NullPointerException occurs, for example through context!! on a
     * detached fragment. Otherwise it is the active network's type name.
     */
    fun startSpeedTest() {
        var networkType: String
        try {
            val systemService = context!!.getSystemService("connectivity") as ConnectivityManager?
            if (systemService == null) {
                networkType = ""
            } else {
                val activeNetworkInfo: NetworkInfo? = systemService.activeNetworkInfo
                networkType = if (activeNetworkInfo != null) activeNetworkInfo.typeName else "NONE"
            }
        } catch (e: NullPointerException) {
            app.sdk.helpers.printException("SpeedtestFragment", e)
            networkType = "NONE"
        }
        Analytics.trackEvent("speedtest_fragment", "run_speedtest", networkType)
        // When start() returns false the UI goes back to the intro screen, yet onSpeedtestStarted
        // is still reported below.
        if (!speedTestManager.start()) {
            Snackbar.make(requireView(), R.string.speed_test_error_message, 0).show()
            resetToStart()
        }
        speedTestListener?.onSpeedtestStarted()
    }

    /**
     * Shows the same snackbar that startSpeedTest uses when the engine fails to start, but without
     * resetting the screen.
     */
    fun showErrorSnackbar() {
        Snackbar.make(requireView(), R.string.speed_test_error_message, 0).show()
    }

    /**
     * The app list is rebuilt on every return. resultCode 2 starts a new test through
     * runStartFlow. Otherwise the refresh row is shown when the adapter's item count is not 1 and
     * either resultCode is 1 or the row was already visible; in every other case the adapter is
     * told to hide refresh. The count is read from the adapter that setupAppList has just built,
     * before AppLoaderTask delivers its items.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        setupAppList()
        if (resultCode == 2) {
            runStartFlow()
        } else if (appListAdapter.itemCount != 1 && (resultCode == 1 || refreshTestLayout.getVisibility() == 0)) {
            refreshTestLayout.setVisibility(0)
            val adapter = appListAdapter
            adapter.isRefreshHidden = false
            adapter.notifyDataSetChanged()
        } else {
            appListAdapter.isRefreshHidden = true
        }
    }

    /**
     * A quick 100 ms alpha change with no delay, used to hide meteors when a stage ends or fails.
     */
    fun fadeView(view: View, alpha: Float) {
        animateAlpha(view, alpha, 100, 0)
    }

    /**
     * Most of the fades in this class go through here, so duration and delay are integer
     * milliseconds that are widened to Long for ViewPropertyAnimator.
     */
    fun animateAlpha(view: View, alpha: Float, duration: Int, delay: Int) {
        view.animate().alpha(alpha).setDuration(duration.toLong()).setStartDelay(delay.toLong()).start()
    }

    /**
     * Builds the permission checker and picks the TelephonyManager to use. It then creates the
     * NetworkUiStateLiveData from the telephony, connectivity and wifi managers plus an empty
     * snapshot, creates the animators, registers the engine listener and binds the engine. This
     * must come before onCreateView, which observes networkStateProvider.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        permissionState = DeviceSdkInfo()
        val context1: Context = context!!
        permissionChecker = NetworkMonitor(context1, permissionState)
        val checker = permissionChecker
        // The cast is safe (as?), so the value can be null. Then no subscription search runs and
        // the LiveData receives null.
        var telephonyManager = context1.applicationContext.getSystemService("phone") as? TelephonyManager
        if (telephonyManager != null) {
            // Prefer the telephony manager of the subscription that carries mobile data.
            var dataTelephonyManager: TelephonyManager? = null
            // The subscription search needs API 24 or later and the phone-state permission.
            // Without either, the default TelephonyManager is kept.
            if (Build.VERSION.SDK_INT >= 24 && checker.canReadPhoneState()) {
                val subscriptionManager = context1.applicationContext
                    .getSystemService("telephony_subscription_service") as? SubscriptionManager
                if (subscriptionManager != null) {
                    val activeSubscriptionInfoList = subscriptionManager.activeSubscriptionInfoList
                    if (activeSubscriptionInfoList != null) {
                        for (info: SubscriptionInfo? in activeSubscriptionInfoList) {
                            val manager: TelephonyManager? =
                                if (info == null) null else telephonyManager.createForSubscriptionId(info.subscriptionId)
                            if (manager != null && info != null) {
                                val sdk = Build.VERSION.SDK_INT
                                // On API 26 and later, the first subscription whose manager
                                // reports data enabled is chosen. On API 24–25, the first
                                // subscription whose id equals the default data subscription id is
                                // chosen. For example, with two SIMs and data on the second, the
                                // loop breaks at the second and its manager is used.
                                val isDataSubscription = if (sdk >= 26) manager.isDataEnabled
                                else (if (sdk >= 24) SubscriptionManager.getDefaultDataSubscriptionId() else 0) == info.subscriptionId
                                if (isDataSubscription) {
                                    dataTelephonyManager = manager
                                    break
                                }
                            }
                        }
                    }
                }
            }
            // When no subscription matched, the manager obtained from the application context
            // stays in place.
            if (dataTelephonyManager != null) {
                telephonyManager = dataTelephonyManager
            }
        }
        val wifiManager = context1.applicationContext.getSystemService("wifi") as? WifiManager
        val connectivityManager = context1.getSystemService("connectivity") as? ConnectivityManager
        val initialState = ConnectionSnapshot()
        // The managers above plus an empty ConnectionSnapshot feed the LiveData that
        // networkStateObserver follows for the rest of the fragment's life.
        networkStateProvider = NetworkUiStateLiveData(
            context1, telephonyManager, connectivityManager, wifiManager, initialState
        )
        viewAnimator = PositionAnimator(context)
        accelerateInterpolator = AccelerateDecelerateInterpolator()
        decelerateInterpolator = DecelerateInterpolator()
        // The listener is set before bind, so the engine already holds it when binding completes.
        val listener = SpeedTestStateListener(this)
        speedTestManager.setListener(listener)
        speedTestManager.bind(context1)
    }

    /**
     * Places the three intro circles at diagonal offsets from their layout spots and centres the
     * start button on the screen. It then moves each circle to the screen centre after a 500 ms
     * delay: ping and download over 1000 ms, upload over 1200 ms. With an offset of 100, ping
     * starts at translation (100, -100), download at (100, 100) and upload at (-100, 100).
     */
    fun showIntroCircles() {
        if (!ActivityNavigator.isFragmentAlive(this)) {
            return
        }
        val offset = UiUtils.getIntroCircleOffset()
        val positive = offset.toFloat()
        val negative = (-offset).toFloat()
        placeIntroCircle(introPingCircle, positive, negative)
        placeIntroCircle(introDownloadCircle, positive, positive)
        placeIntroCircle(introUploadCircle, negative, positive)
        // Centring example: on a screen 1080 px wide, a button 300 px wide gets x = 540 - 150 =
        // 390.
        startTestButton.setX((screenWidth / 2 - startTestButton.width / 2).toFloat())
        startTestButton.setY((screenHeight / 2 - startTestButton.height / 2).toFloat())
        animateIntroCircle(introPingCircle, 500, 1000)
        animateIntroCircle(introDownloadCircle, 500, 1000)
        animateIntroCircle(introUploadCircle, 500, 1200)
    }

    fun resetToStart() {
        // Stops the engine's state updates before any of the views are reset; the next test's
        // perform clears it.
        SpeedTestMeasurement.stopped = true
        // Before the views are reset, the upload meteor fades, the bar is hidden, polling stops
        // and any running progress animation jumps to its end.
        fadeView(uploadMeteor, 0.0f)
        progressBar.setAlpha(0.0f)
        handler.removeCallbacks(stateUpdater)
        val animator = progressAnimator
        if (animator != null && animator.isRunning) {
            progressAnimator!!.end()
        }
        resetSpeedTest()
        startTestAgainButton.setEnabled(true)
        startTestAgainButton.setClickable(true)
        // The card slides down by a full screen height over 400 ms while the intro circles are
        // laid out again behind it.
        speedTestCard.animate().translationY(screenHeight.toFloat()).setDuration(400L).start()
        showIntroCircles()
        // After one second, the start button, the tabs and the intro flag come back, and any
        // pending tip is shown. This is about when the card has left the screen.
        handler.postDelayed({
            isIntroPending = true
            startTestButton.setVisibility(0)
            setTabsEnabled(true)
            GradingDialogQueue().showPendingDialog()
        }, 1000L)
        // The close button is hidden and disabled until the results view is built again.
        closeCardButton.setAlpha(0.0f)
        closeCardButton.setEnabled(false)
        setTitle(getString(R.string.app_name))
    }

    /**
     * Locks or unlocks the app's navigation around a running test. While disabled, tab clicks are
     * ignored and their text is greyed, pager swiping stops if that preference is on, the drawer
     * icon is swapped, and the drawer is locked if the swipe-menu preference is on.
     */
    fun setTabsEnabled(enabled: Boolean) {
        val fragmentActivity = activity
        if (fragmentActivity != null && fragmentActivity is MainActivity) {
            val scrollView: HorizontalScrollView? = fragmentActivity.tabLayout
            if (scrollView != null) {
                var i = 0
                // TabLayout is a HorizontalScrollView, and its first child is taken as the strip
                // that holds one view per tab.
                val childAt = scrollView.getChildAt(0) as LinearLayout?
                if (childAt != null) {
                    childAt.setEnabled(enabled)
                    while (i < childAt.childCount) {
                        val child = childAt.getChildAt(i)
                        if (child != null) {
                            child.setClickable(enabled)
                            // The colors apply to the whole TabLayout, so every child gives the
                            // same result. Enabled uses gray and white, and disabled uses the
                            // during-speedtest disabled color with white.
                            if (enabled) {
                                val tabs: TabLayout? = fragmentActivity.tabLayout
                                val normalColor = ContextCompat.getColor(fragmentActivity, R.color.gray)
                                val selectedColor = ContextCompat.getColor(fragmentActivity, R.color.white)
                                tabs!!.setTabTextColors(normalColor, selectedColor)
                            } else {
                                val tabs: TabLayout? = fragmentActivity.tabLayout
                                val normalColor = ContextCompat.getColor(fragmentActivity, R.color.disabled_component_during_speedtest)
                                val selectedColor = ContextCompat.getColor(fragmentActivity, R.color.white)
                                tabs!!.setTabTextColors(normalColor, selectedColor)
                            }
                        }
                        i++
                    }
                }
            }
            // Pager swiping follows enabled only when the swipe-tabs preference is on. Otherwise
            // swiping is left as it was.
            if (PreferencesManager.getInstance().isSwipeTabsEnabled()) {
                fragmentActivity.setPagerSwipeEnabled(enabled)
            }
        }
        val fragmentActivity1 = activity
        if (fragmentActivity1 != null && fragmentActivity1 is MainActivity) {
            // The menu icon is swapped only when its current state differs from the requested one;
            // while it is disabled the icon does not open the drawer.
            if (fragmentActivity1.toolbar != null && (!fragmentActivity1.drawerEnabled || !enabled) && (fragmentActivity1.drawerEnabled || enabled)) {
                fragmentActivity1.drawerEnabled = enabled
                fragmentActivity1.drawerToggle.setHomeAsUpIndicator(if (enabled) R.drawable.ic_menu_white_36dp else R.drawable.ic_menu_light_blue_36dp)
            }
            // The drawer lock follows enabled only when the swipe-menu preference allows it.
            if (PreferencesManager.getInstance().isSwipeMenuEnabled()) {
                fragmentActivity1.setDrawerUnlocked(enabled)
            }
        }
    }

    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View? {
        val view = layoutInflater.inflate(R.layout.fragment_speedtest, viewGroup, false)
        (context as FragmentHost).onFragmentCreated(this)
        // displayMetrics must be filled in before setupAppList runs further down, because that
        // method passes widthPixels to the adapter.
        displayMetrics = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(displayMetrics)
        isRightToLeft = app.sdk.helpers.isRtlLayout(requireContext())
        buttonRightMargin = resources.getDimension(R.dimen.button_right_margin)
        marginBottom = context!!.resources.getDimension(R.dimen.margin_bottom)
        startTestButton = view.findViewById(R.id.btStartTest)
        // The tag holds the DialogText for tips anchored on this button. showPermissionDialog and
        // showStartDialog replace it before they show their dialog.
        startTestButton.setTag(DialogText(getString(R.string.monster_dialog_title_speedtest), getString(R.string.monster_dialog_message_speedtest)))
        startTestButton.setOnClickListener(ToggleRecordingClickListener(this))
        circleAnchorView = view.findViewById(R.id.fakeViewToCalculatePositionToAnimateCircles)
        startTestAgainButton = view.findViewById(R.id.btStartTestAgain)
        // The again button stays invisible and inert until resetSpeedTest makes it visible and the
        // results stage enables it.
        startTestAgainButton.setAlpha(0.0f)
        startTestAgainButton.setEnabled(false)
        startTestAgainButton.setClickable(false)
        startTestAgainButton.setOnClickListener(StopTestClickListener(this))
        appRecyclerView = view.findViewById(R.id.recyclerView)
        headerText = view.findViewById(R.id.tvHeader)
        connectionTypeText = view.findViewById(R.id.connectionTypeTextView)
        connectedToText = view.findViewById(R.id.connectedToTextView)
        connectedToText.setAlpha(0.0f)
        connectionTypeText.setAlpha(0.0f)
        // Captured here so that hideConnectionText can snap both texts back to this x after
        // sliding them away.
        connectedToStartX = connectedToText.getX()
        addMoreButton = view.findViewById(R.id.btAddMore)
        addMoreButton.setOnClickListener(AddMoreAppsClickListener(this))
        pingCircle = view.findViewById(R.id.circlePing)
        downloadCircle = view.findViewById(R.id.circleDownload)
        uploadCircle = view.findViewById(R.id.circleUpload)
        pingLabel = view.findViewById(R.id.labelPing)
        downloadLabel = view.findViewById(R.id.labelDownload)
        uploadLabel = view.findViewById(R.id.labelUpload)
        introPingCircle = view.findViewById(R.id.introCirclePing)
        introDownloadCircle = view.findViewById(R.id.introCircleDownload)
        introUploadCircle = view.findViewById(R.id.introCircleUpload)
        speedTestCard = view.findViewById(R.id.cardSpeedTest)
        closeCardButton = view.findViewById(R.id.rlButtonCloseCard)
        closeCardButton.setEnabled(false)
        closeCardButton.setOnClickListener(ResultClickListener(this))
        resultHeader = view.findViewById(R.id.layoutResultHeader)
        headerLayout = view.findViewById(R.id.layoutHeader)
        refreshTestLayout = view.findViewById(R.id.layoutRefreshTest)
        pingMeteor = view.findViewById(R.id.pingMeteor)
        downloadMeteor = view.findViewById(R.id.downloadMeteor)
        uploadMeteor = view.findViewById(R.id.uploadMeteor)
        progressBar = view.findViewById(R.id.pbSpeedTest)
        // The orientation ends up horizontal regardless of the constructor argument, because
        // setOrientation runs afterwards.
        val linearLayoutManager = LinearLayoutManager(context, 1, false)
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL)
        linearLayoutManager.scrollToPosition(0)
        appRecyclerView!!.setLayoutManager(linearLayoutManager)
        appRecyclerView!!.setHasFixedSize(true)
        speedTestCard.getViewTreeObserver().addOnGlobalLayoutListener(LayoutListener(this))
        setupAppList()
        appRecyclerView!!.setItemAnimator(DefaultItemAnimator())
        // Both callbacks are optional. speedTestListener may stay null, and startSpeedTest calls
        // it with ?.
        if (context is FragmentHost) {
            fragmentHost = context as FragmentHost
        }
        if (context is SpeedtestCallbacks) {
            speedTestListener = context as SpeedtestCallbacks
        }
        // Set before ConfigLoadTask runs, so the first reset already has a poor color.
        // resetSpeedTest reads it again on each run.
        poorPerformanceColor = ColorResolver.getColorPoor()
        // AsyncTask.execute with a Runnable uses the serial executor, so ConfigLoadTask runs off
        // the main thread.
        AsyncTask.execute(ConfigLoadTask(this))
        val navigationEnabled: Boolean = PreferencesManager.getInstance().isSwipeTabsEnabled()
        val fragmentActivity = activity
        if (fragmentActivity != null && fragmentActivity is MainActivity) {
            fragmentActivity.setPagerSwipeEnabled(navigationEnabled)
        }
        // Bound to viewLifecycleOwner, so the observer stops when the view is destroyed. It writes
        // into views that belong only to this view.
        networkStateProvider.observe(viewLifecycleOwner, networkStateObserver)
        return view
    }

    /**
     * Removes every pending post, including the polling, progress, delayed-start and delayed-reset
     * blocks, so none of them runs against a destroyed fragment. The engine then drops its
     * listener and unbinds. A RemoteException is only logged.
     */
    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        progressAnimator?.cancel()
        if (speedTestManager != null) {
            try {
                speedTestManager.setListener(null)
                speedTestManager.unbind(requireContext())
            } catch (e: RemoteException) {
                app.sdk.helpers.printException("SpeedtestFragment", e)
            }
        }
        super.onDestroy()
    }

    /**
     * Slides both connection texts to x = 150 and fades them out. Both start after 20 ms and last
     * 360 ms. When the slide ends, each text is put back at connectedToStartX while still
     * invisible, ready for the next updateConnectionText.
     */
    fun hideConnectionText() {
        viewAnimator.animatePositionWithCallback(connectionTypeText, 150.0f, connectionTypeText.getY(), 20, 360, object : AnimationEndCallback {
            override fun onAnimationEnd() {
                connectionTypeText.setX(connectedToStartX)
            }
        }, decelerateInterpolator)
        viewAnimator.animatePositionWithCallback(connectedToText, 150.0f, connectedToText.getY(), 20, 360, object : AnimationEndCallback {
            override fun onAnimationEnd() {
                connectedToText.setX(connectedToStartX)
            }
        }, decelerateInterpolator)
        animateAlpha(connectionTypeText, 0.0f, 360, 20)
        animateAlpha(connectedToText, 0.0f, 360, 20)
    }

    /**
     * Moves the ping circle to the right-hand fifth of the screen and centres its label under it.
     * With a width of 1000, a circle of 200 and a label of 100: x = 1000 - 200 - 100 = 700, and
     * the label x = (200 - 100) / 2 + 700 = 750.
     */
    fun movePingCircle() {
        val width: Int = screenWidth
        val labelOffset: Float = (pingCircle.width - pingLabel.width).toFloat()
        val x: Float = width - width / 5.0f - pingCircle.width / 2.0f
        pingCircle.animate().x(x).setDuration(500L).start()
        pingLabel.animate().x(labelOffset / 2.0f + x).setDuration(500L).start()
    }

    /**
     * Centres both the download circle and its label on the left-hand fifth. With a width of 1000,
     * a circle of 200 and a label of 100, the circle x is 100 and the label x is 150, both centred
     * on 200.
     */
    fun moveDownloadCircle() {
        downloadCircle.animate().x(screenWidth / 5.0f - downloadCircle.width / 2.0f).setDuration(500L).start()
        downloadLabel.animate().x(screenWidth / 5.0f - downloadLabel.width / 2.0f).setDuration(500L).start()
    }

    /**
     * Starts the ping stage display. Polling begins at once, the ping circle and label appear, and
     * the meteor animates its translationX to 30 dp. resetSpeedTest had placed it at the right
     * edge with setX.
     */
    fun showPingStage() {
        if (!ActivityNavigator.isFragmentAlive(this)) {
            return
        }
        setTitle(getString(R.string.testing_ping))
        handler.post(stateUpdater)
        pingCircle.setAlpha(1.0f)
        pingLabel.setAlpha(1.0f)
        pingMeteor.start()
        animateAlpha(pingMeteor, 1.0f, 300, 0)
        pingMeteor.animate().translationX(ActivityNavigator.dpToPx(context, 30f).toFloat()).setDuration(900L)
            .setInterpolator(DecelerateInterpolator()).start()
    }

    /**
     * When the fragment is not alive yet, ReloadRunnable is posted one second later on a new
     * Handler instead of showing tips now.
     */
    fun showTipsWhenReady() {
        if (!ActivityNavigator.isFragmentAlive(this)) {
            Handler().postDelayed(ReloadRunnable(this), 1000L)
        } else {
            showTips()
        }
    }

    /**
     * Returns a circle and its label to the start state: value 0, hidden, poor color and
     * Performance.POOR. Both are centred horizontally, and the circle sits above the label and 1.5
     * bottom margins up. For example, with a screen 1920 high, a circle of 200, a label of 60 and
     * a margin of 40, y = 1920 - 200 - 60 - 60 = 1600.
     */
    fun resetCircle(circle: Circle, label: CircularTextView) {
        circle.setValue(0.0f)
        circle.setAlpha(0.0f)
        circle.setX((screenWidth / 2 - circle.width / 2).toFloat())
        circle.setY(screenHeight - circle.height - label.height - marginBottom * 1.5f)
        circle.setColor(poorPerformanceColor)
        label.setAlpha(0.0f)
        label.setX((screenWidth / 2 - label.width / 2).toFloat())
        label.setPerformance(Performance.POOR)
    }

    /**
     * Makes the circle visible and offsets it by translation. animateIntroCircle later moves it to
     * the centre.
     */
    fun placeIntroCircle(circle: Circle, translationX: Float, translationY: Float) {
        circle.setAlpha(1.0f)
        circle.setTranslationX(translationX)
        circle.setTranslationY(translationY)
    }

    /**
     * Hides the meteor, sets it to the poor color with value 1, then stops and starts it so that
     * its animation begins fresh.
     */
    fun resetMeteor(meteor: Meteor) {
        meteor.setAlpha(0.0f)
        meteor.setColor(poorPerformanceColor)
        meteor.setGradientColor(poorPerformanceColor)
        meteor.setValue(1)
        meteor.stop()
        meteor.start()
    }

    /**
     * Puts every test view back in the pre-run layout. It resets the circles and meteors, sets the
     * poor color, resets the progress bar, and hides the results header, list and refresh row. It
     * also places the buttons and header text for the writing direction. runStartFlow calls it
     * after setting the maxima and before showing any stage.
     */
    fun resetSpeedTest() {
        if (!ActivityNavigator.isFragmentAlive(this)) {
            return
        }
        setTitle(getString(R.string.app_name))
        resetCircle(pingCircle, pingLabel)
        resetCircle(downloadCircle, downloadLabel)
        resetCircle(uploadCircle, uploadLabel)
        resetMeteor(pingMeteor)
        // The meteors start off their paths. Ping is at the right edge a third of the way down,
        // download is 300 px above the top, and upload sits at the bottom edge.
        pingMeteor.setX(screenWidth.toFloat())
        pingMeteor.setY((screenHeight / 3).toFloat())
        resetMeteor(downloadMeteor)
        downloadMeteor.setY(-300.0f)
        resetMeteor(uploadMeteor)
        uploadMeteor.setY((screenHeight - uploadMeteor.height).toFloat())
        poorPerformanceColor = ColorResolver.getColorPoor()
        performanceColor = ColorResolver.getColorPoor()
        performance = Performance.POOR
        progressBar.setProgress(0)
        progressBar.setAlpha(0.0f)
        progressBar.setVisibility(0)
        progressBar.setColor(poorPerformanceColor)
        progressBar.getIndeterminateDrawable().setColorFilter(poorPerformanceColor, PorterDuff.Mode.SRC_ATOP)
        resultHeader.setAlpha(0.0f)
        val padding = ActivityNavigator.dpToPx(context, 20f)
        // The again and add-more buttons are shifted toward the trailing side: negative in
        // left-to-right layouts, positive in right-to-left ones.
        val buttonOffset: Float = if (isRightToLeft) buttonRightMargin else -buttonRightMargin
        startTestAgainButton.setTranslationX(buttonOffset)
        startTestAgainButton.setAlpha(1.0f)
        startTestAgainButton.setEnabled(false)
        startTestAgainButton.setClickable(false)
        headerLayout.setAlpha(0.0f)
        headerLayout.setX(screenWidth.toFloat())
        appRecyclerView!!.setAlpha(0.0f)
        appRecyclerView!!.setX(screenWidth.toFloat())
        refreshTestLayout.setVisibility(8)
        refreshTestLayout.setTranslationX(0.0f)
        // In right-to-left layouts the header text is right-aligned inside resultHeader. For
        // example, a width of 1000, text of 300 and padding of 60 give x = 640. Otherwise x is the
        // padding.
        val headerX = if (isRightToLeft) resultHeader.width - headerText.width - padding else padding
        headerText.setX(headerX.toFloat())
        headerText.setAlpha(1.0f)
        addMoreButton.setTranslationX(buttonOffset)
        addMoreButton.setAlpha(1.0f)
    }

    /**
     * Used when resuming a test that is already running. It moves the ping circle aside and shows
     * the download circle with the stored result, without the download stage's entry animations.
     */
    fun restoreDownloadStage() {
        handler.post { movePingCircle() }
        updateDownloadResult()
        downloadCircle.setAlpha(1.0f)
        downloadLabel.setAlpha(1.0f)
    }

    /**
     * true adds the window flag and false clears it. runStartFlow turns it on, and the results
     * stage turns it off. Nothing happens when the fragment has no activity or window.
     */
    fun setKeepScreenOn(on: Boolean) {
        val fragmentActivity: Activity? = activity
        if (fragmentActivity != null) {
            val window: Window? = fragmentActivity.window
            if (window != null) {
                if (on) {
                    window.addFlags(128)
                } else {
                    window.clearFlags(128)
                }
            }
        }
    }

    /**
     * The dialog queue is taken from MainActivity here, and the tip methods need it through
     * queue!!. When a result already exists, the adapter's history is reloaded from the database
     * on the main thread.
     */
    override fun onResume() {
        super.onResume()
        monsterDialogController = (activity as MainActivity).monsterDialogManager
        if (speedResult != null) {
            val adapter = appListAdapter
            adapter.historyResults = SpeedTestDatabase.getInstance(context).frontendDao().getAll()
            adapter.notifyDataSetChanged()
        }
    }

    fun setTitle(s1: String?) {
        val supportActionBar: ActionBar? = (activity as AppCompatActivity).supportActionBar
        if (supportActionBar != null) {
            supportActionBar.setTitle(s1)
        }
    }

    /**
     * Builds a fresh adapter on every call and attaches the row and add listeners that carry this
     * fragment. The app tiles arrive later through AppLoaderTask, which replaces the adapter's
     * items.
     */
    fun setupAppList() {
        appListAdapter = PerformanceAdapter(R.layout.fragement_speedtest_app_row, context, displayMetrics.widthPixels)
        appRecyclerView!!.setAdapter(appListAdapter)
        appListAdapter.rowListener = HistoryFragmentPerformanceListener(this)
        appListAdapter.clickListener = HistoryFragmentAddListener(this)
        AppLoaderTask(this).execute()
    }

    fun isPermissionMissing(): Boolean {
        // Only true on systems with runtime permissions where location has not been granted.
        return permissionState.supportsRuntimePermissions() && !permissionChecker.hasLocationPermission(this)
    }

    /**
     * Asking also records that the user was asked, so calling this writes the preference as a side
     * effect whenever it returns true.
     */
    fun shouldAskPhoneStatePermission(): Boolean {
        if (permissionState.supportsRuntimePermissions() && !permissionChecker.hasPhoneStatePermission(this)) {
            PreferencesManager.getInstance().getPreferences().edit()
                .putBoolean("pref_has_user_been_asked_to_grant_read_phone_state", true).apply()
            return true
        }
        return false
    }

    /**
     * Queues a tip anchored on the app list with a legend extension. The tip is stored as the
     * queue's pendingStep and shown at once only if the queue is ready. Pressing got-it marks the
     * apps tip as seen and turns automatic tips off.
     */
    fun showAppPerformanceDialog() {
        if (!ActivityNavigator.isFragmentAlive(this)) {
            return
        }
        val queue = monsterDialogController
        val listener = object : MonsterDialogCallback {
            override fun show() {
                if (monsterExtensionDialog == null) {
                    monsterExtensionDialog = MonsterDialog(monsterDialogController)
                }
                monsterExtensionDialog!!.setPrimaryButton(getString(R.string.got_it), object : View.OnClickListener {
                    override fun onClick(view: View) {
                        PreferencesManager.getInstance().markDialogSeen("pref_monster_dialog_apps")
                        if (PreferencesManager.getInstance().isMonsterTipsEnabled()) {
                            PreferencesManager.getInstance().setMonsterTipsEnabled(false)
                        }
                    }
                })
                val recyclerView: ViewGroup? = appRecyclerView
                // An alpha of exactly 1 means the results list has finished fading in. Before
                // that, the tip is not built.
                if (recyclerView != null && recyclerView.alpha == 1.0f) {
                    appRecyclerView!!.setTag(DialogText(getString(R.string.monster_dialog_app_performance_title),
                        getString(R.string.monster_dialog_app_performance_message)))
                    val dialog = monsterExtensionDialog
                    val anchor: View? = appRecyclerView
                    // The legend is inflated from the application context with no parent, and its
                    // two awesome entries take the awesome text color.
                    val legendView = (Application.getAppContext().getSystemService("layout_inflater") as LayoutInflater)
                        .inflate(R.layout.monster_extension_dialog_legend, null)
                    (legendView.findViewById<View>(R.id.awesomeLegend) as CircularTextView)
                        .setTextColor(ColorResolver.getColorAwesomeText())
                    (legendView.findViewById<View>(R.id.awesomeLegendReduced) as CircularTextView)
                        .setTextColor(ColorResolver.getColorAwesomeText())
                    dialog!!
                    val views = arrayOf<View?>(legendView)
                    // The extension is attached only when the dialog host is ready, the anchor
                    // exists, tips are enabled and the dialog has a message view. Otherwise the
                    // callback does nothing.
                    if (dialog.host.isReady && anchor != null && PreferencesManager.getInstance().isMonsterEnabled() && dialog.messageView != null) {
                        dialog.clearExtensions()
                        dialog.extensionLayout = dialog.dialogLayout.findViewById<View>(R.id.layoutExtension) as LinearLayout
                        // Clears the old extensions and then adds the single legend view both to
                        // the tracked list and to the extension layout.
                        for (i in 0 until 1) {
                            val extensionView = views[i]
                            if (extensionView != null) {
                                dialog.extensionViews.add(extensionView)
                                dialog.extensionLayout.addView(extensionView)
                            }
                        }
                        // Title and message come from the DialogText set on the list just above.
                        // Without that tag, the dialog is not displayed.
                        val tag = anchor.tag
                        if (tag != null && tag is DialogText) {
                            dialog.messageView.setVisibility(0)
                            dialog.anchorView = anchor
                            dialog.title = tag.title
                            dialog.message = tag.message
                            dialog.display()
                        }
                    }
                }
            }
        }
        queue!!.pendingStep = listener
        if (queue.isReady) {
            listener.show()
        }
    }

    /**
     * With the start button visible, one of three things happens. The permission prompt comes
     * first when location is missing and phone state has not been granted. If the run-speedtest
     * tip has not been seen, the start tip appears when auto tips are on, and otherwise the
     * queue's run tip. With results on screen and the apps tip unseen, the app performance tip or
     * the run tip appears instead. Any other case only sets the got-it button.
     */
    fun showTips() {
        if (startTestButton.getVisibility() == 0) {
            // Because of the && order, the phone-state question, and its preference write, only
            // happens when location is already missing.
            if (isPermissionMissing() && shouldAskPhoneStatePermission()) {
                showPermissionDialog()
            } else if (!PreferencesManager.getInstance().getPreferences().getBoolean("pref_monster_dialog_run_speedtest", false)) {
                if (PreferencesManager.getInstance().isMonsterTipsEnabled()) {
                    showStartDialog()
                } else {
                    monsterDialogController?.showRunSpeedtestTip()
                }
            }
        } else {
            val recyclerView: ViewGroup? = appRecyclerView
            if (recyclerView != null && recyclerView.alpha == 1.0f) {
                if (!PreferencesManager.getInstance().getPreferences().getBoolean("pref_monster_dialog_apps", false)) {
                    if (PreferencesManager.getInstance().isMonsterTipsEnabled()) {
                        showAppPerformanceDialog()
                    } else {
                        monsterDialogController?.showRunSpeedtestTip()
                    }
                }
            } else {
                if (monsterExtensionDialog == null) {
                    monsterExtensionDialog = MonsterDialog(monsterDialogController)
                }
                monsterExtensionDialog!!.setPrimaryButton(getString(R.string.got_it), null)
            }
        }
        // Written on every call, so the first-start time is overwritten with the current time each
        // time tips are considered.
        val currentTimeMillis = System.currentTimeMillis()
        PreferencesManager.getInstance().getPreferences().edit().putLong("pref_first_start_time", currentTimeMillis).apply()
        PreferencesManager.getInstance().getPreferences().edit().putBoolean("pref_is_first_time_launch", false).apply()
    }

    /**
     * Queues a tip on the start button whose got-it advances the dialog queue and then requests
     * location and phone-state permissions together.
     */
    fun showPermissionDialog() {
        if (!ActivityNavigator.isFragmentAlive(this)) {
            return
        }
        val queue = monsterDialogController
        val listener = object : MonsterDialogCallback {
            override fun show() {
                if (monsterExtensionDialog == null) {
                    monsterExtensionDialog = MonsterDialog(monsterDialogController)
                }
                monsterExtensionDialog!!.setPrimaryButton(getString(R.string.got_it), object : View.OnClickListener {
                    @SuppressLint("NewApi")
                    override fun onClick(view: View) {
                        val dialogQueue = monsterDialogController
                        if (dialogQueue != null) {
                            if (dialogQueue.hasPendingDialog()) {
                                dialogQueue.showPendingDialog()
                            } else {
                                dialogQueue.hide()
                            }
                        }
                        // All three permissions are asked for in one request with code 1, and only
                        // where runtime permissions apply.
                        if (permissionState.supportsRuntimePermissions()) {
                            val list = ArrayList<String>()
                            list.add("android.permission.ACCESS_COARSE_LOCATION")
                            list.add("android.permission.ACCESS_FINE_LOCATION")
                            list.add("android.permission.READ_PHONE_STATE")
                            requestPermissions(list.toTypedArray(), 1)
                        }
                    }
                })
                startTestButton.setTag(DialogText(getString(R.string.speed_test_dialog_button_text),
                    getString(R.string.speed_test_dialog_message_text)))
                monsterExtensionDialog!!.showForView(startTestButton, true)
            }
        }
        queue!!.pendingStep = listener
        if (queue.isReady) {
            listener.show()
        }
    }

    /**
     * Queues the start-test tip on the start button. Its got-it marks the tip as seen, turns
     * automatic tips off, records that in analytics and advances the queue.
     */
    fun showStartDialog() {
        if (!ActivityNavigator.isFragmentAlive(this)) {
            return
        }
        val queue = monsterDialogController
        val listener = object : MonsterDialogCallback {
            override fun show() {
                if (monsterExtensionDialog == null) {
                    monsterExtensionDialog = MonsterDialog(monsterDialogController)
                }
                monsterExtensionDialog!!.setPrimaryButton(getString(R.string.got_it), object : View.OnClickListener {
                    @SuppressLint("NewApi")
                    override fun onClick(view: View) {
                        PreferencesManager.getInstance().markDialogSeen("pref_monster_dialog_run_speedtest")
                        PreferencesManager.getInstance().setMonsterTipsEnabled(false)
                        Analytics.trackEvent("speedtest_fragment", "monster_auto_tips_turned_off", "start_test_dialog")
                        val dialogQueue = monsterDialogController
                        if (dialogQueue != null) {
                            if (dialogQueue.hasPendingDialog()) {
                                dialogQueue.showPendingDialog()
                            } else {
                                dialogQueue.hide()
                            }
                        }
                    }
                })
                startTestButton.setTag(DialogText(getString(R.string.monster_dialog_title_speedtest),
                    getString(R.string.monster_dialog_message_speedtest)))
                monsterExtensionDialog!!.showForView(startTestButton, true)
            }
        }
        queue!!.pendingStep = listener
        if (queue.isReady) {
            listener.show()
        }
    }

    /**
     * Any pending progress start is removed first, so rapid stage changes keep only the newest
     * duration. The animation begins 50 ms later.
     */
    fun scheduleProgressAnimation(j: Long) {
        if (!ActivityNavigator.isFragmentAlive(this)) {
            return
        }
        handler.removeCallbacks(progressRunnable)
        val runnable = progressRunnable
        runnable.durationMillis = j
        handler.postDelayed(runnable, 50L)
    }

    /**
     * Entry point for starting a run. A data-usage warning can intercept the start. Otherwise
     * navigation is locked, the intro or the previous results animate away, and 800 ms later the
     * engine starts, the circle maxima are set, the views reset, and the ping stage or a
     * still-running test is shown.
     */
    fun runStartFlow() {
        // The window is the last hour. For example, five or more saved tests since then, while on
        // mobile data and without "don't show again", brings up the warning instead of starting.
        val since = System.currentTimeMillis() - TimeUtils.Timeframe.HOUR.lengthMillis
        val recentTests = SpeedTestDatabase.getInstance(context).frontendDao().getResultsSince(since).size
        if (!dataUsagePromptShown && !PreferencesManager.getInstance().getPreferences().getBoolean("pref_monster_dialog_data_usage", false)
            && recentTests >= 5 && UiUtils.isOnMobileData(context)) {
            dataUsagePromptShown = true
            val view = (Application.getAppContext().getSystemService("layout_inflater") as LayoutInflater)
                .inflate(R.layout.monster_extension_dont_show_again_checkbox, null)
            val box = view.findViewById<View>(R.id.cbDontShowAgain) as CheckBox
            if (monsterExtensionDialog == null) {
                monsterExtensionDialog = MonsterDialog(monsterDialogController)
            }
            // The dialog's buttons receive the checkbox, so the don't-show-again choice reaches
            // their listeners. No test starts from this branch.
            monsterExtensionDialog!!.setPrimaryButton(resources.getString(R.string.got_it), MonsterDialogGotItListener(this, box))
            monsterExtensionDialog!!.setSecondaryButton(getString(R.string.data_usage_button_secondary),
                MonsterDialogCheckUsageListener(this, box))
            monsterExtensionDialog!!.showWithExtension(getString(R.string.data_usage_title),
                getString(R.string.data_usage_explanation), view)
        } else {
            // The tip dialog hides after 300 ms, giving this click's own handling time to finish
            // first.
            if (monsterDialogController != null) {
                handler.postDelayed({ monsterDialogController!!.hide() }, 300L)
            }
            setTabsEnabled(false)
            setKeepScreenOn(true)
            startTestAgainButton.setEnabled(false)
            startTestAgainButton.setClickable(false)
            // On the first run only the intro parts are hidden and the card slides up over 800 ms.
            // On later runs the previous results slide off instead.
            if (isIntroPending) {
                isIntroPending = false
                startTestButton.setVisibility(8)
                hideConnectionText()
                introPingCircle.setAlpha(0.0f)
                introDownloadCircle.setAlpha(0.0f)
                introUploadCircle.setAlpha(0.0f)
                speedTestCard.setVisibility(0)
                speedTestCard.animate().translationY(0.0f).setDuration(800L).setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                    }
                }).start()
            } else {
                // Later runs push the old results to the right with staggered timing. The ping
                // circle leaves first, then upload and download, and the list and refresh row
                // shift by a full width. The header, add-more and again buttons slide and fade
                // out, and the list dims to 0.2.
                val width = screenWidth
                val widthF = width.toFloat()
                viewAnimator.animatePositionWithCallback(pingCircle, widthF, pingCircle.getY(), 20, 100, null, accelerateInterpolator)
                viewAnimator.animatePositionWithCallback(uploadCircle, uploadCircle.getX() + widthF, uploadCircle.getY(), 120, 200, null, accelerateInterpolator)
                viewAnimator.animatePositionWithCallback(downloadCircle, (width - 10).toFloat(), downloadCircle.getY(), 220, 300, null, decelerateInterpolator)
                val recyclerView: ViewGroup = appRecyclerView!!
                viewAnimator.animatePositionWithCallback(recyclerView, recyclerView.getX() + widthF, recyclerView.getY(), 20, 500, null, accelerateInterpolator)
                viewAnimator.animatePositionWithCallback(refreshTestLayout, refreshTestLayout.getX() + widthF, refreshTestLayout.getY(), 20, 500, null, accelerateInterpolator)
                viewAnimator.animatePositionWithCallback(headerText, 150.0f, headerText.getY(), 20, 360, null, decelerateInterpolator)
                viewAnimator.animatePositionWithCallback(addMoreButton, (screenWidth - addMoreButton.width / 2).toFloat(), addMoreButton.getY(), 20, 360, null, decelerateInterpolator)
                viewAnimator.animatePositionWithCallback(startTestAgainButton, (screenWidth - startTestAgainButton.width / 2).toFloat(), startTestAgainButton.getY(), 20, 360, null, decelerateInterpolator)
                animateAlpha(headerText, 0.0f, 360, 20)
                animateAlpha(addMoreButton, 0.0f, 360, 20)
                animateAlpha(headerLayout, 0.0f, 360, 20)
                animateAlpha(startTestAgainButton, 0.0f, 360, 20)
                animateAlpha(recyclerView, 0.2f, 500, 20)
                hideConnectionText()
            }
            // Waits 800 ms, which matches the card's slide-in, before starting the engine and
            // laying out the stage views.
            handler.postDelayed({
                startSpeedTest()
                // Maxima are set only when thresholds have loaded. Otherwise the circles keep
                // whatever maxima they already had.
                if (ActivityNavigator.isFragmentAlive(this@SpeedTestFragment) && performanceThresholds != null) {
                    pingMeteor.setMaxValue(1)
                    pingPoorThreshold = performanceThresholds!!.getRequirement(Performance.POOR).maxLatency.toInt()
                    pingAwesomeThreshold = performanceThresholds!!.getRequirement(Performance.AWESOME).maxLatency.toInt()
                    val awesomePing = pingAwesomeThreshold
                    // Example: a poor latency limit of 150 and an awesome limit of 50 give the
                    // ping circle a maximum of 100, with 50 passed as the awesome ping value.
                    pingCircle.setMaxValue((pingPoorThreshold - awesomePing).toFloat())
                    pingCircle.setMaxAwesomePingValue(pingAwesomeThreshold.toFloat())
                    // Example: an awesome minimum download of 25000 gives a download circle
                    // maximum of 25. Upload is computed the same way.
                    downloadAwesomeMax = (performanceThresholds!!.getRequirement(Performance.AWESOME).minDownload / 1000L).toInt()
                    downloadMeteor.setMaxValue(1)
                    downloadCircle.setMaxValue(downloadAwesomeMax.toFloat())
                    uploadAwesomeMax = (performanceThresholds!!.getRequirement(Performance.AWESOME).minUpload / 1000L).toInt()
                    uploadMeteor.setMaxValue(1)
                    uploadCircle.setMaxValue(uploadAwesomeMax.toFloat())
                }
                // The reset runs after the maxima are set, and on every start, so the stage views
                // begin from their parked positions.
                resetSpeedTest()
                // A test may still be running in the background from an earlier screen. Only
                // NewSdkSpeedTestResult results are resumed; any other running result falls back
                // to a fresh ping stage.
                val ongoingTest = KoinJavaComponent.get(SpeedTestTaskState::class.java)
                if (ongoingTest.hasRunningManualTask()) {
                    val result: SpeedTestUiResult = ongoingTest.result
                    if (result is NewSdkSpeedTestResult) {
                        // Resume the display of a test that is still running.
                        speedResult = SpeedTestResult(result)
                        // The stage is inferred from the speeds reported so far. For example,
                        // download 5000 with upload 0 gives DOWNLOAD, so only the download meteor
                        // is shown and the ping and download circles are restored.
                        val state: NewSdkSpeedTestResult.State = if (result.uploadSpeed > 0L) {
                            NewSdkSpeedTestResult.State.UPLOAD
                        } else if (result.downloadSpeed > 0L) {
                            NewSdkSpeedTestResult.State.DOWNLOAD
                        } else {
                            NewSdkSpeedTestResult.State.PING
                        }
                        pingMeteor.setAlpha(0.0f)
                        downloadMeteor.setAlpha(0.0f)
                        uploadMeteor.setAlpha(0.0f)
                        if (state == NewSdkSpeedTestResult.State.PING) {
                            pingMeteor.setAlpha(1.0f)
                        } else if (state == NewSdkSpeedTestResult.State.DOWNLOAD) {
                            downloadMeteor.setAlpha(1.0f)
                        } else {
                            uploadMeteor.setAlpha(1.0f)
                        }
                        updatePingResult()
                        pingCircle.setAlpha(1.0f)
                        pingLabel.setAlpha(1.0f)
                        if (state == NewSdkSpeedTestResult.State.DOWNLOAD) {
                            restoreDownloadStage()
                        } else if (state == NewSdkSpeedTestResult.State.UPLOAD) {
                            restoreDownloadStage()
                            moveDownloadCircle()
                            updateUploadResult()
                            uploadCircle.setAlpha(1.0f)
                            uploadLabel.setAlpha(1.0f)
                        }
                        // Polling restarts after its usual 1034 ms interval instead of
                        // immediately, as it would in showPingStage.
                        handler.postDelayed(stateUpdater, 1034L)
                    } else {
                        showPingStage()
                    }
                } else {
                    showPingStage()
                }
                // During ping the bar is shown as indeterminate in the poor color. The download
                // and upload stages switch it back to determinate.
                progressBar.setAlpha(1.0f)
                progressBar.setColor(poorPerformanceColor)
                progressBar.setProgress(0)
                progressBar.setIndeterminate(true)
                progressBar.setProgress(2000)
            }, 800L)
        }
    }

    /**
     * Raises a result circle to line up with the anchor view, but never above the results header.
     * For example, anchor height 400, header 150, anchor y 300 and circle height 200 give y = 200
     * + 150 - 300 - 50 = 0, which is clamped to 150.
     */
    fun setCircleTranslation(circle: Circle, delay: Int) {
        val animator = PositionAnimator(context)
        val headerHeight = resultHeader.height.toFloat()
        val y = circleAnchorView.height / 2.0f + headerHeight - circleAnchorView.getY() - circle.height / 4.0f
        val targetY = if (y < resultHeader.height) resultHeader.height.toFloat() else y
        animator.animatePosition(circle, circle.getX(), targetY, delay, 600)
    }

    /**
     * Moves an intro circle to the screen centre, using the platform's cubic decelerate on API 21
     * and later and a plain DecelerateInterpolator below that.
     */
    fun animateIntroCircle(circle: Circle, delay: Int, duration: Int) {
        val animator = PositionAnimator(context)
        if (Build.VERSION.SDK_INT >= 21) {
            animator.interpolator = AnimationUtils.loadInterpolator(context, android.R.interpolator.decelerate_cubic)
        } else {
            animator.interpolator = DecelerateInterpolator()
        }
        animator.animatePosition(circle, (screenWidth / 2 - circle.width / 2).toFloat(),
            (screenHeight / 2 - circle.height / 2).toFloat(), delay, duration)
    }

    /**
     * Negative speeds are shown as zero. The value is drawn against downloadAwesomeMax, graded
     * against the download thresholds, and its color is pushed to the circle, label, meteor and
     * progress bar. Any exception is logged, including the one raised when speedResult or
     * performanceThresholds is still null.
     */
    fun updateDownloadResult() {
        if (!ActivityNavigator.isFragmentAlive(this)) {
            return
        }
        try {
            var download = speedResult!!.downloadSpeed
            if (download < 0L) {
                download = 0L
            }
            UiUtils.updateSpeedCircle(Application.getAppContext(), downloadCircle, downloadAwesomeMax, download, true)
            val currentPerformance = performanceThresholds!!.getPerformance(download, PerformanceRequirement.SpeedMetric.DOWNLOAD)
            performance = currentPerformance
            val color = ColorResolver.getColorForPerformance(currentPerformance)
            performanceColor = color
            downloadCircle.animateColor(color, 100)
            downloadLabel.setPerformance(performanceThresholds!!.getPerformance(download, PerformanceRequirement.SpeedMetric.DOWNLOAD))
            downloadMeteor.animateColorTo(performanceColor)
            // 900 ms color fades smooth the bar between successive one-second polls.
            progressBar.setColorChangeAnimationDuration(900)
            progressBar.animateColor(performanceColor)
        } catch (e: Exception) {
            app.sdk.helpers.printException("SpeedtestFragment", e)
        }
    }

    /**
     * The ping counterpart of updateDownloadResult. Color changes here take 30 ms instead of 100
     * ms, and the bar is tinted through its indeterminate drawable, which matches the bar being
     * indeterminate during ping. Only three exception types are logged; others propagate.
     */
    fun updatePingResult() {
        if (!ActivityNavigator.isFragmentAlive(this)) {
            return
        }
        try {
            var latency = speedResult!!.latency
            if (latency < 0L) {
                latency = 0L
            }
            pingCircle.animateValue(latency.toFloat())
            pingCircle.setColorChangeAnimationTime(30)
            val currentPerformance = performanceThresholds!!.getPerformance(latency, PerformanceRequirement.SpeedMetric.LATENCY)
            performance = currentPerformance
            val color = ColorResolver.getColorForPerformance(currentPerformance)
            performanceColor = color
            pingCircle.animateColor(color, pingCircle.colorChangeAnimationTime)
            pingLabel.setPerformance(performanceThresholds!!.getPerformance(latency, PerformanceRequirement.SpeedMetric.LATENCY))
            pingMeteor.setColorAnimationTime(30)
            pingMeteor.animateColorTo(performanceColor)
            progressBar.setColorChangeAnimationDuration(30)
            progressBar.getIndeterminateDrawable().setColorFilter(performanceColor, PorterDuff.Mode.SRC_ATOP)
        } catch (e: Resources.NotFoundException) {
            app.sdk.helpers.printException("SpeedtestFragment", e)
        } catch (e: NullPointerException) {
            app.sdk.helpers.printException("SpeedtestFragment", e)
        } catch (e: IllegalArgumentException) {
            app.sdk.helpers.printException("SpeedtestFragment", e)
        }
    }

    /**
     * Mirrors updateDownloadResult for upload, against uploadAwesomeMax and the upload thresholds.
     * Like updatePingResult, it logs only three exception types.
     */
    fun updateUploadResult() {
        if (!ActivityNavigator.isFragmentAlive(this)) {
            return
        }
        try {
            var upload = speedResult!!.uploadSpeed
            if (upload < 0L) {
                upload = 0L
            }
            UiUtils.updateSpeedCircle(Application.getAppContext(), uploadCircle, uploadAwesomeMax, upload, true)
            val currentPerformance = performanceThresholds!!.getPerformance(upload, PerformanceRequirement.SpeedMetric.UPLOAD)
            performance = currentPerformance
            val color = ColorResolver.getColorForPerformance(currentPerformance)
            performanceColor = color
            uploadCircle.animateColor(color, 100)
            uploadLabel.setPerformance(performanceThresholds!!.getPerformance(upload, PerformanceRequirement.SpeedMetric.UPLOAD))
            uploadMeteor.animateColorTo(performanceColor)
            progressBar.setColorChangeAnimationDuration(900)
            progressBar.animateColor(performanceColor)
        } catch (e: Resources.NotFoundException) {
            app.sdk.helpers.printException("SpeedtestFragment", e)
        } catch (e: NullPointerException) {
            app.sdk.helpers.printException("SpeedtestFragment", e)
        } catch (e: IllegalArgumentException) {
            app.sdk.helpers.printException("SpeedtestFragment", e)
        }
    }

    /**
     * Builds a new progress animator each run and stores it in the fragment's progressAnimator, so
     * that updateUi and resetToStart can cancel or end it.
     */
    inner class ProgressAnimatorRunnable : Runnable {
        var durationMillis: Long = 0

        override fun run() {
            // No start value is given, so the animation runs from the bar's current progress to
            // 1000. updateUi sets progress to 0 first, so a duration of 10000 ms fills about 100
            // units per second with the linear interpolator.
            progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", 1000)
            progressAnimator!!.setDuration(durationMillis)
            progressAnimator!!.setInterpolator(LinearInterpolator())
            progressAnimator!!.start()
        }
    }

    /** Tells an app tile's click (PerformanceItemClickListener) which fragment the list is on. */
    class HistoryFragmentPerformanceListener(@JvmField val speedTestFragment: SpeedTestFragment) : PerformanceAdapter.PerformanceRowListener

    /** Tells the add-apps tile's click (AddAppsClickListener) which fragment the list is on. */
    class HistoryFragmentAddListener(@JvmField val speedTestFragment: SpeedTestFragment) : PerformanceAdapter.PerformanceClickListener

    /**
     * Holds the fragment only through a WeakReference, so a pending load does not keep a destroyed
     * fragment alive.
     */
    class AppLoaderTask(fragment: SpeedTestFragment) : AsyncTask<Void, Void, List<Any>>() {
        val fragmentRef: WeakReference<SpeedTestFragment> = WeakReference(fragment)

        override fun doInBackground(vararg params: Void?): List<Any> {
            val arrayList = ArrayList<Any>()
            // Only entries with a non-null key are kept, and each key is one app performance tile.
            for (ad in Application.getTestService().getValidResults()) {
                val appVersion: AppPerformance? = ad?.key
                if (appVersion != null) {
                    arrayList.add(appVersion)
                }
            }
            // One extra entry that is not an app when fewer than six apps are listed.
            if (arrayList.size < 6) {
                arrayList.add(Any())
            }
            return arrayList
        }

        /**
         * Runs on the main thread. When the fragment has been collected the result is dropped, and
         * otherwise it replaces the adapter's items.
         */
        override fun onPostExecute(result: List<Any>) {
            super.onPostExecute(result)
            val fragment = fragmentRef.get()
            if (fragment != null) {
                val adapter = fragment.appListAdapter
                adapter.items = result
                adapter.notifyDataSetChanged()
            }
        }
    }
}
