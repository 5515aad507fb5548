/*
 * Serves one pager page per stored item, with each fragment made by that item's getFragment, and a
 * null list counts as zero pages.
 */
package com.galnovan.fifaweekly.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.galnovan.fifaweekly.fragments.accessories.IFragmentFactory;

import java.util.ArrayList;
import java.util.List;

public class BaseStatePagerAdapter<T extends IFragmentFactory> extends FragmentStatePagerAdapter {

	private List<T> items;

	public BaseStatePagerAdapter(FragmentManager fm, List<T> items) {
		super(fm);
		if (items != null) {
			this.items = items;
		} else {
			this.items = new ArrayList<>();
		}
	}

	public void setItems(List<T> items) {
		this.items = items;
	}

	@Override
	public int getItemPosition(Object object) {
		// Reporting that no fragment keeps its position makes the pager rebuild every page on each
		// data change, so a new list shows at once.
		return POSITION_NONE;
	}

	@Override
	public Fragment getItem(int position) {
		return (items != null ? items.get(position).getFragment() : null);
	}

	public T getStoredItem(int position) {

		// An index past the end of the list gives null instead of throwing.
		return (items != null && items.size() > position ? items.get(position) : null);
	}

	@Override
	public int getCount() {
		return (items != null ? items.size() : 0);
	}

	public void setFragments(List<T> items) {
		this.items = items;
	}

	public List<T> getItems() {
		return items;
	}

}
