package com.raltatia.datacollection.routines;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.raltatia.datacollection.schedules.ScheduleManager;

import java.util.ArrayList;

import app.routine.RoutineManager;
import app.sdk.helpers.AppContextHolder;
import app.sdk.helpers.SdkHelpers;

/**
 * Receives the events the monitors report and the routine actions (ACTION_INIT_SDK, ...) and hands
 * them to handleRoutineAction with the routine engine.
 */
public class RoutineService extends Service {

    /** Starts the service with the action's extras. */
    public static void send(Context context, Bundle extras) {
        context.startService(new Intent(context, RoutineService.class).putExtras(extras));
    }

    /** Reports an event to the routines of that event. */
    public static void reportEvent(ScheduleManager.Event event) {
        Bundle extras = new Bundle(3);
        extras.putString("extras_action_name", "ACTION_NEW_EVENT");
        extras.putSerializable("extras_event", event);
        ArrayList<String> allRoutines = new ArrayList<>();
        allRoutines.add(null);
        extras.putStringArrayList("extras_routine_name", allRoutines);
        send(AppContextHolder.appContext, extras);
    }

    /** Refreshes every routine (an event of null is handled as REFRESH_BASE_ROUTINES). */
    public static void restartRoutines() {
        reportEvent(null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (AppContextHolder.appContext == null) {
            AppContextHolder.appContext = getApplicationContext();
        }
        if (intent != null && intent.getExtras() != null) {
            SdkHelpers.handleRoutineAction(intent.getExtras(), RoutineManager.SingletonHolder.INSTANCE);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
