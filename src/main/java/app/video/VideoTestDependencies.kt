/*
 * Bundles a YouTube URL resource fetcher with a crash reporter.
 */
package app.video

import api.core.reporting.CrashReporter

class VideoTestDependencies(
    val youTubeUrlResourceFetcher: YouTubeUrlResourceFetcher,
    val crashReporter: CrashReporter
)
