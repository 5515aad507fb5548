/*
 * Lists the articles of one selected issue in a drawer, marking favourites with a coloured rubric
 * background and the selected article with a visible indicator. setIssue must run before any row
 * is bound, since binding reads the selected issue, and it replaces every row with that issue's
 * articles. Tapping a row, or calling setPage, stores the new selected position on the issue and
 * rebinds all rows so the indicator moves. A tap also closes the drawer and shows that article.
 */
package com.galnovan.fifaweekly.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovan.fifaweekly.R;
import com.galnovan.fifaweekly.activities.HomeActivity;
import com.galnovan.fifaweekly.helper.Helper;
import com.galnovan.fifaweekly.models.Article;
import com.galnovan.fifaweekly.models.Issue;
import com.galnovan.fifaweekly.utils.DataManager;
import com.galnovan.fifaweekly.widgets.viewholders.BaseViewHolder;
import com.galnovan.fifaweekly.widgets.viewholders.TableOfContentsViewHolder;

public class TableOfContentsAdapter extends BaseAdapter<Article>
{

	private Issue selectedIssue;
	private Context context;

	public TableOfContentsAdapter(Context context) {
		this.context = context;
	}

	public void setIssue(Issue issue) {
		this.selectedIssue = issue;
		this.selectedIssue.setSelectedArticlePosition(this.selectedIssue.getSelectedArticlePosition());
		// Old rows are removed before the new articles are added, so no rows from the previous
		// issue remain.
		removeAllItems();
		addItems(this.selectedIssue.getArticles());
	}

	public void setPage(int position) {
		// A page change that arrives before any issue is set is ignored.
		if (this.selectedIssue != null) {
			this.selectedIssue.setSelectedArticlePosition(position);
			// A full refresh is used because both the old and the new selected rows must be
			// rebound.
			notifyDataSetChanged();
		}
	}

	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_table_of_contents, parent, false);
		TableOfContentsViewHolder tocViewHolder = new TableOfContentsViewHolder(view);
		prepareItemOnClick(tocViewHolder);
		return tocViewHolder;
	}

	@Override
	public void onBindViewHolder(BaseViewHolder holder, final int position) {
		final Article article = getItem(position);
		final TableOfContentsViewHolder tableOfContentsViewHolder = (TableOfContentsViewHolder) holder;
		RecyclerView.LayoutParams layoutParams =
				(RecyclerView.LayoutParams) tableOfContentsViewHolder.listItem.getLayoutParams();
		//On Click of any item launch that position's fragment and close the drawer
		tableOfContentsViewHolder.listItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This listener is replaced on each bind and keeps the position of that bind.
				selectedIssue.setSelectedArticlePosition(position);
				notifyDataSetChanged();
				HomeActivity.closeDrawerShowArticle(selectedIssue);
			}
		});

		//Just to adjust the first item's top margin
		if (position == 0) {
			// Margins are set in both branches so that a recycled first row loses its extra top
			// margin.
			layoutParams.setMargins((int) Helper.getDimension(R.dimen.table_of_contents_item_left_margin),
					(int) Helper.getDimension(R.dimen.table_of_contents_item_top_margin),
					(int) Helper.getDimension(R.dimen.table_of_contents_item_right2_margin),
					(int) Helper.getDimension(R.dimen.table_of_contents_item_bottom_margin));
		} else {
			layoutParams.setMargins((int) Helper.getDimension(R.dimen.table_of_contents_item_left_margin), 0,
					(int) Helper.getDimension(R.dimen.table_of_contents_item_right2_margin),
					(int) Helper.getDimension(R.dimen.table_of_contents_item_bottom_margin));
		}
		tableOfContentsViewHolder.sectionNameTextView.setText(article.getRubric().toUpperCase());
		tableOfContentsViewHolder.articleTitleTextView.setText(article.getHeadline());

		//Highlighting the background of the starred articles
		if (DataManager.INSTANCE.isArticleFavourite(article.getId())) {
			int color = ContextCompat.getColor(context, R.color.article_blue_line);
			tableOfContentsViewHolder.sectionNameTextView.setBackgroundColor(color);
		} else {
			tableOfContentsViewHolder.sectionNameTextView.setBackgroundColor(Color.TRANSPARENT);
		}

		//Showing selected item indicator
		if (position == selectedIssue.getSelectedArticlePosition()) {
			tableOfContentsViewHolder.itemSelector.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the indicator's space, so the row text does not
			// shift when the selection moves.
			tableOfContentsViewHolder.itemSelector.setVisibility(View.INVISIBLE);
		}
	}
}
