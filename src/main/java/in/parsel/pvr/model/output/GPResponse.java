package in.parsel.pvr.model.output;

import in.parsel.pvr.model.BaseOutput;
import in.parsel.pvr.model.PickUpGroceryStore;

import java.util.List;

/**
 * Count and pgStores are set separately. The count is not computed from the list and may differ
 * from its size.
 */
public class GPResponse extends BaseOutput {

    private int count;
    private List<PickUpGroceryStore> pgStores;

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
    
    /**
     * @return the pgStores
     */
    public List<PickUpGroceryStore> getPgStores() {
        return pgStores;
    }
    
    /**
     * @param pgStores the pgStores to set
     */
    public void setPgStores(List<PickUpGroceryStore> pgStores) {
        this.pgStores = pgStores;
    }
    
    
    
}
