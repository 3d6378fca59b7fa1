/*
 * Handles the got-it button of the data usage dialog: it logs the choice and, only when the
 * checkbox is ticked, marks the dialog as seen under the same preference key the check-usage
 * button uses.
 */
package app.map;

import android.view.View;
import android.widget.CheckBox;

import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;

public class MonsterDialogGotItListener implements View.OnClickListener {
    public final CheckBox checkBox;

    public MonsterDialogGotItListener(SpeedTestFragment owner, CheckBox checkBox) {
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        Analytics.INSTANCE.trackEvent("speedtest_fragment", "monster_dialog_data_usage", "got_it");
        // Unlike the check-usage button, no navigation follows here.
        if (checkBox.isChecked()) {
            PreferencesManager preferencesManager = PreferencesManager.getInstance();
            preferencesManager.markDialogSeen("pref_monster_dialog_data_usage");
        }
    }
}
