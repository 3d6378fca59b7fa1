package internal.collection.common.shared.data.measurement.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raltatia.sdk.current.common.measurements.videotest.VideoMeasurementResult;
import com.raltatia.sdk.current.common.measurements.videotest.VideoMeasurementStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import sdk.core.model.ProviderRecord;
import stubs.server.VideoHostServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoTestContextTest {

    Object[] play(VideoHostServer host) throws Exception {
        BlockingQueue<Object[]> ended = new ArrayBlockingQueue<>(1);
        VideoTestContext context = new VideoTestContext();
        context.listener = (result, status) -> ended.add(new Object[]{result, status});
        context.source = new ProviderRecord("video", "RALTATIA", host.url());
        context.sampleIndices = new int[]{1000, 2000, 500, 500};
        context.start(null);
        return ended.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void theVideoPlaysToItsEndFromTheHost() throws Exception {
        VideoHostServer host = new VideoHostServer(20000, 1500);
        Object[] ended;
        try {
            ended = play(host);
        } finally {
            host.stop();
        }
        VideoMeasurementResult result = (VideoMeasurementResult) ended[0];
        assertEquals(VideoMeasurementStatus.COMPLETED, ended[1]);
        assertEquals(1500, result.duration);
        assertEquals(1.5, result.videoPlayDuration, 0);
        assertTrue(result.timeToFirstFrame >= 0 && result.timeToFirstFrame < result.testDuration);
        assertTrue(result.testDuration >= 1500);
        assertEquals(0, result.bufferingCounter);
        assertEquals("127.0.0.1", result.ip);
        assertEquals("RALTATIA", result.platform);
    }

    @Test
    public void aFailingHostEndsInTheErrorResult() throws Exception {
        VideoHostServer host = new VideoHostServer(20000, 1500);
        host.failing = true;
        Object[] ended;
        try {
            ended = play(host);
        } finally {
            host.stop();
        }
        VideoMeasurementResult result = (VideoMeasurementResult) ended[0];
        assertEquals(VideoMeasurementStatus.ERROR, ended[1]);
        assertTrue(result.events, result.events.contains("503"));
        assertEquals(-1, result.timeToFirstFrame);
    }
}
