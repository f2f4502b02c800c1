/*
 * Plain holder of a driver id, a position and a battery reading, filled through setters, adding to
 * what BaseRequest carries.
 */
package in.parsel.pvr.model.input;

import in.parsel.pvr.model.BaseRequest;

/**
 * Reports a driver's position and battery level.
 */
public class UpdateDriverLocationInput extends BaseRequest {

    private long driverId;
    /**
     * lat and lng stay 0.0 until set.
     */
    private double lat;
    private double lng;
    /**
     * Nothing here fixes the scale of the battery value; it stays 0.0 if never set.
     */
    private double battery;

    public long getDriverId() {
        return driverId;
    }

    public void setDriverId(long driverId) {
        this.driverId = driverId;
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

    public double getBattery() {
        return battery;
    }

    public void setBattery(double battery) {
        this.battery = battery;
    }
}
