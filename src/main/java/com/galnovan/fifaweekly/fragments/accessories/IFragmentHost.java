/*
 * Supplies the fragment manager that showAsDialog uses, and pushes fragments by tag with or
 * without a back stack entry.
 */
package com.galnovan.fifaweekly.fragments.accessories;

import android.support.v4.app.FragmentManager;

public interface IFragmentHost {
	FragmentManager getHostFragmentManager();
	void pushFragment(NamedFragment fragment, String tag, boolean backstack);
	void pushFragment(NamedFragment fragment, String tag);
}
