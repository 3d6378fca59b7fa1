/*
 * Runs when a chooser slot's dismiss animation ends. The app held in the activity's drag slot goes
 * back to the chooseable list, the animated view is hidden, and both the drag slot and this slot
 * are emptied.
 */
package app.main.listeners;

import android.view.View;

import app.callbacks.AnimationEndCallback;

import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;

public class AppChooserDismissAnimationListener implements AnimationEndCallback {

    public final AppChooserActivity.AppSlot host;
    public final View view;

    public AppChooserDismissAnimationListener(AppChooserActivity.AppSlot host, View view) {
        this.host = host;
        this.view = view;
    }

    @Override
    public void onAnimationEnd() {
        AppChooserActivity.addChooseableApp(host.activity, host.activity.dragSlot.app);
        view.setVisibility(View.GONE);
        host.activity.dragSlot.bindApp(null);
        host.activity.dragSlot.markChosen(null);
        host.app = null;
    }
}
