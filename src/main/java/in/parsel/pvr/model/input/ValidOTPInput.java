/*
 * Pairs a carrierId with a numeric otp on top of BaseRequest.
 */
package in.parsel.pvr.model.input;

import in.parsel.pvr.model.BaseRequest;

public class ValidOTPInput extends BaseRequest {
  private long carrierId;
  /**
   * A long, so leading zeros are lost: the digits 0457 are held as 457.
   */
  private long otp;

  public long getCarrierId() {
    return carrierId;
  }

  public void setCarrierId(long carrierId) {
    this.carrierId = carrierId;
  }

  public long getOtp() {
    return otp;
  }

  public void setOtp(long otp) {
    this.otp = otp;
  }
}
