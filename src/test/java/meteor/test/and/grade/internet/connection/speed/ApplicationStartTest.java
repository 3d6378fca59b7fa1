package meteor.test.and.grade.internet.connection.speed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.ActivityManager;
import android.content.Context;

import com.squareup.moshi.Moshi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContextExtKt;
import org.koin.core.qualifier.QualifierKt;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import api.secrets.mapper.SdkResultMapper;
import app.SdkManager;
import app.coverage.DeviceInfo;
import app.coverage.TileBitmapDecoder;
import app.coverage.TileUrlFactory;
import app.coverage.data.CityRepository;
import app.coverage.data.NetworksRepository;
import app.coveragemap.presentation.CoverageMapViewModel;
import app.di.tiles.TileRepository;
import app.di.tiles.TileUrlHolder;
import app.location.fused.LatencyTester;
import app.performance.PerformanceConfig;
import app.remoteconfig.RemoteConfigDependencies;
import app.remoteconfig.mapper.FirebaseConfigMapper;
import app.sdk.control.SdkController;
import app.sdk.core.data.settings.SettingsProvider;
import app.speedtest.SpeedTestListenerContract;
import app.speedtest.state.SpeedTestTaskState;
import app.speedtest.store.TaskInfoStore;
import app.speedtest.store.TaskStatusStore;
import meteor.test.and.grade.internet.connection.device.DeviceSdkInfo;
import meteor.test.and.grade.internet.connection.device.PermissionChecker;
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;
import meteor.test.and.grade.internet.connection.speed.settings.ConnectionSettings;
import okhttp3.OkHttpClient;
import org.koin.java.KoinJavaComponent;
import search.ui.AppComponents;
import taskevents.ReportRepository;

// The manifest's application class is started by Robolectric itself (no application override).
@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    @After
    public void tearDown() {
        GlobalContextExtKt.stopKoin();
    }

    @Test
    public void startedApplicationResolvesEveryBuiltDefinition() {
        Application app = (Application) RuntimeEnvironment.getApplication();
        assertSame(app, Application.getInstance());
        assertSame(app, KoinJavaComponent.get(Context.class));

        Class<?>[] types = {DeviceSdkInfo.class, PreferencesManager.class, PermissionChecker.class,
                LatencyTester.class, PerformanceConfig.class, ConnectionSettings.class, ActivityManager.class,
                AppComponents.class, SdkManager.class, Moshi.class, OkHttpClient.class,
                CityRepository.class, DeviceInfo.class, TileUrlFactory.class, TileUrlHolder.class,
                TileBitmapDecoder.class, TileRepository.class, NetworksRepository.class,
                CoverageMapViewModel.class, RemoteConfigDependencies.class, FirebaseConfigMapper.class,
                TaskInfoStore.class, TaskStatusStore.class, SpeedTestTaskState.class, SdkResultMapper.class,
                SettingsProvider.class, ReportRepository.class, SpeedTestListenerContract.class};
        for (Class<?> type : types) {
            assertNotNull(type.getName(), KoinJavaComponent.get(type));
        }
        for (String name : new String[]{"OLD_SDK", "NEW_SDK"}) {
            assertNotNull(name, KoinJavaComponent.get(SdkController.class, QualifierKt.named(name), null));
        }
        for (String name : new String[]{"selected-network-type-mapper", "network-type-request-mapper"}) {
            assertNotNull(name, KoinJavaComponent.get(app.base.mapper.Mapper.class, QualifierKt.named(name), null));
        }
        // The definitions Application's getters and AppComponents use are the started graph's singles.
        assertSame(KoinJavaComponent.get(AppComponents.class), Application.getDataService());
        assertSame(KoinJavaComponent.get(ConnectionSettings.class), Application.getAnalyticsService());
        assertSame(KoinJavaComponent.get(PerformanceConfig.class), Application.getTestService());
        assertSame(KoinJavaComponent.get(PreferencesManager.class), Application.getDataService().preferencesManager);
    }
}
