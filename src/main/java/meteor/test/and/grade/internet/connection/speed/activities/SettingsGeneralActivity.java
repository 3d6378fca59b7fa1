/*
 * Shows the general settings screen. The swipe switches and the colour-blind switch save their
 * state to PreferencesManager's shared preferences as they change. The colour-mode radio group
 * saves a theme through applyColorMode. Two buttons send the user to the system's app-details
 * screen to change location and phone-state permissions. onCreate binds every view and seeds each
 * control from stored values before attaching its listener, so the initial state is not written
 * back. On Android 6.0 and newer, refreshPermissionStatus paints the permission rows from live
 * checks and runs again when the user returns from the system screen; on older versions the
 * permission section is hidden.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.network.format.ActivityNavigator;
import app.main.listeners.BaseActivity;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.Switch;
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;
import meteor.test.and.grade.internet.connection.speed.utils.ColorResolver;

import app.sdk.helpers.AppContextHolder;

/**
 * General settings activity
 */
public class SettingsGeneralActivity extends BaseActivity {
    private static final String LOG_TAG = SettingsGeneralActivity.class.getSimpleName();

    /**
     * Request code passed to startActivityForResult by openAppPermissionSettings and matched again
     * in onActivityResult.
     */
    private static final int REQUEST_CODE_LOCATION = 100;
    private static final int REQUEST_CODE_PHONE_STATE = 200;

    /**
     * Set to this activity in onCreate; openAppPermissionSettings reads the package name through
     * it, so it must be assigned before either permission button can be pressed.
     */
    public Activity hostActivity;

    public Toolbar toolbar;
    public Switch swipeTabsSwitch;
    public Switch swipeMenuSwitch;
    public TextView swipeTabsTitle;
    public TextView swipeMenuTitle;

    public Switch colorBlindSwitch;
    public LinearLayout colorBlindRadioGroupLayout;
    public RadioGroup colorModesGroup;

