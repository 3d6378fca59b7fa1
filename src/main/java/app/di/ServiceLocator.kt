package app.di

import android.content.Context
import app.datasource.AppVisibilityRepository
import app.datasource.BatteryDataSource
import app.datasource.CallStateDataSource
import app.datasource.CellularConnectedDataSource
import app.datasource.DeviceBootDataSource
import app.datasource.DeviceShutdownDataSource
import app.datasource.LastLocationProvider
import app.datasource.LocationDataSource
import app.datasource.LocationSettingsDataSource
import app.datasource.LocationSettingsRepository
import app.datasource.PowerStateDataSource
import app.datasource.ScreenStateDataSource
import app.datasource.WifiConnectedDataSource
import app.datasource.WifiOnOffDataSource
import app.datasource.WifiStatusRepository
import app.location.LocationValidator
import app.measurement.status.system.SystemStatus
import app.networkstate.NetworkStateRepository
import app.telephony.NetworkInfo2
import app.trigger.AppVisibilityDataSource
import app.trigger.NetworkGenerationDataSource
import app.trigger.SystemStatusDataSource
import app.trigger.TriggerFactory
import android.util.Log
import api.core.reporting.CrashReporter
import app.datausage.TaskDataUsage
import app.datausage.TaskStatsConfig
import app.data.mapper.NetworkStatsMapper
import sdk.core.internal.data.database.entity.NetworkStatsTable
import app.mapper.TriggerToReceiverMapper
import android.app.AlarmManager
import app.core.DeviceSdk
import app.mapper.PipelineTaskBundleMapper
import app.scheduling.AlarmTaskScheduler
import app.scheduling.CommandBundleCreator
import app.scheduling.TaskExecutor
import app.sdk.core.domain.job.JobFactory
import app.trigger2.TriggerMatcher
import app.usage.DataUsageReader
import receiver.registration.ReceiverManager
import receiver.registration.TriggerReceiverFactory
import repository.sql.BroadcastReceiverRepository
import repository.sql.DateTimeRepository
import repository.sql.SqlReceiverTypeRepository
import app.data.mapper.ReceiverTypeMapper
import app.data.mapper.TriggerMapper
import app.trigger2.TriggerManager
import app.trigger2.TriggerRegistry
import sdk.core.internal.data.database.TriggerDatabase
import sdk.core.internal.data.database.entity.ReceiverTypeTable
import sdk.core.internal.data.database.entity.TriggerTable
import task.execution.TaskConfigScheduler
import task.execution.CrossTaskDelayChecker
import task.execution.Task
import app.data.mapper.TaskMapper
import app.data.mapper.JobMapper
import app.data.mapper.JobResultJsonMapper
import api.secrets.SdkProcessChecker
import repository.sql.SqlJobResultRepository
import repository.sql.SqlTaskRepository
import sdk.core.internal.app.storage.keyvalue.KeyValueRepository
import sdk.core.internal.data.database.entity.JobResultTable
import sdk.core.internal.data.database.entity.TaskTable
import api.secrets.job.JobResult as StoredJobResult
import sdk.core.lib.app.dependency.check.DependenciesChecker
import sdk.core.lib.app.traffic.NetworkTrafficRepository
import sdk.core.lib.task.mapper.config.ConfigMapper
import sdk.core.lib.task.repository.CompletedTasksRepository
import sdk.core.lib.task.repository.ConfigRepository
import sdk.core.lib.task.repository.JobResultRepository
import sdk.core.lib.task.repository.PrivacyRepository
import sdk.core.lib.task.repository.TaskRepository
import sdk.core.lib.task.schedule.ScheduleMechanisms
import task.execution.TaskConfigUpdater
import task.execution.TaskExecuteExponentialBackoff
import task.execution.TaskExecutionDecider
import java.util.concurrent.ExecutorService
import api.secrets.repository.LocationRepository
import app.config.ConfigHolder
import app.sdk.helpers.appContext
import app.jobs.measure.DownloadSpeedJob
import lib.sdk.shared.base.SdkDependencies
import app.jobs.measure.FreshLocationOrIpJob
import app.jobs.measure.LatencyTestJob
import app.jobs.measure.SendResultsJob
import app.jobs.measure.UploadSpeedJob
import app.jobs.measure.result.resultText
import api.secrets.mapper.LatencyResultItemMapper
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import app.dependencies.ServiceComponents
import app.mapper.SpeedTestConfigMapper
import app.measurement.sdk.internal.core.monitor.ConnectivitySource
import app.measurement.sdk.internal.core.monitor.Monitor
import app.sdk.core.data.telephony.TelephonyFactory
import app.storage.AppDataStore
import com.raltatia.sdk.current.common.measurements.base.NrStateRegexMatcher
import sdk.core.app.permissions.PermissionChecker
import sdk.core.common.current.environment.SdkEnvironment
import sdk.core.network.NetworkMonitor
import sdk.core.speedtest.upload.UploadServerSelector
import sdk.core.telephony.NetworkDetailsFactory
import welsaro.ConnectionSwitchFactory
import app.jobs.measure.LocationJob
import app.jobs.measure.PublicIpJob
import app.jobs.measure.ReflectionJob
import app.jobs.measure.VideoTestJob
import app.sdk.core.common.ParentApplication
import app.sdk.core.common.device.events.EventRecorder
import app.sdk.core.data.handlers.HandlerFactory
import app.sdk.core.domain.job.BaseJob
import app.sdk.core.domain.job.JobCallback
import app.sdk.core.domain.job.JobIdFactory
import app.sdk.core.domain.job.JobListener
import app.sdk.core.domain.job.JobResult
import app.sdk.core.domain.network.IpHostDetector
import app.sdk.core.domain.repository.DeviceIpRepository
import app.sdk.core.domain.repository.SharedJobDataRepository
import app.video.VideoTestDependencies
import app.video.VideoTestResultProcessor
import app.video.VideoTestSession
import com.raltatia.sdk.data.job.JobType
import video.VideoPlayerSourceFactory
import video.VideoUrlProvider
import java.util.concurrent.Executors

