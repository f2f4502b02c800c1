package in.parsel.pvr.model.input;

import in.parsel.pvr.model.BaseRequest;

/**
 * Asks for a driver's shipments of one type on a date, one page at a time, or all of them when
 * index and count are -1.
 */
public class RSDRequest extends BaseRequest {

    private long driverId;
    private int type;
    private int count;
    private int index;
    private String tag;
    private String date;

    public long getDriverId() {
        return driverId;
    }

    public void setDriverId(long driverId) {
        this.driverId = driverId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
