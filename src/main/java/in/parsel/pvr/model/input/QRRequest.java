/*
 * Plain holder of three fields set one by one; it does not extend BaseRequest, so it carries only
 * these.
 */
package in.parsel.pvr.model.input;

import java.util.List;

/**
 * Asks for the quantum delivery report of the given drivers between two dates.
 */
public class QRRequest {

    /**
     * Kept by reference, so later changes to the caller's list show up here; the list is null
     * until set.
     */
    private List<Long> driverIds;
    /**
     * The dates are text, passed on as given with no format check.
     */
    private String fromDate;
    private String toDate;

    public List<Long> getDriverIds() {
        return driverIds;
    }

    public void setDriverIds(List<Long> driverIds) {
        this.driverIds = driverIds;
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
