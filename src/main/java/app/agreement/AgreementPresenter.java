/*
 * Holds the preferences, app components and executor for the agreement flow, and stores that the
 * agreement screen was seen.
 */
package app.agreement;

import java.util.concurrent.Executor;

import search.ui.AppComponents;
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;

public class AgreementPresenter {

    public PreferencesManager preferences;
    public AppComponents sessionManager;
    public Executor executor;

    public boolean seen;

    public AgreementPresenter(PreferencesManager preferences, AppComponents sessionManager, Executor executor) {
        // Starts true; AgreementTracker reads this flag to pick which analytics event it sends.
        this.seen = true;
        this.preferences = preferences;
        this.sessionManager = sessionManager;
        this.executor = executor;
    }

    public void markAgreementSeen() {
        // apply() commits the edit without blocking the caller.
        preferences.getPreferences().edit().putBoolean("pref_has_user_seen_agreement_activity", true).apply();
    }
}
