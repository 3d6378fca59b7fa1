package app.sdk.core.domain.video

/** The video test a client plays: its URL, length and platform name. */
class VideoTestDetails {
    var url: String = ""
    var testLengthInMillis: Long = 0
    var platform: String = ""
}
