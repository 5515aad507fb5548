package com.galnovan.fifaweekly;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovan.fifaweekly.activities.HomeActivity;
import com.galnovan.fifaweekly.fragments.ArticleHostFragment;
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
        waitForQuiet();
        if (activity != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        cdn.shutdown();
        TTSService.INSTANCE.destroyTTS();
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    /** Lets the app's loading chain come to rest: no request reaches the CDN for half a second. */
    protected void waitForQuiet() throws Exception {
        int served;
        do {
            served = cdn.requests.size();
            for (int i = 0; i < 5; i++) {
                waitFor(() -> true);
                Thread.sleep(50);
            }
        } while (cdn.requests.size() != served);
    }

    protected HomeActivity startHome() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /** Starts the app and waits until every issue of the index has its articles. */
    protected HomeActivity startWithArticles() throws Exception {
        startHome();
        waitForIssues(3);
        waitFor(() -> DataManager.INSTANCE.getIssueHashMap().values().stream().noneMatch(i -> i.getArticles().isEmpty()));
        return activity;
    }

    /** Taps the issue row and waits for its pager. */
    protected ArticleHostFragment openIssueRow(int row) throws Exception {
        issueList().getChildAt(row).performClick();
        waitFor(() -> host() != null && host().isResumed());
        return host();
    }

    protected ArticleHostFragment host() {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.view_fragment_container);
        return fragment instanceof ArticleHostFragment ? (ArticleHostFragment) fragment : null;
    }

    protected ViewPager pager() {
        return (ViewPager) activity.findViewById(R.id.article_pager);
    }

    /** The page of the open pager at that position, once its view is there. */
    protected View page(int position) throws Exception {
        Fragment page = (Fragment) host().getSelectedIssue().getArticles().get(position).getFragment();
        waitFor(() -> page.getView() != null);
        return page.getView();
    }

    /** The drawable resource that the image view shows. */
    protected int drawableOf(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** Scrolls the current page to its bottom, which shows its bar of share, favourite and TTS. */
    protected View scrollToBottom() throws Exception {
        View page = page(pager().getCurrentItem());
        page.findViewById(R.id.articleWebView).scrollTo(0, 100000);
        return page;
    }

    /** A single tap on the logo, as the gesture detector sees it. */
    protected void tapLogo() throws Exception {
        View logo = activity.findViewById(R.id.logoContainer);
        long now = SystemClock.uptimeMillis();
        logo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        logo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /**
     * Waits for the drawer to settle open or closed; no renderer draws here, so the drawer's
     * slide is stepped as a frame would step it.
     */
    protected void waitForDrawer(boolean open) throws Exception {
        waitFor(() -> {
            HomeActivity.sDrawerLayout.computeScroll();
            return HomeActivity.sDrawerLayout.isDrawerOpen(Gravity.LEFT) == open
                    && HomeActivity.sDrawerLayout.isDrawerVisible(Gravity.LEFT) == open;
        });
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
