package api.secrets.mapper

import app.jobs.measure.result.LatencyResultItem
import com.raltatia.sdk.current.common.measurements.speedtest.SpeedMeasurementResult

/** Maps a measurement's part to a job result's part; null for one that gives none. */
fun interface ResultMapper<I, O> {
    fun map(input: I): O?
}

/** A pinged endpoint as a latency result item; null when no ping of it was answered. */
class LatencyResultItemMapper : ResultMapper<SpeedMeasurementResult.ConnectionSamples, LatencyResultItem> {
    override fun map(input: SpeedMeasurementResult.ConnectionSamples): LatencyResultItem? =
        SpeedMeasurementResult.percentile(input.samples, 50)?.let { LatencyResultItem(input.url, it, input.samples.toList()) }
}
