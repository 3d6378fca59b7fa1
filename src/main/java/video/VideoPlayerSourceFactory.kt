package video

import android.content.Context
import app.sdk.core.common.device.events.EventRecorder
import app.sdk.core.data.handlers.HandlerFactory
import app.sdk.core.domain.network.IpHostDetector
import repository.sql.DateTimeRepository
import java.util.concurrent.Executor

/**
 * Only holds the context, repositories, handler factory, detector and executor it was built with.
 */
class VideoPlayerSourceFactory(
    private val context: Context,
    private val dateTimeRepository: DateTimeRepository,
    private val eventRecorder: EventRecorder,
    private val handlerFactory: HandlerFactory,
    private val ipHostDetector: IpHostDetector,
    private val executor: Executor
)
