package in.parsel.pvr.model.input;

import in.parsel.pvr.model.BaseRequest;

/**
 * Asks for the grocery stores of a shipment group, one page at a time, or all of them when index
 * and count are -1.
 */
public class GroceryListRequest extends BaseRequest {

    private int index;
    private int count;
    private String groupId;
    private long driverId;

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

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public long getDriverId() {
        return driverId;
    }

    public void setDriverId(long driverId) {
        this.driverId = driverId;
    }
}
