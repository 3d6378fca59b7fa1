package com.raltatia.datacollection.schedules;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.schedule.OneShotTrigger;
import app.schedule.RoutineTrigger;
import app.sdk.helpers.AppContextHolder;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScheduleManagerTest {

    @Test
    public void eachOneShotRoutineKeepsAnAlarmOfItsOwn() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.appContext = app;
        ScheduleManager schedules = new ScheduleManager();
        schedules.startInstruction(new OneShotTrigger("first", 60_000L));
        schedules.startInstruction(new OneShotTrigger("second", 120_000L));

        assertEquals(2, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    @Test
    public void aRefreshRoutineStartsAndStopsWithoutAMonitor() {
        AppContextHolder.appContext = RuntimeEnvironment.getApplication();
        ScheduleManager schedules = new ScheduleManager();
        RoutineTrigger refresh = new RoutineTrigger("REFRESH_BASE_ROUTINES");
        schedules.startInstruction(refresh);
        schedules.cancelInstruction2(refresh);
    }
}
