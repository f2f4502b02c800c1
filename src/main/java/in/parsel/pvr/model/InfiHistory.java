/*
 * Holds one history record for a shipment item. It carries identifiers for shipment, order, SKU,
 * location, group and load, and a date and quantity for each of the pickup, delivered, returned
 * and cancelled stages. It also keeps a unit price, a total quantity, cash amounts, flags,
 * remarks, type strings, a time slot, a create date and a status. Every field is set and read
 * through plain accessors: nothing is derived, parsed or checked.
 */
package in.parsel.pvr.model;

public class InfiHistory {
    /**
     * shipmentId, locationId and loadId are longs, while orderId and grpId are Strings.
     */
    private long shipmentId;
    private String orderId;
    private String sku;
    private long locationId;
    private String grpId;
    private String date;
    private long loadId;
    /**
     * Each stage pairs a date String with an int quantity, for example pickupDate with
     * pickupQuantity. Dates are not parsed, and the stage quantities are not checked against
     * quantity or each other.
     */
    private String pickupDate;
    private int pickupQuantity;
    private String deliveredDate;
    private int deliveredQuantity;
    private String returnedDate;
    private int returnedQuantity;
    private String cancelledDate;
    private int cancelledQuantity;
    /**
     * Stored as given; no total price is computed from unitPrice and quantity here.
     */
    private double unitPrice;
    private int quantity;
    /**
     * cod and codCollected are independent doubles; nothing checks the collected amount against
     * the expected one.
     */
    private double cod;
    private double codCollected;
    /**
     * cancelled and visited are int flags kept apart from cancelledQuantity; setting one does not
     * change the other.
     */
    private int cancelled;
    private int visited;
    private String remarks;
    /**
     * type and shType are two separate strings with separate accessors.
     */
    private String type;
    private String shType;
    private String timeSlot;
    private String createDate;
    /**
     * A free-form String; any value is accepted.
     */
    private String shipmentStatus;

    public InfiHistory() {
    }

    public void setShipmentId(long shipmentId) {
        this.shipmentId = shipmentId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    public void setGrpId(String grpId) {
        this.grpId = grpId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setLoadId(long loadId) {
        this.loadId = loadId;
    }

    public void setPickupDate(String pickupDate) {
        this.pickupDate = pickupDate;
    }

    public void setPickupQuantity(int pickupQuantity) {
        this.pickupQuantity = pickupQuantity;
    }

    public void setDeliveredDate(String deliveredDate) {
        this.deliveredDate = deliveredDate;
    }

    public void setDeliveredQuantity(int deliveredQuantity) {
        this.deliveredQuantity = deliveredQuantity;
    }

    public void setReturnedDate(String returnedDate) {
        this.returnedDate = returnedDate;
    }

    public void setReturnedQuantity(int returnedQuantity) {
        this.returnedQuantity = returnedQuantity;
    }

    public void setCancelledDate(String cancelledDate) {
        this.cancelledDate = cancelledDate;
    }

    public void setCancelledQuantity(int cancelledQuantity) {
        this.cancelledQuantity = cancelledQuantity;
    }

    public void setUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setCod(double cod) {
        this.cod = cod;
    }

    public void setCodCollected(double codCollected) {
        this.codCollected = codCollected;
    }

    public void setCancelled(int cancelled) {
        this.cancelled = cancelled;
    }

    public void setVisited(int visited) {
        this.visited = visited;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setShType(String shType) {
        this.shType = shType;
    }

    public void setTimeSlot(String timeSlot) {
        this.timeSlot = timeSlot;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setShipmentStatus(String shipmentStatus) {
        this.shipmentStatus = shipmentStatus;
    }

    public long getShipmentId() {
        return shipmentId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public long getLocationId() {
        return locationId;
    }

    public String getGrpId() {
        return grpId;
    }

    public String getDate() {
        return date;
    }

    public long getLoadId() {
        return loadId;
    }

    public String getPickupDate() {
        return pickupDate;
    }

    public int getPickupQuantity() {
        return pickupQuantity;
    }

    public String getDeliveredDate() {
        return deliveredDate;
    }

    public int getDeliveredQuantity() {
        return deliveredQuantity;
    }

    public String getReturnedDate() {
        return returnedDate;
    }

    public int getReturnedQuantity() {
        return returnedQuantity;
    }

    public String getCancelledDate() {
        return cancelledDate;
    }

    public int getCancelledQuantity() {
        return cancelledQuantity;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    public int getQuantity() {
        return quantity;
    }

    public double getCod() {
        return cod;
    }

    public double getCodCollected() {
        return codCollected;
    }

    public int getCancelled() {
        return cancelled;
    }

    public int getVisited() {
        return visited;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getType() {
        return type;
    }

    public String getShType() {
        return shType;
    }

    public String getTimeSlot() {
        return timeSlot;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getShipmentStatus() {
        return shipmentStatus;
    }

}
