package app.map;

import android.app.Activity;

import com.raltatia.datacollection.measurements.speedtest.SpeedTestState;

import app.speedtest.SpeedTestListenerContract;
import app.model.SpeedTestResult;
import app.network.format.ConnectionLabels;
import meteor.test.and.grade.internet.connection.speed.models.NetworkConnectionType;

import androidx.fragment.app.Fragment;

import app.ui.SpeedTestUiResult;

/**
 * Gets speed test progress off the UI thread and forwards it to the owning fragment on the UI
 * thread.
 */
public class SpeedTestStateListener implements SpeedTestListenerContract.SpeedTestListener {
    public final SpeedTestFragment owner;

    public SpeedTestStateListener(SpeedTestFragment owner) {
        this.owner = owner;
    }

    @Override
    public Fragment getFragment() {
        return owner;
    }

    @Override
    public void onTestCleared() {
        owner.showErrorSnackbar();
        owner.resetToStart();
    }

    /**
     * Runs on the UI thread. Connection fields are filled only when a snapshot exists, and the
     * result is saved when the state turns JUST_COMPLETED.
     */
    public void updateResult(SpeedTestUiResult result, Activity currentActivity, SpeedTestState status) {
        SpeedTestResult speedTestResult = new SpeedTestResult(result);

        if (owner.getNetworkUiState() != null) {
            String label = ConnectionLabels.INSTANCE.getConnectionLabel(currentActivity, owner.getNetworkUiState());

            speedTestResult.networkType = owner.getNetworkUiState().networkType;

            // Stored as the SDK counts it: 1 Wi-Fi, 0 mobile.
            speedTestResult.connectionType = owner.getNetworkUiState().connectionType == NetworkConnectionType.WIFI ? 1 : 0;

            speedTestResult.name = label;
        }

        // Progress can still arrive once the test has completed, with the completed state again;
        // the result is saved once, on the change into it.
        boolean justCompleted = status == SpeedTestState.JUST_COMPLETED && owner.getSpeedTestState() != SpeedTestState.JUST_COMPLETED;

        owner.updateUi(speedTestResult, status);

        if (justCompleted) {
            owner.saveResult();
        }
    }

    @Override
    public void onNewValue3(final SpeedTestState status, final SpeedTestUiResult result) {
        Activity currentActivity = owner.getActivity();
        // Updates are dropped when no activity is attached.
        if (currentActivity != null) {
            currentActivity.runOnUiThread(() -> updateResult(result, currentActivity, status));
        }
    }
}