/** The task SDK's object graph: one instance of each collaborator, made on first use. */
class ServiceLocator(val context: Context) {
    val appVisibilityRepository by lazy { AppVisibilityRepository() }
    val networkStateRepository by lazy { NetworkStateRepository(context) }
    val appVisibilityDataSource by lazy { AppVisibilityDataSource(appVisibilityRepository) }
    val wifiOnOffTriggerDataSource by lazy { WifiOnOffDataSource(getWifiStatusRepository()) }
    val wifiConnectedDataSource by lazy { WifiConnectedDataSource(context) }
    val cellularConnectedStateTriggerDataSource by lazy { CellularConnectedDataSource(networkStateRepository) }
    val powerStateDataSource by lazy { PowerStateDataSource(context) }
    val deviceBootTriggerDataSource by lazy { DeviceBootDataSource() }
    val deviceShutdownTriggerDataSource by lazy { DeviceShutdownDataSource() }
    val batteryStateDataSource by lazy { BatteryDataSource(context) }
    val screenStateDataSource by lazy { ScreenStateDataSource(context) }
    val callStateDataSource by lazy { CallStateDataSource(context) }
    val networkGenerationDataSource by lazy { NetworkGenerationDataSource(NetworkInfo2(context), networkStateRepository) }
    val locationValidator by lazy { LocationValidator(LOCATION_MAX_AGE_MILLIS) }
    private val _locationExpiredDataSource by lazy { LocationDataSource(LastLocationProvider(context)) }
    private val _locationImprovedDataSource by lazy { LocationDataSource(LastLocationProvider(context)) }
    private val _locationSettingsDataSource by lazy { LocationSettingsDataSource(LocationSettingsRepository(context)) }
    private val _appBucketTriggerDataSource by lazy { SystemStatusDataSource(SystemStatus(context)) }
    private val _wifiStatusRepository by lazy { WifiStatusRepository(context) }
    private val _triggerFactory by lazy { TriggerFactory(this) }

