/*
 * Callback that hands the selected UserPassword carrier on to the implementing listener.
 */
package in.parsel.pvr.api;

import in.parsel.pvr.model.UserPassword;

public interface OnCarrierListFragmentInteractionListener {

    void onCarrierListFragmentInteraction(UserPassword carrier);
}
