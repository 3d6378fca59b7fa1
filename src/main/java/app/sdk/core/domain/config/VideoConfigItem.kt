package app.sdk.core.domain.config

/** One configured video test: its weight in the draw, its key ("<name>-<platform>") and its URL. */
data class VideoConfigItem(val weighting: Int, val orConfigKey: String, val url: String)
