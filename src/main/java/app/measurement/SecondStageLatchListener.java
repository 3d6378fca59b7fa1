/*
 * Counts down the shared latch of a VideoMeasurement2 run when its telephony collector finishes,
 * first removing itself from that collector so it is not called again.
 */
package app.measurement;

import java.util.concurrent.CountDownLatch;

public class SecondStageLatchListener implements FinishListener
{
    public final VideoMeasurement2 owner;
    public final CountDownLatch latch;

    public SecondStageLatchListener(VideoMeasurement2 owner, CountDownLatch latch)
    {
        this.owner = owner;
        this.latch = latch;
    }

    @Override
    public void onFinished()
    {
        owner.downloadMeasurement.removeOnFinishListener(this);
        latch.countDown();
    }

}
