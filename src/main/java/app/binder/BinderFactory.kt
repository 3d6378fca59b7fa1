/*
 * Picks the IBinder for a BinderType and gives it what it needs from the injected dependencies:
 * job results get a ResultBroadcaster with the date-time repository, and video gets a
 * VideoTestBinder with both mappers.
 */
package app.binder

import android.os.IBinder
import app.sdk.core.domain.mapper.VideoResourceMapper
import app.sdk.core.domain.mapper.VideoTestDataMapper
import repository.sql.DateTimeRepository
import com.raltatia.sdk.ui.binder.BinderType

class BinderFactory(
    private val dateTimeRepository: DateTimeRepository,
    private val videoTestDataMapper: VideoTestDataMapper,
    private val videoResourceMapper: VideoResourceMapper
) {
    fun createBinder(binderType: BinderType): IBinder {
        return when (binderType) {
            BinderType.JOB_RESULT -> ResultBroadcaster(dateTimeRepository)
            BinderType.VIDEO -> VideoTestBinder(videoTestDataMapper, videoResourceMapper)
        }
    }
}
