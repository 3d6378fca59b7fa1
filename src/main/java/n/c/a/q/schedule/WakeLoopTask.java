package n.c.a.q.schedule;

import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.raltatia.datacollection.schedules.ScheduleManager;
import com.raltatia.datacollection.schedules.timebased.PeriodicJobService;

import sdk.data.collection.util.SendUtils;
import app.routine.RoutineManager;

/**
 * Runs periodic tasks while the device is interactive and blocks while it is not. It stops once
 * sending is disabled or the task is cancelled.
 */
public class WakeLoopTask extends AsyncTask<Void, Void, Void> {
   public JobRef jobState;
   public final ScreenStateDispatcher dispatcher;
   public long intervalMs;
   public JobHandle callback;
   public final Object lock = new Object();
   
   public WakeLoopTask(ScreenStateDispatcher dispatcher, long intervalMs, JobRef jobState, JobHandle callback) {
      this.dispatcher = dispatcher;
      this.intervalMs = intervalMs;
      this.jobState = jobState;
      this.callback = callback;
   }
   
   @Override
   public Void doInBackground(Void... params) {
      // A new notifier for each run. It is removed again before the loop returns.
      ScreenWakeNotifier notifier = new ScreenWakeNotifier(this);
      if ((PeriodicJobBinding) this.callback == null) {
         throw null;
      }

      // If sending is already disabled, nothing is registered and the task ends at once.
      if (!SendUtils.isDisabled()) {
         ScreenStateDispatcher screenDispatcher = this.dispatcher;
         // Listener and receiver changes use the same lock as dispatch.
         synchronized (screenDispatcher.listeners) {
            if (!screenDispatcher.listeners.contains(notifier)) {
               screenDispatcher.listeners.add(notifier);
            }

            // One SCREEN_ON receiver is shared by all of the dispatcher's listeners.
            if (screenDispatcher.screenReceiver == null) {
               screenDispatcher.screenReceiver = new ScreenReceiver(screenDispatcher);
               IntentFilter filter = new IntentFilter();
               filter.addAction("android.intent.action.SCREEN_ON");
               screenDispatcher.context.registerReceiver(screenDispatcher.screenReceiver, filter);
            }
         }

         // runs the periodic tasks while the screen is on, otherwise waits until it turns on
         while ((PeriodicJobBinding) this.callback != null) {
            if (!SendUtils.isDisabled() && !this.isCancelled()) {
               PowerManager powerManager = this.dispatcher.powerManager;
               boolean interactive = powerManager != null && powerManager.isInteractive();
               if (interactive) {
                  JobState state = (JobState) this.jobState;
                  if (state == null) {
                     throw null;
                  }

                  try {
                     // Errors in a round are ignored so the loop keeps going.
                     RoutineManager scheduler = RoutineManager.SingletonHolder.INSTANCE;
                     scheduler.performTasksForEvent2(ScheduleManager.Event.PERIODIC, state.tag);
                  } catch (Exception ignored) {
                  }

                  try {
                     // An interrupt is swallowed, so the next round just starts early.
                     Thread.sleep(this.intervalMs);
                  } catch (InterruptedException ignored) {
                  }
                  continue;
               }

               // Waits with no timeout. Cancelling does not wake it, only a notify on lock does.
               synchronized (this.lock) {
                  try {
                     this.lock.wait();
                  } catch (InterruptedException ignored) {
                  }
               }
               continue;
            }

            // The receiver is unregistered only when no other listener remains.
            ScreenStateDispatcher finalDispatcher = this.dispatcher;
            synchronized (finalDispatcher.listeners) {
               finalDispatcher.listeners.remove(notifier);
               if (finalDispatcher.listeners.isEmpty()) {
                  ScreenReceiver receiver = finalDispatcher.screenReceiver;
                  if (receiver != null) {
                     finalDispatcher.context.unregisterReceiver(receiver);
                     finalDispatcher.screenReceiver = null;
                  }
               }
               return null;
            }
         }
         throw null;
      }
      return null;
   }
   
   @Override
   public void onPostExecute(Void result) {
      // AsyncTask skips this after cancellation and calls onCancelled instead.
      JobState state = (JobState) this.jobState;
      PeriodicJobService.onTaskFinished(state.service, state.tag);
      state.jobService.jobFinished(state.params, false);
   }
}
