package in.parsel.pvr.model.output;

import in.parsel.pvr.model.BaseOutput;
import in.parsel.pvr.model.ShipperJob;

import java.util.List;

/**
 * Reply to an OngoingShipmentsInput: the driver's jobs of the asked type. The list is null until
 * set.
 */
public class OngoingShipmentsOutput extends BaseOutput {

    private List<ShipperJob> jobs;

    public List<ShipperJob> getJobs() {
        return jobs;
    }

    public void setJobs(List<ShipperJob> jobs) {
        this.jobs = jobs;
    }
}
