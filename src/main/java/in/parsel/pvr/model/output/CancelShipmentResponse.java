package in.parsel.pvr.model.output;

import in.parsel.pvr.model.BaseOutput;

/**
 * Reply to a cancel (turn-away) request: whether the shipment was cancelled.
 */
public class CancelShipmentResponse extends BaseOutput {

    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
