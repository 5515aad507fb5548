/*
 * Caches the title, subtitle, cover, loader, side-menu and no-connection views of an inflated
 * issue row. It also keeps the layout params of the row and its root, and marks the whole row as
 * the clickable view.
 */
package com.galnovan.fifaweekly.widgets.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovan.fifaweekly.R;

@SuppressWarnings("all")
public class IssueViewHolder extends BaseViewHolder {
	
	public TextView titleTextView;
	public TextView subTitleTextView;
	public RelativeLayout rootView;
	public ImageView coverImageView;
	public RelativeLayout titleContainer;
	public ProgressBar loaderProgressBar;
	public View noConnectionView;
	
	public ViewGroup.LayoutParams rootLayoutParams; 
	public RecyclerView.LayoutParams itemLayoutParams; 
	public ImageView sideMenuImageView;	

	public IssueViewHolder(View itemView) {
		super(itemView);
		titleTextView = (TextView) itemView.findViewById(R.id.title);
		subTitleTextView = (TextView) itemView.findViewById(R.id.subtitle);
		rootView = (RelativeLayout) itemView.findViewById(R.id.root);
		coverImageView = (ImageView) itemView.findViewById(R.id.cover_image);
		titleContainer = (RelativeLayout) itemView.findViewById(R.id.titleContainer);
		loaderProgressBar = (ProgressBar) itemView.findViewById(R.id.loader);
		noConnectionView = itemView.findViewById(R.id.itemNoConnectionLayout);
		// The no-connection view starts hidden. The layout must contain this view, or this call
		// fails with a NullPointerException.
		noConnectionView.setVisibility(View.GONE);

		// This is the root's own params object, not a copy, so size changes made through it apply
		// to the root view on its next layout.
		rootLayoutParams = rootView.getLayoutParams();
		// A null result passes through the cast, but params of any other class throw
		// ClassCastException.
		itemLayoutParams = (android.support.v7.widget.RecyclerView.LayoutParams) itemView.getLayoutParams();
		
		sideMenuImageView = (ImageView) itemView.findViewById(R.id.iv_sidemenu);
			
		// The whole row is the click target that getClickableView returns.
		setClickableView(itemView);
	}
}
