/*
 * Bound service through which a remote caller submits survey answers, either an app-experience
 * rating or a manual location context. Each binder call fills a fresh ReportMeasurementResult and
 * performs a ReportMeasurement under a CORE_X_REPORT instruction. Every call therefore produces
 * exactly one report, and no state carries over between calls.
 */
package com.raltatia.datacollection.internal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.base.ReportMeasurementResult;

import app.measurement.MeasurementInstruction;
import app.core.datacollection.measurement.ReportMeasurement;
import sdk.data.collection.remote.SurveyInterface;
import sdk.data.collection.util.SendUtils;

public class SurveyService extends Service {
    public SurveyInterface.Stub binder = new SurveyInterface.Stub() {
        @Override
        public void reportAppExperience(String appqoePackage, String appqoeActivity, String appqoeExperience, String appqoeComment, int appqoeLastUsed) {
            ReportMeasurementResult reportMeasurementResult = new ReportMeasurementResult();
            // TextUtils.isEmpty is true for both null and "", so either becomes null.
            // Whitespace-only text such as "  " passes this check and is trimmed to "", not null.
            if (!TextUtils.isEmpty(appqoeComment)) {
                appqoeComment = appqoeComment.trim();
            } else {
                appqoeComment = null;
            }

            // Both branches copy the same five values. The record is therefore filled whether or
            // not package, activity and experience are non-empty and lastUsed is positive.
            if (appqoePackage != null && !appqoePackage.isEmpty() && appqoeActivity != null && !appqoeActivity.isEmpty() && appqoeLastUsed > 0 && appqoeExperience != null && !appqoeExperience.isEmpty()) {
                reportMeasurementResult.appqoePackage = appqoePackage;
                reportMeasurementResult.appqoeActivity = appqoeActivity;
                reportMeasurementResult.appqoeLastUsed = appqoeLastUsed;
                reportMeasurementResult.appqoeExperience = appqoeExperience;
                reportMeasurementResult.appqoeComment = appqoeComment;
            } else {
                reportMeasurementResult.appqoePackage = appqoePackage;
                reportMeasurementResult.appqoeActivity = appqoeActivity;
                reportMeasurementResult.appqoeLastUsed = appqoeLastUsed;
                reportMeasurementResult.appqoeExperience = appqoeExperience;
                reportMeasurementResult.appqoeComment = appqoeComment;
            }

            // The report is tagged "meteor-qoe"; the third argument is true, as in
            // reportLocationContext.
            MeasurementInstruction measurementInstruction = new MeasurementInstruction("meteor-qoe", MeasurementManager.MeasurementClass.CORE_X_REPORT, true);
            new ReportMeasurement(reportMeasurementResult).perform(measurementInstruction);
        }

        @Override
        public void reportLocationContext(int locationContext, long time) {
            ReportMeasurementResult reportMeasurementResult = new ReportMeasurementResult();
            // The raw int is converted through LocationContext.from before it is stored on the
            // result.
            ReportMeasurementResult.LocationContext from = ReportMeasurementResult.LocationContext.from(locationContext);
            reportMeasurementResult.manualLocationContext = from;
            MeasurementInstruction measurementInstruction = new MeasurementInstruction("locn-rep-post-speedtest", MeasurementManager.MeasurementClass.CORE_X_REPORT, true);
            // The caller-supplied time goes on the instruction rather than on the result.
            measurementInstruction.time = time;
            new ReportMeasurement(reportMeasurementResult).perform(measurementInstruction);
        }
    };

    public SurveyService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Ensures SendUtils is initialised before any binder call can create a report.
        SendUtils.ensureInitialised(this);
    }
}
