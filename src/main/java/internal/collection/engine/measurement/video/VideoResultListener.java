package internal.collection.engine.measurement.video;

import com.raltatia.sdk.current.common.measurements.videotest.VideoMeasurementResult;
import com.raltatia.sdk.current.common.measurements.videotest.VideoMeasurementStatus;

/**
 * Told the result of a video test when it ends.
 */
public interface VideoResultListener {
    void onVideoResult(VideoMeasurementResult result, VideoMeasurementStatus state);
}
