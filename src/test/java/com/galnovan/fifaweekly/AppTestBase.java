package com.galnovan.fifaweekly;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galnovan.fifaweekly.activities.HomeActivity;
import com.galnovan.fifaweekly.utils.DataManager;
import com.galnovan.fifaweekly.utils.TTSService;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cdn.CdnServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the CDN stand-in and the app's activity, and clears what the app keeps in static state,
 * since Robolectric keeps it from one test to the next.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public abstract class AppTestBase {
    protected CdnServer cdn;
    protected ActivityController<HomeActivity> controller;
    protected HomeActivity activity;

    @Before
    public void resetAppState() throws Exception {
        DataManager.INSTANCE.getIssueHashMap().clear();
        DataManager.INSTANCE.getAssetDownloadQueue().clear();
        DataManager.INSTANCE.getAssetDownloadQueuePriority().clear();
        App.UPDATE_IN_PROGRESS = false;
        App.IS_NEW_UPDATE_AVAILABLE = false;
        HomeActivity.sArticleOpen = false;
        cdn = new CdnServer().start();
    }

    @After
    public void stopAll() throws Exception {
        cdn.shutdown();
        TTSService.INSTANCE.destroyTTS();
        ImageLoader.getInstance().destroy();
    }

    protected HomeActivity startHome() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("condition not met in time");
    }

    protected RecyclerView issueList() {
        return (RecyclerView) activity.findViewById(R.id.issueList);
    }

    /** The texts of the visible issue rows, headline and subheadline joined by " | ". */
    protected List<String> shownIssues() {
        List<String> rows = new ArrayList<>();
        RecyclerView list = issueList();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = (TextView) row.findViewById(R.id.title);
            rows.add(title == null ? "footer"
                    : title.getText() + " | " + ((TextView) row.findViewById(R.id.subtitle)).getText());
        }
        return rows;
    }

    protected void waitForIssues(int count) throws Exception {
        waitFor(() -> issueList() != null && issueList().getChildCount() == count + 1);
    }
}
