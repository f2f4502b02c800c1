package in.parsel.pvr.model.input;

/**
 * Asks for the PaySo ids a driver collected on one date.
 */
public class GPIDRequest {

    private long driverId;
    private String date;

    public long getDriverId() {
        return driverId;
    }

    public void setDriverId(long driverId) {
        this.driverId = driverId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
