/*
 * Fetches configuration through ConfigLoader with a ConfigDownloader built from stored device info
 * and the Installation singleton. When the fetch reports status 1, it re-applies the stored run
 * speed through the RoutineScheduler singleton. onComplete, supplied by subclasses, then runs on
 * the same thread.
 */
package app.routine;

import android.content.Context;

import com.raltatia.datacollection.measurements.invariable.Installation;

import app.config.ConfigHolder;
import app.config.ConfigDownloader;
import app.config.ConfigLoader;
import app.config.StringPair;
import app.apikey.DeviceInfoProvider;
import app.util.PrefStore;

/** Updates the configuration, re-applies the collection state when it changed and then completes */
public abstract class StartupTask implements Runnable {
    public Context context;

    @Override
    public void run() {
        ConfigLoader updater = ConfigLoader.ConfigLoaderHolder.instance;

        ConfigDownloader request = new ConfigDownloader(
                context,
                DeviceInfoProvider.load(PrefStore.Holder.INSTANCE),
                new StringPair(),
                Installation.getInstance()
        );

        // Only status 1 counts as an updated config; any other status skips re-applying.
        boolean updatedConfig =
            updater.fetchWith(context, request, ConfigHolder.getInstance(), PrefStore.Holder.INSTANCE).status == 1;

        if (updatedConfig) {
            // Example: run speed 2, stored when routines last started, restarts them; run speed 0
            // from stopRoutines stops them again.
            int mode = Installation.getInstance().getRunSpeed();

            RoutineScheduler rs = RoutineScheduler.SingletonHolder.instance;

            rs.applyCollectionState(mode);
        }

        // Reached whether or not the config changed, but not if fetchWith or applyCollectionState
        // throws.
        onComplete();
    }

    public abstract void onComplete();

    public StartupTask(Context context) {
        this.context = context;
    }
}
