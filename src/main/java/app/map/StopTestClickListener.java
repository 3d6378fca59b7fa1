package app.map;

import android.view.View;

public class StopTestClickListener implements View.OnClickListener {
    public final SpeedTestFragment owner;

    public StopTestClickListener(SpeedTestFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Starting again goes through the same start flow (data usage prompt or the test).
        owner.runStartFlow();
    }
}
