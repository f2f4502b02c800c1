/*
 * Callback that passes a Load item together with its list position.
 */
package in.parsel.pvr.api;

import in.parsel.pvr.model.Load;

public interface OnLoadInInteractionListener {

    void OnLoadInteraction(Load item,int position);
}
