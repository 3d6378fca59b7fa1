/*
 * Starts the app's Koin dependency graph and publishes the application as a static singleton. It
 * then registers an upgrade receiver, switches the data service's SDK and, when enabled, starts
 * analytics. The static getters resolve services from the global Koin context, so they work only
 * after initDependencies has run.
 */
package meteor.test.and.grade.internet.connection.speed;

import android.content.Context;

import app.base.BaseApplication;
import org.koin.core.KoinApplication;
import org.koin.core.context.GlobalContext;
import app.di.KoinStarter;
import org.koin.java.KoinJavaComponent;
import app.di.definitions.KoinModules;
import app.di.modules.ModuleHolder;
import app.di.tiles.AppModule;
import app.guard.Preconditions;
import app.network.format.ActivityNavigator;
import app.performance.PerformanceConfig;
import app.remoteconfig.di.RemoteConfigModule;
import meteor.test.and.grade.internet.connection.speed.settings.ConnectionSettings;

import meteor.test.and.grade.internet.connection.speed.receiver.AppUpgradedReceiver;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;

import search.ui.AppComponents;

public class Application extends BaseApplication {
    /**
     * Null until onCreate assigns it, so getAppContext fails if called earlier.
     */
    public static Application instance;

    public static Application getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return Application.instance.getApplicationContext();
    }

    public static AppComponents getDataService() {
        return KoinJavaComponent.get(AppComponents.class);
    }

    public static ConnectionSettings getAnalyticsService() {
        return KoinJavaComponent.get(ConnectionSettings.class);
    }

    public static PerformanceConfig getTestService() {
        return KoinJavaComponent.get(PerformanceConfig.class);
    }

    public final void initDependencies() {
        // The graph is built from this application, given four module sets, then installed as the
        // global context.
        KoinApplication graph = KoinStarter.startKoin(this);
        graph.modules(ModuleHolder.INSTANCE.getModule(), KoinModules.INSTANCE.getModule(), AppModule.INSTANCE.getModule(), RemoteConfigModule.INSTANCE.getModule());
        Preconditions.startKoinApplication(GlobalContext.INSTANCE, graph);
    }

    @Override public void onCreate() {
        super.onCreate();
        // Koin must be started before getDataService below resolves its component.
        initDependencies();
        instance = this;
        AppUpgradedReceiver.register(this);
        getDataService().switchSdk();
        // Analytics is initialised only when the enabled check for this context passes.
        if (ActivityNavigator.isAnalyticsEnabled(this)) {
            Analytics.INSTANCE.init(this);
        }
    }
}
