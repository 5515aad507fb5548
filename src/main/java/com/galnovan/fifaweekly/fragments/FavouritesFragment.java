/*
 * Lists the stored favourites in a vertical RecyclerView. On a row tap it looks up the favourite's
 * issue in DataManager, marks that issue as opened and pushes an ArticleHostFragment at the
 * article's position. The adapter is made in initObjects, before initEventHandlers sets this
 * fragment as its click listener.
 */
package com.galnovan.fifaweekly.fragments;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galnovan.fifaweekly.R;
import com.galnovan.fifaweekly.activities.HomeActivity;
import com.galnovan.fifaweekly.adapters.FavouritesAdapter;
import com.galnovan.fifaweekly.fragments.accessories.NamedFragment;
import com.galnovan.fifaweekly.helper.AdobeAnalyticsHelper;
import com.galnovan.fifaweekly.models.Favourite;
import com.galnovan.fifaweekly.models.Issue;
import com.galnovan.fifaweekly.utils.DataManager;
import com.galnovan.fifaweekly.widgets.viewholders.BaseViewHolder;

/**
 * Lists the favourite articles; a row opens its issue's pager at that article.
 */
public class FavouritesFragment extends NamedFragment implements BaseViewHolder.OnItemClickListener<Favourite> {

    public static final String TAG = FavouritesFragment.class.getCanonicalName();

    private RecyclerView recyclerView;
    private FavouritesAdapter favouritesAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_favourites;
    }

    @Override
    public int getNameId() {
        return 0;
    }

    @Override
    public void inflateObjects(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.favouritesList);
    }

    @Override
    public void initObjects(View v) {
        // Reported each time the view is set up, not only once per fragment.
        AdobeAnalyticsHelper.reportPage(AdobeAnalyticsHelper.PAGE_FAVOURITE);
        favouritesAdapter = new FavouritesAdapter(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(favouritesAdapter);
    }

    @Override
    public void initEventHandlers(View v) {
        favouritesAdapter.setOnClickListener(this);
    }

    @Override
    public void listItemClicked(View itemView, Favourite item) {
        // The favourite's issue must be loaded in DataManager; the article position comes from the
        // favourite's article id.
        Issue issue = DataManager.INSTANCE.getIssueHashMap().get(item.getIssueId());
        // HomeActivity learns the issue, and that an article is open, before the host is pushed;
        // the host's onDestroy sets sArticleOpen back to false.
        HomeActivity.setOpenedIssue(issue);
        HomeActivity.sArticleOpen = true;
        ((HomeActivity) getActivity()).pushFragment(
                ArticleHostFragment.newInstance(issue.getIssueID(), issue.getArticlePosition(item.getArticleId())),
                ArticleHostFragment.TAG);
    }
}
