/*
 * Counts down the VideoMeasurement2 latch when its location measurement finishes, first removing
 * itself from that measurement, and then checks the video test's state. It throws
 * NullPointerException if the owner's video test is null, or if a location exists but the video
 * test has no result yet. The latch has already been counted down by the time either exception is
 * thrown.
 */
package app.measurement;

import com.raltatia.datacollection.measurements.base.LocationMeasurementResult;
import com.raltatia.datacollection.measurements.videotest.VideoMeasurement;

import java.util.Objects;
import java.util.concurrent.CountDownLatch;

import app.measurement.collect.TimeFixedLocation;

public class ThirdStageLatchListener implements FinishListener
{
    public final VideoMeasurement2 owner;
    public final CountDownLatch latch;

    public ThirdStageLatchListener(VideoMeasurement2 owner, CountDownLatch latch)
    {
        this.owner = owner;
        this.latch = latch;
    }

    @Override
    public void onFinished()
    {
        owner.locationMeasurement.removeOnFinishListener(this);
        latch.countDown();
        LocationMeasurementResult lmr = (LocationMeasurementResult) owner.locationMeasurement.retrieveResult();
        TimeFixedLocation loc = lmr.getLocation();
        VideoMeasurement video = owner.videoMeasurement;
        Objects.requireNonNull(video);
        if (loc != null)
        {
            Objects.requireNonNull(video.result);
        }
    }
}
