/*
 * Callback that hands a selected PickUpGroceryStore on to the implementing listener.
 */
package in.parsel.pvr.api;

import in.parsel.pvr.model.PickUpGroceryStore;

public interface OnGroceryInteractionListener {

    void OnGroceryInteraction(PickUpGroceryStore store);
}
