package n.c.a.q.schedule;

import android.content.Context;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes screen changes on to the registered listeners. It also holds the shared receiver and
 * PowerManager.
 */
public class ScreenStateDispatcher implements ScreenStateListener {
   public ScreenReceiver screenReceiver;
   public PowerManager powerManager;
   public final List<ScreenStateListener> listeners = new ArrayList<>();
   public Context context;
   
   public ScreenStateDispatcher(Context context) {
      this.context = context;
      this.powerManager = (PowerManager) context.getSystemService("power");
   }
   
   @Override
   public void onScreenChanged(boolean screenOn) {
      // The lock is held during iteration. A listener that changes this list from inside the
      // callback would cause a ConcurrentModificationException.
      synchronized (this.listeners) {
         for (ScreenStateListener listener : this.listeners) {
            listener.onScreenChanged(screenOn);
         }
      }
   }
}
