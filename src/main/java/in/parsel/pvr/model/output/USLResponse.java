package in.parsel.pvr.model.output;

import in.parsel.pvr.model.BaseOutput;
import in.parsel.pvr.model.Slot;

import java.util.List;

/**
 * Reply to a USLRequest: the carrier's delivery slots. The list is null until set.
 */
public class USLResponse extends BaseOutput {

    private List<Slot> slots;

    public List<Slot> getSlots() {
        return slots;
    }

    public void setSlots(List<Slot> slots) {
        this.slots = slots;
    }
}
