/*
 * Holds a driverId and a date, the paging values index, count and lastShipmentId, and an int type,
 * on top of BaseRequest.
 */
package in.parsel.pvr.model.input;

import in.parsel.pvr.model.BaseRequest;

public class OngoingShipmentsInput extends BaseRequest {

  private long driverId;
  private String date;
  private int count;
  private int index;
  /**
   * Defaults to 0 like every numeric field here, so an unset value can't be told apart from an
   * explicit 0.
   */
  private long lastShipmentId;
  /**
   * Any int is accepted; no set of allowed codes is enforced here.
   */
  private int type;

  public int getType() {
    return type;
  }

  public long getLastShipmentId() {
    return lastShipmentId;
  }

  public int getIndex(){
    return index;
  }

  public int getCount(){
    return count;
  }


  public String getDate(){
    return date;
  }

  public long getDriverId(){
    return driverId;
  }

  public void setType(int type) {
    this.type = type;
  }

  public void setLastShipmentId(long lastShipmentId) {
    this.lastShipmentId = lastShipmentId;
  }

  public void setIndex(int index){
    this.index= index;
  }

  public void setCount(int count){
    this.count= count;
  }

  public void setDate(String date){
    this.date= date;
  }

  public void setDriverId(long driverId){
    this.driverId= driverId;
  }
}
