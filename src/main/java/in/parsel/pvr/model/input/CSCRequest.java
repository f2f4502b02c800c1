/*
 * Pairs a single ShipperJob with a destId on top of BaseRequest.
 */
package in.parsel.pvr.model.input;

import in.parsel.pvr.model.BaseRequest;
import in.parsel.pvr.model.ShipperJob;

public class CSCRequest extends BaseRequest {

    /**
     * Held by reference: getJob returns the same object passed to setJob, or null if it was never
     * set.
     */
    private ShipperJob job;
    private long destId;

    public void setJob(ShipperJob job){
        this.job= job;
    }

    public void setDestId(long destId){
        this.destId= destId;
    }

    public ShipperJob getJob(){
        return job;
    }

    public long getDestId(){
        return destId;
    }


}
