@file:JvmName("SdkHelpers")
@file:JvmMultifileClass

package app.sdk.helpers

import android.app.Application
import android.content.Context
import lib.sdk.shared.api.SdkController
import lib.sdk.shared.api.results.ResultsRepository
import lib.sdk.shared.api.results.query.ResultsQuery
import lib.sdk.shared.api.tasks.ScheduledTask
import task.execution.TaskScheduler
import lib.sdk.shared.base.SdkDependencies

fun SdkController.isSdkEnabled(context: Context): Boolean {
    val dependencies = SdkDependencies.INSTANCE
    // The application context must be an Application, or this cast throws. It is set before the
    // enabled state is read.
    dependencies.setApplication(context.applicationContext as Application)
    return SdkDependencies.INSTANCE.getSdkStateStore().isEnabled()
}

fun scheduleWithDefaults(scheduler: TaskScheduler, task: ScheduledTask, replace: Boolean, mask: Int, marker: Any?) {
    // Mask bit 2 forces replace to false; marker is ignored.
    scheduler.schedule(task, if ((mask and 2) != 0) false else replace)
}

fun queryWithDefaults(
    repository: ResultsRepository,
    query: ResultsQuery,
    firstList: List<Any?>?,
    secondList: List<Any?>?,
    mask: Int,
    marker: Any?
): List<Any?> {
    // Mask bits 2 and 4 replace the first and second lists with empty lists; marker is ignored.
    return repository.query(
        query,
        if ((mask and 2) != 0) emptyList() else firstList,
        if ((mask and 4) != 0) emptyList() else secondList
    )
}
