/*
 * Callback that passes a clicked ShipperJob order to the implementing listener.
 */
package in.parsel.pvr.api;

import in.parsel.pvr.model.ShipperJob;

public interface OnPVROrderInteraction {
    void onItemClick(ShipperJob item);
}
