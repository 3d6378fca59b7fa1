/*
 * Implements ConnectionSettingsListener and keeps a WelcomeRouter in a field named state.
 */
package app.welcome;

import app.remoteconfig.ConnectionSettingsListener;

public class WelcomeStateHolder implements ConnectionSettingsListener {

    public final WelcomeRouter state;

    public WelcomeStateHolder(WelcomeRouter state) {
        this.state = state;
    }
}
