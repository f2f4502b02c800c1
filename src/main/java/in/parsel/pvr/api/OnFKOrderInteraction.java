/*
 * Callback that passes a clicked ShipperJob together with a boolean status flag.
 */
package in.parsel.pvr.api;

import in.parsel.pvr.model.ShipperJob;

public interface OnFKOrderInteraction {
    void onItemClick(ShipperJob item,boolean status);
}
