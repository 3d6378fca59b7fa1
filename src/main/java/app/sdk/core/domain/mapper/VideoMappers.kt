package app.sdk.core.domain.mapper

/** Maps a video test's data for the video binder. */
class VideoTestDataMapper

/** Maps a video resource for the video binder. */
class VideoResourceMapper
