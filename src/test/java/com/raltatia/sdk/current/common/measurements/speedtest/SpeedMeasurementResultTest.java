package com.raltatia.sdk.current.common.measurements.speedtest;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SpeedMeasurementResultTest {

    /** Latency is the lowest endpoint median; jitter is taken from that endpoint's samples. */
    @Test
    public void latencyIsTheLowestEndpointMedian() {
        SpeedMeasurementResult result = new SpeedMeasurementResult(1);
        SpeedMeasurementResult.ConnectionSamples far = new SpeedMeasurementResult.ConnectionSamples("http://far/ping");
        far.samples.addAll(Arrays.asList(40f, 42f, 41f));
        SpeedMeasurementResult.ConnectionSamples near = new SpeedMeasurementResult.ConnectionSamples("http://near/ping");
        near.samples.addAll(Arrays.asList(12f, 30f, 10f, 11f));
        result.connections.addAll(Arrays.asList(far, near));

        result.computeLatency();

        assertEquals(11, result.latency);
        assertEquals((18f + 20f + 1f) / 3, result.jitter, 0.001f);
    }
}
