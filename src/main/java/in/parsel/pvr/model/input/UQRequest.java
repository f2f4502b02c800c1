/*
 * Wraps a list of ShipperJob entries, kept by reference, without extending BaseRequest.
 */
package in.parsel.pvr.model.input;

import in.parsel.pvr.model.ShipperJob;

import java.util.List;

public class UQRequest {
    private List<ShipperJob> jobs;

    public void setJobs(List<ShipperJob> jobs){
        this.jobs= jobs;
    }

    public List<ShipperJob> getJobs(){
        return jobs;
    }
}
