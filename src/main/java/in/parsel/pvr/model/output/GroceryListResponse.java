/*
 * Pairs a GroceryStore list with a separate int count on a BaseOutput. The count is not derived
 * from the list, so a caller must keep the two consistent.
 */
package in.parsel.pvr.model.output;

import in.parsel.pvr.model.BaseOutput;
import in.parsel.pvr.model.GroceryStore;

import java.util.List;

public class GroceryListResponse extends BaseOutput {

    private List<GroceryStore> stores;
    private int count;
    
     public List<GroceryStore> getStores() {
        return stores;
    }

    public void setStores(List<GroceryStore> stores) {
        this.stores = stores;
    }

    /**
     * @return the count
     */
    public int getCount() {
        return count;
    }

    /**
     * @param count the count to set
     */
    public void setCount(int count) {
        this.count = count;
    }
}
