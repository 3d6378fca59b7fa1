/*
 * Runs when the video test completes and turns the run into stored, uploaded results. It first
 * waits on the shared latch for the ping, telephony and location measurements, bounded by the
 * owner's getTimeRequired. It then builds a NamedValues for each composite result from the video
 * result, that record and the collector's result, and when the instruction saves it, inserts the
 * row into the video table and may send it immediately. Finally, if it is the caller that resets
 * isPerforming, it removes the owner's listeners from the video test, clears them and calls
 * finish.
 */
package app.measurement;

import android.content.ContentValues;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.measurements.base.LocationMeasurementResult;
import com.raltatia.datacollection.measurements.videotest.VideoMeasurement;
import com.raltatia.datacollection.sending.SendSingleDatabase;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.sdk.helpers.AppContextHolder;
import app.sdk.results.MeasurementResult;
import sdk.settings.AppSettings;
import app.config.ConfigHolder;
import app.apikey.DeviceInfoProvider;
import app.measurement.collect.TimeFixedLocation;
import app.speedtest.core.CompletionListener;
import app.upload.UploadScheduler;
import app.util.PrefStore;

public class VideoResultTask implements CompletionListener
{
    public final VideoMeasurement2 owner;
    public final CountDownLatch latch;
    /**
     * The targeted instruction of this run; its name and saveToDb flag decide the row name and
     * whether anything is stored.
     */
    public final TargetedMeasurementInstruction request;

    public VideoResultTask(VideoMeasurement2 owner, CountDownLatch latch, TargetedMeasurementInstruction request)
    {
        this.owner = owner;
        this.latch = latch;
        this.request = request;
    }

    @Override
    public void onComplete()
    {
        try
        {
            // Waits up to getTimeRequired milliseconds; on timeout it goes on with whatever
            // results exist.
            this.latch.await(owner.getTimeRequired(), TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException e)
        {
            // On an interrupt the wait ends early, and the task goes on to merge whatever results
            // are present.
            Thread.currentThread().getName();
        }
        VideoMeasurement2 owner = this.owner;
        MeasurementInstruction instruction = this.request;
        // An empty map stores nothing and leaves owner.result unchanged, but the cleanup below
        // still runs.
        Map<TelephonyManager, MeasurementResult> resultMap = owner.pingMeasurement.getResultsByTelephony();
        for (MeasurementResult result : resultMap.values())
        {
            // A null entry skips naming and location, but merged values are still built and stored
            // for it.
            NamedRecord record = (NamedRecord) result;
            if (record != null)
            {
                record.name = instruction.name;

                // Add location
                LocationMeasurementResult lmr = (LocationMeasurementResult) owner.locationMeasurement.retrieveResult();
                TimeFixedLocation loc = lmr.getLocation();
                // A latitude of exactly 0 counts as no fix, so that location is left off.
                if (loc != null && loc.mLatitude != 0)
                {
                    record.children.put(LocationMeasurementResult.class, lmr);
                }
            }

            // Add video test
            NamedValues.Builder builder = new NamedValues.Builder();
            builder.add(owner.videoMeasurement.result);
            builder.add(record);
            // The collector is finished before its result is read, and this happens once per
            // composite result.
            owner.downloadMeasurement.finish();
            builder.add(owner.downloadMeasurement.result);
            // Overwritten for each composite result, so retrieveResult returns the last one.
            owner.result = new NamedValues(builder);

            if (instruction.saveToDb)
            {
                VideoDatabase.getInstance();
                NamedValues stored = owner.result;
                ContentValues cv = new ContentValues();
                // The common device columns go in first, and the merged values then write their
                // own columns on top.
                AppContextHolder.putSemiVariableValues(cv);
                stored.getClass().getSimpleName();
                stored.fillContentValues(cv);
                VideoDatabase.database.insert("video", null, cv);

                // Only saved runs are uploaded, using the current config's settings.
                AppSettings appSettings = ConfigHolder.getInstance().config;
                UploadScheduler.Holder.INSTANCE.cache = appSettings;
                if (UploadScheduler.Holder.INSTANCE.isUploadable(owner.getType()))
                {
                    DeviceInfoProvider provider = DeviceInfoProvider.load(PrefStore.Holder.INSTANCE);
                    SendSingleDatabase.InstanceHolder.instance.sendConfig = provider;
                    SendSingleDatabase.InstanceHolder.instance
                            .sendPendingMeasurements(owner.getType(), owner, VideoDatabase.getInstance(),
                                    SendSingleDatabase.SendSchedule.IMMEDIATE, appSettings);
                }
            }
        }
        // getAndSet lets only the caller that sees true do the cleanup and call finish, so a
        // second completion does not finish the run twice.
        if (VideoMeasurement2.isPerforming.getAndSet(false))
        {
            VideoMeasurement video = owner.videoMeasurement;
            if (video != null)
            {
                // Each removal holds that list's lock, the same lock perform takes on
                // resultListeners.
                synchronized (video.listeners)
                {
                    video.listeners.remove(owner.completionListener);
                }
                synchronized (video.eventListeners)
                {
                    video.eventListeners.remove(owner.progressListener);
                }
                synchronized (video.resultListeners)
                {
                    video.resultListeners.remove(owner.finishHandler);
                }
                // Cleared so the owner holds no listeners from the finished run.
                owner.completionListener = null;
                owner.progressListener = null;
                owner.finishHandler = null;
            }
            owner.finish();
        }
    }
}
