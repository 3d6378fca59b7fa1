package app.di

import android.content.Context
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.KoinApplication
import org.koin.core.logger.Level

object KoinStarter {
    // Not INFO: at INFO and DEBUG, Koin 2.2.3 times module loading with the kotlin.time API of its
    // own Kotlin (1.4), which fails on this Kotlin runtime (IncompatibleClassChangeError on TimeMark).
    @JvmStatic
    @JvmOverloads
    fun startKoin(
        context: Context,
        androidLoggerLevel: Level = Level.ERROR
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
