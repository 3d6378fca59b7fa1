/*
 * Wraps a SystemStatus for triggers and adds nothing beyond BaseTriggerDataSource.
 */
package app.trigger

import app.measurement.status.system.SystemStatus

class SystemStatusDataSource(
    val systemStatus: SystemStatus
) : BaseTriggerDataSource()
