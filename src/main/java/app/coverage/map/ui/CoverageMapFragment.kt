/*
 * Shows a coverage map screen: a Google map whose coverage tiles come from the injected
 * TileRepository, with panels for city search, network filtering and location permissions. Control
 * runs in a loop. onViewCreated wires the clicks to the view model and observes its state. Each
 * CoverageMapEvent it emits is turned by renderViewState into animations, dialogs, permission
 * requests or camera moves. The map arrives later through getMapAsync; onMapReady configures it
 * and adds the overlay, and each camera-idle callback sends the visible bounds and zoom back to
 * the view model. Permission results return through EasyPermissions into onPermissionsGranted and
 * onPermissionsDenied, which push the view model back into checking or into Retry.
 */
package app.coverage.map.ui

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.animation.AnimationUtils
import android.view.animation.OvershootInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.widget.CompoundButtonCompat
import app.base.presentation.BaseFragment
import app.base.presentation.ViewState
import app.di.tiles.TileRepository
import app.coverage.CityList
import app.coverage.City
import app.coverage.NetworkQueryParams
import app.coveragemap.presentation.CoverageMapEvent
import app.coveragemap.presentation.CoverageMapViewModel
import app.remoteconfig.RemoteConfigDependencies
import meteor.test.and.grade.internet.connection.speed.maps.MapController
import meteor.test.and.grade.internet.connection.speed.interfaces.FragmentHost
import app.core.util.dpToPx
import app.core.util.formatText
import app.core.util.hideKeyboard
import meteor.test.and.grade.internet.connection.device.PermissionChecker
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions
import unnamed.CheckedChangeListener
import com.google.android.material.floatingactionbutton.FloatingActionButton
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.SearchCardView
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest
import timber.log.Timber

/**
 * The fragment itself is the map-ready callback, the camera-idle listener and the EasyPermissions
 * callback target, so the same instance is passed to getMapAsync, setOnCameraIdleListener and
 * every PermissionRequest.Builder.
 */
