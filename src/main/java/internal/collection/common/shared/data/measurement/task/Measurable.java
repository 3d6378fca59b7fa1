package internal.collection.common.shared.data.measurement.task;

import com.raltatia.sdk.current.common.measurements.videotest.VideoMeasurementResult;
import com.raltatia.sdk.current.common.measurements.videotest.VideoMeasurementStatus;

/**
 * What a video test context reports its result to when the playback ends.
 */
public interface Measurable {
    void notifyListeners(VideoMeasurementResult result, VideoMeasurementStatus state);
}
