/*
 * Callback through which a fragment passes an event with any arguments to its activity.
 */
package com.elretia.jinan.fragment;

public interface OnFragmentInteractionListener {
    // Fragment 事件传递至 Activity
    public void onFragmentInteraction(Object... o);
}