class CoverageMapFragment : BaseFragment(),
    OnMapReadyCallback, GoogleMap.OnCameraIdleListener, EasyPermissions.PermissionCallbacks {

    /**
     * This is the source of the state stream observed in onViewCreated and the receiver of every
     * user action routed through ClickHandler and the search view callbacks.
     */
    val coverageMapViewModel: CoverageMapViewModel by viewModel()

    private val permissionHelper: PermissionChecker by inject()

    private val remoteConfigViewModel: RemoteConfigDependencies by inject()

    /**
     * It is used as the overlay's tile provider in onMapReady; RefreshNetworkFilter writes new
     * filter settings into it before clearing the overlay's tile cache.
     */
    val filterViewModel: TileRepository by inject()


    override val layoutId = R.layout.fragment_coverage

    /**
     * Holds 12 until onMapReady replaces it with the remote-config default zoom; both the initial
     * camera move and moveCameraTo read it.
     */
    private var defaultZoom = 12F
    /**
     * Last camera zoom, recorded in onCameraIdle and sent with the visible bounds in the network
     * query.
     */
    private var zoomLevel = 0F

    /**
     * Starts empty when the adapter is built; city results later reach the adapter through clear
     * and addAll in UpdateCitiesList.
     */
    private val searchCities = ArrayList<City>()
    /**
     * Both lateinit values are assigned in onViewCreated and are read by the UpdateCitiesList,
     * ShowNetworkFilter and onCameraIdle paths.
     */
    private lateinit var searchViewAdapter: CitySearchAdapter
    private lateinit var radioButtonLayoutParams: LinearLayout.LayoutParams

    /**
     * Assigned only in onMapReady. moveCameraTo checks isInitialized first; onCameraIdle reads it
     * directly, because that listener is registered on the map only after this is set.
     */
    lateinit var map: GoogleMap
    /**
     * Added at most once per view: onMapReady adds an overlay only while this is null, and
     * onDestroyView nulls it so a recreated view's map gets a new one.
     */
    var tileOverlay: TileOverlay? = null
    private lateinit var colorStateList: ColorStateList
    /**
     * Replaced by a newly built dialog every time ShowNetworkFilter is rendered.
     */
    lateinit var filtersDialog: AlertDialog
    /**
     * Built on the first Empty event and reused afterwards, so its views and click listeners are
     * set up only once.
     */
    private var backgroundLocationPermissionDialog: AlertDialog? = null

    /**
     * Every state is cast to CoverageMapEvent, so the view model must emit only that type. Object
     * events are matched with == and events carrying data with is.
     */
    override fun renderViewState(viewState: ViewState) {
        (viewState as CoverageMapEvent).let {
            Timber.d(it.toString())
            when {
                it == CoverageMapEvent.Loading -> {
                  // Resets the background-permission banner. Both views are hidden, and the
                  // image's click listener is removed so taps do nothing until Success installs
                  // ClickDispatcher again.
                  requireView().findViewById<View>(R.id.backgroundLocationPermissionView).visibility = View.GONE
                  requireView().findViewById<ImageView>(R.id.locationPermissionMapImage).visibility = View.GONE
                  requireView().findViewById<ImageView>(R.id.locationPermissionMapImage).isClickable = true
                  requireView().findViewById<ImageView>(R.id.locationPermissionMapImage).setOnClickListener(null)
                }
                it == CoverageMapEvent.Hide -> {
                    // Hide the search button
                    requireView().findViewById<FloatingActionButton>(R.id.locationSearchButton).run {
                        // Starts search mode. Three animations start together (button shrink, card
                        // flip, filter-card collapse), and the listeners given to them deal with
                        // the end state; collapseSearchView reverses each one.
                        animate().scaleX(0F).scaleY(0F)
                            .alpha(0F)
                            .setDuration(400)
                            .setListener(HideLocationButtonListener(this@CoverageMapFragment))
                    }

                    // show search view
                    requireView().findViewById<SearchCardView>(R.id.locationSearchView).run {
                        visibility = View.VISIBLE
                        // The card starts edge-on at -90 degrees about the X axis and flips flat
                        // in 200 ms, the reverse of the rotation to -90 in collapseSearchView.
                        rotationX = -90F
                        animate().rotationX(0F)
                            .setDuration(200)
                            .setListener(ShowLocationSearchListener(this@CoverageMapFragment))
                    }

                    // hide the coverage cards as you can't see them when searching the map
                    requireView().findViewById<View>(R.id.operatorFilterCardView).run {
                        // Disabled before it shrinks, so taps on the fading card are ignored.
                        // collapseSearchView enables it again only after its grow animation ends.
                        isEnabled = false
                        animate().scaleY(0F).alpha(0F).setDuration(200)
                            .setListener(HideOperatorFilterListener(this@CoverageMapFragment))
                    }
                }
                it == CoverageMapEvent.RequestLocationPermission -> {
                    val permissions = arrayOf(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )

                    //If we have location permissions
                    if (permissionHelper.hasPermissions(*permissions)) {
                        coverageMapViewModel.checkLocationPermission()
                    } else {
                        // The answer comes back through onRequestPermissionsResult, which hands it
                        // to EasyPermissions and then to onPermissionsGranted or
                        // onPermissionsDenied with request code 10.
                        EasyPermissions.requestPermissions(
                            PermissionRequest.Builder(this@CoverageMapFragment, PERMISSIONS_REQUEST_ACCESS_LOCATION, *permissions)
                                .setRationale(R.string.missing_location_permissions_rationale_label)
                                .setTheme(R.style.AlertDialogCustom)
                                .build()
                        )
                    }
                }
                it is CoverageMapEvent.NewLocationViewState -> {
                    moveCameraTo(it.location)
                }
                it == CoverageMapEvent.Retry -> {
                    // A no-permission banner that is already visible just shakes. Otherwise the
                    // banner is shown and slid down together with the filter card and the search
                    // view.
                    if (requireView().findViewById<View>(R.id.layoutNoPermissionCoverage).visibility == View.VISIBLE) {
                        val shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_shake)
                        requireView().findViewById<View>(R.id.layoutNoPermissionCoverage).startAnimation(shakeAnimation)
                    } else {
                        var dy = requireView().findViewById<View>(R.id.layoutNoPermissionCoverage).height.toFloat()

                        // The height is 0 before the banner has been laid out, for example while
                        // it is GONE, so the dimension resource gives the distance instead. With a
                        // measured height of 120 px, all three views move down 120 px.
                        if (dy == 0f) {
                            dy = resources.getDimension(R.dimen.noPermissionMessageHeight)
                        }

                        requireView().findViewById<View>(R.id.layoutNoPermissionCoverage).visibility = View.VISIBLE
                        requireView().findViewById<View>(R.id.layoutNoPermissionCoverage).slideView(dy, null)

                        requireView().findViewById<View>(R.id.operatorFilterCardView).slideView(dy, null)

                        requireView().findViewById<SearchCardView>(R.id.locationSearchView).slideView(dy, null)
                    }
                }
                it == CoverageMapEvent.Refresh -> {
                    //Hide no permissions view
                    val dy = -requireView().findViewById<View>(R.id.layoutNoPermissionCoverage).height.toFloat()

                    requireView().findViewById<View>(R.id.operatorFilterCardView).slideView(dy, null)
                    requireView().findViewById<SearchCardView>(R.id.locationSearchView).slideView(dy, null)

                    requireView().findViewById<View>(R.id.layoutNoPermissionCoverage).slideView(dy, HideNoPermissionListener(this@CoverageMapFragment))
                }
                it == CoverageMapEvent.Close -> {
                    collapseSearchView()
                }
                it is CoverageMapEvent.UpdateCitiesList -> {
                    // Replaces the adapter's contents with the event's list; an empty list leaves
                    // the suggestions empty.
                    searchViewAdapter.run {
                        clear()
                        addAll(it.cityList)
                    }
                }
                it is CoverageMapEvent.CitySelectedState -> {
                    //Animate to location
                    moveCameraTo(it.city.location)
                    collapseSearchView()
                }
                it is CoverageMapEvent.ShowNetworkFilter -> {
                    // Destructures the event into the current filter settings and the operator
                    // list, its first two components.
                    val (filterSettings, operatorList) = it
                    Timber.d("showNetworkFiltersDialog() called with: filterSettings = $filterSettings, operatorList = $operatorList")
                    val inflater = layoutInflater

                    // Inflate the layout for the dialog
                    val dialogView = inflater.inflate(R.layout.coverage_map_network_filter_dialog, null, false)

                    //Populate network options
                    val radioGroup = dialogView.findViewById<RadioGroup>(R.id.networkRadioGroup)
                    // Removes any children the layout declares, so the group holds only the
                    // buttons built from the operator list.
                    radioGroup.removeAllViews()

                    operatorList.forEach { operatorField ->
                        val radioButton = AppCompatRadioButton(requireContext(), null).apply {
                            ellipsize = TextUtils.TruncateAt.END
                            setTextColor(resources.getColor(R.color.colorPrimaryDark))
                            setLines(1)
                            setPadding(requireContext().dpToPx(10), 0, 0, 0)
                            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
                            CompoundButtonCompat.setButtonTintList(this, colorStateList)
                            text = operatorField.name
                            tag = operatorField
                        }

                        // All buttons share one LayoutParams instance from onViewCreated: full
                        // width, wrap height, 20 dp bottom margin.
                        radioGroup.addView(radioButton, radioButtonLayoutParams)

                        // The operator whose networkId matches the saved selection is pre-checked,
                        // and if none matches no button is checked. RadioGroup gives a child added
                        // without an id a generated one, which is why radioButton.id can be used
                        // here. The change listener is attached only after the loop, so restoring
                        // the selection does not fire it.
                        if (filterSettings.selectedNetworkId == operatorField.networkId) {
                            radioGroup.check(radioButton.id)
                        }
                    }

                    radioGroup.setOnCheckedChangeListener(NetworkFilterCheckListener(
                        this@CoverageMapFragment, filterSettings
                    ))

                    //Checkboxes
                    dialogView.findViewById<AppCompatCheckBox>(R.id.checkBox2g).apply {
                        // Both checkboxes get their saved state before their change listeners are
                        // attached, so setting it does not trigger them.
                        isChecked = filterSettings.is2g3gSelected
                    }

                    // The same CheckedChangeListener type serves both boxes; the first argument
                    // differs, 0 here and 1 for the 4G box.
                    dialogView.findViewById<AppCompatCheckBox>(R.id.checkBox2g)
                        .setOnCheckedChangeListener(
                            CheckedChangeListener(
                                0,
                                this@CoverageMapFragment,
                                dialogView,
                                filterSettings
                            )
                        )

                    dialogView.findViewById<AppCompatCheckBox>(R.id.checkBox4g).apply {
                        isChecked = filterSettings.is4gSelected
                    }

                    dialogView.findViewById<AppCompatCheckBox>(R.id.checkBox4g)
                        .setOnCheckedChangeListener(
                            CheckedChangeListener(
                                1,
                                this@CoverageMapFragment,
                                dialogView,
                                filterSettings
                            )
                        )

                    //Buttons
                    dialogView.findViewById<ImageView>(R.id.infoIcon)
                        .setOnClickListener(NoOpClickListener.INSTANCE)

                    dialogView.findViewById<ImageView>(R.id.closeIcon).setOnClickListener(
                        DismissFilterDialogListener(this@CoverageMapFragment)
                    )

                    // The dialog is placed from the operator container's screen position. The
                    // window y is the container's top minus its height, so a container at y=1500
                    // that is 200 px tall gives y=1300 under TOP gravity.
                    val anchorView = requireView().findViewById<RelativeLayout>(R.id.operatorContainer)
                    val location = IntArray(2)
                    anchorView.getLocationOnScreen(location)
                    val anchorHeight = anchorView.height

                    filtersDialog = AlertDialog.Builder(requireContext()).apply {
                        setView(dialogView)
                    }.create().also {
                        // Must come before show(), because the dialog installs its content window
                        // when it is first shown.
                        it.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        // A transparent window background lets the inflated layout's own shape
                        // show without the default dialog frame.
                        it.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        it.window?.attributes?.gravity = Gravity.TOP
                        it.window?.attributes?.y = location[1] - anchorHeight
                        it.show()
                    }
                }
                it is CoverageMapEvent.RefreshNetworkFilter -> {
                    val (filterSettings) = it
                    Timber.d("displayNetworkFilterState() called with: filterSettings = $filterSettings")

                    // Updates both labels first. It then hands the settings to the tile repository
                    // and clears the overlay cache in that order, so refetched tiles use the new
                    // filter. With no overlay yet, only the repository changes, and onMapReady's
                    // overlay reads from it.
                    requireView().findViewById<TextView>(R.id.operatorTextView).text = filterSettings.selectedNetworkName
                    requireView().findViewById<TextView>(R.id.networkTypeTextView).text = filterSettings.selectedNetworkTypeDisplay

                    filterViewModel.filterSettings = filterSettings
                    tileOverlay?.clearTileCache()
                }
                it == CoverageMapEvent.Open -> {
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.coverage_map_unselected_network_type_error),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                it == CoverageMapEvent.Error -> {
                    // Shows the background-permission banner and its image; onResume emits this
                    // when location is granted but background location is not.
                    requireView().findViewById<ImageView>(R.id.locationPermissionMapImage).visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.backgroundLocationPermissionView).visibility = View.VISIBLE
                }
                it == CoverageMapEvent.Success -> {
                    // Reached from the minimise button. The image becomes clickable through
                    // ClickDispatcher, and the banner, image, legend and both floating buttons
                    // slide down by the banner's height; Back slides them up by the same amount.
                    requireView().findViewById<ImageView>(R.id.locationPermissionMapImage)
                        .setOnClickListener(ClickDispatcher(this@CoverageMapFragment))
                    val dy = requireView().findViewById<View>(R.id.backgroundLocationPermissionView).height
                        .toFloat()
                    requireView().findViewById<View>(R.id.backgroundLocationPermissionView).slideView(
                        dy,
                        null
                    )
                    requireView().findViewById<ImageView>(R.id.locationPermissionMapImage).slideView(
                        dy,
                        null
                    )
                    requireView().findViewById<View>(R.id.coverageMapLegend).slideView(dy, null)
                    requireView().findViewById<FloatingActionButton>(R.id.locateMeButton).slideView(
                        dy,
                        null
                    )
                    requireView().findViewById<FloatingActionButton>(R.id.locationSearchButton)
                        .slideView(dy, null)
                }
                it == CoverageMapEvent.Empty -> {
                    // Built only on the first Empty event (the learn-how button); later events
                    // reshow the same dialog.
                    if (backgroundLocationPermissionDialog == null) {
                        val inflater = layoutInflater

                        val dialogView =
                            inflater.inflate(R.layout.background_permission_request_dialog, null)
                        backgroundLocationPermissionDialog =
                            AlertDialog.Builder(requireContext()).create()
                                .also {
                                    it.setView(dialogView)
                                    it.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                                    dialogView.findViewById<TextView>(R.id.messageBackgroundLocation).apply {
                                        // The message can scroll inside its TextView when it is
                                        // longer than the dialog's space.
                                        movementMethod = ScrollingMovementMethod()
                                        text = this@CoverageMapFragment.resources
                                            .getString(R.string.message_background_location_permission).formatText()
                                    }

                                    it.setCancelable(false)

                                    dialogView.findViewById<View>(R.id.dismissButton)
                                        .setOnClickListener {
                                            // Back slides the banner views up before the dialog
                                            // closes.
                                            coverageMapViewModel.setState(CoverageMapEvent.Back)
                                            dismissBackgroundPermissionDialog()
                                        }

                                    dialogView.findViewById<View>(R.id.iAmInButton)
                                        .setOnClickListener {
                                            // Initial requests background location or opens
                                            // settings, then dismisses this dialog itself.
                                            coverageMapViewModel.setState(CoverageMapEvent.Initial)
                                        }
                                }
                    }
                    backgroundLocationPermissionDialog?.show()
                }
                it == CoverageMapEvent.Back -> {
                    // Undoes Success: the image loses its click listener, and the same five views
                    // slide up by the banner's height.
                    requireView().findViewById<ImageView>(R.id.locationPermissionMapImage)
                        .setOnClickListener(null)
                    val dy =
                        -requireView().findViewById<View>(R.id.backgroundLocationPermissionView).height
                            .toFloat()
                    requireView().findViewById<View>(R.id.backgroundLocationPermissionView).slideView(
                        dy,
                        null
                    )
                    requireView().findViewById<ImageView>(R.id.locationPermissionMapImage).slideView(
                        dy,
                        null
                    )
                    requireView().findViewById<View>(R.id.coverageMapLegend).slideView(dy, null)
                    requireView().findViewById<FloatingActionButton>(R.id.locateMeButton).slideView(
                        dy,
                        null
                    )
                    requireView().findViewById<FloatingActionButton>(R.id.locationSearchButton)
                        .slideView(dy, null)
                }
                it == CoverageMapEvent.Done -> {
                    dismissBackgroundPermissionDialog()
                }
                it == CoverageMapEvent.Reset -> {
                    openAppSettings()
                }
                it == CoverageMapEvent.Initial -> {
                    // Background location is requested with code 20 when the checker reports it
                    // missing; otherwise the app settings screen opens. onPermissionsGranted and
                    // onPermissionsDenied act only on code 10, and the banner is next updated by
                    // onResume, which checks background permission.
                    val permissions = arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION)

                    if (!permissionHelper.hasPermissionsFor(this@CoverageMapFragment, *permissions)) {
                        EasyPermissions.requestPermissions(
                            PermissionRequest.Builder(this@CoverageMapFragment, PERMISSIONS_REQUEST_BACKGROUND_LOCATION, *permissions)
                                .setTheme(R.style.AlertDialogCustom)
                                .build()
                        )
                    } else {
                        openAppSettings()
                    }

                    dismissBackgroundPermissionDialog()
                }
                it == CoverageMapEvent.BackgroundLocationGranted -> {
                    // Both views slide by the image's height and are then set GONE straight away,
                    // so they end hidden whatever their translation.
                    requireView().findViewById<ImageView>(R.id.locationPermissionMapImage)
                        .slideView(
                            requireView().findViewById<ImageView>(R.id.locationPermissionMapImage)
                                .height.toFloat(),
                            null
                        )
                    requireView().findViewById<View>(R.id.backgroundLocationPermissionView)
                        .slideView(
                            requireView().findViewById<ImageView>(R.id.locationPermissionMapImage)
                                .height.toFloat(),
                            null
                        )
                    requireView().findViewById<ImageView>(R.id.locationPermissionMapImage).visibility =
                        View.GONE
                    requireView().findViewById<View>(R.id.backgroundLocationPermissionView).visibility =
                        View.GONE
                }
            }
        }
    }

    /**
     * translationYBy moves the view relative to its current offset, so slides add up: +120
     * followed by -120 brings it back. The duration works out to 230 ms. Passing a null adapter
     * also clears any listener left on the view's reused ViewPropertyAnimator from an earlier
     * slide.
     */
    private fun View.slideView(pixels: Float, adapter: AnimatorListenerAdapter?) {
        val decelerator = OvershootInterpolator()
        animate().translationYBy(pixels).setInterpolator(decelerator).setListener(adapter)
            .duration = 350L - 120
    }

    /**
     * Safe to call before the first Empty event, when the dialog is still null, and when it is
     * already hidden.
     */
    private fun dismissBackgroundPermissionDialog() {
        backgroundLocationPermissionDialog?.apply {
            if (isShowing) {
                dismiss()
            }
        }
    }

    /**
     * Moves the camera to the location at the current defaultZoom. Nothing happens until
     * onMapReady has set map, and a NullPointerException while building or applying the move is
     * swallowed, so that move is skipped.
     */
    private fun moveCameraTo(location: Location) {
        try {
            val position = CameraUpdateFactory.newLatLngZoom(
                LatLng(location.latitude, location.longitude),
                defaultZoom
            )
            if (::map.isInitialized) {
                map.animateCamera(position)
            }
        } catch (e: NullPointerException) {
            // ignored
        }
    }

    /**
     * Reverses the Hide branch. The keyboard is hidden, the search button grows back over 400 ms,
     * the search card flips away in 200 ms, and the filter card grows only after that flip has had
     * time to finish.
     */
    private fun collapseSearchView() {
        //Hide the keyboard
        view.hideKeyboard()

        //Show the search button
        requireView().findViewById<FloatingActionButton>(R.id.locationSearchButton).run {
            visibility = View.VISIBLE
            animate().scaleX(1F).scaleY(1F)
                .alpha(1F)
                .setDuration(400)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        requireView().findViewById<FloatingActionButton>(R.id.locationSearchButton).visibility = View.VISIBLE
                    }
                })
        }

        // Hide search view
        requireView().findViewById<SearchCardView>(R.id.locationSearchView).run {
            isEnabled = false
            // The button is made visible before its grow finishes, so it is on screen while the
            // card flips away.
            requireView().findViewById<FloatingActionButton>(R.id.locationSearchButton).visibility = View.VISIBLE
            animate().rotationX(-90F)
                .setDuration(200)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        // The card is set GONE only after its flip ends, so the rotation stays
                        // visible.
                        requireView().findViewById<SearchCardView>(R.id.locationSearchView).visibility = View.GONE
                    }
                })
        }

        // show the coverage cards
        requireView().findViewById<View>(R.id.operatorFilterCardView).run {
            animate().scaleY(1F).alpha(1F)
                .setDuration(200)
                .setStartDelay(200)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        requireView().findViewById<View>(R.id.operatorFilterCardView).run {
                            visibility = View.VISIBLE
                            isEnabled = true
                        }
                    }
                })
        }
    }

    /**
     * Opens this app's system details screen so the user can change permissions. Nothing happens
     * when the fragment has no activity.
     */
    private fun openAppSettings() {
        activity?.let {
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context?.packageName)).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                // NEW_TASK starts the settings screen in its own task.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }.run { startActivity(this, null) }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so that the next onMapReady, for a recreated view, adds a new overlay instead of
        // keeping this view's one.
        tileOverlay = null
    }

    /**
     * Called once the map from getMapAsync is ready. It stores the map, applies the remote-config
     * zoom limits and the style, hides the toolbar and compass, and registers camera-idle updates.
     * It adds the coverage overlay and then moves to MapController.DEFAULT_LOCATION at the
     * configured zoom.
     */
    override fun onMapReady(p0: GoogleMap) {
        map = p0

        val firebaseRemoteConfig = remoteConfigViewModel.firebaseRemoteConfig
        // Remote config gives Long values, which are narrowed to Int and then used as floats; a
        // configured 12 becomes zoom 12F.
        val configDefaultZoom = firebaseRemoteConfig.getLong("coverage_tab_coverage_default_zoom").toInt()
        val minZoom = firebaseRemoteConfig.getLong("coverage_tab_coverage_min_zoom").toInt()
        val maxZoom = firebaseRemoteConfig.getLong("coverage_tab_coverage_max_zoom").toInt()
        // The network rank zoom levels are read but not used on this screen
        firebaseRemoteConfig.getLong("coverage_tab_network_rank_min_zoom")
        firebaseRemoteConfig.getLong("coverage_tab_network_rank_max_zoom")
        defaultZoom = configDefaultZoom.toFloat()

        p0.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.map_style_json))
        p0.setMinZoomPreference(minZoom.toFloat())
        p0.setMaxZoomPreference(maxZoom.toFloat())
        p0.uiSettings.isMapToolbarEnabled = false
        p0.uiSettings.isCompassEnabled = false
        if (permissionHelper.hasLocationPermission()) {
            // Turning on the my-location layer needs location permission, so it is set only when
            // the checker reports it granted.
            p0.isMyLocationEnabled = true
        }

        p0.setOnCameraIdleListener(this)
        // The coverage tiles come from the tile repository, which holds the current filter.
        if (tileOverlay == null) {
            // fadeIn(false) makes tiles fetched after a cache clear appear at once instead of
            // fading in.
            tileOverlay = p0.addTileOverlay(TileOverlayOptions().fadeIn(false).tileProvider(filterViewModel))
        }
        p0.animateCamera(CameraUpdateFactory.newLatLngZoom(MapController.DEFAULT_LOCATION, defaultZoom))
    }

    override fun onCameraIdle() {
        // Each time the camera stops, this records the zoom, gives the adapter the map centre, and
        // sends the visible bounds to the view model.
        zoomLevel = map.cameraPosition.zoom
        searchViewAdapter.targetLocation = map.cameraPosition.target

        // farLeft is the top-left and nearRight the bottom-right corner of the visible region.
        // Region farLeft (52.6, 13.2) with nearRight (52.4, 13.6) gives the arguments 52.6, 13.6,
        // 52.4, 13.2, then the zoom and two empty lists.
        val lowerLat = map.projection.visibleRegion.farLeft
        val upperLon = map.projection.visibleRegion.nearRight

        coverageMapViewModel.updateNetworks(
            NetworkQueryParams(
                lowerLat.latitude,
                upperLon.longitude,
                upperLon.latitude,
                lowerLat.longitude,
                zoomLevel,
                emptyList(),
                emptyList()
            )
        )
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        Timber.d("onPermissionsGranted() called with: requestCode = $requestCode, perms = $perms")
        // Only the foreground location request (code 10) is acted on; grants for any other code
        // are logged and ignored.
        if (requestCode == PERMISSIONS_REQUEST_ACCESS_LOCATION) {
            coverageMapViewModel.checkLocationPermission()
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        Timber.d("onPermissionsDenied() called with: requestCode = $requestCode, perms = $perms")
        if (requestCode == PERMISSIONS_REQUEST_ACCESS_LOCATION) {
            // A denial marks the view model uninitialised and emits Retry, which shows the
            // no-permission banner or shakes it if it is already visible.
            coverageMapViewModel.run {
                initialized = false
                setState(CoverageMapEvent.Retry)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        Timber.d("onRequestPermissionsResult() called with: requestCode = $requestCode, permissions = $permissions, grantResults = $grantResults")
        // Hands the raw result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onResume() {
        super.onResume()
        with(coverageMapViewModel) {
            // With location permission: Refresh hides the no-permission banner, the location check
            // runs, and the background-permission banner is hidden or shown by
            // BackgroundLocationGranted or Error. Without location permission nothing is emitted.
            if (permissionChecker.hasLocationPermission()) {
                setState(CoverageMapEvent.Refresh)

                checkLocationPermission()

                if (permissionChecker.hasBackgroundPermission()) {
                    setState(CoverageMapEvent.BackgroundLocationGranted)
                } else {
                    setState(CoverageMapEvent.Error)
                }
            }
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (context as? FragmentHost)?.onFragmentCreated(this)
        // State rendering is tied to the view lifecycle, so events stop reaching renderViewState
        // once the view is destroyed.
        coverageMapViewModel.state.observe(viewLifecycleOwner, ::renderViewState)
        colorStateList = ColorStateList.valueOf(resources.getColor(R.color.blue_green))
        radioButtonLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            bottomMargin = requireContext().dpToPx(20)
        }


        (childFragmentManager.findFragmentById(R.id.coverageMap) as SupportMapFragment).getMapAsync(this)

        // The adapter, tint and layout params are set up here; the map arrives later and
        // asynchronously through onMapReady.
        searchViewAdapter = CitySearchAdapter(requireContext(), CityList(searchCities))

        requireView().findViewById<SearchCardView>(R.id.locationSearchView).apply {
            adapter = searchViewAdapter
            // The search field's editor action only hides the keyboard; search results come from
            // the view model's cities list.
            editorActionListener = { view, _, _ -> view.hideKeyboard() }
            // Closing and picking a city both go through the view model, which returns Close or
            // CitySelectedState to renderViewState.
            closeClick = { coverageMapViewModel.dispatch(CoverageMapEvent.Close) }
            itemClick = {
                coverageMapViewModel.dispatch(
                    CoverageMapEvent.CitySelectedState(
                        it as City
                    )
                )
            }
        }
        // Each button gets a ClickHandler with its own index; the index-to-action mapping is in
        // ClickHandler.onClick.
        requireView().findViewById<FloatingActionButton>(R.id.locateMeButton).setOnClickListener(ClickHandler(0, this))
        requireView().findViewById<FloatingActionButton>(R.id.locationSearchButton).setOnClickListener(ClickHandler(1, this))
        requireView().findViewById<RelativeLayout>(R.id.operatorContainer).setOnClickListener(ClickHandler(2, this))
        requireView().findViewById<Button>(R.id.learnHowButton).setOnClickListener(ClickHandler(3, this))
        requireView().findViewById<Button>(R.id.minimiseButton).setOnClickListener(ClickHandler(4, this))
        requireView().findViewById<TextView>(R.id.messageNoPermission).text = resources.getString(R.string.message_no_permission_coverage_map)
        requireView().findViewById<Button>(R.id.btSettingsPermissionMapFragment).setOnClickListener(ClickHandler(5, this))
    }

    /**
     * One listener class serves six buttons, picked by index: 0 locate me, 1 search, 2 operator
     * filter, 3 learn how, 4 minimise, 5 permission settings.
     */
    private class ClickHandler(private val index: Int, private val fragment: CoverageMapFragment): View.OnClickListener {
        override fun onClick(v: View?) {
            when (index) {
                0 -> fragment.coverageMapViewModel.checkLocationPermission()
                // Dispatches Hide to enter search mode, then loads the cities that later arrive as
                // UpdateCitiesList.
                1 -> fragment.coverageMapViewModel.run { dispatch(CoverageMapEvent.Hide); loadCities() }
                2 -> fragment.coverageMapViewModel.run {
                    // The filter dialog opens only with location permission, using the view
                    // model's current settings and networks; otherwise the location permission
                    // request starts instead.
                    if (permissionChecker.hasLocationPermission()) {
                        setState(CoverageMapEvent.ShowNetworkFilter(filterSettings, networks))
                    } else {
                        dispatch(CoverageMapEvent.RequestLocationPermission)
                    }
                }
                3 -> fragment.coverageMapViewModel.setState(CoverageMapEvent.Empty)
                4 -> fragment.coverageMapViewModel.setState(CoverageMapEvent.Success)
                5 -> fragment.coverageMapViewModel.setState(CoverageMapEvent.Reset)
                else -> throw NullPointerException()
            }
        }

    }

    companion object {
        /**
         * The request codes tell the two permission requests apart in the EasyPermissions
         * callbacks: 10 for coarse and fine location, 20 for background location.
         */
        private const val PERMISSIONS_REQUEST_ACCESS_LOCATION = 10
        private const val PERMISSIONS_REQUEST_BACKGROUND_LOCATION = 20
    }

}
