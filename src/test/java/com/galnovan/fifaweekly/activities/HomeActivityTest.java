package com.galnovan.fifaweekly.activities;

import android.app.AlarmManager;
import android.content.Context;

import com.galnovan.fifaweekly.AppTestBase;
import com.galnovan.fifaweekly.service.TimedUpdateTaskReceiver;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeActivityTest extends AppTestBase {

    @Test
    public void firstStartListsTheIndexAndSchedulesTheUpdate() throws Exception {
        startHome();
        waitForIssues(3);

        assertEquals(Arrays.asList(
                "WINTER BREAK DERBY | The table at the halfway mark",
                "YOUTH CUP FINALS | Six academies, one trophy",
                "STADIUMS OF THE NORTH | Grounds built for snow",
                "footer"), shownIssues());

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        long inFourHours = System.currentTimeMillis() + 4 * 3600 * 1000L;
        assertTrue(Math.abs(alarm.getTriggerAtMs() - inFourHours) < 60 * 1000L);
        assertEquals(TimedUpdateTaskReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
