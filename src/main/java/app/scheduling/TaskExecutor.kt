/*
 * Runs tasks on an ExecutorService, one PipelineRunnable per execute, and tracks each Future by
 * task name so cancel can interrupt it. The runnable waits until the task's execution time, skips
 * runs that are already started or stale, then marks the task STARTED, starts a network stats
 * collector, and executes the task's jobs in order until one leaves the task in ERROR or STOPPED.
 * When a repository is given, it records the running task and afterwards stores the next run under
 * a new id, WAITING_FOR_TRIGGERS, one repeat period later. The new id is what makes an older
 * queued run of the same name skip itself.
 */
package app.scheduling

import android.os.Looper
import app.datausage.TaskNetworkStatsCollector
import com.raltatia.sdk.data.job.JobType
import com.raltatia.sdk.domain.task.TaskState
import repository.sql.DateTimeRepository
import app.sdk.core.domain.job.JobIdFactory
import sdk.core.lib.task.repository.TaskRepository
import task.execution.Task
import task.execution.TaskScheduler
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future

class TaskExecutor(
    private val executorService: ExecutorService,
    private val dateTimeRepository: DateTimeRepository,
    private val prepareLooper: Boolean = true,
    /** Whether the task SDK's service is bound; each job is told before it runs. */
    private val serviceAvailable: () -> Boolean = { false },
    /** Where a task's state and runs are stored; it gives a run's task back, under a new id, to wait for its triggers. */
    private val taskRepository: TaskRepository? = null,
    private val taskIds: JobIdFactory = JobIdFactory()
) : TaskScheduler {

    // Keyed by task name and guarded by synchronizing on itself; a second execute for the same
    // name replaces the entry, so only the latest Future stays cancellable.
    private val futures = HashMap<String, Future<*>>()

    override fun execute(task: Task, ignoreDelay: Boolean) {
        synchronized(futures) {
            val pipelineRunnable =
                PipelineRunnable(task, ignoreDelay, dateTimeRepository, prepareLooper, serviceAvailable, taskRepository, taskIds)
            futures[task.name] = executorService.submit(pipelineRunnable)
        }
    }

    override fun remove(task: Task) {
        synchronized(futures) { futures.remove(task.name) }
    }

    // A STARTED task is interrupted directly, and its Future is cancelled with interruption, which
    // also breaks a run still sleeping before its start time.
    override fun cancel(task: Task) {
        if (task.state == TaskState.STARTED) {
            task.loggingPrefix
            task.interrupt(true)
        } else {
            task.loggingPrefix
        }

        // Interrupt the task's future and forget it.
        synchronized(futures) {
            futures[task.name]?.cancel(true)
            futures.remove(task.name)
        }
    }

    private class PipelineRunnable(
        private val task: Task,
        private val ignoreDelay: Boolean,
        private val dateTimeRepository: DateTimeRepository,
        private val prepareLooper: Boolean,
        private val serviceAvailable: () -> Boolean,
        private val taskRepository: TaskRepository?,
        private val taskIds: JobIdFactory
    ) : Runnable {

        override fun run() {
            // Jobs may need a Looper on the worker thread; one is prepared only when the thread
            // has none.
            if (prepareLooper && Looper.myLooper() == null) {
                Looper.prepare()
            }

            // E.g. executionTime 10000 and now 7000 gives a 3000 ms sleep; a time already passed
            // gives a negative delay and no sleep, and ignoreDelay runs at once.
            var delay = 0L

            if (!ignoreDelay) {
                delay = task.schedule.executionTime -
                        dateTimeRepository.currentTimeMillis()
            }

            if (delay > 0) {
                Thread.sleep(delay)
            }

            // A task already STARTED is not run a second time, nor a run after which its task has moved on to the next.
            if (task.state == TaskState.STARTED || taskRepository?.getScheduledTaskByName(task.name)?.let { it.id != task.id } == true) {
                task.loggingPrefix
            } else {
                // State is set and stored before the listener is told, so a listener or a
                // concurrent execute sees STARTED.
                task.state = TaskState.STARTED
                taskRepository?.insertScheduledTask(task)
                taskRepository?.insertCurrentlyRunningTask(task)
                task.listener?.onTaskStarted(task.name, task)

                val isScheduled = task.options.isScheduled
                val statsConfig = task.statsConfig
                val taskName = task.name
                val subscriptionId = statsConfig.subscriptionId

                // The collector takes its baseline before any job runs, so all job traffic falls
                // after beforeExecution.
                task.statsCollector =
                        TaskNetworkStatsCollector(
                            statsConfig.telephony,
                            statsConfig.dataUsageReader,
                            statsConfig.dateTimeRepository,
                            statsConfig.networkStateRepository,
                            taskName,
                            isScheduled,
                            subscriptionId
                        )
                        .apply { beforeExecution() }

                // Every job gets the task before any job runs, so an earlier job can already reach
                // later ones through it.
                task.jobs.forEach { baseJob ->
                    baseJob.task = task
                }

                // Looked up once per run and shared by all jobs.
                val sdkConfig = task.configProvider.findTaskConfig(task.name)

                task.jobs.forEach { baseJob ->
                    baseJob.config = sdkConfig
                    baseJob.serviceAvailable = serviceAvailable()

                    if (baseJob.jobName == JobType.SEND_RESULTS.name) {
                        task.beforeSendResults()
                    }
                    // Once a job moves the task to ERROR or STOPPED, the remaining jobs are still
                    // visited but none executes.
                    if (task.state != TaskState.ERROR && task.state != TaskState.STOPPED) {
                        baseJob.execute(task.id, task.name, task.dataEndpoint, task.schedule.manualExecution)
                    }
                }
                taskRepository?.deleteRunningTask(task)
                // Its next run waits for the triggers again (unless the task was removed meanwhile). The repository's
                // lock keeps TaskConfigScheduler.unschedule from removing it between the check and the store.
                taskRepository?.let { repository ->
                    synchronized(repository) {
                        // Held under the repository's lock so an unschedule cannot slip between
                        // the isTaskScheduled check and the new insert.
                        repository.takeIf { it.isTaskScheduled(task) }?.run {
                            deleteScheduledTask(task)
                            // E.g. executionCount 3, repeatPeriod 60000 and now 1000000 store
                            // count 4 and executionTime 1060000 under a fresh id.
                            insertScheduledTask(task.copy(id = taskIds.newId(), state = TaskState.WAITING_FOR_TRIGGERS,
                                schedule = task.schedule.copy(executionCount = task.schedule.executionCount + 1,
                                    executionTime = dateTimeRepository.currentTimeMillis() + task.schedule.repeatPeriod)))
                        }
                    }
                }
            }

            // Quits whatever Looper the thread now has, so a later task on the same thread
            // prepares a fresh one.
            if (prepareLooper) {
                Looper.myLooper()?.quit()
            }
        }
    }
}
