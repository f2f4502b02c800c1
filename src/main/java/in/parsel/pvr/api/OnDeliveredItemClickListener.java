/*
 * Callback that passes the clicked ShipperJob item to the implementing listener.
 */
package in.parsel.pvr.api;

import in.parsel.pvr.model.ShipperJob;

public interface OnDeliveredItemClickListener {
    void onItemClick(ShipperJob item);
}
