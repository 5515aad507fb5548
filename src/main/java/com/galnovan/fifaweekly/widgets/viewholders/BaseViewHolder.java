package com.galnovan.fifaweekly.widgets.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

@SuppressWarnings("all")
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
	
	private View mClickableView;
	
	/**
	 * Set the clickable view
	 * @param view
	 */
	public void setClickableView(View view) {
		mClickableView = view;
	}

	/**
	 * Get the clickable view
	 * @return view
	 */
	public View getClickableView() {
		return mClickableView;
	}

	public BaseViewHolder(View itemView) {
		super(itemView);
	}
	
	/**
	 * Listener for item clicks
	 */
	public interface OnItemClickListener<T> {
		/**
		 * Called with the row view and the bound item of type T.
		 */
		public void listItemClicked(View itemView, T item);
	}
}
