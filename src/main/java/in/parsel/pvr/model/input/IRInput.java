package in.parsel.pvr.model.input;

import in.parsel.pvr.model.BaseRequest;

/**
 * Names, by its id, the IR shipment that the driver hands back unassigned.
 */
public class IRInput extends BaseRequest {

    private long shipmentId;

    public long getShipmentId() {
        return shipmentId;
    }

    public void setShipmentId(long shipmentId) {
        this.shipmentId = shipmentId;
    }
}
