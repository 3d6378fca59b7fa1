/*
 * Shows the settings screen for the rate-your-experience programme. Its single switch starts from
 * the stored "pref_is_meteoric_experience_on" flag, defaulting to off, and sends each change to
 * PreferencesManager.setMeteoricExperienceOn. Tapping the title toggles the same switch, and the
 * toolbar's up arrow closes the screen.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.main.listeners.BaseActivity;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.Switch;
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;

import app.sdk.helpers.AppContextHolder;

/**
 * Settings activity for "Rate your experience" program
 */

public class SettingsMeteoricExperienceActivity extends BaseActivity {
    private static final String LOG_TAG = SettingsMeteoricExperienceActivity.class.getSimpleName();

    public Toolbar toolbar;
    public TextView rateExperienceTitle;
    public Switch meteoricExperienceSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_meteoric_experience);

        // Create toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbarMeteoricExperience);
        toolbar.setTitle(getString(R.string.meteor_grading_programme));

        setSupportActionBar(toolbar);

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            AppContextHolder.printException(LOG_TAG, e);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });

        meteoricExperienceSwitch = (Switch) findViewById(R.id.swMeteoricExperience);
        // Seeded before the listener is attached, so restoring the stored value does not call
        // setMeteoricExperienceOn.
        meteoricExperienceSwitch.setChecked(PreferencesManager.getInstance().getPreferences().getBoolean("pref_is_meteoric_experience_on", false));
        meteoricExperienceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                PreferencesManager.getInstance().setMeteoricExperienceOn(isChecked);
            }
        });
        rateExperienceTitle = (TextView) findViewById(R.id.tvRateExperienceTitle);
        rateExperienceTitle.setClickable(true);
        rateExperienceTitle.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Toggling fires the switch's change listener, so tapping the title saves the
                // setting in the same way as tapping the switch.
                meteoricExperienceSwitch.toggle();
            }
        });
    }
}
