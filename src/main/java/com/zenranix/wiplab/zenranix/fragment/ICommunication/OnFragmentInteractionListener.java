/*
 * Callback taking an int code and an untyped payload from a fragment.
 */
package com.zenranix.wiplab.zenranix.fragment.ICommunication;

public interface OnFragmentInteractionListener {

    public void onFragmentInteraction(int where, Object data);
}
