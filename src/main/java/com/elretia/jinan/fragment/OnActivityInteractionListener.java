/*
 * Two-way contract: the host activity requests data from the fragment and pushes results into it.
 */
package com.elretia.jinan.fragment;

import java.util.Map;

/**
 * Activity 与 Fragment 之间的交互回调
 */
public interface OnActivityInteractionListener {
    public Map<String, Object> onActivityInteraction(Object... o);
    public void dealInFragment(Object obj);
}
