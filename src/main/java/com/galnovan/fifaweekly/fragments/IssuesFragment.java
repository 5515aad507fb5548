/*
 * Lists the issues in a scrolling list and opens the one tapped. An observer registered with App
 * reloads the adapter when its item count no longer matches DataManager's issue map, or when
 * App.LOAD_ISSUES_FIRST is set. The fragment keeps its inflated view in a field and detaches it
 * from any old parent on each onCreateView. Each scroll step adds to a running total in
 * ParallaxTransformationUtil and shifts the cover image of every visible row. A tap either
 * refreshes a row showing its no-connection layout or replaces this fragment with an
 * ArticleHostFragment on the back stack.
 */
package com.galnovan.fifaweekly.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovan.fifaweekly.App;
import com.galnovan.fifaweekly.R;
import com.galnovan.fifaweekly.activities.HomeActivity;
import com.galnovan.fifaweekly.adapters.IssueAdapter;
import com.galnovan.fifaweekly.fragments.accessories.NamedFragment;
import com.galnovan.fifaweekly.helper.AdobeAnalyticsHelper;
import com.galnovan.fifaweekly.models.Issue;
import com.galnovan.fifaweekly.service.IUpdateAction;
import com.galnovan.fifaweekly.utils.DataManager;
import com.galnovan.fifaweekly.utils.ParallaxTransformationUtil;
import com.galnovan.fifaweekly.utils.RecyclerViewPauseOnScrollListener;
import com.galnovan.fifaweekly.widgets.viewholders.BaseViewHolder;
import com.galnovan.fifaweekly.widgets.viewholders.IssueViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

public class IssuesFragment extends NamedFragment implements BaseViewHolder.OnItemClickListener<Issue> {

    public static final String TAG = IssuesFragment.class.getCanonicalName();
    /**
     * The inflated view of this fragment. It can still be attached to an old parent, and that
     * parent still holds a reference to it.
     */
    private View view;

    private IssueAdapter mIssueAdapter;
    private RecyclerView mRecyclerView;

    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Both flags are passed to the pause-on-scroll listener as its scroll and fling settings.
     */
    private final boolean PAUSE_ON_SCROLL = false;
    private final boolean PAUSE_ON_FLING = false;

    private RecyclerViewPauseOnScrollListener mPauseOnScrollListener;

