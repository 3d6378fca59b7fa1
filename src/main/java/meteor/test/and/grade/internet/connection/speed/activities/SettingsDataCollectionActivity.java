/*
 * Shows the user's consent to data collection as one switch and changes it, in one of two roles
 * chosen by the launching intent. When opened from the consent flow, turning the switch off only
 * hands the choice back as an activity result. When opened from settings, it writes the
 * preference, disables the active SDK and, outside variant B, binds a service connection that
 * carries the off value. Turning the switch on opens a non-cancelable agreement dialog whose agree
 * button goes to GdprConsentClickListener. Any binding made here is undone in onDestroy.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.network.format.ActivityNavigator;
import meteor.test.and.grade.internet.connection.speed.settings.ConnectionSettings;
import meteor.test.and.grade.internet.connection.speed.services.BaseServiceConnection;
import meteor.test.and.grade.internet.connection.speed.services.DataCollectionServiceConnection;
import app.main.listeners.GdprConsentClickListener;
import app.main.listeners.BaseActivity;
import app.main.listeners.SettingsDataCollectionCallback;

import search.ui.AppComponents;
import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.Switch;
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;

import app.sdk.helpers.AppContextHolder;

import org.koin.java.KoinJavaComponent;

public class SettingsDataCollectionActivity extends BaseActivity {

    public Toolbar toolbar;
    public TextView contributionTitle;
    public Switch collectionSwitch;
    /**
     * Both flags come from intent extras in onCreate and default to false when an extra is absent.
     */
    public boolean fromGdprAgreement = false;
    public boolean dataCollectionEnabled;
    /**
     * Created only when consent is turned off from settings outside variant B; onDestroy unbinds
     * it.
     */
    public DataCollectionServiceConnection collectionService;

    /**
     * Builds the launch intent; onCreate reads the two extras back under the same keys.
     */
    public static Intent createIntent(Context context, boolean fromGdpr, boolean gdprState) {
        Intent intent = new Intent(context, SettingsDataCollectionActivity.class);
        intent.putExtra("EXTRAS_FROM_GDPR_AGREEMENT", fromGdpr);
        intent.putExtra("EXTRAS_GDPR_STATE", gdprState);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_data_collection);

        fromGdprAgreement = getIntent().getBooleanExtra("EXTRAS_FROM_GDPR_AGREEMENT", false);
        dataCollectionEnabled = getIntent().getBooleanExtra("EXTRAS_GDPR_STATE", false);

        /*-- TOOLBAR --*/
        toolbar = (Toolbar) findViewById(R.id.toolbarDataCollectionSettingsActivity);
        toolbar.setTitle(getString(R.string.data_collection_programme));
        setSupportActionBar(toolbar);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            AppContextHolder.printException("SettingsDataCollectionA", e);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        collectionSwitch = (Switch) findViewById(R.id.swDataCollection);
        // The switch is seeded before its listener is attached, so the initial state opens no
        // dialog and logs no event.
        collectionSwitch.setChecked(dataCollectionEnabled);
        collectionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean enabled) {
                // Turning on leaves dataCollectionEnabled unchanged here; the dialog is shown and
                // the call returns at once.
                if (enabled) {
                    showAgreementDialog(SettingsDataCollectionActivity.this);
                } else {
                    dataCollectionEnabled = enabled;
                    if (fromGdprAgreement) {
                        // The launching intent is reused as the result, carrying
                        // EXTRAS_GDPR_RESULT as false, for the caller to read once this screen
                        // finishes.
                        Intent resultIntent = getIntent();
                        resultIntent.putExtra("EXTRAS_GDPR_RESULT", dataCollectionEnabled);
                        setResult(RESULT_OK, resultIntent);
                    } else {
                        AppComponents controller = Application.getDataService();
                        controller.preferencesManager.getPreferences().edit()
                                .putBoolean("pref_has_user_agreed_to_collect_data", false).apply();
                        controller.getActiveSdk().disableSdk();
                        if (!KoinJavaComponent.get(ConnectionSettings.class).isVariantB()) {
                            SettingsDataCollectionActivity activity = SettingsDataCollectionActivity.this;
                            int value = PreferencesManager.DataCollection.OFF.getValue();
                            activity.collectionService = new DataCollectionServiceConnection(
                                    new SettingsDataCollectionCallback(activity, value));
                            activity.collectionService.bind(activity);
                        }
                    }
                }
                String enableDisable = enabled ? "enable" : "disable";
                // When enabling, dataCollectionEnabled still holds its old value because the
                // dialog has not been answered. Turning on from off logs "enable" with 0, turning
                // off logs "disable" with 0, and 2 appears only when the field is already true.
                int switchState = dataCollectionEnabled ? 2 : 0;
                Analytics.INSTANCE.trackEvent("settings_data_collection_activity",
                        "data_Collection", enableDisable, switchState);
            }
        });

        contributionTitle = (TextView) findViewById(R.id.tvDataContributionTitle);
        contributionTitle.setClickable(true);
        contributionTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                collectionSwitch.toggle();
            }
        });
    }

    public static void showAgreementDialog(final SettingsDataCollectionActivity activity) {
        LayoutInflater li = LayoutInflater.from(activity);
        // A null root is passed because the dialog takes the view; the annotation silences the
        // lint warning for that.
        @SuppressLint("InflateParams") View promptsView = li.inflate(R.layout.activity_agreement, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setView(promptsView);

        int marginBottom = (int) activity.getResources().getDimension(R.dimen.margin_bottom);

        // Adds the margin_bottom dimension to the view's existing bottom padding and keeps the
        // other three sides.
        promptsView.setPadding(promptsView.getPaddingLeft(), promptsView.getPaddingTop(),
                promptsView.getPaddingRight(), promptsView.getPaddingBottom() + marginBottom);

        TextView description = (TextView) promptsView.findViewById(R.id.descriptionAgreement);
        description.setMovementMethod(LinkMovementMethod.getInstance());

        String descriptionString = activity.getString(R.string.descriptionAgreement);

        // remove the link
        descriptionString = descriptionString.replace(
                "<a href=internal:com.staircase3.raltatia.activities.SettingsActivity>", "");
        // drop the closing tag of the removed link
        descriptionString = descriptionString.replace("</a>.<br/>", ".<br/>");

        // interpret HTML
        Spanned descriptionInterpreted = ActivityNavigator.fromHtml(descriptionString);
        description.setText(descriptionInterpreted);
        description.setMovementMethod(LinkMovementMethod.getInstance());

        // The back button and touches outside the dialog can't dismiss it.
        alertDialog.setCancelable(false);

        promptsView.findViewById(R.id.buttonAgree).setOnClickListener(
                new GdprConsentClickListener(activity, alertDialog));
        alertDialog.show();
    }

    @Override
    public void onDestroy() {
        BaseServiceConnection collectionService = this.collectionService;
        if (collectionService != null) {
            // Unbinds only while the connection reports being bound, then clears the flag so a
            // second pass can't unbind again; this runs before super.onDestroy.
            if (collectionService.isBound) {
                unbindService(collectionService);
                collectionService.isBound = false;
            }
        }
        super.onDestroy();
    }
}
