package app.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.sdk.helpers.AppContextHolder;
import sdk.core.model.ProviderRecord;
import stubs.server.VideoHostServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoMeasurementTest {

    Cursor run(VideoMeasurement2 test, String resource) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.appContext = app;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        TargetedMeasurementInstruction instruction =
                new TargetedMeasurementInstruction(test, true, new ProviderRecord("video", "RALTATIA", resource));
        instruction.sampleIndices = new int[]{1000, 2000, 500, 500};
        CountDownLatch done = new CountDownLatch(1);
        test.addOnFinishListener(done::countDown);
        test.perform(instruction);
        for (int i = 0; i < 600 && !done.await(50, TimeUnit.MILLISECONDS); i++) {
            ShadowLooper.idleMainLooper();
        }
        assertEquals(0, done.getCount());
        return VideoDatabase.database.rawQuery("select VT_TIME_TO_FIRST_FRAME, VT_BUFFERING_COUNTER, "
                + "VT_RESOURCE_DURATION, VT_VIDEO_PLAY_DURATION, VT_TEST_DURATION, VT_IP, VT_EVENTS from video order by _id desc", null);
    }

    @Test
    public void theScheduledVideoTestStoresTheFiguresOfTheTransfer() throws Exception {
        VideoHostServer host = new VideoHostServer(20000, 1500);
        Cursor row;
        try {
            row = run(new RaltatiaVideoTest(), host.url());
        } finally {
            host.stop();
        }
        assertTrue(row.moveToFirst());
        assertTrue(row.getLong(0) >= 0 && row.getLong(0) < row.getLong(4));
        assertEquals(0, row.getLong(1));
        assertEquals(1500, row.getLong(2));
        assertEquals(1500, row.getDouble(3), 0); // stored in ms
        assertEquals("127.0.0.1", row.getString(5));
    }

    @Test
    public void aFailingHostStoresTheErrorResult() throws Exception {
        VideoHostServer host = new VideoHostServer(20000, 1500);
        host.failing = true;
        Cursor row;
        try {
            row = run(new RaltatiaVideoTest(), host.url());
        } finally {
            host.stop();
        }
        assertTrue(row.moveToFirst());
        assertEquals(-1, row.getLong(0));
        assertTrue(row.getString(6), row.getString(6).contains("503"));
    }
}
