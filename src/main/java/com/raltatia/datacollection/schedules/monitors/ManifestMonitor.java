package com.raltatia.datacollection.schedules.monitors;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.ScheduleManager;

import app.sdk.helpers.AppContextHolder;
import core.collection.sdk.schedules.DialogHost;
import core.collection.sdk.schedules.ManifestReceiver;

/**
 * A monitor that is a receiver declared in the manifest (disabled there): monitoring enables the
 * component, and each matching broadcast is reported as the monitor's event.
 */
public abstract class ManifestMonitor extends BroadcastReceiver implements DialogHost, ManifestReceiver {

    public abstract ScheduleManager.Event getEvent();

    public boolean matches(Context context, Intent intent) {
        return true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppContextHolder.appContext == null) {
            AppContextHolder.appContext = context.getApplicationContext();
        }
        if (matches(context, intent)) {
            RoutineService.reportEvent(getEvent());
        }
    }

    @Override
    public void startMonitoring() {
        setEnabled(PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    @Override
    public void stopMonitoring() {
        setEnabled(PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    private void setEnabled(int state) {
        Context context = AppContextHolder.appContext;
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, getClass()), state,
                PackageManager.DONT_KILL_APP);
    }
}
