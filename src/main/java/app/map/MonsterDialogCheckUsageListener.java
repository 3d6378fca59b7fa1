/*
 * Handles the check-usage button of the data usage dialog: it logs the choice, records the dialog
 * as seen when the checkbox is ticked, and then opens the data usage screen through
 * ActivityNavigator.
 */
package app.map;

import android.view.View;
import android.widget.CheckBox;

import app.network.format.ActivityNavigator;

import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;

public class MonsterDialogCheckUsageListener implements View.OnClickListener {
    public final SpeedTestFragment owner;
    public final CheckBox checkBox;

    public MonsterDialogCheckUsageListener(SpeedTestFragment owner, CheckBox checkBox) {
        this.owner = owner;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        Analytics.INSTANCE
                .trackEvent("speedtest_fragment", "monster_dialog_data_usage", "check_usage");
        // With the box unticked nothing is recorded, and only the navigation happens.
        if (checkBox.isChecked()) {
            PreferencesManager preferencesManager = PreferencesManager.getInstance();
            preferencesManager.markDialogSeen("pref_monster_dialog_data_usage");
        }

        ActivityNavigator.openDataUsage(owner.getContext());
    }
}
