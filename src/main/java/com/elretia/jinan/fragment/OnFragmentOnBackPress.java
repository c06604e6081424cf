/*
 * One-method callback a fragment implements to answer a back press with a boolean.
 */
package com.elretia.jinan.fragment;

public interface OnFragmentOnBackPress {
    boolean onBackPressedFragment();
}
