package in.parsel.pvr.model.input;

import in.parsel.pvr.model.BaseRequest;

import java.util.List;

/**
 * Asks the server to drop duplicate shipments, given by id, from a driver's list.
 */
public class RDSRequest extends BaseRequest {

    private List<Long> shipmentIds;
    private long driverId;

    public List<Long> getShipmentIds() {
        return shipmentIds;
    }

    public void setShipmentIds(List<Long> shipmentIds) {
        this.shipmentIds = shipmentIds;
    }

    public long getDriverId() {
        return driverId;
    }

    public void setDriverId(long driverId) {
        this.driverId = driverId;
    }
}
