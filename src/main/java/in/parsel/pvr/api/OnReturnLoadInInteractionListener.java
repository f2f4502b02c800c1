/*
 * Callback that passes a ReturnItem together with its position in the list.
 */
package in.parsel.pvr.api;

import in.parsel.pvr.model.ReturnItem;

public interface OnReturnLoadInInteractionListener {

    void OnReturnInteraction(ReturnItem item, int position);
}
