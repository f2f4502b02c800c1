/*
 * Plain holder filled through setters and sent as a request body. The two ids pick the driver and
 * the carrier, and the two dates bound the range, on top of whatever BaseRequest carries.
 */
package in.parsel.pvr.model.input;

import in.parsel.pvr.model.BaseRequest;

/**
 * Asks for the driver's shipment counts for one carrier between two dates.
 */
public class DSCRequest extends BaseRequest {

    private long driverId;
    private long carrierId;
    /**
     * The dates are text and are passed on as given; nothing here checks their format or that
     * fromDate comes before toDate.
     */
    private String fromDate;
    private String toDate;

    public long getDriverId() {
        return driverId;
    }

    public void setDriverId(long driverId) {
        this.driverId = driverId;
    }

    public long getCarrierId() {
        return carrierId;
    }

    public void setCarrierId(long carrierId) {
        this.carrierId = carrierId;
    }

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }
}
