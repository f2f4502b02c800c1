package in.parsel.pvr.model.input;

import in.parsel.pvr.model.BaseRequest;

/**
 * Asks for the shipments of one group by its group id.
 */
public class InfiOrdersInput extends BaseRequest {

    private String groupId;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
