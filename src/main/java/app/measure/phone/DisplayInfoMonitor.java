/*
 * Watches display-info changes from each telephony manager and keeps the latest value, with its
 * arrival time, in one shared result object. Updates happen only while the device state reports
 * enabled. The base class asks createListener for one listener per manager and subscribes it to
 * the flag from getEventFlag.
 */
package app.measure.phone;

import android.annotation.SuppressLint;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.measurements.base.TelephonyDisplayInfoMeasurementResult;

import app.device.DeviceState;

public class DisplayInfoMonitor extends PhoneMonitorBase {

  public static final class InstanceHolder {
    /**
     * Eagerly built singleton; building it starts the base class's background thread.
     */
    public static final DisplayInfoMonitor instance = new DisplayInfoMonitor();
  }

  public DeviceState checker = DeviceState.Holder.INSTANCE;

  public DisplayInfoMonitor() {
    super();
  }

  @Override
  public String getName() {
    return "TelephonyDisplayInfoMonitor";
  }

  @Override
  public int getEventFlag() {
    return PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED;
  }

  @Override
  public PhoneStateListener createListener(TelephonyManager manager) {
    String transform = "getPhoneStateListenerForTelephonyManager() called with: " +
        "telephonyManager = [" + manager + "]";

    // When disabled at start, no listener is returned and the base class skips this manager.
    if (!checker.isEnabled()) return null;

    return new PhoneStateListener() {
      @Override
      @SuppressLint("MissingPermission")
      public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
        // Checked again on each event, so updates stop while disabled even though the listener
        // stays registered.
        if (!checker.isEnabled()) return;
        String transform = "onDisplayInfoChanged - " + telephonyDisplayInfo;
        super.onDisplayInfoChanged(telephonyDisplayInfo);
        // The result is created lazily and shared by every manager's listener, so the last event
        // from any subscription wins.
        if (TelephonyDisplayInfoMeasurementResult.instance == null) {
          TelephonyDisplayInfoMeasurementResult.instance = new TelephonyDisplayInfoMeasurementResult();
        }
        TelephonyDisplayInfoMeasurementResult result = TelephonyDisplayInfoMeasurementResult.instance;
        String update = "updateTelephonyDisplayInfo() called with: telephonyDisplayInfo = ["
            + telephonyDisplayInfo + "]";
        result.displayInfo = telephonyDisplayInfo;
        result.updateTime = System.currentTimeMillis();
      }
    };
  }

  @Override
  public void cleanup(TelephonyManager manager) {
  }
}
