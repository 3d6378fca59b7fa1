/*
 * Subscribes each telephony manager to service-state changes and hands every new state, together
 * with the manager it came from, to SignalStateHandler. It keeps no state of its own, so cleanup
 * has nothing to release.
 */
package app.measure.phone;

import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import app.measurement.collect.SignalStateHandler;

public class ServiceStateMonitor extends PhoneMonitorBase {

  public static final class InstanceHolder {
    public static final ServiceStateMonitor instance = new ServiceStateMonitor();
  }

  public ServiceStateMonitor() {
    super();
  }

  @Override
  public String getName() {
    return "ServiceStateMonitor";
  }

  @Override
  public int getEventFlag() {
    return PhoneStateListener.LISTEN_SERVICE_STATE;
  }

  @Override
  public PhoneStateListener createListener(TelephonyManager manager) {
    // The manager is captured so the handler can tell which of several managers reported the
    // change.
    return new PhoneStateListener() {
      @Override
      public void onServiceStateChanged(ServiceState serviceState) {
        String from_thread = "onServiceStateChanged() called with: serviceState = ["
            + serviceState
            + "] From thread: "
            + Thread.currentThread().getId()
            + " isMainThread ["
            + (Looper.myLooper() == Looper.getMainLooper())
            + "]";

        SignalStateHandler.handleServiceStateChange(serviceState, manager);
      }
    };
  }

  @Override
  public void cleanup(TelephonyManager manager) {
  }
}
