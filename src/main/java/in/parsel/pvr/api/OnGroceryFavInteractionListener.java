/*
 * Callback that hands a selected PickUpGroceryStore to the implementing favourites listener.
 */
package in.parsel.pvr.api;

import in.parsel.pvr.model.PickUpGroceryStore;

public interface OnGroceryFavInteractionListener {

    void OnGroceryInteraction(PickUpGroceryStore store);
}
