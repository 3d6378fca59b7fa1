package meteor.test.and.grade.internet.connection.speed;

import android.content.Context;

import app.base.BaseApplication;
import app.di.DependencyGraph;
import app.di.GlobalContext;
import app.di.KoinStarter;
import s.b.e.ServiceLocator;
import app.di.definitions.KoinModules;
import app.di.modules.ModuleHolder;
import app.di.tiles.AppModule;
import app.guard.Preconditions;
import app.network.format.ActivityNavigator;
import app.performance.PerformanceConfig;
import app.remoteconfig.di.RemoteConfigModule;
import app.settings.ConnectionSettings;

import meteor.test.and.grade.internet.connection.speed.receiver.AppUpgradedReceiver;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;

import search.ui.AppComponents;

public class Application extends BaseApplication {
    public static Application instance;

    /**
     * Throws NullPointerException if called before onCreate has assigned instance.
     */
    public static Context getAppContext() {
        return Application.instance.getApplicationContext();
    }

    /**
     * Looked up through ServiceLocator on every call, so it needs the dependency graph to be
     * started.
     */
    public static AppComponents getDataService() {
        return ServiceLocator.get(AppComponents.class);
    }

    public static ConnectionSettings getAnalyticsService() {
        return ServiceLocator.get(ConnectionSettings.class);
    }

    public static PerformanceConfig getTestService() {
        return ServiceLocator.get(PerformanceConfig.class);
    }

    public final void initDependencies() {
        DependencyGraph graph = KoinStarter.startKoin(this);
        graph.addModules(ModuleHolder.Companion.getModule(), KoinModules.INSTANCE.getModule(), AppModule.instance.getModule(), RemoteConfigModule.instance.getModule());
        Preconditions.startKoinApplication(GlobalContext.INSTANCE, graph);
    }

    @Override public void onCreate() {
        super.onCreate();
        initDependencies();
        // Assigned only after initDependencies, so nothing run during dependency startup may call
        // getAppContext.
        instance = this;
        AppUpgradedReceiver.init(this);
        // Must follow initDependencies, because getDataService resolves from the graph started
        // there.
        getDataService().switchSdk();
        if (ActivityNavigator.isAnalyticsEnabled(this)) {
            Analytics.INSTANCE.init(this);
        }
    }
}
