/*
 * Plain holder of a carrier id and a page window, set through setters, on top of what BaseRequest
 * carries.
 */
package in.parsel.pvr.model.input;

import in.parsel.pvr.model.BaseRequest;

/**
 * Asks for a carrier's unassigned shipments, one page at a time.
 */
public class UJRequest extends BaseRequest {

    private long carrierId;
    /**
     * index and count select the page; both default to 0, and nothing here rejects negative
     * values.
     */
    private int index;
    private int count;

    public long getCarrierId() {
        return carrierId;
    }

    public void setCarrierId(long carrierId) {
        this.carrierId = carrierId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
