package com.raltatia.sdk.data.task

import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Binder
import android.os.Bundle
import android.os.IBinder

/**
 * The task SDK's service (process :raltatia_sdk): started with an EXECUTION_TYPE bundle, bound by
 * the new-flow speed test. The commands it runs come with the task core (CommandDispatcher).
 */
class TaskSdkService : Service() {

    override fun onBind(intent: Intent?): IBinder = Binder()

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_NOT_STICKY

    companion object {
        /** Starts the service with the bundle's command and returns the intent, for binding to it too. */
        fun a(context: Context, bundle: Bundle): Intent {
            val intent = Intent(context, TaskSdkService::class.java).putExtras(bundle)
            context.startService(intent)
            return intent
        }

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