    private val _backgroundExecutor by lazy { Executors.newSingleThreadExecutor() }
    private val _errorReporter = object : CrashReporter {
        override fun report(message: String) {
            Log.w("TaskSdk", message)
        }
    }
    val dateTimeRepository by lazy { DateTimeRepository() }
    val triggerMatcher by lazy { TriggerMatcher() }
    /** Whether the app is bound to the task SDK's service (TaskSdkService.onBind/onUnbind). */
    @Volatile var serviceBound = false
    /** The bound app's result binder (TaskSdkService.onBind): the tasks' starts and their jobs' results go to it. */
    @Volatile var jobListener: JobListener<JobResult>? = null
    /** Tells the bound app that a task starts (the result binder's reset, which clears its filters for the new run). */
    val taskStartListener = object : Task.Listener {
        override fun onTaskStarted(taskName: String, task: Task) { jobListener?.reset(taskName) }
    }
    /** Ids of new tasks and of each task's next run. */
    val taskIds = JobIdFactory()
    val taskExecutor by lazy {
        TaskExecutor(Executors.newSingleThreadExecutor(), dateTimeRepository, serviceAvailable = { serviceBound }, taskRepository = taskRepository, taskIds = taskIds)
    }
    val keyValueRepository by lazy { KeyValueRepository(context) }
    val configRepository by lazy { ConfigRepository(keyValueRepository, ConfigMapper()) }
    /** The tasks, their state and runs, in the SQLite task tables (kept across processes). */
    val taskRepository: TaskRepository by lazy {
        SqlTaskRepository(_triggerDatabase, TaskMapper(this), TaskTable.CURRENTLY_RUNNING, TaskTable.SCHEDULED, keyValueRepository)
    }
    /** The jobs' results waiting to be sent, in the task tables' job_results. */
    val jobResultRepository: JobResultRepository by lazy { SqlJobResultRepository(_triggerDatabase, JobMapper(dateTimeRepository, JobResultJsonMapper()), JobResultTable) }
    val taskConfigUpdater by lazy {
        TaskConfigUpdater(context, ConfigMapper(), configRepository, taskConfigScheduler, taskRepository, triggerManager, dateTimeRepository,
            _errorReporter, taskConfigScheduler)
    }
    val taskExecutionDecider by lazy {
        TaskExecutionDecider(SdkProcessChecker(), triggerMatcher, taskRepository, CompletedTasksRepository(taskRepository), dateTimeRepository,
            TaskExecuteExponentialBackoff(this), jobResultRepository, PrivacyRepository(context), configRepository,
            ScheduleMechanisms(dateTimeRepository), NetworkTrafficRepository(), DependenciesChecker(), crossTaskDelayChecker)
    }
    val alarmTaskScheduler by lazy {
        AlarmTaskScheduler(context, DeviceSdk(), context.getSystemService(Context.ALARM_SERVICE) as AlarmManager, PipelineTaskBundleMapper(), CommandBundleCreator())
    }
    val crossTaskDelayChecker by lazy {
        CrossTaskDelayChecker(configRepository, triggerMatcher, _triggerFactory, taskRepository, dateTimeRepository)
    }
    val taskConfigScheduler by lazy { TaskConfigScheduler(this) }
    val taskStatsConfig by lazy { TaskStatsConfig(NetworkInfo2(context), DataUsageReader(), dateTimeRepository, networkStateRepository, -1) }
    val receiverManager by lazy {
        ReceiverManager(
            context, TriggerReceiverFactory(this), SqlReceiverTypeRepository(_triggerDatabase, ReceiverTypeMapper(), ReceiverTypeTable),
            BroadcastReceiverRepository(), TriggerToReceiverMapper(), emptyList()
        )
    }
    private val _triggerDatabase by lazy { TriggerDatabase(context, listOf(TriggerTable, ReceiverTypeTable, NetworkStatsTable,
        TaskTable.SCHEDULED, TaskTable.CURRENTLY_RUNNING, JobResultTable)) }
    val triggerManager by lazy { TriggerManager(this) }
    /** Made by TriggerManager.getDataSource on first use. */
    var _triggerRegistryDataSource: TriggerRegistry? = null
    fun getTriggerDatabase() = _triggerDatabase
    fun recordDataUsage(taskDataUsage: TaskDataUsage) {
        NetworkStatsMapper().toEntity(taskDataUsage)?.let { _triggerDatabase.insert(NetworkStatsTable, NetworkStatsTable.toContentValues(it)) }
    }
    fun getTriggerMapper() = TriggerMapper(_triggerFactory)
    fun getTriggerDatabaseTable() = TriggerTable
    /** Registers the receiver a trigger needs. */
    fun getTriggerTable() = receiverManager
    /** Listens to the triggers' data sources and counts the tasks using each trigger. */
    fun getTriggerMonitor() = taskConfigScheduler
    fun getTriggerCounter() = taskConfigScheduler
    val sharedJobDataRepository by lazy { SharedJobDataRepository() }
    /**
     * Keeps each final result of the job in the task tables' job_results, where it waits to be sent, and hands
     * its results and errors to the bound app's result binder.
     */
    fun jobResultRecorder(job: BaseJob) = object : JobCallback {
        override fun onJobResult(jobName: String, result: Any?) {
            if (result != null) jobListener?.onResultUpdated(job.taskName, jobName, jobResult(jobName, result))
        }
        override fun onJobFinished(jobName: String, result: Any?) {
            if (result == null) return
            (result as? StoredJobResult)?.let { jobResultRepository.insertResult(it) }
            jobListener?.onTaskComplete(job.taskName, jobName, jobResult(jobName, result))
        }
        override fun onJobError(jobName: String, message: String) {
            Log.w("TaskSdk", message)
            jobListener?.onTaskError(job.taskName, jobName, message)
        }
    }
    /** A job's result as the binders pass it on: the job's name and the result as JSON text. */
    private fun jobResult(jobName: String, result: Any) = object : JobResult {
        override fun id() = jobName
        override fun value() = resultText(result)
    }
    /** Builds the jobs a task config names (those with a job in app/jobs/measure); null for the others. */
    @Volatile var jobFactory = JobFactory { type ->
        val parentApplication = ParentApplication(context)
        // The IP echo the config names ("public_ip_endpoint"), as the old flow's public-IP measurement reads it;
        // ConfigHolder loads the stored config through appContext, which this process may not have set.
        if (appContext == null) appContext = context
        val deviceIpRepository = { DeviceIpRepository(context, ConfigHolder.getInstance().config.settings.json.optString("public_ip_endpoint", ""), "") }
        when (type) {
            JobType.LOCATION -> LocationJob(type.name, true, LocationRepository(context), locationValidator, JobIdFactory())
            JobType.FRESH_LOCATION_OR_WIFI_IP ->
                FreshLocationOrIpJob(dateTimeRepository, locationValidator, LocationRepository(context), deviceIpRepository(), JobIdFactory())
            JobType.PUBLIC_IP -> PublicIpJob(deviceIpRepository(), dateTimeRepository, networkStateRepository, JobIdFactory())
            JobType.REFLECTION -> ReflectionJob(context, dateTimeRepository, DeviceSdk(), parentApplication.versionCode().toString(),
                parentApplication, parentApplication.versionCode(), JobIdFactory())
            JobType.VIDEO, JobType.NEW_VIDEO -> {
                val processor = VideoTestResultProcessor()
                val sourceFactory = VideoPlayerSourceFactory(context, dateTimeRepository, EventRecorder(), HandlerFactory(), IpHostDetector(), _backgroundExecutor)
                VideoTestJob(VideoTestDependencies(VideoUrlProvider(), _errorReporter), sharedJobDataRepository, processor,
                    VideoTestSession(sourceFactory, processor), _errorReporter, JobIdFactory())
            }
            JobType.LATENCY -> LatencyTestJob(context, serviceComponents(), networkStateRepository, TelephonyFactory(context),
                SpeedTestConfigMapper(_errorReporter), LatencyResultItemMapper(), sharedJobDataRepository, dateTimeRepository,
                ConnectionSwitchFactory(networkStateRepository, TelephonyFactory(context)), _errorReporter, JobIdFactory())
            JobType.DOWNLOAD_SPEED -> DownloadSpeedJob(context, dateTimeRepository, networkStateRepository, { ConfigHolder.getInstance().config }, JobIdFactory())
            JobType.UPLOAD_SPEED -> UploadSpeedJob(context, dateTimeRepository, networkStateRepository, { ConfigHolder.getInstance().config }, JobIdFactory())
            JobType.SEND_RESULTS -> SendResultsJob(jobResultRepository, JobIdFactory())
            else -> null
        }?.apply { jobCallback = jobResultRecorder(this) }
    }

