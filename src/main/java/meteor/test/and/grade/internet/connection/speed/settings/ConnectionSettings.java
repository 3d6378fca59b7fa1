package meteor.test.and.grade.internet.connection.speed.settings;

import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;

/**
 * The selected collection SDK and speed-test flow, read from the preferences on every call. The
 * settings screen's hidden toggle stores 101 (variant B) or -2 (variant A) under KEY_SDK_PICKED.
 */
public class ConnectionSettings {

    public static final String KEY_SDK_PICKED = "pref_sdk_picked_int";
    /** Picked values from this one up are variant B; nothing stored is variant A. */
    public static final int VARIANT_B_FROM = 50;

    public final PreferencesManager preferences;

    public ConnectionSettings(PreferencesManager preferences) {
        this.preferences = preferences;
    }

    public boolean isVariantB() {
        return preferences.getPreferences().getInt(KEY_SDK_PICKED, 0) >= VARIANT_B_FROM;
    }

    /** Variant B runs the task-based SDK (NEW_SDK), variant A the routine-based one (OLD_SDK). */
    public boolean isNewSdkEnabled() {
        return isVariantB();
    }

    /** The new speed-test flow runs on the task-based SDK, so it follows the SDK choice. */
    public boolean isNewFlowEnabled() {
        return isNewSdkEnabled();
    }

    /** The SdkVersion variant of the selected SDK: 0 routine-based, 1 task-based. */
    public int getSdkVersion() {
        return isNewSdkEnabled() ? 1 : 0;
    }
}
