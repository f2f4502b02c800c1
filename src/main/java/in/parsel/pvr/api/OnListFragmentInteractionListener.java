/*
 * Callback that passes the ShipperJob picked in a list fragment interaction.
 */
package in.parsel.pvr.api;

import in.parsel.pvr.model.ShipperJob;

public interface OnListFragmentInteractionListener {

    void onListFragmentInteraction(ShipperJob item);
}
