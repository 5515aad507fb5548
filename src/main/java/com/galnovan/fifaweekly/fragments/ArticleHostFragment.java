/*
 * Shows the articles of one issue in a ViewPager of child fragments. The issue is found in
 * DataManager by the id in the arguments, and the pager opens at the given position.
 * inflateObjects finds the views that initObjects and initEventHandlers then use, so it has to run
 * before them. A static reference to the live host lets the drawer move the pager, and each page
 * change records the position on the Issue and reports an article page view. For text-to-speech
 * the host sits between the dialog and the pages: it tells the dialog whether the article is first
 * or last, and on next or previous it moves the pager and has that page load its speech data.
 */
package com.galnovan.fifaweekly.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.galnovan.fifaweekly.R;
import com.galnovan.fifaweekly.activities.HomeActivity;
import com.galnovan.fifaweekly.adapters.BaseStatePagerAdapter;
import com.galnovan.fifaweekly.fragments.accessories.NamedFragment;
import com.galnovan.fifaweekly.helper.AdobeAnalyticsHelper;
import com.galnovan.fifaweekly.helper.StorageHelper;
import com.galnovan.fifaweekly.helper.UIHelper;
import com.galnovan.fifaweekly.models.Article;
import com.galnovan.fifaweekly.models.Issue;
import com.galnovan.fifaweekly.utils.DataManager;

/**
 * Pages through the articles of one issue. The live host is kept statically so the contents drawer
 * can move its pager through loadPage.
 */
