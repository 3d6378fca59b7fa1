package core.collection.sdk.schedules.monitors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.ScheduleManager;

import app.sdk.helpers.AppContextHolder;
import core.collection.sdk.schedules.DialogHost;

/**
 * A monitor that registers a receiver for its actions while monitoring and reports each matching
 * broadcast as its event.
 */
public abstract class BroadcastMonitor extends BroadcastReceiver implements DialogHost {

    public final ScheduleManager.Event event;
    public final String[] actions;
    public boolean registered;

    public BroadcastMonitor(ScheduleManager.Event event, String... actions) {
        this.event = event;
        this.actions = actions;
    }

    public boolean matches(Intent intent) {
        return true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (matches(intent)) {
            RoutineService.reportEvent(event);
        }
    }

    @Override
    public synchronized void startMonitoring() {
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            for (String action : actions) {
                filter.addAction(action);
            }
            AppContextHolder.appContext.registerReceiver(this, filter);
            registered = true;
        }
    }

    @Override
    public synchronized void stopMonitoring() {
        if (registered) {
            AppContextHolder.appContext.unregisterReceiver(this);
            registered = false;
        }
    }
}
