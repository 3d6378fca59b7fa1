package app.map;

import app.performance.PerformanceConfig;

import meteor.test.and.grade.internet.connection.speed.Application;

/**
 * {@link Runnable} class used to load the {@link PerformanceConfig} configuration and get the
 * performance thresholds used to assess the user's connection speed.
 */
public class ConfigLoadTask implements Runnable {

    public final SpeedTestFragment activity;

    public ConfigLoadTask(SpeedTestFragment activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        PerformanceConfig config = Application.getTestService();
        // Blocking load from this runnable. If loading fails, the thresholds end up null.
        config.ensureLoaded();
        activity.performanceThresholds = config.overallRequirements;
    }

}
