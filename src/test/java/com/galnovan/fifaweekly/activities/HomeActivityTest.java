/*
 * Checks the home screen from a cold start: the issue list built from the index with its footer,
 * the update alarm, a row tapped during a list rebuild, and how a cover is centred.
 */
package com.galnovan.fifaweekly.activities;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;

import com.galnovan.fifaweekly.AppTestBase;
import com.galnovan.fifaweekly.R;
import com.galnovan.fifaweekly.service.TimedUpdateTaskReceiver;
import com.galnovan.fifaweekly.utils.ParallaxTransformationUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeActivityTest extends AppTestBase {

    @Test
    public void firstStartListsTheIndexAndSchedulesTheUpdate() throws Exception {
        startHome();
        // Three issue rows plus the footer row.
        waitForIssues(3);

        assertEquals(Arrays.asList(
                "WINTER BREAK DERBY | The table at the halfway mark",
                "YOUTH CUP FINALS | Six academies, one trophy",
                "STADIUMS OF THE NORTH | Grounds built for snow",
                "footer"), shownIssues());

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        // The next alarm must fall four hours from now, give or take a minute, and must target
        // TimedUpdateTaskReceiver.
        long inFourHours = System.currentTimeMillis() + 4 * 3600 * 1000L;
        assertTrue(Math.abs(alarm.getTriggerAtMs() - inFourHours) < 60 * 1000L);
        assertEquals(TimedUpdateTaskReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aRowTappedWhileTheListIsRebuiltOpensNothing() throws Exception {
        startHome();
        waitForIssues(3);
        issueList().getAdapter().notifyDataSetChanged();
        // A row tapped after notifyDataSetChanged, but before the list lays out again, must not
        // open a pager.
        issueList().getChildAt(0).performClick();
        waitForIssues(3);
        assertNull(host());
    }

    @Test
    public void aCoverIsCentredForTheWidthItsViewHasNow() throws Exception {
        startHome();
        waitForIssues(3);
        ImageView cover = (ImageView) issueList().getChildAt(0).findViewById(R.id.cover_image);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        float[] matrix = new float[9];
        // Uses the cover's laid-out width and then half of it; the matrix must follow the width
        // the view has at the time of the call.
        for (int width : new int[] {cover.getWidth(), cover.getWidth() / 2}) {
            cover.layout(0, 0, width, cover.getHeight());
            ParallaxTransformationUtil.rescaleDownloadedImage(cover, bitmap, 0).getValues(matrix);
            // The middle of the 100-pixel bitmap, x 50, must land on the view's middle: at width
            // 360, the translation plus 50 times the scale must come to 180, within half a pixel.
            assertEquals(width / 2f, matrix[Matrix.MTRANS_X] + 50 * matrix[Matrix.MSCALE_X], 0.5f);
        }
    }
}
