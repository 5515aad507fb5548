/*
 * Robolectric tests of reading an issue in HomeActivity. Opening a list row puts that issue's
 * articles into a pager of web views, and the side-menu drawer jumps to a chosen article, either
 * from the list or from inside an open issue. Favourite and share actions sit at the bottom of an
 * article page. Each test drives the UI through AppTestBase helpers and checks views, Robolectric
 * shadows and the DataManager.INSTANCE singleton, which keeps its state across an activity restart
 * within one test.
 */
package com.galnovan.fifaweekly.fragments;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galnovan.fifaweekly.AppTestBase;
import com.galnovan.fifaweekly.R;
import com.galnovan.fifaweekly.activities.HomeActivity;
import com.galnovan.fifaweekly.models.Article;
import com.galnovan.fifaweekly.utils.DataManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReadingIssueTest extends AppTestBase {

    /**
     * Robolectric's ShadowWebView keeps the last loadDataWithBaseURL call. This gives the HTML and
     * base URL that the pager page at this position handed to its articleWebView.
     */
    private ShadowWebView.LoadDataWithBaseURL loaded(int position) throws Exception {
        return shadowOf((android.webkit.WebView) page(position).findViewById(R.id.articleWebView)).getLastLoadDataWithBaseURL();
    }

    private RecyclerView drawerList() {
        return (RecyclerView) activity.findViewById(R.id.rv_side_menu);
    }

    @Test
    public void issueOpensInPagerAndBackShowsTheList() throws Exception {
        startWithArticles();
        ArticleHostFragment host = openIssueRow(0);

        Article first = host.getSelectedIssue().getArticles().get(0);
        assertEquals("The derby in numbers", first.getHeadline());
        assertEquals(first.getBodyHtml(), loaded(0).data);
        // Relative paths in the article HTML resolve against this base URL, so they point at files
        // under the resources folder of the app's external files directory.
        assertEquals("file:///" + activity.getExternalFilesDir(null) + "/resources", loaded(0).baseUrl);

        // Moving the pager to page 1 must both load that article's body into its web view and
        // record 1 as the issue's selected article.
        pager().setCurrentItem(1);
        assertEquals(host.getSelectedIssue().getArticles().get(1).getBodyHtml(), loaded(1).data);
        assertEquals(1, host.getSelectedIssue().getSelectedArticlePosition());

        // Back from the pager returns to the issue list, shown by three rows and a visible logo
        // again.
        activity.onBackPressed();
        waitForIssues(3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.logoContainer).getVisibility());
    }

    @Test
    public void drawerFromTheListOpensTheChosenArticle() throws Exception {
        startWithArticles();
        // The drawer opens straight from a list row's side-menu icon, before any pager exists.
        issueList().getChildAt(0).findViewById(R.id.iv_sidemenu).performClick();
        waitForDrawer(true);

        assertEquals("Issue 51 / 2026", ((TextView) activity.findViewById(R.id.issueTitle)).getText());
        // Child 1 is the second article. Child 0 carries the visible item_selector because the
        // first article is selected when nothing else has been chosen.
        View entry = drawerList().getChildAt(1);
        assertEquals("PORTRAIT", ((TextView) entry.findViewById(R.id.sectionName)).getText());
        assertEquals("Keeper of the week", ((TextView) entry.findViewById(R.id.articleTitle)).getText());
        assertEquals(View.VISIBLE, drawerList().getChildAt(0).findViewById(R.id.item_selector).getVisibility());

        // Picking a drawer entry closes the drawer and opens the host on that issue with the pager
        // already at the entry's index.
        entry.findViewById(R.id.rl_item_toc).performClick();
        waitForDrawer(false);
        waitFor(() -> host() != null && pager() != null && pager().getCurrentItem() == 1);
        assertEquals("en-2026-51", host().getSelectedIssue().getIssueID());
    }

    @Test
    public void drawerInsideAnIssueMovesThePagerInPlace() throws Exception {
        startWithArticles();
        ArticleHostFragment host = openIssueRow(0);
        activity.findViewById(R.id.contents_button).performClick();
        waitForDrawer(true);
        drawerList().getChildAt(1).performClick();
        waitForDrawer(false);
        waitFor(() -> pager().getCurrentItem() == 1);
        // From inside an open issue the drawer only moves the existing pager, so the host fragment
        // stays the same instance.
        assertSame(host, host());

        activity.onBackPressed();
        waitForIssues(3);
        issueList().getChildAt(1).findViewById(R.id.iv_sidemenu).performClick();
        waitForDrawer(true);
        drawerList().getChildAt(2).performClick();
        waitForDrawer(false);
        waitFor(() -> host() != null && pager() != null && pager().getCurrentItem() == 2);
        // Opening the drawer from another list row and picking entry 2 builds a new host on the
        // second issue instead.
        assertNotSame(host, host());
        assertEquals("en-2026-50", host().getSelectedIssue().getIssueID());
    }

    @Test
    public void favouriteSurvivesARestartAndMarksItsIssue() throws Exception {
        startWithArticles();
        openIssueRow(0);
        // The extra container with the favourite and share buttons is visible once the page is
        // scrolled to the bottom.
        View page = scrollToBottom();
        assertEquals(View.VISIBLE, page.findViewById(R.id.extraContainer).getVisibility());
        page.findViewById(R.id.favouriteImage).performClick();
        assertEquals(R.drawable.icon_favourited_star, drawableOf(page.findViewById(R.id.favouriteImage)));

        // The activity is destroyed and the in-memory favourites are cleared. The check below can
        // then pass only if the favourite was stored and read back on restart.
        controller.pause().stop().destroy();
        DataManager.INSTANCE.clearFavouriteArticles();
        startHome();
        waitForIssues(3);
        assertTrue(DataManager.INSTANCE.isArticleFavourite("en-51-1"));
        // The favourited article's issue row gets the selected bookmark icon, and the other row
        // keeps the plain one.
        assertEquals(R.drawable.ic_bookmark_selected, drawableOf(issueList().getChildAt(0).findViewById(R.id.iv_sidemenu)));
        assertEquals(R.drawable.ic_bookmark, drawableOf(issueList().getChildAt(1).findViewById(R.id.iv_sidemenu)));

        issueList().getChildAt(0).findViewById(R.id.iv_sidemenu).performClick();
        waitForDrawer(true);
        // In the drawer, the favourited first article has its section name on the
        // article_blue_line colour.
        assertEquals(activity.getResources().getColor(R.color.article_blue_line),
                ((ColorDrawable) drawerList().getChildAt(0).findViewById(R.id.sectionName).getBackground()).getColor());
    }

    @Test
    public void shareStartsAChooserWithTheArticleLink() throws Exception {
        startWithArticles();
        openIssueRow(0);
        scrollToBottom().findViewById(R.id.shareImage).performClick();

        // Share starts an ACTION_CHOOSER whose EXTRA_INTENT holds the actual share intent. Its
        // text ends with the article's id.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("A recommended article", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Worth a read: http://cdn.weeklymag.example/share/en-51-1", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void favouritesListOpensTheArticle() throws Exception {
        startWithArticles();
        openIssueRow(1);
        // This favourites the third article (index 2) of the second issue, so the favourites list
        // should hold exactly that one row.
        pager().setCurrentItem(2);
        scrollToBottom().findViewById(R.id.favouriteImage).performClick();
        activity.onBackPressed();
        waitForIssues(3);

        tapLogo();
        waitFor(() -> activity.findViewById(R.id.settings_button_favourites) != null);
        activity.findViewById(R.id.settings_button_favourites).performClick();
        waitFor(() -> activity.findViewById(R.id.favouritesList) != null
                && ((RecyclerView) activity.findViewById(R.id.favouritesList)).getChildCount() == 1);
        View row = ((RecyclerView) activity.findViewById(R.id.favouritesList)).getChildAt(0);
        assertEquals("Issue 50 / 2026", ((TextView) row.findViewById(R.id.sectionName)).getText());
        assertEquals("Why youth football matters", ((TextView) row.findViewById(R.id.articleTitle)).getText());

        // Tapping the favourite row reopens its issue at page 2, keeps the favourite and sets the
        // static HomeActivity.sArticleOpen flag.
        row.performClick();
        waitFor(() -> host() != null && pager() != null && pager().getCurrentItem() == 2);
        assertEquals("en-2026-50", host().getSelectedIssue().getIssueID());
        assertFalse(DataManager.INSTANCE.getFavouriteArticlesList().isEmpty());
        assertTrue(HomeActivity.sArticleOpen);
    }
}
