/*
 * Callback that passes a clicked ShipperJob item to the punch-in listener.
 */
package in.parsel.pvr.api;

import in.parsel.pvr.model.ShipperJob;

public interface OnPunchInListener {
    void onItemClick(ShipperJob item);
}
