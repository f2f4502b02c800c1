/*
 * Holds a driverId, a carrierId and a list of order id strings on top of BaseRequest.
 */
package in.parsel.pvr.model.input;

import in.parsel.pvr.model.BaseRequest;

import java.util.List;

public class PIORequest extends BaseRequest {

    private long driverId;
    /**
     * Stored and returned by reference with no copy, so it stays null when unset, and later edits
     * to the caller's list show through.
     */
    private List<String> orderIds;
    private long carrierId;

    public void setDriverId(long driverId){
        this.driverId= driverId;
    }

    public void setOrderIds(List<String> orderIds){
        this.orderIds= orderIds;
    }


    public void setCarrierId(long carrierId){
        this.carrierId= carrierId;
    }

    public long getDriverId(){
        return driverId;
    }

    public List<String> getOrderIds(){
        return orderIds;
    }


    public long getCarrierId(){
        return carrierId;
    }
}
