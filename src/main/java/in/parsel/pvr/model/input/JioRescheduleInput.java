package in.parsel.pvr.model.input;

import in.parsel.pvr.model.BaseRequest;

/**
 * Asks to reschedule a Jio shipment, given by its id, with the reason code the driver picked.
 */
public class JioRescheduleInput extends BaseRequest {
  private long sId;
  private int reason;

  public long getsId() {
    return sId;
  }

  public void setsId(long sId) {
    this.sId = sId;
  }

  public int getReason() {
    return reason;
  }

  public void setReason(int reason) {
    this.reason = reason;
  }
}
