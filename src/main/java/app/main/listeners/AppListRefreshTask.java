/*
 * Adds each installed app that is not among the preselected apps to the chooser as a chooseable
 * entry.
 */
package app.main.listeners;

import java.util.ArrayList;
import java.util.List;

import app.model.AppChoiceLoader;

import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;

public class AppListRefreshTask implements Runnable {

    public final AppChooserActivity activity;

    public AppListRefreshTask(AppChooserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The loop runs over a copy, so changes to installedApps during the loop cannot break the
        // iteration.
        List<AppChoiceLoader> apps = new ArrayList<>(activity.installedApps);
        for (AppChoiceLoader app : apps) {
            if (!activity.preselectedApps.contains(app)) {
                AppChooserActivity.addChooseableApp(activity, app);
            }
        }
    }
}
