package in.parsel.pvr.model.output;

import in.parsel.pvr.model.BaseOutput;
import in.parsel.pvr.model.ShipperJob;

import java.util.List;

/**
 * Holds a job list, which stays null rather than empty until setJobs is called.
 */
public class CQSResponse extends BaseOutput {

    private List<ShipperJob> jobs;

    /**
     * @return the jobs
     */
    public List<ShipperJob> getJobs() {
        return jobs;
    }
    /**
     * @param jobs the jobs to set
     */
    public void setJobs(List<ShipperJob> jobs) {
        this.jobs = jobs;
    }
    
    
    
}
