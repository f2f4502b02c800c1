package in.parsel.pvr.model.output;

import in.parsel.pvr.model.BaseOutput;
import in.parsel.pvr.model.Load;

import java.util.List;

/**
 * Holds the pick loads list, and the same reference goes in and comes out.
 */
public class LoadsResponse extends BaseOutput {
    
    private List<Load> pickLoads;

    /**
     * @return the pickLoads
     */
    public List<Load> getPickLoads() {
        return pickLoads;
    }

    /**
     * @param pickLoads the pickLoads to set
     */
    public void setPickLoads(List<Load> pickLoads) {
        this.pickLoads = pickLoads;
    }
}
