/*
 * Carries, on top of BaseRequest, a shipmentId, a grpId, a packet count, recipient name, number
 * and flat number, ctState and nextState strings, and a map of extra string values. Every field is
 * set and read back unchanged.
 */
package in.parsel.pvr.model.input;

import in.parsel.pvr.model.BaseRequest;

import java.util.Map;

public class UpdateShipmentStateInput extends BaseRequest {

    private long shipmentId;
    private String grpId;
    /**
     * Defaults to 0 when unset, which can't be told apart from an explicit zero.
     */
    private  int packets;
    private String recipientName;
    private String recipientNumber;
    private String recipientFlatNo;
    /**
     * ctState and nextState are plain strings, with no check that they hold known states or differ
     * from each other.
     */
    private String ctState;
    private String nextState;
    /**
     * Stored by reference with no copy, so getValues returns the same map passed to setValues, and
     * null when it was never set.
     */
    private Map<String, String> values;

    public void setShipmentId(long shipmentId) {
        this.shipmentId = shipmentId;
    }

    public void setGrpId(String grpId) {
        this.grpId = grpId;
    }

    public void setPackets(int packets) {
        this.packets = packets;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    public void setRecipientNumber(String recipientNumber) {
        this.recipientNumber = recipientNumber;
    }

    public void setRecipientFlatNo(String recipientFlatNo) {
        this.recipientFlatNo = recipientFlatNo;
    }

    public void setCtState(String ctState) {
        this.ctState = ctState;
    }

    public void setNextState(String nextState) {
        this.nextState = nextState;
    }

    public void setValues(Map<String, String> values) {
        this.values = values;
    }

    public long getShipmentId(){
        return shipmentId;
    }

    public String getGrpId() {
        return grpId;
    }

    public int getPackets() {
        return packets;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public String getRecipientNumber() {
        return recipientNumber;
    }

    public String getRecipientFlatNo() {
        return recipientFlatNo;
    }

    public String getCtState() {
        return ctState;
    }

    public String getNextState() {
        return nextState;
    }

    public Map<String, String> getValues() {
        return values;
    }
}