    /** What the latency job's test runs with: its event recorder, connection monitor and network sampler. */
    private fun serviceComponents(): ServiceComponents {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val environment = SdkEnvironment.getInstance()
        return ServiceComponents(context, PermissionChecker.Holder.INSTANCE, EventRecorder(),
            Monitor(ConnectivitySource(AppDataStore.Holder.INSTANCE, context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)),
            NetworkDetailsFactory(NrStateRegexMatcher(environment)),
            UploadServerSelector(context, telephonyManager, AppDataStore.Holder.INSTANCE, environment),
            VideoTestDependencies(VideoUrlProvider(), _errorReporter), NetworkMonitor(context, AppDataStore.Holder.INSTANCE, environment),
            networkStateRepository, telephonyManager)
    }

    /** The commands run here, one after another. */
    fun backgroundExecutor(): ExecutorService = _backgroundExecutor
    fun errorReporter(): CrashReporter = _errorReporter
    fun getWifiStatusRepository() = _wifiStatusRepository
    @JvmName("dateTimeRepositoryForDecider") fun getDateTimeRepository() = dateTimeRepository
    fun getTriggerRegistry() = triggerManager.getDataSource()
    fun getLocationExpiredDataSource() = _locationExpiredDataSource
    fun getLocationImprovedDataSource() = _locationImprovedDataSource
    fun getLocationSettingsDataSource() = _locationSettingsDataSource
    fun getAppBucketTriggerDataSource() = _appBucketTriggerDataSource
    fun getTriggerFactory() = _triggerFactory
    fun triggerFactory() = _triggerFactory

    companion object {
        private var instance: ServiceLocator? = null

        /** The process's service locator, made for the application context on first use. */
        @Synchronized
        fun getInstance(context: Context): ServiceLocator =
            instance?.takeIf { it.context === context.applicationContext }
                ?: ServiceLocator(context.applicationContext).also { instance = it }

        /** The process's service locator, or one for the application the task SDK was initialised with. */
        @Synchronized
        fun current(): ServiceLocator = instance ?: getInstance(appContext ?: SdkDependencies.INSTANCE.getApplication()!!)

        /** How old a last-known location may be and still count as valid. */
        const val LOCATION_MAX_AGE_MILLIS = 10 * 60 * 1000L
    }
}
