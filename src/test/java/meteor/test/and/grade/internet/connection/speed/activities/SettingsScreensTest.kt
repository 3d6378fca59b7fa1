package meteor.test.and.grade.internet.connection.speed.activities

import android.app.ActivityManager
import android.content.ComponentName
import android.os.Looper
import android.provider.Settings
import android.widget.RadioGroup
import android.widget.TextView
import app.sdk.control.SdkController
import meteor.test.and.grade.internet.connection.speed.Application
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.customviews.Switch
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager
import meteor.test.and.grade.internet.connection.speed.settings.ConnectionSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import sdk.data.collection.remote.GdprConsentResult
import search.ui.AppComponents

// Each settings screen: its controls flipped, the preferences they write read back. The SDK
// controllers are recording ones, so what the data-collection switch asks of them shows.
@RunWith(RobolectricTestRunner::class)
@Config(application = SettingsScreensTest.App::class)
class SettingsScreensTest {

    class RecordingSdk : SdkController {
        val calls = mutableListOf<String>()
        override fun setEnabled(enabled: Boolean) { calls.add("setEnabled $enabled") }
        override fun getClientIdentifier() = "device-1234"
        override fun enableSdk() { calls.add("enable") }
        override fun disableSdk() { calls.add("disable") }
        override fun isSdkEnabled() = false
        override fun startBackgroundSdk() {}
        override fun stopBackgroundSdk() {}
        override fun isSdkProcess(processName: String) = false
    }

    class App : Application() {
        val sdk = RecordingSdk()

        override fun onCreate() {
            instance = this
            startKoin {
                androidContext(this@App)
                modules(module {
                    single { ConnectionSettings(PreferencesManager.getInstance()) }
                    single {
                        AppComponents(androidContext(), androidContext().getSystemService(ActivityManager::class.java),
                            PreferencesManager.getInstance(), sdk, RecordingSdk(), get())
                    }
                })
            }
        }
    }

    private val app get() = Application.getInstance() as App
    private val prefs get() = PreferencesManager.getInstance().preferences

    @After
    fun tearDown() = stopKoin()

    @Test
    fun hubOpensTheScreensAndWritesMascotHolidayAndSdkPick() {
        val hub = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertEquals("device-1234", hub.findViewById<TextView>(R.id.tvDeviceIdTime).text.toString())
        assertTrue(hub.findViewById<TextView>(R.id.tvMeteorVersion).text.endsWith(" 0 50 A"))
        for ((card, screen) in listOf(R.id.cardSettingsGeneral to SettingsGeneralActivity::class.java,
                R.id.cardSettingsDataCollection to SettingsDataCollectionActivity::class.java,
                R.id.cardSettingsMeteoricExperience to SettingsMeteoricExperienceActivity::class.java)) {
            hub.findViewById<android.view.View>(card).performClick()
            assertEquals(screen.name, shadowOf(hub).nextStartedActivity.component!!.className)
        }

        val monster = PreferencesManager.getInstance().isMonsterEnabled
        hub.findViewById<Switch>(R.id.switchMonster).toggle()
        assertEquals(!monster, PreferencesManager.getInstance().isMonsterEnabled)
        // The holiday controls are hidden; shown and measured, the switch reports its flips.
        hub.holidaysSwitch.visibility = android.view.View.VISIBLE
        hub.holidaysSwitch.measure(android.view.View.MeasureSpec.makeMeasureSpec(200, android.view.View.MeasureSpec.EXACTLY),
            android.view.View.MeasureSpec.makeMeasureSpec(80, android.view.View.MeasureSpec.EXACTLY))
        hub.holidaysSwitch.toggle()
        assertFalse(prefs.getBoolean("pref_holidays_mode", true))
        val version = hub.findViewById<TextView>(R.id.tvMeteorVersion)
        repeat(10) { version.performClick() }
        assertEquals(101, prefs.getInt("pref_sdk_picked_int", 0))
    }

    @Test
    fun generalWritesSwipesAndColourBlindThemeAndOpensAppDetails() {
        val general = Robolectric.buildActivity(SettingsGeneralActivity::class.java).setup().get()
        val tabs = PreferencesManager.getInstance().isSwipeTabsEnabled
        val menu = PreferencesManager.getInstance().isSwipeMenuEnabled
        general.swipeTabsTitle.performClick()
        general.swipeMenuSwitch.toggle()
        assertEquals(!tabs, PreferencesManager.getInstance().isSwipeTabsEnabled)
        assertEquals(!menu, PreferencesManager.getInstance().isSwipeMenuEnabled)
        general.colorBlindSwitch.toggle()
        assertTrue(prefs.getBoolean("pref_is_color_blind_mode_on", false))
        assertEquals(android.view.View.VISIBLE, general.colorBlindRadioGroupLayout.visibility)
        general.findViewById<RadioGroup>(R.id.radioGroupColorModes).check(R.id.rbGreenBlind)
        assertEquals(PreferencesManager.AppTheme.COLOR_BLIND_GREEN, PreferencesManager.getInstance().appTheme)
        assertEquals(app.getString(R.string.location_access_is_off), general.locationStatusText.text.toString())

        general.locationPermissionButton.performClick()
        val details = shadowOf(general).nextStartedActivityForResult
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.intent.action)
        assertEquals("package:" + app.packageName, details.intent.dataString)
    }

    @Test
    fun dataCollectionOffStopsTheSdkAndReportsOffOnAgreementTurnsItOn() {
        prefs.edit().putBoolean("pref_has_user_agreed_to_collect_data", true).apply()
        val reported = mutableListOf<Int>()
        val consent = object : GdprConsentResult.Stub() {
            override fun setAutoExport(gdprAllowSendMetrics: Boolean) {}
            override fun applyValue(value: Int) { reported.add(value) }
            override fun applyInstallationValue() {}
            override fun clearValue() {}
            override fun getDeviceId() = ""
        }
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, "com.raltatia.datacollection.internal.SynchronousService"), consent)
        val screen = Robolectric.buildActivity(SettingsDataCollectionActivity::class.java,
            SettingsDataCollectionActivity.createIntent(app, false, true)).setup().get()

        screen.contributionTitle.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(prefs.getBoolean("pref_has_user_agreed_to_collect_data", true))
        assertEquals(listOf("disable"), app.sdk.calls)
        assertEquals(listOf(0), reported)

        screen.collectionSwitch.toggle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<android.view.View>(R.id.buttonAgree).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(listOf("disable", "enable"), app.sdk.calls)
        assertTrue(prefs.getBoolean("pref_has_user_agreed_to_collect_data", false))
    }

    @Test
    fun dataCollectionFromTheTermsReturnsTheChoiceAsResult() {
        val screen = Robolectric.buildActivity(SettingsDataCollectionActivity::class.java,
            SettingsDataCollectionActivity.createIntent(app, true, true)).setup().get()
        screen.collectionSwitch.toggle()
        assertFalse(shadowOf(screen).resultIntent.getBooleanExtra("EXTRAS_GDPR_RESULT", true))
        assertTrue(app.sdk.calls.isEmpty())
        assertTrue(prefs.getBoolean("pref_has_user_agreed_to_collect_data", true))
    }

    @Test
    fun gradingProgrammeSwitchWritesThePreference() {
        val screen = Robolectric.buildActivity(SettingsMeteoricExperienceActivity::class.java).setup().get()
        assertFalse(screen.meteoricExperienceSwitch.isChecked)
        screen.rateExperienceTitle.performClick()
        assertTrue(prefs.getBoolean("pref_is_meteoric_experience_on", false))
    }
}
