/*
 * Pairs a TextView with the PreferencesManager.MapFilter it stands for, keeping both in public
 * fields.
 */
package app.model;

import android.widget.TextView;

import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;

public class MapFilterView {
    public TextView view;
    public PreferencesManager.MapFilter filter;

    public MapFilterView(TextView view, PreferencesManager.MapFilter filter) {
        this.view = view;
        this.filter = filter;
    }
}
