/*
 * Pairs a driverId with a list of sIds on top of BaseRequest.
 */
package in.parsel.pvr.model.input;

import in.parsel.pvr.model.BaseRequest;

import java.util.List;

public class PISRequest extends BaseRequest {

    private long driverId;
    /**
     * The elements are boxed Long values, so the list may hold nulls. The list is kept by
     * reference.
     */
    private List<Long> sIds;

    public void setDriverId(long driverId){
        this.driverId= driverId;
    }

    public void setsIds(List<Long> sIds){
        this.sIds= sIds;
    }

    public long getDriverId(){
        return driverId;
    }

    public List<Long> getsIds(){
        return sIds;
    }
}
