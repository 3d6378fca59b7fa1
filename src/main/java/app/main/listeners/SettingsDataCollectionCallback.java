package app.main.listeners;

import app.results.ResultCallback;

import meteor.test.and.grade.internet.connection.speed.activities.SettingsDataCollectionActivity;

/**
 * Holds the settings activity together with the request code this result belongs to.
 */
public class SettingsDataCollectionCallback implements ResultCallback<n.c.a.k.d> {

    public final SettingsDataCollectionActivity activity;
    public final int requestCode;

    public SettingsDataCollectionCallback(SettingsDataCollectionActivity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }
}
