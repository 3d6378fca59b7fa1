/*
 * Runs one video test alongside a ping composite, a telephony collector and a location
 * measurement, and exposes the stored video rows for sending. perform starts all four with a
 * shared latch of count three; each side measurement's listener counts it down on finish. The
 * VideoResultTask registered on the video test waits on that latch, then merges, stores and
 * uploads the results and calls finish. The static isPerforming flag allows one run at a time, and
 * that task clears it.
 */
package app.measurement;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.videotest.VideoMeasurement;

import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import app.sdk.results.MeasurementResult;
import app.sdk.core.measurement.base.BaseMeasurement;
import app.measurement.collect.LocationMeasurement2;
import app.sdk.core.measurement.collect.TelephonyCollector;
import app.measurement.contracts.DataSource;
import app.measurement.contracts.ListenerProvider;
import app.measurement.contracts.ResultMeasurement;
import app.measure.phone.ContinuousMonitor;
import app.speedtest.core.CompletionListener;
import app.speedtest.core.SpeedTestMarker;
import app.telephony.NetworkSource;
import internal.collection.common.shared.data.measurement.task.VideoTestContext;

public class VideoMeasurement2 extends BaseMeasurement implements ResultMeasurement, ListenerProvider, DataSource
{
    /**
     * Static, so it spans all instances: a perform while it is set does nothing and is not queued.
     */
    public static AtomicBoolean isPerforming = new AtomicBoolean(false);
    public VideoMeasurement videoMeasurement;
    public CompositeMeasurement pingMeasurement;
    /**
     * Set by VideoResultTask to the merged values of the run, and null until a run completes with
     * at least one composite result.
     */
    public NamedValues result;
    /**
     * Kept so VideoResultTask can remove it, along with the two fields below, from the video
     * test's listener lists when the run ends.
     */
    public transient CompletionListener completionListener;
    public transient SpeedTestMarker progressListener;
    public transient FinishListener finishHandler;
    public TelephonyCollector downloadMeasurement;
    public LocationMeasurement2 locationMeasurement;

    @Override
    public NetworkSource getNetworkSource()
    {
        return VideoDatabase.getInstance();
    }

    @Override
    public Cursor getCursor()
    {
        VideoDatabase.getInstance();
        // At most the 1000 oldest rows by _id; update later deletes a range of those ids.
        return VideoDatabase.database.rawQuery("select * from video order by _id asc limit 1000", null);
    }

    @Override
    public void update(int minId, int maxId)
    {
        VideoDatabase.getInstance();
        SQLiteDatabase db = VideoDatabase.database;
        // The range is inclusive, so update(1, 3) removes ids 1, 2 and 3; the vacuum afterwards
        // compacts the file, and errors from either step are ignored.
        String query = "delete from video where _id >= " + minId + " AND _id <= " + maxId;
        try
        {
            db.execSQL(query);
        }
        catch (Exception e)
        {
        }
        try
        {
            db.execSQL("vacuum;");
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public Set<ContinuousMonitor> getRequiredListeners()
    {
        // The monitor needs come from a fresh composite, just as for the speed test.
        return new CompositeMeasurement().getRequiredListeners();
    }

    @Override
    public int getTimeRequired()
    {
        // Valid only after perform has set pingMeasurement and videoMeasurement. A ping time of
        // 1800 ms gives 2500, and one of 4000 gives 4000. VideoResultTask uses this value as its
        // latch timeout.
        int timeRequired = pingMeasurement.getTimeRequired();
        Objects.requireNonNull(videoMeasurement);
        // minimum time the video test needs
        return Math.max(timeRequired, 2500);
    }

    @Override
    public MeasurementManager.MeasurementClass getType()
    {
        return MeasurementManager.MeasurementClass.CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST;
    }

    @Override
    public void perform(MeasurementInstruction instruction)
    {
        // A plain instruction is wrapped, so newContext and the result task always receive a
        // targeted instruction.
        TargetedMeasurementInstruction inst = instruction instanceof TargetedMeasurementInstruction ?
                (TargetedMeasurementInstruction) instruction : new TargetedMeasurementInstruction(instruction);
        if (inst != null && !isPerforming.get())
        {
            begin();
            isPerforming.set(true);
            inst.time = System.currentTimeMillis();
            // The side measurements get a copy with saving turned off, and the combined row is
            // stored by VideoResultTask under inst's flag.
            MeasurementInstruction pingInstruction = new MeasurementInstruction(inst);
            pingInstruction.saveToDb = false;
            // One count per side measurement: the ping composite, the telephony collector and the
            // location measurement.
            final CountDownLatch latch = new CountDownLatch(3);
            this.videoMeasurement = new VideoMeasurement(newContext(inst));
            finishHandler = null;
            // the finish handler is null, so nothing gets registered
            synchronized (videoMeasurement.resultListeners)
            {
            }
            pingMeasurement = new CompositeMeasurement();
            pingMeasurement.perform(pingInstruction);
            // Each side measurement's listener counts the latch down once and then removes itself.
            pingMeasurement.addOnFinishListener(new FirstStageLatchListener(this, latch));
            downloadMeasurement = new TelephonyCollector();
            downloadMeasurement.perform(pingInstruction);
            downloadMeasurement.addOnFinishListener(new SecondStageLatchListener(this, latch));
            locationMeasurement = new LocationMeasurement2();
            locationMeasurement.perform(pingInstruction);
            locationMeasurement.addOnFinishListener(new ThirdStageLatchListener(this, latch));
            // The task runs when the video test completes and waits on the latch for the side
            // measurements.
            completionListener = new VideoResultTask(this, latch, inst);
            videoMeasurement.addListener(completionListener);
            videoMeasurement.perform(inst);
        }
    }

    /**
     * The player driver of the video test; a service's test sets how it finds its stream.
     */
    protected VideoTestContext newContext(TargetedMeasurementInstruction instruction)
    {
        // The base version ignores the instruction and returns a default context.
        return new VideoTestContext();
    }

    @Override
    public MeasurementResult retrieveResult()
    {
        return this.result;
    }

    @Override
    public String getQuery()
    {
        // The table that getCursor and update read and delete from.
        return "video";
    }

}
