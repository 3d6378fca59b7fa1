package app.core.datacollection.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.raltatia.datacollection.measurements.MeasurementDatabase;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.base.ReportMeasurementResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.measurement.MeasurementInstruction;
import app.sdk.helpers.AppContextHolder;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReportMeasurementTest {

    @Test
    public void aReportIsStoredWithTheCoreSnapshot() throws Exception {
        AppContextHolder.appContext = RuntimeEnvironment.getApplication();
        ReportMeasurementResult report = new ReportMeasurementResult();
        report.manualLocationContext = ReportMeasurementResult.LocationContext.OUTDOORS;
        ReportMeasurement measurement = new ReportMeasurement(report);
        CountDownLatch done = new CountDownLatch(1);
        measurement.addOnFinishListener(done::countDown);
        measurement.perform(new MeasurementInstruction("locn-rep-post-speedtest", MeasurementManager.MeasurementClass.CORE_X_REPORT, true));
        for (int i = 0; i < 200 && !done.await(50, TimeUnit.MILLISECONDS); i++) {
            ShadowLooper.idleMainLooper();
        }
        assertEquals(0, done.getCount());

        MeasurementDatabase.getInstance();
        Cursor row = MeasurementDatabase.database.rawQuery(
                "select NAME, RP_MAN_LOC_CONTEXT from composite_measurements order by _id desc", null);
        assertTrue(row.moveToFirst());
        assertEquals("locn-rep-post-speedtest", row.getString(0));
        assertEquals(1, row.getInt(1));
    }
}
