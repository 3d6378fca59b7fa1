/*
 * Builds the settings screen: three cards that open sub-settings screens with a slide animation, a
 * version line, the active SDK's client identifier, and switches for the monster and a holiday
 * mode. The version line doubles as a hidden control, because ten taps write a new value to the
 * SDK-picking preference. Each switch and its label route to a static helper, setMonsterVisible or
 * setHolidayMode. Each helper logs an analytics event, saves the choice in shared preferences and
 * updates the screen. The holiday switch and label are hidden, but setHolidayMode still uses the
 * date to decide whether to start or reshow the overlay animation, and it tears the overlay down
 * when turned off.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.animation.ValueAnimator;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import app.network.format.ActivityNavigator;
import app.animation.AnimationOverlay;
import app.animation.OverlayItem;
import meteor.test.and.grade.internet.connection.speed.monster.MonsterController;
import meteor.test.and.grade.internet.connection.speed.settings.ConnectionSettings;
import app.main.listeners.BaseActivity;
import app.main.listeners.GlobalLayoutAnimationStarter;

import java.util.Calendar;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.Switch;
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;

import app.sdk.helpers.AppContextHolder;

public class SettingsActivity extends BaseActivity {

    public Switch monsterSwitch;
    public Switch holidaysSwitch;
    /**
     * Created on first use by setMonsterVisible and reused after that.
     */
    public MonsterController monsterController;
    /**
     * Counts taps on the version line since the last write; it is reset to 0 each time it reaches
     * ten.
     */
    public int tapCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarSettingsActivity);
        toolbar.setTitle(R.string.your_settings);
        setSupportActionBar(toolbar);

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            AppContextHolder.printException("SettingsActivity", e);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        CardView cardSettingsGeneral = (CardView) findViewById(R.id.cardSettingsGeneral);
        cardSettingsGeneral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent settingsGeneralIntent = new Intent(SettingsActivity.this, SettingsGeneralActivity.class);
                // The new screen slides in from the right while this one slides out to the left;
                // all three cards use the same pair.
                ActivityOptions options = ActivityOptions.makeCustomAnimation(
                        SettingsActivity.this, R.anim.anim_slide_from_right, R.anim.anim_slide_to_left);
                startActivity(settingsGeneralIntent, options.toBundle());
            }
        });

        CardView cardSettingsDataCollection = (CardView) findViewById(R.id.cardSettingsDataCollection);
        cardSettingsDataCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean dataCollectionStatus = PreferencesManager.getInstance().hasUserAgreedToCollectData();
                // false tells the data-collection screen it was opened from settings rather than
                // the consent flow, so it saves a change itself instead of returning a result. The
                // second argument seeds its switch with the stored consent.
                Intent intent = SettingsDataCollectionActivity.createIntent(SettingsActivity.this, false, dataCollectionStatus);
                ActivityOptions options = ActivityOptions.makeCustomAnimation(
                        SettingsActivity.this, R.anim.anim_slide_from_right, R.anim.anim_slide_to_left);
                startActivity(intent, options.toBundle());
            }
        });

        CardView cardSettingsMeteoricExperience = (CardView) findViewById(R.id.cardSettingsMeteoricExperience);
        cardSettingsMeteoricExperience.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent settingsMeteoricExperienceIntent = new Intent(SettingsActivity.this, SettingsMeteoricExperienceActivity.class);
                ActivityOptions options = ActivityOptions.makeCustomAnimation(
                        SettingsActivity.this, R.anim.anim_slide_from_right, R.anim.anim_slide_to_left);
                startActivity(settingsMeteoricExperienceIntent, options.toBundle());
            }
        });

        String versionName = ActivityNavigator.getVersionName(SettingsActivity.this);
        String versionCode;
        try {
            // A missing package and a null package info both leave "()" as the code text, so the
            // screen still opens.
            versionCode = "" + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            AppContextHolder.printException("Utils", e);
            versionCode = "()";
        } catch (NullPointerException e) {
            AppContextHolder.printException("Utils", e);
            versionCode = "()";
        }
        ConnectionSettings sdkSelector = Application.getAnalyticsService();
        // Gives text of the form "<name> (<code>) <sdk version> 50 A", with B in place of A for
        // variant B.
        String versionNumber = versionName +
                " (" + versionCode + ")" +
                " " + sdkSelector.getSdkVersion() + " 50 " + (sdkSelector.isVariantB() ? "B" : "A");

        TextView tvMockVersion = (TextView) findViewById(R.id.tvMeteorVersion);
        tvMockVersion.setText(versionNumber);
        tvMockVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tapCount++;
                // ten taps switch the picked SDK
                if (tapCount >= 10) {
                    ConnectionSettings settings = Application.getDataService().getSdkPicker();
                    // The value written depends on the current variant: -2 under variant B, 101
                    // otherwise. The toast then asks for a restart.
                    int vendor = settings.isVariantB() ? -2 : 101;
                    settings.preferences.getPreferences().edit().
                            putInt("pref_sdk_picked_int", vendor).apply();
                    // After the reset another ten taps are needed for the next write: the tenth
                    // tap writes, and the eleventh counts as one.
                    tapCount = 0;

                    Toast.makeText(SettingsActivity.this, "SDK value " + vendor +
                            ". Swipe away to destroy and re-start", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Shown as returned by whichever SDK the data service reports as active.
        String deviceIdTime = Application.getDataService().getActiveSdk().getClientIdentifier();
        TextView tvDeviceIdTime = (TextView) findViewById(R.id.tvDeviceIdTime);
        tvDeviceIdTime.setText(deviceIdTime);

        monsterSwitch = (Switch) findViewById(R.id.switchMonster);
        // The switch is seeded from the stored preference before its listener is attached, so this
        // initial state does not call setMonsterVisible.
        monsterSwitch.setChecked(PreferencesManager.getInstance().isMonsterEnabled());
        monsterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setMonsterVisible(SettingsActivity.this, isChecked);
            }
        });

        TextView monsterVisibility = (TextView) findViewById(R.id.tvMonsterVisibility);
        monsterVisibility.setClickable(true);
        monsterVisibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the label flips the switch and then applies its new state.
                monsterSwitch.toggle();
                setMonsterVisible(SettingsActivity.this, monsterSwitch.isChecked());
            }
        });

        holidaysSwitch = (Switch) findViewById(R.id.switchHolidaysMode);
        // The holiday switch and its label are hidden but still wired; the switch is seeded from
        // the preference, which defaults to true.
        holidaysSwitch.setVisibility(View.GONE);
        holidaysSwitch.setChecked(PreferencesManager.getInstance().getPreferences().
                getBoolean("pref_holidays_mode", true));
        holidaysSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setHolidayMode(SettingsActivity.this, isChecked);
            }
        });

        TextView holidayMode = (TextView) findViewById(R.id.tvHolidayMode);
        holidayMode.setVisibility(View.GONE);
        holidayMode.setClickable(true);
        holidayMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holidaysSwitch.toggle();
                setHolidayMode(SettingsActivity.this, holidaysSwitch.isChecked());
            }
        });
    }

    /**
     * Both branches log an event and store the preference. Turning on saves the preference before
     * showing the monster; turning off hides it before saving.
     */
    public static void setMonsterVisible(SettingsActivity activity, boolean visible) {
        if (activity.monsterController == null) {
            activity.monsterController = new MonsterController();
        }
        if (visible) {
            Analytics.INSTANCE.trackEvent("monster_visibility", "turned_monster_on");
            PreferencesManager.getInstance().setMonsterEnabled(true);
            activity.monsterController.show();
        } else {
            Analytics.INSTANCE.trackEvent("monster_visibility", "turned_monster_off", "using_the_switch");
            activity.monsterController.hide();
            PreferencesManager.getInstance().setMonsterEnabled(false);
        }
    }

    /**
     * Saves the new mode, then reads it back. SharedPreferences.apply updates the in-memory values
     * at once, so the read sees the value just written.
     */
    public static void setHolidayMode(SettingsActivity activity, boolean holidaysMode) {
        if (holidaysMode) {
            Analytics.INSTANCE.trackEvent("holiday_mode", "holidays_on");
        } else {
            Analytics.INSTANCE.trackEvent("holiday_mode", "holidays_off");
        }
        PreferencesManager.getInstance().getPreferences().edit()
                .putBoolean("pref_holidays_mode", holidaysMode).apply();
        if (PreferencesManager.getInstance().getPreferences().
                getBoolean("pref_holidays_mode", true)) {
            Calendar now = Calendar.getInstance();
            int month = now.get(Calendar.MONTH);
            int day = now.get(Calendar.DAY_OF_MONTH);
            // The holiday window runs from 18 December to 7 January inclusive and spans the year
            // end: 7 January passes, while 8 January and 17 December do not. Calendar.MONTH is
            // compared with Calendar constants, so its zero-based numbering needs no offset.
            boolean christmas = month == Calendar.DECEMBER && day >= 18
                    || month == Calendar.JANUARY && day <= 7;
            if (christmas) {
                final View content = activity.getWindow().
                        getDecorView().findViewById(android.R.id.content);
                // With no overlay yet, a GlobalLayoutAnimationStarter is registered as a layout
                // listener on the content view's tree; otherwise the existing overlay is shown
                // again.
                if (content != null) {
                    AnimationOverlay overlay = activity.animationOverlay;
                    if (overlay == null) {
                        content.getViewTreeObserver().addOnGlobalLayoutListener(
                                new GlobalLayoutAnimationStarter(activity, content));
                    } else {
                        overlay.show();
                    }
                }
            }
        } else {
            AnimationOverlay overlay = activity.animationOverlay;
            if (overlay != null) {
                // stop every animation and take its view off the screen
                for (OverlayItem item : overlay.items) {
                    for (ValueAnimator animator : item.animators) {
                        animator.setRepeatCount(0);
                        animator.end();
                    }
                    overlay.container.removeView(item.view);
                }
                // After each item's animators are ended and its view is removed, clearing the list
                // leaves the overlay object in place but empty.
                overlay.items.clear();
            }
        }
    }
}
