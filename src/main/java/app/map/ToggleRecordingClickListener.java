package app.map;

import android.view.View;

public class ToggleRecordingClickListener implements View.OnClickListener {
    public final SpeedTestFragment owner;

    public ToggleRecordingClickListener(SpeedTestFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Shows the data usage prompt when no permission is missing, or when
        // askForPhoneStatePermission returns false; otherwise the start dialog is shown.
        if (!SpeedTestFragment.isPermissionMissingFor(owner) || !owner.askForPhoneStatePermission()) {
            owner.showDataUsagePrompt();
        } else {
            owner.showStartDialog();
        }
    }
}
