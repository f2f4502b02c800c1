package in.parsel.pvr.model.input;

/**
 * Logs a user out; lat and lng are where the driver was, 0.0 when no fix had arrived.
 */
public class LogoutInput {

    private long userId;
    private double lat;
    private double lng;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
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
