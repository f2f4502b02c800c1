/*
 * Carries only a carrierId, defaulting to 0, alongside whatever BaseRequest provides.
 */
package in.parsel.pvr.model.input;

import in.parsel.pvr.model.BaseRequest;

public class OTPAccessInput extends BaseRequest {
  private long carrierId;

  public long getCarrierId() {
    return carrierId;
  }

  public void setCarrierId(long carrierId) {
    this.carrierId = carrierId;
  }
}
