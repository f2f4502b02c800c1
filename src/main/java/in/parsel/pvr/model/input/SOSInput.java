package in.parsel.pvr.model.input;

/**
 * Raises an SOS for a driver, with the shipment and the position at the time when they are known.
 */
public class SOSInput {

    private long shipmentId;
    private double lat;
    private double lng;
    private long driverId;

    public long getShipmentId() {
        return shipmentId;
    }

    public void setShipmentId(long shipmentId) {
        this.shipmentId = shipmentId;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public long getDriverId() {
        return driverId;
    }

    public void setDriverId(long driverId) {
        this.driverId = driverId;
    }
}
