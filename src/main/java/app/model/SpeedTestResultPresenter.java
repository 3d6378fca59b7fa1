/*
 * Prepares one history row by grading a stored SpeedTestResult for overall, download, upload and
 * latency performance and resolving a color for each metric. It also keeps a relative-time label
 * current. The constructor loads the performance configuration and, when both the requirements and
 * the result exist, formats the time, starts the refresher and computes the grades. The refresher
 * runs on the handler's thread, reformats the time every 30 seconds and fades the header text only
 * when it changed and a view is attached.
 */
package app.model;

import android.os.Handler;
import android.view.animation.AlphaAnimation;

import app.history.adapters.HistoryAdapter;
import app.history.adapters.TextFadeInListener;
import app.performance.PerformanceConfig;
import app.performance.PerformanceRequirements;
import app.callbacks.HistoryRowCallback;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.dataobjects.performance.Performance;
import meteor.test.and.grade.internet.connection.speed.dataobjects.performance.PerformanceRequirement;
import meteor.test.and.grade.internet.connection.speed.utils.ColorResolver;

import app.sdk.helpers.SdkHelpers;

public class SpeedTestResultPresenter {
    public String shownTime = "";
    public String currentTime = "";
    /**
     * new Handler() binds to the looper of the thread that constructs the presenter, so it must be
     * built on a looper thread, and the refresher runs there.
     */
    public Handler handler = new Handler();
    /**
     * Must be a HistoryAdapter.HistoryHeaderViewHolder when set, because the refresher casts it to
     * that type.
     */
    public HistoryRowCallback view;
    public boolean running = false;

    public SpeedTestResult result;

    public PerformanceRequirements performanceEvaluator;

    public Performance overallPerformance;
    public Performance downloadPerformance;
    public Performance uploadPerformance;
    public Performance latencyPerformance;

    /**
     * The colors stay 0, and the Performance fields stay null, when the constructor returns early.
     */
    public int downloadColor = 0;
    public int uploadColor = 0;
    public int latencyColor = 0;

    public SpeedTestResultPresenter(SpeedTestResult result) {
        this.result = result;


        PerformanceConfig configuration = Application.getTestService();
        // Loads the configuration before overallRequirements is read, since that field is read
        // right after.
        configuration.ensureLoaded();
        performanceEvaluator = configuration.overallRequirements;

        // With no requirements or no result, shownTime stays "" and the refresher is never
        // started.
        if (performanceEvaluator == null || result == null) return;

        shownTime = SdkHelpers.formatRelativeTime(result.time);
        // Starts the periodic refresh; it reposts itself until the history list discards this
        // presenter (HistoryAdapter.cancelCallbacks, a swipe).
        handler.post(refresher);

        // The overall grade comes from the test service and the three per-metric grades from the
        // requirements; each color is resolved from its own grade.
        overallPerformance = Application.getTestService().getPerformance(result);
        downloadPerformance = performanceEvaluator.getPerformance(result.downloadSpeed, PerformanceRequirement.SpeedMetric.DOWNLOAD);
        downloadColor = ColorResolver.INSTANCE.getColorForPerformance(downloadPerformance);
        uploadPerformance = performanceEvaluator.getPerformance(result.uploadSpeed, PerformanceRequirement.SpeedMetric.UPLOAD);
        uploadColor = ColorResolver.INSTANCE.getColorForPerformance(uploadPerformance);
        latencyPerformance = performanceEvaluator.getPerformance(result.latency, PerformanceRequirement.SpeedMetric.LATENCY);
        latencyColor = ColorResolver.INSTANCE.getColorForPerformance(latencyPerformance);
    }

    // refreshes the shown time label every 30 seconds, fading it when the text changes
    public Runnable refresher = new Runnable() {
        @Override
        public void run() {
            // Compares with the last shown text so that the animation runs only when the label's
            // wording changes, for example when it moves to the next minute.
            currentTime = SdkHelpers.formatRelativeTime(result.time);
            if (!currentTime.equals(shownTime)) {
                // newTime keeps the new text for TextFadeInListener, which receives it after the
                // fade-out.
                String newTime = shownTime = currentTime;
                if (view != null) {
                    HistoryAdapter.HistoryHeaderViewHolder headerViewHolder = (HistoryAdapter.HistoryHeaderViewHolder) view;
                    // Fades the time label from full to zero opacity over 250 ms.
                    AlphaAnimation animation1 = new AlphaAnimation(1.0f, 0f);
                    animation1.setDuration(250);
                    animation1.setAnimationListener(new TextFadeInListener(headerViewHolder, newTime));
                    headerViewHolder.timeAgoView.startAnimation(animation1);
                }
            }
            // Reposts whether or not the text changed, so refreshing goes on every 30000 ms until
            // the callbacks are removed from the handler.
            handler.postDelayed(refresher, 30000);
        }
    };
}
