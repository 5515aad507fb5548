/*
 * Shows an article's gallery images as swipeable pages in a dialog, with a thin bar under the
 * pages that marks the current one. onCreate reads the Article from the arguments and lets the
 * screen rotate. initObjects builds the pager adapter and sizes the bar to screen width divided by
 * page count. Each page selection sets a spring target, and every spring update moves the bar's x
 * position. A rotation recomputes the bar width and target, and closing the dialog locks the host
 * back to portrait.
 */
package com.galnovan.fifaweekly.fragments;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import com.galnovan.fifaweekly.R;
import com.galnovan.fifaweekly.adapters.GalleryAdapter;
import com.galnovan.fifaweekly.fragments.accessories.DialogFragment;
import com.galnovan.fifaweekly.fragments.accessories.NamedFragment;
import com.galnovan.fifaweekly.helper.AdobeAnalyticsHelper;
import com.galnovan.fifaweekly.helper.Helper;
import com.galnovan.fifaweekly.models.Article;
import com.galnovan.fifaweekly.models.Issue;
import com.galnovan.fifaweekly.utils.CommonSpringHandler;
import com.galnovan.fifaweekly.utils.DataManager;

public class GalleryFragment extends NamedFragment implements ViewPager.OnPageChangeListener, CommonSpringHandler.OnSpringEventListener {

    public static final String TAG = "Gallery";

    /**
     * Key under which newInstance stores the Article and onCreate reads it back.
     */
    private static final String ARG_ARTICLE = "paramArticle";

    private ViewPager viewPager;
    private View imageIndicator;
    /**
     * Pixel width of one bar segment, equal to screen width / page count; page n sits at x = n *
     * width. Example: 1080 px and 4 pages give 270, so page 2 sits at x 540.
     */
    private float indicatorWidth;
    private Article article;
    /**
     * Passed straight to LayoutParams, so it is raw pixels with no density scaling.
     */
    private static final int INDICATOR_HEIGHT = 4;
    private CommonSpringHandler springHandler;
    private FrameLayout rootView;

    public static GalleryFragment newInstance(Article article) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        // Fragment arguments are kept across re-creation, so the article survives a rotation.
        args.putSerializable(ARG_ARTICLE, article);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, article stays null and initObjects would fail on
        // article.getIssueId(), so instances must come from newInstance.
        if (getArguments() != null) {
            article = (Article) getArguments().getSerializable(ARG_ARTICLE);
        }

        // Frees rotation while the gallery is open; the dismiss listener in getDialogSettings puts
        // back the portrait lock.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    @Override
    protected boolean shouldShowAsDialog() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_gallery_host;
    }

    @Override
    public int getNameId() {
        return 0;
    }

    @Override
    public void inflateObjects(View v) {
        viewPager = (ViewPager) v.findViewById(R.id.gallery_viewpager);
        imageIndicator = v.findViewById(R.id.imageIndicator);
        rootView = (FrameLayout) v.findViewById(R.id.rootFrame);
    }

    @Override
    public void initObjects(View v) {
        AdobeAnalyticsHelper.reportPage(AdobeAnalyticsHelper.PAGE_PHOTO);
        springHandler = new CommonSpringHandler(this);

        // The issue is looked up by the article's issue id and passed to the adapter as is, even
        // if it is not in the map.
        Issue issue = DataManager.INSTANCE.getIssueHashMap().get(article.getIssueId());
        GalleryAdapter galleryAdapter = new GalleryAdapter(article.getGallery(), issue);
        viewPager.setAdapter(galleryAdapter);
        // Float division keeps the fraction for spring targets, but the int cast truncates the
        // view width. Example: 1080 / 7 gives 154.28; the bar is 154 px wide and page 3 targets
        // 462.86.
        indicatorWidth = (float) Helper.getScreenSize().x / galleryAdapter.getCount();
        imageIndicator.setLayoutParams(new FrameLayout.LayoutParams((int) indicatorWidth, INDICATOR_HEIGHT));
        // With one page the bar would span the whole width, so it is hidden.
        if (galleryAdapter.getCount() == 1) {
            imageIndicator.setVisibility(View.GONE);
        } else {
            imageIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initEventHandlers(View v) {
        // Routes page changes to onPageSelected, which drives the spring.
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    protected DialogFragment.Settings getDialogSettings() {
        return super.getDialogSettings().setOnDismissListener(new DialogFragment.IDialogDismissListener() {
            @Override
            public void onDismissed(DialogInterface dialogInterface) {
                // Restores the portrait lock that onCreate lifted, so the host screen does not
                // stay free to rotate after the gallery closes. A host that was destroyed with
                // the gallery open is gone by the time this runs.
                if (getActivity() != null) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }

            @Override
            public void onBackPressedOnDialog() {
                // nothing ...
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Screen width changes on rotation, so the segment is resized. Example with 4 pages: 1080
        // / 4 = 270 in portrait becomes 1920 / 4 = 480 in landscape.
        indicatorWidth = (float) Helper.getScreenSize().x / viewPager.getAdapter().getCount();
        imageIndicator.setLayoutParams(new FrameLayout.LayoutParams((int) indicatorWidth, INDICATOR_HEIGHT));
        imageIndicator.requestLayout();
        // Retargets the spring to the current page, so the bar slides to its new x instead of
        // staying at the old width's offset.
        springHandler.setEndValue(indicatorWidth * viewPager.getCurrentItem());
    }

    // ---------------------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------------------
    // ----------------------------------------------------------------------------- LISTENERS
    // ---------------------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------------------

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Sets only the target; the spring animates from the bar's current x and reports each step
        // through onSpringUpdate.
        springHandler.setEndValue(indicatorWidth * position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    // ---------------------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------------------
    // OnSpringEventListener

    @Override
    public void onSpringUpdate(float value) {
        // Applies the spring's current value as the bar's x position on every animation step.
        imageIndicator.setX(value);
    }

    @Override
    public void onSpringAtRest(float endValue) {
    }

}
