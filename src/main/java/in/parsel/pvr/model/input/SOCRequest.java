/*
 * Holds a driverId, a list of OnlineLog entries and an online value on top of BaseRequest.
 */
package in.parsel.pvr.model.input;

import in.parsel.pvr.model.BaseRequest;
import in.parsel.pvr.model.OnlineLog;

import java.util.List;

public class SOCRequest extends BaseRequest {

    private long driverId;
    private List<OnlineLog> logs;
    /**
     * An int rather than a boolean, so any integer is accepted. It defaults to 0 when not set.
     */
    private int online;

    public void setDriverId(long driverId){
        this.driverId= driverId;
    }

    public void setLogs(List<OnlineLog> logs){
        this.logs= logs;
    }

    public void setOnline(int online){
        this.online= online;
    }


    public long getDriverId(){
        return driverId;
    }

    public List<OnlineLog> getLogs(){
        return logs;
    }

    public int getOnline () {
        return online;
    }

}
