/*
 * Lets callers obtain a NamedFragment without knowing its concrete type.
 */
package com.galnovan.fifaweekly.fragments.accessories;

public interface IFragmentFactory {
    NamedFragment getFragment();
}
