/*
 * Wraps a list of PickUpGroceryStore entries on top of BaseRequest. The list is stored and
 * returned by reference, so edits made through either side are shared.
 */
package in.parsel.pvr.model.input;

import in.parsel.pvr.model.BaseRequest;
import in.parsel.pvr.model.PickUpGroceryStore;

import java.util.List;

public class GPRequest extends BaseRequest {

    private List<PickUpGroceryStore> pgStores;

    public List<PickUpGroceryStore> getPgStores() {
        return pgStores;
    }

    public void setPgStores(List<PickUpGroceryStore> pgStores) {
        this.pgStores = pgStores;
    }
}
