package app.map;

import android.view.View;

/**
 * Click listener that resets the speed test of the given {@link SpeedTestFragment}.
 */
public class ResultClickListener implements View.OnClickListener {

    public final SpeedTestFragment activity;

    public ResultClickListener(SpeedTestFragment activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
                activity.resetToStart();
    }
}
