/*
 * When a slot's show animation ends, the slot's root view becomes visible and the animated view
 * passed in is hidden, so only the slot itself stays on screen.
 */
package app.main.listeners;

import android.view.View;

import app.callbacks.AnimationEndCallback;

import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;

public class AppChooserShowAnimationListener implements AnimationEndCallback {

    public final AppChooserActivity.AppSlot host;
    public final View view;

    public AppChooserShowAnimationListener(AppChooserActivity.AppSlot host, View view) {
        this.host = host;
        this.view = view;
    }

    @Override
    public void onAnimationEnd() {
        host.root.setVisibility(View.VISIBLE);
        view.setVisibility(View.GONE);
    }
}
