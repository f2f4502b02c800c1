/*
 * Holds input for one shipment at one location: maps of SKU entries, types, returned counts and
 * return reasons, plus an amount, remarks and a group id. The setters store the given maps
 * themselves, so later changes through a getter or the caller's reference are seen by both.
 */
package in.parsel.pvr.model;

import java.util.Map;

public class InfiInput {

    private long shipmentId;
    private long locationId;
    /**
     * Values are typed Object, so entries of any type are accepted and callers must cast on
     * reading.
     */
    private Map<String, Object> sku;
    private Map<String, String> type;
    private double amount;
    private String remarks;
    private String grpId;
    /**
     * Counts are boxed Integers, so an entry can hold null and unboxing it would throw.
     */
    private Map<String, Integer> returned;
    private Map<String, String> returnReason;

    public Map<String, Integer> getReturned() {
        return returned;
    }

    public void setReturned(Map<String, Integer> returned) {
        this.returned = returned;
    }

    public Map<String, String> getReturnReason() {
        return returnReason;
    }

    public void setReturnReason(Map<String, String> returnReason) {
        this.returnReason = returnReason;
    }



    public void setShipmentId(long shipmentId) {
        this.shipmentId = shipmentId;
    }

    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    public void setSku(Map<String, Object> sku) {
        this.sku = sku;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }



    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }


    public void setGrpId(String grpId) {
        this.grpId = grpId;
    }

    public void setType(Map<String, String> type) {
        this.type = type;
    }

    public long getShipmentId() {
        return shipmentId;
    }

    public long getLocationId() {
        return locationId;
    }

    public Map<String, Object> getSku() {
        return sku;
    }

    public double getAmount() {
        return amount;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getGrpId() {
        return grpId;
    }

    public Map<String, String> getType() {
        return type;
    }
}
