/*
 * Wraps a ShipperJob list on a BaseOutput, storing and returning the same list reference
 * unchanged.
 */
package in.parsel.pvr.model.output;

import in.parsel.pvr.model.BaseOutput;
import in.parsel.pvr.model.ShipperJob;

import java.util.List;

public class InfiOrdersOutput extends BaseOutput {

    private List<ShipperJob> jobs;

    public List<ShipperJob> getJobs() {
        return jobs;
    }

    public void setJobs(List<ShipperJob> jobs) {
        this.jobs = jobs;
    }
}
