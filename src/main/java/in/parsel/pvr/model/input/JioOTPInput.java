/*
 * Pairs a shipmentId with an OTP on top of BaseRequest.
 */
package in.parsel.pvr.model.input;

import in.parsel.pvr.model.BaseRequest;

public class JioOTPInput extends BaseRequest {
  private long shipmentId;
  /**
   * A string, so an OTP with leading zeros keeps them.
   */
  private String otp;

  public long getShipmentId() {
    return shipmentId;
  }

  public void setShipmentId(long shipmentId) {
    this.shipmentId = shipmentId;
  }

  public String getOtp() {
    return otp;
  }

  public void setOtp(String otp) {
    this.otp = otp;
  }
}
