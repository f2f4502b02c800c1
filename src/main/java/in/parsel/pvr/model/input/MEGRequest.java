package in.parsel.pvr.model.input;

import in.parsel.pvr.model.BaseRequest;

/**
 * Marks a grocery location of a shipment group as visited with nothing to pick up.
 */
public class MEGRequest extends BaseRequest {

    private String groupId;
    private long locationId;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public long getLocationId() {
        return locationId;
    }

    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }
}
