package n.c.a.q.schedule;

/**
 * Wakes any thread waiting on the task's lock. The screenOn value is ignored.
 */
public class ScreenWakeNotifier implements ScreenStateListener {
   public final WakeLoopTask wakeTask;
   
   public ScreenWakeNotifier(WakeLoopTask wakeTask) {
      this.wakeTask = wakeTask;
   }
   
   @Override
   public void onScreenChanged(boolean screenOn) {
      WakeLoopTask task = this.wakeTask;
      // wakes the loop that waits for the screen to turn on
      synchronized (task.lock) {
         task.lock.notifyAll();
      }
   }
}
