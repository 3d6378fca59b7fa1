package app.map;

import android.view.View;

public class ToggleRecordingClickListener implements View.OnClickListener {
    public final SpeedTestFragment owner;

    public ToggleRecordingClickListener(SpeedTestFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Runs the start flow (data usage prompt or the test) when no permission is missing, or when
        // shouldAskPhoneStatePermission returns false; otherwise the start dialog is shown.
        if (!owner.isPermissionMissing() || !owner.shouldAskPhoneStatePermission()) {
            owner.runStartFlow();
        } else {
            owner.showStartDialog();
        }
    }
}
