/*
 * Resource ids and the view-building hooks that NamedFragment calls in order from onCreateView.
 */
package com.galnovan.fifaweekly.fragments.accessories;

import android.view.View;

public interface INamedFragment {
    int getNameId();
    int getLayoutId();
    void inflateObjects(View v);
    void initObjects(View v);
    void initEventHandlers(View v);
}
