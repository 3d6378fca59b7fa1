/*
 * Click listener that sends the tap on to ActivityNavigator.navigate, using the activity of the
 * map fragment it was built with.
 */
package app.map;

import android.view.View;

import app.network.format.ActivityNavigator;

public class ActivityCallClickListener implements View.OnClickListener {
    public final MapFragment owner;

    public ActivityCallClickListener(MapFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Navigation receives whatever getActivity() returns at click time.
        ActivityNavigator.navigate(owner.getActivity());
    }
}
