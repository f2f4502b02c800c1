/*
 * Callback that passes the ShipperJob whose address entry was clicked to the listener.
 */
package in.parsel.pvr.api;

import in.parsel.pvr.model.ShipperJob;

public interface OnGoogleAddressInteraction {
    void onAddressClick(ShipperJob item);
}
