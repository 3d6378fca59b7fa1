/*
 * Counts down the shared latch of a VideoMeasurement2 run when its ping composite finishes, first
 * removing itself from that composite so it is not called again.
 */
package app.measurement;

import java.util.concurrent.CountDownLatch;

public class FirstStageLatchListener implements FinishListener
{
    public final VideoMeasurement2 owner;
    public final CountDownLatch latch;

    public FirstStageLatchListener(VideoMeasurement2 owner, CountDownLatch latch)
    {
        this.owner = owner;
        this.latch = latch;
    }

    @Override
    public void onFinished()
    {
        owner.pingMeasurement.removeOnFinishListener(this);
        latch.countDown();
    }

}
