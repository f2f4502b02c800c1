package in.parsel.pvr.model.input;

import in.parsel.pvr.model.BaseRequest;

/**
 * Asks for the stores and items to take back for a shipment, one page at a time, or all of them
 * when index and count are -1.
 */
public class ReturnLoadListInput extends BaseRequest {

    private long shipmentId;
    private int count;
    private int index;

    public long getShipmentId() {
        return shipmentId;
    }

    public void setShipmentId(long shipmentId) {
        this.shipmentId = shipmentId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
