/*
 * Subscribes each telephony manager to signal-strength changes and forwards every reading, with
 * its manager, to SignalStrengthHandler. On stop, cleanup shuts down the executor held in that
 * manager's result.
 */
package app.measure.phone;

import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.measurements.base.SignalStrengthMeasurementResult;

import java.util.concurrent.TimeUnit;

import app.measurement.collect.SignalStrengthHandler;

public class SignalStrengthMonitor extends PhoneMonitorBase {

  public static final class InstanceHolder {
    public static final SignalStrengthMonitor instance = new SignalStrengthMonitor();
  }

  public SignalStrengthMonitor() {
    super();
  }

  @Override
  public String getName() {
    return "SignalStrengthMonitor";
  }

  @Override
  public int getEventFlag() {
    return PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;
  }

  @Override
  public PhoneStateListener createListener(TelephonyManager manager) {
    return new PhoneStateListener() {
      @Override
      public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        String from_thread = "onSignalStrengthsChanged() called with: signalStrength = ["
            + signalStrength
            + "] From thread: "
            + Thread.currentThread().getId()
            + " isMainThread ["
            + (Looper.myLooper() == Looper.getMainLooper())
            + "]";
        SignalStrengthHandler.handleSignalStrengthChange(signalStrength, manager);
      }
    };
  }

  @Override
  public void cleanup(TelephonyManager manager) {
    SignalStrengthMeasurementResult result = SignalStrengthHandler.fetchResult(manager);
    // Runs under the result's lock, so code that synchronizes on the same lock waits until the
    // shutdown ends.
    synchronized (result.lock) {
      if (result.executor != null) {
        result.executor.shutdown();
        try {
          // Pending tasks get five seconds to finish. If they have not, running ones are
          // interrupted and a second five-second wait follows, so each manager can delay stop by
          // about ten seconds.
          if (!result.executor.awaitTermination(5, TimeUnit.SECONDS)) {
            result.executor.shutdownNow();
            result.executor.awaitTermination(5, TimeUnit.SECONDS);
          }
        } catch (InterruptedException e) {
          // An interrupt during either wait skips straight to a forced shutdown.
          result.executor.shutdownNow();
        }
      }
    }
  }
}
