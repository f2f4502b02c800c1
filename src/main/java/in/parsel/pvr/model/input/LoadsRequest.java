/*
 * Holds a shipmentId and a groupId, both as strings, on top of BaseRequest.
 */
package in.parsel.pvr.model.input;

import in.parsel.pvr.model.BaseRequest;

public class LoadsRequest extends BaseRequest{
  /**
   * A string here, not a long, and null when unset.
   */
  private String shipmentId;
  private String groupId;

  public String getGroupId() {
    return groupId;
  }

  public void setGroupId(String groupId) {
    this.groupId = groupId;
  }

  public String getShipmentId() {
    return shipmentId;
  }

  public void setShipmentId(String shipmentId) {
    this.shipmentId = shipmentId;
  }
}
