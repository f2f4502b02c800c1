/*
 * Holds a driverId and a date on top of BaseRequest.
 */
package in.parsel.pvr.model.input;

import in.parsel.pvr.model.BaseRequest;

public class DSDRequest extends BaseRequest {

    private long driverId;
    /**
     * Kept as a raw string, with no parsing or format check here.
     */
    private String date;

    public void setDriverId(long driverId){
        this.driverId= driverId;
    }

    public void setDate(String date){
        this.date= date;
    }

    public long getDriverId(){
        return driverId;
    }

    public String getDate(){
        return date;
    }
}
