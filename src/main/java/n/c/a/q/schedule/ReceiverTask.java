package n.c.a.q.schedule;

import android.content.Intent;

import com.raltatia.datacollection.schedules.timebased.PeriodicReceiver;

import java.util.TimerTask;

import app.sdk.helpers.AppContextHolder;

/**
 * Delivers the stored intent to the receiver with the application context. It runs on the Timer's
 * thread, not the main thread.
 */
public class ReceiverTask extends TimerTask {
   public final PeriodicReceiver receiver;
   public final Intent intent;
   
   public ReceiverTask(PeriodicReceiver receiver, Intent intent) {
      this.receiver = receiver;
      this.intent = intent;
   }
   
   @Override
   public void run() {
      this.receiver.onReceive(AppContextHolder.appContext, this.intent);
   }
}
