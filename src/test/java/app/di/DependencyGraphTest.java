package app.di;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.KoinApplication;
import org.koin.core.context.GlobalContext;
import org.koin.core.context.GlobalContextExtKt;
import org.koin.core.error.KoinAppAlreadyStartedException;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.guard.Preconditions;
import app.remoteconfig.RemoteConfigDependencies;
import app.remoteconfig.di.RemoteConfigModule;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;
import org.koin.java.KoinJavaComponent;

// Until meteor...speed.Application builds, the graph is started the way its initDependencies does,
// with the modules that build.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DependencyGraphTest {

    @After
    public void tearDown() {
        GlobalContextExtKt.stopKoin();
        Analytics.mFirebaseAnalytics = null;
    }

    @Test
    public void startedGraphResolvesContextAndRemoteConfig() {
        Application app = RuntimeEnvironment.getApplication();
        KoinApplication graph = KoinStarter.startKoin(app);
        graph.modules(RemoteConfigModule.INSTANCE.getModule());
        Preconditions.startKoinApplication(GlobalContext.INSTANCE, graph);

        assertSame(app, KoinJavaComponent.get(Context.class));
        assertSame(app, KoinJavaComponent.get(Application.class));
        RemoteConfigDependencies dependencies = KoinJavaComponent.get(RemoteConfigDependencies.class);
        assertSame(dependencies, KoinJavaComponent.get(RemoteConfigDependencies.class));
        assertSame(dependencies.getFirebaseConfigMapper(), KoinJavaComponent.get(app.remoteconfig.mapper.FirebaseConfigMapper.class));

        try {
            Preconditions.startKoinApplication(GlobalContext.INSTANCE, KoinStarter.startKoin(app));
            fail("a second graph started");
        } catch (Exception expected) {
            assertTrue(expected instanceof KoinAppAlreadyStartedException);
            assertSame(dependencies, KoinJavaComponent.get(RemoteConfigDependencies.class));
        }
    }

    @Test
    public void eventsAreDroppedWithAnalyticsOffAndSentOnceStarted() {
        Analytics.trackEvent("settings", "open", "");
        assertNull(Analytics.mFirebaseAnalytics);

        Analytics.init(RuntimeEnvironment.getApplication());
        FirebaseAnalytics firebase = Analytics.mFirebaseAnalytics;
        int before = firebase.events.size();
        Analytics.trackEvent("settings", "open", "", 3);
        assertEquals(before + 1, firebase.events.size());
        android.os.Bundle params = firebase.events.get(before).second;
        assertEquals("settings", firebase.events.get(before).first);
        assertEquals("open", params.getString(Analytics.ANALYTICS_PARAM_ACTION));
        assertEquals(false, params.containsKey(Analytics.ANALYTICS_PARAM_LABEL));
        assertEquals(3L, params.getLong(FirebaseAnalytics.Param.VALUE));
    }
}
