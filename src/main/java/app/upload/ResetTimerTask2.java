package app.upload;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Clears lastSendTime after a delay, then cancels its own one-shot timer.
 */
public class ResetTimerTask2 extends TimerTask {
    public final Timer timer;
    
    public ResetTimerTask2(Timer timer) {
        this.timer = timer; 
    }
    
    @Override
    public void run() {
        // Zero makes trySendDaily reload lastSendTime from the database.
        SendPolicy.lastSendTime = 0L;
        this.timer.cancel();
    }
}
