/*
 * Callback that hands over the ShipperJob involved in a punch-in interaction.
 */
package in.parsel.pvr.api;

import in.parsel.pvr.model.ShipperJob;

public interface OnPunchInInteractionListener {

    void OnPunchInInteraction(ShipperJob shipperJob);
}