    /**
     * Reloads only when the counts differ or the flag is set. Example: 5 adapter items against 6
     * map entries triggers clear, reload and full notify; 6 against 6 with the flag unset does
     * nothing. The flag is not reset here.
     */
    private IUpdateAction updateAction = new IUpdateAction() {
        @Override
        public void onUpdateHappened() {
            // Both are null until the first onCreateView and initObjects have run.
            if (view != null && mIssueAdapter != null) {
                if (mIssueAdapter.getItems().size() != DataManager.INSTANCE.getIssueHashMap().size() || App.LOAD_ISSUES_FIRST) {
                    mIssueAdapter.removeAllItems();
                    mIssueAdapter.loadIssues();
                    mIssueAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataManager.INSTANCE.setIssuesFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Detaches this fragment's earlier view from its previous parent before a new one is
        // inflated.
        if (view != null) {
            // A view that still has a parent cannot be added to another, so it is removed from the
            // old one first.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        // A failed inflation is swallowed; view then keeps its earlier value and that is what gets
        // returned.
        try {
            view = super.onCreateView(inflater, container, savedInstanceState);
            ParallaxTransformationUtil.setScrollDyToOverallPositionInPixels(ParallaxTransformationUtil.getScrollDyToOverallPositionInPixels());
        } catch (InflateException e) {
			
        }

        // Runs the check once at once, so data that changed while no observer was registered shows
        // up.
        updateAction.onUpdateHappened();

        ((HomeActivity) getActivity()).setLogoVisible();
        AdobeAnalyticsHelper.reportPage(AdobeAnalyticsHelper.PAGE_HOME);

        // Registered here and in onResume, removed in onPause.
        App.addUpdateActionObserver(updateAction);

        return view;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_issues;
    }

    @Override
    public int getNameId() {
        return 0;
    }

    @Override
    public void onResume() {
        super.onResume();

        App.addUpdateActionObserver(updateAction);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Updates that arrive while paused are not replayed on resume; only onCreateView calls
        // onUpdateHappened directly.
        App.removeUpdateActionObserver(updateAction);
    }

    @Override
    public void inflateObjects(View v) {
        mRecyclerView = (RecyclerView) v.findViewById(R.id.issueList);
    }

    @Override
    public void initObjects(View v) {
        ((HomeActivity) getActivity()).setLogoVisible();

        // A fresh adapter is made each time, so the list starts empty until the update check loads
        // it.
        mIssueAdapter = new IssueAdapter(getActivity());
        mLinearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setAdapter(mIssueAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                              @Override
                                              public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                                  super.onScrollStateChanged(recyclerView, newState);
                                              }

                                              @Override
                                              public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                                  super.onScrolled(recyclerView, dx, dy);

                                                  // Child index i maps to adapter position
                                                  // firstVisibleItem + i. Example: first 3 and last 5
                                                  // loop i over 0 to 2 for positions 3, 4 and 5.
                                                  int firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
                                                  int lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();

                                                  // The total is updated before the rows are shifted,
                                                  // so each row's offset uses the new overall
                                                  // position.
                                                  ParallaxTransformationUtil.addScrollDyToOverall(dy);

                                                  for (int i = 0; i <= (lastVisibleItem - firstVisibleItem); i++) {
                                                      // Children that are missing or lack a view-holder
                                                      // tag are skipped, not cast.
                                                      if (mRecyclerView.getChildAt(i) == null || mRecyclerView.getChildAt(i).getTag() == null)
                                                          continue;

                                                      IssueViewHolder issueViewHolder = (IssueViewHolder) mRecyclerView.getChildAt(i).getTag();

                                                      ParallaxTransformationUtil.verticalParallaxScrolling(issueViewHolder.coverImageView, firstVisibleItem + i);
                                                  }
                                              }
                                          }
        );

        // Created here but attached in initEventHandlers, after the parallax listener above.
        mPauseOnScrollListener = new RecyclerViewPauseOnScrollListener(ImageLoader.getInstance(), PAUSE_ON_SCROLL, PAUSE_ON_FLING);
    }

    @Override
    public void initEventHandlers(View v) {
        mIssueAdapter.setOnClickListener(this);
        // RecyclerView keeps the listener set here apart from those added with
        // addOnScrollListener, so the parallax listener keeps running.
        mRecyclerView.setOnScrollListener(mPauseOnScrollListener);
    }

    @Override
    public void listItemClicked(View v, Issue selectedItem) {
        // If the row shows its no-connection layout, the tap only rebinds that row.
        View noConnectionView = v.findViewById(R.id.itemNoConnectionLayout);

        if (noConnectionView.getVisibility() == View.VISIBLE) {
            mIssueAdapter.notifyItemChanged(selectedItem);
        } else {
            // Both statics are set before the transaction, so HomeActivity already knows the open
            // issue when the article host appears.
            HomeActivity.setOpenedIssue(selectedItem);
            HomeActivity.sArticleOpen = true;
            // Opens at the issue's stored selected article position.
            ArticleHostFragment articleHostFragment = ArticleHostFragment.newInstance(selectedItem.getIssueID(), selectedItem.getSelectedArticlePosition());
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            // Back returns to this list; onCreateView then runs again on this instance with the
            // kept view field.
            fragmentTransaction.addToBackStack(ArticleHostFragment.TAG);

            fragmentTransaction.setCustomAnimations(
                    R.anim.anim_fragment_slide_in_right,
                    R.anim.anim_fragment_fade_out);
            fragmentTransaction.replace(R.id.view_fragment_container, articleHostFragment);
            fragmentTransaction.commit();
        }
    }
}
