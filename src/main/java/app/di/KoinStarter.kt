package app.di

import android.content.Context
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.KoinApplication
import org.koin.core.logger.Level

object KoinStarter {
    @JvmStatic
    @JvmOverloads
    fun startKoin(
        context: Context,
        androidLoggerLevel: Level = Level.INFO
    ): KoinApplication {
        // Builds the application, creates its root scope, declares the Android context, then
        // installs the requested logger.
        val koinApplication = KoinApplication.init()

        // Declares the Android context as a single bound to Context and Application
        koinApplication.androidContext(context)

        // Setup messages above go to the logger created with the application, not this one.
        koinApplication.androidLogger(androidLoggerLevel)
        return koinApplication
    }
}
