/*
 * Click listener for the speed test screen's add-more control: it logs an analytics event and then
 * opens the app chooser screen, expecting a result back.
 */
package app.map;

import android.content.Intent;
import android.view.View;

import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;

public class AddMoreAppsClickListener implements View.OnClickListener {
    public final SpeedTestFragment owner;

    public AddMoreAppsClickListener(SpeedTestFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Analytics.INSTANCE.trackEvent("speedtest_fragment", "clicked_add_more_text_button");
        // Request code 0 is the value the fragment's onActivityResult receives with the chooser's
        // reply.
        owner.startActivityForResult(new Intent(owner.getContext(), AppChooserActivity.class), 0);
    }
}
