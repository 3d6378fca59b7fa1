/*
 * Gives telephony listeners a shared lifecycle. start fetches the device's telephony managers,
 * builds a listener for each on a dedicated handler thread and subscribes it to the subclass's
 * event flag. stop unsubscribes them and lets subclasses release per-manager state. The running
 * flag turns a repeated start or stop into a no-op until the opposite call is made.
 */
package app.measure.phone;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import app.sdk.helpers.AppContextHolder;
import app.telephony.Task;

public abstract class PhoneMonitorBase implements ContinuousMonitor {

  public List<TelephonyManager> managers = new ArrayList<>();
  public final Map<TelephonyManager, PhoneStateListener> listeners = new HashMap<>();
  /**
   * Named by the subclass and started by the constructor, so a freshly built monitor has a live
   * looper.
   */
  public HandlerThread thread = new HandlerThread(getName());
  public final AtomicBoolean running = new AtomicBoolean(false);

  public PhoneMonitorBase() {
    thread.start();
  }

  public abstract String getName();

  public abstract int getEventFlag();

  public abstract PhoneStateListener createListener(TelephonyManager manager);

  public abstract void cleanup(TelephonyManager manager);

  @Override
  public void start() {
    if (running.compareAndSet(false, true)) {

      managers = Task.INSTANCE.getTelephonyManagers(AppContextHolder.appContext);

      // Once stop has quit the thread, getLooper returns null, so a restart needs a new thread.
      if (thread.getLooper() == null) {
        thread = new HandlerThread(getName());
        thread.start();
      }
      // Listeners are built on this thread, so the no-argument PhoneStateListener constructor
      // binds their callbacks to its looper.
      Handler handler = new Handler(thread.getLooper());
      handler.post(new Runnable() {
        @Override
        public void run() {
          for (TelephonyManager manager : managers) {
            PhoneStateListener listener = createListener(manager);

            if (listener == null) continue;

            manager.listen(listener, getEventFlag());

            listeners.put(manager, listener);
          }
        }
      });
    } else {
      getName();
    }
  }

  @Override
  public void stop() {
    if (running.compareAndSet(true, false)) {
      // quitSafely exists only from API 18; below that the thread keeps running and is reused on
      // the next start.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && thread != null) {
        thread.quitSafely();
      }

      for (Map.Entry<TelephonyManager, PhoneStateListener> entry : listeners.entrySet()) {
        TelephonyManager manager = entry.getKey();
        PhoneStateListener listener = entry.getValue();
        if (manager != null && listener != null) {
          // LISTEN_NONE drops every subscription of this listener before cleanup runs for the
          // manager.
          manager.listen(listener, PhoneStateListener.LISTEN_NONE);
        }
        if (manager != null) {
          cleanup(manager);
        }
      }
      listeners.clear();
    } else {
      getName();
    }
  }
}
