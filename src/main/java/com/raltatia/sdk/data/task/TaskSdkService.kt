package com.raltatia.sdk.data.task

import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.IBinder
import app.binder.BinderFactory
import app.binder.ResultBroadcaster
import app.components.SdkComponents
import app.di.ServiceLocator
import app.sdk.core.domain.mapper.VideoResourceMapper
import app.sdk.core.domain.mapper.VideoTestDataMapper
import app.scheduling.CommandBundleCreator
import app.scheduling.CommandDispatcher
import app.scheduling.command.SetupCommand
import app.scheduling.command.TeardownCommand
import com.raltatia.sdk.ui.binder.BinderType

/**
 * The task SDK's service (process :raltatia_sdk): started with an EXECUTION_TYPE bundle, bound by
 * the new-flow speed test. ENABLE_SDK and RESCHEDULE_TASKS schedule the task config's tasks, DISABLE_SDK
 * removes them; CommandDispatcher runs the other commands (SCHEDULE_TASK runs one task now).
 * Binding gets the binder of the intent's BINDER_TYPE (JOB_RESULT when none is named); while the
 * result binder is bound the tasks' starts and their jobs' results go through it.
 */
class TaskSdkService : Service() {

    override fun onBind(intent: Intent?): IBinder {
        val serviceLocator = ServiceLocator.getInstance(this)
        serviceLocator.serviceBound = true
        val binderType = intent?.getStringExtra(SdkComponents.BINDER_TYPE)?.let { BinderType.valueOf(it) } ?: BinderType.JOB_RESULT
        return BinderFactory(serviceLocator.dateTimeRepository, VideoTestDataMapper(), VideoResourceMapper()).createBinder(binderType)
            .also { binder -> (binder as? ResultBroadcaster)?.let { serviceLocator.jobListener = it } }
    }

    override fun onUnbind(intent: Intent?): Boolean {
        ServiceLocator.getInstance(this).serviceBound = false
        ServiceLocator.getInstance(this).jobListener = null
        return false
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val serviceLocator = ServiceLocator.getInstance(this)
        val bundle = intent?.extras ?: Bundle()
        val executionType = bundle.getString(CommandBundleCreator.BUNDLE_METHOD)
            ?.let { name -> ExecutionType.values().firstOrNull { it.name == name } }
        when (executionType) {
            ExecutionType.ENABLE_SDK, ExecutionType.RESCHEDULE_TASKS ->
                serviceLocator.backgroundExecutor().execute { SetupCommand(serviceLocator).run() }
            ExecutionType.DISABLE_SDK ->
                serviceLocator.backgroundExecutor().execute { TeardownCommand(serviceLocator).run() }
            else -> ServiceCommandDispatcher(this, serviceLocator).dispatch(executionType, ServiceCommandDispatcher.Parameters(bundle, startId))
        }
        return START_NOT_STICKY
    }

    /** A rejected command stops the service's start that asked for it. */
    class ServiceCommandDispatcher(private val service: Service, serviceLocator: ServiceLocator) :
        CommandDispatcher<ServiceCommandDispatcher.Parameters>(serviceLocator) {
        override fun cancel(commandParameters: Parameters) {
            service.stopSelf(commandParameters.startId)
        }

        class Parameters(bundle: Bundle, val startId: Int) : CommandParameters(bundle)
    }

    companion object {
        /** Starts the service with the bundle's command and returns the intent, for binding to it too. */
        fun start(context: Context, bundle: Bundle): Intent {
            val intent = intent(context, bundle)
            context.startService(intent)
            return intent
        }

        /** The intent that starts the service with the bundle's command, without starting it. */
        fun intent(context: Context, bundle: Bundle): Intent = Intent(context, TaskSdkService::class.java).putExtras(bundle)

        /** Turns the service component on or off, so a stopped SDK is not started again. */
        fun setEnabled(context: Context, enabled: Boolean) {
            context.packageManager.setComponentEnabledSetting(
                ComponentName(context, TaskSdkService::class.java),
                if (enabled) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP
            )
        }
    }
}
