/*
 * Holds an appId and a list of ShipperJob entries on top of BaseRequest.
 */
package in.parsel.pvr.model.input;

import in.parsel.pvr.model.BaseRequest;
import in.parsel.pvr.model.ShipperJob;

import java.util.List;

public class SCSRequest extends BaseRequest {

    private long appId;
    /**
     * Kept by reference, so getJobs returns the very list passed to setJobs.
     */
    private List<ShipperJob> jobs;

    public void setJobs(List<ShipperJob> jobs){
        this.jobs= jobs;
    }

    public void setAppId(long appId){
        this.appId= appId;
    }

    public List<ShipperJob> getJobs(){
        return jobs;
    }

    public long getAppId(){
        return appId;
    }

}
