/*
 * Keeps a list of items for a RecyclerView and passes each row click to one listener as the item
 * under the clicked row. Subclasses create and bind the rows. They call prepareItemOnClick on each
 * new holder, which tags the clickable view with its holder, so onClick can map the tap back to a
 * position and then to an item.
 */
package com.galnovan.fifaweekly.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galnovan.fifaweekly.widgets.viewholders.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder>
		implements View.OnClickListener
{

	private List<T> mItems = new ArrayList<>();
	private BaseViewHolder.OnItemClickListener mOnClickListener;

	@Override
	public int getItemCount() {
		return (mItems == null ? 0 : mItems.size());
	}

	public T getItem(int position) {
		return (mItems == null ? null : mItems.get(position));
	}

	public int getItemPosition(T item) {
		// Uses equals to find the first match, and an item that is not in the list gives -1.
		return (mItems.contains(item) ? mItems.indexOf(item) : -1);
	}

	/**
	 * Returns the live list, so changes made through it send no change notice to the RecyclerView.
	 */
	public List<T> getItems() {
		return mItems;
	}

	public void addItem(T item) {
		mItems.add(item);
		notifyItemInserted(mItems.size() - 1);
	}

	public void addItems(List<T> items) {
		mItems.addAll(items);
		notifyDataSetChanged();
	}

	public void removeAllItems() {
		// The size is read before clear so that the removed range covers every former row.
		int size = mItems.size();
		mItems.clear();
		notifyItemRangeRemoved(0, size);
	}

	public void notifyItemChanged(T item) {
		if (mItems.contains(item)) {
			notifyItemChanged(mItems.indexOf(item));
		}
	}

	protected void prepareItemOnClick(BaseViewHolder vh) {
		View view = vh.getClickableView();
		if (view != null) {
			view.setOnClickListener(this);
			view.setTag(vh);
		}
	}

	@Override
	public void onClick(View v) {
		if (mOnClickListener != null) {
			BaseViewHolder vh = (BaseViewHolder) v.getTag();
			// A row whose removal or change is still pending has no position and is not clicked.
			if (vh.getAdapterPosition() != RecyclerView.NO_POSITION) {
				mOnClickListener.listItemClicked(v, getItem(vh.getAdapterPosition()));
			}
		}
	}

	public BaseViewHolder.OnItemClickListener getOnClickListener() {
		return mOnClickListener;
	}

	public void setOnClickListener(BaseViewHolder.OnItemClickListener onClickListener) {
		mOnClickListener = onClickListener;
	}
}
