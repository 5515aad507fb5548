/*
 * Looks up the root layout and logo image of an inflated row once, so they can be reused each time
 * the row is bound.
 */
package com.galnovan.fifaweekly.widgets.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galnovan.fifaweekly.R;

@SuppressWarnings("all")
public class IssueEmptyViewHolder extends BaseViewHolder {

	public RelativeLayout rootView;
	public ImageView logo;
	
	/**
	 * No clickable view is set here, so getClickableView returns null for this holder.
	 */
	public IssueEmptyViewHolder(View itemView) {
		super(itemView);
		
		rootView = (RelativeLayout) itemView.findViewById(R.id.root);
		logo = (ImageView) itemView.findViewById(R.id.iv_logo);
	}
}
