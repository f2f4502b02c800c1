/*
 * Pairs a runsheetId string with a driverId on top of BaseRequest.
 */
package in.parsel.pvr.model.input;

import in.parsel.pvr.model.BaseRequest;

public class RunSheetInput extends BaseRequest {

  /**
   * Null until set, and no format check is made.
   */
  private String runsheetId;
  private long driverId;

  public long getDriverId() {
    return driverId;
  }

  public void setDriverId(long driverId) {
    this.driverId = driverId;
  }

  public String getRunsheetId() {
    return runsheetId;
  }

  public void setRunsheetId(String runsheetId) {
    this.runsheetId = runsheetId;
  }
}
