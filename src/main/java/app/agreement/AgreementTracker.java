/*
 * Sends one analytics event describing the data-collection choice, picking its label from this
 * tracker's dataCollectionEnabled flag and the presenter's seen flag.
 */
package app.agreement;

import meteor.test.and.grade.internet.connection.speed.utils.Analytics;

public class AgreementTracker {

    public AgreementListener view;
    public AgreementPresenter settings;
    public Analytics analytics;

    public boolean dataCollectionEnabled;

    public AgreementTracker(AgreementListener view, AgreementPresenter settings, Analytics analytics) {
        // Starts false, so a new tracker reports the enabled-with-agreement event until this is
        // set.
        this.dataCollectionEnabled = false;
        this.view = view;
        this.settings = settings;
        this.analytics = analytics;
    }

    /**
     * Each call sends one event: enabled-with-agreement when the flag is false,
     * disabled-from-settings when it is true and the presenter is unseen, otherwise kept-enabled.
     */
    public void trackAgreementChoice() {
        if (!dataCollectionEnabled) {
            analytics.trackEvent("agreement_activity", "data_collection_enabled_with_agreement");
        } else if (!settings.seen) {
            analytics.trackEvent("agreement_activity", "data_collection_disabled_from_settings");
        } else {
            analytics.trackEvent("agreement_activity", "data_collection_kept_enabled_from_settings");
        }
    }
}
