/*
 * Phases a speed test moves through: ping, download, upload.
 */
package meteor.test.and.grade.internet.connection.speed.feature.speedtest.model

import app.ui.SpeedTestUiResult

class NewSdkSpeedTestResult : SpeedTestUiResult() {
  enum class State {
    PING,
    DOWNLOAD,
    UPLOAD,
  }
}
