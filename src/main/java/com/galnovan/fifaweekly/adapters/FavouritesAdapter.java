/*
 * Lists the saved favourite articles, one row each with the issue name and the article headline.
 * The list is read once from DataManager when the adapter is built. Each row's whole view is the
 * clickable view, so a tap reaches BaseAdapter.onClick and then the listener with that Favourite.
 */
package com.galnovan.fifaweekly.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovan.fifaweekly.R;
import com.galnovan.fifaweekly.helper.Helper;
import com.galnovan.fifaweekly.models.Article;
import com.galnovan.fifaweekly.models.Favourite;
import com.galnovan.fifaweekly.models.Issue;
import com.galnovan.fifaweekly.utils.DataManager;
import com.galnovan.fifaweekly.widgets.viewholders.BaseViewHolder;

public class FavouritesAdapter extends BaseAdapter<Favourite>
{

	private Context context;

	public FavouritesAdapter(Context context) {
		this.context = context;
		addItems(DataManager.INSTANCE.getFavouriteArticlesList());
	}

	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View view = LayoutInflater.from(context).inflate(R.layout.item_favourite, parent, false);
		FavouritesViewHolder favsViewHolder = new FavouritesViewHolder(view);
		prepareItemOnClick(favsViewHolder);
		return favsViewHolder;
	}

	@Override
	public void onBindViewHolder(BaseViewHolder holder, int position) {
		final Favourite favourite = getItem(position);
		final FavouritesViewHolder favsViewHolder = (FavouritesViewHolder) holder;

		//Getting the corresponding article against saved favourite
		final Issue issue =
				DataManager.INSTANCE.getIssueHashMap().get(favourite.getIssueId());
		// The issue for the favourite's id is used with no null check, so that id must be present
		// in the issue map.
		Article article = issue.getArticle(favourite.getArticleId());
		// When the article is not found, the texts are cleared, so a recycled row does not keep an
		// earlier favourite's names.
		if (article != null) {
			favsViewHolder.sectionNameTextView.setText(issue.getCover().getIssueName());
			favsViewHolder.articleTitleTextView.setText(article.getHeadline());
		} else {
			favsViewHolder.sectionNameTextView.setText(null);
			favsViewHolder.articleTitleTextView.setText(null);
		}

		// Margins are set on every bind, not only for row 0, because a recycled row that was once
		// first would otherwise keep its larger top margin.
		LinearLayout.LayoutParams layoutParams =
				(LinearLayout.LayoutParams) favsViewHolder.sectionNameTextView.getLayoutParams();
		//Just to adjust the first item's top margin
		if (position == 0) {
			// Only the first row gets the extra top gap, and every row gets the same bottom
			// margin.
			layoutParams.setMargins(0, (int) Helper.getDimension(R.dimen.favourites_item_top_margin), 0,
					(int) Helper.getDimension(R.dimen.table_of_contents_item_bottom_margin));
		} else {
			layoutParams.setMargins(0, 0, 0,
					(int) Helper.getDimension(R.dimen.table_of_contents_item_bottom_margin));
		}
	}

	/**
	 * Holds the two text views, found once at creation, so that binding does not search the layout
	 * again.
	 */
	public static class FavouritesViewHolder extends BaseViewHolder
	{

		private TextView sectionNameTextView;
		private TextView articleTitleTextView;


		public FavouritesViewHolder(View view) {
			super(view);
			sectionNameTextView = (TextView) view.findViewById(R.id.sectionName);
			articleTitleTextView = (TextView) view.findViewById(R.id.articleTitle);
			setClickableView(view);
		}
	}
}
