package app.map;

import android.view.View;

public class StopTestClickListener implements View.OnClickListener {
    public final SpeedTestFragment owner;

    public StopTestClickListener(SpeedTestFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Stopping the test goes through the same data usage prompt.
        owner.showDataUsagePrompt();
    }
}