    public TextView locationStatusText;
    public TextView phoneStateStatusText;
    public Button locationPermissionButton;
    public Button phoneStatePermissionButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so whatever it applies to this activity
        // is in place before the layout is inflated.
        ActivityNavigator.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_general);
        hostActivity = this;

        // Setup a toolbar for this activity
        toolbar = (Toolbar) findViewById(R.id.toolbarSettingsActivity);
        toolbar.setTitle(getString(R.string.general_settings));
        // Installs the toolbar as the support action bar, which is what getSupportActionBar
        // returns in the next lines.
        setSupportActionBar(toolbar);

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            AppContextHolder.printException(LOG_TAG, e);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The toolbar's up arrow simply closes this screen rather than navigating to a parent.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });

        // // // SWIPE TABS
        swipeTabsSwitch = (Switch) findViewById(R.id.swSwipeBetweenTabs);
        // Seeded before the listener is attached, so restoring the stored value does not fire a
        // redundant write.
        swipeTabsSwitch.setChecked(PreferencesManager.getInstance().isSwipeTabsEnabled());
        swipeTabsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so other screens see the new value immediately.
                PreferencesManager.getInstance().getPreferences().edit().putBoolean("pref_swipe_tabs", isChecked).apply();
            }
        });
        swipeTabsTitle = (TextView) findViewById(R.id.tvSwipeBetweenTabsTitle);
        swipeTabsTitle.setClickable(true);
        swipeTabsTitle.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Toggling fires the switch's change listener above, so tapping the title saves
                // the preference exactly as tapping the switch does.
                swipeTabsSwitch.toggle();
            }
        });


        // // // SWIPE MENU
        swipeMenuSwitch = (Switch) findViewById(R.id.swSwipeToOpenMenu);
        swipeMenuSwitch.setChecked(PreferencesManager.getInstance().isSwipeMenuEnabled());
        swipeMenuSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                PreferencesManager.getInstance().getPreferences().edit().putBoolean("pref_swipe_menu", isChecked).apply();
            }
        });
        swipeMenuTitle = (TextView) findViewById(R.id.tvSwipeToOpenMenuTitle);
        swipeMenuTitle.setClickable(true);
        swipeMenuTitle.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                swipeMenuSwitch.toggle();
            }
        });


        // // // COLOR BLIND MODE
        colorBlindRadioGroupLayout = (LinearLayout) findViewById(R.id.layoutColorBlindRadioGroup);
        // The colour-mode choices are only shown while colour-blind mode is on; the same key and
        // default seed the switch below, so the layout and switch start in agreement.
        if (PreferencesManager.getInstance().getPreferences().getBoolean("pref_is_color_blind_mode_on", false)) {
            colorBlindRadioGroupLayout.setVisibility(View.VISIBLE);
        } else {
            colorBlindRadioGroupLayout.setVisibility(View.GONE);
        }

        colorBlindSwitch = (Switch) findViewById(R.id.swColourBlindMode);
        colorBlindSwitch.setChecked(PreferencesManager.getInstance().getPreferences().getBoolean("pref_is_color_blind_mode_on", false));
        colorBlindSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (isChecked) {
                    colorBlindRadioGroupLayout.setVisibility(View.VISIBLE);
                } else {
                    colorBlindRadioGroupLayout.setVisibility(View.GONE);
                }

                // Only the on/off flag is stored here; the chosen colour theme is saved separately
                // by the radio group through applyColorMode.
                PreferencesManager.getInstance().getPreferences().edit().putBoolean("pref_is_color_blind_mode_on", isChecked).apply();
            }
        });

        // // Color Modes radio group
        colorModesGroup = (RadioGroup) findViewById(R.id.radioGroupColorModes);
        // Only the four colour-blind themes pre-select a button; for any other theme no radio
        // button is checked. This runs before the listener is attached, so the pre-selection does
        // not call applyColorMode.
        switch (PreferencesManager.getInstance().getAppTheme()) {
            case COLOR_BLIND_RED:
                colorModesGroup.check(R.id.rbRedBlind);
                break;

            case COLOR_BLIND_GREEN:
                colorModesGroup.check(R.id.rbGreenBlind);
                break;

            case COLOR_BLIND_BLUE:
                colorModesGroup.check(R.id.rbBlueBlind);
                break;

            case COLOR_BLIND_MONOCHROME:
                colorModesGroup.check(R.id.rbMonoBlind);
                break;
        }
        colorModesGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
                applyColorMode(SettingsGeneralActivity.this, checkedId);
            }
        });

        // // // PERMISSIONS
        // If build below 6.0, there is no manage permissions yet, so hide the layout
        locationStatusText = (TextView) findViewById(R.id.tvLocationStatus);
        phoneStateStatusText = (TextView) findViewById(R.id.tvPhoneStateStatus);
        locationPermissionButton = (Button) findViewById(R.id.btChangeLocationPermission);
        phoneStatePermissionButton = (Button) findViewById(R.id.btChangePhoneStatePermission);

        // Permission settings
        locationPermissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(SettingsGeneralActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // The event label mirrors the button's current text: when the permission is
                    // granted, refreshPermissionStatus labels the button as deny, so a press is
                    // logged as a deny attempt, and the reverse otherwise.
                    Analytics.INSTANCE.trackEvent("settings_general_activity", "location_permission", "deny_permission");
                } else {
                    Analytics.INSTANCE.trackEvent("settings_general_activity", "location_permission", "allow_permission");
                }

                // The app cannot revoke its own permission, so both directions send the user to
                // the system app-details screen to change it there.
                openAppPermissionSettings(SettingsGeneralActivity.this);
            }
        });

        phoneStatePermissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(SettingsGeneralActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    Analytics.INSTANCE.trackEvent("settings_general_activity", "read_phone_permission", "deny_permission");
                } else {
                    Analytics.INSTANCE.trackEvent("settings_general_activity", "read_phone_permission", "allow_permission");
                }

                openAppPermissionSettings(SettingsGeneralActivity.this);
            }
        });

        // Runtime permissions exist only from Android 6.0; below it they are granted at install,
        // so there is nothing to toggle and the section is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            refreshPermissionStatus();
        } else {
            ((LinearLayout) findViewById(R.id.layoutPermissions)).setVisibility(View.GONE);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are not consulted; the system settings screen is only a place the
        // user visits, and the status is re-read with live permission checks instead.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_LOCATION) {
            refreshPermissionStatus();
        }

        // openAppPermissionSettings always starts with REQUEST_CODE_LOCATION, so returns from
        // either permission button arrive through the first branch.
        if (requestCode == REQUEST_CODE_PHONE_STATE) {
            refreshPermissionStatus();
        }
    }

    /**
     * Saves the color blind theme that belongs to the checked radio button
     *
     * @param activity   settings activity
     * @param checkedId  id of the checked radio button
     */
    public static void applyColorMode(SettingsGeneralActivity activity, int checkedId) {
        // The checked id maps one to one onto a colour-blind theme. Any other id, such as -1 when
        // the group's selection is cleared, falls through to default and leaves the stored theme
        // unchanged.
        switch (checkedId) {
            case R.id.rbRedBlind:
                PreferencesManager.getInstance().setAppTheme(PreferencesManager.AppTheme.COLOR_BLIND_RED);
                break;

            case R.id.rbGreenBlind:
                PreferencesManager.getInstance().setAppTheme(PreferencesManager.AppTheme.COLOR_BLIND_GREEN);
                break;

            case R.id.rbBlueBlind:
                PreferencesManager.getInstance().setAppTheme(PreferencesManager.AppTheme.COLOR_BLIND_BLUE);
                break;

            case R.id.rbMonoBlind:
                PreferencesManager.getInstance().setAppTheme(PreferencesManager.AppTheme.COLOR_BLIND_MONOCHROME);
                break;

            default:
                break;
        }
    }

    /**
     * Opens system's app settings
     *
     * @param activity activity whose app settings are opened
     */
    public static void openAppPermissionSettings(SettingsGeneralActivity activity) {
        // A "package:" URI with this app's package name makes the settings screen open directly on
        // this app's details page rather than on the app list.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + activity.hostActivity.getPackageName());
        intent.setData(uri);

        // Started for a result so that onActivityResult runs when the user navigates back, which
        // triggers refreshPermissionStatus.
        activity.startActivityForResult(intent, REQUEST_CODE_LOCATION);
    }

    /**
     * Reloads permission status for displaying it
     */
    public final void refreshPermissionStatus() {
        // Each row is computed independently from a live permission check. The status text, its
        // themed colour attribute and the button label are all set together, so the button always
        // offers the opposite of the current state.
        if (ContextCompat.checkSelfPermission(SettingsGeneralActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationStatusText.setText(R.string.location_access_is_on);
            locationStatusText.setTextColor(ColorResolver.INSTANCE.getAttrColor(this, R.attr.settings_text_permission_granted));
            locationPermissionButton.setText(R.string.settings_deny_permission);
        } else {
            locationStatusText.setText(R.string.location_access_is_off);
            locationStatusText.setTextColor(ColorResolver.INSTANCE.getAttrColor(this, R.attr.settings_text_permission_denied));
            locationPermissionButton.setText(R.string.settings_allow_permission);
        }

        if (ContextCompat.checkSelfPermission(SettingsGeneralActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            phoneStateStatusText.setText(R.string.phone_status_reading_is_on);
            phoneStateStatusText.setTextColor(ColorResolver.INSTANCE.getAttrColor(this, R.attr.settings_text_permission_granted));
            phoneStatePermissionButton.setText(R.string.settings_deny_permission);
        } else {
            phoneStateStatusText.setText(R.string.phone_status_reading_is_off);
            phoneStateStatusText.setTextColor(ColorResolver.INSTANCE.getAttrColor(this, R.attr.settings_text_permission_denied));
            phoneStatePermissionButton.setText(R.string.settings_allow_permission);
        }
    }
}
