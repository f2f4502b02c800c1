/*
 * Plain holder filled through setters and sent as a request body, adding four fields to what
 * BaseRequest carries.
 */
package in.parsel.pvr.model.input;

import in.parsel.pvr.model.BaseRequest;

/**
 * Turns a driver online (state 1) or offline (state 0), with the position at the time.
 */
public class ManageOnlineInput extends BaseRequest {

    private long driverId;
    /**
     * Only 1 and 0 carry a meaning, yet the setter accepts any int.
     */
    private int state;
    /**
     * The position fields stay 0.0 unless set.
     */
    private double lat;
    private double lng;

    public long getDriverId() {
        return driverId;
    }

    public void setDriverId(long driverId) {
        this.driverId = driverId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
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
}
