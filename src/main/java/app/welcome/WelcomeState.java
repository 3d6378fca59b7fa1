/*
 * Holds the context, preferences manager and remote config dependencies that WelcomeRouter reads
 * to choose the starting route.
 */
package app.welcome;

import android.content.Context;

import search.ui.AppComponents;
import app.remoteconfig.RemoteConfigDependencies;
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;

public class WelcomeState {

    public final RemoteConfigDependencies sessionState;
    public final Context context;
    public final PreferencesManager preferences;

    public WelcomeState(Context context, PreferencesManager preferences, AppComponents appComponents, RemoteConfigDependencies state) {
        this.context = context;
        this.preferences = preferences;
        this.sessionState = state;

    }
}
