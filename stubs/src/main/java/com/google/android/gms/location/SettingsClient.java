package com.google.android.gms.location;

import android.content.Context;

/**
 * Stand-in for the fused location API's SettingsClient (play-services-location, not served here): the
 * code only builds one, so it has no checks.
 */
public class SettingsClient {
    public SettingsClient(Context context) {
    }
}
