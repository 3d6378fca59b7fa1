package app.sdk.core.domain.config

import org.json.JSONObject

/** The video job's tests to draw from and how long one plays. */
class VideoConfig(val tests: List<VideoConfigItem>, val testLengthMs: Long) {
    companion object {
        /** From {"test_length_ms":…, "tests":[{"weighting":…, "key":…, "url":…}]}. */
        fun from(json: JSONObject): VideoConfig {
            val tests = json.optJSONArray("tests")
            return VideoConfig((0 until (tests?.length() ?: 0)).map { tests!!.getJSONObject(it) }
                .map { VideoConfigItem(it.optInt("weighting"), it.optString("key"), it.optString("url")) },
                json.optLong("test_length_ms", 10_000))
        }
    }
}
