/*
 * When run, zeroes UploadScheduler.lastRunTime and then cancels the timer passed in, discarding
 * any tasks still scheduled on it.
 */
package app.upload;

import java.util.Timer;
import java.util.TimerTask;

public class ResetTimerTask extends TimerTask {

    public final Timer timer;

    public ResetTimerTask(final UploadScheduler scheduler, final Timer timer) {
        this.timer = timer;
    }

    @Override
    public void run() {
        UploadScheduler.lastRunTime = 0L;
        timer.cancel();
    }

}
