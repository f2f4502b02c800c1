package in.parsel.pvr.model;

import java.util.List;

/**
 * One shipment of a group pick-up: its id, order number, order id and the loads to pick for it.
 * The list is null until set.
 */
public class ShipmentGroupLoad {

    private long shipmentId;
    private String orderNum;
    private String orderId;
    private List<Load> pickLoads;

    public long getShipmentId() {
        return shipmentId;
    }

    public void setShipmentId(long shipmentId) {
        this.shipmentId = shipmentId;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public List<Load> getPickLoads() {
        return pickLoads;
    }

    public void setPickLoads(List<Load> pickLoads) {
        this.pickLoads = pickLoads;
    }
}
