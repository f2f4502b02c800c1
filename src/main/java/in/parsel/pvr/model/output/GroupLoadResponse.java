/*
 * Holds a list of ShipmentGroupLoad entries on a BaseOutput. The setter stores the reference
 * given, so the getter returns that same list, or null if it was never set.
 */
package in.parsel.pvr.model.output;

import in.parsel.pvr.model.BaseOutput;
import in.parsel.pvr.model.ShipmentGroupLoad;

import java.util.List;

public class GroupLoadResponse extends BaseOutput {
    
    private List<ShipmentGroupLoad> groupLoads;

    /**
     * @return the groupLoads
     */
    public List<ShipmentGroupLoad> getGroupLoads() {
        return groupLoads;
    }

    /**
     * @param groupLoads the groupLoads to set
     */
    public void setGroupLoads(List<ShipmentGroupLoad> groupLoads) {
        this.groupLoads = groupLoads;
    }
    
}
