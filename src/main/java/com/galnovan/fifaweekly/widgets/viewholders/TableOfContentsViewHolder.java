/*
 * Caches the section name, article title, item container and selector views of an inflated
 * table-of-contents row, and marks the whole row as its clickable view.
 */
package com.galnovan.fifaweekly.widgets.viewholders;

import android.view.View;
import android.widget.TextView;

import com.galnovan.fifaweekly.R;

@SuppressWarnings("all")
public class TableOfContentsViewHolder extends BaseViewHolder{
	
	public View listItem;
	public TextView sectionNameTextView;
	public TextView articleTitleTextView;
	public View itemSelector;

	public TableOfContentsViewHolder(View itemView) {
		super(itemView);
		listItem = itemView.findViewById(R.id.rl_item_toc);
		sectionNameTextView = (TextView) itemView.findViewById(R.id.sectionName);
		articleTitleTextView = (TextView) itemView.findViewById(R.id.articleTitle);
		itemSelector = itemView.findViewById(R.id.item_selector);
		
		// getClickableView returns the full row here, not the inner item container held in
		// listItem.
		setClickableView(itemView);
	}
}