public class ArticleHostFragment extends NamedFragment implements ViewPager.OnPageChangeListener, View.OnClickListener,
        TextToSpeechFragment.OnTTSArticleChangeListener, TextToSpeechFragment.OnTTSDismissedListener {

    /**
     * Tag under which the host is pushed, as FavouritesFragment does.
     */
    public static final String TAG = ArticleHostFragment.class.getCanonicalName();

    private static final String ARG_ISSUE_ID = "paramIssueId";
    private static final String ARG_POSITION = "paramPosition";

    /**
     * Set in initObjects and cleared in onDestroy; loadPage acts only while it is set.
     */
    private static ArticleHostFragment sLiveInstance;

    private ViewPager viewPager;
    private View contentsButton;
    private BaseStatePagerAdapter<Article> pagerAdapter;
    private Issue selectedIssue;
    private int startPosition;

    private TextToSpeechFragment textToSpeechFragment;
    private ArticleFragment textToSpeechOwner;

    /**
     * The id and position travel as arguments, which the fragment manager restores when it makes
     * the fragment again.
     */
    public static ArticleHostFragment newInstance(String issueId, int position) {
        ArticleHostFragment fragment = new ArticleHostFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ISSUE_ID, issueId);
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    public static void loadPage(int position) {
        if (sLiveInstance != null && sLiveInstance.viewPager != null) {
            sLiveInstance.viewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The issue must already be in DataManager's map, since initObjects reads its articles
        // straight away.
        selectedIssue = DataManager.INSTANCE.getIssueHashMap().get(getArguments().getString(ARG_ISSUE_ID));
        startPosition = getArguments().getInt(ARG_POSITION);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_article_host;
    }

    @Override
    public int getNameId() {
        return 0;
    }

    @Override
    public void inflateObjects(View v) {
        viewPager = (ViewPager) v.findViewById(R.id.article_pager);
        contentsButton = v.findViewById(R.id.contents_button);
    }

    @Override
    public void initObjects(View v) {
        sLiveInstance = this;
        // Child fragments, so that each ArticleFragment reaches this host through getParentFragment.
        pagerAdapter = new BaseStatePagerAdapter<>(getChildFragmentManager(), selectedIssue.getArticles());
        viewPager.setAdapter(pagerAdapter);
        // Listeners are attached only in initEventHandlers, so the start page does not come
        // through onPageSelected and is recorded on the issue here.
        viewPager.setCurrentItem(startPosition);
        selectedIssue.setSelectedArticlePosition(startPosition);
        AdobeAnalyticsHelper.reportPage(AdobeAnalyticsHelper.PAGE_ARTICLE);
    }

    @Override
    public void initEventHandlers(View v) {
        viewPager.addOnPageChangeListener(this);
        contentsButton.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        // A newer host may already have registered itself, so only a reference to this host is
        // cleared.
        if (sLiveInstance == this) {
            sLiveInstance = null;
        }
        // FavouritesFragment sets this to true before it pushes a host.
        HomeActivity.sArticleOpen = false;
        super.onDestroy();
    }

    public Issue getSelectedIssue() {
        return selectedIssue;
    }

    @Override
    public void onClick(View v) {
        HomeActivity.openDrawer(viewPager.getCurrentItem());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // A view made again (after the settings were shown over it) opens at this page.
        startPosition = position;
        selectedIssue.setSelectedArticlePosition(position);
        AdobeAnalyticsHelper.reportPage(AdobeAnalyticsHelper.PAGE_ARTICLE);
        getArticleFragment(position).fadeInAnimation();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private ArticleFragment getArticleFragment(int position) {
        // Each Article stored in the adapter keeps the fragment made for its page; the cast
        // expects every page to be an ArticleFragment.
        return (ArticleFragment) pagerAdapter.getStoredItem(position).getFragment();
    }

    // ---------------------------------------------------------------------------------------------
    // Text-to-speech

    /**
     * Called by the ArticleFragment of the current page when it opens the dialog.
     */
    public void setActualTextToSpeechFragment(TextToSpeechFragment fragment) {
        textToSpeechFragment = fragment;
        // The owner is the page that is current when the dialog opens; onTTSDismissed hands the
        // dismissal back to it.
        textToSpeechOwner = getArticleFragment(viewPager.getCurrentItem());
        fragment.setOnTTSArticleChangeListener(this);
        fragment.setOnTTSDismissedListener(this);
        fragment.setFirstArticle(viewPager.getCurrentItem() == 0);
        // With three articles and the pager at 2, the dialog is told it is on the last one.
        fragment.setLastArticle(viewPager.getCurrentItem() == pagerAdapter.getCount() - 1);
    }

    public void loadTTsData(Article article) {
        if (textToSpeechFragment != null) {
            // An article not in the issue gives -1, which for a non-empty issue is neither first
            // nor last.
            int position = selectedIssue.getArticles().indexOf(article);
            textToSpeechFragment.setNewData(article, position == 0, position == pagerAdapter.getCount() - 1);
        }
    }

    @Override
    public void onNextArticleSelected() {
        readArticleAt(viewPager.getCurrentItem() + 1);
    }

    @Override
    public void onPreviousArticleSelected() {
        readArticleAt(viewPager.getCurrentItem() - 1);
    }

    /**
     * Moves the pager first, then asks that page's fragment for its speech. position is always
     * next to the current page, so with the pager's default offscreen limit its fragment already
     * exists.
     */
    private void readArticleAt(int position) {
        viewPager.setCurrentItem(position);
        getArticleFragment(position).loadTTS();
    }

    /**
     * The dialog went away with back: the fragment that opened it drops it too, so its TTS icon
     * opens a new dialog on the next tap.
     */
    @Override
    public void onTTSDismissed() {
        textToSpeechFragment = null;
        if (textToSpeechOwner != null) {
            textToSpeechOwner.toggleTTSFragment();
            // Cleared so that a later dismissal does not toggle a fragment that no longer owns the
            // dialog.
            textToSpeechOwner = null;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Info boxes

    public void openInfoBox(Article article, String key) {
        WebView webView = new WebView(getActivity());
        // The base URL points at the downloaded resources folder, so relative references in the
        // box's HTML resolve to saved files; key must name one of the article's info boxes.
        webView.loadDataWithBaseURL("file:///" + StorageHelper.getExternalStorageFile("resources").getPath(),
                article.getInfoboxes().get(key).getHtml(), "text/html", "utf-8", null);
        // A new WebView is made for each call and shown in the app's default dialog.
        UIHelper.createDefaultDialog(getActivity()).setView(webView).show();
    }
}
