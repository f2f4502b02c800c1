/*
 * Carries a list of Load items as availableItems on a BaseOutput, stored and returned as the same
 * list reference.
 */
package in.parsel.pvr.model.output;

import in.parsel.pvr.model.BaseOutput;
import in.parsel.pvr.model.Load;

import java.util.List;

public class GGIResponse extends BaseOutput {

    private List<Load> availableItems;

    /**
     * @return the availableItems
     */
    public List<Load> getAvailableItems() {
        // Returns null until the setter has run.
        return availableItems;
    }

    /**
     * @param availableItems the availableItems to set
     */
    public void setAvailableItems(List<Load> availableItems) {
        this.availableItems = availableItems;
    }

}
